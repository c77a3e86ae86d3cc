package com.netease.loftercam.entity.filters;

/**
 * One filter of the filter list, built in or installed from the store. Its GPU key is customType
 * when set (installed filters), else type; usedFlag 0 hides it, newFlag above 0 marks it new.
 */
public class FilterTable {
    public String name;
    public String type;
    public String customType;
    public String color;
    public int usedFlag = 1;
    public int newFlag;
}
