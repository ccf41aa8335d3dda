/*
 * Carries a DeviceManager.SocketEnum kind and an address string, with a password that can be
 * attached afterwards.
 */
package com.belnetia.dseelabsuperapp.model.event;

import com.belnetia.dseelabsuperapp.manager.DeviceManager;

public class SocketEvent {
    DeviceManager.SocketEnum type;
    String ip;
    /**
     * The constructor does not set this field, so getPsw returns null until setPsw is called.
     */
    String psw;

    public SocketEvent(DeviceManager.SocketEnum type, String ip){
        this.type=type;
        this.ip=ip;

    }

    public DeviceManager.SocketEnum getType() {
        return type;
    }

    public String getIp() {
        return ip;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }
}
