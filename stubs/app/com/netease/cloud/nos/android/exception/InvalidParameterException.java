// Stand-in for the NOS upload SDK (com.netease.cloud.nos.android): missing file, bucket, object or token.
package com.netease.cloud.nos.android.exception;

public class InvalidParameterException extends Exception {
    public InvalidParameterException(String message) {
        super(message);
    }
}
