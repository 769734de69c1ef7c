/*
 * Turns caller intents into explicit requests to one fixed voip service package. Each launcher
 * null-checks its input, stamps a fixed component on the given intent, and passes it to
 * ActivityLauncher or ServiceLauncher. Activities start from the context or fragment supplied per
 * call, whereas service starts, binding and the two status queries use the context given at
 * construction. Toast id and duration are read from the intent's extras and passed along with a
 * failure message. Nothing changes after construction, so the methods may run in any order.
 */
package com.huawei.prilavia.api.adapter.g1;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import androidx.fragment.app.Fragment;
import caas2.HiCallStateQuery;

import ui.ActivityLauncher;
import ui.CaasEnableChecker;
import ui.ServiceLauncher;

public class VoipServiceProxy {

    private static final String TAG = "VoipServiceProxy";

    /**
     * This is the constructor context, used by service starts, binding and the status queries;
     * activity launches use their own parameter instead.
     */
    private Context context;

    public VoipServiceProxy(Context context) {
        this.context = context;
    }

    /**
     * Returns false without binding when connection is null; otherwise the result is whatever
     * ServiceLauncher.bindService reports.
     */
    public boolean bindHiCallService(ServiceConnection connection) {
        if (connection == null) {
            Log.e(TAG, "bindHiCallService fail, connection is null.");
            return false;
        }
        // The intent names a package and an action rather than a component. Setting the package is
        // needed because bindService on Android 5.0 and later rejects intents that carry neither a
        // package nor a component.
        Intent bindIntent = new Intent();
        bindIntent.setPackage("com.huawei.hwvoipservice");
        bindIntent.setAction("com.huawei.hwvoipservice.IHwVoipManager");
        return ServiceLauncher.bindService(this.context, bindIntent, connection);
    }

    /**
     * The enabled state is read through CaasEnableChecker from the same hiCallStatusUri that
     * isCaasLogin queries.
     */
    public boolean isCaasEnable() {
        return CaasEnableChecker.isEnabled(context, CaasProviderHelper.hiCallStatusUri);
    }

    /**
     * Login state comes from HiCallStateQuery reading hiCallStatusUri.
     */
    public boolean isCaasLogin() {
        return HiCallStateQuery.queryHiCallLoginState(context, CaasProviderHelper.hiCallStatusUri);
    }

