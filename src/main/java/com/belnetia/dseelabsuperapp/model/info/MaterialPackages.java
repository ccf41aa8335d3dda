/*
 * Wraps the package list; each element is a MaterialPmList.
 */
package com.belnetia.dseelabsuperapp.model.info;

import java.util.List;

/**
 * 素材包列表
 */
public class MaterialPackages {
    private List<MaterialPmList> materials;

    public List<MaterialPmList> getMaterials() {
        return materials;
    }
}
