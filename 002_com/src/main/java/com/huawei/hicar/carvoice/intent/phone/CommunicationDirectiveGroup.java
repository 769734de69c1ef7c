/*
 * Handles voice directives in the Communication namespace: the call capability check, answering or
 * hanging up a ringing call, and showing or paging a contact list. Each directive method checks
 * its payload for null and sets float-window voice state 2. It then returns 0 when the directive
 * was handled or the capability exists, and 1 otherwise. Capability state is pushed to DM as a
 * System/CallCapability voice context. Contact lists go to the car float window, or to
 * PhoneContactsManager in PHONE_ALONE mode, and their UI work is posted on the shared handler.
 */
package com.huawei.hicar.carvoice.intent.phone;

import android.content.Context;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.commonaction.util.CommonUtil;
import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.hicar.carvoice.annotation.Directive;
import com.huawei.hicar.carvoice.util.CarVoiceCapability;
import com.huawei.hicar.carvoice.client.VoiceClient;
import com.huawei.hicar.carvoice.intent.DirectiveGroupInterface;
import com.huawei.draleria.voicemodule.intent.common.payload.CallControlPayload;
import com.huawei.draleria.voicemodule.intent.common.payload.ContactBean;
import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.draleria.voicemodule.intent.common.payload.SimCardExist;
import com.huawei.draleria.voicemodule.intent.common.payload.TurnPageInfoPayload;
import com.huawei.draleria.voicemodule.intent.common.payload.VoiceCallSelectPayload;
import com.huawei.hicar.carvoice.ui.floatwindow.FloatWindowManager;
import com.huawei.hicar.carvoice.ui.floatwindow.MusicFloatWindowManager;
import com.huawei.hicar.common.HandlerHolder;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.hicar.mobile.mode.ModeManager;
import com.huawei.hicar.mobile.contacts.PhoneContactsManager;
import com.huawei.hicar.mobile.modemanage.constant.ModeName;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 电话通信指令
 *
 */
public class CommunicationDirectiveGroup implements DirectiveGroupInterface {
    private static final String TAG = "CommunicationDirectiveGroup";

    /**
     * The answerMode value that selects audio-only acceptance.
     */
    private static final String ANSWER_MODE_VOICE = "voice";

    /**
     * 初始化校验是否有SIM卡
     */
    @Directive(name = "CallCapabilityValidation", nameSpace = "Communication")
    public int checkSimCardExist(SimCardExist headPayload) {
        // Unlike the other directives, a null payload here returns 0 with no checks made.
        if (headPayload == null) {
            DraleRiaLog.warn(TAG, "headPayload is null");
            return 0;
        }
        FloatWindowManager.getInstance().updateVoiceState(2);
        DraleRiaLog.info(TAG, "checkSimCardExist:begin");
        // An AIRPLANE_MODE_ON value of 1 means airplane mode is on. A missing setting defaults to
        // 0, so flight mode then counts as off.
        boolean isFlightModeOff =
                Settings.Global.getInt(CarApplication.getAppContext().getContentResolver(),
                        Settings.Global.AIRPLANE_MODE_ON, 0) != 1;
        int prilaviaStatus = CarVoiceCapability.isPrilaviaEnabled() ? 1 : 0;
        int simCardStatus = CarVoiceCapability.isSimCardExist() ? 1 : 0;
        // An error-return payload always reports status. Otherwise status is reported only when
        // the capability the intention needs is missing.
        if (headPayload.isErrorReturnCode()) {
            sendPhoneStatusToDm(isFlightModeOff, simCardStatus == 1,
                    prilaviaStatus == 1);
        } else {
            determineSendToDmByStatus(headPayload, isFlightModeOff, prilaviaStatus == 1,
                    simCardStatus == 1);
        }
        // 畅连意图校验会议能力，其他意图校验SIM卡
        if (headPayload.isHiCallIntention()) {
            return prilaviaStatus == 1 ? 0 : 1;
        }
        // Example: a non-HiCall intention with no SIM returns 1 and has already reported
        // simCardStatus false.
        return simCardStatus == 1 ? 0 : 1;
    }

    /**
     * Sends status only when the needed capability is absent. The missing flag is passed as a
     * literal false and the other flags pass through unchanged.
     */
    private void determineSendToDmByStatus(SimCardExist headPayload, boolean isFlightModeOff,
                                           boolean isPrilaviaEnable, boolean isSimcardExist) {
        if (headPayload.isHiCallIntention() && !isPrilaviaEnable) {
            sendPhoneStatusToDm(isFlightModeOff, isSimcardExist, false);
        } else if (!headPayload.isHiCallIntention() && !isSimcardExist) {
            sendPhoneStatusToDm(isFlightModeOff, false, isPrilaviaEnable);
        } else {
            DraleRiaLog.info(TAG, "NOT SEND STATUS TO DM");
        }
    }

