/*
 * Singleton that runs the survey flow: it decides whether the flow may start, holds the state the
 * executors share, and builds and posts the survey notification. tryStartNss starts the executor
 * chain at most once per instance. The executors read serial, batch, model id, server URL and
 * version details from here, and the link executor stores the final link with setWebLink before it
 * calls sendPopNotification. shouldStartNss runs the gating checks, each driven by a JSON config
 * from DraleRiaAppConfigsManager. release drops the instance, so the next getInstance starts from
 * default state.
 */
package com.huawei.draleria.client.control.nss;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.client.control.nss.NssWebViewActivity;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.client.control.nss.bean.NssConfigListInfo;
import com.huawei.draleria.client.control.nss.bean.NssDraleRiaVersionConfigListInfo;
import com.huawei.draleria.client.control.nss.bean.NssPhoneChipConfigListInfo;
import com.huawei.draleria.client.control.nss.bean.NssPhoneRomConfigListInfo;
import com.huawei.draleria.client.control.nss.bean.NssPhoneTimeScopeConfigInfo;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;
import com.huawei.draleria.deviceai.DeviceAiEngine;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.mobile.SettingsHelper;
import app.notify.NotificationUtil;
import app.notify2.MessageUtils;
import app.util3.CommonWrapperUtil;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.ProductFlavorChecker;
import app.util3.StringUtils2;
import app.voice2.DialUtils;
import proxy.CommonFeatureProxy;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import com.huawei.draleria.common.UserActionsEnum$NssPopStatus;

/**
 * NssManager 是NSS的统一管理类，负责NSS的启动、通知展示等
 *
 */
public class NssManager {
    private static final String LOG_TAG = ":NssManager ";

    /**
     * Created lazily under the class lock. reset sets it to null, so batch, webLink and deviceInfo
     * do not survive release.
     */
    private static NssManager instance;
    /**
     * Set again from the application on every getInstance call. It is used for the notification
     * texts, the pending intent, the login flag and the version lookup.
     */
    private static Context context;
    private String webLink = "";
    private String webUrl = "";
    /**
     * Stays "-1" until setBatch receives a non-empty value. sendPopNotification parses it as an
     * int.
     */
    private String batch = "-1";
    /**
     * Guards tryStartNss so the executor chain starts at most once per instance.
     */
    private boolean started = false;
    /**
     * Holds "rom-brand" after isNssCar sees a connected device, and is empty until then.
     */
    private String deviceInfo = "";

    private NssManager() {
    }

    /**
     * 获取NSS实例
     *
     * @return NssManager
     */
    public static synchronized NssManager getInstance() {
        if (instance == null) {
            instance = new NssManager();
        }
        // The context is reassigned even when the instance already exists, so it follows the
        // current application context.
        context = CarApplication.getAppContext();
        return instance;
    }

    /**
     * 释放并销毁NSS实例
     */
    public static synchronized void release() {
        DraleRiaLog.info(LOG_TAG, "release");
        // Goes through reset, which drops the singleton. A caller still holding the old reference
        // keeps using the old object.
        if (instance != null) {
            instance.reset();
        }
    }

    /**
     * 设置手机/车机配置信息
     *
     * @param romVersion 车机ROM版本
     * @param carBrand 车机品牌
     */
    public void setDeviceInfo(String romVersion, String carBrand) {
        // Empty parts become "NULL", so setDeviceInfo("", "X") stores "NULL-X".
        String newRomVersion = TextUtils.isEmpty(romVersion) ? "NULL" : romVersion;
        String newCarBrand = TextUtils.isEmpty(carBrand) ? "NULL" : carBrand;
        deviceInfo = newRomVersion + "-" + newCarBrand;
    }

    /**
     * 获取手机/车机配置信息
     *
     * @return nss 获取手机/车机配置信息
     */
    public String getDeviceInfo() {
        // Before any device is recorded this returns "NULL", which is then sent as the survey
        // URL's extension2 value.
        return TextUtils.isEmpty(deviceInfo) ? "NULL" : deviceInfo;
    }

