/* Stand-in for the URS login SDK's request kinds (the OAuth ones the app reads). */
package com.netease.loginapi.expose;

public enum URSAPI {
    AUTH_QQ, AUTH_WX, AUTH_SINA_WEIBO
}
