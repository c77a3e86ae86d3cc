/*
 * Immutable pair of Android resource ids, label and icon, as ShareAdapter binds them.
 */
package com.netease.loftercam.entity;

public class ShareItem {
    private final int nameRes;
    private final int iconRes;

    public ShareItem(int nameRes, int iconRes) {
        this.nameRes = nameRes;
        this.iconRes = iconRes;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getIconRes() {
        return iconRes;
    }
}
