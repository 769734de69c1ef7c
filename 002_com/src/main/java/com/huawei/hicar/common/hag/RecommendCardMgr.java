/*
 * Singleton that turns rule-engine "create recommend card" actions into a hotel recommendation
 * query, downloads the image of the best-scored result and tells registered callbacks to create,
 * update or delete the card. Control runs from handleCreateCardAction through queryImage, which
 * waits for the network if needed, then startQuery, handleResponse, checkQueryResult,
 * extractDownloadUrl, downloadPicture and copyPicture, and every outcome ends in
 * notifyQueryResult. The query's listener and request parameters live in fields, so each new
 * queryImage replaces the previous ones. Creating or updating a card writes its parameters to
 * settings, and an auto-delete check then runs on a lazily started background thread.
 */
package com.huawei.hicar.common.hag;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.entity.recommendservice.AddressInfo;
import com.huawei.draleria.base.entity.recommendservice.RecommendRequestParams;
import com.huawei.draleria.base.entity.travel.HotelCommandsItem;
import com.huawei.draleria.base.entity.travel.HotelNearbyServiceInfoItem;
import com.huawei.draleria.base.entity.travel.HotelResponseBody;
import com.huawei.hicar.config.cloud.network.NetworkListener;
import com.huawei.draleria.client.control.recommend.QueryRecommendImageListener;
import com.huawei.draleria.client.control.recommend.RecommendConstant;
import com.huawei.draleria.common.util.network.NetWorkManager;
import com.huawei.draleria.ruleengine.actions.clients.ActionClientEnum;
import com.huawei.draleria.ruleengine.actions.clients.RuleActionListener;

import app.mobile.SettingsHelper;

import app.thread.TaskExecutor;

import app.util3.BundleUtils2;
import app.util3.CommonWrapperUtil;
import app.util3.FileProtectedUtil;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.LocalFileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import proxy.CommonFeatureProxy;
import proxy.FrontEndFeatureProxy;

import hag.service.ExternalFeatureProxy2;
import hag.service.HagRequestMgr;

import okhttp3.ResponseBody;

import ruleengine2.RuleEngineManager;

/**
 * Recommend card management.
 *
 */
public class RecommendCardMgr implements NetWorkManager.NetConnectedCallBack {
    private static final String TAG = "RecommendCardMgr ";

    /**
     * 3,600,000 ms. This is the lifetime of a "nearby" card and its window for being recreated.
     */
    private static final long ONE_BOUR_MILLIS = 60 * 60 * 1000L;

    /**
     * 86,400,000 ms. This is the lifetime of a "destination" card and its window for being
     * recreated.
     */
    private static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * Distance in metres, compared with AMapUtils.calculateLineDistance, that a "nearby" location
     * must move before the card is refreshed.
     */
    private static final double RADIUS = 3000D;

    /**
     * Created by getInstance and cleared by release; both are synchronized on the class.
     */
    private static RecommendCardMgr instance;

    private Context context;

    /**
     * Address used by every card type other than "nearby"; setAddressInfo must provide it before
     * such an action arrives, otherwise the empty default is queried.
     */
    private AddressInfo addressInfo = new AddressInfo();

    /**
     * Built by queryImage and read by startQuery, so retries from onNetChange and
     * onCardButtonClick reuse the latest request.
     */
    private RecommendRequestParams requestParams;

    private Handler handler;

    /**
     * The single pending auto-delete check; scheduleAutoCheck removes it before posting a
     * replacement.
     */
    private Runnable deleteTask;

    /**
     * Listener of the most recent queryImage call; notifyQueryResult routes every success or
     * failure to it.
     */
    private QueryRecommendImageListener imageListener;

    /**
     * Copy-on-write list, so notifications can iterate while callbacks are added or removed on
     * other threads.
     */
    private CopyOnWriteArrayList<RecommendCardCallBack> callbacks = new CopyOnWriteArrayList<>();

    /**
     * True exactly while actionListener is registered with the rule engine, which addCallback and
     * unregisterCallback tie to the list being non-empty.
     */
    private boolean listenerRegistered;

    // Whether the card is recreated from the last saved state.
    private boolean autoCreate;

    /**
     * Set by a successful update and cleared only by reset.
     */
    private boolean cardUpdated;

    /**
     * Address name taken from the last buildQueryParams call; it stays null until a query has been
     * built.
     */
    private String queryAddress;

