/*
 * Four public fields set together by the constructor in the order name, title, description and
 * boolean status; all remain writable afterwards.
 */
package com.belnetia.dseelabsuperapp.model.info;

public class DeviceInfo {
    public String deviceName;
    public String deviceTitle;
    public String deviceDesc;
    public boolean status;

    public DeviceInfo(String deviceName, String deviceTitle, String deviceDesc, boolean status) {
        this.deviceName = deviceName;
        this.deviceTitle = deviceTitle;
        this.deviceDesc = deviceDesc;
        this.status = status;
    }
}
