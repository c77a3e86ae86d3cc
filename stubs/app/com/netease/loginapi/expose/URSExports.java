/* Stand-in for the URS login SDK's exported constants: the account registration page. */
package com.netease.loginapi.expose;

public class URSExports {
    public static String getRegisterURL() {
        return "https://reg.account.example/reg/mobile/index.do";
    }
}
