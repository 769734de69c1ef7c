/*
 * Picks short suggestion phrases ("chips") from string resources and shows them one at a time in a
 * TextView. A single shared instance loads the resource lists once. It then receives media,
 * navigation and contacts controllers through listener callbacks. startCarousel schedules
 * refreshChip on a worker thread; each tick builds a shuffled list and posts its first entry
 * through ChipHandler to the view's thread, where the text is formatted. getChipsFor instead
 * returns three chips for a given connected card package. specialTimeCount and hasCardName are
 * shared by both paths, so a call to either changes what the other produces next.
 */
package chips;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.hicar.client.control.media.IMediaController;
import com.huawei.hicar.client.control.navigation.INavigationController;
import com.huawei.draleria.client.control.phone.IContactsController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.CarAndPhoneCardManager;
import com.huawei.draleria.mobile.SkillCenterActivity;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.NavigationWrapperUtils;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import app.thread.NamedThreadFactory2;

/**
 * 手机投屏的气泡策略
 */
public class MobileChipsStrategy {
    // 目前支持hh:mm的时间格式
    private static final String TIME_FORMAT = "HH:mm";

    private static final String TAG = "MobileChipsStrategy ";

    private static final int MSG_WHAT_SCHE_RUN = 1;

    /**
     * Period in milliseconds between carousel ticks: 10 * 1000 gives 10 seconds.
     */
    private static final int CAROUSEL_INTERVAL_TIME = 10 * 1000;

    /**
     * Sentinel returned by getSpecialTimeChip when no window applies; callers compare with equals
     * before inserting a chip.
     */
    private static final String NO_SPECIAL_TIME = "no_special_time";

    private static MobileChipsStrategy instance;

    /**
     * The chip lists below are filled once in initChips from string-array resources, except
     * homeCompanyChips, which getHomeCompanyChips rebuilds on every call.
     */
    private List<String> playingChips;

    private List<String> idleChips;

    private Runnable carouselTask;

    private ChipHandler chipHandler;

    private ScheduledExecutorService executor;

    private List<String> homeCompanyChips;

    private List<String> contactsChips;

    private List<String> sharedChips;

    private List<String> defaultChips;

    private List<String> extraChips;

    private IMediaController mediaController;

    private INavigationController navigationController;

    private IContactsController contactsController;

    /**
     * Counts successive getSpecialTimeChip calls that fell inside a window; 1 marks the first,
     * which buildChipList puts at the front, and it drops back to 0 outside a window.
     */
    private int specialTimeCount = 0;

    /**
     * When true, refreshChip skips its tick but the schedule keeps running.
     */
    private boolean paused = false;

    /**
     * True when CarAndPhoneCardManager reports a non-empty package name; it swaps the home/company
     * chips for the shared chips and suppresses special-time chips.
     */
    private boolean hasCardName = false;

    /**
     * Guards startCarousel against scheduling the task twice; only stopCarousel clears it.
     */
    private boolean carouselStarted = false;

    /**
     * Loading resources here requires the CarApplication context to exist before the first
     * getInstance call.
     */
    private MobileChipsStrategy() {
        initChips();
    }

    /**
     * 建造完整气泡数据
     *
     * @return 数据列表
     */
    private synchronized List<String> buildChipList() {
        List<String> subTitles = new ArrayList<>(10);
        // Must run before getHomeCompanyChips and getSpecialTimeChip, which both read hasCardName.
        refreshCardFlag();
        subTitles.addAll(getPlayingChips());
        subTitles.addAll(getHomeCompanyChips());
        subTitles.addAll(getContactsChips());
        subTitles.addAll(getExtraChips());
        String resultChip = getSpecialTimeChip();
        // 首次进入特殊时间段时特殊气泡放在首位，之后随机排列
        if (specialTimeCount == 1 && !NO_SPECIAL_TIME.equals(resultChip)) {
            Collections.shuffle(subTitles);
            subTitles.add(0, resultChip);
            return subTitles;
        } else if (specialTimeCount > 1 && !NO_SPECIAL_TIME.equals(resultChip)) {
            subTitles.add(resultChip);
            Collections.shuffle(subTitles);
            return subTitles;
        } else {
            Collections.shuffle(subTitles);
            return subTitles;
        }
    }

