package com.netease.loftercam.entity;

import android.graphics.RectF;

import java.util.List;

/** One collage template: its cells, each a rectangle in fractions (0..1) of the collage area. */
public class JigsawPosition {
    private final List<RectF> slots;

    public JigsawPosition(List<RectF> slots) {
        this.slots = slots;
    }

    public List<RectF> getSlots() {
        return slots;
    }
}
