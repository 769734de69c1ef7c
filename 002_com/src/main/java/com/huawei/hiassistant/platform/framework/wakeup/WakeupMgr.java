/*
 * Runs the wakeup engine on its own handler thread. Each incoming message is looked up first in a
 * table of commands that take no argument, then in a table of message consumers; both tables are
 * filled when the handler initialises. Message 206027 chooses and starts the engine
 * implementation, 301101 feeds captured audio to it, 106017 and 108035 recycle or recover it, and
 * 106023 stores the free wakeup switch in the SDK context. The engine and the Intent it was
 * started with are kept in fields, so recovery reuses the last init parameters, and audio is
 * dropped while no engine exists.
 */
package com.huawei.hiassistant.platform.framework.wakeup;

import android.content.Intent;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.VoiceKitSdkContext;
import com.huawei.hiassistant.voice.common.bean.AudioDataMessage;
import com.huawei.hiassistant.platform.base.messagebus.SwitchCommand;
import com.huawei.hiassistant.platform.base.messagebus.SwitchConsumer;
import com.huawei.hiassistant.platform.base.module.ability.WakeupAbilityInterface;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.platform.framework.msg.HandlerThreadModule;
import com.huawei.hiassistant.voice.wakeup.LorveDorProxy;

import java.util.Optional;

/**
 * WakeupMgr:The wakeup module handles wakeup engine commands and feeds it the sound acquisition data.
 */
public class WakeupMgr extends HandlerThreadModule {

    private static final String TAG = "WakeupMgr";

    private static final String WAKEUP_ABILITY_PROXY_CLASSNAME = "com.huawei.hiassistant.voice.abilityconnector" +
            ".wakeup.WakeupAbilityProxy";

    private static final String FREE_WAKEUP_ABILITY_PROXY_CLASSNAME = "com.huawei.hiassistant.voice.wakeup.LorveDorProxy";

    /**
     * 无消息参数的命令
     */
    private SwitchCommand commands;
    /**
     * 带消息参数的命令
     */
    private SwitchConsumer<AssistantMessage<?>> consumers;

    /**
     * 实例化 唤醒能力
     */
    private WakeupAbilityInterface wakeupImpl;

    /**
     * 初始化 唤醒能力 传参
     */
    private Intent wakeupParam;

    @Override
    protected void initInHandler() {
        // processMessage reads both tables directly, so they must be built before the first
        // message is handled.
        initProcessMsg();
    }

    private WakeupMgr() {
        super(TAG);
    }

    /**
     * 部分指令-无消息参数指令, 部分指令-带消息参数指令
     */
    private void initProcessMsg() {
        commands = new SwitchCommand();
        consumers = new SwitchConsumer<>();
        // Types are registered as ints but looked up by their decimal strings in processMessage;
        // for example, 106017 is matched as "106017".
        commands.addCommand(106017, this::recycleWakeup);
        consumers.addCommand(206027, this::initWakeup);
        consumers.addCommand(106023,
                this::updateLorveDorSwitch);
        consumers.addCommand(301101, this::processCommandDataAcquisitionResult);
        commands.addCommand(108035, this::recoverWakeup);
    }

