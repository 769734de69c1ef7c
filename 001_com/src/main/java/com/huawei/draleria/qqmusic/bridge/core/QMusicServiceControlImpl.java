/*
 * Binds to the QQ Music API service, then sends a "hi" command to decide whether the connection
 * can be used, retrying or prompting as needed and reporting each outcome to a ConnectorResult and
 * an optional IConnectListener. init starts the bind and, on failure, retries through
 * ConnectRunnable. QServiceConnection hands the binder to the IQmusicContent and the event
 * listener, and processServiceConnect then branches on the "hi" result code. Non-zero codes are
 * re-checked through ConnectHandler messages, whose what value becomes the code argument of the
 * next check. Code 0 registers the events, queries status and fetches the folder list; destroy and
 * a lost connection both end in processServiceDisconnect, which resets the shared state.
 */
package com.huawei.draleria.qqmusic.bridge.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.google.gson.reflect.TypeToken;
import com.huawei.draleria.qqmusic.bridge.bean.PageTab;
import com.huawei.draleria.qqmusic.bridge.core.openid.Config;
import com.huawei.draleria.qqmusic.bridge.core.openid.OpenIDHelper;
import com.huawei.draleria.qqmusic.bridge.iquery.IConnectListener;
import com.huawei.draleria.qqmusic.bridge.iquery.IQueryDataCallback;
import com.huawei.draleria.qqmusic.common.ThreadPoolManager;
import com.huawei.draleria.qqmusic.common.utils.BundleUtils;
import com.huawei.draleria.qqmusic.common.utils.ComponentUtils;
import com.huawei.draleria.qqmusic.common.utils.GsonUtils;
import com.huawei.draleria.qqmusic.common.utils.LogUtils;
import com.tencent.qqmusic.third.api.contract.CommonCmd;
import com.tencent.qqmusic.third.api.contract.IQQMusicApi;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiCallback;
import com.tencent.qqmusic.third.api.contract.IQQMusicApiEventListener;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * QMusicServiceControl impl
 *
 */
public class QMusicServiceControlImpl implements IQMusicServiceControl {
    public static final String TAG = "QMusicServiceControlImpl ";
    public static final String PACKAGE_NAME_QQ_MUSIC = "com.tencent.qqmusic";
    public static final String QQ_MUSIC_SERVICE_ACTION = "com.tencent.qqmusic.third.api.QQMusicApiService";
    /**
     * Milliseconds the calling thread sleeps in delay before the caller identity request is sent.
     */
    public static final int DELAY_TIME = 200;
    /**
     * Milliseconds between bind attempts scheduled by init.
     */
    public static final int ERROR_RETRY_TIME_DELAY = 150;
    /**
     * Caps both the bind retries counted by mRetryCount and the "hi" re-checks counted by
     * mInitCount.
     */
    public static final int ERROR_NEED_RETRY_COUNT = 3;
    /**
     * Milliseconds before a queued ConnectHandler message re-runs processServiceConnect.
     */
    public static final int AGREED_RETRY_TIME_DELAY = 500;
    /**
     * The MSG_CODE values serve as Message.what and come back as the code argument of
     * processServiceConnect, where 0 and 1 allow one-time side effects that 2 does not.
     */
    public static final int MSG_CODE_CONNECT = 0;
    public static final int MSG_CODE_NOT_AGREED = 1;
    public static final int MSG_CODE_NO_PERMISSION = 2;
    /**
     * Re-enters processServiceConnect for delayed re-checks; the controller is held only weakly,
     * so a pending message does not keep it alive, and a collected controller turns the message
     * into a no-op.
     */
    public static class ConnectHandler extends Handler {
        public WeakReference<QMusicServiceControlImpl> mControlWeakReference;

        private ConnectHandler(QMusicServiceControlImpl serviceControl) {
            mControlWeakReference = new WeakReference<>(serviceControl);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            if (mControlWeakReference == null) {
                LogUtils.warn(TAG, "controlWeakReference is null");
                return;
            }
            QMusicServiceControlImpl serviceControl = mControlWeakReference.get();
            if (serviceControl == null) {
                LogUtils.warn(TAG, "serviceControl is null");
                return;
            }
            int code = msg.what;
            Object payload = msg.obj;
            // Messages without a ConnectorResult payload are ignored, because the check needs one
            // to report to.
            if (payload instanceof ConnectorResult) {
                serviceControl.processServiceConnect(code, (ConnectorResult) payload);
            }
        }
    }

