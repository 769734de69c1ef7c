/*
 * Launches screens and services of one fixed target package for callers, and reports whether
 * calling is enabled and logged in. Each activity launch null-checks its arguments, sets an
 * explicit component on the intent and hands it to an ActivityStarter helper. Service launches go
 * through ServiceStarter with the context given to the constructor. The two status checks read the
 * same hiCallStatusUri, one through AppInfoUtils and one through HiCallStateQuery. No state is
 * kept between calls apart from that constructor context.
 */
package caas2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.launch.ActivityStarter;
import app.launch.AppInfoUtils;
import app.launch.ServiceStarter;

/**
 * Each launch pins the caller's intent to a fixed component in com.huawei.prilavia and starts it,
 * so the caller's Intent object is changed in place. A null context, fragment or intent is logged
 * and nothing is started.
 */
public class CaasActivityLauncher {
    private static final String TAG = "c";

    /**
     * Used only by the service launches and the two status checks; activity launches use the
     * context passed to each call instead, so this one may be null as long as only activity
     * methods are used.
     */
    private Context context;

    public CaasActivityLauncher(Context context) {
        this.context = context;
    }

    /**
     * Activity launches in this class follow one pattern: check the arguments, set the target
     * component, then read the toast_id and toast_duration extras from the same intent and pass
     * them to ActivityStarter.
     */
    public void launchAutoBindPhoneNumber(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startAutoBindPhoneNumberActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startAutoBindPhoneNumberActivity");
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.prilavia.login.HiCallAutoBindPhoneNumberActivity"));
        // An intent carrying neither extra passes -1 for both, because -1 is the default given to
        // getIntExtra.
        ActivityStarter.startActivityWithToast(context, intent, "startAutoBindPhoneNumberActivity failed", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Only the intent is checked here, because the context comes from the constructor; the same
     * TAG is handed to ServiceStarter.
     */
    public void launchAutoRegisterService(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "startAutoRegisterService fail, intent is null.");
            return;
        }
        Log.i(TAG, "startAutoRegisterService");
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.prilavia.login.AutoRegisterJobIntentService"));
        // The intent has already been pinned to the component above, so even if the start fails
        // the caller's intent keeps that component.
        ServiceStarter.startServiceSafely(this.context, intent, TAG);
    }