    /**
     * 将 intent 通过message传入,将Intent中的 "wakeup_mode" 读取,唤醒模式如果是free_wakeup_mode,则使用自由唤醒,否则就是普通唤醒,生产实例
     */
    private void initWakeup(AssistantMessage<?> msg) {
        KitLog.info(TAG, "initWakeup");
        // A message without an Intent body falls back to an empty Intent, so wakeupParam is never
        // null when recoverWakeup reuses it.
        wakeupParam = msg.getBody(Intent.class).orElse(new Intent());
        try {
            boolean lorveDorFlag = TextUtils.equals(SecureIntentUtil.getSecureIntentString(wakeupParam, "wakeup_mode"),
                    "free_wakeup_mode");
            // The free engine class is referenced directly, while the normal proxy is loaded by
            // name at run time. A missing class ends in the catch with only a log entry and leaves
            // any earlier engine in place.
            Object implInstance = (lorveDorFlag
                    ? LorveDorProxy.class
                    : Class.forName(WAKEUP_ABILITY_PROXY_CLASSNAME)).newInstance();
            // An instance that is not a WakeupAbilityInterface is ignored without a log entry, and
            // wakeupImpl keeps its earlier value.
            if (implInstance instanceof WakeupAbilityInterface) {
                //生产实例,将自由还是 普通的唤醒能力 生成对应实例,并传参
                wakeupImpl = (WakeupAbilityInterface) implInstance;
                // The callback type matches the engine, LorveDorCallback for the free engine and
                // WakeupCallback otherwise, and it is registered before initWakeupEngine is
                // called.
                wakeupImpl.registerCallback(lorveDorFlag ? new LorveDorCallback() : new WakeupCallback());
                wakeupImpl.initWakeupEngine(wakeupParam);
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
            KitLog.error(TAG, "init exception" + e.getMessage());
        }
    }

    private void processCommandDataAcquisitionResult(AssistantMessage<?> message) {
        AudioDataMessage audioDataMessage = BaseUtils.getTargetInstance(message.getBody(), AudioDataMessage.class).orElse(null);
        if (audioDataMessage == null) {
            KitLog.warn(TAG, "handleAudioRecognize audioDataMessage is null");
            return;
        }
        // Messages that report zero size are skipped, and audio that arrives before any engine
        // exists is dropped.
        if (audioDataMessage.getSize() > 0) {
            Optional.ofNullable(wakeupImpl).ifPresent(wakeupAbilityInterface ->
                    wakeupAbilityInterface.writeAudio(audioDataMessage.getBuffers()));
        }
    }

    /**
     * Sent as 108035 by LorveDorCallback.onServiceDisconnected. It recycles the engine, then
     * re-inits it with the last init Intent.
     */
    private void recoverWakeup() {
        KitLog.info(TAG, "recoverWakeup");
        // Both steps do nothing until initWakeup has created an engine. wakeupParam holds the
        // Intent from the latest 206027 message, which is set even when creating the engine
        // failed.
        Optional.ofNullable(wakeupImpl).ifPresent(WakeupAbilityInterface::recycleWakeupEngine);
        Optional.ofNullable(wakeupImpl).ifPresent(wakeupAbilityInterface -> wakeupAbilityInterface.initWakeupEngine(wakeupParam));
    }


    /**
     * 更新自由唤醒开关
     */
    private void updateLorveDorSwitch(AssistantMessage<?> msg) {
        KitLog.info(TAG, "updateLorveDorSwitch");
        Object bodyIntent = msg.getBody();
        if (bodyIntent instanceof Intent) {
            Intent intent = (Intent) bodyIntent;
            // The setting is stored only when the extra is present, so an Intent without it leaves
            // the current value unchanged; false is the fallback read value.
            if (intent.hasExtra("Constants.UserData.LorveDorSwitch")) {
                boolean newSwitchStatus = SecureIntentUtil.getSecureIntentBoolean(
                        intent, "Constants.UserData.LorveDorSwitch", false);
                KitLog.info(TAG, "FREE_WAKEUP_SWITCH : " + newSwitchStatus);
                VoiceKitSdkContext.getInstance().setCommonParam("Constants.UserData.LorveDorSwitch", newSwitchStatus);
            }
        }
    }

    @Override
    protected void processMessage(AssistantMessage<?> msg) {
        if (msg == null) {
            return;
        }
        int what = msg.getType();
        // A type found in the command table is handled there and never reaches the consumers, so
        // each type should be registered in only one table.
        boolean processed = commands.process(String.valueOf(what));
        if (processed) {
            return;
        }
        consumers.process(String.valueOf(what), msg);
    }


    private void recycleWakeup() {
        // Does nothing before an engine has been created.
        Optional.ofNullable(wakeupImpl).ifPresent(WakeupAbilityInterface::recycleWakeupEngine);
    }
}
