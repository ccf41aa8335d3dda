/*
 * Data holder for one consumption record: an order number, a long ctime and four int fields, each
 * with a plain setter and getter. Unset fields read as null or 0, and values pass through
 * unchanged.
 */
package com.belnetia.dseelabsuperapp.model.info;

public class ConsumeInfo {
    private String orderNo;
    /**
     * Declared long, unlike the int ctime in RechargeInfo, so it can hold values past the int
     * range.
     */
    private long ctime;
    private int id;
    private int consumeAccount;
    private int consumeType;
    private int status;

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setConsumeAccount(int consumeAccount) {
        this.consumeAccount = consumeAccount;
    }

    public void setConsumeType(int consumeType) {
        this.consumeType = consumeType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public long getCtime() {
        return ctime;
    }

    public int getId() {
        return id;
    }

    public int getConsumeAccount() {
        return consumeAccount;
    }

    public int getConsumeType() {
        return consumeType;
    }

    public int getStatus() {
        return status;
    }
}
