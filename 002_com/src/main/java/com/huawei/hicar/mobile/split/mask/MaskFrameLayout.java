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

/**
 * Mask content: the app icon, an optional snapshot, an upper area sized from the split width, and
 * a bottom spacer as tall as the navigation bar.
 */
public class MaskFrameLayout extends LinearLayout {
    public MaskFrameLayout(@NonNull Context context, Drawable drawable, Bitmap bitmap, boolean isLeft) {
        this(context, null, 0);
        // The layout is inflated into this view before setupViews, since the lookups search this
        // view's children.
        inflate(context, 2131558781, this);
        setupViews(context, drawable, bitmap, isLeft);
    }

    public MaskFrameLayout(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setupViews(Context context, Drawable drawable, Bitmap bitmap, boolean isLeft) {
        if (context == null) {
            DraleRiaLog.warn("MaskFrameLayout ", "init: context is null");
            return;
        }

        // Setup app icon
        ImageView appIconView = findViewById(2131362615);
        // A null drawable falls back to a bundled resource.
        if (drawable == null) {
            appIconView.setImageDrawable(AppCompatResources.getDrawable(context, 2131689472));
        } else {
            appIconView.setImageDrawable(drawable);
        }

        // Setup up layout background
        LinearLayout upLayout = findViewById(R.id.up);
        int bgDrawableId = ThemeManager.getInstance().isDarkMode()
                ? 2131230955 : 2131230956;
        upLayout.setBackground(ContextCompat.getDrawable(context, bgDrawableId));

        // Setup height based on bitmap presence
        ViewGroup.LayoutParams upLayoutParams = upLayout.getLayoutParams();
        ImageView audioImageView = findViewById(2131362261);

        // Without a snapshot, the upper area gets two extra dimensions added to the split width,
        // on top of hiding the image.
        if (bitmap != null) {
            audioImageView.setVisibility(View.VISIBLE);
            audioImageView.setImageBitmap(bitmap);
            upLayoutParams.height = SplitScreenSizeHelper.getSplitWidth(context, isLeft);
        } else {
            audioImageView.setVisibility(View.GONE);
            upLayoutParams.height = SplitScreenSizeHelper.getSplitWidth(context, isLeft)
                    + context.getResources().getDimensionPixelSize(2131165734)
                    + context.getResources().getDimensionPixelSize(2131165737);
        }
        upLayout.setLayoutParams(upLayoutParams);

        // Setup bottom layout based on navigation bar height
        View bottomLayout = findViewById(2131362262);
        ViewGroup.LayoutParams bottomLayoutParams = bottomLayout.getLayoutParams();
        bottomLayoutParams.height = SplitScreenSizeHelper.getNavigationBarHeight(getContext());
        bottomLayout.setLayoutParams(bottomLayoutParams);
    }
}
