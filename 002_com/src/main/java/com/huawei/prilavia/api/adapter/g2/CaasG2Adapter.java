/*
 * Gives callers one ICaasInterface object whose URI and package getters return set values and
 * whose other methods pass their arguments unchanged to two proxies built once in the constructor.
 * PrilaViaProxy answers the CaaS state queries and performs every activity and service launch,
 * while VoipServiceProxy handles only the HiCall service binding. Both proxies share the
 * application context taken from the constructor argument, so the adapter is not tied to the
 * lifetime of the activity that created it.
 */
package com.huawei.prilavia.api.adapter.g2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.huawei.prilavia.api.adapter.ICaasInterface;

/**
 * Implements ICaasInterface with fixed content URIs and a fixed package name. Every other call is
 * handed to PrilaViaProxy, except service binding, which goes to VoipServiceProxy.
 */
public class CaasG2Adapter implements ICaasInterface {
    /**
     * Holds the application context, not the caller's context, and stays null when the constructor
     * is given null.
     */
    private Context appContext;

    private PrilaViaProxy prilaViaProxy;

    private VoipServiceProxy voipServiceProxy;

    /**
     * A null context is accepted here but leaves both proxies unset, so a non-null context is a
     * precondition for every method that forwards; only the URI and package getters work without
     * one.
     */
    public CaasG2Adapter(Context context) {
        if (context != null) {
            this.appContext = context.getApplicationContext();
            // The proxies get the application context stored above.
            // They keep it for status queries, service starts and binding.
            this.prilaViaProxy = new PrilaViaProxy(appContext);
            this.voipServiceProxy = new VoipServiceProxy(appContext);
        }
    }

    /**
     * The URI getters read shared constants from CaasProviderHelper and touch no instance state,
     * so they return the same values whatever context was passed.
     */
    @Override
    public Uri getCaasFeatureUri() {
        return CaasProviderHelper.CaasUriContract.FEATURE_URI;
    }

    @Override
    public Uri getCaasHiCallUri() {
        return CaasProviderHelper.CaasUriContract.HICALL_URI;
    }

    @Override
    public Uri getCaasHiCallStatusUri() {
        return CaasProviderHelper.CaasUriContract.HICALL_STATUS_URI;
    }

    @Override
    public Uri getCaasPrivacyUri() {
        return CaasProviderHelper.CaasUriContract.PRIVACY_URI;
    }

    @Override
    public Uri getCaasMissCallLogUri() {
        return CaasProviderHelper.CaasUriContract.MISS_CALL_LOG_URI;
    }

    @Override
    public String getCaasPackageName() {
        // Must match the package in the components PrilaViaProxy targets. Changing one without the
        // other sends callers to a different app.
        return "com.huawei.prilavia";
    }

    /**
     * Binding targets the VoIP service package set in VoipServiceProxy, not the package returned
     * by getCaasPackageName, and the result is whatever that proxy returns, including false for a
     * null connection.
     */
    @Override
    public boolean bindHiCallService(ServiceConnection connection) {
        return voipServiceProxy.bindHiCallService(connection);
    }

    /**
     * Both status checks query the HiCall status URI through the proxy's stored application
     * context.
     */
    @Override
    public boolean isCaasEnable() {
        return prilaViaProxy.isCaasEnable();
    }

    @Override
    public boolean isCaasLogin() {
        return prilaViaProxy.isCaasLogin();
    }

    /**
     * Activity launchers use the caller's context for the start itself; the stored application
     * context is used only by the service starts and status calls.
     */
    @Override
    public void startAutoBindPhoneNumberActivity(Context context, Intent intent) {
        prilaViaProxy.startAutoBindPhoneNumberActivity(context, intent);
    }

    @Override
    public void startAutoRegisterService(Intent intent) {
        prilaViaProxy.startAutoRegisterService(intent);
    }

    @Override
    public void startBindPhoneNumberActivity(Context context, Intent intent) {
        prilaViaProxy.startBindPhoneNumberActivity(context, intent);
    }

    @Override
    public void startBoardMessageActivity(Context context, Intent intent) {
        prilaViaProxy.startBoardMessageActivity(context, intent);
    }

    @Override
    public void startCaasEnableActivity(Context context, Intent intent) {
        prilaViaProxy.startCaasEnableActivity(context, intent);
    }

    @Override
    public void startCaasEnableActivityForResult(Context context, Intent intent, int requestCode) {
        prilaViaProxy.startCaasEnableActivityForResult(context, intent, requestCode);
    }

    @Override
    public void startCaasSettingActivity(Context context, Intent intent) {
        prilaViaProxy.startCaasSettingActivity(context, intent);
    }

    @Override
    public void startCallManagerService(Intent intent) {
        prilaViaProxy.startCallManagerService(intent);
    }

    @Override
    public void startCallReminderActivity(Context context, Intent intent) {
        prilaViaProxy.startCallReminderActivity(context, intent);
    }

    @Override
    public void startCheckPrivacyActivityForResult(Context context, Intent intent, int requestCode) {
        prilaViaProxy.startCheckPrivacyActivityForResult(context, intent, requestCode);
    }

    @Override
    public void startDeviceManagerService(Intent intent) {
        prilaViaProxy.startDeviceManagerService(intent);
    }

    @Override
    public void startMainActivity(Context context, Intent intent) {
        prilaViaProxy.startMainActivity(context, intent);
    }

    @Override
    public void startPhotoSettingActivity(Context context, Intent intent) {
        prilaViaProxy.startPhotoSettingActivity(context, intent);
    }

    @Override
    public void startPrivacyActivity(Context context, Intent intent) {
        prilaViaProxy.startPrivacyActivity(context, intent);
    }

    /**
     * The Fragment overloads map to proxy methods with a FromFragment suffix, so the fragment, not
     * a context, is handed to the launcher together with the request code.
     */
    @Override
    public void startCaasEnableActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        prilaViaProxy.startCaasEnableActivityForResultFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void startCheckPrivacyActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        prilaViaProxy.startCheckPrivacyActivityForResultFromFragment(fragment, intent, requestCode);
    }

    @Override
    public void placeCall(Context context, Intent intent) {
        prilaViaProxy.placeCall(context, intent);
    }
}
