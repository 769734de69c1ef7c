package com.huawei.draleria.settings.carsetting.home.view;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;

import com.huawei.draleria.R;
import com.huawei.draleria.settings.carsetting.home.handler.ISwitchController;
import com.huawei.uikit.car.hwswitch.widget.HwSwitch;

import app.ui.util.ViewHelper2;

/**
 * sw项
 *
 */
public class SwitchHomeView extends BaseHomeView {
    /**
     * This is null when the one-argument constructor is used.
     */
    private ISwitchController controller;
    /**
     * It is created during initView through addExtraViews and is null before init.
     */
    private HwSwitch switchView;

    /**
     * 1 初始化构造
     *
     * @param context 上下文
     */
    public SwitchHomeView(Context context) {
        super(context);
    }

    /**
     * 2 初始化构造
     *
     * @param context    上下文
     * @param controller 控制器
     */
    public SwitchHomeView(Context context, @NonNull ISwitchController controller) {
        super(context);
        this.controller = controller;
    }

    @NonNull
    private CompoundButton.OnCheckedChangeListener createCheckedListener() {
        return this::onSwitchChanged;
    }

    private View createSwitch() {
        Context context = getContext();
        switchView = new HwSwitch(context);
        MarginLayoutParams layoutParams = ViewHelper2.setWrapContentParams(switchView.getLayoutParams());
        applyMargins(layoutParams, 0, 0, getResources().getDimensionPixelSize(
                R.dimen.switch_home_view_dimen), 0);
        switchView.setLayoutParams(layoutParams);
        switchView.setTrackDrawable(context.getDrawable(R.drawable.switch_home_view_track_drawable));
        // The initial state is applied before the listener is attached, so it does not trigger
        // doSwitchOperation.
        switchView.setChecked(controller != null && controller.isChecked());
        switchView.setOnCheckedChangeListener(createCheckedListener());
        return switchView;
    }

    /**
     * This runs on every checked change made while the listener is attached; syncViewStatus
     * detaches it while applying the controller state.
     */
    private void onSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        if (controller != null) {
            controller.doSwitchOperation(getContext(), isChecked);
        }
    }

    /**
     * 同步开关状态到UI
     */
    @Override
    public void syncViewStatus() {
        if (switchView != null && controller != null) {
            // The listener is detached while the state is applied, so only the UI is refreshed
            // and doSwitchOperation is not called again.
            switchView.setOnCheckedChangeListener(null);
            switchView.setChecked(controller.isChecked());
            switchView.setOnCheckedChangeListener(createCheckedListener());
        }
    }

    @Override
    protected void addExtraViews(LinearLayout rightLayout) {
        if (rightLayout == null) {
            return;
        }
        rightLayout.addView(createSwitch());
    }

    /**
     * 获取开关视图
     *
     * @return 开关视图
     */
    public Switch getSwitchView() {
        // This returns null until the view has been initialized.
        return switchView;
    }
}
