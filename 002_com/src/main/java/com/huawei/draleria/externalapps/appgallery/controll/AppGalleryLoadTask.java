/*
 * Loads one recommendation card. It asks the proxy for the card's data, parses the JSON into
 * AppGalleryInfo items, stores them and the category list in AppGalleryDataManager, and reports
 * the outcome to its queue. attachQueue must be called before start; without a queue, start only
 * logs. On success the card id is recorded on one of two managers, chosen by isLauncherCard, and
 * the queue moves on. On failure the queue gets the status code, or 7 when parsing fails. After
 * the queue detaches the task, late responses are dropped.
 */
package com.huawei.draleria.externalapps.appgallery.controll;

import android.text.TextUtils;

import appgallery.AppGalleryDataManager;
import appgallery.AppGalleryInfo;

import carservice.DownloadAppManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.huawei.appmarket.framework.coreservice.Status;
import com.huawei.appmarket.service.externalservice.distribution.download.response.GetRecommendCardResponse;
import com.huawei.draleria.externalapps.appgallery.agd.DraleRiaAgdProxy;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class AppGalleryLoadTask {
    private static final String TAG = "AppGalleryLoadTask ";

    /**
     * Set by attachQueue and cleared by detachQueue when the queue finishes or fails; both start
     * and onQueryFinished do nothing while it is null.
     */
    private AppGalleryLoadTaskQueue taskQueue = null;
    private String cardId;
    /**
     * Category number under which the parsed list is stored in the data manager.
     */
    private int category;
    /**
     * Picks where a successful card id is recorded: DownloadAppManager when true,
     * AppGalleryViewManager otherwise.
     */
    private boolean isLauncherCard;

    public AppGalleryLoadTask(String cardId, int category, boolean isLauncherCard) {
        this.cardId = cardId;
        this.category = category;
        this.isLauncherCard = isLauncherCard;
    }

    /**
     * All five fields must be present and non-empty; one missing field rejects the whole item, and
     * parseQueryResponse then fails the whole card.
     */
    private Optional<AppGalleryInfo> parseAppInfo(JsonObject dataInfo) {
        Optional<String> name = getStringField(dataInfo, "name");
        if (!name.isPresent()) {
            DraleRiaLog.warn(TAG, "name is empty");
            return Optional.empty();
        }

        Optional<String> packageName = getStringField(dataInfo, "packageName");
        if (!packageName.isPresent()) {
            DraleRiaLog.warn(TAG, "packageName is empty");
            return Optional.empty();
        }

        Optional<String> icon = getStringField(dataInfo, "icoUri");
        if (!icon.isPresent()) {
            DraleRiaLog.warn(TAG, "icoUri is empty");
            return Optional.empty();
        }

        Optional<String> versionCode = getStringField(dataInfo, "versionCode");
        if (!versionCode.isPresent()) {
            DraleRiaLog.warn(TAG, "versionCode is empty");
            return Optional.empty();
        }

        Optional<String> size = getStringField(dataInfo, "sizeDesc");
        if (!size.isPresent()) {
            DraleRiaLog.warn(TAG, "sizeDes is empty");
            return Optional.empty();
        }

        return Optional.of(new AppGalleryInfo(name.get(), packageName.get(), icon.get(),
                versionCode.get(), size.get()));
    }

    /**
     * Expects the shape {"layoutData":{"dataList":[...]}}. A missing level returns empty; a root
     * that is not an object makes getAsJsonObject throw IllegalStateException, which
     * parseQueryResponse catches.
     */
    private Optional<JsonArray> parseDataList(GetRecommendCardResponse resp) {
        JsonParser parser = new JsonParser();
        JsonElement rootElement = parser.parse(resp.getJsonData());
        if (rootElement == null) {
            DraleRiaLog.warn(TAG, "invalid response: no rootElement");
            return Optional.empty();
        }
        JsonObject layoutData = rootElement.getAsJsonObject().getAsJsonObject("layoutData");
        if (layoutData == null) {
            DraleRiaLog.warn(TAG, "invalid response: no LayoutData");
            return Optional.empty();
        }
        JsonArray dataList = layoutData.getAsJsonArray("dataList");
        if (dataList == null) {
            DraleRiaLog.warn(TAG, "invalid response: no dataList");
            return Optional.empty();
        }
        return Optional.of(dataList);
    }

    private Optional<String> getStringField(JsonObject dataInfo, String fieldName) {
        if (dataInfo == null) {
            return Optional.empty();
        }

        // A field holding an object or array makes this call throw ClassCastException, which is
        // caught upstream. A numeric field is turned into text by getAsString; for example,
        // versionCode 100 becomes "100".
        JsonPrimitive primitive = dataInfo.getAsJsonPrimitive(fieldName);
        if (primitive == null) {
            DraleRiaLog.warn(TAG, "invalid response: no " + fieldName);
            return Optional.empty();
        }

        String fieldStr = primitive.getAsString();
        if (TextUtils.isEmpty(fieldStr)) {
            DraleRiaLog.warn(TAG, "invalid response: empty " + fieldName);
            return Optional.empty();
        }

        return Optional.of(fieldStr);
    }

    private void onQueryFinished(Status<GetRecommendCardResponse> status) {
        // A task detached by a queue reset ignores any response that arrives late.
        if (taskQueue == null) {
            DraleRiaLog.warn(TAG, "query support apps callback failed, LoadTaskQueue is null");
            return;
        }
        // A null status returns without telling the queue, so the queue neither moves on nor
        // fails.
        if (status == null) {
            return;
        }
        if (status.getStatusCode() != 0) {
            DraleRiaLog.warn(TAG, "load apps failed: " + status
                    .getStatusCode());
            taskQueue.failLoad(status.getStatusCode());
            return;
        }
        // 解析数据
        if (!parseQueryResponse(category, status)) {
            DraleRiaLog.warn(TAG, "parse query response failed");
            taskQueue.failLoad(7);
        } else {
            // The card id is recorded only after a full parse, so a failed card is requested again
            // on the next load.
            if (isLauncherCard) {
                DownloadAppManager.getInstance().addLoadedCardId(cardId);
            } else {
                AppGalleryViewManager.getInstance().addLoadedCardId(cardId);
            }
            taskQueue.onTaskFinished();
        }
    }

    /**
     * Returns false on an empty response, a bad shape, any invalid item or a parse exception.
     * Items parsed before a bad one have already been added one by one through addAppInfo, but the
     * category list is stored only when every item parses.
     */
    private boolean parseQueryResponse(int category, Status<GetRecommendCardResponse> status) {
        GetRecommendCardResponse response = status.getResponse();
        if (response == null || TextUtils.isEmpty(response.getJsonData())) {
            DraleRiaLog.warn(TAG, "empty response");
            return false;
        }
        try {
            Optional<JsonArray> dataList = parseDataList(response);
            if (!dataList.isPresent()) {
                return false;
            }
            JsonArray dataArray = dataList.get();

            // Initial capacity 15 is only a size hint; the list grows to fit any number of items.
            List<AppInfo> categoryList = new ArrayList<>(15);
            for (int i = 0; i < dataArray.size(); i++) {
                JsonObject dataObj = dataArray.get(i).getAsJsonObject();
                Optional<AppGalleryInfo> info = parseAppInfo(dataObj);
                if (!info.isPresent()) {
                    return false;
                }
                AppGalleryInfo appInfo = info.get();
                appInfo.setMaxProgress(category);
                categoryList.add(appInfo);
                AppGalleryDataManager.getInstance().addAppInfo(appInfo);
            }
            AppGalleryDataManager.getInstance().addAppCategory(category, categoryList);
            return true;
        } catch (JsonParseException | IllegalStateException | ClassCastException e) {
            DraleRiaLog.error(TAG, "parse response error:" + String.valueOf(e.getClass()));
            return false;
        }
    }

    /**
     * 启动加载任务
     */
    public void start() {
        if (taskQueue == null) {
            DraleRiaLog.warn(TAG, "start load app failed, LoadTaskQueue is null");
            return;
        }
        // The request is asynchronous; the result comes back through onQueryFinished.
        DraleRiaAgdProxy.getInstance().getRecommendCards(cardId, this::onQueryFinished);
    }

    public void detachQueue() {
        this.taskQueue = null;
    }

    /**
     * 绑定队列
     *
     * @param loadTaskQueue 加载任务队列
     */
    public void attachQueue(AppGalleryLoadTaskQueue loadTaskQueue) {
        this.taskQueue = loadTaskQueue;
    }
}