    /**
     * 通知栏中已有问卷通知时，重新发送问卷通知
     */
    public void maybeSendPopNotification() {
        Optional<?> nssNotificationOpt = NotificationUtil
            .findNotificationByChannel("NssNotification.channel.id");
        // Reposts only while a notification on the survey channel is already showing. Reposting
        // refreshes it with the current link and batch.
        if (!nssNotificationOpt.isPresent()) {
            return;
        }
        sendPopNotification();
    }

    /**
     * 尝试启动NSS流程
     */
    public void tryStartNss() {
        DraleRiaLog.info(LOG_TAG, " trySendNssTipNtf.");
        if (started) {
            DraleRiaLog.info(LOG_TAG, "nss has started.");
            return;
        }
        // The flag is set before the flavor check, so a rejected start is undone only by the
        // release call below.
        started = true;

        // Runs before the flavor check, so the model id is saved even when the flow is not
        // started.
        ConnectionManager.getInstance().saveLastModelId();
        // 仅超级应用版本启动
        if (!ProductFlavorChecker.isSuperHwMarketVariant()) {
            DraleRiaLog.info(LOG_TAG, " is not supper app.");
            release();
            return;
        }
        // 查询激活时间
        new NssQueryActivationTimeExecutor().start();
    }

    /**
     * 获取当前已经走过几天
     *
     * @return 当前时间减去安装时间的天数
     */
    public int getCurDays() {
        // Days since the stored start time, rounded up: 36 hours gives 1.5 and so 2. When the key
        // is absent, startTime stays 0 and the count runs from the epoch.
        long startTime = 0L;
        if (DraleRiaSettings.getInstance().contains("NSS_START_TIME_KEY")) {
            startTime = SettingsHelper.getLong("NSS_START_TIME_KEY", 0L);
        }
        return (int) Math.ceil((System.currentTimeMillis() - startTime) / (1000.0D * 60 * 60 * 24));
    }

