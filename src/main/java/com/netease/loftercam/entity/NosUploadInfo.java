/*
 * Mutable holder for three strings, bucket, object name and token, each null until its setter
 * runs, with no validation.
 */
package com.netease.loftercam.entity;

/** Upload target handed out by the feedback token request. */
public class NosUploadInfo {
    private String bucket;
    private String objectName;
    private String token;

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