    /**
     * cardType, ruleId, destinationName, latitude and longitude describe the current request;
     * saveLastState persists them and restoreAndQuery reloads them.
     */
    private String cardType;

    private String ruleId;

    private String destinationName;

    private String latitude;

    private String longitude;

    /**
     * In memory only: it is true from markCardCreated until deleteCard, and reset leaves it as it
     * is.
     */
    private boolean cardExists;

    /**
     * Only the create-card action is handled; bundles carrying any other action key are ignored.
     */
    private RuleActionListener actionListener = new RuleActionListener() {
        @Override
        public void onActionExecute(Bundle bundle) {
            if (BundleUtils2.isEmpty(bundle)) {
                DraleRiaLog.warn(TAG, "Bundle is invalid");
                return;
            }

            String action = BundleUtils2.getString(bundle, "actionKey");
            if (TextUtils.equals("com.huawei.hicar.LOCAL_ACTION_CREATE_RECOMMEND_CARD", action)) {
                DraleRiaLog.info(TAG, "receive create card notification.");
                handleCreateCardAction(bundle);
            }
        }

        @Override
        public ActionClientEnum getActionType() {
            return ActionClientEnum.RECOMMEND_CARD_CLIENT;
        }
    };

    /**
     * Runs on the recommend thread. If more than delay ms have passed since the stored click time,
     * the card is deleted; otherwise the check is re-posted for the remainder. For example, a
     * delay of 3,600,000 with 3,000,000 elapsed re-posts after 600,000.
     */
    private void checkAutoDelete(long delay) {
        long lastClickTime = SettingsHelper.getLong("preference_last_click_time", 0L);
        long elapsed = System.currentTimeMillis() - lastClickTime;

        if (elapsed > delay) {
            DraleRiaLog.info(TAG, "auto delete card.");
            // deleteCard notifies the callbacks, so it is posted to the main thread rather than
            // run on the recommend thread.
            TaskExecutor.getInstance().getMainHandler().post(this::deleteCard);
            // The report carries the last rule id, the auto-delete action code and the time in ms
            // since the first create time.
            String baiduContent = String.format(Locale.ENGLISH,
                    "{\"rule\":\"%s\",\"action\":%d," + "\"time\":%d}",
                    SettingsHelper.getString("preference_last_rule_id", ""),
                    RecommendConstant.BdReporterAction.AUTODELETE.getValue(),
                    System.currentTimeMillis() - SettingsHelper.getLong("preference_first_create_time", 0L));

            BdReporter.reportE(CarApplication.getAppContext(),
                    129,
                    baiduContent);
        } else {
            scheduleAutoCheck(delay - elapsed);
        }
    }

    /**
     * Query information and create card.
     *
     * @param bundle parameter bundle
     */
    private void queryAndCreateCard(Bundle bundle) {
        // buildAddressInfo also fills cardType, ruleId and the coordinate fields, which createCard
        // and saveLastState read later.
        AddressInfo addressInfo = buildAddressInfo(bundle);
        queryImage(new QueryRecommendImageListener() {
            @Override
            public void onSuccess() {
                DraleRiaLog.info(TAG, "query recommend info success, then create card.");
                // createCard returns early if a card already exists, so a repeated success does
                // not create a second card.
                createCard();
            }

            @Override
            public void onFail(String errorMessage) {
                DraleRiaLog.warn(TAG, "query recommend info fail : " + errorMessage);
            }
        }, addressInfo);
    }

    /**
     * All query outcomes end here. If no listener is set, the result is only logged.
     */
    private void notifyQueryResult(boolean isSuccess, String result) {
        DraleRiaLog.info(TAG, "notifyPassBy: isSuccess: " + isSuccess + " result: " + result);

        if (imageListener == null) {
            DraleRiaLog.warn(TAG, "listener is null");
            return;
        }

        if (isSuccess) {
            imageListener.onSuccess();
        } else {
            imageListener.onFail(result);
        }
    }

    /**
     * Query recommend info and update recommend card.
     *
     * @param bundle parameter bundle
     */
    private void queryAndUpdateCard(Bundle bundle) {
        // On success, notifyCardUpdated saves the new parameters and marks the card as updated; on
        // failure nothing changes.
        queryImage(new QueryRecommendImageListener() {
            @Override
            public void onSuccess() {
                DraleRiaLog.info(TAG, "download image success, then update card.");
                notifyCardUpdated();
            }

            @Override
            public void onFail(String errorMessage) {
                DraleRiaLog.warn(TAG, "update card fail : " + errorMessage);
            }
        }, buildAddressInfo(bundle));
    }

