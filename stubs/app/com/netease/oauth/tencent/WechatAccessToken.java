/* Stand-in for the URS OAuth module's WeChat token. */
package com.netease.oauth.tencent;

public class WechatAccessToken {
    public String accessToken;
    public String openId;

    public WechatAccessToken(String accessToken, String openId) {
        this.accessToken = accessToken;
        this.openId = openId;
    }
}
