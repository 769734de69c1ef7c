/*
 * Starts activities and services of one external package by setting a fixed component on the
 * caller's Intent and handing it to ActivityStarter or ServiceStarter. It binds to that package's
 * manager service by action, and it answers the enable and login questions by querying the status
 * content URI. Each start and bind method logs an error and returns early when its Context,
 * Fragment, connection or Intent is null. Activity launches use the caller's Context or Fragment,
 * while service starts, binding and state queries use the Context stored at construction. Each
 * activity launch forwards the intent's toast_id and toast_duration extras, which default to -1.
 */
package app.caas;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.launch.ActivityStarter;
import app.launch.AppInfoUtils;
import app.launch.ServiceStarter;
import caas2.HiCallStateQuery;

public class HiCallLauncher {
    private static final String TAG;
    private Context context;

    /**
     * Binds by package plus action instead of an explicit component, and the package limits
     * matching to that one app. A null connection returns false before any intent is built or the
     * stored Context is touched.
     */
    public boolean bindHiCallService(ServiceConnection connection) {
        if (connection == null) {
            Log.e(TAG, "bindHiCallService fail, connection is null.");
            return false;
        }
        Intent intent = new Intent();
        intent.setPackage("com.huawei.hwvoipservice");
        intent.setAction("com.huawei.hwvoipservice.IHwVoipManager");
        return ServiceStarter.bindServiceSafely(this.context, intent, connection);
    }

