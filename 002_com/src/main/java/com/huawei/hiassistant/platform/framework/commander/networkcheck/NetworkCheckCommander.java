/*
 * Drives network heartbeat detection on its own handler thread. The public process methods and the
 * system and heartbeat callbacks only post message codes, and CommanderHandler runs each code in
 * order against the network checker. init() must run first: it starts the thread, tries to load a
 * checker class by reflection (keeping the pseudo checker if that fails) and registers the shared
 * result manager's provider. Results come back through heartbeatCallback into the
 * NetworkCheckResultManager singleton. A default-network callback starts detection when a network
 * becomes available and stops it when the network is lost, and when auto-stop is on, a delayed
 * message stops detection ten seconds after the last start or business trigger.
 */
package com.huawei.hiassistant.platform.framework.commander.networkcheck;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.huawei.hiassistant.platform.base.bean.recognize.VoiceKitMessage;
import com.huawei.hiassistant.platform.base.grs.GrsHelper;
import com.huawei.hiassistant.platform.base.module.ModuleInstanceFactory;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.NetworkCheckInterface;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.NetworkCheckResultBean;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.PseudoNetworkCheck;
import com.huawei.hiassistant.platform.base.msg.AssistantMessage;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;

import java.util.Optional;

public class NetworkCheckCommander {
    private static final String TAG = "NetworkCheckCommander";

    /**
     * Message codes; each is handled by one case in handleCommand, and the explicit stop and the
     * delayed stop share a case.
     */
    private static final int SEND_INIT_HEARTBEAT_MSG = 0;

    private static final int SEND_START_DETECT_MSG = 1;

    private static final int SEND_STOP_DETECT_MSG = 2;

    private static final int SEND_BUSINESS_TRIGGER_MSG = 3;

    private static final int SEND_INSERT_VALID_RESULT_MSG = 4;

    private static final int SEND_DESTROY_HEARTBEAT_MSG = 5;

    private static final int SEND_UPDATE_NETWORK_STATUS_MSG = 6;

    private static final int SEND_UPDATE_HEARTBEAT_COST_MSG = 7;

    private static final int SEND_STOP_DETECT_DELAY_MSG = 8;

    private static final String VOICE_HEARTBEAT_ABILITY_CLASSNAME =
            "com.huawei.hiassistant.voice.assistantcommander.networkcheck.NetworkChecker";

    /**
     * Delay in milliseconds (10 * 1000 = 10000) before the auto-stop message is handled.
     */
    private static final int INVALID_HEARTBEAT_TIMEOUT = 10 * 1000;

    private NetworkCheckResultManager networkCheckResultManager = NetworkCheckResultManager.getInstance();

    /**
     * Starts as a pseudo checker so handler calls have a target even when the reflective load in
     * init finds nothing usable.
     */
    private NetworkCheckInterface networkCheckerImpl = new PseudoNetworkCheck();

    private Context appContext = IAssistantConfig.getInstance().getAppContext();

    private ConnectivityManager connectivityManager;

    private Handler mHandler;

    private HandlerThread mHandlerThread;

    /**
     * Tracks whether networkCallback is registered, so it is registered once per engine init and
     * unregistered only when this is set.
     */
    private boolean isRegistered = false;

    /**
     * When true, every start or business trigger re-arms the delayed stop. An init intent with
     * checkSignalStrength=true sets it to false, and release and destroy set it back to true.
     */
    private boolean isAutoStop = true;

    /**
     * Runs on the handler thread. Removing the pending delayed stop before posting a new one means
     * only the most recent start or trigger counts. For example, triggers at 0 s and 4 s lead to a
     * single stop at about 14 s.
     */
    private void stopNetworkCheckDelay() {
        KitLog.debug(TAG, "stopNetworkCheckDelay");
        if (mHandler != null & isAutoStop) {
            mHandler.removeMessages(SEND_STOP_DETECT_DELAY_MSG);
            mHandler.sendEmptyMessageDelayed(SEND_STOP_DETECT_DELAY_MSG, INVALID_HEARTBEAT_TIMEOUT);
        }
    }

