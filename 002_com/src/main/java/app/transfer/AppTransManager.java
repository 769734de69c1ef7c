/*
 * Publishes the launcher's app list, with icon bytes, to a remote peer over data channel type 528,
 * and keeps a per-device database of what the peer has confirmed. A request arrives through
 * onDataReceive. Once launcher apps have also finished loading, checkAndSync sends either the full
 * list or only the differences against the cached beans: deletions, icon updates and new apps.
 * Every sent bean waits in a pending list for its action until a receipt message commits it to the
 * database. Launcher and more-app callbacks push further changes only after this device has a
 * cache. initDataChannel and releaseDataChannel bracket the whole session.
 */
package app.transfer;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import appinfo.AppInfoBeanDbOper;

import app.cardconfig.AppCardConstants;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.auth.BlockAndWhiteListInfo;
import com.huawei.hicar.externalapps.moreapp.MoreAppChangedListener;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.draleria.mdmp.integration.databean.AppInfoBeanEntity;
import com.huawei.draleria.mdmp.integration.databean.ResItemInfo;

import app.util3.DraleRiaLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.socketlog.SocketDataChannel;

import app.dpi.MoreAppManager;

import app.hash.HashCalculator;

import bitmap.util.BitmapHelper;

import app.cardata.CarDataChannelManager;

import app.exception.CarChannelNotFoundException;
import com.huawei.hicar.common.CommonUtil;

/**
 * The three interfaces make this the handler for channel type 528, a receiver of launcher load and
 * app add/remove callbacks, and a listener for more-app changes; initDataChannel registers the
 * last two.
 */
public class AppTransManager implements ICarDataChannel, LauncherModel.Callbacks, MoreAppChangedListener {
    private static final String TAG = ":AppTransMgrImpl ";

    /**
     * Created in initDataChannel and destroyed and nulled in releaseDataChannel.
     */
    private IntegrationDeviceManager integrationDeviceManager;

    // 需要操作的数据类型
    private volatile String requestType = "";
    /**
     * Taken from the latest request and used only for logging and reporting.
     */
    private String requestCaller = "";
    // 请求码
    private int requestCode = 0;
    /**
     * Set from every packet of type 528, receipts included. Every database query is keyed by it,
     * so the cache is kept per device.
     */
    private String deviceId = "";
    /**
     * Set by loadAllAppFinish and cleared on release; isRequestValid refuses a sync until it is
     * true.
     */
    private AtomicBoolean loadFinished = new AtomicBoolean(false);
    /**
     * Becomes true with the first request that has a non-empty RequestData, and is what
     * isIntegrationMode reports.
     */
    private AtomicBoolean requestReceived = new AtomicBoolean(false);
    /**
     * Guards the one-time setup in onDataReceive; it is reset to true on release so that a later
     * session repeats the setup.
     */
    private AtomicBoolean firstRequest = new AtomicBoolean(true);
    /**
     * Makes initDataChannel and releaseDataChannel alternate; repeated calls of either are logged
     * and ignored.
     */
    private boolean initialized = false;
    /**
     * Beans sent with action add or default wait here until an add or all receipt saves them; the
     * update and delete lists below work the same way for their receipts. CopyOnWriteArrayList
     * allows iteration while other code appends.
     */
    private List<AppInfoBeanEntity> pendingSaveList = new CopyOnWriteArrayList<>();
    private List<AppInfoBeanEntity> pendingUpdateList = new CopyOnWriteArrayList<>();
    private List<AppInfoBeanEntity> pendingDeleteList = new CopyOnWriteArrayList<>();

    /**
     * Checks that launcher apps are loaded and that the request type is a key of categoryCodes,
     * which sendAllApps relies on when it unboxes the category.
     */
    private boolean isRequestValid() {
        if (!loadFinished.get()) {
            DraleRiaLog.warn(TAG, "load not finish");
            return false;
        }
        if (TextUtils.isEmpty(requestType) || !AppCardConstants.categoryCodes.containsKey(requestType)) {
            DraleRiaLog.warn(TAG, "unknown type, type is: " + requestType);
            return false;
        }
        DraleRiaLog.info(TAG, "request caller is: " + requestCaller);
        return true;
    }

