/*
 * Checks, by reflection on the HwAudioPolicyMix class, which scene audio policy features the
 * device offers, and caches the answers in three flags on a lazily created singleton. The
 * constructor runs init, which first requires two permissions and then probes the mix-session
 * methods. The stream-policy and mic-switch probes run only when that mix probe succeeds, so all
 * three flags stay false without the permissions. No probe invokes a method; each only looks it
 * up. syncStreamPolicy uses the cached stream flag, then reads the current device's detail and
 * resets its open-stream-policy marker.
 */
package app.audio;

import android.content.Context;
import android.content.pm.PackageManager;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.devices.DeviceInfoManager;
import app.util3.DraleRiaLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Audio streaming policy control
 *
 */
public class AudioStreamPolicyControl {
    private static final String TAG = "-AudioStreamPolicyControl ";

    /**
     * Detail value marking the stream policy as opened; syncStreamPolicy compares it with a plain
     * equals, so a null detail never matches.
     */
    private static final String VALUE_OPEN_STREAM_POLICY = "1";

    /**
     * The same key is used to read the device detail and to write the reset value through
     * DeviceInfoManager.
     */
    private static final String OPEN_STREAM_POLICY = "isOpenStreamPolicy";

    /**
     * Created in getInstance and cleared in release, both under the class lock.
     */
    private static AudioStreamPolicyControl instance;

    /**
     * Stays false when either permission is missing; streamPolicySupported and switchMicSupported
     * are only probed once this is true.
     */
    private boolean mixPolicySupported = false;

    private boolean streamPolicySupported = false;

    private boolean switchMicSupported = false;

    private AudioStreamPolicyControl() {
        init();
    }

    /**
     * Synchronized so concurrent first callers share one instance and the reflection probes run
     * once.
     */
    public static synchronized AudioStreamPolicyControl getInstance() {
        if (instance == null) {
            instance = new AudioStreamPolicyControl();
        }
        return instance;
    }

    /**
     * Looks up createScenePolicySession(int, Context) and destroyScenePolicySession(int); a
     * missing class or signature is logged and yields false.
     */
    private boolean reflectMixPolicy() {
        try {
            Class<?> hwAudioPolicyMix = Class.forName("com.huawei.android.media.HwAudioPolicyMix");
            Method createMethod = hwAudioPolicyMix.getMethod("createScenePolicySession", new Class[]{int.class,
                    Context.class});
            Method destroyMethod = hwAudioPolicyMix.getMethod("destroyScenePolicySession", new Class[]{int.class});
            if (createMethod != null && destroyMethod != null) {
                DraleRiaLog.debug(TAG, "-Audio reflect create or destroy mix method success");
                return true;
            }
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            DraleRiaLog.error(TAG, "-Audio reflect create or destroy mix method error ");
        }
        return false;
    }

    private boolean checkStreamPolicyMethod() {
        boolean result = reflectStreamPolicy();
        DraleRiaLog.debug(TAG, "-Audio stream policy method = " + result);
        return result;
    }

    private boolean checkSwitchMicMethod() {
        boolean result = reflectSwitchMic();
        DraleRiaLog.debug(TAG, "-Audio switch mic method = " + result);
        return result;
    }

    /**
     * The permission check returns before any reflection, and the mix result gates the later
     * probes, so a denied permission leaves every flag false.
     */
    private void init() {
        if (!hasAudioPermission()) {
            DraleRiaLog.warn(TAG, "not has change audio device permission");
            return;
        }
        mixPolicySupported = reflectMixPolicy();
        if (!mixPolicySupported) {
            DraleRiaLog.warn(TAG, "not has create mix method");
            return;
        }
        streamPolicySupported = checkStreamPolicyMethod();
        switchMicSupported = checkSwitchMicMethod();
    }

    /**
     * Both MODIFY_AUDIO_ROUTING and UPDATE_APP_OPS_STATS must be granted to the application
     * context; denying either one gives false.
     */
    private static boolean hasAudioPermission() {
        boolean resultPer = CarApplication.getAppContext().checkSelfPermission(
                "android.permission.MODIFY_AUDIO_ROUTING") == PackageManager.PERMISSION_GRANTED
                && CarApplication.getAppContext().checkSelfPermission("android.permission.UPDATE_APP_OPS_STATS")
                == PackageManager.PERMISSION_GRANTED;
        DraleRiaLog.debug(TAG, "-Audio isHasCreateMixPermission resultPer = " + resultPer);
        return resultPer;
    }

