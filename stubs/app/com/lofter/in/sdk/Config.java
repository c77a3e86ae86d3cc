/* Stand-in for the print/products SDK's configuration. */
package com.lofter.in.sdk;

public class Config {
    int appId;
    String userToken;
    String market;

    public static Config newConfig() {
        return new Config();
    }

    public Config setAppId(int appId) {
        this.appId = appId;
        return this;
    }

    public Config setUserToken(String userToken) {
        this.userToken = userToken;
        return this;
    }

    public Config setMarket(String market) {
        this.market = market;
        return this;
    }
}
