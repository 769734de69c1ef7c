/*
 * Lets the car turn the phone screen on or off over data channel 521, and keeps a cached copy of
 * the phone's screen state. operDeviceScreen sends a JSON command through ConnectionManager, marks
 * a user action as pending and posts a one-second timeout on a background HandlerThread.
 * onDataReceive parses JSON replies, and handleReplyInfo offers each reply first to ability
 * handling, then to operation-response handling, then to screen-change handling. The pending
 * action ends when a matching response arrives or the timeout fires, and either one reports
 * success or failure to the ResponseCallback. initDataChannel must run before a timeout can be
 * scheduled, and releaseDataChannel resets state and stops the thread.
 */
package devicescreen;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import app.util3.DraleRiaLog;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.base.responsecallbck.ResponseCallback;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.mdmp.cardata.operdevicescreen.interfaces.IOperDeviceScreen;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

/**
 * 操作手机 亮灭屏能力
 *
 */
public class OperDeviceScreenController implements IOperDeviceScreen, ICarDataChannel {
    private static final String TAG = "OperDeviceScreenImpl ";
    //亮灭屏动作类型 error类型
    private static final int ERROR_TYPE = 0;
    // 亮灭屏动作类型 灭屏
    private static final int OPER_SCREN_OFF = 2;
    //亮灭屏动作类型 亮屏
    private static final int OPER_SCREN_ON = 1;
    //获取超时时间 1s
    private static final int ACQUIRE_TIME_OUT = 1000;
    //操作亮灭屏 成功
    private static final int OPERATE_SUCC = 100000;
    //超时
    private static final int OPERATE_FAIL = 100004;
    // 注册到mdmp data channel
    private static final int DATA_CHANNEL_TYPE = 521;
    //是否支持亮灭屏指令
    private boolean mIsSupport = true;
    //缓存手机当前的亮灭屏状态，以便同步相同状态下一次点击操作
    private int mScreenState = ERROR_TYPE;
    //目标状态，时序是点击后到返回才修改手机状态
    private int mTargetState = ERROR_TYPE;
    //是否处于等待超时状态
    private boolean mIsUserActing;
    // 回调
    private ResponseCallback mCallback;
    // 线程，负责异步服务
    private HandlerThread mHandlerThread;
    // 超时回调线程
    private Optional<Handler> mHandler = Optional.empty();

    /**
     * 用户点击超时回调
     */
    private final Runnable mAcquireTimeout = this::onReplyTimeout;

