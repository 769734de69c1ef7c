/*
 * Static helpers for voice-driven calling. They check call state, SIM presence and permissions,
 * pick the subscription to dial on, place the call through the telecom service, and read and mask
 * contact numbers. dialNumber is the main path. It builds a tel or sip URI, and on multi-SIM
 * devices it turns a SIM name into a subscription id through resolveSubscriptionId,
 * getSlotFromSimName and getSubscriptionIdForSlot. It then checks the privileged call permission,
 * places the call and marks it as voice-initiated. The only shared state is a lazily cached
 * multi-SIM flag and a system property read once at class load, which decides whether slots are
 * mapped to real subscription ids.
 */
package app.voice2;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.OperationCanceledException;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.HwTelephonyManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.assistant.AssistantManager;

import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.telephony.SubscriptionManagerEx;
import com.huawei.android.telephony.TelephonyManagerEx;
import com.huawei.android.util.NoExtAPIException;
import com.huawei.hiassistant.platform.base.bean.VoiceContact;
import com.huawei.hiassistant.platform.base.util.ContactUtils;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.EmuiVersion;
import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.voicemodule.R$string;
import com.huawei.draleria.voicemodule.intent.VoiceIntentManager;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import caas.CaasManager;

import voice.tts.VoiceTtsManager;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DialUtils {
    /**
     * Tri-state cache: null means not read yet. isMultiSimEnabled fills it the first time the
     * telephony service is available and reuses it afterwards.
     */
    private static Boolean sIsMultiSim = null;
    /**
     * Read once when the class loads. When true on an EMUI SDK below 29, isSubIdSupported turns
     * false and slot numbers are used directly as subscription ids.
     */
    private static boolean sIsTestSubDesign = SystemPropertiesEx.getBoolean("persist.test.sub.huaweidesign", false);

    public static boolean isRinging() {
        boolean isRing = false;
        Object telephonyManager = AppContext.getAppContext().getSystemService("phone");
        if (telephonyManager instanceof TelephonyManager) {
            int state = ((TelephonyManager) telephonyManager).getCallState();
            DraleRiaLog.info("DialUtils ", "current call state-" + state);
            // 1 is TelephonyManager.CALL_STATE_RINGING. Idle, off-hook or a missing telephony
            // service all give false.
            if (state == 1) {
                isRing = true;
            } else {
                isRing = false;
            }
        }
        return isRing;
    }

    /**
     * A name of "SIM1" or "SIM2" checks only that slot. Any other name, including null, accepts
     * either slot. For example, "SIM2" maps to slot 1 and returns isSlotCardActive(1).
     */
    public static boolean isSimApplicable(String simGroup) {
        int electionSlotId = getSlotFromSimName(simGroup);
        if (electionSlotId != -1) {
            return isSlotCardActive(electionSlotId);
        }
        if (isSlotCardActive(0) || isSlotCardActive(1)) {
            return true;
        }
        return false;
    }

    private static boolean isSlotCardActive(int slotId) {
        String tag = "DialUtils ";
        // Only slots 0 and 1 are supported. The card must be physically present before its
        // subscription state is asked for.
        if (slotId != 0 && slotId != 1) {
            DraleRiaLog.warn(tag, "invalid slotId: slotId = " + slotId);
            return false;
        } else if (!HwTelephonyManager.getDefault().isCardPresent(slotId)) {
            DraleRiaLog.warn(tag, "not present: slotId = " + slotId);
            return false;
        } else {
            boolean isSubActive = isSubActive(slotId);
            DraleRiaLog.info(tag, "slotId = " + slotId + ", isActive = " + isSubActive);
            return isSubActive;
        }
    }

    private static boolean isSubActive(int slotId) {
        boolean isValid = false;
        try {
            // A sub state of 1 counts as active. If the extension API is missing, the exception is
            // logged and the slot is reported inactive.
            if (HwTelephonyManager.getDefault().getSubState(slotId) == 1) {
                isValid = true;
            }
        } catch (NoExtAPIException exception) {
            DraleRiaLog.error("DialUtils ", "isSubActive - NoExtAPIException!");
        }
        DraleRiaLog.info("DialUtils ", slotId + " isActive? " + isValid);
        return isValid;
    }

    public static boolean isCommunicationReady() {
        // Initialized on every call before the singleton is used, so callers need no setup order.
        CaasManager.initialize(AppContext.getAppContext());
        return CaasManager.getInstance().isReady();
    }

    public static int getCallStatusCode() {
        // The permission check comes first. A device lacking both a permission and a SIM gets
        // 3004, not 3005, and 3000 means ready to call.
        if (!hasCallPermission() || !CommonWrapperUtil.hasReadContactsPermission()) {
            return 3004;
        }
        if (!hasSimCard()) {
            return 3005;
        }
        return 3000;
    }

    public static void dialNumber(Context context, String number, boolean isTelecomEmergency, String simName) {
        String tag = "DialUtils ";
        DraleRiaLog.info(tag, "dialNumber is " + isTelecomEmergency);
        // Returns silently except for logging, so callers cannot tell a rejected dial from a
        // placed one.
        if (context == null || TextUtils.isEmpty(number)) {
            DraleRiaLog.warn(tag, "dial fail context null or numberUri null");
            return;
        }
        Optional<Uri> numberUri = buildDialUri(number);
        if (!numberUri.isPresent()) {
            DraleRiaLog.warn(tag, "dialNumber fail uriOptional null");
            return;
        }
        Bundle bundle = new Bundle();
        // Only multi-SIM devices pick a subscription. On single-SIM devices the bundle stays empty
        // and telecom chooses.
        if (isMultiSimEnabled(context)) {
            int subId = resolveSubscriptionId(context, simName);
            if (subId != -1) {
                bundle.putInt("subscription", subId);
            } else {
                DraleRiaLog.error("DialUtils ", "invalid simCard");
                if (!isTelecomEmergency) {
                    DraleRiaLog.warn("DialUtils ", "dialNumber is not emergency");
                    VoiceTtsManager.getInstance().speakWithToneFlag(VoiceStringUtil.getString(R$string.speak_call_no_sim_card), false);
                    return;
                }
            }
        }
        // Checked against this package through PackageManager; without the permission the call is
        // dropped without feedback.
        if (!hasPermission(context, "android.permission.CALL_PRIVILEGED")) {
            DraleRiaLog.warn(tag, "has not CALL_PHONE permission.");
            return;
        }
        Object telecomManager = context.getSystemService("telecom");
        // The recent-call type and voice-call flag are set only after placeCall is reached. If the
        // telecom service is missing, nothing happens.
        if (telecomManager instanceof TelecomManager) {
            ((TelecomManager) telecomManager).placeCall(numberUri.get(), bundle);
            ExternalFeatureProxy2.getInstance().setRecentCallType(1);
            ExternalFeatureProxy2.getInstance().setIsCallByVoice(true, 1);
            DraleRiaLog.info("DialUtils ", "dialNumber success");
        }
    }

    /**
     * Any lookup failure is logged and treated as no contact, so callers get an empty list instead
     * of an exception.
     */
    private static List<String> getContactPhoneNumbers(String id) {
        Optional<VoiceContact> mVoiceContact = Optional.empty();
        try {
            mVoiceContact = ContactUtils.getPhoneNumberListById(AppContext.getAppContext(), id);
        } catch (OperationCanceledException e) {
            DraleRiaLog.error("DialUtils ", "OperationCanceledException error");
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error("DialUtils ", "IllegalArgumentException error");
        } catch (SQLiteException e) {
            DraleRiaLog.error("DialUtils ", "SQLiteException error");
        }
        if (mVoiceContact.isPresent()) {
            return mVoiceContact.get().getAllNumber();
        }
        return new ArrayList(0);
    }

    private static Optional<Uri> buildDialUri(String phoneNumber) {
        // A number containing "@" or its URL-encoded form "%40" becomes a sip: URI; anything else
        // becomes tel:.
        return Optional.ofNullable(isSipAddress(phoneNumber) ? Uri.fromParts("sip", phoneNumber, null) : Uri.fromParts("tel", phoneNumber, null));
    }

    public static int getCallState2() {
        Object telephonyManager = AppContext.getAppContext().getSystemService("phone");
        if (telephonyManager instanceof TelephonyManager) {
            return ((TelephonyManager) telephonyManager).getCallState();
        }
        // -2 is returned when the telephony service is unavailable, which keeps it apart from the
        // real call states 0 to 2.
        return -2;
    }

    /**
     * Follows the user's chosen outgoing phone account to its subscription id and then to a slot
     * index. It gives -1 when telecom is unavailable or no account is selected.
     */
    private static int getDefaultSimSlot(Context context) {
        TelecomManager telecomManager;
        Object telecomManagerObject = context.getSystemService("telecom");
        if (telecomManagerObject instanceof TelecomManager) {
            telecomManager = (TelecomManager) telecomManagerObject;
        } else {
            telecomManager = null;
        }
        int dialCardId = -1;
        if (telecomManager != null) {
            Optional<PhoneAccountHandle> phoneHandle = getUserSelectedAccount(telecomManager);
            if (!phoneHandle.isPresent()) {
                return -1;
            }
            dialCardId = SubscriptionManagerEx.getSlotIndex(HwTelephonyManager.getSubIdForPhoneAccount(telecomManager.getPhoneAccount(phoneHandle.get())));
        }
        DraleRiaLog.info("DialUtils ", "getDefaultSimCard, slotId = " + dialCardId);
        return dialCardId;
    }

    private static int getSubIdForSlot(Context context, int slot) {
        if (isMultiSimEnabled(context)) {
            try {
                // Only the first subscription id of the slot is used. It gives -1 on single-SIM
                // devices, when the slot has no ids, or when the extension API is missing.
                int[] subId = com.huawei.internal.telephony.msim.SubscriptionManagerEx.getSubId(slot);
                if (subId != null && subId.length > 0) {
                    return subId[0];
                }
            } catch (NoExtAPIException e) {
                DraleRiaLog.error("DialUtils ", "getSubscriptionIdBasedOnSlot fail");
            }
        }
        return -1;
    }

    public static String maskCommunicationId(String communicationId) {
        String tag = "DialUtils ";
        if (TextUtils.isEmpty(communicationId)) {
            DraleRiaLog.warn(tag, "communicationId is empty");
            return "";
        }
        DraleRiaLog.info(tag, "communicationId length: " + communicationId.length());
        // Surrounding spaces are trimmed, and matches() then requires the whole remaining string
        // to fit the pattern.
        String stripId = communicationId.trim();
        // Hides the middle digits of an international number
        Matcher patternMatcher = Pattern.compile("^\\+(\\d{3})(\\d{6,7})(\\d{4})").matcher(stripId);
        if (patternMatcher.matches() && patternMatcher.groupCount() == 3) {
            int startIndex = patternMatcher.start(2);
            int endIndex = patternMatcher.end(2);
            if (startIndex < 0 || endIndex > stripId.length()) {
                DraleRiaLog.warn(tag, "communicationId matcher error");
                return "";
            }
            return stripId.replace(stripId.substring(startIndex, endIndex), "******");
        }
        DraleRiaLog.info(tag, "communicationId is not expected");
        return "";
    }

    /**
     * Picks one number of a contact by index, falling back to the first number. For example, with
     * three numbers, "2" gives the third, while "5", "-1", "x" or an empty index give the first.
     * With a single number the index is ignored.
     */
    public static String getContactNumber(String rawContactId, String phoneIndex) {
        if (TextUtils.isEmpty(rawContactId)) {
            DraleRiaLog.warn("DialUtils ", "raw contact id is null");
            return "";
        }
        List<String> phoneNumbers = getContactPhoneNumbers(rawContactId);
        if (phoneNumbers.isEmpty()) {
            DraleRiaLog.warn("DialUtils ", "gerPhoneNumberById:no phone number");
            return "";
        }
        String contactNumber = phoneNumbers.get(0);
        int numberIndex = 0;
        try {
            if (!TextUtils.isEmpty(phoneIndex)) {
                numberIndex = Integer.parseInt(phoneIndex);
            }
        } catch (NumberFormatException e) {
            DraleRiaLog.error("DialUtils ", "NumberFormatException");
        }
        if (phoneNumbers.size() > 1 && numberIndex >= 0 && numberIndex < phoneNumbers.size()) {
            contactNumber = phoneNumbers.get(numberIndex);
        }
        return contactNumber;
    }

    /**
     * A named SIM must itself be active, with no fallback to the other slot. With no name, both
     * active means the user's default slot or else slot 0. One active means that slot, and none
     * gives -1.
     */
    private static int resolveSubscriptionId(Context context, String simName) {
        int simSlot = getSlotFromSimName(simName);
        if (simSlot == 0 || simSlot == 1) {
            if (isSubActive(simSlot)) {
                return getSubscriptionIdForSlot(context, simSlot);
            }
            return -1;
        } else {
            boolean isFirstActive = isSubActive(0);
            boolean isSecondActive = isSubActive(1);
            if (isFirstActive && isSecondActive) {
                int defaultSlot = getDefaultSimSlot(context);
                if (defaultSlot != -1) {
                    return getSubscriptionIdForSlot(context, defaultSlot);
                }
                return getSubscriptionIdForSlot(context, 0);
            } else if (isFirstActive) {
                return getSubscriptionIdForSlot(context, 0);
            } else {
                if (isSecondActive) {
                    return getSubscriptionIdForSlot(context, 1);
                }
                return -1;
            }
        }
    }

    /**
     * Only the exact, case-sensitive "SIM1" and "SIM2" map to slots 0 and 1. Anything else,
     * including empty, gives -1.
     */
    private static int getSlotFromSimName(String simGroup) {
        if (TextUtils.isEmpty(simGroup)) {
            return -1;
        }
        if (simGroup.equals("SIM1")) {
            return 0;
        }
        if (simGroup.equals("SIM2")) {
            return 1;
        }
        return -1;
    }

    /**
     * Returns -1 on single-SIM devices or for an invalid slot. When sub ids are unsupported, the
     * slot number itself is returned as the id; otherwise the slot's first real sub id is used.
     */
    private static int getSubscriptionIdForSlot(Context context, int slotId) {
        if (isMultiSimEnabled(context)) {
            boolean isValidSlot = isValidSlot(slotId);
            DraleRiaLog.info("DialUtils ", "getSubscriptionIdBasedOnSlot: slotId==" + slotId + "isValidSlot=" + isValidSlot);
            if (isValidSlot) {
                int subId = slotId;
                if (isSubIdSupported()) {
                    subId = getSubIdForSlot(context, slotId);
                }
                DraleRiaLog.info("DialUtils ", "getSubscriptionIdBasedOnSlot: " + slotId + " -> " + subId);
                return subId;
            }
            DraleRiaLog.info("DialUtils ", "getSubscriptionIdBasedOnSlot INVALID_SUBSCRIPTION_ID");
        }
        return -1;
    }

    private static Optional<PhoneAccountHandle> getUserSelectedAccount(TelecomManager telecomManager) {
        if (telecomManager == null) {
            return Optional.empty();
        }
        String tag = "DialUtils ";
        PhoneAccountHandle userSelectPhoneHandle = null;
        try {
            // Hidden telecom API, reached through reflection
            Object instance = Class.forName("android.telecom.TelecomManager").getDeclaredMethod("getUserSelectedOutgoingPhoneAccount", new Class[0]).invoke(telecomManager, new Object[0]);
            if (instance instanceof PhoneAccountHandle) {
                userSelectPhoneHandle = (PhoneAccountHandle) instance;
            }
            if (userSelectPhoneHandle == null) {
                return Optional.empty();
            }
        } catch (ClassNotFoundException e) {
            DraleRiaLog.error(tag, "getUserSelectedOutgoingPhoneAccount fail ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            DraleRiaLog.error(tag, "getUserSelectedOutgoingPhoneAccount fail NoSuchMethodException");
        } catch (IllegalAccessException e) {
            DraleRiaLog.error(tag, "getUserSelectedOutgoingPhoneAccount fail IllegalAccessException");
        } catch (InvocationTargetException e) {
            DraleRiaLog.error(tag, "getUserSelectedOutgoingPhoneAccount fail InvocationTargetException");
        }
        return Optional.ofNullable(userSelectPhoneHandle);
    }

    private static boolean hasPermission(Context context, String permission) {
        if (context == null) {
            return false;
        }
        PackageManager packageManager = context.getPackageManager();
        // 0 is PackageManager.PERMISSION_GRANTED. A null context or package manager counts as not
        // granted.
        if (packageManager != null && packageManager.checkPermission(permission, context.getPackageName()) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns false only when no check-contact intent is active or the result is null. Otherwise
     * it returns true even if nothing was dialed, marking the intent as handled.
     */
    public static boolean handleContactIntent(ContactShowResult result) {
        if (!VoiceIntentManager.getInstance().isCheckContactIntent()) {
            return false;
        }
        String tag = "DialUtils ";
        if (result == null) {
            return false;
        }
        DraleRiaLog.info(tag, "handle check contact intent");
        if (TextUtils.isEmpty(result.getPhoneNumber())) {
            DraleRiaLog.warn(tag, "phone number empty");
        } else if (hasSimCard()) {
            // Emergency status is taken from the number itself. The assistant state is set to 0
            // only on this dialing branch.
            dialNumberDefault(AppContext.getAppContext(), result.getPhoneNumber(), PhoneNumberUtils.isEmergencyNumber(result.getPhoneNumber()));
            AssistantManager.getInstance().setStateWithoutIntent(0);
        } else {
            DraleRiaLog.warn(tag, "sim card not installed");
            VoiceTtsManager.getInstance().speak(VoiceStringUtil.getString(R$string.speak_call_no_sim_card));
        }
        return true;
    }

    public static boolean isCaasEnabled() {
        CaasManager.initialize(AppContext.getAppContext());
        return CaasManager.getInstance().getCaasInterface().isCaasEnable();
    }

    /**
     * States 0 and 1 are SIM_STATE_UNKNOWN and SIM_STATE_ABSENT. Every other state, locked ones
     * included, counts as having a SIM.
     */
    public static boolean hasSimCard() {
        Object telephonyManager = AppContext.getAppContext().getSystemService("phone");
        if (!(telephonyManager instanceof TelephonyManager)) {
            return false;
        }
        int simState = ((TelephonyManager) telephonyManager).getSimState();
        if (simState == 0 || simState == 1) {
            return false;
        }
        return true;
    }

    private static boolean isMultiSimEnabled(Context context) {
        if (isBooleanSet(sIsMultiSim)) {
            return Boolean.TRUE.equals(sIsMultiSim);
        }
        Object telephonyManagerObject = context.getSystemService("phone");
        TelephonyManager telephonyManager = null;
        if (telephonyManagerObject instanceof TelephonyManager) {
            telephonyManager = (TelephonyManager) telephonyManagerObject;
        }
        // If the telephony service is missing, the cache stays null, so the next call retries and
        // this one returns false.
        if (telephonyManager != null) {
            sIsMultiSim = Boolean.valueOf(TelephonyManagerEx.isMultiSimEnabled(telephonyManager));
        }
        return Boolean.TRUE.equals(sIsMultiSim);
    }

    public static boolean hasPrilaviaPermissions() {
        // All three permissions must be granted; any one missing gives false.
        if (ContextCompat.checkSelfPermission(AppContext.getAppContext(), "com.huawei.prilavia.PRIVACY_READ") != 0 || ContextCompat.checkSelfPermission(AppContext.getAppContext(), "com.huawei.hwvoipservice.GERNERAL") != 0 || ContextCompat.checkSelfPermission(AppContext.getAppContext(), "com.huawei.prilavia.GERNERAL") != 0) {
            return false;
        }
        return true;
    }

    private static boolean isSipAddress(String number) {
        if (number == null) {
            return false;
        }
        if (number.contains("@") || number.contains("%40")) {
            return true;
        }
        return false;
    }

    private static boolean isValidSlot(int slotId) {
        // With sub ids supported, only slots 0 and 1 are valid; otherwise any non-negative slot
        // passes.
        if (isSubIdSupported()) {
            return slotId > -1 && slotId <= 1;
        }
        return slotId > -1;
    }

    /**
     * Whether the voice records through the car, i.e. a car is connected and the session is not on the phone alone.
     *
     * @return true in a car mode
     */
    public static boolean isCarRecordMode() {
        ModeName modeName = ExternalFeatureProxy2.getInstance().getCurrentModeName();
        return modeName == ModeName.CAR_ALONE || modeName == ModeName.CAR_WITH_PHONE;
    }

    public static boolean hasAnswerCallPermission() {
        return ContextCompat.checkSelfPermission(AppContext.getAppContext(), "android.permission.ANSWER_PHONE_CALLS") == 0;
    }

    private static boolean hasCallPermission() {
        return ContextCompat.checkSelfPermission(AppContext.getAppContext(), "android.permission.CALL_PHONE") == 0;
    }

    public static boolean hasPhoneStatePermission() {
        return ContextCompat.checkSelfPermission(AppContext.getAppContext(), "android.permission.READ_PHONE_STATE") == 0;
    }

    public static void dialNumberDefault(Context context, String number, boolean isTelecomEmergency) {
        // A null SIM name makes resolveSubscriptionId choose a slot automatically from the active
        // SIMs.
        dialNumber(context, number, isTelecomEmergency, null);
    }

    public static boolean isVoiceCallEnabled() {
        return ExternalFeatureProxy2.getInstance().isCallInWakeUpEnabled();
    }

    private static boolean isSubIdSupported() {
        // False only when the test property is set and the EMUI SDK is below 29.
        return EmuiVersion.instance.getEmuiSdkInt() >= 29 || !sIsTestSubDesign;
    }

    private static boolean isBooleanSet(Boolean value) {
        // False only for null, which is the unread state of sIsMultiSim.
        return Boolean.TRUE.equals(value) || Boolean.FALSE.equals(value);
    }
}
