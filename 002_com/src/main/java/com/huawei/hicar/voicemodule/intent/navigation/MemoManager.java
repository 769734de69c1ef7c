/*
 * Handles voice memo actions for saved home and company addresses. handleAction stores the
 * caller's listener and dispatches on the action string to display, write, status-check,
 * value-check and delete paths. Each path picks one of two stores through ProfileAddressUtil: the
 * IDS-backed calls when CommonWrapperUtil.isHiVoiceAvailable() is true, and the provider-backed
 * calls otherwise. Places from navigation results are first cached by cacheAddresses, keyed by
 * detail address, and a later WriteValue looks that cache up by the card title. Results go back
 * either through the stored listener, as a code plus a Bundle, or as VoiceMemo voice-context JSON
 * pushed through VoiceClientProxy.
 */
package com.huawei.hicar.voicemodule.intent.navigation;

import android.os.Bundle;
import android.text.TextUtils;

import app.card.Card;

import draleria.voice.bridge.VoiceReportHelper;

import com.google.gson.JsonObject;
import com.huawei.hiassistant.platform.base.bean.recognize.HeaderPayload;
import com.huawei.hiassistant.platform.base.bean.recognize.VoiceContext;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Header;
import com.huawei.hiassistant.platform.base.bean.recognize.payload.Payload;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.base.entity.ProfileAddress;
import com.huawei.hicar.base.memo.MemoConstant$MemoIntentType;
import com.huawei.hicar.base.memo.MemoListener;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.hicar.voicemodule.R;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.intent.SessionManager;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;

import app.assistant.AssistantManager;

import app.voice2.ProfileAddressUtil;

import app.thread.TaskExecutor;

import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.voicelist.FloatWindowManager;
import app.voicelist.NavInformationList;
import com.huawei.hicar.common.voice.VoiceStringUtil;

/**
 * 备忘录功能
 *
 */
public class MemoManager {
    private static final String TAG = "MemoManager ";

    /**
     * These key strings serve as profile address types, as memo card subtitles and as the
     * placeType in buildNavigationPayloads. getChips and handleNoPlaceFound treat any subtitle
     * other than COMPANY_ADDRESS as home.
     */
    private static final String COMPANY_ADDRESS = "companyAddress";

    private static final String HOME_ADDRESS = "homeAddress";

    /**
     * Keyed by each place's detail address and filled only by cacheAddresses; entries are added or
     * overwritten but never removed here. ConcurrentHashMap rejects null keys, so cacheAddresses
     * skips places whose detail address is null.
     */
    private Map<String, ProfileAddress> addressMap = new ConcurrentHashMap<>(10);

    /**
     * Replaced on every handleAction call and null until the first one. The private handlers call
     * it without a null check, so they must only be reached through handleAction. Codes used here:
     * 0 with a Bundle, 1 when no usable provider address is found, 2 for an unsupported action.
     */
    private MemoListener listener;

    private MemoManager() {
    }

    /**
     * Holder class, so the singleton is built lazily and only once, by JVM class initialization.
     */
    private static class InstanceHolder {
        private static final MemoManager instance = new MemoManager();
    }

    public static MemoManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Touches views, so it must run on the main thread; showAddressCard posts it there. Outside
     * PHONE_ALONE mode it clears the voice mask, then shows the navigation list with the places
     * and chips. In PHONE_ALONE mode only the addresses are passed on and the chips are ignored.
     */
    private static void updateAddressUi(List addresses, List chips) {
        if (ExternalFeatureProxy2.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
            //刷新界面展示
            VoiceMaskManager.getInstance().recycleVoiceMask();
            NavInformationList.getInstance().showNavInformationLists();
            NavInformationList.getInstance().setPlaces(addresses);
            FloatWindowManager.getInstance().updateChips(chips);
        } else {
            ExternalFeatureProxy2.getInstance().showMultipleRoundLists(addresses);
        }
    }

    /**
     * 构造payload
     *
     * @param placeType type of place
     * @param address the address
     * @return payload list
     */
    private List<NavigationFindResultPayload> buildNavigationPayloads(final String placeType, final String address) {
        DraleRiaLog.debug(TAG, "set home or company:placeTye-" + placeType);
        // Always returns exactly one payload. For example, ("homeAddress", "X") gives one place
        // with detail address X and isSetHome true. An unknown type still yields a place, with
        // only the detail address set.
        List<NavigationFindResultPayload> payloadList = new ArrayList<>(1);
        NavigationFindResultPayload place = new NavigationFindResultPayload();
        place.setDetailAddress(address);
        if (HOME_ADDRESS.equals(placeType)) {
            place.setIsSetHome(true);
        } else if (COMPANY_ADDRESS.equals(placeType)) {
            place.setIsSetCompany(true);
        } else {
            DraleRiaLog.warn(TAG, "invalid set place address type");
        }
        payloadList.add(place);
        return payloadList;
    }

