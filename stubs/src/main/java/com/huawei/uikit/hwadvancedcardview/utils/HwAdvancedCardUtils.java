/*
 * Stand-in for the maker UI kit's card helpers (com.huawei.uikit.hwadvancedcardview.utils.HwAdvancedCardUtils).
 */
package com.huawei.uikit.hwadvancedcardview.utils;

import android.view.View;
import android.view.ViewGroup;

public class HwAdvancedCardUtils {
    private HwAdvancedCardUtils() {
    }

    /**
     * Puts the new view in the place of the old one in the parent, with the old one's layout params
     * if asked.
     *
     * @return whether the view was replaced
     */
    public static boolean replaceView(ViewGroup parent, View newView, View oldView, boolean isKeepLayoutParams) {
        if (parent == null || newView == null || oldView == null) {
            return false;
        }
        int index = parent.indexOfChild(oldView);
        if (index < 0) {
            return false;
        }
        ViewGroup.LayoutParams params = oldView.getLayoutParams();
        parent.removeViewAt(index);
        if (newView.getParent() instanceof ViewGroup) {
            ((ViewGroup) newView.getParent()).removeView(newView);
        }
        if (isKeepLayoutParams && params != null) {
            parent.addView(newView, index, params);
        } else {
            parent.addView(newView, index);
        }
        return true;
    }
}
