/*
 * Tips card container that adds nothing to the base card's view setup and only declares its card
 * type as TIPS through initCardType.
 */
package com.huawei.draleria.client.view.tips;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.client.view.BaseCardView;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import java.util.Optional;

public class TipsCardView extends BaseCardView {
    public TipsCardView(@NonNull Context context) {
        super(context);
    }

    public TipsCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        super.initViews();
    }

    @Override
    protected Optional<ConstantUtils.CardType> initCardType() {
        // The type is always present, so the Optional is never empty for this card.
        return Optional.of(ConstantUtils.CardType.TIPS);
    }
}
