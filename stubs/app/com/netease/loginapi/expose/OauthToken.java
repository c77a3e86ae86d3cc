/* Stand-in for the URS login SDK's OAuth result: wraps the channel's own token object. */
package com.netease.loginapi.expose;

public class OauthToken {
    private final Object tokenObject;

    public OauthToken(Object tokenObject) {
        this.tokenObject = tokenObject;
    }

    public Object getOauthTokenObject() {
        return tokenObject;
    }
}
