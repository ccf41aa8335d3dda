/*
 * Wraps the orders list; each StoreOrderInfo brings its own list of resources.
 */
package com.belnetia.dseelabsuperapp.model.result;

import com.belnetia.dseelabsuperapp.model.info.StoreOrderInfo;

import java.util.List;

/**
 * 商城订单列表
 */
public class StoreOrderResult {
    private List<StoreOrderInfo> orders;

    public List<StoreOrderInfo> getOrders() {
        return orders;
    }
}