    /**
     * 来电控制：接听或挂断
     */
    @Directive(name = "CallControl", nameSpace = "Communication")
    public int incomingCallControl(CallControlPayload callControlPayload) {
        // Accepts only the exact strings "HangUp" and "Answer". The ringing check runs before the
        // call-state check, so a phone that is not ringing gets the action-specific spoken hint
        // rather than the generic error.
        if (callControlPayload == null) {
            DraleRiaLog.warn(TAG, "callControlPayload is null");
            return 1;
        }
        FloatWindowManager.getInstance().updateVoiceState(2);
        String action = callControlPayload.getControlAction();
        DraleRiaLog.info(TAG, "incomingCallControl: " + action);
        if (!TextUtils.equals(action, "HangUp") && !TextUtils.equals(
                action, "Answer")) {
            DraleRiaLog.warn(TAG, "call action is not expected");
            return 1;
        }
        if (!CarVoiceCapability.isPhoneRinging()) {
            handlePhoneNotRing(action);
            return 1;
        }
        if (!CarVoiceCapability.isCallStateValid()) {
            VoiceClient.getInstance().textToSpeak(
                    VoiceStringUtil.getString(R.string.error_phone_state_bad));
            return 1;
        }
        Optional<TelecomManager> optionalTelecomManager = getTelecomManager();
        if (!optionalTelecomManager.isPresent()) {
            return 1;
        }
        if (TextUtils.equals(action, "HangUp")) {
            optionalTelecomManager.get().endCall();
        } else if (TextUtils.equals(action, "Answer")) {
            acceptCallWithAnswerMode(optionalTelecomManager.get(), callControlPayload.getAnswerMode());
        } else {
            DraleRiaLog.warn(TAG, "action not expected");
        }
        return 0;
    }

    /**
     * "voice" accepts with STATE_AUDIO_ONLY. Any other value, including null, uses the no-argument
     * overload.
     */
    private void acceptCallWithAnswerMode(TelecomManager manager, String answerMode) {
        DraleRiaLog.info(TAG, "answerMode: " + answerMode);
        if (TextUtils.equals(answerMode, ANSWER_MODE_VOICE)) {
            manager.acceptRingingCall(VideoProfile.STATE_AUDIO_ONLY);
        } else {
            manager.acceptRingingCall();
        }
    }

    /**
     * The instanceof check also covers a null service, so the caller gets an empty Optional and
     * returns 1.
     */
    private Optional<TelecomManager> getTelecomManager() {
        Object telService = CarApplication.getAppContext().getSystemService(Context.TELECOM_SERVICE);
        if (!(telService instanceof TelecomManager)) {
            DraleRiaLog.warn(TAG, "get telService failed");
            return Optional.empty();
        }
        TelecomManager telecomManager = (TelecomManager) telService;
        return Optional.of(telecomManager);
    }

    /**
     * "HangUp" speaks no_hang_up and any other action speaks no_answer. Callers only reach this
     * with those two actions.
     */
    private void handlePhoneNotRing(String action) {
        DraleRiaLog.info(TAG, "phone is not ringing");
        String reminderStr = TextUtils.equals(action, "HangUp")
                ? VoiceStringUtil.getString(R.string.no_hang_up)
                : VoiceStringUtil.getString(R.string.no_answer);
        VoiceClient.getInstance().textToSpeak(reminderStr);
    }

    /**
     * 选择联系人
     */
    @Directive(name = "ContactSelect", nameSpace = "Communication")
    public int showContacts(VoiceCallSelectPayload selectPayload) {
        // The first call shows the list. Later calls while a list is already showing page through
        // it instead. The method returns 0 even when the list or page info is missing, because the
        // helpers only log and return.
        if (selectPayload == null) {
            DraleRiaLog.warn(TAG, "selectPayload is null");
            return 1;
        }
        FloatWindowManager.getInstance().updateVoiceState(2);
        boolean isPhoneAlone = ModeManager.getInstance().getCurrentModeName() == ModeName.PHONE_ALONE;
        if (!isPhoneAlone) {
            if (!MusicFloatWindowManager.getInstance().isShowingContacts()) {
                showContactsResult(selectPayload.getContactList());
            } else {
                turnPage(selectPayload.getTurnPageInfoPayload());
            }
        } else {
            // 手机独立模式下在手机端显示联系人列表
            if (!PhoneContactsManager.getInstance().isShowingContacts()) {
                showContactsOnPhone(selectPayload.getContactList());
            } else {
                turnPageOnPhone(selectPayload.getTurnPageInfoPayload());
            }
        }

        return 0;
    }

    /**
     * This group holds no state, so there is nothing to clear.
     */
    @Override
    public void clear() {
        // default implement
    }

