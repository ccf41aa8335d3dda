/*
 * Groups public settings strings, a Layout and a MaterialsBean list; with no constructor or logic,
 * any field a caller does not assign stays null.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model;

import java.util.List;

public class UnityInfo {

    public String server;
    public String token;
    public String message;
    public String language;
    public String type;
    public String resultId;
    public String coverId;
    public String url;
    public String path;
    public String mode;
    public String title;
    public Layout layout;
    public List<MaterialsBean> materials;
}
