/*
 * Read-only id and name of one package, an element of MaterialPackages.
 */
package com.belnetia.dseelabsuperapp.model.info;

/**
 * 素材包：id 与名称
 */
public class MaterialPmList {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
