/*
 * Fields are set by separate setters and stay null until set; getLocalPath returns what setPath
 * stored and getImageSource what setUriString stored.
 */
package com.netease.loftercam.entity;

import android.graphics.Bitmap;

/** A screenshot chosen for feedback; the placeholder tile only holds a bitmap. */
public class FeedbackImage {
    private Bitmap bitmap;
    private String uriString;
    private String path;
    private String fileName;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setUriString(String uriString) {
        this.uriString = uriString;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLocalPath() {
        return path;
    }

    public String getImageSource() {
        return uriString;
    }
}
