/*
 * The constructor takes the phone number first and the region second, the reverse of the field
 * order.
 */
package com.belnetia.dseelabsuperapp.model.info;

public class PhoneInfo {
    public String region;
    public String phoneNumber;

    public PhoneInfo(String phoneNumber, String region) {
        this.phoneNumber = phoneNumber;
        this.region = region;
    }
}