    /**
     * 获取本APP版本号
     *
     * @return 版本号
     */
    public long getAppVersionCode() {
        // Every failure path returns 0: no context, empty package name, no package manager, or
        // package not found.
        if (context == null) {
            return 0;
        }
        String packageName = context.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(LOG_TAG, "packageName is empty");
            return 0;
        }
        PackageManager manager = context.getPackageManager();
        if (manager == null) {
            DraleRiaLog.warn(LOG_TAG, "packageManager is empty");
            return 0;
        }
        PackageInfo packageInfo = null;
        try {
            packageInfo = manager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(LOG_TAG, "getPackageInfo error, the packageName is not found.");
        }
        if (packageInfo == null) {
            return 0;
        }
        return packageInfo.getLongVersionCode();
    }

    /**
     * 获取手机sn
     *
     * @return 手机sn
     */
    public String getSn() {
        // Returns empty without phone state permission; otherwise the serial is prefixed with
        // "DraleRia".
        if (!DialUtils.hasPhoneStatePermission()) {
            DraleRiaLog.warn(LOG_TAG, "phone don't have permission");
            return "";
        }
        return "DraleRia" + Build.getSerial();
    }

    /**
     * 获取NSS访问服务器地址
     *
     * @return serverUrl
     */
    public String getServerUrl() {
        // Falls back to "CN" when no country code is available, then to the nss_url string
        // resource when no server URL is configured for that country.
        String countryCode = CommonFeatureProxy.getInstance().getCountryCode();
        if (TextUtils.isEmpty(countryCode)) {
            DraleRiaLog.warn(LOG_TAG, "countryCode is null");
            countryCode = "CN";
        }
        String serverUrl = CommonFeatureProxy.getInstance().getServerUrl(countryCode, "ROOT",
            "com.huawei.draleria.nss");
        if (TextUtils.isEmpty(serverUrl)) {
            DraleRiaLog.warn(LOG_TAG, "serverUrl is null");
            serverUrl = CarApplication.getAppContext().getString(R.string.nss_url);
        }
        return serverUrl;
    }

    /**
     * 判断是否是Nss车机
     *
     * @return 判断结果
     */
    public boolean isNssCar() {
        // Returns false in these cases: the model config is absent or does not parse, the list is
        // empty, the connected box brand contains the excluded keyword, or no entry's car module
        // id equals the last connected model id exactly.
        Optional<NssConfigListInfo> modelConfigOpt = GsonWrapperUtils.fromJsonString(
            DraleRiaAppConfigsManager.getInstance().getConfig("NssModelIdController"),
            NssConfigListInfo.class);
        if (!modelConfigOpt.isPresent()) {
            DraleRiaLog.warn(LOG_TAG, "nssIntervalsTimeResponseBean is null.");
            return false;
        }

        NssConfigListInfo nssConfigListInfo = modelConfigOpt.get();
        // An empty stored id still reaches the loop, and there it matches only an entry whose id
        // is also empty.
        String modelId = getLastConnectModelId();
        if (modelId == null) {
            return false;
        }

        if (nssConfigListInfo != null && nssConfigListInfo.getConfigList() != null
            && nssConfigListInfo.getConfigList().size() != 0) {
            final String miuDrive = "miudrive";
            DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
            if (deviceInfo != null) {
                String boxModel = deviceInfo.getDetails().get("CAR_BRAND");
                String romVersion = deviceInfo.getDetails().get("ROM_VERSION");
                // The brand check is a case-insensitive substring test. A match rejects the car
                // before any model id is compared.
                if (!TextUtils.isEmpty(boxModel) && boxModel.toLowerCase(Locale.ENGLISH).contains(miuDrive)) {
                    DraleRiaLog.warn(LOG_TAG, "box is miudrive");
                    return false;
                }
                // Records the connected device's ROM version and brand for the survey URL's
                // extension2 parameter. This happens only when the config list is non-empty and a
                // device is connected.
                setDeviceInfo(romVersion, boxModel);
            }

            for (NssConfigListInfo.NssConfigBean nssConfigBean : nssConfigListInfo.getConfigList()) {
                if (nssConfigBean.getCarModuleId() != null && nssConfigBean.getCarModuleId().equals(modelId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取手机型号
     *
     * @return 手机型号
     */
    public String getPhoneModel() {
        String mode = Build.MODEL;
        // An empty model name is reported as "NULL" so the survey URL parameter is never blank.
        return TextUtils.isEmpty(mode) ? "NULL" : mode;
    }

    /**
     * 获取最近弹Nss通知的batch号
     *
     * @return batch
     */
    public String getBatch() {
        return batch;
    }

    /**
     * 设置最近弹Nss通知的batch号
     *
     * @param batch batch
     */
    public void setBatch(String batch) {
        // Empty input is ignored, so the previous batch, or the default "-1", stays in place.
        if (TextUtils.isEmpty(batch)) {
            DraleRiaLog.info(LOG_TAG, "batch is null");
            return;
        }
        this.batch = batch;
    }

    /**
     * 取消通知栏中的问卷通知
     */
    public void cancelPopNotification() {
        // Uses the same id that sendPopNotification posts under, so it removes exactly the survey
        // notification.
        cancelNotification(10099);
    }

    /**
     * 获取上次连接设备ID
     *
     * @return 上次连接设备的modelId
     */
    public String getLastConnectModelId() {
        return SettingsHelper.getString("LastConnectDeviceModelId", "");
    }

    /**
     * 是否应该启动NSS流程
     *
     * @return 是否应该启动
     */
    public boolean shouldStartNss() {
        // The checks run in this order and the first failure returns false. isNssCar goes last and
        // also records device info as a side effect.
        if (!isInTimeScope()) {
            DraleRiaLog.warn(LOG_TAG, "is not in time scope,not start Nss");
            return false;
        }
        if (MessageUtils.isHonorTheme()) {
            DraleRiaLog.warn(LOG_TAG, "is honor device,not start Nss");
            return false;
        }
        if (isBlackDraleRiaVersion()) {
            DraleRiaLog.warn(LOG_TAG, "current draleria version is in black draleria config list");
            return false;
        }
        if (isBlackChip()) {
            DraleRiaLog.warn(LOG_TAG, "phone chip is in black config list");
            return false;
        }
        if (isBlackRom()) {
            DraleRiaLog.warn(LOG_TAG, "phone rom is in black config list");
            return false;
        }
        if (!isNssCar()) {
            DraleRiaLog.warn(LOG_TAG, "is not nss car");
            return false;
        }
        return true;
    }

    /**
     * 发送问卷通知
     */
    public void sendPopNotification() {
        DraleRiaLog.info(LOG_TAG, " sendPopNssTipNtf.");
        // The high-importance channel is created again before each post, so the channel id given
        // to the builder exists.
        NotificationChannel channel = createChannel(NotificationManagerCompat.IMPORTANCE_HIGH);
        if (channel != null) {
            channel.enableVibration(true);
            channel.enableLights(true);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "NssNotification.channel.id");
        // The same tap intent is used for the notification body and for its single action button.
        // Both open the web view on the current webLink.
        builder.setSmallIcon(R.drawable.ic_launcher_chinese)
            .setGroup("draleria_nss_group_notification")
            .setContentTitle(context.getString(R.string.nss_notify_title))
            .setContentText(context.getString(R.string.nss_notify_body))
            .setContentIntent(buildPopIntent())
            .setShowWhen(false)
            .setAutoCancel(true)
            .addAction(0, context.getString(R.string.nss_notify_yes), buildPopIntent());
        Notification notification = builder.build();
        // The pop time is stored before the login check, so it is updated even when
        // notifyIfLoggedIn posts nothing.
        SettingsHelper.putLong("NSS_LAST_POP_NOTIFICATION_TIME_KEY", System.currentTimeMillis());
        notifyIfLoggedIn(10099, notification);
        // The report passes batch through Integer.parseInt. The default "-1" is reported as -1,
        // and a batch that is not a decimal integer makes parseInt throw here.
        String record = String.format(Locale.ENGLISH,
            "{\"operationType\":%d,\"curDays\":%d,\"batch\":%d,\"modelId\":\"%s\"}",
            UserActionsEnum$NssPopStatus.GENERATE_NOTIFICATION.getValue(), getCurDays(),
            Integer.parseInt(batch), getLastConnectModelId());
        BdReporter.reportE(CarApplication.getAppContext(), 162, record);
    }

    /**
     * 设置请求web页面的链接
     *
     * @param webLink web页面链接
     */
    public void setWebLink(String webLink) {
        // buildPopIntent reads this later, so it must be set before sendPopNotification runs.
        this.webLink = webLink;
    }

    /**
     * Gives false when the config is absent, does not parse or has an empty window list. allDayPop
     * gives true without looking at any windows.
     */
    private boolean isInTimeScope() {
        String body =
            DraleRiaAppConfigsManager.getInstance().getConfig("NssDraleRiaTimeScopeController");
        if (TextUtils.isEmpty(body)) {
            DraleRiaLog.warn(LOG_TAG, "isCurrentInPopTimeScope value is null");
            return false;
        }
        Optional<NssPhoneTimeScopeConfigInfo> phoneTimeScopeConfigInfoOpt = GsonWrapperUtils.fromJsonString(body,
            NssPhoneTimeScopeConfigInfo.class);
        if (!phoneTimeScopeConfigInfoOpt.isPresent()) {
            DraleRiaLog.warn(LOG_TAG, "nssPhoneTimeScopeConfigInfo is null.");
            return false;
        }
        NssPhoneTimeScopeConfigInfo nssPhoneTimeScopeConfigInfo = phoneTimeScopeConfigInfoOpt.get();
        // 判断是否全天弹
        if (nssPhoneTimeScopeConfigInfo.isAllDayPop()) {
            DraleRiaLog.warn(LOG_TAG, "nssPhoneTimeScopeConfigInfo is all day pop.");
            return true;
        }
        DraleRiaLog.info(LOG_TAG, "nssPhoneTimeScopeConfigInfo is not all day pop.");
        if (CommonUtil.isCollectionEmpty(nssPhoneTimeScopeConfigInfo.getConfigList())) {
            DraleRiaLog.warn(LOG_TAG, "nssPhoneTimeScopeConfigInfo config list size is empty.");
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        Date currentDate = calendar.getTime();
        for (NssPhoneTimeScopeConfigInfo.NssTimeScopeBean nssTimeScopeBean : nssPhoneTimeScopeConfigInfo
            .getConfigList()) {
            List<Integer> startList = nssTimeScopeBean.getStart();
            List<Integer> endList = nssTimeScopeBean.getEnd();
            // Each window needs exactly three numbers for start and for end: hour, minute and
            // second. Other windows are skipped. Bounds are inclusive and fall on today's date, so
            // [8,0,0] to [22,0,0] matches at 21:30. A window whose start is later than its end
            // matches no time.
            if (startList != null && endList != null && startList.size() == 3 && endList.size() == 3) {
                Date startDate = getTimeOfDay(startList.get(0), startList.get(1), startList.get(2));
                Date endDate = getTimeOfDay(endList.get(0), endList.get(1), endList.get(2));
                if (!currentDate.before(startDate) && !currentDate.after(endDate)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps today's date and the current milliseconds and replaces only hour, minute and second.
     */
    private Date getTimeOfDay(int hour, int minute, int second) {
        DraleRiaLog.info(LOG_TAG, "hour:" + hour + " minute:" + minute + " second:" + second);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return calendar.getTime();
    }

    /**
     * A version is blocked only on an exact string match with a trimmed entry. Version code 120
     * matches " 120" but not "12". An absent, unparsable or empty config blocks nothing.
     */
    private boolean isBlackDraleRiaVersion() {
        String body = DraleRiaAppConfigsManager.getInstance()
            .getConfig("NssDraleRiaVersionController");
        if (TextUtils.isEmpty(body)) {
            DraleRiaLog.warn(LOG_TAG, "isConfigBlackDraleRiaVersion value is null");
            return false;
        }
        Optional<NssDraleRiaVersionConfigListInfo> nssDraleRiaVersionConfigListInfoOpt = GsonWrapperUtils.fromJsonString(
            body, NssDraleRiaVersionConfigListInfo.class);
        if (!nssDraleRiaVersionConfigListInfoOpt.isPresent()) {
            DraleRiaLog.warn(LOG_TAG, "nssDraleRiaVersionConfigListInfo is null.");
            return false;
        }
        NssDraleRiaVersionConfigListInfo nssDraleRiaVersionConfigListInfo = nssDraleRiaVersionConfigListInfoOpt.get();
        if (CommonWrapperUtil.isListEmpty(nssDraleRiaVersionConfigListInfo.getConfigList())) {
            return false;
        }
        long currentDraleRiaVersion = getAppVersionCode();
        DraleRiaLog.info(LOG_TAG, "currentDraleRiaVersion:" + currentDraleRiaVersion);
        for (NssDraleRiaVersionConfigListInfo.NssDraleRiaVersionConfigBean nssDraleRiaVersionConfigBean : nssDraleRiaVersionConfigListInfo
            .getConfigList()) {
            if (!TextUtils.isEmpty(nssDraleRiaVersionConfigBean.getPhoneBlackDraleRiaVersion())) {
                String versionInBlackList = nssDraleRiaVersionConfigBean.getPhoneBlackDraleRiaVersion().trim();
                if (TextUtils.equals(String.valueOf(currentDraleRiaVersion), versionInBlackList)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The device chip is lowercased but config entries are only trimmed, so an entry matches as a
     * prefix only if it is written in lowercase. Chip "ABC12" becomes "abc12" and matches "abc"
     * but not "ABC". A missing chip type blocks nothing.
     */
    private boolean isBlackChip() {
        String body = DraleRiaAppConfigsManager.getInstance().getConfig("NssPhoneChipController");
        if (TextUtils.isEmpty(body)) {
            DraleRiaLog.warn(LOG_TAG, "body is null");
            return false;
        }

        Optional<NssPhoneChipConfigListInfo> nssPhoneChipConfigListInfoOpt = GsonWrapperUtils.fromJsonString(body,
            NssPhoneChipConfigListInfo.class);
        if (!nssPhoneChipConfigListInfoOpt.isPresent()) {
            DraleRiaLog.warn(LOG_TAG, "nssPhoneChipConfigListInfo is null.");
            return false;
        }
        NssPhoneChipConfigListInfo nssPhoneChipConfigListInfo = nssPhoneChipConfigListInfoOpt.get();
        if (nssPhoneChipConfigListInfo.getConfigList() == null
            || nssPhoneChipConfigListInfo.getConfigList().size() == 0) {
            return false;
        }

        String currentChipVersion = DeviceAiEngine.getInstance().getChipType();
        if (TextUtils.isEmpty(currentChipVersion)) {
            DraleRiaLog.warn(LOG_TAG, "chip info is null!");
            return false;
        }
        DraleRiaLog.info(LOG_TAG, "currentChip:" + currentChipVersion.toLowerCase(Locale.ROOT));
        for (NssPhoneChipConfigListInfo.NssChipConfigBean nssChipConfigBean : nssPhoneChipConfigListInfo
            .getConfigList()) {
            if (!TextUtils.isEmpty(nssChipConfigBean.getPhoneChip())
                && currentChipVersion.toLowerCase(Locale.ROOT).startsWith(nssChipConfigBean.getPhoneChip().trim())) {
                return true;
            }
        }
        return false;
    }

    private boolean isBlackRom() {
        // A platform below the threshold counts as blocked before any config is read. The other
        // checks default to not blocked.
        if (!CommonWrapperUtil.isPlatformAtLeast200()) {
            DraleRiaLog.warn(LOG_TAG, "is less than hm 2.0 version, not start Nss");
            return true;
        }
        String body = DraleRiaAppConfigsManager.getInstance().getConfig("NssPhoneRomController");
        if (TextUtils.isEmpty(body)) {
            DraleRiaLog.warn(LOG_TAG, "isConfigBlackPhoneRom value is null");
            return false;
        }
        Optional<NssPhoneRomConfigListInfo> nssPhoneRomConfigListInfoOpt = GsonWrapperUtils.fromJsonString(body,
            NssPhoneRomConfigListInfo.class);
        if (!nssPhoneRomConfigListInfoOpt.isPresent()) {
            DraleRiaLog.warn(LOG_TAG, "nssPhoneRomConfigListInfo is null.");
            return false;
        }
        NssPhoneRomConfigListInfo nssPhoneRomConfigListInfo = nssPhoneRomConfigListInfoOpt.get();
        if (nssPhoneRomConfigListInfo.getConfigList() == null
            || nssPhoneRomConfigListInfo.getConfigList().size() == 0) {
            return false;
        }

        int currentRomVersion = CommonWrapperUtil.getDisplayVersionCode();
        // Each entry is trimmed and compared as an integer with the display version code, and the
        // first equal entry blocks.
        for (NssPhoneRomConfigListInfo.NssRomConfigBean nssRomConfigBean : nssPhoneRomConfigListInfo.getConfigList()) {
            if (nssRomConfigBean.getPhoneBlackRomConfigVersion() != null && StringUtils2.parseIntOrZero(
                nssRomConfigBean.getPhoneBlackRomConfigVersion().trim()) == currentRomVersion) {
                return true;
            }
        }
        return false;
    }

    private boolean cancelNotification(int notificationId) {
        return NotificationUtil.cancelNotification(notificationId);
    }

    /**
     * The parameter is the channel importance. The channel id must match the one used by the
     * builder and by maybeSendPopNotification.
     */
    private NotificationChannel createChannel(int createChannel) {
        NotificationChannel importanceNotificationChannel = new NotificationChannel("NssNotification.channel.id",
            "nss card", createChannel);
        importanceNotificationChannel.enableVibration(true);
        importanceNotificationChannel.enableLights(true);
        NotificationUtil.createChannel(importanceNotificationChannel);
        return importanceNotificationChannel;
    }

    private PendingIntent buildPopIntent() {
        DraleRiaLog.info(LOG_TAG, "handle Pop Nss Web action");
        Intent intent = new Intent(CarApplication.getAppContext(), NssWebViewActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(webLink));
        intent.putExtra("batch", batch);
        // Request code 0 with FLAG_UPDATE_CURRENT means that while the link is unchanged, the
        // existing pending intent is reused and its batch extra replaced.
        return PendingIntent.getActivity(context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private void reset() {
        DraleRiaLog.info(LOG_TAG, "destroy");
        // Only instance and started are touched here. Because instance becomes null, the next
        // getInstance builds an object with every field at its default.
        instance = null;
        started = false;
    }

    private boolean notifyIfLoggedIn(int notificationId, Notification notification) {
        // A missing login flag counts as logged in. Only an explicit false suppresses the
        // notification, and in that case false is returned.
        boolean loginStatus = SettingsHelper.getBoolean(context.getResources().getString(R.string.login_status), true);
        DraleRiaLog.info(LOG_TAG, " isLoginOut." + loginStatus);
        if (!loginStatus) {
            return false;
        }
        return NotificationUtil.postNotification(notificationId, notification);
    }
}