    /**
     * Call before the other process methods: until mHandler exists they drop their requests. If
     * the class is missing, cannot be instantiated or is not a NetworkCheckInterface, the pseudo
     * checker stays and the result manager keeps its own default. The provider is registered in
     * every case.
     */
    public void init() {
        KitLog.debug(TAG, "init NetworkCheckCommander.");
        mHandlerThread = new HandlerThread("NetworkCheckCommander");
        mHandlerThread.start();
        mHandler = new CommanderHandler(mHandlerThread.getLooper());
        try {
            Class<?> clazz = Class.forName(VOICE_HEARTBEAT_ABILITY_CLASSNAME);
            Object object = clazz.newInstance();
            if (object instanceof NetworkCheckInterface) {
                networkCheckerImpl = (NetworkCheckInterface) object;
                networkCheckResultManager.setNetworkCheckInterface(networkCheckerImpl);
            }
        } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ex) {
            KitLog.error(TAG, "init exception " + ex.getMessage());
        }
        ModuleInstanceFactory.Commander.registerNetworkCheckProvider(networkCheckResultManager.getProvider());
    }

    /**
     * Uses the insert path so the AVAILABLE result reaches the checker on the handler thread, in
     * order with other commands.
     */
    public void processDmOnResult(AssistantMessage<?> message) {
        Object object = message.getBody();
        // a result of source type 2 counts as an available heartbeat
        if (object instanceof VoiceKitMessage
                && ((VoiceKitMessage) object).getResultSourceType() == 2) {
            processInsertValidHeartbeat(NetworkCheckInterface.HiVoiceHeartbeatResult.AVAILABLE);
        }
    }

    /**
     * This method and the two posting methods after it drop the request when mHandler is null,
     * that is, before init or after processSdkDestroy.
     */
    public void processHeartbeatBusinessTriggerDetect() {
        if (mHandler != null) {
            mHandler.obtainMessage(SEND_BUSINESS_TRIGGER_MSG).sendToTarget();
        }
    }

    public void processHeartbeatStart() {
        if (mHandler != null) {
            mHandler.obtainMessage(SEND_START_DETECT_MSG).sendToTarget();
        }
    }

    public void processHeartbeatStop() {
        if (mHandler != null) {
            mHandler.obtainMessage(SEND_STOP_DETECT_MSG).sendToTarget();
        }
    }

    /**
     * A checkSignalStrength extra set to true turns auto-stop off. The default-network callback is
     * registered only when it is not already registered and ACCESS_NETWORK_STATE is granted. The
     * checker itself is then initialised with this intent on the handler thread.
     */
    public void processInitRecognizeEngine(Intent intent) {
        if (intent == null) {
            KitLog.warn(TAG, "intent is null");
            return;
        }
        isAutoStop = !SecureIntentUtil.getSecureIntentBoolean(intent, "checkSignalStrength", false);
        KitLog.info(TAG, "isAutoStop: " + isAutoStop);
        if (appContext != null) {
            connectivityManager = appContext.getSystemService(ConnectivityManager.class);
            if (!isRegistered && connectivityManager != null
                    && appContext.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                    == PackageManager.PERMISSION_GRANTED) {
                try {
                    connectivityManager.registerDefaultNetworkCallback(networkCallback);
                } catch (RuntimeException e) {
                    KitLog.error(TAG, "registerDefaultNetworkCallback error");
                }
                isRegistered = true;
            }
        }
        if (mHandler != null) {
            mHandler.obtainMessage(SEND_INIT_HEARTBEAT_MSG, intent).sendToTarget();
        }
    }

    public void processInsertValidHeartbeat(NetworkCheckInterface.HiVoiceHeartbeatResult insertResult) {
        if (mHandler != null) {
            mHandler.obtainMessage(SEND_INSERT_VALID_RESULT_MSG,
                    insertResult).sendToTarget();
        }

    }

    /**
     * Unregisters the network callback and posts destroy, but keeps the handler thread alive so a
     * later processInitRecognizeEngine can initialise the checker again.
     */
    public void processReleaseRecognizeEngine() {
        if (connectivityManager != null && appContext != null && isRegistered
                && appContext.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                KitLog.error(TAG, "NetworkCallback was already unregistered");
            }
            isRegistered = false;
        }
        if (mHandler != null) {
            mHandler.obtainMessage(SEND_DESTROY_HEARTBEAT_MSG).sendToTarget();
        }
        isAutoStop = true;
    }

    /**
     * Full teardown. The destroy message is queued before quitSafely, so it still runs, because
     * quitSafely lets messages that are already due finish. After mHandler is set to null, later
     * process calls and heartbeat callbacks post nothing.
     */
    public void processSdkDestroy() {
        if (mHandler != null) {
            mHandler.obtainMessage(SEND_DESTROY_HEARTBEAT_MSG).sendToTarget();
            mHandler.removeMessages(SEND_STOP_DETECT_DELAY_MSG);
        }
        ModuleInstanceFactory.Commander.unregisterCommander();
        if (connectivityManager != null && appContext != null && isRegistered
                && appContext.checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                KitLog.error(TAG, "NetworkCallback was already unregistered");
            }
            isRegistered = false;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quitSafely();
        }
        mHandler = null;
        isAutoStop = true;
    }

    /**
     * Runs on a ConnectivityManager thread. It only posts start or stop, so detection state is
     * changed only on the handler thread.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            KitLog.debug(TAG, "NetWork connect.");
            // 网络连接变成可用时触发
            processHeartbeatStart();
        }

        @Override
        public void onLost(Network network) {
            KitLog.debug(TAG, "NetWork disconnect.");
            // 网络连接断开时触发
            processHeartbeatStop();
        }
    };

    /**
     * Each method reads mHandler once into a local, so the null check and the post use the same
     * reference even if processSdkDestroy clears the field in between.
     */
    private NetworkCheckInterface.NetworkCheckCallbackInterface heartbeatCallback =
            new NetworkCheckInterface.NetworkCheckCallbackInterface() {
                @Override
                public void onUpdateHeartbeatCost(NetworkCheckResultBean heartbeatResultBean) {
                    KitLog.debug(TAG, "heartbeatCallback onUpdateHeartbeatCost: "
                            + heartbeatResultBean.getIsAvailable());
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.obtainMessage(SEND_UPDATE_HEARTBEAT_COST_MSG, heartbeatResultBean).sendToTarget();
                    }
                }

                @Override
                public void onUpdateNetworkStatus(NetworkCheckResultBean heartbeatResultBean) {
                    KitLog.debug(TAG, "heartbeatCallback onUpdateNetworkStatus: "
                            + heartbeatResultBean.getIsAvailable());
                    Handler handler = mHandler;
                    if (handler != null) {
                        handler.obtainMessage(SEND_UPDATE_NETWORK_STATUS_MSG, heartbeatResultBean).sendToTarget();
                    }
                }
            };

    /**
     * Runs every checker and result-manager call made by this commander one at a time on the
     * commander's thread, so none of them overlap.
     */
    class CommanderHandler extends Handler {

        CommanderHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                return;
            }
            handleCommand(msg);
        }

        private void handleCommand(Message msg) {
            switch (msg.what) {
                case SEND_INIT_HEARTBEAT_MSG:
                    // A missing or non-Intent obj gives an empty Intent. The TRS address is looked
                    // up on this thread each time init is handled.
                    Optional<Intent> intentOptional = BaseUtils.getTargetInstance(msg.obj, Intent.class);
                    Intent info = intentOptional.orElse(new Intent());
                    String trsAddress = GrsHelper.getInstance()
                            .getTrsAddress(appContext, false, DeviceUtil.getDeviceName());
                    networkCheckerImpl.init(trsAddress, info, heartbeatCallback);
                    break;
                case SEND_START_DETECT_MSG:
                    networkCheckerImpl.startDetect();
                    // Each start re-arms the auto-stop timer, so detection keeps running only
                    // while starts or triggers keep coming.
                    stopNetworkCheckDelay();
                    break;
                // Both stop paths also reset the shared results to NO_ENOUGH_VALID_DATA with cost
                // -1, so availability falls back to the system connectivity check.
                case SEND_STOP_DETECT_MSG:
                case SEND_STOP_DETECT_DELAY_MSG:
                    networkCheckerImpl.stopDetect();
                    networkCheckResultManager.clear();
                    break;
                case SEND_BUSINESS_TRIGGER_MSG:
                    networkCheckerImpl.businessTriggerDetect();
                    stopNetworkCheckDelay();
                    break;
                case SEND_INSERT_VALID_RESULT_MSG:
                    if (msg.obj instanceof NetworkCheckInterface.HiVoiceHeartbeatResult) {
                        networkCheckerImpl.insertValidHeartbeat((NetworkCheckInterface.HiVoiceHeartbeatResult) msg.obj);
                    }
                    break;
                case SEND_DESTROY_HEARTBEAT_MSG:
                    networkCheckerImpl.destroy();
                    networkCheckResultManager.clear();
                    break;
                // A status update replaces the current result, cost and type. A cost update only
                // refreshes the last valid cost.
                case SEND_UPDATE_NETWORK_STATUS_MSG:
                    if (msg.obj instanceof NetworkCheckResultBean) {
                        networkCheckResultManager.updateResult((NetworkCheckResultBean) msg.obj);
                    }
                    break;
                case SEND_UPDATE_HEARTBEAT_COST_MSG:
                    if (msg.obj instanceof NetworkCheckResultBean) {
                        networkCheckResultManager.updateHeartbeatCost((NetworkCheckResultBean) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