    /**
     * Walks the first intent, its first ability and its first command down to the nearby service
     * list, and returns "" as soon as any level is missing or empty.
     */
    private String extractDownloadUrl(HotelResponseBody entity) {
        List<HotelResponseBody.ResultIntentsItem> intentsItems = entity.getResultIntents();
        if (intentsItems == null || intentsItems.size() == 0) {
            DraleRiaLog.warn(TAG, "resultIntents list is empty.");
            return "";
        }

        List<HotelResponseBody.ResultIntentsItem.AbilitiesItem> abilitiesItems = intentsItems.get(0).getAbilities();
        if (abilitiesItems == null || abilitiesItems.size() == 0) {
            DraleRiaLog.warn(TAG, "abilities list is empty.");
            return "";
        }

        List<HotelCommandsItem> commandsItems = abilitiesItems.get(0).getCommands();
        if (commandsItems == null || commandsItems.size() == 0) {
            DraleRiaLog.warn(TAG, "commands list is empty.");
            return "";
        }

        HotelCommandsItem.Body body = commandsItems.get(0).getBody();
        if (body == null || body.getTemplateContent() == null
                || body.getTemplateContent().getItems() == null) {
            DraleRiaLog.warn(TAG, "commands body is null.");
            return "";
        }

        List<HotelNearbyServiceInfoItem> serviceInfoItems =
                body.getTemplateContent().getItems().getNearbyServiceInfo();
        if (serviceInfoItems == null || serviceInfoItems.size() == 0) {
            DraleRiaLog.warn(TAG, "nearbyServiceInfo list is empty.");
            return "";
        }

        // The ascending sort modifies the parsed list in place, and the last element holds the
        // highest score. For example, scores 2.0, 4.5 and 3.1 become 2.0, 3.1, 4.5, and the 4.5
        // item's large image is used. List.sort is stable, so among equal top scores the item that
        // came last in the response wins.
        serviceInfoItems.sort(Comparator.comparingDouble(HotelNearbyServiceInfoItem::getScore));
        HotelNearbyServiceInfoItem.ServiceImage serviceImage = serviceInfoItems
                .get(serviceInfoItems.size() - 1).getServiceImage();
        if (serviceImage == null || serviceImage.getLarge() == null) {
            DraleRiaLog.warn(TAG, "serviceImage is null.");
            return "";
        }

        return serviceImage.getLarge().getUrl();
    }

    /**
     * If either argument is null, the method returns without notifying anyone.
     */
    private void queryImage(QueryRecommendImageListener listener, AddressInfo addressInfo) {
        DraleRiaLog.info(TAG, "queryImage.");
        if (listener == null || addressInfo == null) {
            DraleRiaLog.warn(TAG, "checkRecommendImage: params is null.");
            return;
        }

        // Both fields are overwritten before the network check, so a deferred query later runs
        // with these values.
        imageListener = listener;
        requestParams = buildQueryParams(addressInfo);

        if (!CommonFeatureProxy.getInstance().isNetworkAvailable(context)) {
            DraleRiaLog.info(TAG, "network is unavailable.");
            // With no network, the query waits until onNetChange reports connectivity and then
            // calls startQuery.
            NetWorkManager.getInstance().addCallback(this);
        } else {
            startQuery();
        }
    }