    /**
     * 检查备忘录状态
     *
     * @param memoBean memo bean
     */
    private void checkMemoStatus(final Card memoBean) {
        DraleRiaLog.debug(TAG, "check memo Status");
        // The card is not used. The address reads run on the TaskExecutor thread, and CheckStatus
        // never calls the listener; its only output is the pushed voice context.
        TaskExecutor.getInstance().execute(this::updateClientMemo);
    }

    private JsonObject buildClientMemoInfo() {
        JsonObject clientMemoInfoPayload = new JsonObject();
        String homeInfo = ProfileAddressUtil.getAddressByType(HOME_ADDRESS, true);
        boolean isHomeAddressSaved = isAddressValid(homeInfo);
        String companyInfo = ProfileAddressUtil.getAddressByType(COMPANY_ADDRESS, true);
        boolean isCompanyAddressSaved = isAddressValid(companyInfo);
        DraleRiaLog.debug(TAG, "isHomeAddressSet = " + isHomeAddressSaved + ", isCompanyAddressSet = "
                + isCompanyAddressSaved);
        clientMemoInfoPayload.addProperty("isHomeAddressSaved", isHomeAddressSaved);
        clientMemoInfoPayload.addProperty("isCompanyAddressSaved", isCompanyAddressSaved);
        // Parking position is not tracked here, so it is reported as false in every case.
        clientMemoInfoPayload.addProperty("isParkingPositionSaved", false);
        return clientMemoInfoPayload;
    }

    /**
     * 判断是否合法地址
     *
     * @param value address info
     * @return true is address is valid
     */
    private boolean isAddressValid(String value) {
        if (TextUtils.isEmpty(value)) {
            DraleRiaLog.debug(TAG, "detailAddress is null");
            return false;
        }
        // A stored value counts as saved only if it parses as a ProfileAddress with a non-empty
        // name. For example, JSON whose name is empty gives false even though the string itself is
        // non-empty.
        ProfileAddress address = GsonUtils.toBean(value, ProfileAddress.class);
        return address != null && !TextUtils.isEmpty(address.getName());
    }

    private void updateClientMemoInfo() {
        VoiceContext voiceContext = new VoiceContext();

        HeaderPayload payload = new HeaderPayload();
        // The whole VoiceContext, with one ClientMemoInfo/VoiceMemo header and the saved-address
        // flags, is serialized and sent to the voice client.
        payload.setHeader(new Header("ClientMemoInfo", "VoiceMemo"));
        payload.getPayload().setJsonObject(buildClientMemoInfo());
        voiceContext.getVoiceContexts().add(payload);
        VoiceClientProxy.getInstance().updateVoiceContext(GsonUtils.toJson(voiceContext));
    }

    private void updateClientMemo() {
        updateClientMemoInfo();
    }

    private List<String> getChips(String type) {
        // While the dialog is still running, the combined home/company chips are offered. Once it
        // has finished, only the chips for the requested type are shown.
        if (!SessionManager.getInstance().isDialogFinished()) {
            return Arrays.asList(VoiceStringUtil.getStringArray2(R.array.setup_home_company_chips));
        } else {
            return Arrays.asList(VoiceStringUtil.getStringArray2(
                    COMPANY_ADDRESS.equals(type) ? R.array.setup_company_chips : R.array.setup_home_chips));
        }
    }

    private void showAddressCard(List<NavigationFindResultPayload> place, List<String> chips) {
        DraleRiaLog.debug(TAG, "show home or company address");
        // Callers may be on any thread, so the UI update is posted to the main handler and runs
        // later, after this method returns.
        TaskExecutor.getInstance().getMainHandler().post(() -> updateAddressUi(place, chips));
    }

