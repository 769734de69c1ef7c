/*
 * Handles voice assistant directives in the Communication namespace: it builds and pages contact
 * lists, answers or hangs up a ringing call, reports call capability and speaks a contact search
 * result. Each action method first checks its payload for null and returns 2 in that case, except
 * checkSimCardExist, which returns 0. Contacts flow from ContactBean payloads through getContacts
 * into mContactShowResultList. contactPreCheck can fill that list ahead of time, and the show
 * methods drain it on the main thread, so a precheck followed by a select reuses the prepared
 * list. Display and paging go either to the phone-only view through ExternalFeatureProxy2 or to
 * the car DialInformationList, depending on whether the current mode is PHONE_ALONE.
 */
package com.huawei.hicar.voicemodule.action;

import android.provider.Settings;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.action.Action;
import com.huawei.hiassistant.platform.commonaction.util.CommonUtil;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.voicemodule.R$string;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.intent.common.payload.CallControlPayload;
import com.huawei.draleria.voicemodule.intent.common.payload.ContactBean;
import com.huawei.draleria.voicemodule.intent.common.payload.DisplayContactSearchResult;
import com.huawei.draleria.voicemodule.intent.common.payload.SimCardExist;
import com.huawei.draleria.voicemodule.intent.common.payload.TurnPageInfoPayload;
import com.huawei.draleria.voicemodule.intent.common.payload.VoiceCallSelectPayload;

import app.assistant.AssistantManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.voice2.DialUtils;
import app.voice2.VoiceRemindHelper;
import app.voicelist.DialInformationList;
import app.voicelist.FloatWindowManager;
import voice.tts.VoiceTtsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import com.huawei.hicar.common.voice.VoiceStringUtil;

public class CommunicationDirectiveGroup extends VoiceActionGroup {
    private static final String TAG = "CommunicationDirectiveGroup";

    private static final String ANSWER_MODE_VOICE = "voice";

    /**
     * Initial capacity only; addAll grows the list past two entries as needed.
     */
    private static final int DEFAULT_CAPACITY_SIZE = 2;

    /**
     * Staging list shared by contactPreCheck and the show methods. It is filled on the action's
     * calling thread, then copied and cleared inside a task posted to the main handler.
     */
    private final List<ContactShowResult> mContactShowResultList = new ArrayList<>(DEFAULT_CAPACITY_SIZE);