    /**
     * All four lookups must match their exact parameter lists, e.g. the by-package config needs
     * (int, int, int, String[], int[]); any miss throws NoSuchMethodException and yields false.
     */
    private boolean reflectStreamPolicy() {
        try {
            Class<?> hwAudioPolicyMix = Class.forName("com.huawei.android.media.HwAudioPolicyMix");
            Method reflectConfig = hwAudioPolicyMix.getMethod("configSceneRoutingPolicyByStreamType",
                    new Class[]{int.class, int.class, int.class, int[].class});
            Method disablePolicy = hwAudioPolicyMix.getMethod("disableScenePolicy", new Class[]{int.class});
            Method isEnable = hwAudioPolicyMix.getMethod("enableScenePolicy", new Class[]{int.class});
            Method configPolicyByPackage = hwAudioPolicyMix.getMethod("configSceneRoutingPolicyByPackage",
                    new Class[]{int.class, int.class, int.class, String[].class, int[].class});

            if (reflectConfig != null && disablePolicy != null && isEnable != null && configPolicyByPackage != null) {
                DraleRiaLog.debug(TAG, "-Audio reflect stream policy success");
                return true;
            }
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            DraleRiaLog.error(TAG, "-Audio reflect error ");
        }
        return false;
    }

    /**
     * Needs three of the scene methods the stream probe needs, but not
     * configSceneRoutingPolicyByPackage, plus set/removeHwAudioRecordPolicy(ArrayList, int,
     * boolean). This flag can therefore be true while streamPolicySupported is false.
     */
    private boolean reflectSwitchMic() {
        try {
            Class<?> hwAudioPolicyMix = Class.forName("com.huawei.android.media.HwAudioPolicyMix");
            Method setRecordPolicyMethod = hwAudioPolicyMix.getMethod("setHwAudioRecordPolicy",
                    new Class[]{ArrayList.class, int.class, boolean.class});
            Method removeRecordPolicyMethod = hwAudioPolicyMix.getMethod("removeHwAudioRecordPolicy",
                    new Class[]{ArrayList.class, int.class, boolean.class});

            Method reflectConfig = hwAudioPolicyMix.getMethod("configSceneRoutingPolicyByStreamType",
                    new Class[]{int.class, int.class, int.class, int[].class});
            Method disablePolicy = hwAudioPolicyMix.getMethod("disableScenePolicy", new Class[]{int.class});
            Method isEnable = hwAudioPolicyMix.getMethod("enableScenePolicy", new Class[]{int.class});

            if (reflectConfig == null || disablePolicy == null || isEnable == null) {
                DraleRiaLog.warn(TAG, "-Audio reflect switch mic method failed");
                return false;
            }
            if (setRecordPolicyMethod != null && removeRecordPolicyMethod != null) {
                DraleRiaLog.debug(TAG, "-Audio reflect switch mic method success");
                return true;
            }
            DraleRiaLog.warn(TAG, "-Audio reflect stream policy method failed");
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            DraleRiaLog.error(TAG, "-Audio reflect switch mic method error");
        }
        return false;
    }

    /**
     * The next getInstance builds a fresh instance and reruns the permission and reflection
     * probes; callers still holding the old instance keep its flags.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Checking the package splitting method
     *
     * @return State
     */
    public boolean reflectPkgSplit() {
        // Runs on every call, is not cached, and is not gated by init's permission or mix checks.
        try {
            Class<?> hwAudioPolicyMix = Class.forName("com.huawei.android.media.HwAudioPolicyMix");
            Method pkgSplitMethod = hwAudioPolicyMix.getMethod("setPkgSplitWithStream", new Class[]{String[].class,
                    int.class});
            if (pkgSplitMethod != null) {
                return true;
            }
            DraleRiaLog.warn(TAG, "-Audio reflect setPkgSplitWithStream method failed");
            return false;
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            DraleRiaLog.warn(TAG, "-Audio reflect setPkgSplitWithStream method error");
        }
        return false;
    }

    /**
     * Synchronize Flow Strategy Settings, resetting an opened stream policy flag of the current device
     *
     * @return always {@code false}
     */
    public boolean syncStreamPolicy() {
        // Without the stream policy methods, the device detail is neither read nor changed.
        if (!streamPolicySupported) {
            return false;
        }
        DeviceInfo info = ConnectionManager.getInstance().getCurrentDevice();
        if (info == null) {
            return false;
        }
        String isOpenStreamPolicy = info.getDetail(OPEN_STREAM_POLICY);
        DraleRiaLog.debug(TAG, OPEN_STREAM_POLICY + " = " + isOpenStreamPolicy);
        // For example, a detail of "1" is rewritten as "0" for the device's hashed id; any other
        // value leaves the parameters untouched. Both paths return false.
        if (VALUE_OPEN_STREAM_POLICY.equals(isOpenStreamPolicy)) {
            DeviceInfoManager.getInstance().setDeviceParam(info.getHashedDeviceId(), OPEN_STREAM_POLICY, "0");
            return false;
        }
        return false;
    }

    /**
     * Reflects only the permission check and the create/destroy lookups made when the instance was
     * built.
     */
    public boolean isCreateMixSupported() {
        return mixPolicySupported;
    }

    /**
     * Whether the microphone streaming policy can be switched
     *
     * @return  The switch can be used and his return value is{@code true}. Otherwise, the value is {@code false}.
     */
    public boolean isSwitchMicSupported() {
        // True only when the mix probe succeeded and both record-policy methods were found.
        return switchMicSupported;
    }
}