    /**
     * Starts a background thread and wraps its looper in a Handler. Android returns a null looper
     * when the thread is not alive, and this method then returns empty. The handler is used only
     * to schedule and cancel the reply timeout.
     */
    private Optional<Handler> createHandler() {
        mHandlerThread = new HandlerThread("mdmp-operDevice", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();

        Looper looper = mHandlerThread.getLooper();
        if (looper == null) {
            return Optional.empty();
        } else {
            return Optional.of(new Handler(looper));
        }
    }

    /**
     * Returns false only when the ability field is 0 (absent, since optInt defaults to 0), so the
     * reply can be passed on. Any other value consumes the reply. Support needs ability 1 and a
     * non-zero screenState; for example ability 1 with screenState 2 means supported with the
     * screen cached as off. Ability 2 marks the feature unsupported and leaves the cache
     * unchanged.
     */
    private boolean handleAbility(int isSupportAbility, int screenState) {
        if (isSupportAbility == ERROR_TYPE) {
            return false;
        }
        if (isSupportAbility != OPER_SCREN_ON || screenState == ERROR_TYPE) {
            mIsSupport = false;
            return true;
        } else {
            mIsSupport = true;
        }
        if (screenState == OPER_SCREN_ON) {
            mScreenState = OPER_SCREN_ON;
        } else {
            mScreenState = OPER_SCREN_OFF;
        }
        return true;
    }

    /**
     * A response of 0 means the reply carries no response, so it falls through. With no pending
     * action the reply is consumed and dropped, as happens when it arrives after the timeout.
     * Codes other than 100000 and 100004 also fall through to updateScreenState.
     */
    private synchronized boolean handleResponse(int opertaResponse) {
        if (opertaResponse == ERROR_TYPE) {
            return false;
        }
        if (!mIsUserActing) {
            DraleRiaLog.debug(TAG, "not user act or info is too late");
            return true;
        }
        if (!mHandler.isPresent() || (opertaResponse != OPERATE_SUCC && opertaResponse != OPERATE_FAIL)) {
            return false;
        }
        // Cancels the pending timeout so that a stale timer cannot fail a later operation that
        // starts before it would have fired.
        mHandler.get().removeCallbacks(mAcquireTimeout);
        if (opertaResponse == OPERATE_SUCC) {
            mScreenState = mTargetState;
        }
        notifyResult(opertaResponse);
        return true;
    }

    /**
     * Returns true when the request is answered locally, without contacting the phone. mCallback
     * must already be set, which operDeviceScreen does before calling this.
     */
    private boolean checkPreconditions(int state) {
        if (!mIsSupport) {
            // 手机版本不支持此项操作
            mCallback.notSupport();
            return true;
        }
        if (state == mScreenState) {
            DraleRiaLog.debug(TAG, "already in state = " + mScreenState);
            mCallback.alreadyAtState();
            return true;
        }
        return false;
    }

    /**
     * Each handler returns true once it has consumed the reply, so a reply that carries a non-zero
     * ability field is never read as a response or as a screen change.
     */
    private void handleReplyInfo(int isSupportAbility, int screenState, int operaResponse, int screenChangeState) {
        DraleRiaLog.debug(TAG, "ability = " + isSupportAbility + ", screen state = " + screenState
                + ",response = " + operaResponse + ",screenStateChange = " + screenChangeState);
        // 收到亮灭屏能力查询的响应
        if (handleAbility(isSupportAbility, screenState)) {
            return;
        }
        // 收到亮灭屏操作的响应
        if (handleResponse(operaResponse)) {
            return;
        }
        // 手机亮灭屏状态发生改变
        updateScreenState(screenChangeState);
    }

    /**
     * A value of 0 means no change was reported. A value of 1 means the screen is on, and any
     * other non-zero value is cached as off.
     */
    private void updateScreenState(int screenChangeState) {
        if (screenChangeState == ERROR_TYPE) {
            return;
        }
        if (screenChangeState == OPER_SCREN_ON) {
            mScreenState = OPER_SCREN_ON;
        } else {
            mScreenState = OPER_SCREN_OFF;
        }
    }

    /**
     * Runs on the handler thread. It is synchronized with handleResponse so that a reply and the
     * timeout cannot both report a result. mTargetState is not committed here, so the cached state
     * stays as it was.
     */
    private synchronized void onReplyTimeout() {
        if (!mIsUserActing) {
            return;
        }
        DraleRiaLog.debug(TAG, "don't get reply after one second");
        notifyResult(OPERATE_FAIL);
    }

    /**
     * Clears the pending flag before the callback runs, so the next operDeviceScreen request is
     * accepted. Any result other than 100000 is reported as a failure.
     */
    private void notifyResult(int result) {
        mIsUserActing = false;
        if (mCallback == null) {
            DraleRiaLog.warn(TAG, "call back is null");
            return;
        }
        if (result == OPERATE_SUCC) {
            mCallback.operateSuccess();
        } else {
            mCallback.operateFail();
        }
    }

    /**
     * mIsSupport starts false here, even though its field default is true. Every request therefore
     * gets notSupport until an ability reply with ability 1 and a non-zero state arrives.
     */
    private void reset() {
        mIsUserActing = false;
        mIsSupport = false;
        mScreenState = ERROR_TYPE;
        mTargetState = ERROR_TYPE;
        mCallback = null;
    }

    /**
     * An existing handler is reused, so calling this again does not start a second thread.
     */
    @Override
    public void initDataChannel() {
        reset();
        if (!mHandler.isPresent()) {
            mHandler = createHandler();
        }
    }

    /**
     * Data from a null device or from another channel type is ignored. Missing keys read as 0, and
     * each handler treats 0 as absent. Malformed JSON is logged and leaves all state unchanged.
     */
    public void onDataReceive(DMSDPDevice dorvotixDevice, int dataType, byte[] command) {
        if (dorvotixDevice == null || dataType != getDataChannelType()) {
            return;
        }
        DraleRiaLog.debug(TAG, "type = " + dataType + ",cache screen state = " + mScreenState);
        Optional<String> result = CommonUtil.bytesToString(command);
        if (!result.isPresent()) {
            DraleRiaLog.warn(TAG, "command is empty");
            return;
        }
        try {
            JSONObject msdpInformation = new JSONObject(result.get());
            int isSupportAbility = msdpInformation.optInt("isSupportAbility");
            int screenState = msdpInformation.optInt("screenState");
            int operateResponse = msdpInformation.optInt("response");
            int screenStateChange = msdpInformation.optInt("screenStateChange");
            handleReplyInfo(isSupportAbility, screenState, operateResponse, screenStateChange);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "get operate screen exception");
        }
        DraleRiaLog.debug(TAG, "mScreen state = " + mScreenState);
    }

