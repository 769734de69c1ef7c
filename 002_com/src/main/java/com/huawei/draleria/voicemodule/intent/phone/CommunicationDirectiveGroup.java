/*
 * Implements the Communication-namespace directives for calls: checking call capability, preparing
 * and showing contact choices, paging through them, and answering or ending a ringing call.
 * Capability checks push a CallCapability object to the voice context. ContactPreCheck fills
 * mContactShowResultList; a later ContactSelect or DisplayContactSearchResult reuses it if
 * non-empty, else builds it from its own payload, then posts a copy to the contact page on the
 * main thread and clears the list. Phone-alone mode shows and pages through VoiceModuleManager;
 * other modes use CarContactManager and CarDisplayController.
 */
package com.huawei.draleria.voicemodule.intent.phone;

import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.text.TextUtils;

import bg.CarContactManager;
import bg.CarDisplayController;

import cg.CallEventReporter;
import cg.TelephonyUtil;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.commonaction.util.CommonUtil;
import com.huawei.draleria.base.AppContextProvider;
import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.VoiceModuleManager;
import com.huawei.draleria.voicemodule.annotation.Directive;
import com.huawei.draleria.voicemodule.intent.DirectiveGroupInterface;
import com.huawei.draleria.voicemodule.intent.common.payload.CallControlPayload;
import com.huawei.draleria.voicemodule.intent.common.payload.ContactBean;
import com.huawei.draleria.voicemodule.intent.common.payload.DisplayContactSearchResult;
import com.huawei.draleria.voicemodule.intent.common.payload.SimCardExist;
import com.huawei.draleria.voicemodule.intent.common.payload.TurnPageInfoPayload;
import com.huawei.draleria.voicemodule.intent.common.payload.VoiceCallSelectPayload;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import lf.ListPageManager;

import mf.SpeakControllerProvider;

import nf.ReplyManager;

import q2.AppExecutorHolder;

import r2.LogUtils2;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * Communication域指令列表实现类
 */
public class CommunicationDirectiveGroup implements DirectiveGroupInterface {
    private static final String TAG = "CommunicationDirectiveGroup";

    private static final String ANSWER_MODE_VOICE = "voice";

    private static final int DEFAULT_CAPACITY_SIZE = 2;

    /**
     * Cache shared by contactPreCheck and the show methods; it is cleared at the start of
     * contactPreCheck and inside each posted main-thread task.
     */
    private final List<ContactShowResult> mContactShowResultList = new ArrayList<>(DEFAULT_CAPACITY_SIZE);

    private void acceptCallWithAnswerMode(TelecomManager telecomManager, String answerMode) {
        LogUtils2.debug(TAG, "answerMode: " + answerMode);
        // "voice" answers as audio only through VideoProfile.STATE_AUDIO_ONLY; any other mode,
        // including null, uses the default acceptRingingCall.
        if (TextUtils.equals(answerMode, ANSWER_MODE_VOICE)) {
            telecomManager.acceptRingingCall(VideoProfile.STATE_AUDIO_ONLY);
        } else {
            telecomManager.acceptRingingCall();
        }
    }

    /**
     * Status is sent only when the capability the intent needs is off. A HiCall intent needs
     * Prilavia, and any other intent needs the SIM. The disabled flag is then sent as false. For
     * example, a HiCall intent with Prilavia off sends isPrilaviaEnable=false together with the real
     * SIM state.
     */
    private void determineSendToDmByStatus(SimCardExist simCardExist, boolean flightModeStatus,
        boolean isPrilaviaEnable, boolean isSimCardEnable) {
        // Second example: a non-HiCall intent with the SIM disabled sends simCardStatus=false with
        // the real Prilavia state, and when the needed capability is on nothing is sent at all.
        if (simCardExist.isHiCallIntention() && !isPrilaviaEnable) {
            sendPhoneStatusToDm(flightModeStatus, isSimCardEnable, false);
        } else if (!simCardExist.isHiCallIntention() && !isSimCardEnable) {
            sendPhoneStatusToDm(flightModeStatus, false, isPrilaviaEnable);
        } else {
            LogUtils2.debug(TAG, "NOT SEND STATUS TO DM");
        }
    }

