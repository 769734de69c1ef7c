/*
 * Keeps the power kit service granting resource types 512 and 65535 to the packages that resource
 * clients report as active, and releases them when the car or driving scene ends. Clients call
 * applyForPkg and unapplyForPkg through PowerKitFacade, and a ResourceUsage per package decides
 * when its last use ends. usingPkgs, shortPkgs and tempPkgs track packages holding long grants,
 * short grants, or a paused snapshot. Grants are requested only once the connection reports
 * connected, which also starts a repeating timer that renews every long grant before its timeout.
 * Mode callbacks post a delayed resetAll on exit and cancel it and call init on re-entry.
 */
package car.power;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.text.TextUtils;

import com.huawei.android.powerkit.HuaweiPowerKit;
import com.huawei.android.powerkit.PowerKitConnection;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.hicar.common.app.powerkit.client.AbstractResourceClient;

import resource.client.PhoneAloneResourceClient;
import resource.client.MapWindowCardResourceClient;
import resource.client.MediaFocusResourceClient;
import resource.client.NavStateResourceClient;
import resource.client.OngoingCardAppResourceClient;
import resource.client.ThirdPartyServiceResourceClient;
import resource.client.TopAppResourceClient;

import app.util3.DraleRiaLog;
import app.thread.TaskExecutor;
import mode.ModeSwitchContext;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import com.huawei.hicar.common.CommonUtil;

/**
 * 省电管理类
 */
public class PowerKitManager implements IModeSwitchListener {
    private static final String TAG = "CarPowerKitMgr ";

    private static PowerKitManager instance;

    /**
     * Set only by the connection callbacks; together with a non-null powerKit it gates every
     * service call through isUnavailable.
     */
    private volatile boolean connected;

    /**
     * Assigned in init and cleared in destroy; it can be non-null before onServiceConnected runs,
     * which is why connected is checked as well.
     */
    private volatile HuaweiPowerKit powerKit;

    /**
     * Guards initTimer so only one Timer runs at a time; cancelTimer resets it.
     */
    private boolean timerStarted;

    private Timer timer;

    private TimerTask timerTask;

    /**
     * Packages holding long grants that the timer renews; applyForPkg makes no new service request
     * for a package already in this set.
     */
    private CopyOnWriteArraySet<String> usingPkgs = new CopyOnWriteArraySet<>();

    /**
     * Packages holding short-timeout grants from type 4; applyForPkg releases such a grant before
     * requesting a new one.
     */
    private CopyOnWriteArraySet<String> shortPkgs = new CopyOnWriteArraySet<>();

    /**
     * Snapshot of usingPkgs taken by stopApply so restartApply can put the same packages back.
     */
    private CopyOnWriteArraySet<String> tempPkgs = new CopyOnWriteArraySet<>();

    /**
     * One ResourceUsage per package ever applied for, kept until unapplyAll or destroy; it drives
     * the per-type release decision and the usage time report.
     */
    private Map<String, ResourceUsage> pkgStates = new ConcurrentHashMap<>(16);

    private List<AbstractResourceClient> resourceClients = new CopyOnWriteArrayList<>();

    private PowerKitFacade resourceHelper = new PowerKitFacade();

    /**
     * On connect, logs the version, then applies the default grant for the app itself and starts
     * the renewal timer.
     */
    private PowerKitConnection connection = new PowerKitConnection() {
        @Override
        public void onServiceConnected() {
            DraleRiaLog.info(TAG, "connect success");
            connected = true;
            logPowerKitVersion();
            applyDefault();
        }

        @Override
        public void onServiceDisconnected() {
            DraleRiaLog.info(TAG, "dis connect");
            connected = false;
        }
    };

    private IModeSwitchCallbacks callbacks = new ModeCallbacks();

    /**
     * Entering a driving scene or car connection cancels any pending reset and runs init; leaving
     * posts a reset 5000 ms later, so a quick re-entry cancels it before it runs.
     */
    private static class ModeCallbacks implements IModeSwitchCallbacks {
        private void suspend() {
            PowerKitManager.getInstance().cancelPostedReset();
            PowerKitManager.getInstance().postReset();
        }

