/*
 * Base for action groups that exchange one request and reply with an external service through
 * Android Messenger. sendMessage binds to the service, or reuses a binding to the same package,
 * and blocks on a latch for up to 4000 ms until onServiceConnected supplies the binder. It then
 * arms a timeout and sends an MSG_SERVICE message whose replyTo points at MessengerHandler.
 * Replies reach processRspResult, which dispatches through ProcessorController and reports to
 * intentionExecutorCallBack. A missed reply reaches processRspTimeout instead. The shared state is
 * mBinderInfo, the latch, and the type and cachePayload fields, which are read when replies are
 * handled.
 */
package com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.messenger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.gson.JsonPrimitive;
import com.huawei.hiassistant.platform.base.action.BaseActionGroup;
import com.huawei.hiassistant.platform.base.bean.CommandContextType;
import com.huawei.hiassistant.platform.base.bean.recognize.common.MessengerPayload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.module.IntentionExecutorInterface.ExecutorCode;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.PluginUtil;
import com.huawei.hiassistant.platform.commonaction.R;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.ActionGroupCallback;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.dispatch.ProcessorController;

import app.ability.AbilityProxy;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * BaseMessengerActionGroup
 *
 */
public abstract class BaseMessengerActionGroup extends BaseActionGroup {
    private static final String TAG = "BaseMessengerActionGroup";
    private static final String HARMONY_ABILITY_LIBS_CLASS = "com.huawei.ohos.localability.AbilityUtils";
    protected static final String CALL_PARAMS = "callParams";
    protected static final String CALL_PARAMS_TYPE = "callParamsType";
    protected static final String RET_CONTENT = "retContent";

    /**
     * Message超时时间
     */
    protected static final int MESSAGE_TIME_OUT = 5000;

    // 异步回调上报超时时间
    protected static final int MSG_TIMEOUT = 273;
    /**
     * Message codes: 272 is both the outgoing request and a reply code, 10000 is also treated as a
     * reply, 273 marks the reply timeout and 274 triggers a delayed clear.
     */
    protected static final int MSG_UNBIND_SERVICE = 274;
    /**
     * Delay in ms between handling a reply and calling clear().
     */
    private static final int DELAY_UNBIND_SERVICE_TIME = 500;
    protected static final int MSG_SERVICE = 272;
    protected static final int MSG_REPLY_SUCCESS_WHAT = 10000;
    /**
     * type and cachePayload are passed to ProcessorController.dispatch. cachePayload also decides
     * whether a reply is ignored and how a timeout is reported.
     */
    protected CommandContextType type;
    protected MessengerPayload cachePayload;
    protected Handler mMessengerHandler = new MessengerHandler();
    /**
     * One-shot latch released by onServiceConnected. sendMessage replaces it once it has reached
     * zero, so each new bind waits on a fresh latch.
     */
    private CountDownLatch mCountDownLatch = new CountDownLatch(1);
    private final BinderInfo mBinderInfo = new BinderInfo();
    /**
     * Upper bound in ms that waitToBinder blocks for a connection.
     */
    private static final int BINDER_TIME_OUT = 4000;

