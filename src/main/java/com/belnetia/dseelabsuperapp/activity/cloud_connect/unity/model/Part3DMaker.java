/*
 * Holds one resource id; inner starts at 1 for every instance.
 */
package com.belnetia.dseelabsuperapp.activity.cloud_connect.unity.model;

public class Part3DMaker {

    int resourceId;
    int inner = 1;

    public Part3DMaker(int resourceId) {
        this.resourceId = resourceId;
    }
}