    /**
     * A request made while an action is pending, or with a null callback, is dropped without any
     * callback. If no handler exists, no timeout is posted.
     */
    @Override
    public void operDeviceScreen(int deviceScreenOper, ResponseCallback callback) {
        // 一个超时判断期间，不响应其他的用户操作
        if (mIsUserActing || callback == null) {
            return;
        }
        mCallback = callback;
        if (checkPreconditions(deviceScreenOper)) {
            return;
        }
        JSONObject msdpInformation = new JSONObject();
        try {
            msdpInformation.put("deviceScreenOper", deviceScreenOper);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "oper screen exception");
            mCallback.operateFail();
            return;
        }
        // The flag is set only after the JSON is built, so a build failure leaves the controller
        // free for the next request.
        mIsUserActing = true;
        DraleRiaLog.debug(TAG, "uer oper screen : " + deviceScreenOper);
        ConnectionManager.getInstance().notifyCommandToCar(DATA_CHANNEL_TYPE, msdpInformation.toString().getBytes(
                CommonUtil.UTF8));
        mTargetState = deviceScreenOper;
        if (mHandler.isPresent()) {
            mHandler.get().postDelayed(mAcquireTimeout, ACQUIRE_TIME_OUT);
        }
    }

    /**
     * Sends a state query on the same channel and takes no callback. The answer comes back through
     * onDataReceive as an ability reply.
     */
    @Override
    public void queryScreenState() {
        JSONObject msdpInformation = new JSONObject();
        try {
            msdpInformation.put("queryScreenState", "state");
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "oper screen exception");
            return;
        }
        DraleRiaLog.debug(TAG, "query state");
        ConnectionManager.getInstance().notifyCommandToCar(DATA_CHANNEL_TYPE, msdpInformation.toString().getBytes(
                CommonUtil.UTF8));
    }

    /**
     * Pending timeouts are removed and the handler is dropped before the thread quits. A later
     * initDataChannel therefore creates a fresh thread.
     */
    @Override
    public void releaseDataChannel() {
        reset();
        if (mHandler.isPresent()) {
            mHandler.get().removeCallbacksAndMessages(null);
        }
        mHandler = Optional.empty();
        if (mHandlerThread == null) {
            DraleRiaLog.warn(TAG, "HandlerThread is null");
            return;
        }
        mHandlerThread.quitSafely();
        mHandlerThread = null;
    }

    /**
     * The same type is used both to filter incoming data and to address outgoing commands.
     */
    @Override
    public int getDataChannelType() {
        return DATA_CHANNEL_TYPE;
    }
}
