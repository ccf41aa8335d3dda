/*
 * Mutable id and signed URL pair, written through setters and read through getters, with no check
 * on either value.
 */
package com.belnetia.dseelabsuperapp.model.info;

/**
 * id is 0 and signedUrl is null until their setters run.
 */
public class UrlData {
    private int id;
    private String signedUrl;

    public void setId(int id) {
        this.id = id;
    }

    public void setSignedUrl(String signedUrl) {
        this.signedUrl = signedUrl;
    }

    public int getId() {
        return id;
    }

    public String getSignedUrl() {
        return signedUrl;
    }
}