        private void resume() {
            PowerKitManager.getInstance().cancelPostedReset();
            PowerKitManager.getInstance().init();
        }

        @Override
        public void onPhoneDrivingSceneStart() {
            DraleRiaLog.info(TAG, "onPhoneDrivingSceneStart");
            resume();
        }

        @Override
        public void onPhoneDrivingSceneStop() {
            DraleRiaLog.info(TAG, "onPhoneDrivingSceneStop");
            // Skips the suspend while the current mode is CAR_ALONE, so the grants stay in place
            // during that mode.
            if (ModeSwitchContext.getInstance().getCurrentModeName() != ModeName.CAR_ALONE) {
                suspend();
            }
        }

        @Override
        public void onSwitchToCar() {

        }

        @Override
        public void onSwitchBackToPhone() {

        }

        @Override
        public void onCarConnected() {
            DraleRiaLog.info(TAG, "onCarConnected");
            resume();
        }

        @Override
        public void onCarDisconnected() {
            DraleRiaLog.info(TAG, "onCarDisconnected");
            // Skips the suspend while the current mode is PHONE_ALONE, so the grants stay in place
            // during that mode.
            if (ModeSwitchContext.getInstance().getCurrentModeName() != ModeName.PHONE_ALONE) {
                suspend();
            }
        }

        @Override
        public void onBothExit() {
            DraleRiaLog.info(TAG, "onBothExit");
            suspend();
        }
    }

    /**
     * Held in a field so cancelPostedReset can remove the same instance that postReset queued.
     */
    private Runnable resetRunnable = () -> resetAll();

    private PowerKitManager() {

    }

    /**
     * Builds the JSON by hand from package, type and accumulated time, for example
     * {"pkgName":"a.b","resourceType":512,"usingTime":1200}, and reports it under id 156.
     */
    private void reportUsage(ResourceUsage usage, final int resourceType) {
        String extraData = String.format(Locale.ENGLISH, "{\"pkgName\":\"%s\",\"resourceType\":%d,\"usingTime\":%d}",
                usage.getPkgName(), resourceType, usage.getUsingTime());
        DraleRiaLog.info(TAG, "resource using record: " + extraData);
        BdReporter.reportE(CarApplication.getAppContext(), 156, extraData);
    }

    /**
     * Empty names are skipped, and a remote failure is only logged, so callers update their local
     * sets either way.
     */
    private void unapplyResource(int resourceType, String pkgName) {
        if (isUnavailable() || TextUtils.isEmpty(pkgName)) {
            return;
        }
        try {
            powerKit.unapplyForResourceUse(pkgName, resourceType);
        } catch (RemoteException e) {
            DraleRiaLog.error(TAG, "un apply resource error");
        }
    }

    /**
     * Runs on the Timer thread. Each long-grant package has both types released and requested
     * again with the 1800000 timeout, and the timer period of 1740000 puts each renewal 60000
     * ahead of the previous timeout. Short grants are not renewed.
     */
    private void onTimerTask() {
        DraleRiaLog.info(TAG, "do time task = " + CommonUtil.getCurrentTimeSeconds());
        if (isUnavailable() || usingPkgs == null) {
            return;
        }
        DraleRiaLog.info(TAG, "pkg size = " + usingPkgs.size());
        for (String pkgName : usingPkgs) {
            if (TextUtils.isEmpty(pkgName)) {
                continue;
            }
            unapplyResource(65535, pkgName);
            unapplyResource(512, pkgName);

            applyResource(65535, pkgName, 1800000L);

            applyResource(512, pkgName, 1800000L);
        }
    }

    private void applyDefault() {
        // Type 5 is not 4, so the app itself gets the long timeout and joins usingPkgs for
        // renewal; the first tick waits 1740000 because this grant was just made.
        applyForPkg("com.huawei.draleria", 5);
        cancelTimer();
        initTimer(1740000L);
    }