    /**
     * This is one of two triggers for checkAndSync. If the request came first, the sync runs here;
     * otherwise onDataReceive runs it when the request arrives.
     */
    @Override
    public void loadAllAppFinish() {
        DraleRiaLog.info(TAG, "loadAllAppFinish");
        loadFinished.set(true);
        checkAndSync();
    }

    /**
     * Runs only with a received request, finished loading and a known type. requestCode -57 forces
     * a full send. Otherwise a device with cached beans gets only the differences, and one without
     * gets the full list.
     */
    private void checkAndSync() {
        if (!isIntegrationMode()) {
            DraleRiaLog.warn(TAG, "is not integration mode");
            return;
        }
        if (!isRequestValid()) {
            DraleRiaLog.warn(TAG, "invalid status or action");
            return;
        }
        if (requestCode == -57) {
            sendAllApps();
            DraleRiaLog.info(TAG, "send all app to sdk because sdk no data");
        } else {
            if (hasLocalCache()) {
                updateAndSendLocalCache();
                DraleRiaLog.info(TAG, "update app and sdk cache");
            } else {
                sendAllApps();
                DraleRiaLog.info(TAG, "send all app to sdk");
            }
        }

    }

    /**
     * Acts only once this device has cached beans; before that, the full send in checkAndSync
     * covers new apps. Icon updates (status 1) go out first, then new apps (status 0), while apps
     * with status 2 are left alone.
     */
    @Override
    public void bindAppsAddedOrUpdated(List<AppInfo> list) {
        if (list == null || list.isEmpty()) {
            DraleRiaLog.warn(TAG, "get new app error");
            return;
        }
        if (!hasLocalCache()) {
            DraleRiaLog.warn(TAG, "local cache is null, no need add or update");
            return;
        }
        // deduplicate rewrites the list in place, so the second call gets an already deduplicated
        // list.
        categorizeAppInfo(deduplicate(list), 1);
        categorizeAppInfo(deduplicate(list), 0);
    }

    /**
     * Removed apps without a cached bean for this device are dropped. The rest are sent as del and
     * stay in the database until the del receipt.
     */
    @Override
    public void bindAppInfosRemoved(List<AppInfo> list) {
        if (list == null || list.isEmpty()) {
            DraleRiaLog.warn(TAG, "get remove app error");
            return;
        }
        if (!hasLocalCache()) {
            DraleRiaLog.warn(TAG, "local cache is null, no need remove");
            return;
        }
        List<AppInfo> appList = deduplicate(list);
        List<AppInfoBeanEntity> appObjList = new ArrayList<>();
        for (AppInfo appInfo : appList) {
            Optional<AppInfoBeanEntity> appInfoBeanOptional =
                AppInfoBeanDbOper.queryAppInfoBeanByDeviceIdAndPkgName(deviceId, appInfo.getPackageName());
            if (appInfoBeanOptional.isPresent()) {
                appObjList.add(appInfoBeanOptional.get());
            }
        }
        sendAppInfos(appObjList, "AppDataUpdate", "del");
    }

    /**
     * Must match the type checked in onDataReceive and the channel type that sendDataToSdk passes
     * to the socket channel.
     */
    @Override
    public int getDataChannelType() {
        return 528;
    }

    /**
     * Registers for launcher and more-app callbacks, so incremental syncs can fire from then on.
     */
    @Override
    public void initDataChannel() {
        if (initialized) {
            DraleRiaLog.warn(TAG, "no need repeat init");
            return;
        }
        integrationDeviceManager = new IntegrationDeviceManager();
        // 添加应用加载回调
        LauncherAppState.getInstance().addCallbacks(this);
        // 添加更多应用回调
        MoreAppManager.getInstance().addListener(this);
        initialized = true;

    }

