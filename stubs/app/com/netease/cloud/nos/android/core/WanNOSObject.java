// Stand-in for the NOS upload SDK (com.netease.cloud.nos.android): where an upload goes and with which token.
package com.netease.cloud.nos.android.core;

public class WanNOSObject {
    String bucket, object, token, contentType;

    public void setNosBucketName(String bucket) {
        this.bucket = bucket;
    }

    public void setNosObjectName(String object) {
        this.object = object;
    }

    public void setUploadToken(String token) {
        this.token = token;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