    /**
     * Every request carries the key from buildResourceKey; a failed remote call is only logged.
     */
    private void applyResource(int resourceType, String pkgName, long timeout) {
        if (isUnavailable()) {
            return;
        }
        try {
            powerKit.applyForResourceUse(pkgName, resourceType, timeout,
                    buildResourceKey(resourceType, pkgName));
        } catch (RemoteException e) {
            DraleRiaLog.error(TAG, "apply resource error");
        }
    }

    /**
     * Does nothing unless a timer was started. Both the task and the timer are cancelled and
     * nulled so initTimer can build a fresh pair.
     */
    private void cancelTimer() {
        if (!timerStarted) {
            return;
        }
        DraleRiaLog.info(TAG, "cancel task");
        timerStarted = false;
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        timerTask = null;
        timer = null;
    }

    /**
     * init calls this before initClients, so a repeated init does not register clients twice.
     */
    private void destroyClients() {
        for (AbstractResourceClient client : resourceClients) {
            client.destroy();
        }
        resourceClients.clear();
    }

    /**
     * Forces release of every known package with type 6, then reports each total twice, once per
     * resource type, and clears state. Reporting comes after release because release(6) adds the
     * final in-use interval to the total.
     */
    private void unapplyAll() {
        DraleRiaLog.info(TAG, "un apply all resource");
        if (isUnavailable() || usingPkgs == null) {
            return;
        }
        for (String pkg : pkgStates.keySet()) {
            unapplyForPkg(pkg, 6);
        }
        for (ResourceUsage usage : pkgStates.values()) {
            reportUsage(usage, 65535);
            reportUsage(usage, 512);
        }
        usingPkgs.clear();
        pkgStates.clear();
    }

    /**
     * Example: type 512 and package a.b give "user-com.huawei.draleria_apply_512_for_a.b". The key
     * differs per type and per package.
     */
    private String buildResourceKey(int reQuestType, String pkgName) {
        String key = "com.huawei.draleria_apply_" + reQuestType + "_for_" + pkgName;
        return "user-" + key;
    }

    /**
     * Lazily created under the class lock; the callbacks, the facade and ResourceUsage all reach
     * the manager through it.
     */
    public static synchronized PowerKitManager getInstance() {
        if (instance == null) {
            instance = new PowerKitManager();
        }
        return instance;
    }

    private void logPowerKitVersion() {
        if (isUnavailable()) {
            return;
        }
        try {
            DraleRiaLog.info(TAG, "version = " + powerKit.getPowerKitVersion());
        } catch (RemoteException e) {
            DraleRiaLog.error(TAG, "get version error");
        }
    }

    /**
     * All clients share one facade, which routes back into applyForPkg and unapplyForPkg on this
     * singleton.
     */
    private void initClients() {
        resourceClients.add(new TopAppResourceClient(resourceHelper));
        resourceClients.add(new MediaFocusResourceClient(resourceHelper));
        resourceClients.add(new MapWindowCardResourceClient(resourceHelper));
        resourceClients.add(new OngoingCardAppResourceClient(resourceHelper));
        resourceClients.add(new NavStateResourceClient(resourceHelper));
        resourceClients.add(new ThirdPartyServiceResourceClient(resourceHelper));
        resourceClients.add(new PhoneAloneResourceClient(resourceHelper));
        for (AbstractResourceClient client : resourceClients) {
            client.init();
        }
    }

