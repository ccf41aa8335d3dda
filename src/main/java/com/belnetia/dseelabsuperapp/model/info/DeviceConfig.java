/*
 * Serializable holder for one device's settings: an int type, a deviceSn string, many int tuning
 * values, three strings (btList, btStatus, currBt) and the switch4G and wifi ints, each behind a
 * getter and setter. An instance is either built empty and filled through setters, or read from an
 * Android Parcel, which fills fields positionally in one fixed sequence. Parcel reads carry no
 * field names, so that sequence must match exactly whatever wrote the Parcel. The Parcel path
 * leaves switch4G and wifi at 0.
 */
package com.belnetia.dseelabsuperapp.model.info;

import android.os.Parcel;

import java.io.Serializable;

/**
 * Implements Serializable, not Parcelable, so the Android framework cannot invoke the Parcel
 * constructor below; only direct calls reach it. Java serialization instead works from the
 * non-transient field declarations.
 */
public class DeviceConfig implements Serializable{
    private int type;
    private String deviceSn;
    private int angle;
    private int horOffset;
    private int verOffset;
    private int mode;
    private int testmode;
    private int radius;
    private int spreadvalue;
    /**
     * Four zones each have an angle and a distance; the Parcel constructor reads them as pairs,
     * zone1 first through zone4.
     */
    private int zone1_angle;
    private int zone1_distance;
    private int zone2_angle;
    private int zone2_distance;
    private int zone3_angle;
    private int zone3_distance;
    private int zone4_angle;
    private int zone4_distance;
    private int lighten;
    private int volume;
    private int breath;
    private int speaker;
    private int startmotor;
    private int rc;
    private int switchtime;
    private int motorspeed;
    private int secure;
    private int adver;
    /**
     * btList, btStatus and currBt are the last three values read from a Parcel, all as strings.
     */
    private String btList;
    private String btStatus;
    private String currBt;
    /**
     * switch4G and wifi have accessors but are not read by the Parcel constructor, so on that path
     * they stay 0 and must be set separately.
     */
    private int switch4G;
    private int wifi;


    /**
     * Leaves every int at 0 and every String null; fields are then filled through the setters.
     */
    public DeviceConfig(){
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public int getAngle() {
        return angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getHorOffset() {
        return horOffset;
    }

    public void setHorOffset(int horOffset) {
        this.horOffset = horOffset;
    }

    public int getVerOffset() {
        return verOffset;
    }

    public void setVerOffset(int verOffset) {
        this.verOffset = verOffset;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getTestmode() {
        return testmode;
    }

    public void setTestmode(int testmode) {
        this.testmode = testmode;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getSpreadvalue() {
        return spreadvalue;
    }

    public void setSpreadvalue(int spreadvalue) {
        this.spreadvalue = spreadvalue;
    }

    public int getZone1_angle() {
        return zone1_angle;
    }

    public void setZone1_angle(int zone1_angle) {
        this.zone1_angle = zone1_angle;
    }

    public int getZone1_distance() {
        return zone1_distance;
    }

    public void setZone1_distance(int zone1_distance) {
        this.zone1_distance = zone1_distance;
    }

    public int getZone2_angle() {
        return zone2_angle;
    }

    public void setZone2_angle(int zone2_angle) {
        this.zone2_angle = zone2_angle;
    }

    public int getZone2_distance() {
        return zone2_distance;
    }

    public void setZone2_distance(int zone2_distance) {
        this.zone2_distance = zone2_distance;
    }

    public int getZone3_angle() {
        return zone3_angle;
    }

    public void setZone3_angle(int zone3_angle) {
        this.zone3_angle = zone3_angle;
    }

    public int getZone3_distance() {
        return zone3_distance;
    }

    public void setZone3_distance(int zone3_distance) {
        this.zone3_distance = zone3_distance;
    }

    public int getZone4_angle() {
        return zone4_angle;
    }

    public void setZone4_angle(int zone4_angle) {
        this.zone4_angle = zone4_angle;
    }

    public int getZone4_distance() {
        return zone4_distance;
    }

    public void setZone4_distance(int zone4_distance) {
        this.zone4_distance = zone4_distance;
    }

    public int getLighten() {
        return lighten;
    }

    public void setLighten(int lighten) {
        this.lighten = lighten;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getBreath() {
        return breath;
    }

    public void setBreath(int breath) {
        this.breath = breath;
    }

    public int getSpeaker() {
        return speaker;
    }

    public void setSpeaker(int speaker) {
        this.speaker = speaker;
    }

    public int getStartmotor() {
        return startmotor;
    }

    public void setStartmotor(int startmotor) {
        this.startmotor = startmotor;
    }

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public int getSwitchtime() {
        return switchtime;
    }

    public void setSwitchtime(int switchtime) {
        this.switchtime = switchtime;
    }

    public int getMotorspeed() {
        return motorspeed;
    }

    public void setMotorspeed(int motorspeed) {
        this.motorspeed = motorspeed;
    }

    public int getSecure() {
        return secure;
    }

    public void setSecure(int secure) {
        this.secure = secure;
    }

    public int getAdver() {
        return adver;
    }

    public void setAdver(int adver) {
        this.adver = adver;
    }

    public String getBtList() {
        return btList;
    }

    public void setBtList(String btList) {
        this.btList = btList;
    }

    public String getBtStatus() {
        return btStatus;
    }

    public void setBtStatus(String btStatus) {
        this.btStatus = btStatus;
    }

    public String getCurrBt() {
        return currBt;
    }

    public void setCurrBt(String currBt) {
        this.currBt = currBt;
    }

    public int getWifi() {
        return wifi;
    }

    public int getSwitch4G() {
        return switch4G;
    }

    public void setWifi(int wifi) {
        this.wifi = wifi;
    }

    public void setSwitch4G(int switch4G) {
        this.switch4G = switch4G;
    }

    /**
     * Reads 30 values in a fixed sequence: one int for type, one string for deviceSn, 25 ints from
     * angle to adver, then three strings. A Parcel stores values without names, so inserting,
     * removing or reordering a read here shifts every following field; for example, dropping the
     * radius read would hand the radius value to spreadvalue, and each later field the value meant
     * for the one before it. The writer must use the same order and types.
     */
    public DeviceConfig(Parcel in) {
        type = in.readInt();
        // Parcel.readString returns null when a null string was written; deviceSn is stored
        // without a check.
        deviceSn = in.readString();
        angle = in.readInt();
        horOffset = in.readInt();
        verOffset = in.readInt();
        mode = in.readInt();
        testmode = in.readInt();
        radius = in.readInt();
        spreadvalue = in.readInt();
        // Zone values arrive as angle-then-distance pairs for zones 1 to 4, eight ints in all.
        zone1_angle = in.readInt();
        zone1_distance = in.readInt();
        zone2_angle = in.readInt();
        zone2_distance = in.readInt();
        zone3_angle = in.readInt();
        zone3_distance = in.readInt();
        zone4_angle = in.readInt();
        zone4_distance = in.readInt();
        lighten = in.readInt();
        volume = in.readInt();
        breath = in.readInt();
        speaker = in.readInt();
        startmotor = in.readInt();
        rc = in.readInt();
        switchtime = in.readInt();
        motorspeed = in.readInt();
        secure = in.readInt();
        adver = in.readInt();
        // The remaining three reads are strings; reading an int here instead would misalign
        // everything read from this point on.
        btList = in.readString();
        btStatus = in.readString();
        currBt = in.readString();
    }
}
