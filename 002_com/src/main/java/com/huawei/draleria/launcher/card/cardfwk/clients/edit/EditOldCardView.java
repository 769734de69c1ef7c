/*
 * Card view for the edit card in the older card framework, which builds its content lazily on the
 * first update instead of through a layout hook. update needs both a car display context and a
 * bundle. The first call inflates the wide layout. Every call then refreshes the icon and title
 * from resources, syncs dark mode, configures layout params and binds the click action with the
 * card id added. Bitmaps passed to updateBackground are kept, so a dark-mode switch can reapply
 * them. A default colour is shown when the bitmap is missing or recycled.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.DrasaFenView;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwimageview.widget.HwImageView;

import app.display6.CarDisplayUtils;
import app.drasafen.DrasaFenUtil;
import app.util3.DraleRiaLog;

public class EditOldCardView extends DrasaFenView {
    private HwImageView iconView;
    private HwTextView titleView;
    /**
     * Last bitmap handed to updateBackground, null included. setDarkMode replays it when the theme
     * flips.
     */
    private Bitmap backgroundBitmap;
    /**
     * Starts as true, so the first update under a light theme counts as a change and reapplies the
     * stored background.
     */
    private boolean darkMode = true;

    public EditOldCardView(@NonNull Context context, AbstractDrasaFenDataClient cardDataClient,
                           DefaultCardLayoutAttr layoutAttr) {
        super(context, cardDataClient, layoutAttr);
    }

    private void inflateCardView(Context context) {
        // Inflated without a parent, so the root's layout attributes are dropped, and addView then
        // attaches it with default params.
        View cardView = LayoutInflater.from(context).inflate(R.layout.edit_wide_card_view, null);
        if (cardView == null) {
            DraleRiaLog.warn("EditOldCardView ", "cardView is null");
            return;
        }
        iconView = cardView.findViewById(R.id.remote_view_icon);
        titleView = cardView.findViewById(R.id.remote_view_title);
        addView(cardView);
        // Runs after addView, because findViewById on this view only finds the background image
        // once the card is attached.
        setDefaultBackground(context);
    }

    private void setDefaultBackground(Context context) {
        if (context == null) {
            return;
        }
        HwImageView background = findViewById(R.id.remote_view_background);
        if (background != null) {
            background.setImageDrawable(context.getDrawable(R.color.card_bg_edit_default));
        }
    }

    private void updateContent(Context context) {
        if (iconView == null || titleView == null) {
            return;
        }
        iconView.setImageDrawable(context.getDrawable(R.drawable.edit_card));
        titleView.setText(context.getString(R.string.edit_card_layout_title));
        titleView.setTextColor(context.getColor(R.color.emui_color_text_primary));
    }

    private void setDarkMode(boolean isDarkMode) {
        // Only a real change reapplies the background, and the flag is updated afterwards in
        // either case.
        if (darkMode != isDarkMode) {
            updateBackground(backgroundBitmap, ImageView.ScaleType.CENTER_CROP);
        }
        darkMode = isDarkMode;
    }

    @Override
    public void update(Bundle bundle, String action, int cardId) {
        Context carContext = CarDisplayUtils.getCarDisplayContext().orElse(null);
        if (carContext == null || bundle == null) {
            DraleRiaLog.warn("EditOldCardView ", "carContext or bundle is null");
            return;
        }
        // No children means this is the first update, so inflate. Every update refreshes the icon
        // and title from resources.
        if (getChildCount() == 0) {
            inflateCardView(carContext);
        }
        updateContent(carContext);
        setDarkMode(ThemeConfigManager.getInstance().isDarkMode());
        configLayoutParams();
        // Writes the card id into the caller's bundle, so the bundle passed in is changed before
        // bindCardClick sees it.
        bundle.putInt("cardId", cardId);
        DrasaFenUtil.bindCardClick(this, action, bundle);
    }

    @Override
    public void updateBackground(Bitmap bmp, ImageView.ScaleType scaleType) {
        // Stored before the view lookup, so a bitmap given before inflation is still replayed by a
        // later setDarkMode.
        backgroundBitmap = bmp;
        HwImageView background = findViewById(R.id.remote_view_background);
        if (background == null) {
            return;
        }
        // A null or recycled bitmap falls back to the default edit colour. That needs the car
        // display context, and without it the image is left unchanged.
        if (bmp == null || bmp.isRecycled()) {
            Context carContext = CarDisplayUtils.getCarDisplayContext().orElse(null);
            if (carContext == null) {
                return;
            }
            background.setImageDrawable(carContext.getDrawable(R.color.card_bg_edit_default));
        } else {
            background.setScaleType(scaleType);
            background.setImageBitmap(bmp);
        }
    }
}
