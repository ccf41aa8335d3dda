/*
 * Wraps the library's materials; the same Material class also appears inside each Task.
 */
package com.belnetia.dseelabsuperapp.model.result;

import com.belnetia.dseelabsuperapp.model.info.Material;

import java.util.List;

/**
 * 素材库列表
 */
public class MaterialData {
    private List<Material> materials;

    public List<Material> getMaterials() {
        return materials;
    }
}