    /**
     * Uses the calendar day in the default time zone. On a new day a card is created; on the same
     * day an existing card of the same type is only refreshed when needUpdate allows it. The
     * default create time of 0 formats as the epoch day, so the first action ever takes the create
     * path.
     */
    private void handleCreateCardAction(Bundle bundle) {
        if (!isHagEnabled()) {
            DraleRiaLog.warn(TAG, "hag feature disable.");
            return;
        }

        long now = System.currentTimeMillis();
        long lastCreateTime = SettingsHelper.getLong("preference_first_create_time", 0L);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        DraleRiaLog.info(TAG, "now:" + format.format(now) + " lastCreateTime:"
                + format.format(lastCreateTime));
        if (TextUtils.equals(format.format(now), format.format(lastCreateTime))) {
            // A card that was created today and later deleted is not brought back by another
            // action on the same day.
            if (!cardExists) {
                DraleRiaLog.warn(TAG, "card not exist, not update.");
                return;
            }

            String curCardType = BundleUtils2.getString(bundle, "cardType");
            if (!TextUtils.equals(curCardType,
                    SettingsHelper.getString("preference_last_card_type", ""))) {
                DraleRiaLog.info(TAG, "Different types of cards, created only once in one calendar day.");
                return;
            }

            if (!needUpdate(bundle)) {
                DraleRiaLog.info(TAG, "Not need to update.");
                return;
            }

            queryAndUpdateCard(bundle);
        } else {
            queryAndCreateCard(bundle);
        }
    }

    /**
     * Quit query and delete logic.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.reset();
            instance = null;
        }
    }

    /**
     * Unregister card operation callback listener.
     *
     * @param callBack the callback listener
     */
    public static synchronized void removeCallback(RecommendCardCallBack callBack) {
        if (instance == null) {
            return;
        }

        instance.unregisterCallback(callBack);
    }

    /**
     * When the last callback is removed, the rule-engine listener is removed too, so no actions
     * arrive while nobody can show a card.
     */
    private void unregisterCallback(RecommendCardCallBack callBack) {
        if (callBack != null) {
            callbacks.remove(callBack);
        }

        if (callbacks.isEmpty() && listenerRegistered) {
            RuleEngineManager.getInstance().removeActionListener(actionListener);
            listenerRegistered = false;
        }
    }

    /**
     * Writes the current request to settings for needUpdate, canRecreateCard and restoreAndQuery.
     * The manual-remove flag is cleared and the click time is stamped with now, and both are
     * written together through one putAll.
     */
    private void saveLastState() {
        SettingsHelper.putString("preference_last_latitude", latitude);
        SettingsHelper.putString("preference_last_longitude", longitude);
        SettingsHelper.putString("preference_last_name", destinationName);

        SettingsHelper.putString("preference_last_card_type", cardType);
        SettingsHelper.putString("preference_last_rule_id", ruleId);

        ContentValues contentValues = new ContentValues();
        contentValues.put("preference_last_manual_remove", false);
        contentValues.put("preference_last_click_time", System.currentTimeMillis());
        DraleRiaSettings.getInstance().putAll(contentValues);
    }

    /**
     * Sends the stored requestParams. onFinish only logs; the outcome comes from onResponse or
     * onFail.
     */
    private void startQuery() {
        DraleRiaLog.info(TAG, "startQuery.");
        HagRequestMgr.getInstance().queryRecommend(
                false, requestParams, new NetworkListener() {
                    @Override
                    public void onFinish() {
                        DraleRiaLog.info(TAG, "onFinish: ");
                    }

                    @Override
                    public void onResponse(ResponseBody response) {
                        if (response == null) {
                            notifyQueryResult(false, "response body is null.");
                            return;
                        }

                        handleResponse(response);
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        notifyQueryResult(false, errorMessage);
                    }
                });
    }

    /**
     * With no callbacks, it returns before setting cardUpdated or saving state, so a later
     * needUpdate still compares against the old coordinates.
     */
    private void notifyCardUpdated() {
        if (callbacks.isEmpty()) {
            DraleRiaLog.warn(TAG, "callback list is empty.");
            return;
        }

        cardUpdated = true;
        saveLastState();
        for (RecommendCardCallBack callback : callbacks) {
            callback.onUpdateRecommendCard();
        }
    }

    /**
     * A "destination" card lives a day and a "nearby" card an hour; any other type gets no
     * auto-delete. For a recreated card the delay is shortened by the time since the stored click:
     * a nearby card clicked 1,200,000 ms ago waits 3,600,000 − 1,200,000 = 2,400,000 ms.
     */
    private void scheduleAutoDelete() {
        DraleRiaLog.info(TAG, "autoDeleteCard");
        long delay;
        if (TextUtils.equals("destination", cardType)) {
            delay = ONE_DAY_MILLIS;
        } else if (TextUtils.equals("nearby", cardType)) {
            delay = ONE_BOUR_MILLIS;
        } else {
            DraleRiaLog.warn(TAG, "invalid card type.");
            return;
        }

        DraleRiaLog.info(TAG, "isAutoCreate:" + autoCreate);
        if (autoCreate) {
            long lastClickTime = SettingsHelper.getLong("preference_last_click_time", 0L);
            delay = delay - (System.currentTimeMillis() - lastClickTime);
        }

        DraleRiaLog.info(TAG, " delay:" + delay);
        scheduleAutoCheck(delay);
    }

