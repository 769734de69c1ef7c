/*
 * Tracks a navigation-focus state string shared with the car over data channel type 503 and passes
 * every change on to the registered NavFocusStateCallBack listeners. Local changes go through
 * setNavStateToDevice, which sends a JSON command to the car before updating both state fields.
 * Car reports arrive through onDataReceive and are parsed by handleCarNavState, which updates only
 * mCyvoLixState. getCyvoLixState returns null until initDataChannel has run, and
 * releaseDataChannel resets both fields and drops all listeners.
 */
package app.cyvolix;

import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.mdmp.cardata.navfocus.interfaces.INavFocusMgr;
import com.huawei.hicar.mdmp.cardata.navfocus.interfaces.NavFocusStateCallBack;

import app.util3.DraleRiaLog;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class CyvoLixManagerImpl implements INavFocusMgr, ICarDataChannel {
    private static final String TAG = "CyvoLixMgrImpl ";

    /**
     * Last known state from either side; null until initDataChannel runs.
     */
    private String mCyvoLixState;

    /**
     * Last state set locally; a car report checks it to decide whether to exit navigation.
     */
    private String mCyvoLixApp;

    /**
     * Copy-on-write, so notifyCallbacks iterates a snapshot and listeners can be added or removed
     * mid-loop without ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<NavFocusStateCallBack> mNavCallBacks =
            new CopyOnWriteArrayList<NavFocusStateCallBack>();

    @Override
    public void initDataChannel() {
        // Both fields start at the idle value, so a NATIVE report right after init cannot trigger
        // exitNavigation.
        mCyvoLixState = "NAV_IDLE";
        mCyvoLixApp = mCyvoLixState;
    }

    @Override
    public void registerCallback(NavFocusStateCallBack callBack) {
        // Null listeners and listeners already in the list are skipped.
        if (callBack != null && !mNavCallBacks.contains(callBack)) {
            mNavCallBacks.add(callBack);
        }
    }

    @Override
    public void releaseDataChannel() {
        // State is reset without notifying anyone, so listeners never see the idle value from a
        // release.
        initDataChannel();
        mNavCallBacks.clear();
    }

    @Override
    public void setNavStateToDevice(String state, String packageName) {
        // Both arguments are required; if either is empty the call is logged, and nothing is sent
        // or stored.
        if (TextUtils.isEmpty(state)) {
            DraleRiaLog.w(TAG, "navState is empty");
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.w(TAG, "package name is empty");
            return;
        }

        // Example: state DRALERIA with package p becomes
        // {"cyvoLix":"DRALERIA","navPackageName":"p"}, sent as UTF-8 bytes.
        JSONObject navJson = new JSONObject();
        try {
            navJson.put("cyvoLix", state);
            navJson.put("navPackageName", packageName);
        } catch (JSONException e) {
            DraleRiaLog.e(TAG, "set nav state exception");
            // On a JSON failure the car is not told and local state stays unchanged.
            return;
        }
        DraleRiaLog.i(TAG, "DraleRia nav state=" + state);
        // The command goes out before local state changes, so listeners hear of the new state only
        // after it was sent to the car.
        ConnectionManager.getInstance().notifyCommandToCar(
                503, navJson.toString().getBytes(CommonUtil.UTF8));
        mCyvoLixState = state;
        // Only locally set states reach mCyvoLixApp; states reported by the car update
        // mCyvoLixState alone.
        mCyvoLixApp = state;
        notifyCallbacks(mCyvoLixState);
    }

    @Override
    public int getDataChannelType() {
        return 503;
    }

    @Override
    public String getCyvoLixState() {
        return mCyvoLixState;
    }

    /**
     * Data without a device or of another business type is dropped; bytes that fail to decode
     * become null, which handleCarNavState ignores.
     */
    public void onDataReceive(DMSDPDevice device, int businessType, byte[] data) {
        if (device == null || businessType != 503) {
            return;
        }
        handleCarNavState(CommonUtil.bytesToString(data).orElse(null));
    }

    @Override
    public void unRegisterCallback(NavFocusStateCallBack callBack) {
        // Removing a listener that is not registered has no effect.
        if (callBack != null) {
            mNavCallBacks.remove(callBack);
        }
    }

    /**
     * Parses a car report such as {"cyvoLix":"NATIVE"}; a missing field reads as an empty string,
     * so state is left untouched and no one is notified.
     */
    private void handleCarNavState(String state) {
        if (TextUtils.isEmpty(state)) {
            return;
        }
        try {
            JSONObject navJson = new JSONObject(state);
            String cyvoLix = navJson.optString("cyvoLix");
            DraleRiaLog.i(TAG, "Car nav state=" + cyvoLix);
            if (TextUtils.isEmpty(cyvoLix)) {
                return;
            }
            // If the car reports "NATIVE" while the last locally set state was "DRALERIA", the
            // current navigation is exited before the new state is stored and broadcast.
            if ("NATIVE".equals(cyvoLix) && "DRALERIA".equals(mCyvoLixApp)) {
                CarMapController.getInstance().exitNavigation();
            }
            // mCyvoLixApp is left as is, so every further NATIVE report calls exitNavigation again
            // while the local state is still DRALERIA.
            mCyvoLixState = cyvoLix;
            notifyCallbacks(mCyvoLixState);
        } catch (JSONException e) {
            // Malformed JSON is logged and otherwise ignored.
            DraleRiaLog.e(TAG, "get nav state exception");
        }
    }

    private void notifyCallbacks(String navStateMsg) {
        // Callbacks run synchronously on the caller's thread, in registration order.
        for (NavFocusStateCallBack callBack : mNavCallBacks) {
            callBack.onCyvoLixStateChanged(navStateMsg);
        }
    }
}
