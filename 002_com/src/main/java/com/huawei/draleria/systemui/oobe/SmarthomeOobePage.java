/*
 * Presents three info lines with enable and disable buttons for the smart home card. Either button
 * goes through setSmarthomeEnabled, which marks the device, enables or disables the card for the
 * com.huawei.smarthome package, reports the choice and advances. isShowPage offers the page only
 * when CommonUtil.isCarType3 holds and the device's DraleRiaSmarthome detail is not true.
 */
package com.huawei.draleria.systemui.oobe;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import app.cardsettings.CardSettingsManager;
import app.devices.DeviceInfoManager;
import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

/**
 *  oobe 智能家居页面
 *
 */
public class SmarthomeOobePage extends BaseOobePageClient implements View.OnClickListener {
    private static final String TAG = "OobeSmarthomeClient ";

    private void setupViews(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        setupTexts(context, view);
        // The column layout is configured with the raw display size and density.
        int screenWidth = CarDisplayUtils.getRawWidth();
        ((HwColumnLinearLayout) view.findViewById(R.id.smarthome_oobe_clayout))
                .configureColumn(screenWidth, CarDisplayUtils.getRawHeight(), CarDisplayUtils.getCarDisplayDensity());
        HwButton enableBtn = (HwButton) view.findViewById(R.id.smarthome_oobe_btn_enable);
        HwButton disableBtn = (HwButton) view.findViewById(R.id.smarthome_oobe_btn_disable);
        enableBtn.setOnClickListener(this);
        disableBtn.setOnClickListener(this);
        enableBtn.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        disableBtn.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        // The enable button takes the initial focus.
        enableBtn.setFocusedByDefault(true);
    }

    private void setupTexts(Context context, View layout) {
        TextView first = layout.findViewById(R.id.smarthome_oobe_first);
        // 1, 2 and 3 are format arguments of the three info strings.
        first.setText(context.getResources().getString(R.string.smarthome_oobe_first_info, 1));
        TextView second = layout.findViewById(R.id.smarthome_oobe_second);
        second.setText(context.getResources().getString(R.string.smarthome_oobe_second_info, 2));
        TextView third = layout.findViewById(R.id.smarthome_oobe_third);
        third.setText(context.getResources().getString(R.string.smarthome_oobe_third_info, 3));
    }

    /**
     * Both choices record "DraleRiaSmarthome" as true, so the page is not shown again. Without a
     * device id nothing is saved and the page does not advance.
     */
    private void setSmarthomeEnabled(boolean isEnable) {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null || TextUtils.isEmpty(deviceInfo.getHashedDeviceId())) {
            DraleRiaLog.warn(TAG, "device or id is empty");
            return;
        }
        DeviceInfoManager.getInstance().setDeviceParam(
                deviceInfo.getHashedDeviceId(), "DraleRiaSmarthome", String.valueOf(true));
        // Only this call and the report depend on which button was pressed.
        CardSettingsManager.getInstance().setEnabled("com.huawei.smarthome", isEnable);
        SettingReportHelper.reportSettingCard(SettingReportHelper.SettingCardTypeEnum.SMARTHOME, isEnable);
        OobeViewManager.getInstance().showNextPage();
    }

    /**
     * 获取布局id
     *
     * @return 布局id
     */
    @Override
    protected int getPageViewLayoutId() {
        return R.layout.smarthome_oobe_layout;
    }

    @Override
    protected void initLayout(Context context, View pageViewView) {
        if (context == null || pageViewView == null) {
            return;
        }
        setupViews(context, pageViewView);
    }

    @Override
    public boolean isShowPage() {
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        // A missing device counts as not done, so the page is still offered when isCarType3 holds.
        boolean isOOBEDone = deviceInfo != null && Boolean.parseBoolean(
                deviceInfo.getDetail("DraleRiaSmarthome"));
        return !isOOBEDone && CommonUtil.isCarType3();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // Clicks with any other id are ignored.
        if (id == R.id.smarthome_oobe_btn_enable) {
            setSmarthomeEnabled(true);
        } else if (id == R.id.smarthome_oobe_btn_disable) {
            setSmarthomeEnabled(false);
        }
    }
}