    // get address from provider
    private String getSavedAddressName(String key) {
        DraleRiaLog.debug(TAG, "query address " + key);
        // Only the two known keys are queried. Unknown keys, a missing provider entry, or an entry
        // without a name all yield "", which queryAddressLocal reports to the listener as code 1.
        if (!COMPANY_ADDRESS.equals(key) && !HOME_ADDRESS.equals(key)) {
            return "";
        }

        String name = ProfileAddressUtil.queryAddressFromProvider(key);
        if (TextUtils.isEmpty(name)) {
            DraleRiaLog.warn(TAG, "query no address");
            return "";
        }

        ProfileAddress address = GsonUtils.toBean(name, ProfileAddress.class);
        if (address == null || TextUtils.isEmpty(address.getName())) {
            DraleRiaLog.warn(TAG, "no save address");
            return "";
        }
        return address.getName();
    }

    /**
     * 将解析后的地址进行缓存
     *
     * @param placeList place list
     */
    public void cacheAddresses(List<NavigationFindResultPayload> placeList) {
        if (CommonWrapperUtil.isListEmpty(placeList)) {
            DraleRiaLog.warn(TAG, "placeList is null");
            return;
        }
        // When places share a detail address, the later one overwrites the earlier entry.
        for (NavigationFindResultPayload place : placeList) {
            if (place == null || place.getDetailAddress() == null) {
                continue;
            }
            addressMap.put(place.getDetailAddress(), new ProfileAddress(place));
        }
    }

    /**
     * IDS-backed delete: there is no permission check and no success result from the store. The
     * listener always gets code 0 with the session's speak text.
     */
    private void deleteAddressIds(Card memoCard) {
        AssistantManager.getInstance().setStateWithoutIntent(3);
        DraleRiaLog.debug(TAG, "delete address ids");
        ProfileAddressUtil.deleteAddressByIds(memoCard.getSubtitle());
        Bundle bundle = new Bundle();
        bundle.putString("responseText", SessionManager.getInstance().getSpeakText());
        listener.onResult(0, bundle, null);
    }

    private void deleteAddress(Card memoCard) {
        if (!ProfileAddressUtil.hasProfilePermission()) {
            DraleRiaLog.warn(TAG, "no access provider permission");
            return;
        }
        DraleRiaLog.debug(TAG, "delete address");
        // A false return is read as the user not having agreed to privacy, and is reported as code
        // 1 with no Bundle.
        boolean isAgreePrivacy = ProfileAddressUtil.deleteAddressByProvider(memoCard.getSubtitle());
        if (!isAgreePrivacy) {
            DraleRiaLog.debug(TAG, "not agree privacy.");
            listener.onResult(1, null, null);
        } else {
            AssistantManager.getInstance().setStateWithoutIntent(3);
            Bundle bundle = new Bundle();
            bundle.putString("responseText", SessionManager.getInstance().getSpeakText());
            listener.onResult(0, bundle, null);
        }
    }

    private void deleteValue(Card memoCard) {
        // The subtitle names the address type to delete. If it is empty, the method returns
        // without any listener callback.
        if (TextUtils.isEmpty(memoCard.getSubtitle())) {
            DraleRiaLog.warn(TAG, "delete value null");
            return;
        }
        if (CommonWrapperUtil.isHiVoiceAvailable()) {
            deleteAddressIds(memoCard);
        } else {
            deleteAddress(memoCard);
        }
    }

    private void saveAddressToLocal(Card memoCard) {
        DraleRiaLog.debug(TAG, "save address to local ids");
        // The cache is looked up by the card title, which must equal a detail address given
        // earlier to cacheAddresses, and the entry is saved under the subtitle type. On a cache
        // miss nothing is saved, yet the destination is still reported: 0 for home, 1 for anything
        // else.
        if (addressMap.containsKey(memoCard.getTitle())) {
            DraleRiaLog.debug(TAG, "detail address valid");
            ProfileAddressUtil.saveAddressToIds(memoCard.getSubtitle(), GsonUtils.toJson(addressMap.get(memoCard.getTitle())));
        }
        VoiceReportHelper.reportDest(HOME_ADDRESS.equals(memoCard.getSubtitle()) ? 0 : 1);
    }

    private void saveAddressToProvider(Card memoCard) {
        // Unlike the IDS path, a missing provider permission returns before anything is reported.
        if (!ProfileAddressUtil.hasProfilePermission()) {
            DraleRiaLog.warn(TAG, "no access provider permission");
            return;
        }
        if (addressMap.containsKey(memoCard.getTitle())) {
            DraleRiaLog.debug(TAG, "save address");
            ProfileAddressUtil.saveAddressToProvider(memoCard.getSubtitle(),
                    GsonUtils.toJson(addressMap.get(memoCard.getTitle())));
        }
        VoiceReportHelper.reportDest(HOME_ADDRESS.equals(memoCard.getSubtitle()) ? 0 : 1);
    }

