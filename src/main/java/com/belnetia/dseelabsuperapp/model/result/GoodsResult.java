/*
 * Wraps the cart items; each element is a GoodsInfo from the info package.
 */
package com.belnetia.dseelabsuperapp.model.result;

import com.belnetia.dseelabsuperapp.model.info.GoodsInfo;

import java.util.List;

/**
 * 购物车商品
 */
public class GoodsResult {
    private List<GoodsInfo> items;

    public List<GoodsInfo> getItems() {
        return items;
    }
}
