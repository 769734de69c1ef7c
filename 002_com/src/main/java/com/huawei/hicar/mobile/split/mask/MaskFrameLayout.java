/*
 * Builds the mask content view by inflating its layout into itself, then filling it in. It shows
 * the given app icon, or a fallback icon when none is given. It picks the upper section's
 * background by dark mode and sizes the upper and bottom sections. With a bitmap, the image is
 * shown and the upper section's height is the split width for the given side. Without one, the
 * image is hidden and that height grows by two dimension resources.
 */
package com.huawei.hicar.mobile.split.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.R;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import app.theme.ThemeManager;

import app.util3.DraleRiaLog;

import splitscreen.SplitScreenSizeHelper;

public class MaskFrameLayout extends LinearLayout {
    /**
     * Chains to the three-argument constructor with no attributes, so inflation and setup happen
     * only in this constructor.
     */
    public MaskFrameLayout(@NonNull Context context, Drawable drawable, Bitmap bitmap, boolean isLeft) {
        this(context, null, 0);
        inflate(context, R.layout.mask_frame_layout_layout, this);
        setupViews(context, drawable, bitmap, isLeft);
    }

    public MaskFrameLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setupViews(Context context, Drawable drawable, Bitmap bitmap, boolean isLeft) {
        // A null context leaves the inflated layout unconfigured.
        if (context == null) {
            DraleRiaLog.warn("MaskFrameLayout ", "init: context is null");
            return;
        }

        // Setup app icon
        ImageView appIconView = findViewById(R.id.mask_frame_layout_app_icon_view);
        if (drawable == null) {
            appIconView.setImageDrawable(AppCompatResources.getDrawable(context, R.mipmap.split_mask_app_icon));
        } else {
            appIconView.setImageDrawable(drawable);
        }

        // Setup up layout background
        LinearLayout upLayout = findViewById(R.id.up);
        int bgDrawableId = ThemeManager.getInstance().isDarkMode()
                ? R.drawable.mask_frame_layout_drawable : R.drawable.mask_frame_layout_drawable_2;
        upLayout.setBackground(ContextCompat.getDrawable(context, bgDrawableId));

        // Setup height based on bitmap presence
        ViewGroup.LayoutParams upLayoutParams = upLayout.getLayoutParams();
        ImageView audioImageView = findViewById(R.id.mask_frame_layout_audio_image_view);

        if (bitmap != null) {
            audioImageView.setVisibility(View.VISIBLE);
            audioImageView.setImageBitmap(bitmap);
            upLayoutParams.height = SplitScreenSizeHelper.getSplitWidth(context, isLeft);
        } else {
            audioImageView.setVisibility(View.GONE);
            upLayoutParams.height = SplitScreenSizeHelper.getSplitWidth(context, isLeft)
                    + context.getResources().getDimensionPixelSize(R.dimen.mask_frame_layout_dimen)
                    + context.getResources().getDimensionPixelSize(R.dimen.mask_frame_layout_dimen_2);
        }
        upLayout.setLayoutParams(upLayoutParams);

        // Setup bottom layout based on navigation bar height
        View bottomLayout = findViewById(R.id.mask_frame_layout_bottom_layout);
        ViewGroup.LayoutParams bottomLayoutParams = bottomLayout.getLayoutParams();
        // The bottom section's height is the navigation bar height read through getContext(), the
        // view's own context, not the one passed in.
        bottomLayoutParams.height = SplitScreenSizeHelper.getNavigationBarHeight(getContext());
        bottomLayout.setLayoutParams(bottomLayoutParams);
    }
}
