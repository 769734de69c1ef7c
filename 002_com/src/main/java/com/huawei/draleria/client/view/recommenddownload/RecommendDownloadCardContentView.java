/*
 * Content area of the recommend-download card that splits the inherited blank-space height into
 * top and bottom margins of its inner linear layout, once per height-adjust request.
 * onFinishInflate caches the layout, and onLayout applies the split just before the normal layout
 * pass while the inherited adjust flag is set.
 */
package com.huawei.draleria.client.view.recommenddownload;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.R;
import com.huawei.draleria.client.view.FixedAspectRatioCardContentView;

public class RecommendDownloadCardContentView extends FixedAspectRatioCardContentView {
    /**
     * Cached in onFinishInflate; stays null if the layout id is absent, and onLayout then skips
     * the margin changes.
     */
    private LinearLayout contentLayout;

    public RecommendDownloadCardContentView(@NonNull Context context) {
        this(context, null);
    }

    public RecommendDownloadCardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendDownloadCardContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mOtherHeight = 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findContentLayout();
    }

    private void findContentLayout() {
        this.contentLayout = (LinearLayout) findViewById(R.id.draleria_recommend_download_card_content_layout);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!isNeedAdjustHeight()) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // The flag is cleared before anything else, so the margins are rewritten only once per
        // request, even when the layout is missing.
        setIsNeedAdjustHeight(false);
        LinearLayout linearLayout = this.contentLayout;
        if (linearLayout == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // Example: a blank space of 340 gives topBlank 340 / 3.4 = 100 and bottomBlank 240; the
        // smaller share becomes the bottom margin and the remainder the top margin, so the two
        // always add up to mBlankSpaceHeight.
        int topBlank = (int) (((float) this.mBlankSpaceHeight) / 3.4f);
        int bottomBlank = this.mBlankSpaceHeight - topBlank;
        ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLp = (ViewGroup.MarginLayoutParams) params;
            marginLp.bottomMargin = topBlank;
            marginLp.topMargin = bottomBlank;
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