    /**
     * Receives the bind result; bindQqMusicService creates it once and gives it a new
     * ConnectorResult on every bind attempt.
     */
    public class QServiceConnection implements ServiceConnection {
        public ConnectorResult mConnectorResult;

        private QServiceConnection() {
        }

        private void setConnectorResult(ConnectorResult connectorResult) {
            mConnectorResult = connectorResult;
        }

        /**
         * 连接成功
         *
         * @param name 组件名
         * @param service 返回的 binder
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.info(TAG, "onServiceConnected");
            if (service == null) {
                LogUtils.warn(TAG, "onServiceConnected binder is null");
                return;
            }
            // The content receives the remote API before the event listener is initialised with
            // that content.
            mQqMusicApi = IQQMusicApi.Stub.asInterface(service);
            if (mQqMusicApi == null || mMusicContent == null) {
                LogUtils.warn(TAG, "onServiceConnected mMusicContent or mQqMusicApi is null");
                return;
            }
            mMusicContent.init(mQqMusicApi, mDialogControl);
            IQMusicApiEventListenerEx eventListener = mEventListener;
            if (eventListener == null) {
                LogUtils.warn(TAG, "onServiceConnected mEventListener is null");
                return;
            }
            eventListener.init(mMusicContent);
            if (mConnectorResult != null) {
                // The "hi" check is posted to the background handler with code 0, so a result of
                // 12 can still start the QQ Music process.
                ThreadPoolManager.getInstance().getBackgroundHandler().post(() -> processServiceConnect(0, mConnectorResult));
            }
        }

        /**
         * 连接中断
         *
         * @param name 组件名
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.info(TAG, "onServiceDisconnected");
            // Cleanup is posted to the background handler, while the ConnectorResult hears about
            // the loss right away on the calling thread.
            ThreadPoolManager.getInstance().getBackgroundHandler().post(() -> processServiceDisconnect());
            if (mConnectorResult != null) {
                mConnectorResult.onDisConnect();
            }
        }
    }

    /**
     * Retry step for a failed bind: each run counts one retry and calls init again with the
     * ConnectorResult stored by initParams.
     */
    public class ConnectRunnable implements Runnable {
        public ConnectorResult mConnectorResult;

        private ConnectRunnable() {
        }

        private void initParams(ConnectorResult connectorResult) {
            mConnectorResult = connectorResult;
        }

        @Override
        public void run() {
            mRetryCount++;
            init(mContext, mConnectorResult);
            LogUtils.info(TAG, "init retry count: " + mRetryCount);
        }
    }

    /**
     * Set by init and cleared by unbindQqMusicService; verifyCallerRequest and startQQMusicProcess
     * use it.
     */
    public Context mContext;
    public QServiceConnection mServiceConnection;
    public IQQMusicApi mQqMusicApi;
    /**
     * setConnectListener and processServiceDisconnect drop the listener after notifying it, while
     * connectResult keeps it.
     */
    public IConnectListener mConnectListener;
    /**
     * Counts bind retries and is reset only when init gives up.
     */
    public int mRetryCount = 0;
    /**
     * Whether the last bindQqMusicService call returned true; processServiceDisconnect unbinds
     * only when it is set.
     */
    public boolean mIsBindSuccess = false;
    public IQmusicContent mMusicContent;
    public IQueryDataCallback mQueryDataCallback;
    /**
     * The same list is passed to registerEventListener and unregisterEventListener, so the set
     * that is added is the set that is removed.
     */
    public final List<String> mEventList = Arrays.asList(
            "API_EVENT_PLAY_LIST_CHANGED",
            "API_EVENT_PLAY_SONG_CHANGED",
            "API_EVENT_PLAY_STATE_CHANGED",
            "API_EVENT_MUSIC_BLOCKED_NO_WIFI",
            "API_EVENT_MUSIC_BLOCKED_WIFI_ONLY",
            "API_EVENT_PLAY_MODE_CHANGED",
            "API_EVENT_SONG_FAVORITE_STATE_CHANGED");

    // 是否连接成功
    public AtomicBoolean mIsConnected = new AtomicBoolean(false);
    /**
     * Counts "hi" re-checks for unrecognised result codes; removeAllMsg resets it to 0.
     */
    public int mInitCount = 0;
    /**
     * A single reusable runnable, so removing it before posting leaves at most one bind retry
     * pending.
     */
    public ConnectRunnable mConnectRunnable = new ConnectRunnable();
    public ConnectHandler mConnectHandler = new ConnectHandler(this);
    public IDialogControl mDialogControl = new DialogControlImpl();
    public IQMusicApiEventListenerEx mEventListener = IQMusicApiEventListenerEx.create();

