/*
 * Frames the communicate card. It sets the title bar to a fixed title with no picture and no click
 * handling, and shows the assistant app's icon when one can be found. The card is tagged
 * COMMUNICATE, and its body is the view with id card_center_content.
 */
package com.huawei.draleria.client.view.communicate;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.client.view.BaseCardView;
import com.huawei.draleria.mobile.utils.ConstantUtils.CardType;

import java.util.Optional;

import mobile.app.MobileAppUtils;

public class CommunicateCardView extends BaseCardView {
    public CommunicateCardView(@NonNull Context context) {
        super(context);
    }

    public CommunicateCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunicateCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // mCardTitleView is used without a null check, so it must already be set when
        // super.initViews returns.
        mCardContentView = findViewById(R.id.card_center_content);
        mCardTitleView.setTitleViewPicVisibility(View.GONE);
        mCardTitleView.setTitleViewText(getResources().getString(R.string.vass_communicate_title));
        mCardTitleView.setClickable(false);
        Optional<Drawable> icon = MobileAppUtils.getAppIcon("com.huawei.vassistant");
        // When no icon is found, the title keeps whatever icon it already had.
        if (icon.isPresent()) {
            mCardTitleView.setTitleViewIcon(icon.get());
        }
    }

    @Override
    protected Optional<CardType> initCardType() {
        return Optional.of(CardType.COMMUNICATE);
    }
}
