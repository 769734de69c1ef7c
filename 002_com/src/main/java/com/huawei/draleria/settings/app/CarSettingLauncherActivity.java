/*
 * Lets the user pick a launcher layout style, showing one selectable item per style and an apply
 * button. initViews builds the items for the current orientation, labels the current and cached
 * map card positions, and selects the cached one. Item clicks go through onItemClick to
 * selectMapPosition, which records the pending choice and enables apply only when it differs from
 * the cached position. The apply button then hands the pending choice to MapFreeFormCardManager. A
 * voice assistant listener, registered in onCreate and removed in onDestroy, shows or hides the
 * number badge on each item.
 */
package com.huawei.draleria.settings.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.mapwindowcard.MapCardPositionMgr;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.settings.app.base.CarSettingBaseActivity;
import com.huawei.draleria.settings.app.view.SettingItemView;
import com.huawei.draleria.settings.carsetting.home.SettingHomeActivity;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwcheckbox.widget.HwCheckBox;

import huawei.android.widget.ScrollView;

import app.display6.CarDisplayUtils;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import proxy.VoiceCapabilityProxy;

import java.util.LinkedList;

public class CarSettingLauncherActivity extends CarSettingBaseActivity
    implements AlmeDexStateListener, SettingItemView.SettingItemClickListener {
    private static final String TAG = "SettingLauncherActivity ";

    private static final float PORTRAIT_ITEM_WIDTH_FRACTION = 0.24f;

    private static final float PORTRAIT_MARGIN_WIDTH_FRACTION = 0.07f;

    /**
     * Filled once by addSettingItems and then read for labels, selection, badges and focus; the
     * first and last entries anchor the knob focus chain.
     */
    private LinkedList<SettingItemView> mSettingItems = new LinkedList<>();

    private LinearLayout mItemContainer;

    private HwButton mApplyButton;

    /**
     * Position read when the views are built; the item whose tag equals it gets the map card style
     * label.
     */
    private int mMapCardPosition;

    /**
     * Choice picked but not yet applied; applyMapPosition sends exactly this value.
     */
    private int mSelectedPosition;

    private boolean mIsPortrait = true;

    /**
     * Sets the same visibility on every item's number badge, so all badges show or hide together
     * when the assistant animation changes.
     */
    private void updateSubscriptVisibility(int visible) {
        for (SettingItemView settingItem : mSettingItems) {
            settingItem.setSubscriptTextVisibility(visible);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_settings_general);
        initTopBar(true);
        titleView.setText(R.string.setting_launcher_style);
        contentLayout.setOnClickListener(this);
        // The shared general layout is reused: its scroll view is hidden and the launcher style
        // layout goes into the section container, which must happen before initViews because that
        // method looks up the item container and apply button inside it.
        ScrollView scrollView = findViewById(R.id.car_double_scroll_view);
        scrollView.setVisibility(View.GONE);
        LinearLayout sectionContainer = findViewById(R.id.car_settings_section);
        sectionContainer.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(this);
        View launcherLayout =
            inflater.inflate(R.layout.activity_car_settings_launcher_style, sectionContainer, false);
        sectionContainer.addView(launcherLayout);
        initViews();
        // Paired with the unregister in onDestroy; onNewAnimationArrived is the callback this
        // listener receives.
        VoiceCapabilityProxy.getInstance().registerAssistantManagerListener(this);
    }

    /**
     * Portrait builds three items and landscape builds two, in order; each icon is chosen by
     * orientation and by the dark mode flag, so mIsPortrait must already be set when this runs.
     */
    private void addSettingItems() {
        boolean darkMode = ThemeConfigManager.getInstance().isDarkMode();
        int iconRes = mIsPortrait ? (darkMode ? R.drawable.portrait_dock_on_dark : R.drawable.portrait_dock_on)
            : (darkMode ? R.drawable.land_dock_on_dark : R.drawable.land_dock_on);
        mSettingItems.add(new SettingItemView(this, iconRes, -1, 0, 0));

        if (mIsPortrait) {
            iconRes = darkMode ? R.drawable.portrait_dock_off_dark : R.drawable.portrait_dock_off;

            mSettingItems
                .add(new SettingItemView(this, iconRes, -1, 0, 2));
        }

        iconRes = mIsPortrait ? darkMode ? R.drawable.portrait_dock_right_dark : R.drawable.portrait_dock_right
            : darkMode ? R.drawable.land_dock_right_dark : R.drawable.land_dock_right;

        mSettingItems.add(new SettingItemView(this, iconRes, -1, 0,
            mIsPortrait ? 1 : 3));
    }

    /**
     * Portrait sizes come from fractions of the width, landscape splits the space left over by two
     * items into three gaps. Example: width 1000 in portrait gives item (int)(240 + 0.5) = 240 and
     * margin (int)(70 + 0.5) = 70; in landscape with a 300 px item the margin is (1000 - 600) / 3
     * = 133.
     */
    private LinearLayout.LayoutParams createItemLayoutParams(int windowWidth, boolean isPortrait) {
        int itemWidth;
        int marginWidth;
        if (isPortrait) {
            itemWidth = (int) (windowWidth * PORTRAIT_ITEM_WIDTH_FRACTION + 0.5f);
        } else {
            itemWidth = getResources().getDimensionPixelSize(R.dimen.setting_apply_dialog_land_item_width);
        }
        marginWidth =
            isPortrait ? (int) (windowWidth * PORTRAIT_MARGIN_WIDTH_FRACTION + 0.5f) : (windowWidth - itemWidth * 2) / 3;

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMarginStart(marginWidth);
        return params;
    }

    private void initViews() {
        mItemContainer = findViewById(R.id.launcher_style_container);

        mApplyButton = findViewById(R.id.btn_apply);
        mApplyButton.setOnClickListener(this);
        int mApplyId = R.id.btn_apply;
        mApplyButton.setNextFocusRightId(mApplyId);

        // Orientation is read before addSettingItems because the item count and icons depend on
        // it.
        mIsPortrait = !CarDisplayUtils.isLandscape();
        addSettingItems();
        mMapCardPosition = MapCardPositionMgr.getInstance().getPosition();
        int saveStyle = MapCardPositionMgr.getInstance().getCachedPosition();

        // Numbering starts at 1 so the badge text and the spoken description match what the user
        // sees and says.
        int index = 1;
        for (SettingItemView settingItem : mSettingItems) {
            settingItem.setContentDescription(getString(R.string.talkback_launcher_style, index));
            // Badges start visible only when the assistant state is 1; later changes arrive
            // through onNewAnimationArrived.
            settingItem.setSubscriptTextVisibility(
                VoiceCapabilityProxy.getInstance().getAssistantState() == 1 ? View.VISIBLE
                    : View.INVISIBLE);
            settingItem.setSubscriptText(String.valueOf(index));
            index++;
            mItemContainer.addView(settingItem, createItemLayoutParams(CarDisplayUtils.getContentWidth(), mIsPortrait));
            settingItem.setClickListener(this);
            if (settingItem.getIntTag() == mMapCardPosition) {
                settingItem.setSettingText(getString(R.string.mapcard_style));
            }
            // The original style label is added only when the cached position differs from the
            // current one, so an item never carries both labels.
            if (saveStyle != mMapCardPosition && settingItem.getIntTag() == saveStyle) {
                settingItem.setSettingText(getString(R.string.original_style));
            }
        }
        // Starting on the cached position leaves the apply button disabled until the user picks
        // another item.
        selectMapPosition(saveStyle);
        mItemContainer.setFocusableInTouchMode(false);

        mSettingItems.getFirst().setFocusedByDefault(true);

        // If the last item has a checkbox, moving right from it lands on the apply button; moving
        // left from apply goes back to that checkbox.
        mSettingItems.getLast()
            .getCheckBox()
            .ifPresent(CarSettingLauncherActivity::bindCheckBoxFocus);

        mApplyButton
            .setNextFocusLeftId(mSettingItems.getLast().getCheckBoxId());
        mApplyButton.setNextFocusRightId(R.id.btn_apply);
    }

    private static void bindCheckBoxFocus(HwCheckBox checkBox) {
        checkBox.setNextFocusRightId(R.id.btn_apply);
    }

    /**
     * Marks only the item whose tag equals the position as selected and compares the position
     * against the cached one. Example: cached 1, user picks 2, apply is enabled; picking 1 again
     * disables it.
     */
    private void selectMapPosition(int position) {
        DraleRiaLog.info(TAG, "select map position: " + position);
        int savePosition = MapCardPositionMgr.getInstance().getCachedPosition();
        mSelectedPosition = position;
        for (SettingItemView settingItem : mSettingItems) {
            settingItem.setSelected(position == settingItem.getIntTag());
        }

        mApplyButton.setEnabled(position != savePosition);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            DraleRiaLog.warn(TAG, "onClick view is null!");
            return;
        }
        int id = v.getId();
        // Back opens the settings home screen, tagging the intent with this activity's name under
        // settingsAppIntentFlag.
        if (id == R.id.back_button) {
            Intent intent = new Intent(this, SettingHomeActivity.class);
            intent.putExtra("settingsAppIntentFlag",
                "CarSettingLauncherActivity");
            ComponentUtils2.startActivitySafely(this, intent);
        } else if (id == R.id.btn_apply) {
            applyMapPosition();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the callback and view registered under the apply success key, then drops the
        // assistant listener added in onCreate.
        DialogWindowManager.getInstance().unregisterCallback("applyLauncherSettingSuccess");
        DialogWindowManager.getInstance().removeView("applyLauncherSettingSuccess");
        VoiceCapabilityProxy.getInstance().unregisterAssistantManagerListener(this);
    }

    // 显示字符
    @Override
    public void onNewAnimationArrived(int animType, String msg, Intent intent) {
        // Badge changes are ignored entirely when isMelroToAvailable reports false.
        if (!VoiceCapabilityProxy.getInstance().isMelroToAvailable()) {
            DraleRiaLog.info(TAG, "show sub text failed, see as talk not support");
            return;
        }
        // Type 0 hides the badges and type 1 shows them; any other type leaves them unchanged.
        switch (animType) {
            case 0:
                updateSubscriptVisibility(View.INVISIBLE);
                break;
            case 1:
                updateSubscriptVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void applyMapPosition() {
        MapFreeFormCardManager.getInstance().onLauncherStyleSwitch(mSelectedPosition);
    }

    @Override
    public void onItemClick(int id) {
        selectMapPosition(id);
    }
}