    /**
     * An empty body, JSON that fails to parse and a response without an image URL are each
     * reported as separate failures.
     */
    private void checkQueryResult(String result) {
        Log.i(TAG, "checkQueryResult.");
        if (TextUtils.isEmpty(result)) {
            DraleRiaLog.warn(TAG, "query result is empty.");
            notifyQueryResult(false, "checkQueryResult : query result is empty.");
            return;
        }

        HotelResponseBody staticResResInfo = GsonWrapperUtils.fromJsonString(
                result, HotelResponseBody.class).orElse(null);
        if (staticResResInfo == null) {
            notifyQueryResult(false, "checkQueryResult : staticResResInfo is null.");
            return;
        }

        String downloadUrl = extractDownloadUrl(staticResResInfo);
        if (TextUtils.isEmpty(downloadUrl)) {
            notifyQueryResult(false, "downloadUrl is null.");
            return;
        }

        downloadPicture(downloadUrl);
    }

    /**
     * The directory must exist before copying. On a failed copy, the listener hears of the failure
     * only after setFileLevelToS2 has run on desFile.
     */
    private void copyPicture() {
        DraleRiaLog.info(TAG, "copy file.");
        Path path = Paths.get(RecommendConstant.RECOMMEND_DIR);
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            notifyQueryResult(false, "IOException, mkdir fail.");
            return;
        }
        String srcFile = RecommendConstant.RECOMMEND_IMAGE_FILE;
        String desFile = RecommendConstant.RECOMMEND_TITLE_FILE;

