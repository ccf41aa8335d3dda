/*
 * Serializable group of fifteen public int fields with no constructor or methods; every field
 * starts at 0.
 */
package com.belnetia.dseelabsuperapp.model.info;

import java.io.Serializable;

public class ShadowInfo implements Serializable {
    public int shadowMode, topLen, bottomLen, leftLen, rightLen, angle, horOffset, verOffset, topAngle,
            bottomAngle, leftAngle, rightAngle,shadowDebugMode,njleng,mhleng;
}
