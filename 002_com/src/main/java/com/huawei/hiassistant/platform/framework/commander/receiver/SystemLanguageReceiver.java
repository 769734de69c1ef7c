/*
 * Listens for the system locale change broadcast and passes it on as message 108007 to the
 * assistant commander module, which is both the sender and the receiver.
 */
package com.huawei.hiassistant.platform.framework.commander.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.module.PlatformModule;
import com.huawei.hiassistant.platform.base.util.IALog;
import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.bus.msg.MessageSenderInterface;

import java.util.Optional;

/**
 * 系统语言广播接收类
 *
 */
public class SystemLanguageReceiver extends BroadcastReceiver {
    private static void onLocaleChanged(String action) {
        // 系统语言改变后，通知助手指挥模块
        IALog.info("SystemLanguageReceiver","onReceive: system language changed");
        MessageSenderInterface sender = FrameworkBus.msg();
        sender.sendMsg(PlatformModule.ASSISTANT_COMMANDER, PlatformModule.ASSISTANT_COMMANDER, 108007);
    }

    private static boolean isLocaleChangedAction(String action) {
        return TextUtils.equals(action, Intent.ACTION_LOCALE_CHANGED);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent, a null action or any other action leaves the Optional empty, so no
        // message is sent.
        Optional.ofNullable(intent).map(Intent::getAction).filter(action -> isLocaleChangedAction(action)).ifPresent(action -> onLocaleChanged(action));
    }
}