    public void launchBindPhoneNumber(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startBindPhoneNumberActivity fail, content or intent is null.");
            return;
        }
        // Unlike its siblings, this launch writes no info log before starting.
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.prilavia.login.HiCallBootBindPhoneNumberActivity"));
        ActivityStarter.startActivityWithToast(context, intent, "startBindPhoneNumberActivity failed", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    public void launchBoardMessage(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startBoardMessageActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startBoardMessageActivity");
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.hiim.ui.ComposeMessageActivity"));
        ActivityStarter.startActivityWithToast(context, intent, "startBoardMessageActivity failed", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    public void launchCaasEnable(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startCaasEnableActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCaasEnableActivity");
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.prilavia.login.EnableHiCallActivity"));
        ActivityStarter.startActivityWithToast(context, intent, "startCaasEnableActivity failed", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Targets the same activity as launchCaasEnable, but through startActivityForResultQuiet,
     * which is given the request code and no failure message.
     */
    public void launchCaasEnableForResult(Context context, Intent intent, int requestCode) {
        if (context == null || intent == null) {
            Log.e(TAG, "startCaasEnableActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCaasEnableActivityForResult");
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.prilavia.login.EnableHiCallActivity"));
        ActivityStarter.startActivityForResultQuiet(context, intent, requestCode, intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    /**
     * The fragment takes the place of the context in the null check, and the request code is
     * passed on unchanged; the log text still says content.
     */
    public void launchCaasEnableForFragment(Fragment fragment, Intent intent, int requestCode) {
        if (fragment == null || intent == null) {
            Log.e(TAG, "startCaasEnableActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCaasEnableActivityForResult");
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.prilavia.login.EnableHiCallActivity"));
        ActivityStarter.startFragmentForResult(fragment, intent, requestCode, "startCaasEnableActivityForResult failed.", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    public void launchCaasSetting(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startCaasSettingActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCaasSettingActivity");
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.prilavia.login.HiCallAccountSettingsActivity"));
        ActivityStarter.startActivityWithToast(context, intent, "startCaasSettingActivity failed", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    public void launchCallManagerService(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "startCallManagerService fail, intent is null.");
            return;
        }
        Log.i(TAG, "startCallManagerService");
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.hicontacts.prilavia.HiCallManagerService"));
        ServiceStarter.startServiceSafely(this.context, intent, TAG);
    }

    public void launchCallReminder(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startCallReminderActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCallReminderActivity");
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.hicontacts.callreminder.voip.CallReminderActivity"));
        ActivityStarter.startActivityWithToast(context, intent, "startCallReminderActivity failed", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Uses startActivityForResult2, which, unlike the quiet variant above, is also given a failure
     * message.
     */
    public void launchCheckPrivacyForResult(Context context, Intent intent, int requestCode) {
        if (context == null || intent == null) {
            Log.e(TAG, "startCheckPrivacyActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCheckPrivacyActivityForResult");
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.prilavia.privacy.VoipCheckPrivacyActivity"));
        ActivityStarter.startActivityForResult2(context, intent, requestCode, "startCheckPrivacyActivityForResult failed", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Fragment counterpart of launchCheckPrivacyForResult; it sets the same component but starts
     * through startFragmentForResult.
     */
    public void launchCheckPrivacyForFragment(Fragment fragment, Intent intent, int requestCode) {
        if (fragment == null || intent == null) {
            Log.e(TAG, "startCheckPrivacyActivityForResult fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startCheckPrivacyActivityForResult");
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.prilavia.privacy.VoipCheckPrivacyActivity"));
        ActivityStarter.startFragmentForResult(fragment, intent, requestCode, "startCheckPrivacyActivityForResult failed", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    /**
     * Same flow as the other service launches: a null intent is logged and dropped, otherwise the
     * component is set and the service is started with the constructor context.
     */
    public void launchDeviceManagerService(Intent intent) {
        if (intent == null) {
            Log.e(TAG, "startDeviceManagerService fail, intent is null.");
            return;
        }
        Log.i(TAG, "startDeviceManagerService");
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.hicontacts.prilavia.devicemanager.HiCallDeviceManagerService"));
        ServiceStarter.startServiceSafely(this.context, intent, TAG);
    }

    public void launchMainActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startMainActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startMainActivity");
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.prilavia.MainMenuActivity"));
        ActivityStarter.startActivityWithToast(context, intent, "startPrilaViaActivity failed", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    public void launchPhotoSetting(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startPhotoSettingActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startPhotoSettingActivity");
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.moments.story.ui.PhotoSettingActivity"));
        ActivityStarter.startActivityWithToast(context, intent, "startPhotoSettingActivity failed", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    /**
     * The warning is logged before the null check, so it appears even for calls that are then
     * rejected.
     */
    public void placeCall(Context context, Intent intent) {
        Log.w(TAG, "startPlaceCall");
        if (context == null || intent == null) {
            Log.w(TAG, "startPlaceCall fail, context or intent is null");
            return;
        }
        // Unlike the other launches, the caller's intent is not changed: a new intent with its own
        // action and explicit class is built, and the original is carried inside it as the
        // call_intent extra.
        Intent voipIntent = new Intent("com.huawei.prilavia.PLACE_CALL");
        voipIntent.setClassName("com.huawei.prilavia", "com.huawei.prilavia.telecom.PlaceCallActivity");
        voipIntent.putExtra("call_intent", intent);
        // No toast extras are read here; only the failure message goes to startActivitySafely.
        ActivityStarter.startActivitySafely(context, voipIntent, "startPlaceCall failed");
    }

    public void launchPrivacy(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startPrivacyActivity fail, content or intent is null.");
            return;
        }
        Log.i(TAG, "startPrivacyActivity");
        intent.setComponent(new ComponentName("com.huawei.prilavia", "com.huawei.prilavia.privacy.PrivacyAboutActivity"));
        ActivityStarter.startActivityWithToast(context, intent, "startPrivacyActivity failed", intent.getIntExtra("toast_id", -1), intent.getIntExtra("toast_duration", -1));
    }

    /**
     * The answer comes from AppInfoUtils reading the status URI; login state plays no part here.
     */
    public boolean isCaasEnabled() {
        return AppInfoUtils.isHiCallEnabled(this.context, HiCallStateQuery.CaasUris.hiCallStatusUri);
    }

    /**
     * True only when the status row shows calling both enabled and logged in; a null context or
     * any query failure gives false.
     */
    public boolean isCaasLogin() {
        return HiCallStateQuery.queryHiCallLoginState(this.context, HiCallStateQuery.CaasUris.hiCallStatusUri);
    }
}