    @Override
    public void setMusicContent(IQmusicContent musicContent) {
        mMusicContent = musicContent;
    }

    @Override
    public void setConnectListener(IConnectListener connectListener) {
        // If already connected, the listener is told at once and then dropped; otherwise it waits
        // for connectResult or processServiceDisconnect.
        mConnectListener = connectListener;
        if (mIsConnected.get()) {
            if (mConnectListener != null) {
                mConnectListener.onQServiceConnected(mIsConnected.get());
                mConnectListener = null;
            }
        }
    }

    /**
     * 连接腾讯音乐服务
     *
     * @param context 上下文
     * @param connectorResult 返回连接结果
     */
    @Override
    public void init(Context context, ConnectorResult connectorResult) {
        if (context == null || connectorResult == null) {
            LogUtils.warn(TAG, "context or connectorResult is null");
            return;
        }
        mContext = context;
        // A successful bind starts the "hi" check at once with code 0, and onServiceConnected
        // posts another when the binder arrives.
        boolean result = bindQqMusicService(connectorResult);
        mIsBindSuccess = result;
        if (result) {
            processServiceConnect(0, connectorResult);
            return;
        }
        // Trace: with mRetryCount at 0, 1 and 2 a retry is queued 150 ms later; the run that
        // raises it to 3 fails again, resets it to 0 and stops, for four bind attempts in total.
        if (mRetryCount >= ERROR_NEED_RETRY_COUNT || mConnectRunnable == null || mConnectHandler == null) {
            LogUtils.warn(TAG, " bindQQMusicService fail");
            mRetryCount = 0;
            return;
        }
        mConnectRunnable.initParams(connectorResult);
        // Removing the runnable first replaces an earlier pending retry instead of adding a second
        // one.
        mConnectHandler.removeCallbacks(mConnectRunnable);
        mConnectHandler.postDelayed(mConnectRunnable, ERROR_RETRY_TIME_DELAY);
    }

    @Override
    public void destroy() {
        // Unbinding here clears mContext, so the unbind inside processServiceDisconnect does
        // nothing, while its event unregistration still has the API.
        unRegisterChangeCallback();
        unRegisterQueryCallback();
        unbindQqMusicService();
        processServiceDisconnect();
    }

    @Override
    public void unRegisterChangeCallback() {
    }