    private List<ContactShowResult> getContacts(List<ContactBean> contactBeans) {
        // Builds a new list on each call; a null input gives an empty list and null entries are
        // skipped, so the result can be shorter than the input.
        List<ContactShowResult> contactShowResultList = new ArrayList<>(10);
        if (contactBeans == null) {
            return contactShowResultList;
        }
        for (ContactBean contactBean : contactBeans) {
            if (contactBean == null) {
                continue;
            }
            // The number resolved from the contact id and phone-number id is preferred; the bean's
            // own number is used only when that lookup returns empty.
            String phoneNumber = TelephonyUtil.getPhoneNumber(contactBean.getContactId(),
                contactBean.getPhoneNumberId());
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = contactBean.getPhoneNumber();
            }
            ContactShowResult contactShowResult = new ContactShowResult();
            contactShowResult.setContactName(contactBean.getName());
            contactShowResult.setPhoneNumber(phoneNumber);
            contactShowResult.setContactId(contactBean.getContactId());
            contactShowResult.setPhoneNumberId(contactBean.getPhoneNumberId());
            contactShowResultList.add(contactShowResult);
        }
        return contactShowResultList;
    }

    private Optional<TelecomManager> getTelecomManager() {
        // Fetched by the service name "telecom"; a result of any other type gives an empty
        // Optional, so callers stop without casting.
        Object telServiceObj = AppContextProvider.getContext().getSystemService("telecom");
        if (!(telServiceObj instanceof TelecomManager)) {
            LogUtils2.error(TAG, "get telService failed");
            return Optional.empty();
        }
        return Optional.of((TelecomManager) telServiceObj);
    }

    private void handlePhoneNotRing(String action) {
        LogUtils2.debug(TAG, "phone is not ringing");
        String textToSpeech;
        // Picks the spoken error by action: HangUp gets the hang-up tip, every other action the
        // answer tip.
        if (TextUtils.equals(action, "HangUp")) {
            textToSpeech = VoiceStringUtil.getString(R.string.voice_hangup_call_error);
        } else {
            textToSpeech = VoiceStringUtil.getString(R.string.voice_answer_call_error);
        }
        SpeakControllerProvider.getInstance().textToSpeak(textToSpeech);
    }

    private void sendPhoneStatusToDm(boolean flightModeStatus, boolean isSimCardEnable, boolean isPrilaviaEnable) {
        LogUtils2.debug(TAG, "sendSimCardStatusToDm");
        JsonObject callCapabilityJson = new JsonObject();
        callCapabilityJson.addProperty("simCardStatus", isSimCardEnable);
        callCapabilityJson.addProperty("flightModeStatus", flightModeStatus);
        // isWifiOnly is sent as false in every case.
        callCapabilityJson.addProperty("isWifiOnly", false);
        callCapabilityJson.addProperty("isPrilaviaEnable", isPrilaviaEnable);
        SpeakControllerProvider.getInstance().updateVoiceContext(
                CommonUtil.buildVoiceContext("System", "CallCapability", callCapabilityJson));
    }

    private void showContactsOnCar(List<ContactBean> contactBeans) {
        if (contactBeans == null || contactBeans.size() == 0) {
            LogUtils2.error(TAG, "showContacts contact null.");
            return;
        }

        LogUtils2.debug(TAG, "showContacts start.");
        // A list already filled by contactPreCheck takes precedence over contactBeans, though
        // contactBeans must still be non-empty to reach this point.
        if (mContactShowResultList.isEmpty()) {
            mContactShowResultList.addAll(getContacts(contactBeans));
        }

        // The car manager receives a copy, so clearing the cache afterwards on the main thread
        // leaves the displayed list intact.
        AppExecutorHolder.getInstance().getMainHandler().post(() -> {
            CarContactManager.getInstance().resetContactList();
            CarContactManager.getInstance().setContactList(new ArrayList<>(mContactShowResultList));
            CarDisplayController.getInstance().showContactPage();
            mContactShowResultList.clear();
        });
    }

    private void showContactsOnPhone(List<ContactBean> contactBeans) {
        if (contactBeans == null || contactBeans.size() == 0) {
            LogUtils2.error(TAG, "showContactsOnPhone contact null.");
            return;
        }

        LogUtils2.debug(TAG, "showContactsOnPhone start.");
        if (mContactShowResultList.isEmpty()) {
            mContactShowResultList.addAll(getContacts(contactBeans));
        }

        // The phone page also receives a copy before the cache is cleared in the same posted task.
        AppExecutorHolder.getInstance().getMainHandler().post(() -> {
            VoiceModuleManager.getInstance().showContactList(new ArrayList<>(mContactShowResultList));
            mContactShowResultList.clear();
        });
    }

    private void showQueryContactInfo(List<ContactBean> contactBeans) {
        // Every mode other than PHONE_ALONE is treated as car display.
        boolean isCar = VoiceModuleManager.getInstance().getMode() != ModeName.PHONE_ALONE;
        if (isCar) {
            showContactsOnCar(contactBeans);
        } else {
            showContactsOnPhone(contactBeans);
        }
    }

    private void turnPage(TurnPageInfoPayload turnPageInfo) {
        if (turnPageInfo == null) {
            LogUtils2.error(TAG, "turnPage turnPageInfo is null.");
            return;
        }
        int requestFirstIdx = turnPageInfo.getFirstItemIdx();
        int firstItemIdx = CarContactManager.getInstance().getFirstItemIndex();
        LogUtils2.debug(TAG, "turnPage firstIdx = " + firstItemIdx + ", request first idx = " + requestFirstIdx);
        // Moves at most one page per call toward the requested first index: with the current first
        // index 0 and a request of 10 it turns to the next page, with 10 and a request of 0 to the
        // previous one, and equal indexes do nothing.
        if (firstItemIdx == requestFirstIdx) {
            LogUtils2.debug(TAG, "turnPage already first or last page");
            return;
        }
        if (firstItemIdx < requestFirstIdx) {
            CarContactManager.getInstance().turnToNextPage();
        } else {
            CarContactManager.getInstance().turnToPreviousPage();
        }
    }

    private void turnPageOnPhone(TurnPageInfoPayload turnPageInfo) {
        if (turnPageInfo == null) {
            LogUtils2.error(TAG, "turnPageOnPhone turnPageInfo is null.");
            return;
        }
        int requestFirstIdx = turnPageInfo.getFirstItemIdx();
        // Same rule as turnPage, but the current index comes from the phone page through
        // VoiceModuleManager.
        int firstItemIdx = VoiceModuleManager.getInstance().getCurrentPageIndex();
        LogUtils2.debug(TAG, "turnPageOnPhone firstIdx = " + firstItemIdx + ", request first idx = " + requestFirstIdx);

        if (firstItemIdx == requestFirstIdx) {
            LogUtils2.debug(TAG, "turnPageOnPhone already first or last page.");
            return;
        }
        if (firstItemIdx < requestFirstIdx) {
            VoiceModuleManager.getInstance().turnToNextPage();
        } else {
            VoiceModuleManager.getInstance().turnToPreviousPage();
        }
    }

    @Override
    public void clear() {}

    @Directive(name = "CallCapabilityValidation", nameSpace = "Communication")
    public int checkSimCardExist(SimCardExist simCardExist) {
        if (simCardExist == null) {
            LogUtils2.error(TAG, "headPayload is null");
            return 0;
        }
        CallEventReporter.reportEvent(2);
        LogUtils2.debug(TAG, "checkSimCardExist:begin");
        // flightModeStatus is true whenever the AIRPLANE_MODE_ON global setting is anything but 1,
        // reading 0 when the setting is absent.
        boolean flightModeStatus = Settings.Global.getInt(
                AppContextProvider.getContext().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 1;
        boolean isPrilaviaEnable = TelephonyUtil.isPrilaviaEnabled();
        boolean isSimCardEnable = TelephonyUtil.isSimCardEnabled();
        // With an error return code the full state is sent in every case; otherwise
        // determineSendToDmByStatus sends it only when the needed capability is off.
        if (simCardExist.isErrorReturnCode()) {
            sendPhoneStatusToDm(flightModeStatus, isSimCardEnable, isPrilaviaEnable);
        } else {
            determineSendToDmByStatus(simCardExist, flightModeStatus, isPrilaviaEnable, isSimCardEnable);
        }
        // Returns 1 when the capability the intent needs is off and 0 when it is on; a HiCall
        // intent with Prilavia enabled returns 0 even if the SIM is disabled.
        if (simCardExist.isHiCallIntention()) {
            return !isPrilaviaEnable ? 1 : 0;
        } else {
            return !isSimCardEnable ? 1 : 0;
        }
    }

    @Directive(name = "ContactPreCheck", nameSpace = "Communication")
    public int contactPreCheck(VoiceCallSelectPayload selectPayload) {
        LogUtils2.debug(TAG, "contactPreCheck");
        if (selectPayload == null) {
            LogUtils2.error(TAG, "selectPayload is null");
            return 1;
        }
        // Drops contacts left by an earlier pre-check that were never shown, so the new payload
        // replaces them instead of being appended.
        if (!mContactShowResultList.isEmpty()) {
            LogUtils2.debug(TAG, "contactPreCheck has executed");
            mContactShowResultList.clear();
        }
        List<ContactBean> contactBeanList = selectPayload.getContactList();
        if (contactBeanList != null) {
            LogUtils2.debug(TAG, "contact count from DM: " + contactBeanList.size());
        } else {
            LogUtils2.error(TAG, "contactList is null");
        }
        // A null contact list adds nothing, leaving the cache empty, so a later show call falls
        // back to its own payload.
        mContactShowResultList.addAll(getContacts(contactBeanList));
        return 0;
    }

    @Directive(name = "DisplayContactSearchResult", nameSpace = "Communication")
    public int displayContactSearchResult(DisplayContactSearchResult contactSearchResult) {
        LogUtils2.debug(TAG, "displayContactSearchResult: begin");
        if (contactSearchResult == null) {
            LogUtils2.error(TAG, "contactSearchResult is null");
            return 1;
        }
        List<ContactBean> contactBeanList = contactSearchResult.getContactList();
        // The contact page is shown first; the spoken result follows only when the first contact
        // has a non-empty name.
        showQueryContactInfo(contactBeanList);
        if (contactBeanList != null && !contactBeanList.isEmpty() &&
            !TextUtils.isEmpty(contactBeanList.get(0).getContactName())) {
            // Continued listening is turned off and any pending reply cancelled before the result
            // is spoken; once speech finishes, ListPageManager.onSpeakFinished runs. The method
            // returns 1 for every non-null payload.
            SpeakControllerProvider.getInstance().setContinueListening(false);
            ReplyManager.getInstance().cancelReply();
            ListPageManager.getInstance().setPageState(3);
            ReplyManager.getInstance().speakThenRun(AppContextProvider.getContext().getString(
                    R.string.query_contact_result, contactBeanList.get(0).getContactName()),
                    () -> ListPageManager.getInstance().onSpeakFinished());
        }
        return 1;
    }

    @Directive(name = "CallControl", nameSpace = "Communication")
    public int incomingCallControl(CallControlPayload callControlPayload) {
        if (callControlPayload == null) {
            LogUtils2.error(TAG, "callControlPayload is null");
            return 1;
        }
        CallEventReporter.reportEvent(2);
        String action = callControlPayload.getControlAction();
        LogUtils2.debug(TAG, "incomingCallControl: " + action);
        // Checks run in this order: known action, phone ringing, answer-call permission, then
        // TelecomManager; each failure returns 1, and only a performed hang-up or answer returns
        // 0.
        if (!TextUtils.equals(action, "HangUp") &&
                !TextUtils.equals(action, "Answer")) {
            LogUtils2.error(TAG, "call action is not expected");
            return 1;
        }
        if (!TelephonyUtil.isRinging()) {
            handlePhoneNotRing(action);
            return 1;
        }
        if (!TelephonyUtil.hasAnswerCallPermission()) {
            String textToSpeak = AppContextProvider.getContext().getString(R.string.voice_no_answer_call_permission);
            SpeakControllerProvider.getInstance().textToSpeak(textToSpeak);
            return 1;
        }

        Optional<TelecomManager> telecomManager = getTelecomManager();
        if (!telecomManager.isPresent()) {
            return 1;
        }
        if (TextUtils.equals(action, "HangUp")) {
            telecomManager.get().endCall();
        } else if (TextUtils.equals(action, "Answer")) {
            acceptCallWithAnswerMode(telecomManager.get(), callControlPayload.getAnswerMode());
        } else {
            LogUtils2.error(TAG, "action not expected");
        }
        return 0;
    }

    @Directive(name = "ContactSelect", nameSpace = "Communication")
    public int showContacts(VoiceCallSelectPayload selectPayload) {
        if (selectPayload == null) {
            LogUtils2.error(TAG, "selectPayload is null");
            return 1;
        }
        CallEventReporter.reportEvent(2);
        List<ContactBean> contactBeanList = selectPayload.getContactList();
        boolean isCar = VoiceModuleManager.getInstance().getMode() != ModeName.PHONE_ALONE;
        // Phone-alone mode shows the list when the contact page is not open and otherwise treats
        // the selection as a page turn; car mode does the same based on isContactListShowing.
        if (!isCar) {
            if (!VoiceModuleManager.getInstance().isOnContactPage()) {
                showContactsOnPhone(contactBeanList);
            } else {
                turnPageOnPhone(selectPayload.getTurnPageInfoPayload());
            }
        } else {
            if (!CarContactManager.getInstance().isContactListShowing()) {
                showContactsOnCar(contactBeanList);
            } else {
                turnPage(selectPayload.getTurnPageInfoPayload());
            }
        }
        return 0;
    }
}
