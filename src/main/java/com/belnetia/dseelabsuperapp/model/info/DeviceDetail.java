/*
 * Read-only power and timer state of one device. begin and end stay plain strings here, so any
 * parsing or format check is left to the reader.
 */
package com.belnetia.dseelabsuperapp.model.info;

/**
 * 设备播放信息中的 deviceInfo：status 1 为开机；begin/end 为定时开关机时间 "HH:mm:ss"，isTiming 1 为已定时
 */
public class DeviceDetail {
    private int status;
    private String begin;
    private String end;
    private int isTiming;

    public int getStatus() {
        return status;
    }

    public String getBegin() {
        return begin;
    }

    public String getEnd() {
        return end;
    }

    public int getIsTiming() {
        return isTiming;
    }
}
