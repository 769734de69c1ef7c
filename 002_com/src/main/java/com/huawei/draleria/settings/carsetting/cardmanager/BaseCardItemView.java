/*
 * Builds one row of the card manager: icon, title, description and a switch. Every size comes from
 * dimensions scaled by the car display's scale factor, so the row follows that factor. The
 * constructor that takes a client inflates the layout and binds it to that AbstractCardDataClient,
 * and the switch starts from the stored enabled state for the client's package. Tapping the row
 * flips the switch, and every switch change, including one made by a tap, goes to the client's
 * onCardChecked.
 */
package com.huawei.draleria.settings.carsetting.cardmanager;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.annotation.DimenRes;
import androidx.annotation.Nullable;

import app.router.UiHelper;

import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.deviceai.R;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwswitch.widget.HwSwitch;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.util3.DraleRiaLog;

import app.display6.CarDisplayUtils;

import app.cardsettings.CardSettingsManager;

public class BaseCardItemView extends RelativeLayout
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Assigned only when initViews runs with a client; otherwise it stays null, which onClick
     * checks.
     */
    private HwSwitch switchView;

    protected AbstractCardDataClient cardDataClient;

    public BaseCardItemView(Context preContext, @Nullable AttributeSet attrs) {
        this(preContext, attrs, 0);
    }

    public BaseCardItemView(Context preContext, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(preContext, attrs, defStyleAttr);
    }

    /**
     * A null context returns right after the super constructor, leaving an empty layout with no
     * client. The layout is inflated before initViews because initViews finds its children by id,
     * and the client must be set first because initViews reads it. The focus drawable uses the
     * button corner radius for knob navigation.
     */
    public BaseCardItemView(Context preContext, AbstractCardDataClient cardDataClient) {
        this(preContext, null, 0);
        if (preContext == null) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(preContext);
        inflater.inflate(R.layout.view_card_manager, this);
        this.cardDataClient = cardDataClient;
        initViews(preContext);
        CarKnobUtils.applyCustomFocusDrawable(preContext, this,
                preContext.getResources().getDimensionPixelSize(R.dimen.button_corner_radius),
                false, false);
    }

    /**
     * Without a client this logs and leaves the inflated layout unfilled, with no click listener
     * and switchView still null.
     */
    private void initViews(Context preContext) {
        if (preContext == null || this.cardDataClient == null) {
            DraleRiaLog.warn("BaseCardItemView ", "mCardDataClient == null.");
            return;
        }

        // The same height is used for the icon container and as both sides of the square icon;
        // CardManagerSettingActivity.getItemHeight adds this height into the cell height too.
        int itemHeight = getDimenPixelSize(preContext, R.dimen.card_manager_item_height);

        View iconBgContainer = findViewById(R.id.view_card_manager_icon_bg_container);
        UiHelper.setSize(iconBgContainer, 0, itemHeight);

        HwImageView cardIcon = findViewById(R.id.view_card_manager_icon);
        cardIcon.setBackgroundResource(this.cardDataClient.getDrawableId());
        UiHelper.setSize(cardIcon, itemHeight, itemHeight);

        View iconMarginContainer = findViewById(R.id.view_card_manager_icon_margin_container);
        int iconMarginHorizontal =
                getDimenPixelSize(preContext, R.dimen.card_manager_item_icon_margin_horizontal);
        int iconMarginVertical =
                getDimenPixelSize(preContext, R.dimen.card_manager_item_icon_margin_vertical);
        UiHelper.setMargins(iconMarginContainer, iconMarginHorizontal, iconMarginVertical,
                iconMarginHorizontal, iconMarginVertical);

        // 添加点击事件
        setOnClickListener(this);

        HwTextView cardTitle = findViewById(R.id.view_card_manager_title);
        cardTitle.setText(preContext.getResources().getString(this.cardDataClient.getTitleId()));
        // The scaled size is already in pixels, so COMPLEX_UNIT_PX keeps setTextSize from applying
        // density a second time.
        float sp20 = getDimenSize(preContext, R.dimen.dp_sp_20);
        cardTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, sp20);
        int margin25Dp = getDimenPixelSize(preContext, R.dimen.card_manager_item_margin_top);
        UiHelper.setMargins(cardTitle, 0, margin25Dp, 0, 0);

        HwTextView cardContent = findViewById(R.id.view_card_manager_content);
        cardContent.setText(preContext.getResources().getString(this.cardDataClient.getContentId()));
        float sp14 = getDimenSize(preContext, R.dimen.dp_sp_14);
        int spacing = getDimenPixelSize(preContext, R.dimen.emui_text_size_caption);
        cardContent.setAutoTextInfo(spacing, 1, TypedValue.COMPLEX_UNIT_PX);
        cardContent.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, sp14);
        // The content height is fixed to the measured height of sp14 text, the same figure
        // getItemHeight adds, so the row fits the grid cell.
        int textContentMaxHeight = UiHelper.measureTextHeight(preContext, sp14);
        int textContentMarginBottom =
                getDimenPixelSize(preContext, R.dimen.card_manager_item_margin_bottom);
        UiHelper.setHeightAndVerticalMargins(cardContent, textContentMarginBottom, 0,
                textContentMaxHeight);

        switchView = findViewById(R.id.view_card_manager_switch);
        String packageName = this.cardDataClient.getPackageName();
        // The checked state is set before the listener is attached, so restoring it does not call
        // onCardChecked and resend start or stop broadcasts.
        boolean isCardEnable = CardSettingsManager.getInstance().isEnabled(packageName);
        switchView.setChecked(isCardEnable);
        switchView.setOnCheckedChangeListener(this);
        switchView.setSwitchMinWidth(getDimenPixelSize(preContext,
                R.dimen.card_manager_item_switch_min_width));

        // Both drawables are replaced, and the thumb bitmap is scaled to a square of
        // switchWidthHeight pixels, which also sets the switch's height.
        switchView.setTrackDrawable(UiHelper.createSwitchBackground(preContext));
        int switchWidthHeight =
                getDimenPixelSize(preContext, R.dimen.card_manager_item_switch_width_height);
        switchView.setThumbDrawable(UiHelper.createBitmapDrawable(preContext,
                com.huawei.uikit.hwswitch.R.drawable.hwswitch_thumb,
                switchWidthHeight, switchWidthHeight));
        UiHelper.setSize(switchView, 0, switchWidthHeight);
        int switchMarginRight =
                getDimenPixelSize(preContext, R.dimen.card_manager_item_switch_margin);
        UiHelper.setMargins(switchView, 0, 0, switchMarginRight, 0);
    }

    /**
     * Truncates instead of rounding: a scaled 24.8 becomes 24.
     */
    private int getDimenPixelSize(Context context, @DimenRes int id) {
        return (int) getDimenSize(context, id);
    }

    /**
     * Reads the scale factor again on each call instead of caching it.
     */
    private float getDimenSize(Context context, @DimenRes int id) {
        float scaleRate = CarDisplayUtils.getScaleFactor(context);
        return CarDisplayUtils.getScaledDimension(context, scaleRate, id);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == null || this.cardDataClient == null) {
            DraleRiaLog.warn("BaseCardItemView ", "onCheckedChanged buttonView is null");
            return;
        }
        this.cardDataClient.onCardChecked(isChecked);
    }

    @Override
    public void onClick(View view) {
        if (view == null || switchView == null) {
            return;
        }
        if (view == this) {
            switchView.setChecked(!switchView.isChecked());
        }
    }
}