    /**
     * sendMessage removes any pending MSG_UNBIND_SERVICE, so a new send inside this delay keeps
     * the current connection.
     */
    private void delayClear(long delayTime) {
        KitLog.info(TAG, "delayClear");
        if (mMessengerHandler != null) {
            mMessengerHandler.sendEmptyMessageDelayed(MSG_UNBIND_SERVICE, delayTime);
        }
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the Looper of the thread
     * that built the group. Every message is dropped once isStopped is set.
     */
    class MessengerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (isStopped) {
                KitLog.info(TAG, "handleMessage action isStopped");
                return;
            }
            KitLog.info(TAG, "received msg what:" + msg.what);
            switch (msg.what) {
                case MSG_REPLY_SUCCESS_WHAT:
                case MSG_SERVICE:
                    KitLog.info(TAG, "get messenger reply");
                    processRspResult(msg.getData());
                    break;
                case MSG_TIMEOUT:
                    KitLog.warn(TAG, "get messenger time out");
                    processRspTimeout();
                    break;
                case MSG_UNBIND_SERVICE:
                    clear();
                    break;
                default:
                    KitLog.warn(TAG, "unknown msg what:" + msg.what);
                    break;
            }
        }
    }

    /**
     * The connection stores the connected package and binder, then releases the latch that
     * waitToBinder is blocked on. A disconnect resets mBinderInfo, so the next sendMessage binds
     * again.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            KitLog.info(TAG, "[onServiceConnected]");
            if (componentName != null) {
                String packageName = componentName.getPackageName();
                mBinderInfo.setPackageName(packageName);
            }
            mBinderInfo.setBinder(iBinder);
            BaseMessengerActionGroup.this.mCountDownLatch.countDown();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            KitLog.info(TAG, "[onServiceDisconnected]");
            mBinderInfo.reset();
        }
    };

    /**
     * A null bundle, or a payload that does not need replay, reports a result and clears at once.
     * Otherwise the outcome of ProcessorController.dispatch decides. Status 0 reports the result
     * and then schedules the delayed clear. Status 2 reports and clears immediately. Any other
     * status only schedules the delayed clear.
     */
    private void processRspResult(Bundle bundle) {
        if (bundle == null) {
            KitLog.error(TAG, "bundle is null");
            intentionExecutorCallBack.onExecutorResult(ExecutorCode.CALLBACK_RESULT, true);
            clear();
            return;
        }
        if (cachePayload != null && !cachePayload.isNeedReplay()) {
            KitLog.info(TAG, "ignore reply");
            mMessengerHandler.removeMessages(MSG_TIMEOUT);
            intentionExecutorCallBack.onExecutorResult(ExecutorCode.CALLBACK_RESULT, true);
            clear();
            return;
        }
        int executeStatus = ProcessorController.dispatch(bundle, type, this.cachePayload,
                new ActionGroupCallback(this));
        switch (executeStatus) {
            case 0:
                intentionExecutorCallBack.onExecutorResult(ExecutorCode.CALLBACK_RESULT, true);
                break;
            case 2:
                intentionExecutorCallBack.onExecutorResult(ExecutorCode.CALLBACK_RESULT, true);
                this.clear();
                return;
            default:
                break;
        }
        int delayTime = DELAY_UNBIND_SERVICE_TIME;
        delayClear(delayTime);
    }

    /**
     * 异步回调上报超时行为
     */
    public void processRspTimeout() {
        // Expects cachePayload to be set. Only the "ContinueIfMatch" config reports a false
        // result; every timeout speaks the can't-execute text and clears.
        if (TextUtils.equals(this.cachePayload.getActionConfig(), "ContinueIfMatch")) {
            intentionExecutorCallBack.onExecutorResult(ExecutorCode.CALLBACK_RESULT, false);
        }
        String unsupportMsg = IAssistantConfig.getInstance().getString(R.string.can_not_execute_text);
        displayAndSpeakRobotContent(unsupportMsg);
        clear();
    }

    /**
     * Sends through the non-Harmony binding path.
     */
    protected boolean sendMessage(String appAction, String packageName, Bundle params, long delayTime) {
        return sendMessage(appAction, packageName, params, false, delayTime);
    }

    /**
     * 发送message
     *
     * @param bundle bundle
     * @param delayTime delayTime
     * @return 结果
     */
    protected boolean sendMessage(String appAction, String packageName, Bundle bundle, boolean isHarmony, long delayTime) {
        KitLog.debug(TAG, "action is " + appAction + " packageName is "
                + packageName);
        // A latch already at zero from an earlier bind would not block, so it is replaced before
        // binding.
        if (mCountDownLatch.getCount() == 0L) {
            mCountDownLatch = new CountDownLatch(1);
        }
        boolean bindResult = waitToBinder(appAction, packageName, isHarmony);
        if (!bindResult) {
            KitLog.error(TAG, "binder fail");
            return false;
        }
        IBinder binder = mBinderInfo.getBinder();
        if (binder == null) {
            KitLog.error(TAG, "binder data error");
            return false;
        }
        // Cancels any pending delayed clear and any older timeout, then arms a new timeout that
        // fires after delayTime ms unless a reply or an unbind removes it first.
        mMessengerHandler.removeMessages(MSG_UNBIND_SERVICE);
        mMessengerHandler.removeMessages(MSG_TIMEOUT);
        mMessengerHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, delayTime);
        Message message = Message.obtain(null, MSG_SERVICE);
        message.setData(bundle);
        message.replyTo = new Messenger(mMessengerHandler);
        Messenger messenger = new Messenger(binder);
        // A RemoteException is only logged and the method still returns true; the armed timeout
        // then handles the missing reply.
        try {
            messenger.send(message);
        } catch (RemoteException remoteException) {
            KitLog.error(TAG, "remote exception");
        }
        KitLog.info(TAG, "send message");
        return true;
    }

    /**
     * 转换callParams信息
     *
     * @param callParamsObject callParamsObject
     * @param callParamsType callParamsType
     * @return callParams信息
     */
    protected String transformCallParams(Object callParamsObject, String callParamsType) {
        // A JsonPrimitive keeps its JSON quoting through toString, other objects go through
        // GsonUtils.toJson, and null becomes "". With type "String", quotes and braces are
        // stripped afterwards, so the primitive "abc" becomes abc and {"a":"b"} becomes a:b.
        String callParams = null;
        if (callParamsObject != null) {
            KitLog.info(TAG, "callParamsType=" + callParamsType + " callParamsObjectClass="
                    + callParamsObject.getClass());
            if (callParamsObject instanceof JsonPrimitive) {
                callParams = callParamsObject.toString();
            } else {
                callParams = GsonUtils.toJson(callParamsObject);
            }
        } else {
            KitLog.error(TAG, "callParams is null");
        }

        if (callParams == null) {
            callParams = "";
        }

        if ("String".equals(callParamsType)) {
            callParams = callParams.replace("\"", "").replace("{", "").replace("}", "");
        }
        return callParams;
    }

    /**
     * Returns the package of the first service that resolves the intent, or empty when nothing
     * resolves or a level of the result is null.
     */
    private Optional<String> getPackageNameByIntent(Intent intent) {
        if (intent == null) {
            return Optional.empty();
        }

        Context context = IAssistantConfig.getInstance().getAppContext();
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentServices(intent,
                0);
        if (resolveInfoList == null || resolveInfoList.size() == 0) {
            return Optional.empty();
        }
        ResolveInfo resolveInfo = resolveInfoList.get(0);
        if (resolveInfo == null) {
            return Optional.empty();
        }
        ServiceInfo serviceInfo = resolveInfo.serviceInfo;
        if (serviceInfo == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(serviceInfo.packageName);
    }

    /**
     * 等待绑定服务，已绑定同一包名时直接复用，否则先解绑再重新绑定
     *
     * @param appAction  appAction
     * @param packageName packageName
     * @param isHarmony is Harmony
     * @return true:可以执行下一步骤 false :不能执行下一步骤
     */
    private boolean waitToBinder(String appAction, String packageName, boolean isHarmony) {
        // An existing binder for the same package is reused without waiting. A binder for a
        // different package is released first, which also cancels every pending handler message.
        if (mBinderInfo.getBinder() != null) {
            if (TextUtils.equals(mBinderInfo.getPackageName(), packageName)) {
                KitLog.info(TAG, "the same binder package, no need bind");
                return true;
            } else {
                unBindService(isHarmony);
            }
        }
        boolean bindResult = bindService(appAction, packageName, isHarmony);
        if (!bindResult) {
            KitLog.error(TAG, "bind service failed");
            return false;
        }
        // Returns false when the connection does not arrive within BINDER_TIME_OUT or the wait is
        // interrupted.
        boolean await = false;
        try {
            KitLog.info(TAG, "begin to wait");
            await = this.mCountDownLatch
                    .await(BINDER_TIME_OUT, TimeUnit.MILLISECONDS);
        } catch (InterruptedException interruptedException) {
            KitLog.error(TAG, "CountDownLatch InterruptedException");
        }
        KitLog.info(TAG, "end binder result is " + await);
        return await;
    }

    private boolean hasHarmonyLibs() {
        if (PluginUtil.hasClass(HARMONY_ABILITY_LIBS_CLASS)) {
            KitLog.info(TAG, "implementation HarmonyOS");
            return true;
        }
        KitLog.info(TAG, "not implementation HarmonyOS");
        return false;
    }

    /**
     * Fails on an empty action. When no package is given, it takes the package of the first
     * installed service that resolves the action, and fails if there is none.
     */
    private boolean bindService(String action, String packageName, boolean isHarmony) {
        if (TextUtils.isEmpty(action)) {
            KitLog.error(TAG, "[bindService] params is error");
            return false;
        }
        Intent intent = new Intent(action);
        // 不依赖于service的清单文件，需要显式的设置对应的包名即可
        if (TextUtils.isEmpty(packageName)) {
            packageName = this.getPackageNameByIntent(intent).orElse("");
        }
        if (TextUtils.isEmpty(packageName)) {
            KitLog.error(TAG, "package is error");
            return false;
        }
        intent.setPackage(packageName);
        Context context = IAssistantConfig.getInstance().getAppContext();
        if (context == null) {
            KitLog.error(TAG, "context is null");
            return false;
        }
        boolean result = false;
        try {
            // AbilityProxy is used only when the caller asks for Harmony and the ability library
            // class is present; otherwise this is a normal bindService with BIND_AUTO_CREATE.
            if (isHarmony && hasHarmonyLibs()) {
                result = AbilityProxy.connectAbility(context, intent, mServiceConnection);
            } else {
                result = context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
            }
        } catch (SecurityException securityException) {
            KitLog.error(TAG, "the action is not has permission");
        }

        KitLog.info(TAG, "binder return is " + result);
        return result;
    }

    /**
     * Unbinds only if a binder is held, and logs an IllegalArgumentException from an unregistered
     * connection as a warning. In every case it drops all pending handler messages, including the
     * timeout and the delayed clear, and forgets the binder.
     */
    protected void unBindService(boolean isHarmony) {
        KitLog.info(TAG, "[unBindService]");
        IBinder binder = mBinderInfo.getBinder();
        Context context = IAssistantConfig.getInstance().getAppContext();
        if (binder != null) {
            try {
                if (isHarmony && hasHarmonyLibs()) {
                    AbilityProxy.disconnectAbility(context, mServiceConnection);
                } else {
                    context.unbindService(mServiceConnection);
                }
            } catch (IllegalArgumentException illegalArgumentException) {
                KitLog.warn(TAG, "un bind service error");
            }
        } else {
            KitLog.info(TAG, "binder is null, no need to release");
        }
        mMessengerHandler.removeCallbacksAndMessages(null);
        mBinderInfo.reset();
    }

    /**
     * Binder and package of the current connection, set from onServiceConnected and compared in
     * waitToBinder to decide on reuse.
     */
    static class BinderInfo {
        private String packageName;
        private IBinder binder;

        BinderInfo() {
        }

        void reset() {
            packageName = null;
            binder = null;
        }

        IBinder getBinder() {
            return binder;
        }

        void setBinder(IBinder binder) {
            this.binder = binder;
        }

        void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        String getPackageName() {
            return packageName;
        }
    }
}
