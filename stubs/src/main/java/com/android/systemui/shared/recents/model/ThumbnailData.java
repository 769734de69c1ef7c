/*
 * Stand-in for the system UI shared library's task thumbnail (com.android.systemui.shared.recents.model.ThumbnailData).
 */
package com.android.systemui.shared.recents.model;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;
import android.window.TaskSnapshot;

public class ThumbnailData {
    /** The picture, or null. */
    public final Bitmap thumbnail;
    /** The orientation of the task when it was taken. */
    public int orientation;
    /** The insets of the task's content. */
    public final Rect insets;
    /** The scale of the picture to the task. */
    public float scale;

    public ThumbnailData() {
        thumbnail = null;
        orientation = 0;
        insets = new Rect();
        scale = 1f;
    }

    public ThumbnailData(TaskSnapshot snapshot) {
        HardwareBuffer buffer = snapshot.getHardwareBuffer();
        thumbnail = buffer == null ? null : Bitmap.wrapHardwareBuffer(buffer, snapshot.getColorSpace());
        orientation = snapshot.getOrientation();
        insets = new Rect(snapshot.getContentInsets());
        scale = 1f;
    }
}
