/*
 * Holds one public int field, which is 0 until a caller assigns it.
 */
package com.belnetia.dseelabsuperapp.model.info;

/**
 * 播放次数选择结果
 */
public class TimesInfo {
    public int timesPosition;
}