    /**
     * The caller guarantees contactList is non-null and non-empty. Null entries are skipped, and
     * each number is looked up from the contact id and phone number id.
     */
    private List<ContactShowResult> getContacts(List<ContactBean> contactList) {
        List<ContactShowResult> contactShowResultList = new ArrayList<>(10);
        for (ContactBean contact : contactList) {
            if (contact == null) {
                continue;
            }
            String number = CarVoiceCapability.getPhoneNumber(contact.getContactId(), contact.getPhoneNumberId());
            ContactShowResult showResult = new ContactShowResult();
            showResult.setContactName(contact.getName());
            showResult.setPhoneNumber(number);
            showResult.setContactId(contact.getContactId());
            showResult.setPhoneNumberId(contact.getPhoneNumberId());
            contactShowResultList.add(showResult);
        }
        return contactShowResultList;
    }

    private void turnPage(TurnPageInfoPayload turnPageInfo) {
        if (turnPageInfo == null) {
            DraleRiaLog.warn(TAG, "turnPage turnPageInfo is null.");
            return;
        }
        // The request moves at most one page in its direction, whatever the gap. Example: first
        // index 0 and request 10 calls nextPage once, first index 5 and request 0 calls
        // previousPage once, and equal indexes do nothing.
        int requestIdx = turnPageInfo.getFirstItemIdx();
        int firstIdx = MusicFloatWindowManager.getInstance().getFirstItemIndex();
        DraleRiaLog.info(TAG, "turnPage firstIdx = " + firstIdx + ", request first idx = " + requestIdx);
        if (firstIdx == requestIdx) {
            DraleRiaLog.debug(() -> TAG + "turnPage already first or last page");
        } else if (firstIdx < requestIdx) {
            MusicFloatWindowManager.getInstance().nextPage();
        } else {
            MusicFloatWindowManager.getInstance().previousPage();
        }
    }

    private void showContactsResult(List<ContactBean> contactList) {
        if (contactList == null || contactList.size() == 0) {
            DraleRiaLog.warn(TAG, "showContacts contact null.");
            return;
        }
        DraleRiaLog.info(TAG, "showContacts start.");
        // The list is built on the calling thread and only the window work is posted. reset runs
        // before showContacts so that earlier window content is cleared, and refreshFloatWindow
        // redraws afterwards.
        List<ContactShowResult> contactResults = getContacts(contactList);
        HandlerHolder.getInstance().getHandler().post(() -> {
            MusicFloatWindowManager.getInstance().reset();
            MusicFloatWindowManager.getInstance().showContacts(contactResults);
            FloatWindowManager.getInstance().refreshFloatWindow();
        });
    }

    // 手机端翻页
    private void turnPageOnPhone(TurnPageInfoPayload turnPageInfo) {
        if (turnPageInfo == null) {
            DraleRiaLog.warn(TAG, "turnPageOnPhone turnPageInfo is null.");
            return;
        }
        // Same paging rule as turnPage, applied to the phone-side list index.
        int requestIdx = turnPageInfo.getFirstItemIdx();
        int firstIdx = PhoneContactsManager.getInstance().getFirstItemIndex();
        DraleRiaLog.info(TAG, "turnPageOnPhone firstIdx = " + firstIdx + ", request first idx = " + requestIdx);
        if (firstIdx == requestIdx) {
            DraleRiaLog.debug(() -> TAG + "turnPageOnPhone already first or last page.");
        } else if (firstIdx < requestIdx) {
            PhoneContactsManager.getInstance().nextPage();
        } else {
            PhoneContactsManager.getInstance().previousPage();
        }
    }

    private void showContactsOnPhone(List<ContactBean> contacts) {
        if (contacts == null || contacts.size() == 0) {
            DraleRiaLog.warn(TAG, "showContactsOnPhone contact null.");
            return;
        }
        DraleRiaLog.info(TAG, "showContactsOnPhone start.");
        List<ContactShowResult> contactResults = getContacts(contacts);
        // Unlike the car window path, this path does no reset or refresh around showContacts.
        HandlerHolder.getInstance().getHandler().post(() -> PhoneContactsManager.getInstance().showContacts(contactResults));
    }

    private void sendPhoneStatusToDm(boolean isFlightModeOff, boolean isSimcardExist, boolean isPrilaviaExist) {
        // 将会议、Sim卡和飞行模式状态返给DM
        DraleRiaLog.info(TAG, "sendSimCardStatusToDm");
        JsonObject root = new JsonObject();
        root.addProperty("simCardStatus", isSimcardExist);
        // flightModeStatus carries isFlightModeOff, so true means airplane mode is off. isWifiOnly
        // is always sent as false.
        root.addProperty("flightModeStatus", isFlightModeOff);
        root.addProperty("isWifiOnly", false);
        root.addProperty("isPrilaviaEnable", isPrilaviaExist);
        VoiceClient.getInstance().updateVoiceContext(CommonUtil.buildVoiceContext("System",
                "CallCapability", root));
    }
}
