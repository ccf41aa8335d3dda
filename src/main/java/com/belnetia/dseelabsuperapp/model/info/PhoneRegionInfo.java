/*
 * Six public string fields, set by the constructor in declaration order: ename, earea, num, carea,
 * cname, shortcut.
 */
package com.belnetia.dseelabsuperapp.model.info;

public class PhoneRegionInfo {
    public String ename, earea, num, carea, cname, shortcut;

    public PhoneRegionInfo(String ename, String earea, String num, String carea, String cname, String shortcut) {
        this.ename = ename;
        this.earea = earea;
        this.num = num;
        this.carea = carea;
        this.cname = cname;
        this.shortcut = shortcut;
    }
}