    private void handleNoPlaceFound(String type) {
        AssistantManager.getInstance().setStateWithoutIntent(3);
        // The localized home or company name is put into the voice_find_no_place pattern. The
        // listener gets code 0 with that text, and the "cloud" report carries the type and "0".
        String placeType = COMPANY_ADDRESS.equals(type) ? VoiceStringUtil.getString2(R.string.voice_company_address)
                : VoiceStringUtil.getString2(R.string.voice_home_address);
        Bundle bundle = new Bundle();
        bundle.putString("responseText",
                String.format(Locale.ROOT, VoiceStringUtil.getString2(R.string.voice_find_no_place), placeType));
        listener.onResult(0, bundle, null);
        VoiceClientProxy.getInstance().reportInfo("cloud", type, "0");
    }

    private void sendConfirmModifyCheck(Card memoBean, ProfileAddress value) {
        // errorCode is 1 when the card description equals the stored detail address, and 0
        // otherwise. For example, description "A" against stored "A" gives 1, and against "B"
        // gives 0. checkValue has already made sure the description is non-null.
        int errorCode = memoBean.getDescription().equals(value.getDetailAddress()) ? 1 : 0;
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("errorCode", errorCode);
        Payload payload = new Payload();
        payload.setJsonObject(jsonObject);
        HeaderPayload headerPayload = new HeaderPayload();
        headerPayload.setHeader(new Header("ConfirmModifyCheck", "VoiceMemo"));
        headerPayload.setPayload(payload);
        VoiceContext voiceContext = new VoiceContext();
        voiceContext.getVoiceContexts().add(headerPayload);
        VoiceClientProxy.getInstance().updateVoiceContext(GsonUtils.toJson(voiceContext));
    }

    private void handleIdsNotSync(Card memoBean) {
        // IDS-backed check. An unreadable or nameless stored address is answered as "no place
        // found" rather than with code 1.
        String detailAddress = ProfileAddressUtil.getAddress(memoBean.getSubtitle());
        ProfileAddress value = GsonUtils.toBean(detailAddress, ProfileAddress.class);
        if (value == null || !isAddressValid(detailAddress)) {
            DraleRiaLog.debug(TAG, "handleIdsNotSyncError");
            handleNoPlaceFound(memoBean.getSubtitle());
            return;
        }

        sendConfirmModifyCheck(memoBean, value);
    }

    private void handleCheckValueLocal(Card memoBean) {
        String detailAddress = ProfileAddressUtil.queryAddressFromProvider(memoBean.getSubtitle());
        ProfileAddress value = GsonUtils.toBean(detailAddress, ProfileAddress.class);
        // Provider-backed check. A failure is reported as code 1. On success only the
        // ConfirmModifyCheck context is pushed, and the listener gets no result.
        if (value == null || !isAddressValid(detailAddress)) {
            DraleRiaLog.debug(TAG, "not agree privacy");
            listener.onResult(1, null, null);
            return;
        }
        AssistantManager.getInstance().setStateWithoutIntent(3);
        sendConfirmModifyCheck(memoBean, value);
    }

    private void checkValue(Card memoBean) {
        // The description, which is the value to compare, and the subtitle, which is the address
        // type, are both required. If either is empty, the method returns without a listener
        // callback.
        if (TextUtils.isEmpty(memoBean.getDescription()) || TextUtils.isEmpty(memoBean.getSubtitle())) {
            DraleRiaLog.warn(TAG, "match value is null");
            return;
        }
        if (CommonWrapperUtil.isHiVoiceAvailable()) {
            handleIdsNotSync(memoBean);
        } else {
            handleCheckValueLocal(memoBean);
        }
    }

    private void sendResponse(String response) {
        Bundle bundle = new Bundle();
        // With no text, the listener gets code 0 and isNeedBroadcast false, so nothing is spoken.
        // Otherwise the text is sent with recycleList as the callback.
        if (TextUtils.isEmpty(response)) {
            bundle.putBoolean("isNeedBroadcast", false);
            listener.onResult(0, bundle, null);
        } else {
            bundle.putString("responseText", response);
            listener.onResult(0, bundle, MemoManager::recycleList);
        }
    }

