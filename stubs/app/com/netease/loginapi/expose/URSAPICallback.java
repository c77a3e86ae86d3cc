/* Stand-in for the URS login SDK's result callback. */
package com.netease.loginapi.expose;

public interface URSAPICallback {
    void onSuccess(URSAPI api, Object result, Object extra);

    void onError(URSAPI api, int errorType, int code, Object data, Object extra);
}
