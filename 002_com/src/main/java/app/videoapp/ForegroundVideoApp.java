/*
 * Tracks whether a video app is in the foreground on the phone and reports each change to the car
 * over data channel 533. It learns of top-app changes through its TopAppCallback registration,
 * made in initDataChannel after an initial not-foreground status is sent. A return to the launcher
 * is treated as a switch to an empty package. The volatile flag keeps the last reported state, so
 * only transitions are sent. Messages arriving from the car on this channel are parsed only to log
 * their RespCode.
 */
package app.videoapp;

import android.text.TextUtils;

import app.status.ThirdPartyAppStatusManager;
import app.util3.DraleRiaLog;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;

import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class ForegroundVideoApp implements TopAppCallback, ICarDataChannel {
    /**
     * Holds the last status sent to the car and is written only in notifyVideoStatus.
     */
    private volatile boolean videoAppForeground = false;

    private boolean isVideoAppPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // This package is excluded before the app lookup, whatever its type in the default app
        // list.
        if (TextUtils.equals("com.huawei.prilavia", packageName)) {
            return false;
        }
        Optional<AppInfo> appByPackageName = CarDefaultAppManager.getInstance().getAppByPackageName(packageName);
        if (!appByPackageName.isPresent()) {
            return false;
        }
        // The lookup result must name the same package and have type 6. A mismatched package or
        // any other type counts as not a video app.
        if (!TextUtils.equals(appByPackageName.get().getPackageName(), packageName) || appByPackageName.get().getType() != 6) {
            return false;
        }
        return true;
    }

    private void notifyVideoStatus(String packageName, boolean isForeground) {
        // The flag is set before the message is built, so it still changes if building the JSON
        // throws.
        videoAppForeground = isForeground;
        JSONObject statusJson = new JSONObject();
        try {
            if (isForeground) {
                statusJson.put("status", 1);
            } else {
                statusJson.put("status", 0);
            }
            statusJson.put("appType", "video");
            statusJson.put("appName", packageName);
        } catch (JSONException e) {
            DraleRiaLog.debug("ForgroundVideoAppImpl ", "notify exception");
        }
        String jsonString = statusJson.toString();
        if (!TextUtils.isEmpty(jsonString)) {
            // The status is encoded with CommonUtil.UTF8 and sent as command 533, the same number
            // that getDataChannelType returns.
            ConnectionManager.getInstance().notifyCommandToCar(533, jsonString.getBytes(CommonUtil.UTF8));
        } else {
            DraleRiaLog.debug("ForgroundVideoAppImpl ", "notify data is empty");
        }
    }

    private void onAppForegroundChanged(String packageName) {
        boolean isVideoAppPackage = isVideoAppPackage(packageName);
        DraleRiaLog.debug("ForgroundVideoAppImpl ", "isForground : " + isVideoAppPackage + " mIsVedioAppForground : " + videoAppForeground + " appName : " + packageName);
        // Sends only on a change. For example, video app A then video app B gives one notify for A
        // and none for B. A non-video app C after either then sends status 0 with C's name.
        if (!isVideoAppPackage) {
            if (!videoAppForeground) {
                return;
            }
        } else if (videoAppForeground) {
            return;
        }
        notifyVideoStatus(packageName, isVideoAppPackage);
    }

    private void parseCommand(String command) {
        if (TextUtils.isEmpty(command)) {
            DraleRiaLog.warn("ForgroundVideoAppImpl ", "command is empty");
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(command);
            // getInt throws when RespCode is missing or cannot be read as an int, which lands in
            // the catch and is logged.
            DraleRiaLog.debug("ForgroundVideoAppImpl ", "parseCommandFromCar respCode : " + jsonObject.getInt("RespCode"));
        } catch (JSONException e) {
            DraleRiaLog.error("ForgroundVideoAppImpl ", "parseCommandFromCar exception");
        }
    }

    @Override
    public void initDataChannel() {
        // Status 0 with an empty name is sent before registering, so the car starts from
        // not-foreground even if no app change follows.
        notifyVideoStatus("", false);
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(this);
    }

    public void onDataReceive(DMSDPDevice device, int dataType, byte[] bytes) {
        DraleRiaLog.debug("ForgroundVideoAppImpl ", "onDataReceive code :" + dataType);
        // The device is not used beyond this check, but a null device still causes the data to be
        // dropped.
        if (device == null || bytes == null) {
            DraleRiaLog.warn("ForgroundVideoAppImpl ", "onDataReceive DMSDPDevice or bytes is null");
            return;
        }
        Optional<String> bytesToString = CommonUtil.bytesToString(bytes);
        if (!bytesToString.isPresent()) {
            DraleRiaLog.warn("ForgroundVideoAppImpl ", "dataStr is not present");
        } else {
            parseCommand(bytesToString.get());
        }
    }

    @Override
    public int getDataChannelType() {
        return 533;
    }

    @Override
    public void notifyBackToLauncher(int transitMode, int cmd) {
        // An empty name is never a video app, so this sends status 0 only when a video app was
        // marked foreground.
        onAppForegroundChanged("");
    }

    @Override
    public void releaseDataChannel() {
        // videoAppForeground is not reset here. A later initDataChannel still sends status 0
        // explicitly, which also sets the flag back to false.
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(this);
    }

    @Override
    public void setTopActivityApp(String topAppPackageName, int displayCompactType) {
        onAppForegroundChanged(topAppPackageName);
    }
}
