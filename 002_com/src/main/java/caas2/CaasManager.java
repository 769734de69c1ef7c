/*
 * Implements ICaasInterface as a thin facade. Launch and status calls are forwarded to a
 * CaasActivityLauncher, service binding to a HiCallServiceBinder, and URI getters return the
 * constants in HiCallStateQuery.CaasUris. The constructor builds both helpers once, and every
 * later call goes through them.
 */
package caas2;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.huawei.prilavia.api.adapter.ICaasInterface;

public class CaasManager implements ICaasInterface {
    /**
     * Application context taken from the context given to the constructor; the launcher and the
     * binder are given that original context instead.
     */
    private Context appContext;

    private CaasActivityLauncher activityLauncher;

    private HiCallServiceBinder serviceBinder;

    /**
     * A null context returns early and leaves all three fields null, so methods that delegate to
     * the launcher or the binder would then dereference null; the URI and package getters do not
     * use the fields.
     */
    public CaasManager(Context context) {
        if (context == null) {
            return;
        }
        this.appContext = context.getApplicationContext();
        this.activityLauncher = new CaasActivityLauncher(context);
        this.serviceBinder = new HiCallServiceBinder(context);
    }

    /**
     * Context and Fragment overloads of the two for-result starts map to separate launcher
     * methods, because fragments start through a different ActivityStarter call.
     */
    @Override
    public void startCaasEnableActivityForResult(Context content, Intent intent, int requestCode) {
        this.activityLauncher.launchCaasEnableForResult(content, intent, requestCode);
    }

    @Override
    public void startCheckPrivacyActivityForResult(Context content, Intent intent, int requestCode) {
        this.activityLauncher.launchCheckPrivacyForResult(content, intent, requestCode);
    }

    @Override
    public void startCaasEnableActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        this.activityLauncher.launchCaasEnableForFragment(fragment, intent, requestCode);
    }

    @Override
    public void startCheckPrivacyActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        this.activityLauncher.launchCheckPrivacyForFragment(fragment, intent, requestCode);
    }

    /**
     * Returns false for a null connection; otherwise the binder's result is returned as is.
     */
    @Override
    public boolean bindHiCallService(ServiceConnection connection) {
        return this.serviceBinder.bindHiCallService(connection);
    }

    /**
     * These getters return shared static constants, so every call returns the same Uri instance.
     */
    @Override
    public Uri getCaasFeatureUri() {
        return HiCallStateQuery.CaasUris.featuresUri;
    }

    @Override
    public Uri getCaasHiCallStatusUri() {
        return HiCallStateQuery.CaasUris.hiCallStatusUri;
    }

    @Override
    public Uri getCaasHiCallUri() {
        return HiCallStateQuery.CaasUris.hiCallUri;
    }

    @Override
    public Uri getCaasMissCallLogUri() {
        return HiCallStateQuery.CaasUris.missedCallLogUri;
    }

    @Override
    public String getCaasPackageName() {
        // Same package string that CaasActivityLauncher uses for every component it sets.
        return "com.huawei.prilavia";
    }

    @Override
    public Uri getCaasPrivacyUri() {
        return HiCallStateQuery.CaasUris.privacyUri;
    }

    @Override
    public boolean isCaasEnable() {
        return this.activityLauncher.isCaasEnabled();
    }

    /**
     * Requires both the enabled flag and the login flag from the status row, unlike isCaasEnable.
     */
    @Override
    public boolean isCaasLogin() {
        return this.activityLauncher.isCaasLogin();
    }

    /**
     * The caller's intent is wrapped as an extra of a new intent, not sent itself.
     */
    @Override
    public void placeCall(Context contect, Intent intent) {
        this.activityLauncher.placeCall(contect, intent);
    }

    @Override
    public void startAutoBindPhoneNumberActivity(Context context, Intent intent) {
        this.activityLauncher.launchAutoBindPhoneNumber(context, intent);
    }

    @Override
    public void startAutoRegisterService(Intent intent) {
        this.activityLauncher.launchAutoRegisterService(intent);
    }

    @Override
    public void startBindPhoneNumberActivity(Context context, Intent intent) {
        this.activityLauncher.launchBindPhoneNumber(context, intent);
    }

    @Override
    public void startBoardMessageActivity(Context contect, Intent intent) {
        this.activityLauncher.launchBoardMessage(contect, intent);
    }

    @Override
    public void startCaasEnableActivity(Context content, Intent intent) {
        this.activityLauncher.launchCaasEnable(content, intent);
    }

    @Override
    public void startCaasSettingActivity(Context content, Intent intent) {
        this.activityLauncher.launchCaasSetting(content, intent);
    }

    @Override
    public void startCallManagerService(Intent intent) {
        this.activityLauncher.launchCallManagerService(intent);
    }

    @Override
    public void startCallReminderActivity(Context context, Intent intent) {
        this.activityLauncher.launchCallReminder(context, intent);
    }

    @Override
    public void startDeviceManagerService(Intent intent) {
        this.activityLauncher.launchDeviceManagerService(intent);
    }

    @Override
    public void startMainActivity(Context context, Intent intent) {
        this.activityLauncher.launchMainActivity(context, intent);
    }

    @Override
    public void startPhotoSettingActivity(Context context, Intent intent) {
        this.activityLauncher.launchPhotoSetting(context, intent);
    }

    @Override
    public void startPrivacyActivity(Context contect, Intent intent) {
        this.activityLauncher.launchPrivacy(contect, intent);
    }
}
