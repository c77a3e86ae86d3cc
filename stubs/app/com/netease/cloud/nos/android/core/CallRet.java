// Stand-in for the NOS upload SDK (com.netease.cloud.nos.android): the outcome of one upload.
package com.netease.cloud.nos.android.core;

public class CallRet {
    public final Object callbackParam;
    public final int httpCode;
    public final String response;

    public CallRet(Object callbackParam, int httpCode, String response) {
        this.callbackParam = callbackParam;
        this.httpCode = httpCode;
        this.response = response;
    }
}
