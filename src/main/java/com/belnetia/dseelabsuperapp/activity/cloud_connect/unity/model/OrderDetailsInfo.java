/*
 * Data holder for a 3D creation order: ids, status, a payment countdown, amounts in cents, two
 * timestamps and the list of ordered creations. Each creation has its format, face and point
 * counts, cover, title, price and service fee, plus its own list of parts. With no setters or
 * constructors, the values come only from filling the fields directly; an unset int stays 0 and an
 * unset reference stays null.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model;

import java.util.List;

/**
 * 3D 创作订单详情：价格单位为分，ctime/endTime 为时间戳（秒），timeToPay 为剩余支付秒数；status 3 为已完成
 */
public class OrderDetailsInfo {
    private int orderId;
    private String orderNo;
    private int status;
    /**
     * A snapshot of the remaining seconds; the object does not count it down.
     */
    private int timeToPay;
    /**
     * Cents, like toPay; for example, 1990 stands for 19.90.
     */
    private int price;
    private int toPay;
    /**
     * Seconds, so multiply by 1000 before passing it to APIs that expect milliseconds.
     */
    private int ctime;
    private int endTime;
    private List<Maker3dOrdersBean> maker3dOrders;

    public int getOrderId() {
        return orderId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getStatus() {
        return status;
    }

    public int getTimeToPay() {
        return timeToPay;
    }

    public int getPrice() {
        return price;
    }

    public int getToPay() {
        return toPay;
    }

    public int getCtime() {
        return ctime;
    }

    public int getEndTime() {
        return endTime;
    }

    /**
     * Returned by reference, and null when the field was never set.
     */
    public List<Maker3dOrdersBean> getMaker3dOrders() {
        return maker3dOrders;
    }

    /**
     * 订单中的创作视频：type 2 为模型，parts 为用到的资源，serviceFee 为服务费
     */
    public static class Maker3dOrdersBean {
        private String format;
        private int type;
        private int facesNumber;
        private int pointNumber;
        private List<PartsBean> parts;
        private String cover;
        private String title;
        private int price;
        /**
         * Kept separate from price; nothing in this class adds the two.
         */
        private int serviceFee;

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

        public List<PartsBean> getParts() {
            return parts;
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

        public int getServiceFee() {
            return serviceFee;
        }

        /**
         * Has the same fields as Maker3dOrdersBean except serviceFee and parts, so parts nest only
         * one level deep.
         */
        public static class PartsBean {
            private String format;
            private int type;
            private int facesNumber;
            private int pointNumber;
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
}
