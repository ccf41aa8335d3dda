/*
 * Time zone entry built only through its constructor. It has no setters, so its values never
 * change once created. getArea and getAreaEn return the two names, and getTime returns the offset
 * as an int.
 */
package com.belnetia.dseelabsuperapp.model.info;

/**
 * 时区：area 中文地区名，zone 时区名（如 CST-8），time 时区偏移，areaEn 英文地区名
 */
public class TimeZoneInfo {
    private String area;
    private String zone;
    private int time;
    private String areaEn;

    public TimeZoneInfo(String area, String zone, int time, String areaEn) {
        this.area = area;
        this.zone = zone;
        this.time = time;
        this.areaEn = areaEn;
    }

    public String getArea() {
        return area;
    }

    public int getTime() {
        return time;
    }

    public String getAreaEn() {
        return areaEn;
    }
}
