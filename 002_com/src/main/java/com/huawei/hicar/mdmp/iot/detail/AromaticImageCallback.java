package com.huawei.hicar.mdmp.iot.detail;

import android.graphics.Bitmap;

import com.huawei.draleria.common.bitmap.BitmapManager;

import app.util3.DraleRiaLog;

import java.lang.ref.WeakReference;

/**
 * Hands the fetched device image to the aroma detail screen, while that screen is still open.
 */
public class AromaticImageCallback implements BitmapManager.FetchListener {
    private static final String TAG = "AromaticImageCallback ";

    private final WeakReference<AromaticCarDetailActivity> activityRef;

    public AromaticImageCallback(AromaticCarDetailActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onFetched(String artUrl, Bitmap bitmap) {
        AromaticCarDetailActivity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || bitmap == null) {
            DraleRiaLog.warn(TAG, "screen closed or no image");
            return;
        }
        activity.showDeviceImage(bitmap);
    }

    @Override
    public void onError(String artUrl, String errMsg) {
        DraleRiaLog.warn(TAG, "fetch device image failed: " + errMsg);
    }
}
