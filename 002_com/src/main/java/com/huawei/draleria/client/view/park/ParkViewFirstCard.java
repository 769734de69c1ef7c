/*
 * Loading placeholder card view. It reports no card type to the base class, and after inflation it
 * loads the locate_card_icon drawable through ContextCompat and sets it on the title icon image.
 * The image lookup assumes the inflated layout has a main_card_title_icon view, because the result
 * is used without a null check.
 */
package com.huawei.draleria.client.view.park;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.huawei.draleria.R;
import com.huawei.draleria.client.view.BaseCardView;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import java.util.Optional;

/**
 * 停车卡片加载过渡图
 *
 */
public class ParkViewFirstCard extends BaseCardView {
    public ParkViewFirstCard(@NonNull Context context) {
        super(context);
    }

    public ParkViewFirstCard(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ParkViewFirstCard(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Optional<ConstantUtils.CardType> initCardType() {
        // An empty Optional gives the base card class no card type for this placeholder.
        return Optional.empty();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setupImage();
    }

    private void setupImage() {
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.locate_card_icon);
        ImageView imageView = findViewById(R.id.main_card_title_icon);
        imageView.setImageDrawable(drawable);
    }
}
