/*
 * Maps a preference key to a switch controller and defines what every controller offers: applying
 * a new switch state with a context, and reporting whether the switch is currently on. Keys other
 * than the two recognised ones, including null or empty keys, get the no-op
 * DefaultSwitchController, so callers always receive a non-null controller.
 */
package com.huawei.draleria.settings.carsetting.home.handler;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import switches.CruiseSwitchController;
import switches.MusicSwitchController;

/**
 * 开关接口类
 *
 */
public interface ISwitchController {
    /**
     * 获取开关实例, 默认不需要处理对应的开关
     *
     * @param key 获取对应开关所需key
     * @return 对应的开关实例
     */
    static ISwitchController getController(String key) {
        // The empty check runs first because a switch on a null String throws
        // NullPointerException.
        if (TextUtils.isEmpty(key)) {
            return new DefaultSwitchController();
        }
        // Each call creates a new controller instance; nothing is cached or shared between calls.
        switch (key) {
            case "setting_cruise_mode_title":
                return new CruiseSwitchController();
            case "lyric_switch":
                return new MusicSwitchController();
            default:
                return new DefaultSwitchController();
        }
    }

    /**
     * 开关操作执行
     *
     * @param context   上下文
     * @param newStatus 新状态
     */
    void doSwitchOperation(@NonNull Context context, boolean newStatus);

    /**
     * 开关状态获取
     *
     * @return 当前开启状态
     */
    boolean isChecked();

    /**
     * Fallback controller: it ignores switch changes and always reports unchecked.
     */
    class DefaultSwitchController implements ISwitchController {
        @Override
        public void doSwitchOperation(@NonNull Context context, boolean newStatus) {
        }

        @Override
        public boolean isChecked() {
            return false;
        }
    }
}