    /**
     * Each activity launcher below follows the same steps: log and return when context or intent
     * is null, overwrite the intent's component in place, then start it. Because the caller's
     * intent object is modified, reusing it afterwards still targets this activity.
     */
    public void startAutoBindPhoneNumberActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startAutoBindPhoneNumberActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startAutoBindPhoneNumberActivity");
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice",
            "com.huawei.hwvoipservice.login.HiCallAutoBindPhoneNumberActivity"));
        // getIntExtra falls back to -1 for a missing extra. For example, an intent carrying only
        // toast_id=5 passes 5 and -1 to the launcher.
        ActivityLauncher
            .startActivityWithToast(context, intent, "startAutoBindPhoneNumberActivity failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Service starts use the constructor's context, so only the intent needs a null check.
     */
    public void startAutoRegisterService(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "startAutoRegisterService fail, intent is null.");
            return;
        }
        Log.i(TAG, "startAutoRegisterService");
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice",
            "com.huawei.hwvoipservice.login.AutoRegisterJobIntentService"));
        ServiceLauncher.startService(this.context, intent, TAG);
    }

    /**
     * The steps match the other launchers, except that no info log is written before the start.
     */
    public void startBindPhoneNumberActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startBindPhoneNumberActivity fail, content or intent is null.");
            return;
        }
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice",
            "com.huawei.hwvoipservice.login.HiCallBootBindPhoneNumberActivity"));
        ActivityLauncher
            .startActivityWithToast(context, intent, "startBindPhoneNumberActivity failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    public void startBoardMessageActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startBoardMessageActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startBoardMessageActivity");
        intent.setComponent(
            new ComponentName("com.huawei.hwvoipservice", "com.huawei.hiim.ui.ComposeMessageActivity"));
        ActivityLauncher.startActivityWithToast(context, intent, "startBoardMessageActivity failed",
            intent.getIntExtra("toast_id", -1),
            intent.getIntExtra("toast_duration", -1));
    }

    public void startCaasEnableActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startCaasEnableActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCaasEnableActivity");
        intent.setComponent(
            new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.login.EnableHiCallActivity"));
        ActivityLauncher.startActivityWithToast(context, intent, "startCaasEnableActivity failed",
            intent.getIntExtra("toast_id", -1),
            intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Unlike the check-privacy variant, this uses startActivityForResultWithToast, which takes no
     * failure message, and passes requestCode through unchanged.
     */
    public void startCaasEnableActivityForResult(Context context, Intent intent, int requestCode) {
        if (context == null || intent == null) {
            Log.e(TAG, "startCaasEnableActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCaasEnableActivityForResult");
        intent.setComponent(
            new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.login.EnableHiCallActivity"));
        ActivityLauncher
            .startActivityForResultWithToast(context, intent, requestCode,
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * In this Fragment overload the null check covers the fragment instead of a context, and the
     * start goes through startFragmentForResultWithMessage with the fragment as host.
     */
    public void startCaasEnableActivityForResult(Fragment fragment, Intent intent,
        int requestCode) {
        if (fragment == null || intent == null) {
            Log.e(TAG, "startCaasEnableActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCaasEnableActivityForResult");
        intent.setComponent(
            new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.login.EnableHiCallActivity"));
        ActivityLauncher
            .startFragmentForResultWithMessage(fragment, intent, requestCode,
                "startCheckPrivacyActivityForResult failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    public void startCaasSettingActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startCaasSettingActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCaasSettingActivity");
        intent.setComponent(
            new ComponentName("com.huawei.hwvoipservice",
                "com.huawei.hwvoipservice.login.HiCallAccountSettingsActivity"));
        ActivityLauncher.startActivityWithToast(context, intent, "startCaasSettingActivity failed",
            intent.getIntExtra("toast_id", -1),
            intent.getIntExtra("toast_duration", -1));
    }

    /**
     * The intent's action and extras reach the service unchanged; only its component is replaced.
     */
    public void startCallManagerService(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "startCallManagerService fail, intent is null.");
            return;
        }
        Log.i(TAG, "startCallManagerService");
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice",
            "com.huawei.hwvoipservice.HiCallManagerService"));
        ServiceLauncher.startService(this.context, intent, TAG);
    }

    public void startCallReminderActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startCallReminderActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCallReminderActivity");
        intent.setComponent(
            new ComponentName("com.huawei.hwvoipservice",
                "com.huawei.hwvoipservice.contacts.callreminder.CallReminderActivity"));
        ActivityLauncher.startActivityWithToast(context, intent, "startCallReminderActivity failed",
            intent.getIntExtra("toast_id", -1),
            intent.getIntExtra("toast_duration", -1));
    }

    /**
     * requestCode is passed through as given, so the caller can match the result when it arrives.
     */
    public void startCheckPrivacyActivityForResult(Context context, Intent intent,
        int requestCode) {
        if (context == null || intent == null) {
            Log.e(TAG, "startCheckPrivacyActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCheckPrivacyActivityForResult");
        intent.setComponent(
            new ComponentName("com.huawei.hwvoipservice",
                "com.huawei.hwvoipservice.privacy.VoipCheckPrivacyActivity"));
        ActivityLauncher
            .startActivityForResultWithMessage(context, intent, requestCode,
                "startCheckPrivacyActivityForResult failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * This targets the same privacy-check activity as the method above and differs only in the
     * host used to start it.
     */
    public void startCheckPrivacyActivityForResult(Fragment fragment, Intent intent,
        int requestCode) {
        if (fragment == null || intent == null) {
            Log.e(TAG, "startCheckPrivacyActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCheckPrivacyActivityForResult");
        intent.setComponent(
            new ComponentName("com.huawei.hwvoipservice",
                "com.huawei.hwvoipservice.privacy.VoipCheckPrivacyActivity"));
        ActivityLauncher
            .startFragmentForResultWithMessage(fragment, intent, requestCode,
                "startCheckPrivacyActivityForResult failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Like the other service starts, this relies on the constructor's context rather than one from
     * the caller.
     */
    public void startDeviceManagerService(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "startDeviceManagerService fail, intent is null.");
            return;
        }
        Log.i(TAG, "startDeviceManagerService");
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice",
            "com.huawei.hwvoipservice.contacts.devicemanager.HiCallDeviceManagerService"));
        ServiceLauncher.startService(this.context, intent, TAG);
    }

    public void startPhotoSettingActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startPhotoSettingActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startPhotoSettingActivity");
        intent.setComponent(
            new ComponentName("com.huawei.hwvoipservice",
                "com.huawei.hwvoipservice.contacts.PhotoSettingActivity"));
        ActivityLauncher.startActivityWithToast(context, intent, "startPhotoSettingActivity failed",
            intent.getIntExtra("toast_id", -1),
            intent.getIntExtra("toast_duration", -1));
    }

    /**
     * The activity is started without a request code, so no result comes back, unlike the privacy
     * check above.
     */
    public void startPrivacyActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startPrivacyActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startPrivacyActivity");
        intent.setComponent(
            new ComponentName("com.huawei.hwvoipservice",
                "com.huawei.hwvoipservice.privacy.PrivacyAboutActivity"));
        ActivityLauncher.startActivityWithToast(context, intent, "startPrivacyActivity failed",
            intent.getIntExtra("toast_id", -1),
            intent.getIntExtra("toast_duration", -1));
    }
}
