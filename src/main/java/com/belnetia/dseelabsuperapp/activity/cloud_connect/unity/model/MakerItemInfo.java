/*
 * Pairs a video file id with its Part3DMaker list, which is stored by reference.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model;

import java.util.List;

public class MakerItemInfo {

    public int makerVideoFileId;
    public List<Part3DMaker> parts;
    /**
     * Starts at 1; nothing in this class changes it.
     */
    private int inner = 1;

    public MakerItemInfo(int makerVideoFileId, List<Part3DMaker> parts) {
        this.makerVideoFileId = makerVideoFileId;
        this.parts = parts;
    }
}