    /**
     * Handles two kinds of JSON message. One with ReceiptAction commits queued beans and returns
     * without touching the request state. Otherwise RequestData, RequestCaller and RequestCode are
     * stored and a sync is attempted. deviceId is updated before parsing, so even a receipt
     * switches the device used for queries.
     */
    public void onDataReceive(DMSDPDevice device, int type, byte[] data) {
        if (device == null || type != 528) {
            DraleRiaLog.warn(TAG, "invalid device or type is not SUPPORT_PHONE_APP");
            return;
        }
        DraleRiaLog.info(TAG, "onDataReceive: type is " + type);
        deviceId = device.getDeviceId();

        Optional<String> optionalData = CommonUtil.bytesToString(data);
        if (!optionalData.isPresent()) {
            DraleRiaLog.warn(TAG, "null command");
            return;
        }
        String command = optionalData.get();
        try {
            JSONObject commandObject = JSON.parseObject(command);
            if (commandObject.containsKey("ReceiptAction")) {
                doReceiptAction(commandObject.getString("ReceiptAction"));
                return;
            }
            requestType = commandObject.getString("RequestData");
            if (TextUtils.isEmpty(requestType)) {
                DraleRiaLog.warn(TAG, "command is: " + command);
                return;
            }
            requestCaller = commandObject.getString("RequestCaller");
            requestReceived.set(true);
            // requestReceived was just set, so only firstRequest decides here; the setup below
            // runs once per init/release cycle.
            if (requestReceived.get() && firstRequest.get()) {
                CarDataChannelManager.getInstance().initServiceChannels();
                ConnectionManager.getInstance().resumeDisplayStatus();
                // The car's own launcher shows the phone apps, so the car screen goes to the car UI.
                ConnectionManager.getInstance().notifyInCarUi();
                firstRequest.set(false);
                initFusionVoice();
            }
            // fastjson's getIntValue gives 0 for an absent key, which sends the request down the
            // cache-or-full path in checkAndSync.
            requestCode = commandObject.getIntValue("RequestCode");
            checkAndSync();
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "onDataReceive sensor data exception");
        }
    }

    @Override
    public void releaseDataChannel() {
        if (!initialized) {
            DraleRiaLog.warn(TAG, "not init yet");
            return;
        }
        // Unregistering first stops incremental syncs; beans already in the pending lists are
        // kept.
        LauncherAppState.getInstance().removeCallbacks(this);
        MoreAppManager.getInstance().removeListener(this);
        // Resetting the flags means the next request repeats the first-request setup. requestCode
        // and deviceId keep their values.
        // The car screen goes back to the projected UI.
        ConnectionManager.getInstance().notifyPhoneCallSwitch();
        initialized = false;
        requestType = "";
        requestCaller = "";
        loadFinished.set(false);
        firstRequest.set(true);
        requestReceived.set(false);
        integrationDeviceManager.destroy();
        integrationDeviceManager = null;
    }

    /**
     * 上报集成信息
     * @param dataMsg 内容
     */
    public void reportIntegrationInfo(String dataMsg) {
        if (TextUtils.isEmpty(dataMsg)) {
            DraleRiaLog.warn(TAG, "no need report");
            return;
        }
        // Sends the latest caller and whether a request has arrived along with the message.
        BdReporter.reportIntegrationInfo(requestCaller, requestReceived.get(), dataMsg);
    }

    /**
     * 向SDK发送数据
     * @param dataToSdk 待发送数据
     */
    public void sendDataToSdk(@Nullable String dataToSdk) {
        if (TextUtils.isEmpty(dataToSdk)) {
            DraleRiaLog.warn(TAG, "empty data");
            return;
        }
        // Clearing requestCode after any send means a later checkAndSync takes the cache-or-full
        // path until a new request sets the code again.
        requestCode = 0;
        SocketDataChannel.getInstance().sendDataToRemote(528, dataToSdk);
        DraleRiaLog.info(TAG, "send success");
    }

    /**
     * 向SDK发送数据
     * @param dataToSdk 待发送数据
     */
    public void sendDataToSdk(@Nullable JSONObject dataToSdk) {
        if (dataToSdk == null) {
            DraleRiaLog.warn(TAG, "empty data");
            return;
        }
        requestCode = 0;
        SocketDataChannel.getInstance().sendDataToRemote(528, dataToSdk.toString());
        DraleRiaLog.info(TAG, "send success");
    }

    /**
     * Stays true from the first request with a type until releaseDataChannel.
     */
    public boolean isIntegrationMode() {
        return requestReceived.get();
    }

    /**
     * Wraps the single app in a mutable ArrayList because deduplicate clears and refills the list
     * it gets, and a bare Arrays.asList view would throw on clear. An empty or unknown package
     * name gives an empty list, which the bind methods reject.
     */
    private List<AppInfo> getMoreAppList(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "getMoreAppList: packageName is null");
            return new ArrayList<>();
        }
        Optional<AppInfo> appInfoOptional = CarDefaultAppManager.getInstance().getAppByPackageName(pkgName);
        if (appInfoOptional.isPresent()) {
            return new ArrayList<>(Arrays.asList(appInfoOptional.get()));
        } else {
            DraleRiaLog.warn(TAG, "getMoreAppList: appInfo is null");
            return new ArrayList<>();
        }
    }

    /**
     * A missing channel is only logged, so the first-request setup still completes.
     */
    private void initFusionVoice() {
        DraleRiaLog.info(TAG, "initFusionVoice");
        try {
            CarDataChannelManager.getInstance().getFusionVoiceManager().queryFusionVoiceAbility();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "initFusionVoice CarChannelNotFoundException");
        }
    }

    /**
     * 应用状态: -1 无效, 0 新增, 1 图标更新, 2 已存在
     */
    private int getAppStatus(AppInfo appInfo) {
        // Blocked packages count as invalid, as do null apps and empty package names, so
        // categorizeAppInfo never matches them.
        if (appInfo == null) {
            return -1;
        }
        String pkgName = appInfo.getPackageName();
        if (TextUtils.isEmpty(pkgName) || AppCardConstants.blockedPackages.contains(pkgName)) {
            return -1;
        }

        Optional<AppInfoBeanEntity> appInfoBeanOptional =
            AppInfoBeanDbOper.queryAppInfoBeanByDeviceIdAndPkgName(deviceId, pkgName);
        if (!appInfoBeanOptional.isPresent()) {
            return 0;
        }
        String hash = appInfoBeanOptional.get().getMIconHash();
        // A cached bean with no stored hash counts as new (0), so the app is added again rather
        // than compared.
        if (TextUtils.isEmpty(hash)) {
            return 0;
        }
        // If the current icon cannot be hashed, the null result differs from the non-empty stored
        // hash, so the app is reported as icon-updated.
        if (isIconChanged(appInfo, hash)) {
            DraleRiaLog.info(TAG, "app icon update");
            return 1;
        }
        return 2;
    }

    private byte[] getAppIcon(String pkgName) {
        Drawable icon = null;
        // The DraleRia package gets its own drawable, which matches the icon used for the
        // back-to-DraleRia entry. For other packages, the last matching app in the list wins. A
        // missing icon yields an empty array, not null.
        if ("com.huawei.draleria".equals(pkgName)) {
            icon = CarApplication.getAppContext().getDrawable(com.huawei.draleria.R.drawable.ic_draleria);
        } else {
            List<AppInfo> appList = CarDefaultAppManager.getInstance().getAllApps();
            for (AppInfo appInfo : appList) {
                if (appInfo.getPackageName().equals(pkgName)) {
                    icon = appInfo.getmIcon();
                }
            }
        }
        Optional<Bitmap> bitmap = BitmapHelper.drawableToBitmap(icon);
        if (!bitmap.isPresent()) {
            DraleRiaLog.warn(TAG, "no icon");
            return new byte[0];
        }
        return CommonUtil.bitmapToBytes(bitmap.get());
    }

    /**
     * Compares the SHA-256 hex of the current icon bitmap with the hash stored in the bean.
     */
    private boolean isIconChanged(AppInfo appInfo, String hash) {
        Optional<String> optional = getIconHash(appInfo.getmIcon());
        return !TextUtils.equals(optional.orElse(null), hash);
    }

    /**
     * Stored and current hashes are comparable because addAppInfos, updateAppInfo and
     * isIconChanged all use this method. The result is empty when there is no bitmap or no SHA-256
     * support.
     */
    private Optional<String> getIconHash(Drawable icon) {
        Optional<Bitmap> iconOptional = BitmapHelper.drawableToBitmap(icon);
        if (!iconOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "no icon");
            return Optional.empty();
        }
        try {
             MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(CommonUtil.bitmapToBytes(iconOptional.get()));
            byte[] sha256 = messageDigest.digest();
            return Optional.of(HashCalculator.getInstance().toHex(sha256, 0, sha256.length));

        } catch (NoSuchAlgorithmException e) {
            DraleRiaLog.error(TAG, "No supported");
        }
        return Optional.empty();
    }

    /**
     * Synthetic entry that leads back to the DraleRia launcher. It uses the DraleRia package name, which
     * deleteAppInfo never deletes.
     */
    private Optional<AppInfo> createBackToDraleRiaInfo() {
        String title = CarApplication.getAppContext().getString(com.huawei.draleria.R.string.back_to_draleria_label);
        Drawable icon = CarApplication.getAppContext().getDrawable(com.huawei.draleria.R.drawable.ic_draleria);
        // Returns empty rather than a half-filled entry when the label or icon is missing;
        // sendAllApps then sends the list without it.
        if (TextUtils.isEmpty(title) || icon == null) {
            DraleRiaLog.warn(TAG, "can not create app info");
            return Optional.empty();
        }
        return Optional.of(new AppInfo(title, icon, 1, "com.huawei.draleria",
            "BackToDraleRiaLauncher"));
    }

    /**
     * Sends the whole list for the requested category under RequestAppResp with action default;
     * sendAppInfos splits anything over 20 into batches.
     */
    private void sendAllApps() {
        if (TextUtils.isEmpty(requestType)) {
            DraleRiaLog.warn(TAG, "invalid req type");
            return;
        }
        DraleRiaLog.info(TAG, "request type is: " + requestType);
        // Category 0 means every app; any other code filters by type.
        int category = AppCardConstants.categoryCodes.get(requestType);
        List<AppInfo> apps = category == 0 ? CarDefaultAppManager.getInstance().getAllApps()
            : CarDefaultAppManager.getInstance().getAppsByType(category);
        List<AppInfo> allApps = deduplicate(apps);
        // Inserted at index 0 so the back-to-DraleRia entry is first in the full list and falls in
        // the first batch.
        if (createBackToDraleRiaInfo().isPresent()) {
            allApps.add(0, createBackToDraleRiaInfo().get());
        }
        addAppInfos(allApps, "RequestAppResp", "default");
    }

    /**
     * Removes duplicates by AppInfo equality through a HashSet and writes the result back into the
     * same list, which it returns. Order afterwards follows the set, not the input, and the
     * caller's list must be mutable.
     */
    private List<AppInfo> deduplicate(List<AppInfo> appList) {
        HashSet<AppInfo> set = new HashSet<>(appList);
        appList.clear();
        appList.addAll(set);
        return appList;
    }

    /**
     * Diffs the current apps against this device's cached beans. Deletions go first, then icon
     * updates, then new apps, each as its own AppDataUpdate messages.
     */
    private void updateAndSendLocalCache() {
        DraleRiaLog.info(TAG, "updateAndSendLocalCache");
        // 获取全量应用列表
        List<AppInfo> allApps = deduplicate(CarDefaultAppManager.getInstance().getAllApps());
        deleteAppInfo(allApps);
        categorizeAppInfo(allApps, 1);
        categorizeAppInfo(allApps, 0);
    }

    /**
     * Each cached bean whose package is no longer in appList is sent as del; its database row
     * stays until the del receipt.
     */
    private void deleteAppInfo(List<AppInfo> appList) {
        DraleRiaLog.info(TAG, "deleteAppInfo");
        // 获取local应用
        List<AppInfoBeanEntity> allApps = AppInfoBeanDbOper.queryAppInfoBeanEntityList(deviceId);
        if (CommonUtil.isCollectionEmpty(allApps)) {
            DraleRiaLog.warn(TAG, "deleteAppInfo: local is null");
            return;
        }
        Set<String> pkg = new HashSet<>();
        for (AppInfo appInfo : appList) {
            pkg.add(appInfo.getPackageName());
        }

        List<AppInfoBeanEntity> appToDelete = new ArrayList<>(0);
        for (AppInfoBeanEntity infoBean : allApps) {
            // The back-to-DraleRia entry comes from sendAllApps, not from the app list, so it would
            // always look removed if it were not skipped here.
            if ("com.huawei.draleria".equals(infoBean.getMPackageName())) {
                continue;
            }
            if (!pkg.contains(infoBean.getMPackageName())) {
                appToDelete.add(infoBean);
            }
        }
        sendAppInfos(appToDelete, "AppDataUpdate", "del");
    }

    /**
     * Recomputes each app's status from the database and sends only those equal to targetStatus: 0
     * goes out as add and 1 as update. Any other target sends nothing.
     */
    private void categorizeAppInfo(List<AppInfo> appInfoList, int targetStatus) {
        DraleRiaLog.info(TAG, "categorizeAppInfo: appList size is " + appInfoList.size());

        List<AppInfo> targetApp = new ArrayList<>(0);
        for (AppInfo appInfo : appInfoList) {
            // getAppStatus also rejects blocked packages; this check just skips the lookup.
            if (AppCardConstants.blockedPackages.contains(appInfo.getPackageName())) {
                continue;
            }
            int status = getAppStatus(appInfo);
            if (status == targetStatus) {
                targetApp.add(appInfo);
            }
        }
        if (targetStatus == 0) {
            addAppInfos(targetApp, "AppDataUpdate", "add");
        } else if (targetStatus == 1) {
            updateAppInfo(targetApp);
        }
    }

    /**
     * Refreshes the icon and stored hash on each cached bean. The hash is what later getAppStatus
     * calls compare, and updateAppInfoBean writes it when the update receipt arrives. sendAppInfos
     * replaces the icon set here with the one looked up by package.
     */
    private void updateAppInfo(List<AppInfo> appInfoList) {
        DraleRiaLog.info(TAG, "updateAppInfo: appList size is " + appInfoList.size());
        List<AppInfoBeanEntity> appInfoBeans = new ArrayList<>(0);
        for (AppInfo appInfo : appInfoList) {
            if (AppCardConstants.blockedPackages.contains(appInfo.getPackageName())) {
                continue;
            }
            Optional<AppInfoBeanEntity> appInfoBeanOptional =
                AppInfoBeanDbOper.queryAppInfoBeanByDeviceIdAndPkgName(deviceId, appInfo.getPackageName());
            if (!appInfoBeanOptional.isPresent()) {
                continue;
            }
            AppInfoBeanEntity appInfoBeanEntity = appInfoBeanOptional.get();
            Optional<Bitmap> iconOptional = BitmapHelper.drawableToBitmap(appInfo.getmIcon());
            if (iconOptional.isPresent()) {
                appInfoBeanEntity.setIcon(CommonUtil.bitmapToBytes(iconOptional.get()));
            }
            appInfoBeanEntity.setMIconHash(getIconHash(appInfo.getmIcon()).orElse(null));
            appInfoBeans.add(appInfoBeanEntity);
        }
        sendAppInfos(appInfoBeans, "AppDataUpdate", "update");
    }

    /**
     * Drops blocked packages, reloads each bean's icon bytes by package, and sends in batches of
     * at most 20. Returns 100001 for an empty input and 100000 otherwise.
     */
    private int sendAppInfos(List<AppInfoBeanEntity> appList, String cmd, String action) {
        if (appList.isEmpty()) {
            DraleRiaLog.warn(TAG, "no need to send data");
            return 100001;
        }
        List<AppInfoBeanEntity> listSet = new ArrayList<>();
        for (AppInfoBeanEntity bean : appList) {
            if (AppCardConstants.blockedPackages.contains(bean.getMPackageName())) {
                continue;
            }
            bean.setIcon(getAppIcon(bean.getMPackageName()));
            listSet.add(bean);
        }
        DraleRiaLog.info(TAG, "buildAppInfoStruct: appInfoBeans is: " + listSet.size());
        if (listSet.size() <= 20) {
            sendDataToCar(listSet, cmd, action);
            return 100000;
        }
        // 分批发送, 每批最多20个
        int sizeOfRange;
        // For example, 45 beans give 45 % 20 = 5, so 2 + 1 = 3 batches covering indices 0-20,
        // 20-40 and 40-45; 40 beans give exactly 2.
        if (listSet.size() % 20 == 0) {
            sizeOfRange = listSet.size() / 20;
        } else {
            sizeOfRange = (listSet.size() / 20) + 1;
        }
        for (int i = 0; i < sizeOfRange; i++) {
            int end = Math.min((i + 1) * 20, listSet.size());
            // Only the first batch keeps cmd, and later batches go as AppDataUpdate. Later batches
            // of a default send use action add, while other actions such as del keep theirs in
            // every batch. The subList view of listSet is copied into its own list.
            sendDataToCar(new ArrayList<>(listSet.subList(i * 20, end)),
                i == 0 ? cmd : "AppDataUpdate",
                i == 0 || !TextUtils.equals(action, "default") ? action
                    : "add");
        }
        return 100000;
    }

    private void sendDataToCar(List<AppInfoBeanEntity> appInfoBeans, String cmd, String action) {
        DraleRiaLog.info(TAG, "sendDataToCar: appInfoBeans is: " + appInfoBeans.size() + " ;action is " + action);
        try {
            JSONObject jsonObject = new JSONObject();
            // The beans are wrapped with their action and count and put under cmd as the only key.
            ResItemInfo response = new ResItemInfo(action, appInfoBeans.size(), appInfoBeans);
            jsonObject.put(cmd, JSON.toJSON(response));
            // Beans are queued before the send call. They stay pending until the car's receipt
            // for the same action.
            treatAppInfoData(appInfoBeans, action);
            sendDataToSdk(jsonObject);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "JSONException: " + e.getMessage());
        }
    }

    /**
     * Reuses the cached bean when this device has one; otherwise it builds a new one carrying the
     * current icon hash. Apps for which fromCustomAppInfo gives nothing are skipped.
     */
    private void addAppInfos(List<AppInfo> appList, String cmd, String action) {
        DraleRiaLog.info(TAG, "addAppInfo: appList size is " + appList.size());
        List<AppInfoBeanEntity> appInfoBeans = new ArrayList<>(0);
        for (AppInfo appInfo : appList) {
            if (AppCardConstants.blockedPackages.contains(appInfo.getPackageName())) {
                continue;
            }

            Optional<AppInfoBeanEntity> appInfoBeanOptional =
                AppInfoBeanDbOper.queryAppInfoBeanByDeviceIdAndPkgName(deviceId, appInfo.getPackageName());
            if (!appInfoBeanOptional.isPresent()) {
                appInfoBeanOptional = AppInfoBeanEntity.fromCustomAppInfo(appInfo, deviceId,
                    getIconHash(appInfo.getmIcon()).orElse(null));
            }
            appInfoBeanOptional.ifPresent(appInfoBeans::add);
        }
        sendAppInfos(appInfoBeans, cmd, action);
    }

    /**
     * True when this device has at least one cached bean. This decides between the diff and full
     * sync paths, and it gates the incremental callbacks.
     */
    private boolean hasLocalCache() {
        List<AppInfoBeanEntity> appInfoBeans = AppInfoBeanDbOper.queryAppInfoBeanEntityList(deviceId);
        return !CommonUtil.isCollectionEmpty(appInfoBeans);
    }

    /**
     * default sends join the save queue like add, and any unlisted action is not queued.
     */
    private void treatAppInfoData(List<AppInfoBeanEntity> beanList, String action) {
        DraleRiaLog.info(TAG, "treatmentsAppInfoData: action is: " +action);
        if (TextUtils.equals("add", action)
            || TextUtils.equals("default", action)) {
            pendingSaveList.addAll(beanList);
        } else if (TextUtils.equals("update", action)) {
            pendingUpdateList.addAll(beanList);
        } else if (TextUtils.equals("del", action)) {
            pendingDeleteList.addAll(beanList);
        }
    }

    private void saveAddedApps() {
        if (CommonUtil.isCollectionEmpty(pendingSaveList)) {
            DraleRiaLog.warn(TAG, "no data to save");
            return;
        }
        // Only the beans in the snapshot are saved and removed, so a batch queued meanwhile stays
        // pending.
        List<AppInfoBeanEntity> savedList = new ArrayList<>(pendingSaveList);
        for (AppInfoBeanEntity appInfo : savedList){
            AppInfoBeanDbOper.saveAppInfoBean(appInfo);
        }
        DraleRiaLog.info(TAG, "save success");
        pendingSaveList.removeAll(savedList);
    }

    /**
     * add and all both commit the save queue, which holds beans from add and default sends; update
     * and del commit their own queues. An unknown action leaves every queue as it is.
     */
    private void doReceiptAction(String action) {
        DraleRiaLog.info(TAG, "doReceiptAction: action is: " + action);
        if (TextUtils.equals("add", action)
            || TextUtils.equals("all", action)) {
            saveAddedApps();
        } else if (TextUtils.equals("update", action)) {
            sendPendingUpdates();
        } else if (TextUtils.equals("del", action)) {
            sendPendingDeletes();
        } else {
            DraleRiaLog.info(TAG, "doReceiptAction: unknown action");
        }
    }

    /**
     * Writes each queued bean to the database with updateAppInfoBean and then empties the queue;
     * nothing goes over the channel here.
     */
    private void sendPendingUpdates() {
        if (CommonUtil.isCollectionEmpty(pendingUpdateList)) {
            DraleRiaLog.warn(TAG, "no data to update");
            return;
        }
        for (AppInfoBeanEntity appInfo : pendingUpdateList){
            AppInfoBeanDbOper.updateAppInfoBean(appInfo);
        }
        DraleRiaLog.info(TAG, "update success");
        pendingUpdateList.clear();
    }

    /**
     * Deletes each queued bean from the database and then empties the queue; nothing goes over the
     * channel here.
     */
    private void sendPendingDeletes() {
        if (CommonUtil.isCollectionEmpty(pendingDeleteList)) {
            DraleRiaLog.warn(TAG, "no data to delete");
            return;
        }
        for (AppInfoBeanEntity appInfo : pendingDeleteList) {
            AppInfoBeanDbOper.deleteAppInfoBean(appInfo);
        }
        DraleRiaLog.info(TAG, "delete success");
        pendingDeleteList.clear();
    }

    /**
     * More-app events reuse the launcher paths with a one-element list, so they too are ignored
     * until this device has cached beans.
     */
    @Override
    public void onMoreAppAdd(String packageName) {
        bindAppsAddedOrUpdated(getMoreAppList(packageName));
    }

    @Override
    public void onMoreAppChange(BlockAndWhiteListInfo.PhoneAppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        bindAppsAddedOrUpdated(getMoreAppList(appInfo.getPkgName()));
    }

    @Override
    public void onMoreAppRemove(String packageName) {
        bindAppInfosRemoved(getMoreAppList(packageName));
    }
}
