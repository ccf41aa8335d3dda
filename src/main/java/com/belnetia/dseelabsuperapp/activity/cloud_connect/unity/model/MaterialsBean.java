/*
 * Holds a resource type, id and URL set in the constructor. Only id has a getter, and no code in
 * this class reads type or url.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model;

/**
 * 交给 Unity 的素材（selectMaterial），也是 Unity 支付时传回的素材（pay）：资源类型、资源 id 与资源地址
 */
public class MaterialsBean {
    private int type;
    private int id;
    private String url;

    public MaterialsBean(int type, int id, String url) {
        this.type = type;
        this.id = id;
        this.url = url;
    }

    public int getId() {
        return id;
    }
}
