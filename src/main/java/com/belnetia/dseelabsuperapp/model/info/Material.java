/*
 * Material entry used by the library list and inside Task. It must be Serializable because a
 * Serializable Task holds these, and name is the only field with a setter.
 */
package com.belnetia.dseelabsuperapp.model.info;

import java.io.Serializable;

/**
 * 素材：url 为素材文件地址，imageUrl 为缩略图地址
 */
public class Material implements Serializable {
    private int id;
    private String name;
    private String url;
    private String imageUrl;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