    private boolean bindQqMusicService(ConnectorResult connectorResult) {
        // The explicit package limits the action to components inside QQ Music.
        Intent intent = new Intent(QQ_MUSIC_SERVICE_ACTION);
        intent.setPackage(PACKAGE_NAME_QQ_MUSIC);
        if (mServiceConnection == null) {
            mServiceConnection = new QServiceConnection();
        }
        mServiceConnection.setConnectorResult(connectorResult);
        return ComponentUtils.bindServiceSafely(mContext, intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void unbindQqMusicService() {
        if (mContext != null) {
            ComponentUtils.unbindServiceSafely(mContext, mServiceConnection);
            // Clearing mContext makes a second call a no-op.
            mContext = null;
        }
    }

    /**
     * Unregisters events while mQqMusicApi is still set, unbinds only after a successful bind,
     * tears down the event listener, cancels pending re-checks and reports false once to a waiting
     * listener.
     */
    private void processServiceDisconnect() {
        unregisterEventListener(mEventList);
        if (mIsBindSuccess) {
            unbindQqMusicService();
            mQqMusicApi = null;
            mIsBindSuccess = false;
        }
        if (mEventListener != null) {
            mEventListener.destroy();
        }
        removeAllMsg();
        mIsConnected.set(false);
        if (mConnectListener != null) {
            mConnectListener.onQServiceConnected(mIsConnected.get());
            mConnectListener = null;
        }
        LogUtils.info(TAG, " processServiceDisconnect " + mContext);
    }

    private void processServiceConnect(int code, ConnectorResult connectorResult) {
        if (mMusicContent == null) {
            return;
        }
        // The "code" defaults to 1 when missing, so a reply without a code takes the default retry
        // path.
        mMusicContent.execute("hi", new Bundle(), result -> {
            int hiResult = BundleUtils.getInt(result, "code", 1);
            LogUtils.info(TAG, "processServiceConnect status" + code + " code " + hiResult);
            switch (hiResult) {
                // Pending re-checks are cancelled and mInitCount reset before events and status
                // are set up.
                case 0:
                    removeAllMsg();
                    initMusicStatus(connectorResult);
                    connectResult(connectorResult, hiResult);
                    break;
                case 12:
                    // Only a check entered with code 0 starts QQ Music; the follow-up carries
                    // MSG_CODE_NOT_AGREED (1), so checks repeat every 500 ms without starting it
                    // again for as long as the result stays 12.
                    if (code == 0) {
                        CommonCmd.startQQMusicProcess(mContext, PACKAGE_NAME_QQ_MUSIC);
                    }
                    // Each pass reports the code, so the ConnectorResult can receive the same
                    // non-zero code many times.
                    connectResult(connectorResult, hiResult);
                    sendMessage(MSG_CODE_NOT_AGREED, connectorResult);
                    break;
                case 5:
                    // Codes 0 and 1 send the identity request, so a check that first saw 12 and
                    // now sees 5 still sends it; follow-ups carry MSG_CODE_NO_PERMISSION (2) and
                    // do not send it again.
                    if (code == 0 || code == 1) {
                        verifyCallerRequest();
                    }
                    connectResult(connectorResult, hiResult);
                    sendMessage(MSG_CODE_NO_PERMISSION, connectorResult);
                    break;
                default:
                    // Trace: with mInitCount at 0, 1 and 2 a MSG_CODE_CONNECT check is queued 500
                    // ms later; the fourth unrecognised result finds it at 3, clears the queue,
                    // resets the count and reports the code.
                    if (mInitCount < ERROR_NEED_RETRY_COUNT) {
                        LogUtils.info(TAG, "default processServiceConnect mInitCount " + mInitCount);
                        sendMessage(MSG_CODE_CONNECT, connectorResult);
                        mInitCount++;
                    } else {
                        removeAllMsg();
                        connectResult(connectorResult, hiResult);
                    }
                    break;
            }
        });
    }

    /**
     * Returns early unless both the event listener and the content exist; after registration, the
     * three queries and the folder list request run in that order.
     */
    private void initMusicStatus(ConnectorResult connectorResult) {
        IQMusicApiEventListenerEx eventListener = mEventListener;
        if (eventListener == null) {
            LogUtils.warn(TAG, "eventListener is null");
            return;
        }
        IQmusicContent musicContent = mMusicContent;
        if (musicContent == null) {
            LogUtils.warn(TAG, "musicContent is null");
            return;
        }
        registerEventListener(mEventList);
        musicContent.queryMusicStatus();
        musicContent.queryPlayState();
        musicContent.queryPlayMode();
        getTab(connectorResult);
    }

    /**
     * The ConnectorResult gets the code first; mIsConnected then records whether that code was 0,
     * and the listener, if any, is notified and kept.
     */
    private void connectResult(ConnectorResult connectorResult, int errorCode) {
        connectorResult.connectDraleRiaResultCode(errorCode);
        if (errorCode == 0) {
            mIsConnected.set(true);
        } else {
            mIsConnected.set(false);
        }
        if (mConnectListener == null) {
            return;
        }
        mConnectListener.onQServiceConnected(mIsConnected.get());
    }

    /**
     * Requests page 0 of folder type 0 under folder "0"; its reply also goes through
     * connectResult, so after a successful "hi" the connected flag ends up following the folder
     * list code.
     */
    private void getTab(ConnectorResult connectorResult) {
        LogUtils.info(TAG, "getTab ");
        Bundle bundle = new Bundle();
        bundle.putString("folderId", "0");
        bundle.putInt("folderType", 0);
        bundle.putInt("page", 0);
        if (mMusicContent == null) {
            LogUtils.warn(TAG, "mMusicContent is null");
            return;
        }
        mMusicContent.executeAsync("getFolderList", bundle, new IQQMusicApiCallback.Stub() {
            @Override
            public void onReturn(Bundle result) {
                int code = BundleUtils.getInt(result, "code");
                if (code == 0) {
                    handlePageTab(result);
                }
                connectResult(connectorResult, code);
            }
        });
    }

    /**
     * handle qq music page tab
     *
     * @param result qq music response result
     */
    private void handlePageTab(Bundle result) {
        // The code is checked again with a default of 1, so a bundle without a code is ignored
        // here.
        if (BundleUtils.getInt(result, "code", 1) != 0) {
            return;
        }
        String resultFolderList = BundleUtils.getString(result, "data");
        if (resultFolderList == null) {
            return;
        }
        // The anonymous TypeToken subclass keeps the List<PageTab> element type for Gson; a null
        // or empty list triggers no callback.
        List<PageTab> pageTabs = GsonUtils.fromJson(resultFolderList, new TypeToken<List<PageTab>>() {
        }.getType());
        if (pageTabs == null || pageTabs.isEmpty()) {
            return;
        }
        if (mQueryDataCallback != null) {
            mQueryDataCallback.onQueryPageTabs(new Bundle(), pageTabs);
        }
    }

    /**
     * Registers only when the API is bound and the listener is an AIDL stub; a RemoteException is
     * logged and not rethrown.
     */
    private void registerEventListener(List<String> eventList) {
        Optional.ofNullable(mQqMusicApi).ifPresent(api -> {
            try {
                IQMusicApiEventListenerEx listener = mEventListener;
                if (listener instanceof IQQMusicApiEventListener.Stub) {
                    api.registerEventListener(eventList, (IQQMusicApiEventListener.Stub) listener);
                }
            } catch (RemoteException e) {
                LogUtils.error(TAG, "registerEventListener: " + e.getClass());
            }
        });
    }

    private void unregisterEventListener(List<String> eventList) {
        Optional.ofNullable(mQqMusicApi).ifPresent(api -> {
            try {
                IQMusicApiEventListenerEx listener = mEventListener;
                if (listener instanceof IQQMusicApiEventListener.Stub) {
                    api.unregisterEventListener(eventList, (IQQMusicApiEventListener.Stub) listener);
                }
            } catch (RemoteException e) {
                LogUtils.error(TAG, "unregisterEventListener: " + e.getClass());
            }
        });
    }

    /**
     * Encrypts the current time in milliseconds, then sleeps DELAY_TIME on the thread running the
     * "hi" callback before asking QQ Music to verify this app by app id, package name, cipher text
     * and callback URL.
     */
    private void verifyCallerRequest() {
        String cipherText = OpenIDHelper.getEncryptString(String.valueOf(System.currentTimeMillis()));
        LogUtils.info(TAG, Config.getAppId());
        if (mContext == null) {
            LogUtils.warn(TAG, "verifyCallerRequest mContext is null");
            return;
        }
        delay();
        CommonCmd.verifyCallerIdentity(mContext, Config.getAppId(), mContext.getPackageName(), cipherText,
                Config.getCallbackUrl());
    }

    /**
     * An interrupt ends the wait early and is only logged.
     */
    private void delay() {
        try {
            Thread.sleep(DELAY_TIME);
        } catch (InterruptedException e) {
            LogUtils.error(TAG, "interrupt: " + e.getClass());
        }
    }

    @Override
    public void registerQueryCallback(IQueryDataCallback queryCallback) {
        // The callback stays in the field for handlePageTab and reaches the content only if a
        // content is already set.
        mQueryDataCallback = queryCallback;
        if (mMusicContent != null) {
            mMusicContent.setQueryDataCallback(mQueryDataCallback);
        }
    }

    @Override
    public void unRegisterQueryCallback() {
        mQueryDataCallback = null;
        if (mMusicContent != null) {
            mMusicContent.setQueryDataCallback(null);
        }
    }

    /**
     * Removing earlier messages with the same code leaves at most one pending message per code,
     * each re-running processServiceConnect 500 ms later with that code.
     */
    private void sendMessage(int code, ConnectorResult connectorResult) {
        if (mConnectHandler == null) {
            LogUtils.warn(TAG, "sendMessage mHandler is null");
            return;
        }
        Message msg = mConnectHandler.obtainMessage(code, connectorResult);
        mConnectHandler.removeMessages(code);
        mConnectHandler.sendMessageDelayed(msg, AGREED_RETRY_TIME_DELAY);
    }

    /**
     * The handler itself is kept, so sendMessage and the bind retry in init still work afterwards.
     */
    private void removeAllMsg() {
        // A null token removes every pending callback and message, including a queued bind retry.
        if (mConnectHandler != null) {
            mConnectHandler.removeCallbacksAndMessages(null);
        }
        mInitCount = 0;
    }

    @Override
    public void registerChangeCallback(MusicDataChangeListener changeCallback) {
        // Without a content, the listener is not stored anywhere.
        if (mMusicContent == null) {
            return;
        }
        mMusicContent.setMusicDataChangeListener(changeCallback);
    }
}
