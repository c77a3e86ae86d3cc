/*
 * Series name and cover path, fixed at construction; StickerSeriesAdapter shows both.
 */
package com.netease.loftercam.entity;

/**
 * 贴纸系列
 */
public class StickerSeries {
    private String name;
    private String coverPath;

    public StickerSeries(String name, String coverPath) {
        this.name = name;
        this.coverPath = coverPath;
    }

    public String getName() {
        return name;
    }

    public String getCoverPath() {
        return coverPath;
    }
}
