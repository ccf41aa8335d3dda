/*
 * Stand-in for PictureSelector 2 (not served here): one picked item. There is no cropper here, so
 * an item's cut copy is the picked file itself.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final String cutPath;
    private final String pictureType;

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        // PictureSelector leaves the cut path null for an item that was not cropped, while this
        // stub always copies the path.
        this.cutPath = path;
        this.pictureType = pictureType;
    }

    public String getPath() {
        return path;
    }

    public String getCutPath() {
        return cutPath;
    }

    /** the MIME type, e.g. "image/jpeg" or "video/mp4"; "" when unknown */
    public String getPictureType() {
        return pictureType;
    }
}
