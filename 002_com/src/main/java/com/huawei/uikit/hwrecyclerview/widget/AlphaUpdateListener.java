/*
 * Fades the delete items of HwRecyclerView. On each frame of a float ValueAnimator, it reads the
 * current value as a float and applies it to each entry in mVisibleItemInfos that is flagged for
 * alpha animation. The value goes to the entry's view when there is one, and always to the entry
 * through updateAlpha. An animator built with non-float values would fail that cast.
 */
package com.huawei.uikit.hwrecyclerview.widget;

import android.animation.ValueAnimator;
import android.util.Log;

/**
 * Applies the animated alpha to the visible delete items of HwRecyclerView.
 *
 */
class AlphaUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final HwRecyclerView recyclerView;

    AlphaUpdateListener(HwRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        if (null == animation) {
            Log.e("HwRecyclerView", "getAlphaListener: onAnimationUpdate: animation is null");
            return;
        }
        // Get the current value
        float alpha = (float) animation.getAnimatedValue();
        int size = recyclerView.mVisibleItemInfos.size();
        // Set attribute values according to state of items.
        for (int i = 0; i < size; i++) {
            HwRecyclerView.DeleteItemInfo deleteItemInfo =
                    (HwRecyclerView.DeleteItemInfo) recyclerView.mVisibleItemInfos.get(i);
            if (!deleteItemInfo.mNeedAlphaAnimation) {
                continue;
            }
            if (deleteItemInfo.mView != null) {
                deleteItemInfo.mView.setAlpha(alpha);
            }
            deleteItemInfo.updateAlpha(alpha);
        }
    }
}
