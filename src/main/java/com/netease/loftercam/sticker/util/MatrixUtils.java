package com.netease.loftercam.sticker.util;

import android.graphics.Matrix;

public class MatrixUtils {

    /** 用矩阵原地变换点数组 {x0, y0, x1, y1, ...} */
    public static void mapPoints(Matrix matrix, float[] points) {
        matrix.mapPoints(points);
    }
}
