/*
 * Fixed pair of a material category's numeric id and its display name, both set once in the
 * constructor.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model;

/**
 * 素材分类标签
 */
public class MaterialTagInfo {
    private int id;
    private String name;

    public MaterialTagInfo(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
