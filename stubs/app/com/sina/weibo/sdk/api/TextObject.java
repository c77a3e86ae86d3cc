// Stand-in for the Weibo share SDK (com.sina.weibo.sdk): only the members the app calls.
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
