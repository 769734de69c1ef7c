package com.huawei.voice.cs.viewclick;

import android.graphics.Rect;
import android.view.View;

import com.huawei.voice.match.util.VoiceLogUtil;

/**
 * view node util
 *
 */
public class NodeUtil {
    public static final int LIST_SIZE = 64;

    private static final String TAG = "NodeUtil";

    private static final int VIEW_POSITION_LENGTH = 2;

    private static final int VIEW_POSITION_INDEX_X = 0;

    private static final int VIEW_POSITION_INDEX_Y = 1;

    /**
     * get rect from view
     *
     * @param view input view
     * @return compute out rect
     */
    static Rect computeAbsRect(View view) {
        // A null view yields an all-zero rect, which isRectValid rejects, so callers need no
        // separate null check.
        Rect outRect = new Rect();
        if (view == null) {
            VoiceLogUtil.warn(TAG, "computeAbsRect view is null");
            return outRect;
        }
        int[] positions = new int[VIEW_POSITION_LENGTH];
        // Fills the top-left corner in screen coordinates, x first and y second.
        view.getLocationOnScreen(positions);
        outRect.left = positions[VIEW_POSITION_INDEX_X];
        outRect.top = positions[VIEW_POSITION_INDEX_Y];
        // For example, a 300x50 view at (100, 200) gives the rect (100, 200, 400, 250).
        outRect.right = outRect.left + view.getWidth();
        outRect.bottom = outRect.top + view.getHeight();

        return outRect;
    }

    /**
     * get custom's first android parent class name
     *
     * @param className input custom view class
     * @return custom's first android parent class name
     */
    static String getCustomizeViewAndroidParent(Class<?> className) {
        // Reached past java.lang.Object, whose superclass is null, so an empty string means no
        // ancestor name starts with "android".
        if (className == null) {
            return "";
        }
        String classPath = className.getName();

        // The prefix check is on the full class name, so "androidx" classes also count.
        if (classPath.startsWith("android")) {
            return classPath;
        } else {
            return getCustomizeViewAndroidParent(className.getSuperclass());
        }
    }

    /**
     * is rect valid
     *
     * @param rect input rect
     * @return rect is valid or not
     */
    static boolean isRectValid(Rect rect) {
        if (rect == null) {
            VoiceLogUtil.warn(TAG, "isRectValid rect is null");
            return false;
        }
        // Zero or negative width or height counts as invalid.
        return rect.width() > 0 && rect.height() > 0;
    }

    private NodeUtil() {
    }
}
