/*
 * Holds one sticker's series, name, image path, a flippable flag and a flipped image path, set
 * only in the constructor with no setters. StickerAdapter passes getImagePath to
 * BitmapUtils.loadStickerBitmap. flippedImagePath is stored as given whatever flippable is, so
 * readers check isFlippable themselves.
 */
package com.netease.loftercam.entity;

/**
 * 单个贴纸：所属系列、名称、图片路径（assets 内），以及可选的镜像图片路径
 */
public class StickerEntity {
    private String seriesName;
    private String stickerName;
    private String imagePath;
    private boolean flippable;
    private String flippedImagePath;

    public StickerEntity(String seriesName, String stickerName, String imagePath, boolean flippable, String flippedImagePath) {
        this.seriesName = seriesName;
        this.stickerName = stickerName;
        this.imagePath = imagePath;
        this.flippable = flippable;
        this.flippedImagePath = flippedImagePath;
    }

    public String getSeriesName() {
        return seriesName;
    }

    public String getStickerName() {
        return stickerName;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isFlippable() {
        return flippable;
    }

    public String getFlippedImagePath() {
        return flippedImagePath;
    }
}
