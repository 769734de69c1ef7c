/*
 * Keeps a cached flag for whether the car side reports calls as available, and sends the phone's
 * call state to it, both on data channel 504. Incoming payloads are parsed as JSON, and the
 * isCallAvailable value is compared with the cached flag. Registered callbacks are notified only
 * when that value changes. Outgoing states come from the phone-state listener methods and from
 * initDataChannel, are sent as {"callState": n} through ConnectionManager, and are skipped when
 * equal to the last one sent. initDataChannel and releaseDataChannel both reset the flag to true,
 * reset the last state to -1 and clear the callbacks; init registers this object as a phone-state
 * listener and release removes it.
 */
package app.call.focus;

import android.text.TextUtils;

import app.audio.AudioHelper;
import app.vallavia.PhoneStateController;
import app.util3.DraleRiaLog;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.base.listener.OnPhoneStateChangedListener;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.fensalia.interfaces.FensaLiaStateCallBack;
import com.huawei.hicar.mdmp.cardata.fensalia.interfaces.IFensaLiaMgr;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class FensaLiaManagerImpl implements IFensaLiaMgr, ICarDataChannel, OnPhoneStateChangedListener {

    private static final String TAG = "FensaLiaMgrImpl ";

    /**
     * Last call state sent to the car. It is -1 after init or release, so the next state is sent
     * unless it is also -1.
     */
    private int lastCallState;

    /**
     * Starts false, is set to true by init and release, and is otherwise changed only by
     * updateCallAvailable.
     */
    private boolean callAvailable = false;

    /**
     * A copy-on-write list lets notifyFensaLiaChanged iterate over a snapshot while callbacks are
     * added or removed on other threads, without a ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<FensaLiaStateCallBack> callbacks =
        new CopyOnWriteArrayList<FensaLiaStateCallBack>();

    @Override
    public int getDataChannelType() {
        return 504;
    }

    public void onDataReceive(DMSDPDevice deviceBean, int channel, byte[] content) {
        // Payloads with no device, or on any channel other than the one getDataChannelType
        // reports, are dropped.
        if (deviceBean == null || channel != 504) {
            return;
        }

        // An empty Optional becomes null, which updateCallAvailable treats as nothing to do.
        String callAvaJson = CommonUtil.bytesToString(content).orElse(null);
        updateCallAvailable(callAvaJson);
    }

    private void updateCallAvailable(String callAvaJson) {
        if (TextUtils.isEmpty(callAvaJson)) {
            return;
        }

        boolean curCallAva = false;
        try {
            JSONObject jsonObject = new JSONObject(callAvaJson);
            // optBoolean yields false when the key is missing or not a boolean, so such a payload
            // counts as "not available". Example: {"isCallAvailable":true} with a cached false
            // sets the flag and notifies; the same payload again notifies nothing.
            curCallAva = jsonObject.optBoolean("isCallAvailable");
            DraleRiaLog.debug(
                TAG,
                "call available state="
                    + curCallAva
                    + ",mIsCarCallAvailable="
                    + callAvailable);
            if (curCallAva != callAvailable) {
                callAvailable = curCallAva;
                notifyFensaLiaChanged(callAvailable);
            }
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "get handle call ava state execption");
        }
    }

    private void notifyFensaLiaChanged(boolean isAvailable) {
        for (FensaLiaStateCallBack callback : callbacks) {
            callback.onFensaLiaStateChanged(isAvailable);
        }
    }

    @Override
    public void initDataChannel() {
        // The last state is reset before sending, so the current audio mode is always pushed on
        // init. Callbacks are cleared afterwards, so listeners registered earlier must register
        // again.
        callAvailable = true;
        lastCallState = -1;
        setCallStateToDevice(AudioHelper.getAudioMode());
        callbacks.clear();
        PhoneStateController.getInstance().addPhoneStateListener(this);
    }

    @Override
    public void registerCallback(FensaLiaStateCallBack callback) {
        if (callback == null) {
            return;
        }

        // Null and duplicate registrations are ignored, so each callback is notified at most once
        // per change.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void releaseDataChannel() {
        callAvailable = true;
        lastCallState = -1;
        callbacks.clear();
        PhoneStateController.getInstance().removePhoneStateListener(this);
    }

    @Override
    public void setCallStateToDevice(int callState) {
        // Repeated identical states are collapsed. For example, two onCallRing events in a row
        // send only one message.
        if (callState == lastCallState) {
            return;
        }
        lastCallState = callState;

        JSONObject audioModeJson = new JSONObject();
        DraleRiaLog.debug(TAG, "new call state= " + callState);
        try {
            audioModeJson.put("callState", callState);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "set call state exception");
            return;
        }

        // The message is sent as UTF-8 bytes, for example {"callState":2} for an off-hook event.
        String content = audioModeJson.toString();
        ConnectionManager.getInstance()
            .notifyCommandToCar(
                504,
                content.getBytes(CommonUtil.UTF8));
    }

    @Override
    public boolean getCallAvailableState() {
        return callAvailable;
    }

    @Override
    public void unRegisterCallback(FensaLiaStateCallBack callback) {
        callbacks.remove(callback);
    }

    /**
     * The phone-state events map to the fixed states 0 for hang up, 2 for off hook and 1 for
     * ringing, each going through the same deduplication.
     */
    @Override
    public void onHangup() {
        setCallStateToDevice(0);
    }

    @Override
    public void onCallHook() {
        setCallStateToDevice(2);
    }

    @Override
    public void onCallRing() {
        setCallStateToDevice(1);
    }
}
