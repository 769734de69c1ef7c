package com.huawei.hicar.common.ui.motionblur;

import android.graphics.Bitmap;

import java.util.List;

/**
 * blur listener interface
 *
 */
public interface IMotionBlurListener {
    /**
     * On Blur Generated
     * @param clientType Type of client
     * @param blurViewList Blur view list
     */
    void onBlurGenerated(String clientType, List<Bitmap> blurViewList);
}