    /**
     * First run after the given delay, then every 1740000 ms; restartApply passes 0 so renewal
     * happens at once.
     */
    private void initTimer(long time) {
        DraleRiaLog.info(TAG, "initTimer");
        if (timerStarted) {
            DraleRiaLog.warn(TAG, "timer has been init , unable init again");
            return;
        }
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                onTimerTask();
            }
        };
        timer.schedule(timerTask, time, 1740000L);
        timerStarted = true;
    }

    /**
     * Each failing check logs its own reason before returning true.
     */
    private boolean isUnavailable() {
        if (powerKit == null) {
            DraleRiaLog.warn(TAG, "power kit is not active");
            return true;
        } else if (!connected) {
            DraleRiaLog.warn(TAG, "not connect");
            return true;
        }
        return false;
    }

    /**
     * 重新申请
     */
    public void restartApply() {
        // An empty snapshot leaves the timer as it is. Otherwise the snapshot moves back into
        // usingPkgs and the timer restarts with zero delay, so the first tick requests every
        // package again at once.
        if (isUnavailable()) {
            return;
        }
        if (tempPkgs.size() == 0) {
            DraleRiaLog.info(TAG, "tem size is 0");
            return;
        }
        usingPkgs.addAll(tempPkgs);
        tempPkgs.clear();
        DraleRiaLog.info(TAG, "restart apply resource, size = " + usingPkgs.size());
        cancelTimer();
        initTimer(0);
    }

    /**
     * 释放
     */
    public void stopApply() {
        // Stops renewal and releases the long-grant packages on a background task; short grants
        // and pkgStates stay in place.
        if (isUnavailable()) {
            return;
        }
        if (usingPkgs.size() == 0) {
            DraleRiaLog.info(TAG, "using size is 0");
            return;
        }
        // The snapshot must be taken before releaseAllAsync runs, because it takes the packages
        // out of usingPkgs.
        tempPkgs.clear();
        tempPkgs.addAll(usingPkgs);
        DraleRiaLog.info(TAG, "stop apply resource, size = " + usingPkgs.size());
        cancelTimer();
        timerStarted = false;
        TaskExecutor.getInstance().execute(this::releaseAllAsync);
    }

    private void releaseAllAsync() {
        // A restartApply that ran first has emptied the snapshot and taken the grants back, so
        // they are not released. The packages keep their states, so a client's release after the
        // restart still gives the grant back.
        for (String pkg : tempPkgs) {
            unapplyResource(512, pkg);
            unapplyResource(65535, pkg);
            usingPkgs.remove(pkg);
        }
    }

    /**
     * 重置资源请求
     **/
    public void resetAll() {
        // Releases and reports every package, drops the clients and stops renewal; powerKit is
        // kept, so a later init finds the kit available and applies the default grant again.
        unapplyAll();
        destroyClients();
        cancelTimer();

    }

    /**
     * 根据包名释放资源
     *
     * @param pkgName 包名
     * @param type    申请类型
     */
    public void unapplyForPkg(String pkgName, int type) {
        // Unknown packages are ignored. The service grants go only when ResourceUsage.release
        // reports that no use remains: a package applied under two types keeps its grants until
        // both are released, unless type 6 ends them at once.
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        if (isUnavailable()) {
            return;
        }
        if (!pkgStates.containsKey(pkgName)) {
            return;
        }
        if (type == 4 || type == 6) {
            shortPkgs.remove(pkgName);
        }
        boolean needRelease = pkgStates.get(pkgName).release(type);
        DraleRiaLog.info(TAG,
                "unApplyForResourceUse, pkgName: " + pkgName + ", appType: " + type + ", isNeedRelease: "
                        + needRelease);
        if (!needRelease) {
            return;
        }
        unapplyResource(512, pkgName);
        unapplyResource(65535, pkgName);
        if (usingPkgs != null) {
            usingPkgs.remove(pkgName);
        }
        // Removing it from the snapshot keeps a later restartApply from requesting a package
        // already released.
        tempPkgs.remove(pkgName);
    }

    /**
     * 根据包名申请资源
     *
     * @param pkgName 包名
     * @param type    申请类型
     */
    public void applyForPkg(String pkgName, int type) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        if (isUnavailable()) {
            return;
        }
        // The usage record is updated on every call, even for packages already granted, so each
        // type is remembered for later release.
        if (!pkgStates.containsKey(pkgName)) {
            pkgStates.put(pkgName, new ResourceUsage(pkgName));
        }
        pkgStates.get(pkgName).apply(type);
        DraleRiaLog.info(TAG, "applyForResourceUse, pkgName: " + pkgName + ", " + type);
        if (usingPkgs == null || usingPkgs.contains(pkgName)) {
            return;
        }
        // A prior short grant is released first, so the new request replaces it rather than adding
        // to it; repeated type 4 calls therefore restart the 60000 timeout.
        if (shortPkgs.contains(pkgName)) {
            unapplyResource(512, pkgName);
            unapplyResource(65535, pkgName);
            shortPkgs.remove(pkgName);
        }
        long time;
        // Type 4 gets a 60000 timeout and no timer renewal; every other type gets 1800000 and
        // joins usingPkgs so onTimerTask keeps renewing it.
        if (type != 4) {
            time = 1800000L;
            usingPkgs.add(pkgName);
        } else {
            time = 60000L;
            shortPkgs.add(pkgName);
        }
        DraleRiaLog.info(TAG, "applyForResourceUse, pkgName: " + pkgName);
        applyResource(512, pkgName, time);
        applyResource(65535, pkgName, time);
    }

    /**
     * 是否具备权限
     *
     * @return true 有权限
     */
    public boolean hasPermission() {
        // Both the bind and the state-change permission must be granted, otherwise init stops
        // early.
        Context context = CarApplication.getAppContext();
        return context.checkSelfPermission("com.huawei.android.powerkit.permission.BIND") == PackageManager.PERMISSION_GRANTED &&
                context.checkSelfPermission("com.huawei.android.powerkit.permission.STATECHG") == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Unlike resetAll, this makes no unapply call itself; it drops local state and the kit
     * reference, so the next init must fetch the kit again and wait for onServiceConnected.
     */
    public void destroy() {
        DraleRiaLog.info(TAG, "destroy");
        destroyClients();
        cancelTimer();
        usingPkgs.clear();
        shortPkgs.clear();
        pkgStates.clear();
        powerKit = null;
    }

    /**
     * 初始化
     **/
    public void init() {
        // When the kit is missing or not connected it is requested with the connection callback,
        // and grants wait for onServiceConnected; when connected, the default grant is applied
        // right away. In both cases the clients are rebuilt.
        DraleRiaLog.info(TAG, "init power kit");
        if (!hasPermission()) {
            DraleRiaLog.warn(TAG, "no permission");
            return;
        }
        if (usingPkgs == null) {
            usingPkgs = new CopyOnWriteArraySet<>();
        }
        if (isUnavailable()) {
            try {
                powerKit = HuaweiPowerKit.getInstance(CarApplication.getAppContext(), connection);
            } catch (SecurityException e) {
                DraleRiaLog.error(TAG, "get power kit error");
            }
        } else {
            DraleRiaLog.info(TAG, "kit is alive");
            applyDefault();
        }
        destroyClients();
        initClients();
    }

    private void postReset() {
        // The 5000 ms delay lets a following connect or scene start cancel the reset before it
        // runs.
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(resetRunnable, 5000L);
    }

    private void cancelPostedReset() {
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(resetRunnable);
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return callbacks;
    }

    /**
     * Thin entry point handed to each resource client; each call goes through the singleton.
     */
    public static class PowerKitFacade {
        /**
         * 个各个资源申请处呼叫
         *
         * @param pkgName 包名
         * @param type    资源类型
         */
        public void applyResource(String pkgName, int type) {
            PowerKitManager.getInstance().applyForPkg(pkgName, type);
        }

        /**
         * 个各个资源释放处呼叫
         *
         * @param pkgName 包名
         * @param type    资源类型
         */
        public void unapplyResource(String pkgName, int type) {
            PowerKitManager.getInstance().unapplyForPkg(pkgName, type);
        }

        /**
         * 重新申请
         */
        public void restartApply() {
            PowerKitManager.getInstance().restartApply();
        }

        /**
         * 释放
         */
        public void stopApply() {
            PowerKitManager.getInstance().stopApply();
        }
    }
}
