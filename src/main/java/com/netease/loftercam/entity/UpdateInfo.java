/*
 * Immutable update-check result: a new-version flag, description text and download URL, set once
 * in the constructor.
 */
package com.netease.loftercam.entity;

public class UpdateInfo {
    private final boolean newVersion;
    private final String description;
    private final String downloadUrl;

    public UpdateInfo(boolean newVersion, String description, String downloadUrl) {
        this.newVersion = newVersion;
        this.description = description;
        this.downloadUrl = downloadUrl;
    }

    public boolean hasNewVersion() {
        return newVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
