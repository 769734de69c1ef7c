/*
 * A lazily created singleton that forwards account, country, phone-info, URL lookup, POST and
 * download calls to two router services, each fetched once when the instance is built. Each method
 * checks its router for null and, when it is missing, logs a warning and returns an empty
 * Optional, an empty string, -1 or nothing. HagRequestMgr reads the country code, server URL,
 * account and phone fields from here and sends all of its requests through sendPost.
 */
package hag.service;

import android.content.Context;

import app.util3.DraleRiaLog;
import app.fentavia.FentaViaHelper;

import com.huawei.draleria.base.entity.AuthAccountInfo;
import com.huawei.draleria.base.entity.NetworkRequestInfo;
import com.huawei.draleria.base.router.ICommonPlatformRouterProvider;
import com.huawei.draleria.base.router.ICommonRouterProvider;

import java.io.File;
import java.util.Optional;
import com.huawei.hicar.config.cloud.network.NetworkListener;

/**
 * 外部特性代理类
 */
public class ExternalFeatureProxy2 {
    private static final String LOG_TAG = "--module_hag ExternalFeatureProxy ";

    /**
     * The holder class delays construction until getInstance first touches it, and JVM class
     * initialization makes sure the instance is created only once.
     */
    private static class SingletonHolder {
        private static final ExternalFeatureProxy2 INSTANCE = new ExternalFeatureProxy2();
    }

    /**
     * Resolved only at construction; if getService yields null, the field stays null for the life
     * of the singleton and every platform method takes its fallback.
     */
    private ICommonPlatformRouterProvider platformRouter =
            FentaViaHelper.service(ICommonPlatformRouterProvider.class).getService();

    /**
     * Backs getPhoneBrand, getPhoneOemName and getPhoneSystemVersion.
     */
    private ICommonRouterProvider commonRouter = FentaViaHelper.service(ICommonRouterProvider.class).getService();

    private ExternalFeatureProxy2() {
        // 不允许构造
    }

    public static synchronized ExternalFeatureProxy2 getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Optional<AuthAccountInfo> getAccount() {
        if (platformRouter == null) {
            DraleRiaLog.warn(LOG_TAG, "getAccount fail: AccountRouterProvider is null");
            return Optional.empty();
        }
        return Optional.ofNullable(platformRouter.getAccountInfo());
    }

    public String getCountryCode() {
        if (platformRouter == null) {
            DraleRiaLog.warn(LOG_TAG, "getCountryCode fail: NetworkService is null");
            return "";
        }
        return platformRouter != null ? platformRouter.getCountryCode() : "";
    }

    public String getPhoneBrand() {
        if (commonRouter == null) {
            DraleRiaLog.warn(LOG_TAG, "getPhoneBrand fail: CommonRouterProvider is null");
            return "";
        }
        return commonRouter.getPhoneBrand();
    }

    public String getPhoneOemName() {
        if (commonRouter == null) {
            DraleRiaLog.warn(LOG_TAG, "getPhoneOemName fail: CommonRouterProvider is null");
            return "";
        }
        return commonRouter.getPhoneOemName();
    }

    /**
     * -1 marks a missing router, so a caller that turns the result into text gets "-1".
     */
    public int getPhoneSystemVersion() {
        if (commonRouter == null) {
            DraleRiaLog.warn(LOG_TAG, "getPhoneOemName fail: CommonRouterProvider is null");
            return -1;
        }
        return commonRouter.getPhoneSystemVersion();
    }

    public String getServerUrl(String country, String serviceName, String className) {
        if (platformRouter == null) {
            DraleRiaLog.warn(LOG_TAG, "getCountryCode fail: NetworkService is null");
            return "";
        }
        return platformRouter != null ? platformRouter.getServerUrl(country, serviceName, className) : "";
    }

    /**
     * When the platform router is missing, the request is dropped after a warning and
     * networkListener is never called.
     */
    public void sendPost(Context context, NetworkRequestInfo requestBase, NetworkListener networkListener) {
        if (platformRouter == null) {
            DraleRiaLog.warn(LOG_TAG, "sendPostEnqueue fail: NetworkService is null");
            return;
        }
        platformRouter.sendPostEnqueue(context, requestBase, networkListener);
    }

    /**
     * Behaves like sendPost when the router is missing: nothing is started and the listener gets
     * no callback.
     */
    public void downloadFile(Context context, String fileMD5, File outFile, NetworkListener networkListener) {
        if (platformRouter == null) {
            DraleRiaLog.warn(LOG_TAG, "startDownload fail: NetworkService is null");
            return;
        }
        platformRouter.startDownload(context, fileMD5, outFile, networkListener);
    }
}
