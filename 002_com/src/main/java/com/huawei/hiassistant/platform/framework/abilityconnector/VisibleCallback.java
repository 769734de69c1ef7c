package com.huawei.hiassistant.platform.framework.abilityconnector;

import android.os.Bundle;

import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.module.ability.VisibleAbilityInterface;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;

/**
 * Reports the visible ability's events to the north interface as bus messages.
 */
public class VisibleCallback implements VisibleAbilityInterface.Callback {
    private static final String TAG = "VisibleCallback";

    @Override
    public void onInit() {
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.NORTH_INTERFACE, 108019);
    }

    @Override
    public void onStart() {
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.NORTH_INTERFACE, 108021);
    }

    @Override
    public void onStop() {
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.NORTH_INTERFACE, 108022);
    }

    /**
     * The change goes out as a bundle with its changeType and the visible info.
     */
    @Override
    public void notifyUpdated(int cacheId, String spriteBundle) {
        Bundle bundle = new Bundle();
        bundle.putInt("changeType", cacheId);
        bundle.putString("visibleInfo", spriteBundle);
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.NORTH_INTERFACE, 208012, bundle);
    }

    @Override
    public void showExecuteUi(int pageType, int cacheId, Bundle spriteBundle) {
        KitLog.debug(TAG, "showExecuteUi " + pageType);
    }

    @Override
    public void onError(int code, String message) {
        FrameworkBus.msg().sendMsg(PlatformModule.ABILITY_CONNECTOR, PlatformModule.NORTH_INTERFACE, 108020,
                new ErrorInfo(code, message));
    }
}
