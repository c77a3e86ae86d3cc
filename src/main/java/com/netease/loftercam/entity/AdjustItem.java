/*
 * Immutable settings for one adjustment control: a string key, name and icon resource ids, and an
 * integer range with a default, all fixed in the constructor.
 */
package com.netease.loftercam.entity;

public class AdjustItem {
    private final String elementName;
    private final int nameResId;
    private final int iconRes;
    private final int minValue;
    private final int maxValue;
    private final int defaultValue;

    /**
     * No check is made that defaultValue lies within minValue..maxValue.
     */
    public AdjustItem(String elementName, int nameResId, int iconRes, int minValue, int maxValue, int defaultValue) {
        this.elementName = elementName;
        this.nameResId = nameResId;
        this.iconRes = iconRes;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.defaultValue = defaultValue;
    }

    public String getElementName() {
        return elementName;
    }

    public int getNameResId() {
        return nameResId;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }
}
