/*
 * Fixed list of dialing regions, each pairing its calling-code prefix with a display label.
 */
package com.belnetia.dseelabsuperapp.model.enums;

public enum Area {
    CN("+86", "中国"),
    US("+1", "美国");

    public String areaNum;
    public String areaDesc;
    Area(String areaNum, String areaDesc) {
        this.areaNum = areaNum;
        this.areaDesc = areaDesc;
    }
}