        if (LocalFileUtils.copyFile(srcFile, desFile)) {
            // Success is reported before the file at desFile is cleaned up, so the listener runs
            // while that file may still exist.
            notifyQueryResult(true, "picture download finish.");
            File file = new File(desFile);
            if (file.exists()) {
                if (!file.delete()) {
                    DraleRiaLog.warn(TAG, "delete file result : fail ");
                    FileProtectedUtil.setFileLevelToS2(desFile);
                }
            }
            FileProtectedUtil.setFileLevelToS2(srcFile);
        } else {
            FileProtectedUtil.setFileLevelToS2(desFile);
            notifyQueryResult(false, "copy file fail.");
        }
    }

    /**
     * Only "destination" and "nearby" reach the callbacks. createCard still calls markCardCreated
     * after this method returns early, so an unknown type is recorded as created without any
     * callback.
     */
    private void notifyCreateCard(String cardType) {
        if (callbacks.isEmpty()) {
            DraleRiaLog.warn(TAG, "callback list is empty.");
            return;
        }

        if (!(TextUtils.equals(cardType, "destination")
                || TextUtils.equals(cardType, "nearby"))) {
            DraleRiaLog.warn(TAG, "invalid card type.");
            return;
        }

        for (RecommendCardCallBack callback : callbacks) {
            callback.onCreateRecommendCard(cardType);
        }
    }

    /**
     * Callers set the manual-remove flag and clear cardExists even when this method returns early
     * because no callback is registered.
     */
    private void notifyDeleteCard() {
        if (callbacks.isEmpty()) {
            DraleRiaLog.warn(TAG, "callback list is empty.");
            return;
        }

        for (RecommendCardCallBack callback : callbacks) {
            callback.onDeleteRecommendCard();
        }
    }

    /**
     * Pending tasks are removed before the looper quits, so no auto-delete check runs after reset.
     * The card flag and stored settings are kept.
     */
    private void reset() {
        callbacks.clear();
        RuleEngineManager.getInstance().shutdown();
        NetWorkManager.getInstance().removeCallback(this);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler.getLooper().quitSafely();
            handler = null;
        }
        deleteTask = null;
        autoCreate = false;
        cardUpdated = false;
    }

    private void createCard() {
        if (cardExists) {
            DraleRiaLog.info(TAG, "card already exist.");
            return;
        }

        notifyCreateCard(cardType);
        markCardCreated();
    }

    /**
     * Removing the old deleteTask first keeps at most one check pending. The delay captured in the
     * lambda becomes the threshold that checkAutoDelete compares against.
     */
    private void scheduleAutoCheck(long delay) {
        if (handler == null) {
            // The thread is created lazily on the first schedule and reused afterwards. reset
            // clears its pending tasks, quits the thread and drops the handler reference.
            HandlerThread handlerThread = new HandlerThread("recommend_thread");
            handlerThread.start();
            handler = new Handler(handlerThread.getLooper());
        }

        handler.removeCallbacks(deleteTask);
        deleteTask = () -> checkAutoDelete(delay);
        handler.postDelayed(deleteTask, delay);
    }

    /**
     * The image is written to RECOMMEND_TITLE_FILE, and copyPicture then works from those paths.
     */
    private void downloadPicture(String imageUrl) {
        DraleRiaLog.info(TAG, "downloadPicture.");
        if (TextUtils.isEmpty(imageUrl)) {
            notifyQueryResult(false, "downloadPicture : Pic download url is empty.");
            return;
        }

        ExternalFeatureProxy2.getInstance().downloadFile(CarApplication.getAppContext(), imageUrl,
                new File(RecommendConstant.RECOMMEND_TITLE_FILE), new NetworkListener() {
                    @Override
                    public void onFinish() {
                        DraleRiaLog.info(TAG, "download picture success.");

                        // If onFinish arrives on the main thread, the file copy is moved to
                        // TaskExecutor so disk work does not block the UI.
                        if (Looper.getMainLooper() == Looper.myLooper()) {
                            TaskExecutor.getInstance().execute(this::copyPictureTask);
                        } else {
                            copyPicture();
                        }
                    }

                    private void copyPictureTask() {
                        copyPicture();
                    }

                    @Override
                    public void onResponse(ResponseBody body) {
                        Log.i(TAG, "onResponse: ");
                    }

                    @Override
                    public void onFail(String errorMessage) {
                        notifyQueryResult(false, errorMessage);
                    }
                });
    }

    /**
     * For "nearby" the coordinates come from the bundle. For example, destinationLatitude "31.2"
     * and destinationLongitude "121.5" produce a new AddressInfo with those values. Every other
     * type reuses the addressInfo field set by setAddressInfo.
     */
    private AddressInfo buildAddressInfo(Bundle bundle) {
        cardType = BundleUtils2.getString(bundle, "cardType");
        ruleId = BundleUtils2.getString(bundle, "ruleId");
        AddressInfo paramInfo;
        if (!TextUtils.equals("nearby", cardType)) {
            latitude = addressInfo.getLatitude();
            longitude = addressInfo.getLongitude();
            destinationName = addressInfo.getAddressName();
            paramInfo = addressInfo;
        } else {
            latitude = BundleUtils2.getString(bundle, "destinationLatitude");
            longitude = BundleUtils2.getString(bundle, "destinationLongitude");
            destinationName = BundleUtils2.getString(bundle, "destinationName");
            paramInfo = new AddressInfo(latitude, longitude, destinationName);
        }
        return paramInfo;
    }

    /**
     * Get recommend card management instance.
     *
     * @return instance of recommend card management
     */
    public static synchronized RecommendCardMgr getInstance() {
        if (instance == null) {
            instance = new RecommendCardMgr();
        }
        return instance;
    }

    /**
     * Initialises the rule engine once per instance; reset shuts it down.
     */
    private RecommendCardMgr() {
        context = CarApplication.getAppContext();
        RuleEngineManager.getInstance().init();
    }

    /**
     * Everything except the coordinates is fixed: HOTEL services in GCJ02 coordinates, with the
     * pagination JSON asking for up to 50 results starting at 0.
     */
    private RecommendRequestParams buildQueryParams(AddressInfo addressInfo) {
        DraleRiaLog.info(TAG, "getQueryParams by addressInfo.");

        RecommendRequestParams params = new RecommendRequestParams();
        params.setDistance("100000");
        params.setLocationSystem("GCJ02");
        params.setServiceType("HOTEL");
        params.setPagination("{\"limit\":50,\"start\":\"0\"}");

        queryAddress = addressInfo.getAddressName();
        params.setLatitude(addressInfo.getLatitude());
        params.setLongitude(addressInfo.getLongitude());

        return params;
    }

    /**
     * string() reads the whole body, and a read error is reported as a query failure.
     */
    private void handleResponse(ResponseBody response) {
        DraleRiaLog.info(TAG, "handleResponse.");
        try {
            String result = response.string();
            checkQueryResult(result);
        } catch (IOException e) {
            notifyQueryResult(false, "handleResponse io exception.");
        }
    }

    /**
     * For "nearby", an update needs a move of more than RADIUS from the stored coordinates: a
     * 3,500 m move gives true and a 1,000 m move gives false. For other types, any change in
     * either parsed coordinate counts.
     */
    private boolean needUpdate(Bundle bundle) {
        if (BundleUtils2.isEmpty(bundle)) {
            DraleRiaLog.warn(TAG, "bundle is null.");
            return false;
        }

        String cardType = BundleUtils2.getString(bundle, "cardType");
        double lastLatitude = CommonWrapperUtil.parseDoubleSafe(
                SettingsHelper.getString("preference_last_latitude", ""));
        double lastLongitude = CommonWrapperUtil.parseDoubleSafe(
                SettingsHelper.getString("preference_last_longitude", ""));

        if (TextUtils.equals(cardType, "nearby")) {
            String latitudeStr = BundleUtils2.getString(bundle, "destinationLatitude");
            String longitudeStr = BundleUtils2.getString(bundle, "destinationLongitude");
            double latitude = CommonWrapperUtil.parseDoubleSafe(latitudeStr);
            double longitude = CommonWrapperUtil.parseDoubleSafe(longitudeStr);
            double distance = AMapUtils.calculateLineDistance(new LatLng(latitude, longitude),
                    new LatLng(lastLatitude, lastLongitude));
            return distance > RADIUS;
        } else {
            String latitudeStr = addressInfo.getLatitude();
            String longitudeStr = addressInfo.getLongitude();
            double latitude = CommonWrapperUtil.parseDoubleSafe(latitudeStr);
            double longitude = CommonWrapperUtil.parseDoubleSafe(longitudeStr);
            return Double.compare(latitude, lastLatitude) != 0
                    || Double.compare(longitude, lastLongitude) != 0;
        }
    }

    /**
     * Check if the card can be recreated.
     *
     * @return true if hag feature is enable and recommend card type is valid
     *         and recommend card clicked in time window and not manually removed
     */
    public boolean canRecreateCard() {
        // Checks, in order, the feature switch, a known stored card type, a click time that is set
        // and not in the future, the time window and the manual-remove flag.
        if (!isHagEnabled()) {
            DraleRiaLog.warn(TAG, "hag feature disable.");
            return false;
        }

        String lastCardType = SettingsHelper.getString("preference_last_card_type", "");
        if (!TextUtils.equals(lastCardType, "destination")
                && !TextUtils.equals(lastCardType, "nearby")) {
            DraleRiaLog.info(TAG, "invalid card type.");
            return false;
        }

        long timeInterval = TextUtils.equals("nearby", lastCardType)
                ? ONE_BOUR_MILLIS : ONE_DAY_MILLIS;
        long now = System.currentTimeMillis();
        long lastClickTime = SettingsHelper.getLong("preference_last_click_time", 0L);

        // A click time later than now, for example after the clock was set back, is treated as
        // invalid rather than as a negative interval.
        if (lastClickTime > now || lastClickTime == 0L) {
            DraleRiaLog.info(TAG, "invalid last create time.");
            return false;
        }

        // For example, a "destination" card clicked two hours ago (7,200,000 ms) is still inside
        // its 86,400,000 ms window, while a "nearby" card clicked two hours ago is not.
        if (now - lastClickTime > timeInterval) {
            DraleRiaLog.info(TAG, "Time interval expired, no longer created");
            return false;
        }

        boolean isManualRemove = SettingsHelper.getBoolean("preference_last_manual_remove", false);
        if (isManualRemove) {
            DraleRiaLog.info(TAG, "Last manual remove, no longer created");
            return false;
        }

        // Side effect: the next scheduleAutoDelete subtracts the time already passed since the
        // stored click.
        autoCreate = true;
        return true;
    }

    /**
     * Delete the recommend card.
     */
    public void deleteCard() {
        // Does nothing when no card exists. Auto-delete also calls this method, so it too sets the
        // manual-remove flag, and canRecreateCard then refuses to recreate the card.
        if (cardExists) {
            notifyDeleteCard();
            SettingsHelper.putBoolean("preference_last_manual_remove", true);
            RuleEngineManager.getInstance().onRecommendCardShowChange(false, -1);
            cardExists = false;
        }
    }

    /**
     * The card's button asks for the recommendation again, with the parameters of the last query.
     */
    public void onCardButtonClick() {
        // Skips the network check in queryImage and reuses requestParams and imageListener from
        // the last query.
        startQuery();
    }

    /**
     * Confirm that card has been created.
     */
    public void markCardCreated() {
        // The order matters: the flag and the rule-engine notice come first, then the create time
        // that handleCreateCardAction compares by day, then the saved parameters, and finally
        // scheduleAutoDelete, which reads cardType and autoCreate.
        cardExists = true;
        RuleEngineManager.getInstance().onRecommendCardShowChange(true, -1);
        SettingsHelper.putLong(
                "preference_first_create_time",
                System.currentTimeMillis());
        // Save parameters to sp.
        saveLastState();
        // Check expiration date.
        scheduleAutoDelete();
    }

    /**
     * Register card operation callback listener.
     *
     * @param callBack the callback listener
     */
    public void addCallback(RecommendCardCallBack callBack) {
        // Duplicates and null are ignored. The first callback registers the rule-engine listener.
        if (callBack != null && !callbacks.contains(callBack)) {
            callbacks.add(callBack);
            if (!listenerRegistered) {
                RuleEngineManager.getInstance().addActionListener(actionListener);
                listenerRegistered = true;
            }
        }
    }

    /**
     * Restore and query recommend information based on information from SP.
     *
     * @param listener query listener
     */
    public void restoreAndQuery(QueryRecommendImageListener listener) {
        if (listener == null) {
            DraleRiaLog.warn(TAG, "listener is null.");
            return;
        }

        // Reloads the fields saved by saveLastState, so a later markCardCreated saves and
        // schedules with the restored type and rule. Empty strings are the defaults when nothing
        // was stored.
        cardType = SettingsHelper.getString("preference_last_card_type", "");
        ruleId = SettingsHelper.getString("preference_last_rule_id", "");
        latitude = SettingsHelper.getString("preference_last_latitude", "");
        longitude = SettingsHelper.getString("preference_last_longitude", "");
        destinationName = SettingsHelper.getString("preference_last_name", "");
        AddressInfo addressInfo = new AddressInfo(latitude, longitude, destinationName);
        queryImage(listener, addressInfo);
    }

    @Override
    public void onNetChange(boolean isNetAvailable) {
        // The callback is removed before querying, so one registration leads to at most one
        // deferred query.
        if (isNetAvailable) {
            NetWorkManager.getInstance().removeCallback(this);
            startQuery();
        }
    }

    /**
     * Get the address name of the last query.
     *
     * @return address name of the last query
     */
    public String getQueryAddress() {
        return queryAddress;
    }

    /**
     * Get the store path of recommended pictures.
     *
     * @return the store path
     */
    public String getPicturePath() {
        // Fixed path from RecommendConstant; it does not depend on whether a download has
        // finished.
        return RecommendConstant.RECOMMEND_IMAGE_FILE;
    }

    /**
     * Recommendation feature switch.
     *
     * @return recommendation feature switch status
     */
    public static boolean isHagEnabled() {
        return FrontEndFeatureProxy.getInstance().isEnabled();
    }

    /**
     * Whether the card is not exist.
     *
     * @return true if the card not exist
     */
    public boolean isCardNotExist() {
        // Reflects only the in-memory flag, which starts false in each new instance.
        return !cardExists;
    }

    /**
     * Whether the card is updated.
     *
     * @return true if the card is updated
     */
    public boolean isCardUpdated() {
        return cardUpdated;
    }

    /**
     * Recommend card callback interface.
     */
    public interface RecommendCardCallBack {
        /**
         * Create recommend card callback.
         *
         * @param cardType the type of card
         */
        void onCreateRecommendCard(String cardType);

        /**
         * Delete recommend card callback.
         */
        void onDeleteRecommendCard();

        /**
         * Update recommend card callback.
         */
        void onUpdateRecommendCard();
    }

    /**
     * Replaces the address used by buildAddressInfo and needUpdate for every card type other than
     * "nearby".
     */
    public void setAddressInfo(AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
    }
}
