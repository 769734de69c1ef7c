/*
 * Adapts the ICaasInterface contract to the g1 proxies. The constructor builds both proxies from
 * the same context, so their service starts and status queries share it. The URI getters return
 * static fields of CaasProviderHelper as they are, and the package name is a fixed literal.
 * placeCall is the one method that does its own work: it checks the caller's context for telecom
 * access before handing the call to the platform. No per-call state is held, so the methods may be
 * called in any order after construction.
 */
package com.huawei.prilavia.api.adapter.g1;

import android.Manifest.permission;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.huawei.prilavia.api.adapter.ICaasInterface;

/**
 * Implements ICaasInterface by forwarding each call to one of two proxies, both built from the
 * constructor's context. Only startMainActivity goes to PrilaViaProxy; every other launch, bind and
 * status query goes to VoipServiceProxy.
 */
public class CaasG1Adapter implements ICaasInterface {

    private static final String TAG = "CaasG1Adapter";

    private Context context;

    private PrilaViaProxy prilaViaProxy;

    private VoipServiceProxy voipServiceProxy;

    /**
     * Both proxies keep this context for service starts, binding and status queries, while
     * activity launches use the context passed to each call instead.
     */
    public CaasG1Adapter(Context context) {
        this.context = context;
        this.prilaViaProxy = new PrilaViaProxy(context);
        this.voipServiceProxy = new VoipServiceProxy(context);
    }

    @Override
    public boolean bindHiCallService(ServiceConnection connection) {
        return voipServiceProxy.bindHiCallService(connection);
    }

    @Override
    public Uri getCaasFeatureUri() {
        // Each URI getter hands back a CaasProviderHelper static field, so every adapter instance
        // returns the same Uri objects.
        return CaasProviderHelper.featureUri;
    }

    @Override
    public Uri getCaasHiCallStatusUri() {
        return CaasProviderHelper.hiCallStatusUri;
    }

    @Override
    public Uri getCaasHiCallUri() {
        return CaasProviderHelper.hiCallUri;
    }

    @Override
    public Uri getCaasMissCallLogUri() {
        return CaasProviderHelper.missCallLogUri;
    }

    @Override
    public String getCaasPackageName() {
        // This is the same literal VoipServiceProxy uses as the target package for every component
        // and bind intent it builds.
        return "com.huawei.hwvoipservice";
    }

    @Override
    public Uri getCaasPrivacyUri() {
        return CaasProviderHelper.privacyUri;
    }

    @Override
    public boolean isCaasEnable() {
        // Both status checks go through the proxy's stored context and read the hiCallStatusUri
        // provider, not anything from the caller.
        return voipServiceProxy.isCaasEnable();
    }

    @Override
    public boolean isCaasLogin() {
        return voipServiceProxy.isCaasLogin();
    }

    /**
     * API level 23 is required for Context.getSystemService(Class), checkSelfPermission and
     * TelecomManager.placeCall, all used below.
     */
    @TargetApi(23)
    @Override
    public void placeCall(Context context, Intent intent) {
        // A null context or intent returns silently, without the error log that the permission
        // branch writes.
        if (context == null || intent == null) {
            return;
        }
        TelecomManager telecomManager = context.getSystemService(TelecomManager.class);
        // The call goes out only when the telecom service exists and CALL_PHONE is already
        // granted. No permission request is made here, so the caller must obtain it beforehand.
        if (telecomManager != null && context.checkSelfPermission(permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            // The intent's data URI is the address to dial and its extras become the call's extras
            // bundle, both passed on as they are.
            telecomManager.placeCall(intent.getData(), intent.getExtras());
        } else {
            Log.e(TAG, "Place caas call fail, access telecom service is not permitted.");
        }
    }

    @Override
    public void startAutoBindPhoneNumberActivity(Context context, Intent intent) {
        voipServiceProxy.startAutoBindPhoneNumberActivity(context, intent);
    }

    @Override
    public void startAutoRegisterService(Intent intent) {
        voipServiceProxy.startAutoRegisterService(intent);
    }

    @Override
    public void startBindPhoneNumberActivity(Context context, Intent intent) {
        voipServiceProxy.startBindPhoneNumberActivity(context, intent);
    }

    @Override
    public void startBoardMessageActivity(Context context, Intent intent) {
        voipServiceProxy.startBoardMessageActivity(context, intent);
    }

    @Override
    public void startCaasEnableActivity(Context context, Intent intent) {
        voipServiceProxy.startCaasEnableActivity(context, intent);
    }

    @Override
    public void startCaasEnableActivityForResult(Context context, Intent intent, int requestCode) {
        voipServiceProxy.startCaasEnableActivityForResult(context, intent, requestCode);
    }

    @Override
    public void startCaasSettingActivity(Context context, Intent intent) {
        voipServiceProxy.startCaasSettingActivity(context, intent);
    }

    @Override
    public void startCallManagerService(Intent intent) {
        voipServiceProxy.startCallManagerService(intent);
    }

    @Override
    public void startCallReminderActivity(Context context, Intent intent) {
        voipServiceProxy.startCallReminderActivity(context, intent);
    }

    @Override
    public void startCheckPrivacyActivityForResult(Context context, Intent intent,
        int requestCode) {
        voipServiceProxy.startCheckPrivacyActivityForResult(context, intent, requestCode);
    }

    @Override
    public void startDeviceManagerService(Intent intent) {
        voipServiceProxy.startDeviceManagerService(intent);
    }

    @Override
    public void startMainActivity(Context context, Intent intent) {
        prilaViaProxy.startMainActivity(context, intent);
    }

    @Override
    public void startPhotoSettingActivity(Context context, Intent intent) {
        voipServiceProxy.startPhotoSettingActivity(context, intent);
    }

    @Override
    public void startPrivacyActivity(Context context, Intent intent) {
        voipServiceProxy.startPrivacyActivity(context, intent);
    }

    /**
     * The Fragment overloads pass the fragment itself to the proxy instead of a context, so the
     * launch is hosted by that fragment.
     */
    @Override
    public void startCaasEnableActivityForResult(Fragment fragment, Intent intent,
        int requestCode) {
        voipServiceProxy.startCaasEnableActivityForResult(fragment, intent, requestCode);
    }

    @Override
    public void startCheckPrivacyActivityForResult(Fragment fragment, Intent intent,
        int requestCode) {
        voipServiceProxy.startCheckPrivacyActivityForResult(fragment, intent, requestCode);
    }

}
