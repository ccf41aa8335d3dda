/*
 * Read-only store resource, an element of StoreMaterialResult. innerPrice is an int count of the
 * smallest unit, so 1999 reads as 19.99.
 */
package com.belnetia.dseelabsuperapp.model.info;

/**
 * 商城资源：innerPrice 单位为分
 */
public class StoreMaterialInfo {
    private int id;
    private String title;
    private int innerPrice;
    private String cover;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getInnerPrice() {
        return innerPrice;
    }

    public String getCover() {
        return cover;
    }
}
