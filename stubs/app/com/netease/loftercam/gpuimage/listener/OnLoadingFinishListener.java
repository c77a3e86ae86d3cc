// Stand-in for the GPU renderer's loading callback (com.netease.loftercam.gpuimage, no GL under Robolectric).
package com.netease.loftercam.gpuimage.listener;

public interface OnLoadingFinishListener {
    void onLoadingFinish();
}
