/*
 * Bridges a wakeup engine's callbacks to the voice client. baseListener, handed out by
 * getBaseWakeupListener, receives engine events, reports init success and errors to the center
 * callback, and forwards successful wakeups to every registered VoiceWakeupListener. The center
 * callback comes from addCenterCallback and is skipped while null. Listeners live in a
 * copy-on-write list, so they can be added or removed while a wakeup is being delivered.
 */
package app.wakeup;

import android.content.Intent;

import com.huawei.hiassistant.platform.base.northinterface.wakeup.BaseWakeupListener;
import com.huawei.hicar.voicesdk.client.VoiceWakeupListener;
import com.huawei.hicar.voicesdk.wakeup.IVoiceClientWakeupCallback;
import com.huawei.hicar.voicesdk.wakeup.IWakeupClient;

import app.util3.DraleRiaLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WakeupClientImpl implements IWakeupClient {
    private List<VoiceWakeupListener> listeners = new CopyOnWriteArrayList<>();

    private IVoiceClientWakeupCallback centerCallback;

    private BaseWakeupListener baseListener = new BaseWakeupListener() {
        @Override
        public void onError(int errorCode, String message) {
            DraleRiaLog.warn("BaseWakeupImpl ", "error code: " + errorCode
                + " error message:" + message);
            // Error codes -2 and -5 are only logged; any other code asks the center callback to
            // recycle the wakeup engine.
            if (!(errorCode == -2
                || errorCode == -5)) {
                if (null != centerCallback) {
                    centerCallback.recycleWakeupEngine();
                }
            }
        }

        @Override
        public void onInit(String message) {
            DraleRiaLog.info("BaseWakeupImpl ", "register success");
            if (null != centerCallback) {
                centerCallback.setWakeupEngineSuccess(true);
            }
        }

        @Override
        public void onWakeup(boolean result, String wakeupInfo) {
            DraleRiaLog.info("BaseWakeupImpl ", "wakeup result is " + result);
            // A failed wakeup is logged with its info and not delivered to any listener.
            if (!result) {
                DraleRiaLog.warn("BaseWakeupImpl ", "wakeup result is failed, wakeupInfo = "
                        + wakeupInfo);
                return;
            }

            for (VoiceWakeupListener listener : listeners) {
                listener.onWakeup(wakeupInfo);
            }
        }
    };

    @Override
    public void addVoiceWakeupListener(VoiceWakeupListener listener) {
        // Null and any listener already present by equals are ignored, so each listener is
        // notified once per wakeup.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public Intent createWakeupIntent() {
        Intent intent = new Intent();
        // The intent carries only these extras, with no action or component set.
        intent.putExtra("wakeup_mode", "drive_mode");
        intent.putExtra("type_list", new String[]{
                "phoneBracketMic",
                "phoneMic",
                "phonePowerKey"
        });
        return intent;
    }

    @Override
    public void addCenterCallback(IVoiceClientWakeupCallback callback) {
        // A later call replaces the earlier callback, and passing null stops init and error
        // reporting.
        centerCallback = callback;
    }

    @Override
    public BaseWakeupListener getBaseWakeupListener() {
        return baseListener;
    }

    @Override
    public void removeVoiceWakeupListener(VoiceWakeupListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}
