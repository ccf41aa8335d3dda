/*
 * Read-only entry of BtInfoResult's btList; neither field has a setter in this class.
 */
package com.belnetia.dseelabsuperapp.model.info;

/**
 * 蓝牙设备：名称与地址
 */
public class BtInfo {
    private String name;
    private String address;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
