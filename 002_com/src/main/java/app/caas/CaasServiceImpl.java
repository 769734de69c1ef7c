/*
 * Implements the adapter interface by placing calls straight through the platform telecom service,
 * returning fixed URIs and a package name, and forwarding every launch, bind and state request to
 * one of two launchers built in the constructor. Only startMainActivity goes to
 * MainActivityLauncher; all the others go to HiCallLauncher. Both launchers are created around the
 * same Context, and that Context is the one used later for service starts, binding and the enable
 * and login queries. The URI getters return static constants from CaasUris, so repeated calls hand
 * back the same Uri objects.
 */
package app.caas;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.huawei.prilavia.api.adapter.ICaasInterface;

public class CaasServiceImpl implements ICaasInterface {
    private static final String TAG = "a";

    /**
     * Returns silently, with no log, when either argument is null. Otherwise it needs both the
     * telecom service and a granted CALL_PHONE permission, for which checkSelfPermission returns
     * 0. If either is missing it logs an error and does not call. The annotation reflects that the
     * Class-based getSystemService, checkSelfPermission and placeCall all need API level 23.
     */
    @Override
    @TargetApi(23)
    public void placeCall(Context context, Intent actionCall) {
        if (!(context == null || actionCall == null)) {
            TelecomManager telecomManager = context.getSystemService(TelecomManager.class);
            if (telecomManager == null || context.checkSelfPermission("android.permission.CALL_PHONE") != 0) {
                Log.e(TAG, "Place caas call fail, access telecom service is not permitted.");
            } else {
                // Only the intent's data URI (the address to call) and its extras reach the
                // telecom service; the intent's action and component play no part.
                telecomManager.placeCall(actionCall.getData(), actionCall.getExtras());
            }
        }
    }

    /**
     * The request code passes through unchanged, and nothing is null-checked here. HiCallLauncher
     * rejects a null Context, Fragment or Intent with an error log.
     */
    @Override
    public void startCaasEnableActivityForResult(Context context, Intent intent, int requestCode) {
        this.hiCallLauncher.startCaasEnableActivityForResult(context, intent, requestCode);
    }

    @Override
    public void startCheckPrivacyActivityForResult(Context context, Intent intent, int requestCode) {
        this.hiCallLauncher.startCheckPrivacyActivityForResult(context, intent, requestCode);
    }

    @Override
    public void startCaasEnableActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        this.hiCallLauncher.startCaasEnableActivityForResult(fragment, intent, requestCode);
    }

    @Override
    public void startCheckPrivacyActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        this.hiCallLauncher.startCheckPrivacyActivityForResult(fragment, intent, requestCode);
    }

    /**
     * Returns false for a null connection; otherwise it returns whatever the package-and-action
     * bind attempt in HiCallLauncher reports.
     */
    @Override
    public boolean bindHiCallService(ServiceConnection actionCall) {
        return this.hiCallLauncher.bindHiCallService(actionCall);
    }

    /**
     * The URI getters below return CaasUris constants that are built once, when that class loads.
     */
    @Override
    public Uri getCaasFeatureUri() {
        return CaasUris.featuresUri;
    }

    @Override
    public Uri getCaasHiCallStatusUri() {
        return CaasUris.hiCallStatusUri;
    }

    @Override
    public Uri getCaasHiCallUri() {
        return CaasUris.hiCallUri;
    }

    @Override
    public Uri getCaasMissCallLogUri() {
        return CaasUris.missedCallLogUri;
    }

    /**
     * This literal matches the package that HiCallLauncher sets on its bind intent and on every
     * component. Changing it here alone leaves all launches aimed at the old package.
     */
    @Override
    public String getCaasPackageName() {
        return "com.huawei.hwvoipservice";
    }

    @Override
    public Uri getCaasPrivacyUri() {
        return CaasUris.privacyUri;
    }

    /**
     * Both the enable and the login checks query the status URI using the constructor's Context,
     * not a caller-supplied one.
     */
    @Override
    public boolean isCaasEnable() {
        return this.hiCallLauncher.isCaasEnable();
    }

    @Override
    public boolean isCaasLogin() {
        return this.hiCallLauncher.isCaasLogin();
    }

    @Override
    public void startAutoBindPhoneNumberActivity(Context activity, Intent actionCall) {
        this.hiCallLauncher.startAutoBindPhoneNumberActivity(activity, actionCall);
    }

    @Override
    public void startAutoRegisterService(Intent actionCall) {
        this.hiCallLauncher.startAutoRegisterService(actionCall);
    }

    @Override
    public void startBindPhoneNumberActivity(Context activity, Intent actionCall) {
        this.hiCallLauncher.startBindPhoneNumberActivity(activity, actionCall);
    }

    @Override
    public void startBoardMessageActivity(Context activity, Intent actionCall) {
        this.hiCallLauncher.startBoardMessageActivity(activity, actionCall);
    }

    @Override
    public void startCaasEnableActivity(Context activity, Intent actionCall) {
        this.hiCallLauncher.startCaasEnableActivity(activity, actionCall);
    }

    @Override
    public void startCaasSettingActivity(Context activity, Intent actionCall) {
        this.hiCallLauncher.startCaasSettingActivity(activity, actionCall);
    }

    @Override
    public void startCallManagerService(Intent actionCall) {
        this.hiCallLauncher.startCallManagerService(actionCall);
    }

    @Override
    public void startCallReminderActivity(Context activity, Intent actionCall) {
        this.hiCallLauncher.startCallReminderActivity(activity, actionCall);
    }

    @Override
    public void startDeviceManagerService(Intent actionCall) {
        this.hiCallLauncher.startDeviceManagerService(actionCall);
    }

    /**
     * This is the only request routed to MainActivityLauncher, whose target activity lives in a
     * different package from the HiCallLauncher targets.
     */
    @Override
    public void startMainActivity(Context activity, Intent actionCall) {
        this.mainLauncher.startMainActivity(activity, actionCall);
    }

    @Override
    public void startPhotoSettingActivity(Context activity, Intent actionCall) {
        this.hiCallLauncher.startPhotoSettingActivity(activity, actionCall);
    }

    @Override
    public void startPrivacyActivity(Context activity, Intent actionCall) {
        this.hiCallLauncher.startPrivacyActivity(activity, actionCall);
    }

    /**
     * The single Context is shared by both launchers, and the enable and login checks depend on
     * it. It is stored as given, without a null check.
     */
    public CaasServiceImpl(Context context) {
        this.context = context;
        this.mainLauncher = new MainActivityLauncher(context);
        this.hiCallLauncher = new HiCallLauncher(context);
    }

    private Context context;
    private MainActivityLauncher mainLauncher;
    private HiCallLauncher hiCallLauncher;
}
