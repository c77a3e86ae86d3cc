/* Stand-in for the URS OAuth module's configuration: the channels. */
package com.netease.oauth.expose;

public class AuthConfig {
    public enum AuthChannel {
        WEIXIN, QQ, SINAWEIBO
    }
}
