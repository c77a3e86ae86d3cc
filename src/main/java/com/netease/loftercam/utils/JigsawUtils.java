package com.netease.loftercam.utils;

import android.content.Context;

import com.netease.loftercam.entity.JigsawPositions;

public class JigsawUtils {
    /** The cells of template templateId for slotIndex + 1 photos, as the home strip shows it. */
    public static JigsawPositions loadPositions(Context context, int slotIndex, int templateId) {
        return new JigsawPositions(JigsawTemplateProvider.getInstance(context).getPositions(slotIndex).get(templateId));
    }
}
