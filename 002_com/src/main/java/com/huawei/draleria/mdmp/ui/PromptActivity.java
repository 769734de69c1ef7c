/*
 * Shows a confirm prompt for an entertainment app whose package name and launch intent arrive as
 * intent extras. Either button first stores 2 for that package in the driving-mode preferences
 * when the checkbox is ticked. Agree launches the app on the car display unless isDrivingBlocked
 * stops it. Every path ends in the finish override, which hands the current package name to the
 * finish animation.
 */
package com.huawei.draleria.mdmp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import app.cardata.CarDataChannelManager;
import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.draleria.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.mdmp.cardata.drivingmode.interfaces.IDrivingModeMgr;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.AbstractBaseThemeActivity;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import drivingmode.DrivingModePreferenceMgr;

import app.exception.CarChannelNotFoundException;

import java.util.Optional;

public class PromptActivity extends AbstractBaseThemeActivity implements View.OnClickListener {
    private static final String TAG = "PromptActivity ";

    private HwButton agree;

    private HwButton refuse;
    private HwTextView title;
    private HwCheckBox isAgreed;
    /**
     * Starts empty and is filled from the "ENTERTAINMENT_PACKAGE_NAME" extra. The unblocked agree
     * path sets it to null, and getEntertainmentPackage maps that null back to "".
     */
    private String entertainmentPackageName = "";
    private Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        DraleRiaLog.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setShowWhenLocked(true);
        setFocusTag(":Focus PromptActivity ");
        setContentView(R.layout.handle_activity_main);
        intent = getIntent();
        // With no intent nothing is bound: the buttons keep no listeners and the package name
        // stays empty.
        if (intent == null) {
            DraleRiaLog.warn(TAG, "get intent failed.");
            return;
        }
        entertainmentPackageName = IntentWrapperUtils
                .getStringExtra(intent, "ENTERTAINMENT_PACKAGE_NAME");
        View layoutNormal = findViewById(R.id.layout_normal);
        layoutNormal.setVisibility(View.GONE);
        View layoutProgress = findViewById(R.id.layout_progress);
        layoutProgress.setVisibility(View.VISIBLE);
        agree = findViewById(R.id.draleria_button_left);
        refuse = findViewById(R.id.draleria_button_right);
        isAgreed = findViewById(R.id.checkbox_tip);
        title = findViewById(R.id.draleria_text);
        agree.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        refuse.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        agree.setOnClickListener(this);
        refuse.setOnClickListener(this);
        // 勾选框向右移动焦点到同意按钮
        isAgreed.setNextFocusRightId(R.id.draleria_button_left);
        title.setText(getResources().getString(R.string.cdm_dialog_msg_day));
        agree.setText(getResources().getString(R.string.cdm_dialog_positive));
        refuse.setText(getResources().getString(R.string.cdm_dialog_negative));
        DockStateManager.getInstance().postDockState(DockState.CAR_APPONTOP);
    }

    /**
     * Every finish goes through here, including the one inside isDrivingBlocked. The animation
     * therefore gets the name as it stands then: the extra on refuse or block, and null after
     * agree.
     */
    @Override
    public void finish() {
        setFinishWithAnim(entertainmentPackageName);
        super.finish();
    }

    /**
     * Returns true, after finishing, only when the app is known, its type is 6, the manager
     * reports park-only use and the driving mode is 0. An unknown package, another type or a
     * missing channel returns false, so the launch goes ahead.
     */
    private boolean isDrivingBlocked() {
        Optional<AppInfo> optionalAppInfo = CarDefaultAppManager.getInstance()
                .getAppByPackageName(entertainmentPackageName);
        AppInfo info = optionalAppInfo.orElse(null);
        if (info != null && info.getType() == 6) {
            try {
                IDrivingModeMgr drivingModeMgr = CarDataChannelManager.getInstance()
                        .getDrivingModeMgr();
                if (drivingModeMgr.isOnlyParkAllow()
                    && drivingModeMgr.getDrivingMode() == 0) {
                    DraleRiaLog.debug(TAG, "is driving state");
                    finish();
                    return true;
                }
            } catch (CarChannelNotFoundException exception) {
                DraleRiaLog.error(TAG, "not found IDrivingModeMgr");
            }
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        DraleRiaLog.debug(TAG, "onCreate: OnClick " + entertainmentPackageName + ", isAgreed : "
            + isAgreed.isChecked());
        // The write happens before the button is identified, so a ticked box is stored for either
        // button. An empty package name is skipped.
        if (isAgreed.isChecked()) {
            if (!TextUtils.isEmpty(entertainmentPackageName)) {
                DrivingModePreferenceMgr.getInstance()
                        .putInt(entertainmentPackageName, 2);
            }
        }
        if (view.getId() == R.id.draleria_button_left) {
            // 行车中仅允许停车使用的应用不打开
            if (isDrivingBlocked()) {
                // isDrivingBlocked has already finished the activity; this only prevents the
                // launch.
                return;
            }
            // 打开车机应用
            Optional<Intent> appIntent = IntentWrapperUtils
                    .getParcelableExtra(intent, "ENTERTAINMENT_NAME");
            // A missing launch intent or car display context skips the launch silently, yet the
            // activity still finishes below.
            if (appIntent.isPresent()) {
                // 设置切换动画后在车机屏上打开应用
                Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
                if (context.isPresent()) {
                    AnimManager.getInstance().putAnimExtras(appIntent.get(),
                            LeashAnimFactory.AnimType.TWO_PAGE_SWITCH, entertainmentPackageName);
                    CarDisplayUtils.startActivitySafely(context.get(), appIntent.get());
                }
            }
            entertainmentPackageName = null;
            finish();
        } else if (view.getId() == R.id.draleria_button_right) {
            finish();
        }
    }

    /**
     * 获取娱乐应用包名
     *
     * @return 娱乐应用包名
     */
    public String getEntertainmentPackage() {
        return entertainmentPackageName == null ? "" : entertainmentPackageName;
    }
}
