/*
 * Caches the ongoing navigation card (its id, provider package and data bundle) so it can be
 * registered again with CardDataCenter after a switch to car mode. setNaviCardData stores a card
 * only when its cardType is the ongoing-navigation value, and mergeCardLayout folds later layout
 * updates into the cached bundle. init registers the manager with ModeSwitchEventCenter. On
 * onSwitchToCar, a TaskExecutor task waits until setInitialized(true) has been called and then
 * posts the register request, unless a client with that id already exists. init resets the cache
 * and the initialized flag, while destroy unregisters and clears the card but leaves the flag as
 * it is.
 */
package com.huawei.draleria.launcher.card;

import android.os.Bundle;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;

import mode.ModeSwitchEventCenter;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ruleengine2.RuleEngineManager;

/**
 * 处理车机车辆地图与车机手机通用的卡片数据
 */
public class CarAndPhoneCardManager implements IModeSwitchListener {
    private static final String TAG = "CarAndPhoneCardMgr ";

    private static CarAndPhoneCardManager sInstance = null;

    private Bundle mNaviCardBundle;

    /**
     * A value of -1 means no navigation card is cached, and in that case both onSwitchToCar and
     * waitAndCreateCard skip registration.
     */
    private int mCardId = -1;

    private String mPackageName = "";

    /**
     * setInitialized writes this flag and a worker thread polls it, so it is volatile to make the
     * write visible to the polling loop.
     */
    private volatile boolean mInitializeComplete = false;

    private CarAndPhoneCardManager() { }

    /**
     * Lazily created singleton; the method is synchronized so threads calling it at the same time
     * still get a single instance.
     */
    public static synchronized CarAndPhoneCardManager getInstance() {
        if (sInstance == null) {
            sInstance = new CarAndPhoneCardManager();
        }
        return sInstance;
    }

    private void sendCreateCardBroadcast(int cardId, String packageName, Bundle naviCardBundle) {
        // Registration is skipped when CardDataCenter already holds a client for this id, so
        // repeated switches to car do not post the same card twice.
        if (CardDataCenter.getInstance().getClientById(cardId).isPresent()) {
            return;
        }
        DraleRiaLog.debug(TAG, "sendCreateCardBroadcast, cardId:" + cardId + ", packageName:" + packageName);
        CardDataCenter.getInstance().postRegisterCard(cardId, packageName, naviCardBundle);
    }

    /**
     * Runs on a TaskExecutor thread and blocks it, polling every 10 ms until setInitialized(true)
     * is called. An interrupt ends the wait without creating the card. The card is built from the
     * fields as they are when the wait ends, not when the switch happened.
     */
    private void waitAndCreateCard() {
        long start = System.currentTimeMillis();
        // 等待remote card初始化完成
        while (!mInitializeComplete) {
            try {
                TimeUnit.MILLISECONDS.sleep(10);
            } catch (InterruptedException e) {
                DraleRiaLog.error(TAG, "sleep interrupted exception");
                // Restores the interrupt flag so the executor thread can still see that it was
                // interrupted.
                Thread.currentThread().interrupt();
                return;
            }
        }
        DraleRiaLog.debug(TAG, "waiting draleria remote card initialization complete, cost time:"
            + (System.currentTimeMillis() - start));
        // The card may have been cleared while this thread was waiting, so the id is checked again
        // here after the earlier check in onSwitchToCar.
        if (mCardId == -1) {
            return;
        }
        sendCreateCardBroadcast(mCardId, mPackageName, mNaviCardBundle);
    }

    /**
     * ClearNaviCardBundle 清除导航卡片
     */
    public void clearNaviCard() {
        DraleRiaLog.debug(TAG, "clearNaviCardBundle");
        // Resets the cache to the same empty values that init uses, then reports to the rule
        // engine that navigation has stopped.
        mCardId = -1;
        mPackageName = "";
        mNaviCardBundle = null;
        RuleEngineManager.getInstance().onNavigationStatusChange(false);
    }

    public void destroy() {
        DraleRiaLog.debug(TAG, "ongoing card data cache destroy");
        ModeSwitchEventCenter.unregister(this);
        clearNaviCard();
    }

    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        DraleRiaLog.debug(TAG, "getModeSwitchCallbacks enter");

