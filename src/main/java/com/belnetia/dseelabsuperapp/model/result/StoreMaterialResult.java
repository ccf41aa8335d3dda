/*
 * Wraps the store resources list; each StoreMaterialInfo carries an id, a title, a price and a
 * cover.
 */
package com.belnetia.dseelabsuperapp.model.result;

import com.belnetia.dseelabsuperapp.model.info.StoreMaterialInfo;

import java.util.List;

/**
 * 商城资源列表
 */
public class StoreMaterialResult {
    private List<StoreMaterialInfo> resources;

    public List<StoreMaterialInfo> getResources() {
        return resources;
    }
}
