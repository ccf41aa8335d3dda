/*
 * Serializable record for one goods item: identifiers, title, cover, format, resolution, duration,
 * several int prices and fees, counts, and bought and status values. Every field is private and
 * reachable only through a matching setter and getter, which store and return the value as given,
 * with no validation and no defaults beyond Java's null and 0.
 */
package com.belnetia.dseelabsuperapp.model.info;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes the stream version from the class structure;
 * adding, removing or retyping a member changes it and prevents reading instances serialized
 * before the change.
 */
public class GoodsInfo implements Serializable {

    /**
     * The price-related values serviceFee, innerPrice, downloadPrice and price are plain ints; the
     * class applies no unit, rounding or range.
     */
    private int serviceFee;
    private int sourceMakerVideoId;
    private String format;
    private int source;
    private int type;
    private String title;
    private int inner;
    private String resolution;
    private int sourceResourceId;
    private String cover;
    private int pointNumber;
    /**
     * duration, like format, resolution and parts, is held as a String, so any numeric use needs
     * parsing by the caller.
     */
    private String duration;
    private int itemId;
    private int innerPrice;
    private int downloadPrice;
    private int facesNumber;
    private int price;
    private String parts;
    /**
     * boughtInner and boughtStatus are ints separate from inner and status; setting one pair
     * leaves the other unchanged.
     */
    private int boughtInner;
    private int boughtStatus;
    private int status;

    /**
     * Setters come first and getters follow, one of each per field in the same order as the field
     * declarations.
     */
    public void setServiceFee(int serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setSourceMakerVideoId(int sourceMakerVideoId) {
        this.sourceMakerVideoId = sourceMakerVideoId;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInner(int inner) {
        this.inner = inner;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public void setSourceResourceId(int sourceResourceId) {
        this.sourceResourceId = sourceResourceId;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setPointNumber(int pointNumber) {
        this.pointNumber = pointNumber;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setInnerPrice(int innerPrice) {
        this.innerPrice = innerPrice;
    }

    public void setDownloadPrice(int downloadPrice) {
        this.downloadPrice = downloadPrice;
    }

    public void setFacesNumber(int facesNumber) {
        this.facesNumber = facesNumber;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setParts(String parts) {
        this.parts = parts;
    }

    public void setBoughtInner(int boughtInner) {
        this.boughtInner = boughtInner;
    }

    public void setBoughtStatus(int boughtStatus) {
        this.boughtStatus = boughtStatus;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Each getter returns the field as last set, or 0 or null when its setter was never called.
     */
    public int getServiceFee() {
        return serviceFee;
    }

    public int getSourceMakerVideoId() {
        return sourceMakerVideoId;
    }

    public String getFormat() {
        return format;
    }

    public int getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getInner() {
        return inner;
    }

    public String getResolution() {
        return resolution;
    }

    public int getSourceResourceId() {
        return sourceResourceId;
    }

    public String getCover() {
        return cover;
    }

    public int getPointNumber() {
        return pointNumber;
    }

    public String getDuration() {
        return duration;
    }

    public int getItemId() {
        return itemId;
    }

    public int getInnerPrice() {
        return innerPrice;
    }

    public int getDownloadPrice() {
        return downloadPrice;
    }

    public int getFacesNumber() {
        return facesNumber;
    }

    public int getPrice() {
        return price;
    }

    public String getParts() {
        return parts;
    }

    public int getBoughtInner() {
        return boughtInner;
    }

    public int getBoughtStatus() {
        return boughtStatus;
    }

    public int getStatus() {
        return status;
    }
}
