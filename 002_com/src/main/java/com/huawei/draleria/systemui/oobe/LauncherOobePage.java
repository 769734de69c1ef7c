/*
 * Offers a row of preview items and applies the chosen one as the map card position and style.
 * setupViews builds two items in portrait or three in landscape, pre-selects 3 or 2, and links
 * focus from the last item's checkbox to the apply button. Item clicks update selectedIndex and
 * the highlight. Apply stores the per-device flag, saves the position, reinitialises and refreshes
 * cards, switches the map style, advances and clears the items. isShowPage offers the page only
 * when it has not been applied, floating cards are unsupported and the float feature is on.
 */
package com.huawei.draleria.systemui.oobe;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.mapwindowcard.MapCardPositionMgr;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.settings.app.view.SettingItemView;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwcheckbox.widget.HwCheckBox;

import app.display6.CarDisplayUtils;
import app.devices.DeviceInfoManager;
import app.util3.DraleRiaLog;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * LauncherOobeClient
 *
 */
public class LauncherOobePage extends BaseOobePageClient
        implements SettingItemView.SettingItemClickListener, View.OnClickListener {
    /**
     * Holds the selected item's tag. It starts at the orientation default, is changed by
     * onItemClick, and is passed unchanged to the position and style calls on apply.
     */
    private int selectedIndex;
    /**
     * Rebuilt by buildItems on each setup and emptied by destroy.
     */
    private LinkedList<SettingItemView> items = new LinkedList<>();

    @Override
    public int getPageViewLayoutId() {
        return R.layout.oobe_launcher_layout;
    }

    @Override
    public void initLayout(Context context, View pageViewView) {
        if (context == null || pageViewView == null) {
            return;
        }
        setupViews(context, pageViewView);
    }

    private void setupViews(Context context, View view) {
        HwButton button = (HwButton) view.findViewById(R.id.launcher_oobe_apply_button);
        button.setEnabled(true);
        button.setOnClickListener(this);
        button.setNextFocusRightId(R.id.launcher_oobe_apply_button);
        boolean isHorizontal = CarDisplayUtils.isLandscape();
        // 默认选中项，对应条目的 tag
        selectedIndex = isHorizontal ? 2 : 3;
        buildItems(context, isHorizontal);
        LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.iv_page);
        itemLayout.removeAllViews();
        for (SettingItemView v : this.items) {
            // 8 is the value of View.GONE, so each item's text is hidden.
            v.setTextVisibility(8);
            itemLayout.addView(v, createItemLayoutParams(context, CarDisplayUtils.getRawWidth(), isHorizontal));
            v.setClickListener(this);
        }
        // The default item is highlighted before any click.
        updateSelection(selectedIndex);
        itemLayout.setFocusableInTouchMode(false);
        // Focus starts on the first item. Right from the last item's checkbox leads to apply, and
        // left from apply returns to that checkbox.
        this.items.getFirst().setFocusedByDefault(true);
        this.items.getLast().getCheckBox().ifPresent(hwCheckBox -> setCheckBoxNextFocus(hwCheckBox));
        button.setNextFocusLeftId(this.items.getLast().getCheckBoxId());
        button.setNextFocusRightId(R.id.launcher_oobe_apply_button);
    }

    private static void setCheckBoxNextFocus(HwCheckBox hwCheckBox) {
        hwCheckBox.setNextFocusRightId(R.id.launcher_oobe_apply_button);
    }

    private LinearLayout.LayoutParams createItemLayoutParams(Context context, int screenWidth, boolean isHorizontal) {
        int itemWidth;
        int size = isHorizontal ? 3 : 2;
        if (isHorizontal) {
            // Landscape items take 24% of the screen width, rounded to the nearest pixel. Example:
            // 1920 px gives (int)(460.8 + 0.5) = 461.
            itemWidth = (int) ((0.24f * ((float) screenWidth)) + 0.5f);
        } else {
            itemWidth = context.getResources().getDimensionPixelSize(R.dimen.launcher_oobe_item_width);
        }
        // 剩余宽度平均分给各条目两侧的间距
        int margin = (screenWidth - (itemWidth * size)) / ((size + 1) * 2);
        // Continuing the 1920 px landscape case: margin = (1920 − 3 × 461) / (4 × 2) = 537 / 8 =
        // 67 on each side. The −2 height is WRAP_CONTENT.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(itemWidth, -2);
        params.setMarginStart(margin);
        params.setMarginEnd(margin);
        return params;
    }

    private void updateSelection(int index) {
        Iterator it = this.items.iterator();
        while (it.hasNext()) {
            SettingItemView value = (SettingItemView) it.next();
            // Items whose tag equals index are selected and all others are cleared, so an index
            // with no matching tag leaves nothing selected.
            value.setSelected(index == value.getIntTag());
        }
    }

    private void buildItems(Context context, boolean isHorizontal) {
        if (context == null) {
            return;
        }
        boolean isDarkMode = ThemeConfigManager.getInstance().isDarkMode();
        // The list is cleared first so repeated setups don't append duplicates.
        this.items.clear();
        // The images follow orientation and dark mode. The last arguments are 0, 2, 1 in landscape
        // and 0, 3 in portrait, which include the defaults 2 and 3 chosen in setupViews.
        this.items.add(new SettingItemView(context, isHorizontal ? isDarkMode ? R.drawable.ic_launcher_oobe_float_left_dark
                : R.drawable.ic_launcher_oobe_float_left_light : isDarkMode ? R.drawable.ic_launcher_oobe_fullwindow_left_dark : R.drawable.ic_launcher_oobe_fullwindow_left_light, -1, 0, 0));
        if (isHorizontal) {
            this.items.add(
                    new SettingItemView(context, isDarkMode ? R.drawable.ic_launcher_oobe_modern_dark : R.drawable.ic_launcher_oobe_modern_light, -1, 0, 2));
        }
        this.items.add(new SettingItemView(context,
                isHorizontal ? isDarkMode ? R.drawable.ic_launcher_oobe_float_right_dark
                        : R.drawable.ic_launcher_oobe_float_right_light : isDarkMode ? R.drawable.ic_launcher_oobe_fullwindow_right_dark
                        : R.drawable.ic_launcher_oobe_fullwindow_right_light, -1, 0,
                isHorizontal ? 1 : 3));
    }

    @Override
    public void destroy() {
        super.destroy();
        DraleRiaLog.info("OobeLauncherClient: ", "destroy");
        this.items.clear();
    }

    /**
     * 记录用户是否已应用桌面设置
     *
     * @param checked 用户是否应用
     */
    public void setApplyByUser(boolean checked) {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        // With no device or an empty id nothing is stored, so isShowPage may offer the page again.
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getHashedDeviceId())) {
            DraleRiaLog.warn("OobeLauncherClient: ", "device or id is empty");
            return;
        }
        DraleRiaLog.info("OobeLauncherClient: ", "setApplyByUser: " + checked);
        DeviceInfoManager.getInstance().setDeviceParam(
                deviceInfo.getHashedDeviceId(), "DraleRiaOobeLauncher", String.valueOf(checked));
    }

    @Override
    public boolean isShowPage() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        boolean isShown = deviceInfo != null
                && Boolean.parseBoolean(deviceInfo.getDetail("DraleRiaOobeLauncher"));
        boolean isFloatSupported = MapFreeFormCardManager.getInstance().isFloatSupported();
        // The page is offered only when it has not been applied yet, floating is unsupported and
        // the float feature is on.
        if (!isShown && !isFloatSupported && MapFreeFormCardManager.getInstance().isFloatFeatureOn()) {
            return true;
        }
        // When floating is supported, the page is skipped and silently recorded as applied for
        // this device.
        if (isFloatSupported && !isShown) {
            setApplyByUser(true);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            DraleRiaLog.warn("OobeLauncherClient: ", "onClick view is null!");
            return;
        }
        int id = v.getId();
        if (id == R.id.launcher_oobe_apply_button) {
            setApplyByUser(true);
            // selectedIndex is applied as it stands; if no item was clicked, this is the
            // orientation default.
            MapCardPositionMgr.getInstance().setCachedPosition(selectedIndex);
            MapCardPositionMgr.getInstance().saveMapPosition(selectedIndex);
            MapFreeFormCardManager.getInstance().initCardManager();
            CardDataCenter.getInstance().refreshCards();
            CarMapController.getInstance().onStyleSwitch(selectedIndex);
            // The page advances before destroy clears the items.
            closePage();
            destroy();
        }
    }

    @Override
    public void onItemClick(int itemType) {
        // itemType is treated as the item tag and kept as the selection that apply will use.
        this.selectedIndex = itemType;
        updateSelection(itemType);
    }

    private void closePage() {
        OobeViewManager.getInstance().showNextPage();
    }
}
