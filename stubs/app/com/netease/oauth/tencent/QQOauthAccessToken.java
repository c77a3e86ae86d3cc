/* Stand-in for the URS OAuth module's QQ token. */
package com.netease.oauth.tencent;

public class QQOauthAccessToken {
    public String openId;
    public String accessToken;
    public String pf;

    public QQOauthAccessToken(String openId, String accessToken, String pf) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.pf = pf;
    }
}
