/*
 * Sends the voice assistant's state to the connected car as command 505 and passes each sent state
 * to the callbacks in the list. initDataChannel resets the cached state and registers with the
 * voice capability proxy. Its listening, thinking and tts calls map to state 1, and idle maps to
 * state 0. setVoiceStateToDevice drops repeats, so the car hears only changes. releaseDataChannel
 * resets the state, empties the callbacks and unregisters.
 */
package app.evravio;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.base.listener.OnVoiceStateListener;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.mdmp.cardata.thirdservice.interfaces.VoiceFocusStateCallBack;
import com.huawei.hicar.mdmp.cardata.voicefocus.interfaces.IVoiceFocusMgr;

import app.util3.DraleRiaLog;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import proxy.VoiceCapabilityProxy;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class EvraVioManager implements IVoiceFocusMgr, ICarDataChannel, OnVoiceStateListener {
    /**
     * -1 means nothing has been sent yet, so after init or release the next state of 0 or 1 always
     * goes out.
     */
    private int voiceState;
    /**
     * Copy-on-write iteration works on a snapshot, so changing the list during a notify does not
     * throw.
     */
    private CopyOnWriteArrayList<VoiceFocusStateCallBack> callbacks = new CopyOnWriteArrayList<>();

    private void notifyEvraVioStateChanged(int evraVioState) {
        Iterator<VoiceFocusStateCallBack> it = this.callbacks.iterator();
        while (it.hasNext()) {
            it.next().onEvraVioStateChanged(evraVioState);
        }
    }

    @Override
    public void initDataChannel() {
        this.voiceState = -1;
        VoiceCapabilityProxy.getInstance().registerVoiceStateListenerCallback(this);
    }

    @Override
    public void thinking() {
        setVoiceStateToDevice(1);
    }

    @Override
    public void releaseDataChannel() {
        this.voiceState = -1;
        this.callbacks.clear();
        VoiceCapabilityProxy.getInstance().unRegisterVoiceStateListenerCallback(this);
    }

    @Override
    public void idle() {
        setVoiceStateToDevice(0);
    }

    @Override
    public void tts() {
        setVoiceStateToDevice(1);
    }

    @Override
    public void setVoiceStateToDevice(int state) {
        // For example, tts sets 1 and a later listening call returns here, while idle then sends
        // 0.
        if (state == this.voiceState) {
            return;
        }
        // The state is cached before the send, so if the JSON step throws, a repeat of this state
        // is still skipped.
        this.voiceState = state;
        DraleRiaLog.info("EvraVioMgrImpl ", "new voice state=" + state);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("voiceState", state);
            // The payload is, for example, {"voiceState":1} as UTF-8 bytes, sent on the same type
            // that getDataChannelType reports.
            ConnectionManager.getInstance().notifyCommandToCar(505, jsonObject.toString().getBytes(CommonUtil.UTF8));
            notifyEvraVioStateChanged(this.voiceState);
        } catch (JSONException e) {
            DraleRiaLog.error("EvraVioMgrImpl ", "set voice state exception");
        }
    }

    @Override
    public int getDataChannelType() {
        return 505;
    }

    @Override
    public int getEvraVioState() {
        return this.voiceState;
    }

    @Override
    public void listening() {
        setVoiceStateToDevice(1);
    }

    public void onDataReceive(DMSDPDevice device, int dataType, byte[] data) {
    }
}