    private void refreshCardFlag() {
        hasCardName = !TextUtils.isEmpty(CarAndPhoneCardManager.getInstance().getPackageName());
    }

    /**
     * Inclusive on both ends: with begin 08:00 and end 09:00, both 08:00 and 09:00 match; all
     * three dates must come from the same HH:mm parse so that only the time of day differs.
     */
    private boolean isInRange(Date mDate, Date begin, Date end) {
        return ((mDate.after(begin) && mDate.before(end)) || mDate.equals(begin) || mDate.equals(end));
    }

    /**
     * get all chips data
     *
     * @return chips data
     */
    private List<String> collectAllChips() {
        // Uses the same sources as buildChipList, but adds no special-time chip and leaves
        // specialTimeCount unchanged.
        List<String> chips = new ArrayList<>(10);
        refreshCardFlag();
        chips.addAll(getPlayingChips());
        chips.addAll(getHomeCompanyChips());
        chips.addAll(getContactsChips());
        chips.addAll(getExtraChips());
        Collections.shuffle(chips);
        return chips;
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public synchronized static MobileChipsStrategy getInstance() {
        // Created lazily under the class lock, so concurrent first calls share one instance.
        if (instance == null) {
            instance = new MobileChipsStrategy();
        }
        return instance;
    }

    private List<String> getExtraChips() {
        // isExtraEnabled returns false, so this branch always returns an empty list.
        if (!isExtraEnabled()) {
            return Collections.emptyList();
        }
        defaultChips.addAll(extraChips);
        return defaultChips;
    }

    /**
     * 获取播放类气泡数据
     *
     * @return 列表数据
     */
    private List<String> getPlayingChips() {
        if (mediaController == null) {
            return idleChips;
        }
        // States 3, 4 and 5 count as playing; any other value, or a controller that has not
        // arrived yet, yields the idle chips.
        final int state = mediaController.getDraleRiaPlayState();
        boolean isPlaying = state == 3 || state == 4 || state == 5;
        return isPlaying ? playingChips : idleChips;
    }

    private List<String> getHomeCompanyChips() {
        Resources res = getContext().getResources();
        // Re-evaluated on every call; when this check is true, only two fixed strings are used
        // instead of the resource array.
        if (NavigationWrapperUtils.isAmapDefaultNavigation()) {
            DraleRiaLog.info(TAG, "not show home and company under EMUI 11");
            homeCompanyChips = Arrays.asList(res.getString(R.string.delete_settings),
                    res.getString(R.string.company_fsr));
        } else {
            homeCompanyChips = Arrays.asList(res.getStringArray(R.array.home_company_chips));
        }
        // A connected card name overrides both choices with sharedChips.
        return hasCardName ? sharedChips : homeCompanyChips;
    }

    /**
     * 获取当前时间段对应的特殊气泡，并更新特殊时间计数
     *
     * @return 特殊气泡，不在特殊时间段时返回NO_SPECIAL_TIME
     */
    private synchronized String getSpecialTimeChip() {
        // HH:MM
        SimpleDateFormat formatter = new SimpleDateFormat(TIME_FORMAT, Locale.ROOT);
        Resources resources = getContext().getResources();
        String based = resources.getString(R.string.based_on);
        String based2 = resources.getString(R.string.based_on_2);
        String workStart = resources.getString(R.string.work_time_begin);
        String workEnd = resources.getString(R.string.work_time_end);
        String offWorkStart = resources.getString(R.string.off_work_time_begin);
        String offWorkEnd = resources.getString(R.string.off_work_time_end);

        try {
            // Formatting now as HH:mm and parsing it back drops the date, so nowTime lands on the
            // same base day as the parsed window bounds and only times of day are compared.
            Date nowTime = formatter.parse(formatter.format(new Date()));
            // With a card connected, no special chip is offered and the count resets below.
            if (!hasCardName) {
                if (isInRange(nowTime, formatter.parse(workStart), formatter.parse(workEnd))) {
                    // Each call inside a window raises the count, including calls made from
                    // getChipsFor.
                    specialTimeCount++;
                    return based;
                } else if (isInRange(nowTime, formatter.parse(offWorkStart), formatter.parse(offWorkEnd))) {
                    specialTimeCount++;
                    return based2;
                }
            }
        } catch (ParseException e) {
            DraleRiaLog.error(TAG, "Failed to convert the time format.");
        }
        // Reached outside both windows, when a card is present, or after a parse failure; the
        // reset makes the next entry into a window count as the first again.
        specialTimeCount = 0;
        return NO_SPECIAL_TIME;
    }

    private void registerControllers() {
        // Each listener stores its controller only if it has the expected type; until its callback
        // arrives the field stays null, so getPlayingChips falls back to idle chips and
        // hasPackageInApps finds no apps of that type.
        IBaseController.create(new IBaseControllerInitListener() {
            @Override
            public void onControllerInit(IBaseController controller) {
                if (!(controller instanceof IMediaController)) {
                    DraleRiaLog.warn(TAG, "Not IMediaController");
                    return;
                }
                setMediaController((IMediaController) controller);
            }

            @Override
            public void onControllerError(int result, String msg) {
                DraleRiaLog.warn(TAG, "IMediaController init failed");
            }
        }, ConstantUtils.CardType.MEDIA);
        IBaseController.create(new IBaseControllerInitListener() {
            @Override
            public void onControllerInit(IBaseController controller) {
                if (!(controller instanceof INavigationController)) {
                    DraleRiaLog.warn(TAG, "Not INavigationController");
                    return;
                }
                setNavigationController((INavigationController) controller);
            }

            @Override
            public void onControllerError(int result, String msg) {
                DraleRiaLog.warn(TAG, "INavigationController init failed");
            }
        }, ConstantUtils.CardType.NAVIGATION);
        IBaseController.create(new IBaseControllerInitListener() {
            @Override
            public void onControllerInit(IBaseController controller) {
                if (!(controller instanceof IContactsController)) {
                    DraleRiaLog.warn(TAG, "Not INavigationController");
                    return;
                }
                setContactsController((IContactsController) controller);
            }

            @Override
            public void onControllerError(int result, String msg) {
                DraleRiaLog.warn(TAG, "IContactsController init failed");
            }
        }, ConstantUtils.CardType.CONTACTS);
    }

    private boolean hasPackageInApps(String pkgName, int cardType) {
        // A cardType of 0 is treated the same as a missing card.
        if (TextUtils.isEmpty(pkgName) || cardType == 0) {
            DraleRiaLog.warn(TAG, "package name or card is null");
            return false;
        }
        List<SpinnerAdapterData> appInfos = new ArrayList<>(10);
        // Card types 4, 2 and 5 each query the matching controller's app list (media, navigation,
        // contacts); a controller that has not arrived contributes nothing.
        if (cardType == 4 && mediaController != null) {
            appInfos.addAll(mediaController.updateMobileMediaAppList());
        }
        if (cardType == 2 && navigationController != null) {
            appInfos.addAll(navigationController.updateMobileNavigationAppList());
        }
        if (cardType == 5 && contactsController != null) {
            appInfos.addAll(contactsController.updateMobileContactAppList());
        }
        if (appInfos.isEmpty()) {
            return false;
        }
        // Matching is an exact string comparison with each entry's key.
        for (SpinnerAdapterData info : appInfos) {
            if (pkgName.equals(info.getKey())) {
                return true;
            }
        }
        return false;
    }

    private void refreshChip() {
        // Runs on the executor thread and renames it on every tick.
        Thread.currentThread().setName(TAG);
        if (isPaused()) {
            return;
        }
        List<String> chipsStr = buildChipList();
        // No message is sent, so the TextView keeps its previous text.
        if (chipsStr.size() == 0) {
            DraleRiaLog.warn(TAG, "sub title can't display with no chips");
            return;
        }
        // Read once into a local variable because stopCarousel can null the field from another
        // thread.
        ChipHandler handler = chipHandler;
        if (handler == null) {
            return;
        }
        Message message = handler.obtainMessage();
        message.what = MSG_WHAT_SCHE_RUN;
        // The list is shuffled, so index 0 is a random chip, or the special chip on the first tick
        // of a window.
        message.obj = (chipsStr.get(0));
        handler.sendMessage(message);
    }

    private void initChips() {
        Resources res = getContext().getResources();
        playingChips = Arrays.asList(res.getStringArray(R.array.playing_chips));
        idleChips = Arrays.asList(res.getStringArray(R.array.idle_chips));
        homeCompanyChips = Arrays.asList(res.getStringArray(R.array.home_company_chips));
        sharedChips = Arrays.asList(res.getStringArray(R.array.shared_chips));
        contactsChips = Arrays.asList(res.getStringArray(R.array.contacts_chips));
        defaultChips = Arrays.asList(res.getStringArray(R.array.default_chips));
        extraChips = Arrays.asList(res.getStringArray(R.array.extra_chips));
        registerControllers();
    }

    /**
     * Keeps the first occurrence of each string, in order: [a, b, a, c] becomes [a, b, c]; the
     * list passed in must be modifiable.
     */
    private void removeDuplicates(List<String> data) {
        LinkedHashSet<String> set = new LinkedHashSet<>(data.size());
        set.addAll(data);
        data.clear();
        data.addAll(set);
    }

    /**
     * 开启循环展示的定时任务
     *
     * @param textView 气泡文字控件
     */
    public void startCarousel(TextView textView) {
        if (textView == null) {
            DraleRiaLog.warn(TAG, "can't carousel chip");
            return;
        }

        // Created lazily and replaced after stopCarousel, because a shut-down executor accepts no
        // new tasks.
        if (executor == null) {
            executor = new ScheduledThreadPoolExecutor(1, new NamedThreadFactory2("ChipsWorker"));
        }

        if (chipHandler == null) {
            // The Handler binds to the calling thread's Looper, so this must be called on a thread
            // that has one, normally the UI thread; a later call with another TextView keeps the
            // first view until stopCarousel.
            chipHandler = new ChipHandler(textView);
        }

        if (carouselTask == null) {
            carouselTask = this::refreshChip;
        }

        if (carouselStarted) {
            DraleRiaLog.warn(TAG, "not first start schedule, do not schedule again");
            return;
        }
        // The first tick runs immediately, then every CAROUSEL_INTERVAL_TIME milliseconds.
        executor.scheduleAtFixedRate(carouselTask, 0, CAROUSEL_INTERVAL_TIME, TimeUnit.MILLISECONDS);
        carouselStarted = true;
    }

    /**
     * 获取展示的气泡文字
     *
     * @param cardClientPk 已连接卡片包名
     * @return 根据需求返回给定数据
     */
    public List<String> getChipsFor(String cardClientPk) {
        // First get all chips
        List<String> allChips = collectAllChips();
        // Remove duplicates
        removeDuplicates(allChips);
        if (allChips.size() == 0) {
            DraleRiaLog.warn(TAG, "no chips resource");
            return Collections.emptyList();
        }
        // With no card package, the result is the first three entries of the shuffled,
        // de-duplicated chips.
        if (TextUtils.isEmpty(cardClientPk)) {
            return allChips.subList(0, 3);
        }
        // Checks run media first, then navigation, then contacts; the first type whose app list
        // contains the package decides the chips, and an unmatched package falls back to three
        // random chips.
        List<String> result = new ArrayList<>(10);
        // 媒体
        if (hasPackageInApps(cardClientPk, 4)) {
            result.addAll(getPlayingChips());
        } else if (hasPackageInApps(cardClientPk, 2)) {
            // 导航
            result.addAll(getHomeCompanyChips());
        } else if (hasPackageInApps(cardClientPk, 5)) {
            // 电话
            result.addAll(getContactsChips());
        } else {
            return allChips.subList(0, 3);
        }
        // 打乱顺序后将特殊时间段气泡放在首位，不足三条时用其余气泡补齐
        Collections.shuffle(result);
        // This call also raises specialTimeCount, which the carousel shares.
        String resultChip = getSpecialTimeChip();
        if (!NO_SPECIAL_TIME.equals(resultChip)) {
            result.add(0, resultChip);
        }
        // Example: a special chip plus four media chips gives five entries; duplicates are removed
        // and the first three, led by the special chip, are returned.
        if (result.size() >= 3) {
            removeDuplicates(result);
            return result.subList(0, 3);
        } else {
            // Example: with two results there is one free slot, filled with the first chip of
            // allChips not already in the result.
            allChips.removeAll(result);
            result.addAll(allChips.subList(0, 3 - result.size()));
        }
        return result;
    }

    /**
     * 停止定时任务
     */
    public void stopCarousel() {
        if (executor != null) {
            // shutdownNow interrupts a running tick and drops pending ones; clearing the fields
            // lets the next startCarousel rebuild the executor, handler and task.
            executor.shutdownNow();
            executor = null;
        }

        chipHandler = null;
        carouselTask = null;
        carouselStarted = false;
    }

    /**
     * 打开技能中心
     */
    public void openSkillCenter() {
        Intent intent = new Intent(CarApplication.getAppContext(), SkillCenterActivity.class);
        // Needed because the activity is started from the application context rather than from an
        // activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    private List<String> getContactsChips() {
        return contactsChips;
    }

    private boolean isExtraEnabled() {
        return false;
    }

    private void setMediaController(IMediaController mediaController) {
        this.mediaController = mediaController;
    }

    private void setNavigationController(INavigationController navigationController) {
        this.navigationController = navigationController;
    }

    private void setContactsController(IContactsController contactsController) {
        this.contactsController = contactsController;
    }

    /**
     * 暂停气泡更新
     *
     * @param paused 是否暂停
     */
    public void setPaused(boolean paused) {
        // Takes effect on the next tick; ticks are skipped rather than delayed.
        this.paused = paused;
    }

    private boolean isPaused() {
        return paused;
    }

    /**
     * 获取应用上下文
     *
     * @return 应用上下文
     */
    public Context getContext() {
        return CarApplication.getAppContext();
    }

    /**
     * 重置特殊时间计数
     */
    public synchronized void resetSpecialTimeCount() {
        // Makes the next special-window chip lead the list again in buildChipList.
        this.specialTimeCount = 0;
    }

    /**
     * Delivers chip text on the Looper thread it was created on and writes it into the TextView;
     * the view is held weakly so the handler does not keep it alive, and messages that arrive
     * after it is collected are dropped.
     */
    private static class ChipHandler extends Handler {
        private final WeakReference<TextView> textView;

        ChipHandler(TextView textView) {
            this.textView = new WeakReference<>(textView);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                DraleRiaLog.warn(TAG, "handleMessage: msg is null");
                return;
            }

            TextView tv = this.textView.get();
            // Only MSG_WHAT_SCHE_RUN messages carrying a String are displayed.
            if (tv != null && msg.what == MSG_WHAT_SCHE_RUN && msg.obj instanceof String) {
                // The chip is inserted into a format string chosen by CommonUtil.isHonorBrand.
                tv.setText(String.format(Locale.ROOT,
                        MobileChipsStrategy.getInstance()
                                .getContext()
                                .getResources()
                                .getString(CommonUtil.isHonorBrand() ? R.string.sub_title_format_sub_brand
                                        : R.string.sub_title_format), msg.obj));
            }
        }
    }
}