    /**
     * setComponent changes the caller's own Intent object, replacing any component already set. An
     * intent reused after this call still targets this activity.
     */
    public void startAutoBindPhoneNumberActivity(Context activity, Intent intent) {
        if (activity == null || intent == null) {
            Log.e(TAG, "startAutoBindPhoneNumberActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startAutoBindPhoneNumberActivity");
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.login.HiCallAutoBindPhoneNumberActivity"));
        // getIntExtra yields -1 for a missing key, so an intent carrying neither extra passes -1
        // for both toast_id and toast_duration. The string is the failure message handed to
        // ActivityStarter.
        ActivityStarter.startActivityWithToast(activity, intent, "startAutoBindPhoneNumberActivity failed", intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Service starts take the Context given to the constructor, not a caller's, and pass TAG on to
     * ServiceStarter along with the retargeted intent.
     */
    public void startAutoRegisterService(Intent actionCall) {
        if (actionCall == null) {
            Log.e(TAG, "startAutoRegisterService fail, intent is null.");
            return;
        }
        Log.i(TAG, "startAutoRegisterService");
        actionCall.setComponent(new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.login.AutoRegisterJobIntentService"));
        ServiceStarter.startServiceSafely(this.context, actionCall, TAG);
    }

    /**
     * Targets a separate boot-bind activity, distinct from the auto-bind one above, with the same
     * null check and toast extras. Unlike its neighbours, it writes no info log before launching.
     */
    public void startBindPhoneNumberActivity(Context activity, Intent intent) {
        if (activity == null || intent == null) {
            Log.e(TAG, "startBindPhoneNumberActivity fail, content or intent is null.");
            return;
        }
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.login.HiCallBootBindPhoneNumberActivity"));
        ActivityStarter.startActivityWithToast(activity, intent, "startBindPhoneNumberActivity failed", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    /**
     * The target class sits in a different Java package from the other activities, but it belongs
     * to the same app package.
     */
    public void startBoardMessageActivity(Context activity, Intent intent) {
        if (activity == null || intent == null) {
            Log.e(TAG, "startBoardMessageActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startBoardMessageActivity");
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice", "com.huawei.hiim.ui.ComposeMessageActivity"));
        ActivityStarter.startActivityWithToast(activity, intent, "startBoardMessageActivity failed", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    /**
     * This is the same enable activity that both startCaasEnableActivityForResult overloads
     * target; this path starts it without a request code.
     */
    public void startCaasEnableActivity(Context activity, Intent intent) {
        if (activity == null || intent == null) {
            Log.e(TAG, "startCaasEnableActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCaasEnableActivity");
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.login.EnableHiCallActivity"));
        ActivityStarter.startActivityWithToast(activity, intent, "startCaasEnableActivity failed", intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Uses startActivityForResultQuiet, which, unlike the other launch helpers here, takes no
     * failure message, only the request code and the toast extras.
     */
    public void startCaasEnableActivityForResult(Context activity, Intent intent, int requestCode) {
        if (activity == null || intent == null) {
            Log.e(TAG, "startCaasEnableActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCaasEnableActivityForResult");
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.login.EnableHiCallActivity"));
        ActivityStarter.startActivityForResultQuiet(activity, intent, requestCode, intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    /**
     * The Fragment overload sends the request through startFragmentForResult, so the launch goes
     * through the fragment rather than a Context.
     */
    public void startCaasEnableActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        if (fragment == null || intent == null) {
            Log.e(TAG, "startCaasEnableActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCaasEnableActivityForResult");
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.login.EnableHiCallActivity"));
        ActivityStarter.startFragmentForResult(fragment, intent, requestCode, "startCheckPrivacyActivityForResult failed", intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    public void startCaasSettingActivity(Context activity, Intent intent) {
        if (activity == null || intent == null) {
            Log.e(TAG, "startCaasSettingActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCaasSettingActivity");
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.login.HiCallAccountSettingsActivity"));
        ActivityStarter.startActivityWithToast(activity, intent, "startCaasSettingActivity failed", intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Same pattern as startAutoRegisterService: null check, fixed component, then a start through
     * ServiceStarter with the stored Context.
     */
    public void startCallManagerService(Intent actionCall) {
        if (actionCall == null) {
            Log.e(TAG, "startCallManagerService fail, intent is null.");
            return;
        }
        Log.i(TAG, "startCallManagerService");
        actionCall.setComponent(new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.HiCallManagerService"));
        ServiceStarter.startServiceSafely(this.context, actionCall, TAG);
    }

    public void startCallReminderActivity(Context activity, Intent intent) {
        if (activity == null || intent == null) {
            Log.e(TAG, "startCallReminderActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCallReminderActivity");
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.contacts.callreminder.CallReminderActivity"));
        ActivityStarter.startActivityWithToast(activity, intent, "startCallReminderActivity failed", intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * The privacy check for a Context goes through startActivityForResult2, which, unlike the
     * Quiet variant used for enabling, also receives a failure message.
     */
    public void startCheckPrivacyActivityForResult(Context activity, Intent intent, int requestCode) {
        if (activity == null || intent == null) {
            Log.e(TAG, "startCheckPrivacyActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCheckPrivacyActivityForResult");
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.privacy.VoipCheckPrivacyActivity"));
        ActivityStarter.startActivityForResult2(activity, intent, requestCode, "startCheckPrivacyActivityForResult failed", intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * This is the Fragment counterpart of the method above; it targets the same privacy-check
     * activity through startFragmentForResult.
     */
    public void startCheckPrivacyActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        if (fragment == null || intent == null) {
            Log.e(TAG, "startCheckPrivacyActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCheckPrivacyActivityForResult");
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.privacy.VoipCheckPrivacyActivity"));
        ActivityStarter.startFragmentForResult(fragment, intent, requestCode, "startCheckPrivacyActivityForResult failed", intent.getIntExtra("toast_id", -1),
                intent.getIntExtra("toast_duration", -1));
    }

    /**
     * This is the third service entry point, and it differs from the other two only in the
     * component class it sets.
     */
    public void startDeviceManagerService(Intent actionCall) {
        if (actionCall == null) {
            Log.e(TAG, "startDeviceManagerService fail, intent is null.");
            return;
        }
        Log.i(TAG, "startDeviceManagerService");
        actionCall.setComponent(new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.contacts.devicemanager.HiCallDeviceManagerService"));
        ServiceStarter.startServiceSafely(this.context, actionCall, TAG);
    }

    public void startPhotoSettingActivity(Context activity, Intent intent) {
        if (activity == null || intent == null) {
            Log.e(TAG, "startPhotoSettingActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startPhotoSettingActivity");
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.contacts.PhotoSettingActivity"));
        ActivityStarter.startActivityWithToast(activity, intent, "startPhotoSettingActivity failed", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    public void startPrivacyActivity(Context activity, Intent intent) {
        if (activity == null || intent == null) {
            Log.e(TAG, "startPrivacyActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startPrivacyActivity");
        intent.setComponent(new ComponentName("com.huawei.hwvoipservice", "com.huawei.hwvoipservice.privacy.PrivacyAboutActivity"));
        ActivityStarter.startActivityWithToast(activity, intent, "startPrivacyActivity failed", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Neither state query checks the stored Context for null. Both query the same status URI, with
     * AppInfoUtils answering "enabled" and HiCallStateQuery answering "logged in".
     */
    public boolean isCaasEnable() {
        return AppInfoUtils.isHiCallEnabled(this.context, CaasUris.hiCallStatusUri);
    }

    public boolean isCaasLogin() {
        return HiCallStateQuery.queryHiCallLoginState(this.context, CaasUris.hiCallStatusUri);
    }

    static {
        TAG = "d";
    }

    /**
     * Stores the Context used for binding, service starts and the two state queries; activity
     * launches use the Context or Fragment passed to each call instead.
     */
    public HiCallLauncher(Context context) {
        this.context = context;
    }
}
