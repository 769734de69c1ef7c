/*
 * Turns caller requests into explicit launches of set components in the com.huawei.prilavia
 * package, and answers CaaS status questions from the HiCall status URI. Activity launchers check
 * their arguments, log, set the target component on the caller's intent, then pass it to
 * ActivityLauncher along with the optional toast_id and toast_duration extras read from that same
 * intent. Service launchers take no context argument and start through ServiceLauncher with the
 * context held since construction. A null argument ends a call early with a log line and nothing
 * launched.
 */
package com.huawei.prilavia.api.adapter.g2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import ui.ActivityLauncher;
import ui.CaasEnableChecker;
import ui.ServiceLauncher;

/**
 * Launches PrilaVia activities and services by explicit component and reads CaaS state through the
 * HiCall status URI. Each launcher changes the caller's intent by setting its component, replacing
 * any component already set. placeCall is the exception: it wraps the intent instead.
 */
public class PrilaViaProxy {
    /**
     * Tag for every log line here, and also passed to ServiceLauncher with each service start.
     */
    private static final String TAG = "PrilaViaProxy";

    /**
     * Context given at construction; the adapter passes its application context. The Context
     * parameters of the activity launchers shadow this field, so only the status checks and
     * service starts use it.
     */
    private Context context;

    public PrilaViaProxy(Context context) {
        this.context = context;
    }

    /**
     * Delegates to CaasEnableChecker with the HiCall status URI; the result is whatever that
     * checker reads from the provider behind the URI.
     */
    public boolean isCaasEnable() {
        return CaasEnableChecker.isCaasEnable(context, CaasProviderHelper.CaasUriContract.HICALL_STATUS_URI);
    }

    /**
     * Reads the same status URI as isCaasEnable, but through CaasProviderHelper instead.
     */
    public boolean isCaasLogin() {
        return CaasProviderHelper.isCaasLogin(context, CaasProviderHelper.CaasUriContract.HICALL_STATUS_URI);
    }