    private static void recycleList() {
        // Multi-round dialogs are closed only once the session has finished, so an ongoing
        // conversation keeps its list.
        if (!SessionManager.getInstance().isDialogFinished()) {
            DraleRiaLog.debug(TAG, "session not finished do not recycle list");
            return;
        }
        FloatWindowManager.getInstance().recycleMultipleRoundsDialogs();
    }

    private void speakAddressResult(Card memoBean, String name) {
        List<NavigationFindResultPayload> placeList = buildNavigationPayloads(memoBean.getSubtitle(), name);
        // The card is shown before the speech is chosen, so it appears even when nothing is
        // spoken.
        showAddressCard(placeList, getChips(memoBean.getSubtitle()));

        String responseText = SessionManager.getInstance().getSpeakText();
        boolean isContinue = SessionManager.getInstance().isSpeaking();
        // If speech is already in progress or there is no speak text, the response is silent.
        if (isContinue || TextUtils.isEmpty(responseText)) {
            DraleRiaLog.debug(TAG, "no need speak");
            sendResponse(null);
            return;
        }
        // A speak text without either raw key string is spoken unchanged. If it contains one of
        // them, the address name alone is spoken instead.
        if (!responseText.contains(HOME_ADDRESS) && !responseText.contains(COMPANY_ADDRESS)) {
            sendResponse(responseText);
            return;
        }
        sendResponse(name);
    }

    private void queryAddress(Card memoBean) {
        String name = ProfileAddressUtil.getAddress(memoBean.getSubtitle());
        // IDS-backed query. isAddressValid already parses the value, so the second parse only
        // fails if the stored string changes in between; in that case no response is sent.
        if (!isAddressValid(name)) {
            handleNoPlaceFound(memoBean.getSubtitle());
            return;
        }

        ProfileAddress value = GsonUtils.toBean(name, ProfileAddress.class);
        if (value != null) {
            speakAddressResult(memoBean, value.getName());
        }
    }

    private void queryAddressLocal(Card memoBean) {
        String name = getSavedAddressName(memoBean.getSubtitle());
        // An empty name from the provider is answered as code 1, with no "no place found" speech.
        if (TextUtils.isEmpty(name)) {
            DraleRiaLog.debug(TAG, "not agree privacy");
            listener.onResult(1, null, null);
            return;
        }

        DraleRiaLog.debug(TAG, "show save address");
        speakAddressResult(memoBean, name);
    }

    private void displayValueCard(Card memoBean) {
        // The subtitle gives the address type to show. If it is empty, the method returns without
        // calling the listener.
        if (TextUtils.isEmpty(memoBean.getSubtitle())) {
            DraleRiaLog.warn(TAG, "query value null");
            return;
        }

        if (CommonWrapperUtil.isHiVoiceAvailable()) {
            queryAddress(memoBean);
        } else {
            queryAddressLocal(memoBean);
        }
    }

    /**
     * 请求处理入口
     *
     * @param memo displayed object
     * @param action action to processed
     * @param listener memo operation listener
     */
    public void handleAction(Card memo, @MemoConstant$MemoIntentType String action, MemoListener listener) {
        // Both arguments are checked before the listener is stored, so a call with nulls leaves
        // the previous listener in place.
        if (memo == null || listener == null) {
            DraleRiaLog.warn(TAG, "empty params, memoBean or listener is null");
            return;
        }
        DraleRiaLog.debug(TAG, "action: " + action);
        this.listener = listener;
        switch (action) {
            case "DisplayValueCard":
                displayValueCard(memo);
                break;
            case "WriteValue":
                writeValue(memo);
                break;
            case "CheckStatus":
                checkMemoStatus(memo);
                break;
            case "CheckValue":
                checkValue(memo);
                break;
            case "DeleteValue":
                deleteValue(memo);
                break;
            // Unknown actions are answered with code 2 through the newly stored listener.
            default:
                DraleRiaLog.warn(TAG, "not support action");
                this.listener.onResult(2, null, null);
                break;
        }
    }

    private void writeValue(Card memo) {
        // The subtitle is the address type to write to. If it is empty, nothing is saved and
        // nothing is reported.
        if (TextUtils.isEmpty(memo.getSubtitle())) {
            DraleRiaLog.warn(TAG, "write value null");
            return;
        }
        if (CommonWrapperUtil.isHiVoiceAvailable()) {
            saveAddressToLocal(memo);
        } else {
            saveAddressToProvider(memo);
        }
    }

}
