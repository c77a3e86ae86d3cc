/*
 * Axis for CropImageView.flipImage: LEFT_RIGHT negates x, UP_DOWN negates y.
 */
package com.netease.loftercam.crop.util;

/**
 * 裁剪视图的镜像方向
 */
public enum FlipDirection {
    LEFT_RIGHT, UP_DOWN
}
