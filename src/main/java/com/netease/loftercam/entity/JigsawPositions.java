package com.netease.loftercam.entity;

/** The template the collage screen edits: the same cells as the home strip's JigsawPosition. */
public class JigsawPositions extends JigsawPosition {
    public JigsawPositions(JigsawPosition template) {
        super(template.getSlots());
    }
}
