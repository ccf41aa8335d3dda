/*
 * Data holder for a recharge record: an order number string plus six int fields, including ctime
 * and utime, each with a setter and getter. Values pass through unchanged, and unset fields read
 * as null or 0.
 */
package com.belnetia.dseelabsuperapp.model.info;

public class RechargeInfo {
    private String orderNo;
    /**
     * ctime and utime are int here, while ConsumeInfo keeps its ctime as a long, so the two
     * records cannot hold the same range of time values.
     */
    private int ctime;
    private int utime;
    private int id;
    private int rechargeAccount;
    private int rechargeSource;
    private int status;

    public void setRechargeAccount(int rechargeAccount) {
        this.rechargeAccount = rechargeAccount;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setRechargeSource(int rechargeSource) {
        this.rechargeSource = rechargeSource;
    }

    public void setUtime(int utime) {
        this.utime = utime;
    }

    public void setCtime(int ctime) {
        this.ctime = ctime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRechargeAccount() {
        return rechargeAccount;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getRechargeSource() {
        return rechargeSource;
    }

    public int getUtime() {
        return utime;
    }

    public int getCtime() {
        return ctime;
    }

    public int getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }
}
