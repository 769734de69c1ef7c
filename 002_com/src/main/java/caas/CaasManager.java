/*
 * Process-wide holder that probes the device for call-service support and picks the ICaasInterface
 * implementation. initialize must be called first with a non-null context; it creates the single
 * instance using double-checked locking on a volatile field. Construction builds a CaasConfig from
 * a system property, from whether two packages are installed, and from their manifest metadata. If
 * the VoIP service's arch version equals 20, the caas2 implementation is used, otherwise
 * CaasServiceImpl. Before initialization, getInstance returns a new unstored instance built with a
 * null context on every call, so callers should check isReady first.
 */
package caas;

import android.content.Context;
import android.util.Log;

import app.launch.AppContextHolder2;
import app.launch.AppInfoUtils;
import app.caas.CaasServiceImpl;
import caas3.CaasConfig;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.prilavia.api.adapter.ICaasInterface;

/**
 * CaasServiceManager
 *
 */
public class CaasManager {
    private static final String TAG = "a";

    private ICaasInterface caasInterface;

    private Context context;

    /**
     * Volatile so that a thread skipping the lock in initialize sees a fully built instance.
     */
    private static volatile CaasManager instance;

    private CaasConfig serviceInfo;

    private CaasManager(Context context) {
        // With a null context the field stays null and AppContextHolder2 is not initialized, but
        // initServiceInfo still runs and the package checks below return false.
        if (context != null) {
            this.context = context.getApplicationContext();
            AppContextHolder2.getInstance().init(context);
        }
        initServiceInfo();
    }

    /**
     * 获取CaasManager实例对象
     *
     * @return CaasManager实例对象
     */
    public static synchronized CaasManager getInstance() {
        // This static synchronized method locks on the class, the same lock that initialize's
        // inner block uses.
        if (instance == null) {
            // 未进行初始化则后续调用中返回的都是空服务. 后续使用空服务进行caas能力处理时需判断使用改服务是否准备好，
            // CaasManager.getInstance().isReady()接口进行判断.
            Log.e(TAG, "CaasManager not initialized, return invalid instance!");
            return new CaasManager(null);
        }
        return instance;
    }

    /**
     * CaasManager 初始化函数，单例对象第一次使用必须先调用该函数
     *
     * @param context 上下文
     */
    public static void initialize(Context context) {
        // A null context leaves the instance unset, so later getInstance calls keep returning
        // uninitialized objects.
        if (context == null) {
            Log.e(TAG, "CaasManager initialize fail, context is null!");
            return;
        }
        if (instance == null) {
            synchronized (CaasManager.class) {
                // The second check inside the lock stops two racing threads from each creating an
                // instance.
                if (instance == null) {
                    instance = new CaasManager(context.getApplicationContext());
                }
            }
        }
    }

    private void initServiceInfo() {
        Log.i(TAG, "initCaasServiceInfo");
        this.serviceInfo = new CaasConfig();
        this.serviceInfo.setConfigured(isHiCallConfigEnabled());
        this.serviceInfo.setPrilaviaInstalled(isPrilaviaPackageInstalled(this.context));
        this.serviceInfo.setVoipInstalled(isVoipPackageInstalled(this.context));
        this.serviceInfo.setPrilaviaArch(AppInfoUtils.getIntMetaData(this.context,
                "com.huawei.prilavia",
                "com.huawei.prilavia.arch.version"));
        this.serviceInfo.setVoipArch(AppInfoUtils.getIntMetaData(this.context,
                "com.huawei.hwvoipservice",
                "com.huawei.hwvoipservice.arch.version"));
        this.serviceInfo.setPrilaviaType(AppInfoUtils.getStringMetaData(
                this.context, "com.huawei.prilavia",
                "com.huawei.prilavia.app.type"));
        // An arch version of exactly 20 selects the caas2 manager; every other value falls through
        // to CaasServiceImpl.
        if (this.serviceInfo.getVoipArch() == 20) {
            this.caasInterface = new caas2.CaasManager(this.context);
        } else {
            this.caasInterface = new CaasServiceImpl(this.context);
        }
        Log.i(TAG, "initCaasServiceInfo " + this.serviceInfo.toString());
    }

    /**
     * Returns false without querying packages when there is no context.
     */
    private static boolean isPrilaviaPackageInstalled(Context context) {
        if (context == null) {
            Log.e(TAG, "Check prilavia package fail, context is null.");
            return false;
        }
        return AppInfoUtils.isPackageInstalled(context,
                "com.huawei.prilavia");
    }

    private static boolean isVoipPackageInstalled(Context context) {
        if (context == null) {
            Log.e(TAG, "Check voip package fail, context is null.");
            return false;
        }
        return AppInfoUtils.isPackageInstalled(context,
                "com.huawei.hwvoipservice");
    }

    /**
     * 获取呼叫相关配置
     *
     * @return true 支持呼叫功能，false 不支持呼叫功能
     */
    public boolean isReady() {
        // Delegates to the CaasConfig built at construction; returns false if none exists.
        return serviceInfo != null ? serviceInfo.isCaasSupported() : false;
    }

    private static boolean isHiCallConfigEnabled() {
        // Reads ro.config.hicall and defaults to false when the property is unset.
        return SystemPropertiesEx.getBoolean("ro.config.hicall", false);
    }

    /**
     * 获取caas 功能的服务接口
     *
     * @return ICaasInterface
     */
    public ICaasInterface getCaasInterface() {
        // Set during construction to one of the two implementations.
        return caasInterface;
    }
}
