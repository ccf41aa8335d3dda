/*
 * Read-only device record. It must stay Serializable because Task, which is Serializable, holds a
 * List of Device; otherwise writing a Task with devices would throw NotSerializableException.
 */
package com.belnetia.dseelabsuperapp.model.info;

import java.io.Serializable;

/**
 * 云端设备：status 1 为在线，activeTime 为激活时间（毫秒）
 */
public class Device implements Serializable {
    private int id;
    private String deviceSn;
    private String deviceName;
    private String comment;
    private int status;
    private long activeTime;

    public int getId() {
        return id;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getComment() {
        return comment;
    }

    public int getStatus() {
        return status;
    }

    public long getActiveTime() {
        return activeTime;
    }
}
