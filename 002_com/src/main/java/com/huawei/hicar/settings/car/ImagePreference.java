/*
 * A settings row that shows one drawable in a fixed layout and lets callers set the image's width
 * and height. The size setters only store values until the row is bound. onBindView then finds the
 * image view, puts the drawable in it and applies the stored size, and later setter calls resize
 * the bound view at once.
 */
package com.huawei.hicar.settings.car;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.util3.DraleRiaLog;
import com.huawei.voice.cs.R;

/**
 * 在车机展示图片的Preference
 *
 */
public class ImagePreference extends Preference {
    private ImageView imageView;
    /**
     * -1 and -2 equal ViewGroup.LayoutParams.MATCH_PARENT and WRAP_CONTENT, so by default the
     * image fills the width and wraps its height.
     */
    private int imageWidth = -1;
    private int imageHeight = -2;
    private Drawable drawable;

    public ImagePreference(@NonNull Context context, @NonNull  Drawable d) {
        super(context);
        drawable = d;
    }

    /**
     * 设置图片的高
     *
     * @param height 图片的高
     */
    public void setImageHeight(int height) {
        imageHeight = height;
        if (imageView != null) {
            updateImageSize();
        }
    }

    /**
     * 设置图片的宽
     *
     * @param width 图片的宽
     */
    public void setImageWidth(int width) {
        imageWidth = width;
        if (imageView != null) {
            updateImageSize();
        }
    }

    @Override
    protected void onBindView(View view) {
        if (view == null) {
            DraleRiaLog.warn("ImagePreference ", "view is null");
            return;
        }
        super.onBindView(view);

        imageView = view.findViewById(R.id.image);
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
        updateImageSize();
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        setLayoutResource(R.layout.car_main_car_home_settings_item);
        return super.onCreateView(parent);
    }

    /**
     * Writes both sizes into the view's existing layout params, so the image view must already
     * have params from the inflated layout.
     */
    private void updateImageSize() {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = imageWidth;
        params.height = imageHeight;
        imageView.setLayoutParams(params);
    }
}