    /**
     * Shows the list on the first select and pages it on later ones. In PHONE_ALONE mode it uses
     * the phone view unless its dial info view is already showing; otherwise it uses the car list
     * unless DialInformationList is already ready. A null contact list or a null turn-page payload
     * is ignored by the helpers, yet 0 is still returned.
     */
    @Action(
            name = "ContactSelect",
            nameSpace = "Communication")
    public int showContacts(VoiceCallSelectPayload selectPayload) {
        if (selectPayload == null) {
            DraleRiaLog.w(TAG, "selectPayload is null");
            return 2;
        }
        VoiceRemindHelper.handleClickEvent(2);
        ArrayList<ContactBean> contactList = selectPayload.getContactList();
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE) {
            if (!ExternalFeatureProxy2.getInstance().isDialInfoViewShow()) {
                showContactsOnPhone(contactList);
            } else {
                turnPageOnPhone(selectPayload.getTurnPageInfoPayload());
            }
        } else {
            if (!DialInformationList.getInstance().isReady()) {
                showContactsOnCar(contactList);
            } else {
                turnPage(selectPayload.getTurnPageInfoPayload());
            }
        }
        return 0;
    }

    /**
     * Only "HangUp" and "Answer" get past the first check. After that the phone must be ringing,
     * or an error tip is spoken; the answer-call permission must be held, or a no-permission
     * prompt is spoken; and the telecom service must be available. Each failing check returns 2,
     * and only a completed end or accept returns 0.
     */
    @Action(
            name = "CallControl",
            nameSpace = "Communication")
    public int incomingCallControl(CallControlPayload callControlPayload) {
        if (callControlPayload == null) {
            DraleRiaLog.w(TAG, "callControlPayload is null");
            return 2;
        }
        VoiceRemindHelper.handleClickEvent(2);
        String controlAction = callControlPayload.getControlAction();
        DraleRiaLog.i(TAG, "incomingCallControl: " + controlAction);
        if (!TextUtils.equals(controlAction, "HangUp") && !TextUtils.equals(controlAction, "Answer")) {
            DraleRiaLog.w(TAG, "call action is not expected");
            return 2;
        }
        if (!DialUtils.isRinging()) {
            handlePhoneNotRing(controlAction);
            return 2;
        }
        if (!DialUtils.hasAnswerCallPermission()) {
            VoiceTtsManager.getInstance().speak(AppContext.getAppContext().getString(R$string.voice_no_answer_call_permission));
            return 2;
        }
        Optional<TelecomManager> telecomManagerOptional = getTelecomManager();
        if (!telecomManagerOptional.isPresent()) {
            return 2;
        }
        if (TextUtils.equals(controlAction, "HangUp")) {
            telecomManagerOptional.get().endCall();
        } else if (TextUtils.equals(controlAction, "Answer")) {
            acceptCallWithAnswerMode(telecomManagerOptional.get(), callControlPayload.getAnswerMode());
        } else {
            DraleRiaLog.w(TAG, "action not expected");
        }
        return 0;
    }

    /**
     * Replaces any earlier staged contacts with the converted payload contacts, so a later
     * ContactSelect shows this list instead of converting again. A null contact list leaves the
     * staging list empty and still returns 0.
     */
    @Action(
            name = "ContactPreCheck",
            nameSpace = "Communication")
    public int contactPreCheck(VoiceCallSelectPayload selectPayload) {
        DraleRiaLog.i(TAG, "contactPreCheck");
        if (selectPayload == null) {
            DraleRiaLog.w(TAG, "selectPayload is null");
            return 2;
        }
        if (!mContactShowResultList.isEmpty()) {
            mContactShowResultList.clear();
        }
        ArrayList<ContactBean> contactList = selectPayload.getContactList();
        if (contactList != null) {
            DraleRiaLog.i(TAG, "contact count from DM: " + contactList.size());
        } else {
            DraleRiaLog.w(TAG, "contactList is null");
        }
        mContactShowResultList.addAll(getContacts(contactList));
        return 0;
    }

    /**
     * With an error return code the full status is always sent. Otherwise
     * determineSendToDmByStatus sends it only when the capability the intent needs is missing.
     * When isHiCallIntention is true, the result follows isCaasEnabled; for other intents it
     * follows whether the requested SIM card is applicable, giving 0 when available and 2 when
     * not.
     */
    @Action(
            name = "CallCapabilityValidation",
            nameSpace = "Communication")
    public int checkSimCardExist(SimCardExist simCardExist) {
        if (simCardExist == null) {
            DraleRiaLog.w(TAG, "headPayload is null");
            return 0;
        }
        VoiceRemindHelper.handleClickEvent(2);
        DraleRiaLog.i(TAG, "checkSimCardExist:begin");
        // true while airplane mode is off
        boolean isFlightMode = Settings.Global.getInt(AppContext.getAppContext().getContentResolver(),
                "airplane_mode_on", 0) != 1;
        boolean isPrilaviaEnable = DialUtils.isCaasEnabled();
        boolean isPhoneCardActive = DialUtils.isSimApplicable(simCardExist.getPhoneCard());
        if (simCardExist.isErrorReturnCode()) {
            sendPhoneStatusToDm(isFlightMode, isPhoneCardActive, isPrilaviaEnable);
        } else {
            determineSendToDmByStatus(simCardExist, isFlightMode, isPrilaviaEnable, isPhoneCardActive);
        }
        if (simCardExist.isHiCallIntention()) {
            return isPrilaviaEnable ? 0 : 2;
        }
        return isPhoneCardActive ? 0 : 2;
    }

    /**
     * Shows the searched contacts on the car or phone view. Only when the first contact has a
     * non-empty name does it speak a result prompt built from that name. Before speaking it marks
     * the voice client as not finished, clears pending TTS callbacks and sets the assistant state
     * to 3 without an intent; the TTS callback then posts an idle task. Every path returns 2.
     */
    @Action(
            name = "DisplayContactSearchResult",
            nameSpace = "Communication")
    public int displayContactSearchResult(DisplayContactSearchResult contactSearchResult) {
        DraleRiaLog.i(TAG, "displayContactSearchResult: begin");
        if (contactSearchResult == null) {
            DraleRiaLog.w(TAG, "contactSearchResult is null");
            return 2;
        }
        List<ContactBean> contactList = contactSearchResult.getContactList();
        showQueryContactInfo(contactList);
        if (contactList != null && !contactList.isEmpty()
                && !TextUtils.isEmpty(contactList.get(0).getContactName())) {
            VoiceClientProxy.getInstance().setFinished(false);
            VoiceTtsManager.getInstance().clearPendingCallbacks();
            AssistantManager.getInstance().setStateWithoutIntent(3);
            VoiceTtsManager.getInstance().speakWithCallback(
                    AppContext.getAppContext().getString(R$string.query_contact_result,
                            contactList.get(0).getContactName()),
                    () -> AssistantManager.getInstance().postIdleTask());
        }
        return 2;
    }

    /**
     * The voice answer mode passes 0 to acceptRingingCall, which is the telecom API's audio-only
     * video state. Any other mode, including null, uses the no-argument overload.
     */
    private void acceptCallWithAnswerMode(TelecomManager telecomManager, String answerMode) {
        DraleRiaLog.i(TAG, "answerMode: " + answerMode);
        if (TextUtils.equals(answerMode, ANSWER_MODE_VOICE)) {
            telecomManager.acceptRingingCall(0);
        } else {
            telecomManager.acceptRingingCall();
        }
    }

    /**
     * Any action other than HangUp gets the answer-call error tip.
     */
    private void handlePhoneNotRing(String controlAction) {
        DraleRiaLog.i(TAG, "phone is not ringing");
        String errorTip;
        if (TextUtils.equals(controlAction, "HangUp")) {
            errorTip = VoiceStringUtil.getString2(R$string.voice_hangup_call_error);
        } else {
            errorTip = VoiceStringUtil.getString2(R$string.voice_answer_call_error);
        }
        VoiceTtsManager.getInstance().speak(errorTip);
    }

    /**
     * Converts contacts only when contactPreCheck left the staging list empty. It then posts a
     * main-thread task that hands a copy to the phone view and clears the list. A null or empty
     * input returns before touching the staging list, so prechecked entries stay in place.
     */
    private void showContactsOnPhone(List<ContactBean> contactList) {
        if (contactList == null || contactList.size() == 0) {
            DraleRiaLog.w(TAG, "showContactsOnPhone contact null.");
            return;
        }
        DraleRiaLog.i(TAG, "showContactsOnPhone start.");
        if (mContactShowResultList.isEmpty()) {
            mContactShowResultList.addAll(getContacts(contactList));
        }
        TaskExecutor.getInstance().getMainHandler().post(() -> {
            ExternalFeatureProxy2.getInstance().showMultipleRoundLists(new ArrayList<>(mContactShowResultList));
            mContactShowResultList.clear();
        });
    }

    /**
     * Follows the same staging rule as showContactsOnPhone. On the main thread it opens the
     * contact list, sets a copied list as its data, refreshes the float window chips and then
     * clears the staging list, so the shown data is not emptied with it.
     */
    private void showContactsOnCar(List<ContactBean> contactList) {
        if (contactList == null || contactList.size() == 0) {
            DraleRiaLog.w(TAG, "showContacts contact null.");
            return;
        }
        DraleRiaLog.i(TAG, "showContacts start.");
        if (mContactShowResultList.isEmpty()) {
            mContactShowResultList.addAll(getContacts(contactList));
        }
        TaskExecutor.getInstance().getMainHandler().post(() -> {
            DialInformationList.getInstance().showContactList();
            DialInformationList.getInstance().setDataList(new ArrayList<>(mContactShowResultList));
            FloatWindowManager.getInstance().refreshChipList();
            mContactShowResultList.clear();
        });
    }

    private void showQueryContactInfo(List<ContactBean> contactList) {
        boolean isPhoneAlone = ExternalFeatureProxy2.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE;
        if (!isPhoneAlone) {
            showContactsOnCar(contactList);
        } else {
            showContactsOnPhone(contactList);
        }
    }

    /**
     * Moves at most one page toward the requested first index. It turns forward when the requested
     * index is larger than getPageCount3, turns back when it is smaller and does nothing when the
     * two are equal. For example, current 0 and requested 5 calls turnToNextPage once, regardless
     * of the gap.
     */
    private void turnPage(TurnPageInfoPayload pageInfoPayload) {
        if (pageInfoPayload == null) {
            DraleRiaLog.w(TAG, "turnPage turnPageInfo is null.");
            return;
        }
        int firstIdx = DialInformationList.getInstance().getPageCount3();
        int expectedFirstIdx = pageInfoPayload.getFirstItemIdx();
        DraleRiaLog.i(TAG, "turnPage firstIdx = " + firstIdx + ", request first idx = " + expectedFirstIdx);
        if (firstIdx == expectedFirstIdx) {
            DraleRiaLog.i(TAG, "turnPage already first or last page");
        } else if (firstIdx < expectedFirstIdx) {
            DialInformationList.getInstance().turnToNextPage();
        } else {
            DialInformationList.getInstance().turnToPreviousPage();
        }
    }

    /**
     * Phone-view counterpart of turnPage that compares against the dial page first index. For
     * example, current 10 and requested 5 turns back exactly one page.
     */
    private void turnPageOnPhone(TurnPageInfoPayload pageInfoPayload) {
        if (pageInfoPayload == null) {
            DraleRiaLog.w(TAG, "turnPageOnPhone turnPageInfo is null.");
            return;
        }
        int firstIdx = ExternalFeatureProxy2.getInstance().getDialPageFirstIndex();
        int expectedFirstIdx = pageInfoPayload.getFirstItemIdx();
        DraleRiaLog.i(TAG, "turnPageOnPhone firstIdx = " + firstIdx + ", request first idx = " + expectedFirstIdx);
        if (firstIdx == expectedFirstIdx) {
            DraleRiaLog.i(TAG, "turnPageOnPhone already first or last page.");
        } else if (firstIdx < expectedFirstIdx) {
            ExternalFeatureProxy2.getInstance().turnToNextDialPage();
        } else {
            ExternalFeatureProxy2.getInstance().turnToPreviousDialPage();
        }
    }

    /**
     * When isHiCallIntention is true and Prilavia is disabled, it sends status with
     * isPrilaviaEnable false. When it is false and the card is inactive, it sends status with
     * simCardStatus false. When the capability needed by the intent is present, nothing is sent.
     */
    private void determineSendToDmByStatus(SimCardExist simCardExist, boolean isFlightMode,
                                           boolean isPrilaviaEnable, boolean isPhoneCardActive) {
        if (simCardExist.isHiCallIntention() && !isPrilaviaEnable) {
            sendPhoneStatusToDm(isFlightMode, isPhoneCardActive, false);
        } else if (!simCardExist.isHiCallIntention() && !isPhoneCardActive) {
            sendPhoneStatusToDm(isFlightMode, false, isPrilaviaEnable);
        } else {
            DraleRiaLog.i(TAG, "NOT SEND STATUS TO DM");
        }
    }

    /**
     * Builds a CallCapability voice context under the System namespace, with isWifiOnly always
     * false, and pushes it through VoiceClientProxy.updateVoiceContext.
     */
    private void sendPhoneStatusToDm(boolean isFlightMode, boolean isPhoneCardActive, boolean isPrilaviaEnable) {
        DraleRiaLog.i(TAG, "sendSimCardStatusToDm");
        JsonObject payload = new JsonObject();
        payload.addProperty("simCardStatus", isPhoneCardActive);
        payload.addProperty("flightModeStatus", isFlightMode);
        payload.addProperty("isWifiOnly", false);
        payload.addProperty("isPrilaviaEnable", isPrilaviaEnable);
        VoiceClientProxy.getInstance().updateVoiceContext(CommonUtil.buildVoiceContext("System", "CallCapability", payload));
    }

    /**
     * Returns empty whenever the "telecom" service lookup does not yield a TelecomManager, a null
     * result included.
     */
    private Optional<TelecomManager> getTelecomManager() {
        Object object = AppContext.getAppContext().getSystemService("telecom");
        if (!(object instanceof TelecomManager)) {
            DraleRiaLog.w(TAG, "get telService failed");
            return Optional.empty();
        }
        return Optional.of((TelecomManager) object);
    }

    /**
     * Maps each non-null ContactBean to a ContactShowResult and skips null entries; a null input
     * gives an empty list. The displayed number is looked up from the contact and phone number
     * ids, and falls back to the bean's own phone number when that lookup comes back empty.
     */
    private List<ContactShowResult> getContacts(List<ContactBean> contacts) {
        List<ContactShowResult> contactResults = new ArrayList<>(10);
        if (contacts == null) {
            return contactResults;
        }
        ContactShowResult contactShowResult;
        for (ContactBean contact : contacts) {
            if (contact == null) {
                continue;
            }
            String showNumber = DialUtils.getContactNumber(contact.getContactId(), contact.getPhoneNumberId());
            if (TextUtils.isEmpty(showNumber)) {
                showNumber = contact.getPhoneNumber();
            }
            contactShowResult = new ContactShowResult();
            contactShowResult.setContactName(contact.getName());
            contactShowResult.setPhoneNumber(showNumber);
            contactShowResult.setContactId(contact.getContactId());
            contactShowResult.setPhoneNumberId(contact.getPhoneNumberId());
            contactResults.add(contactShowResult);
        }
        return contactResults;
    }
}