    /**
     * Both arguments are checked first so setComponent is never called on a null intent. Setting
     * the component leaves the intent's extras in place, so the toast extras read afterwards still
     * come from the caller.
     */
    public void startAutoBindPhoneNumberActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startAutoBindPhoneNumberActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startAutoBindPhoneNumberActivity");
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.prilavia.login.HiCallAutoBindPhoneNumberActivity"));
        // The toast values pass through as read, and each defaults to -1 when absent; an intent
        // carrying only toast_id 5 gives 5 and -1.
        ActivityLauncher.startActivityWithToast(context, intent, "startAutoBindPhoneNumberActivity failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Starts with the stored context because the method takes none, so only the intent has to be
     * non-null.
     */
    public void startAutoRegisterService(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "startAutoRegisterService fail, intent is null.");
            return;
        }
        Log.i(TAG, "startAutoRegisterService");
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.prilavia.login.AutoRegisterJobIntentService"));
        ServiceLauncher.startService(context, intent, TAG);
    }

    /**
     * Targets the boot-bind activity, a different class from the auto-bind one above, and unlike
     * the other activity launchers writes no info log before starting.
     */
    public void startBindPhoneNumberActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startBindPhoneNumberActivity fail, content or intent is null.");
            return;
        }
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.prilavia.login.HiCallBootBindPhoneNumberActivity"));

        ActivityLauncher.startActivityWithToast(context, intent, "startBindPhoneNumberActivity failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    public void startBoardMessageActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startBoardMessageActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startBoardMessageActivity");
        // The target class sits under a different package prefix than the login activities, but
        // the component package is still com.huawei.prilavia.
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.hiim.ui.ComposeMessageActivity"));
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
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.prilavia.login.EnableHiCallActivity"));
        ActivityLauncher.startActivityWithToast(context, intent, "startCaasEnableActivity failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Same target as startCaasEnableActivity, but ActivityLauncher.startActivityForResult is given
     * no failure text, unlike the other launchers here.
     */
    public void startCaasEnableActivityForResult(Context context, Intent intent, int requestCode) {
        if (context == null || intent == null) {
            Log.e(TAG, "startCaasEnableActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCaasEnableActivityForResult");
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.prilavia.login.EnableHiCallActivity"));
        ActivityLauncher.startActivityForResult(context, intent, requestCode, intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * The null check and both log lines use the same text as the Context overload, so logs alone
     * do not show which of the two paths ran.
     */
    public void startCaasEnableActivityForResultFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (fragment == null || intent == null) {
            Log.e(TAG, "startCaasEnableActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCaasEnableActivityForResult");
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.prilavia.login.EnableHiCallActivity"));
        ActivityLauncher.startFragmentActivityForResult(fragment, intent, requestCode,
                "startCaasEnableActivityForResult failed.",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    public void startCaasSettingActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startCaasSettingActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCaasSettingActivity");
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.prilavia.login.HiCallAccountSettingsActivity"));
        ActivityLauncher.startActivityWithToast(context, intent, "startCaasSettingActivity failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * The call manager and device manager services both start with the stored context through
     * ServiceLauncher, which is also passed this class's TAG.
     */
    public void startCallManagerService(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "startCallManagerService fail, intent is null.");
            return;
        }
        Log.i(TAG, "startCallManagerService");
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.hicontacts.prilavia.HiCallManagerService"));
        ServiceLauncher.startService(context, intent, TAG);
    }

    public void startCallReminderActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startCallReminderActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCallReminderActivity");
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.hicontacts.callreminder.voip.CallReminderActivity"));
        ActivityLauncher.startActivityWithToast(context, intent, "startCallReminderActivity failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Uses startActivityForResultWithToast, so unlike the CaaS-enable Context variant a failure
     * text is supplied.
     */
    public void startCheckPrivacyActivityForResult(Context context, Intent intent, int requestCode) {
        if (context == null || intent == null) {
            Log.e(TAG, "startCheckPrivacyActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCheckPrivacyActivityForResult");
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.prilavia.privacy.VoipCheckPrivacyActivity"));
        ActivityLauncher.startActivityForResultWithToast(context, intent, requestCode,
                "startCheckPrivacyActivityForResult failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Same target and log text as the Context overload above; only the launcher call changes to
     * its fragment form.
     */
    public void startCheckPrivacyActivityForResultFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (fragment == null || intent == null) {
            Log.e(TAG, "startCheckPrivacyActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCheckPrivacyActivityForResult");
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.prilavia.privacy.VoipCheckPrivacyActivity"));
        ActivityLauncher.startFragmentActivityForResult(fragment, intent, requestCode,
                "startCheckPrivacyActivityForResult failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Same stored-context path as startCallManagerService; only the target class differs.
     */
    public void startDeviceManagerService(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "startDeviceManagerService fail, intent is null.");
            return;
        }
        Log.i(TAG, "startDeviceManagerService");
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.hicontacts.prilavia.devicemanager.HiCallDeviceManagerService"));
        ServiceLauncher.startService(context, intent, TAG);
    }

    public void startMainActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startMainActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startMainActivity");
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.prilavia.MainMenuActivity"));
        // The failure text names startPrilaViaActivity rather than this method, so search logs by
        // that text.
        ActivityLauncher.startActivityWithToast(context, intent, "startPrilaViaActivity failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * The target class lives under com.huawei.moments, yet the component package stays
     * com.huawei.prilavia, and both parts must match what that app declares.
     */
    public void startPhotoSettingActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startPhotoSettingActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startPhotoSettingActivity");
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.moments.story.ui.PhotoSettingActivity"));
        ActivityLauncher.startActivityWithToast(context, intent, "startPhotoSettingActivity failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Logs at warning level even on the normal path. Unlike the other launchers it leaves the
     * caller's intent untouched and reads no toast extras; the started activity gets the caller's
     * intent only through the call_intent extra.
     */
    public void placeCall(Context context, Intent intent) {
        Log.w(TAG, "startPlaceCall");
        if (context == null || intent == null) {
            Log.w(TAG, "startPlaceCall fail, context or intent is null");
            return;
        }
        // The original call intent is wrapped as an extra of the place-call request.
        Intent placeCallIntent = new Intent("com.huawei.prilavia.PLACE_CALL");
        // setClassName names both package and class, so the action does not choose the target; the
        // action is still carried on the intent the activity receives.
        placeCallIntent.setClassName("com.huawei.prilavia",
                "com.huawei.prilavia.telecom.PlaceCallActivity");
        placeCallIntent.putExtra("call_intent", intent);
        ActivityLauncher.startActivity(context, placeCallIntent, "startPlaceCall failed");
    }

    /**
     * Follows the same check, log, retarget and launch steps as startCaasEnableActivity, targeting
     * PrivacyAboutActivity.
     */
    public void startPrivacyActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startPrivacyActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startPrivacyActivity");
        intent.setComponent(new ComponentName("com.huawei.prilavia",
                "com.huawei.prilavia.privacy.PrivacyAboutActivity"));
        ActivityLauncher.startActivityWithToast(context, intent, "startPrivacyActivity failed",
                intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }
}
