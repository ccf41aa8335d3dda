/*
 * Read-only store order with its resources, one element of StoreOrderResult. price and toPay are
 * separate int amounts in the smallest unit, so price 5000 with toPay 4500 reads as 50.00 and
 * 45.00.
 */
package com.belnetia.dseelabsuperapp.model.info;

import java.util.List;

/**
 * 商城订单：ctime 为创建时间（秒），price/toPay 单位为分；status 3 为已完成
 */
public class StoreOrderInfo {
    private int orderId;
    private long ctime;
    private int status;
    private int price;
    private int toPay;
    /**
     * Each resource carries its own price, separate from the order-level price and toPay.
     */
    private List<ResourcesEntity> resources;

    public int getOrderId() {
        return orderId;
    }

    public long getCtime() {
        return ctime;
    }

    public int getStatus() {
        return status;
    }

    public int getPrice() {
        return price;
    }

    public int getToPay() {
        return toPay;
    }

    public List<ResourcesEntity> getResources() {
        return resources;
    }

    /**
     * 订单中的资源：type 2 为模型
     */
    public static class ResourcesEntity {
        private String format;
        private int type;
        private int facesNumber;
        private int pointNumber;
        private String resolution;
        private String cover;
        private String title;
        private int price;

        public String getFormat() {
            return format;
        }

        public int getType() {
            return type;
        }

        public int getFacesNumber() {
            return facesNumber;
        }

        public int getPointNumber() {
            return pointNumber;
        }

        public String getResolution() {
            return resolution;
        }

        public String getCover() {
            return cover;
        }

        public String getTitle() {
            return title;
        }

        public int getPrice() {
            return price;
        }
    }
}
