/*
 * Describes one source entry by name, content-length string, times count and string id, plus a
 * private playPeriod. The constructor sets the four public fields, and playPeriod stays null until
 * setPlayPeriod runs. Because name, contentLength, times and id are also public, direct writes and
 * the setters change the same values.
 */
package com.belnetia.dseelabsuperapp.model.info;

public class SourceList {
    public String name;
    public String contentLength;
    public int times;
    public String id;
    /**
     * The only private field, so it is reachable only through getPlayPeriod and setPlayPeriod.
     */
    private String playPeriod;

    public SourceList(String name, String contentLength, int times, String id){
        this.name = name;
        this.contentLength = contentLength;
        this.times = times;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getContentLength() {
        return contentLength;
    }

    public int getTimes() {
        return times;
    }

    public String getId() {
        return id;
    }

    public String getPlayPeriod() {
        return playPeriod;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContentLength(String contentLength) {
        this.contentLength = contentLength;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPlayPeriod(String playPeriod) {
        this.playPeriod = playPeriod;
    }
}
