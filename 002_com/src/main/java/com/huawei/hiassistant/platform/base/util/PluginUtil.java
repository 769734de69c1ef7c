package com.huawei.hiassistant.platform.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.adapter.emuiadapter.SystemProxyFactory;

/**
 * PluginUtil
 *
 */
public class PluginUtil {
    public static final String ASR_PLUGIN = "asr";

    public static final String NLU_PLUGIN = "nlu";

    public static final String TTS_PLUGIN = "tts";

    public static final String DM_PLUGIN = "dm";

    private static final String HIAI_PACKAGE_NAME = "com.huawei.hiai";

    private static final String TAG = "PluginUtil";

    /**
     * Null means not computed yet. The first result is kept for the life of the process, so later
     * installs are not seen.
     */
    private static Boolean isHiaiExist = null;
    private static Boolean isInAppAiExist = null;

    private PluginUtil() {

    }

    /**
     * Check app exists
     *
     * @param pkgName package name
     * @return if pkgName app exists
     */
    public static boolean checkAppExist(String pkgName) {
        Context context = IAssistantConfig.getInstance().getAppContext();
        if (context == null || TextUtils.isEmpty(pkgName)) {
            KitLog.warn(TAG, "context or packageName is null");
            return false;
        }
        try {
            // Any resolvable package counts as present, whether or not it is enabled.
            ApplicationInfo targetApp = context.getPackageManager().getApplicationInfo(pkgName, 0);
            if (targetApp != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException notFoundException) {
            KitLog.error(TAG, "pkg not found:" + pkgName);
        }
        return false;
    }

    /**
     * check ids sdk exists
     *
     * @return true if exists
     */
    public static boolean checkIdsExist() {
        // Short-circuit order: package, then EMUI version, then class lookup. Class loading is
        // tried only when both earlier checks pass.
        return checkAppExist(HIAI_PACKAGE_NAME)
                && PropertyUtil.isGreaterThanEmuiEleven()
                && hasClass("com.huawei.hiai.pdk.dataservice.IdsEntitiesMetadata");
    }

    /**
     * check ids sdk exists
     *
     * @return true if exists
     */
    public static boolean checkIdsInAppExist() {
        return hasClass("com.huawei.ids.pdk.dataservice.IdsEntitiesMetadata");
    }

    /**
     * Check if the corresponding plugin exists.
     *
     * @param context plugin context.
     * @param pluginName plugin name.
     * @return Whether the plugin exists
     */
    public static boolean checkPlugin(Context context, String pluginName) {
        if (context == null || TextUtils.isEmpty(pluginName)) {
            return false;
        }
        try {
            //判断目标插件包是否存在
            ApplicationInfo targetApp = context
                    .getPackageManager()
                    .getApplicationInfo(HIAI_PACKAGE_NAME, 0);
            // Plugins are split names of the hiai package. Null splitNames means no plugin is
            // present.
            if (targetApp != null && targetApp.splitNames != null) {
                //遍历包含的插件
                for (String name : targetApp.splitNames) {
                    if (pluginName.equals(name)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException notFoundException) {
            KitLog.error(TAG, "hiai pkg not found");
        }
        return false;
    }

    /**
     * Obtain the version code of an AI plugin.
     *
     * @param context plugin context.
     * @param pluginName plugin name.
     * @return plugin version code.
     */
    public static int getHiAiPluginVersionCode(Context context, String pluginName) {
        if (context == null || TextUtils.isEmpty(pluginName)) {
            return 0;
        }
        try {
            //判断目标插件包是否存在
            ApplicationInfo targetApp = context
                    .getPackageManager()
                    .getApplicationInfo(HIAI_PACKAGE_NAME, 0);
            // Version codes pair with splitNames by index. A null array or a length mismatch
            // returns 0 rather than a guessed pairing.
            int[] versions = SystemProxyFactory.getProxy().getSplitVersionCodes(targetApp);
            if (versions == null) {
                return 0;
            }
            if (targetApp != null && targetApp.splitNames != null) {
                if (versions.length != targetApp.splitNames.length) {
                    return 0;
                }
                //遍历包含的插件
                for (int j = 0; j < targetApp.splitNames.length; j++) {
                    if (pluginName.equals(targetApp.splitNames[j])) {
                        return versions[j];
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException notFoundException) {
            KitLog.error(TAG, "hiai pkg not found");
        }
        // 0 stands for a missing plugin, a missing package or an unusable version list alike.
        return 0;
    }

    /**
     * Check if the import class exists
     *
     * @param clsName Full class name.
     * @return Whether the current class exists.
     */
    public static boolean hasClass(String clsName) {
        try {
            // Class.forName also initializes the class when it is found.
            Class.forName(clsName);
            return true;
        } catch (ClassNotFoundException e) {
            KitLog.error(TAG, "sdk is not exist: " + clsName);
            return false;
        }
    }

    /**
     * Check if the import class and import method exist
     *
     * @param clsName Full class name.
     * @param methodName Declared method name.
     * @return Whether the current method exist.
     */
    public static boolean hasClassAndMethod(String clsName, String methodName) {
        Class<?> clz;
        try {
            clz = Class.forName(clsName);
        } catch (ClassNotFoundException e) {
            KitLog.error(TAG, "no class: " + clsName);
            return false;
        }
        try {
            // Only a zero-argument method declared directly on the class matches; inherited
            // methods do not.
            clz.getDeclaredMethod(methodName);
        } catch (NoSuchMethodException e) {
            KitLog.error(TAG, "no method: " + methodName);
            return false;
        }
        return true;
    }

    /**
     * Checks if hi-ai plugin exists.
     *
     * @return Returns true if HAI are present.
     */
    public static Boolean isHiaiExist() {
        if (isHiaiExist == null) {
            Context context = IAssistantConfig.getInstance().getAppContext();
            // A null context makes checkPlugin return false, and that false is cached.
            isHiaiExist = checkPlugin(context, PluginUtil.DM_PLUGIN)
                    && PluginUtil.hasClass("com.huawei.hiai.asr.AsrRecognizer")
                    && PluginUtil.hasClass("com.huawei.hiai.dm.service.DmService")
                    && PluginUtil.hasClass("com.huawei.hiai.nlu.service.INLPService");
        }
        return isHiaiExist;
    }

    /**
     * Checks if in-app ai sdk exists.
     *
     * @return Returns true if the in-app ai classes are present.
     */
    public static Boolean isInAppAiExist() {
        if (isInAppAiExist == null) {
            // Unlike isHiaiExist, there is no split check, and the NLU class name differs.
            isInAppAiExist = PluginUtil.hasClass("com.huawei.hiai.asr.AsrRecognizer")
                    && PluginUtil.hasClass("com.huawei.hiai.dm.service.DmService")
                    && PluginUtil.hasClass("com.huawei.hiai.nlu.NluService");
        }
        return isInAppAiExist;
    }

    /**
     * check local tts sdk exists
     *
     * @return true if exists
     */
    public static boolean isInAppTtsExist() {
        return hasClass("com.huawei.kit.ttslocal.sdk.TTSLocalManager");
    }
}
