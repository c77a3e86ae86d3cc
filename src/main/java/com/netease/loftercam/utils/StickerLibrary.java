/*
 * Builds the built-in sticker catalogue once in a static initializer, each series adding one entry
 * to both lists, with image paths formed as stickers/dir/file.png.
 */
package com.netease.loftercam.utils;

import com.netease.loftercam.entity.StickerEntity;
import com.netease.loftercam.entity.StickerSeries;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 内置贴纸库：seriesList 与 stickerLists 按同一下标对应，图片在 assets/stickers 下
 */
public class StickerLibrary {

    public static final List<StickerSeries> seriesList = new ArrayList<>();
    public static final List<List<StickerEntity>> stickerLists = new ArrayList<>();

    static {
        // Call order sets the series order in both lists.
        addSeries("形状", "shape", new String[][]{{"圆形", "circle", null}, {"方块", "square", null}, {"三角", "triangle", null}}, false);
        addSeries("箭头", "arrow", new String[][]{{"右箭头", "right", "stickers/arrow/left.png"}, {"上箭头", "up", null}}, true);
        addSeries("色点", "dot", new String[][]{{"红点", "red", null}, {"蓝点", "blue", null}}, false);
    }

    // item: {贴纸名, 文件名, 镜像图片路径或 null}
    private static void addSeries(String name, String dir, String[][] items, boolean flippable) {
        StickerEntity[] entities = new StickerEntity[items.length];
        for (int i = 0; i < items.length; i++) {
            // Each sticker records its series name, its own name, the built path, the series
            // flippable flag and the optional third item as is.
            entities[i] = new StickerEntity(name, items[i][0], "stickers/" + dir + "/" + items[i][1] + ".png", flippable, items[i][2]);
        }
        // The series cover is its first sticker's image, so items must not be empty.
        seriesList.add(new StickerSeries(name, entities[0].getImagePath()));
        stickerLists.add(Arrays.asList(entities));
    }
}