        // Each call builds a new callback object, and it reads the manager's fields when it runs
        // rather than a snapshot of them.
        return new IModeSwitchCallbacks() {
            @Override
            public void onSwitchToCar() {
                DraleRiaLog.debug(TAG, "onSwitchToCar, need register card");
                if (mCardId == -1) {
                    return;
                }
                // Runs off the calling thread because waitAndCreateCard can block for as long as
                // remote card initialization takes.
                TaskExecutor.getInstance().execute(this::callCreateCard);
            }

            private void callCreateCard() {
                waitAndCreateCard();
            }
        };
    }

    public void init() {
        DraleRiaLog.debug(TAG, "ongoing card data cache init");
        ModeSwitchEventCenter.register(this);
        mCardId = -1;
        mPackageName = "";
        mNaviCardBundle = null;
        // Resetting the flag means any card creation after init waits for a new
        // setInitialized(true).
        mInitializeComplete = false;
    }

    /**
     * MergeCardLayout :卡片合并
     *
     * @param naviCardBundle 导航卡片信息
     */
    public void mergeCardLayout(Bundle naviCardBundle) {
        if (naviCardBundle == null) {
            return;
        }
        // The first bundle is deep-copied and kept whole; later calls merge only their cardLayout
        // sub-bundle into it.
        if (mNaviCardBundle == null) {
            mNaviCardBundle = naviCardBundle.deepCopy();
            return;
        }
        Bundle cardLayout = naviCardBundle.getBundle("cardLayout");
        if (cardLayout == null) {
            return;
        }
        Bundle layouBundle = cardLayout.deepCopy();
        // A layout with renew set to true replaces the cached cardLayout outright instead of being
        // merged.
        if (layouBundle.getBoolean("renew", false)) {
            mNaviCardBundle.putBundle("cardLayout", layouBundle);
            return;
        }
        Set<String> keysTmp = layouBundle.keySet();
        // The keys are copied into a separate set so that removing entries inside the loop does
        // not change the set being iterated.
        Set<String> keys = new HashSet<>(keysTmp.size());
        keys.addAll(keysTmp);
        for (String key : keys) {
            // Null entries are dropped so that putAll below never overwrites a cached value with
            // null. Example: cached {speed=50} and update {speed=null, road=A} merge to {speed=50,
            // road=A}.
            if (layouBundle.get(key) == null) {
                layouBundle.remove(key);
            }
        }
        Bundle cardLayoutTmp = mNaviCardBundle.getBundle("cardLayout");
        if (cardLayoutTmp == null) {
            // When no layout is cached yet, a copy of the filtered update becomes the layout.
            mNaviCardBundle.putBundle("cardLayout", new Bundle(layouBundle));
        } else {
            cardLayoutTmp.putAll(layouBundle);
        }

    }

    /**
     * SetNaviCardData: save navigation card data
     *
     * @param cardId card id
     * @param packageName package name
     * @param naviCardBundle navigation card data
     */
    public void setNaviCardData(int cardId, String packageName, Bundle naviCardBundle) {
        // Only ongoing-navigation cards are cached. A null bundle or any other type is logged and
        // ignored, and the previous cache is kept. Unlike mergeCardLayout, the bundle is stored by
        // reference.
        if (naviCardBundle != null
            && naviCardBundle.getInt("cardType", -1) == CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue()) {
            DraleRiaLog.debug(TAG, "setNaviCardData, cardId:" + cardId + ", packageName:" + packageName);
            mCardId = cardId;
            mPackageName = packageName;
            mNaviCardBundle = naviCardBundle;
            RuleEngineManager.getInstance().onNavigationStatusChange(true);
        } else {
            DraleRiaLog.warn(TAG, "it is not navigation card, skip");
        }
    }

    public Bundle getNaviCardBundle() {
        return mNaviCardBundle;
    }

    public int getCardId() {
        return mCardId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    /**
     * Setting true releases any waitAndCreateCard loop; setting false makes later waits block
     * again.
     */
    public void setInitialized(boolean initializeComplete) {
        mInitializeComplete = initializeComplete;
    }
}
