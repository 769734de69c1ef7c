/*
 * Card view for the edit card in the newer card framework. It picks a wide or standard layout and
 * finds the icon and title in initLayout. On each update it fills them from fixed resources rather
 * than from the bundle.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.edit;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.base.BaseNewDrasaFenView;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

public class EditNewCardView extends BaseNewDrasaFenView {
    private HwImageView iconView;
    private HwTextView titleView;

    public EditNewCardView(@NonNull Context context, AbstractDrasaFenDataClient cardDataClient,
                           DefaultCardLayoutAttr layoutAttr) {
        super(context, cardDataClient, layoutAttr);
    }

    @Override
    protected int getLayoutResId() {
        // The wide choice is the same layout that EditOldCardView inflates by hand.
        return isWideLayout() ? R.layout.edit_wide_card_view : R.layout.edit_card_layout;
    }

    @Override
    protected void initLayout() {
        super.initLayout();
        iconView = findViewById(R.id.remote_view_icon);
        titleView = findViewById(R.id.remote_view_title);
    }

    @Override
    protected void updateViews(Bundle bundle, boolean isNew) {
        super.updateViews(bundle, isNew);
        // If either id is missing from the chosen layout, the base update still runs but the icon
        // and title stay as inflated.
        if (iconView == null || titleView == null) {
            return;
        }
        // Drawable, text and colour are looked up again on every update, so each call reflects the
        // current resources.
        iconView.setImageDrawable(appContext.getDrawable(R.drawable.edit_card));
        titleView.setText(appContext.getText(R.string.edit_card_layout_title));
        titleView.setTextColor(appContext.getColor(R.color.emui_color_text_primary));
    }
}
