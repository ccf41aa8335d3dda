/*
 * Plain pair with public fields that stay null until assigned.
 */
package com.belnetia.dseelabsuperapp.model.info;

/**
 * 局域网内搜索到的设备：设备名与 IP
 */
public class SsdpDevice {
    public String name;
    public String ip;
}
