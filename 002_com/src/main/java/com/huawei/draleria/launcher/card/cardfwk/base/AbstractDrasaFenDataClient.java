/*
 * Keeps a card's parameter Bundle, merges incoming data into it and pushes the result to the
 * card's view on the main thread. init() stores the card id, package name and params and creates
 * the DrasaFenData. createCardView() then builds the view, attaches it to that DrasaFenData and
 * performs the first update. onDataChange() merges data through mergeBundle() and schedules
 * updateCard(Bundle); an update held back by the refresh gate is remembered in mIsRefreshExists,
 * so the public updateCard() can replay it from mParams later. In the new style
 * (CardDataCenter.isStyleOne()) the view receives the flat Bundle built in mNewBundle; in the old
 * style it receives the nested "cardLayout" Bundle.
 */
package com.huawei.draleria.launcher.card.cardfwk.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import app.thread.TaskExecutor;
import app.display6.CarDisplayUtils;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.draleria.launcher.card.DrasaFenView;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * 卡片数据端基类
 *
 */
public abstract class AbstractDrasaFenDataClient {
    
    private static final String TAG = "AbstractDrasaFenDataClient ";
    /**
     * Set when updateCard(Bundle) holds back an update at the refresh gate; the public
     * updateCard() replays only while it is true, and each accepted update clears it.
     */
    private boolean mIsRefreshExists;

    private int mCardId;

    private String mPackageName;

    protected Bundle mParams;

    private DrasaFenData mDrasaFenData;

    /**
     * Lets updates pass the refresh gate until a non-empty layout Bundle has been delivered;
     * createCardView() sets it back to true.
     */
    private boolean mIsFirstRefresh = true;

    

    /**
     * 卡片内容数据bundle
     */
    protected Bundle mNewBundle;

    protected Context mCarContext;
    
    protected AbstractDrasaFenView mCardContentView;

    /**
     * 卡片大小是否发生变化
     */
    protected boolean mIsChangeCardSize;

    /**
     * 检测数据是否带renew标记
     *
     * @param bundle 待更新数据
     * @return true：带renew标记；false：不带renew标记
     */
    private boolean isRenew(Bundle bundle) {
        // The new style carries the renew flag at the top level, while the old style carries it
        // inside the nested "cardLayout" Bundle.
        if (CardDataCenter.getInstance().isStyleOne()) {
            return BundleUtils2.getBoolean(bundle, "renew", false);
        }
        Bundle tmp = bundle.getBundle("cardLayout");
        return BundleUtils2.getBoolean(tmp, "renew", false);
    }

    /**
     * 更新卡片数据 相同提合并，不同的使用新数据
     *
     * @param dstBundle 目标Bundle
     * @param srcBundle 数据Bundle
     */
    private void mergeCardBundle(Bundle dstBundle, Bundle srcBundle) {
        // The keys are copied first so that removing entries below does not change the set being
        // iterated.
        Set<String> keys = srcBundle.keySet();
        Set<String> keyClone = new HashSet<>(keys.size());
        for (String tmp : keys) {
            keyClone.add(tmp);
        }

        for (String tmp : keyClone) {
            // Null-valued keys are dropped so that putAll cannot overwrite a kept value with null,
            // e.g. src {title=null, text="b"} into dst {title="a"} gives {title="a", text="b"}.
            if (srcBundle.get(tmp) == null) {
                srcBundle.remove(tmp);
            }
        }
        dstBundle.putAll(srcBundle);
    }

    /**
     * 合并最新renew的卡片数据
     * 1. renew标记
     * 2. cardLayout数据全部更新
     * 3. pendingIntent特殊处理。如果renew数据没有返回pendingIntent，则沿用老数据，如果有，则覆盖老数据。pendingIntent只能存在一个
     * @param srcBundle 收到的renew cardLayout数据
     */
    private void mergeRenewBundle(Bundle srcBundle) {
        Optional<Parcelable> oldPendingIntentOpt = BundleUtils2.getParcelable(
                BundleUtils2.getBundle(mParams, "cardLayout"), "pendingIntent");
        Optional<Parcelable> newPendingIntentOpt = BundleUtils2.getParcelable(srcBundle,
                "pendingIntent");
        if (oldPendingIntentOpt.isPresent() && !newPendingIntentOpt.isPresent()) {
            srcBundle.putParcelable("pendingIntent", oldPendingIntentOpt.get());
        }
        // The renew layout replaces the old one as a whole, so keys missing from it are gone
        // afterwards; pendingIntent is the only key carried over.
        mParams.putBundle("cardLayout", srcBundle);
    }

    /**
     * 更新数据
     *
     * @param bundle 待更新bundle数据
     */
    private boolean updateCard(Bundle bundle) {
        DrasaFenData drasaFenData = getDrasaFenData();
        if (drasaFenData == null) {
            return false;
        }
        AbstractDrasaFenView drasaFenView = drasaFenData.getRemoteView();

        if (bundle == null || drasaFenView == null) {
            DraleRiaLog.warn(TAG, "bundle or drasaFenView is null");
            return false;
        }

        // After the first refresh, an update passes only if CardDataCenter allows view updates or
        // the data is marked renew; otherwise it is recorded for the public updateCard() and
        // nothing is drawn.
        if (!this.mIsFirstRefresh && !CardDataCenter.getInstance().isUpdateView()
                && !isRenew(bundle)) {
            mIsRefreshExists = true;
            DraleRiaLog.debug(TAG, "mIsRefreshExists is true");
            return false;
        }
        mIsRefreshExists = false;

        // The view gets the whole Bundle in the new style, and only its "cardLayout" part in the
        // old style.
        Bundle realityBundle = null;
        if (CardDataCenter.getInstance().isStyleOne()) {
            realityBundle = bundle;
        } else {
            realityBundle = bundle.getBundle("cardLayout");
        }
        // The flag stays true while the delivered layout is empty, so the gate keeps letting
        // updates through until real content arrives.
        if (this.mIsFirstRefresh) {
            this.mIsFirstRefresh = BundleUtils2.isEmpty(realityBundle);
        }
        final Bundle param = realityBundle;
        // The view update is only posted, so parseBundle below runs without waiting for it.
        TaskExecutor.runOnMainThread(() -> {
                drasaFenView.update(param, getPackageName(), getCardId());
            });

        drasaFenData.parseBundle(bundle);
        return true;
    }

    /**
     * createCardView
     *
     * @param cardAttr cardAttr
     */
    public void createCardView(DefaultCardLayoutAttr cardAttr) {
        if (mCarContext == null) {
            return;
        }
        // In the old style an existing DrasaFenView is kept. The new style always rebuilds the
        // view.
        if (mCardContentView instanceof DrasaFenView
                && !CardDataCenter.getInstance().isStyleOne()) {
            return;
        }

        // Resetting the flag lets the first update of the new view pass the refresh gate.
        this.mIsFirstRefresh = true;
        mCardContentView = CardDataCenter.getInstance().isStyleOne()
                ? getNewCardView(cardAttr)
                : getOldCardView(cardAttr);
        // Requires init() to have run first; otherwise there is no DrasaFenData.
        getDrasaFenData().setStatus(1);
        getDrasaFenData().setRemoteView(mCardContentView);
        // The first content comes from getCardData(), so it matches the style chosen above.
        updateCard(getCardData());
    }

    /**
     * 获取卡片数据
     *
     * @return Bundle数据
     */
    public Bundle getCardData() {
        return getCardData(CardDataCenter.getInstance().isStyleOne());
    }

    /**
     * 获取新样式的卡片数据
     *
     * @return priority、cardType、mediaAppPackageName及transformsUpdateBundle返回的数据
     */
    protected Bundle getNewBundle() {
        Bundle params = getParams();
        if (params == null) {
            return new Bundle();
        }

        // mNewBundle is reused and emptied rather than replaced, so keys left over from an earlier
        // build do not survive.
        if (mNewBundle == null) {
            mNewBundle = new Bundle();
        } else {
            resetNewBundle();
        }

        mNewBundle.putInt("priority", BundleUtils2.getInt(params, "priority"));
        mNewBundle.putInt("cardType", BundleUtils2.getInt(params, "cardType"));
        mNewBundle.putString("mediaAppPackageName",
                BundleUtils2.getString(params, "mediaAppPackageName"));

        // 子类替换为根据cardType及具体的type获取数据
        Bundle bundle = transformsUpdateBundle(params);
        // The subclass data is put in last, so its keys override priority, cardType and
        // mediaAppPackageName. A deep copy is returned, so changes made by the caller do not reach
        // the cached mNewBundle.
        mNewBundle.putAll(bundle);
        return mNewBundle.deepCopy();
    }

    /**
     * 替换更新数据，默认返回mNewBundle
     *
     * @param params 卡片参数
     * @return 用于更新的bundle
     */
    protected Bundle transformsUpdateBundle(Bundle params) {
        // By default a copy of the bundle being built is returned. Only priority, cardType and
        // mediaAppPackageName then end up in the result.
        return mNewBundle != null ? mNewBundle.deepCopy() : null;
    }

    /**
     * params is stored by reference; getParams() and getCardData() hand out deep copies of it.
     */
    public void init(int cardId, String packageName, Bundle params) {
        this.mCardId = cardId;
        this.mPackageName = packageName;
        this.mParams = params;
        mDrasaFenData = new DrasaFenData(cardId, packageName, this.mParams);
        // mCarContext keeps its earlier value when no car display context is available.
        CarDisplayUtils.getCarDisplayContext().ifPresent(context -> mCarContext = context);
    }

    /**
     * mergeBundle
     * 合并新老数据
     * 新的Bundle与老的CardLayout可能为空
     * 1. 如果新数据带renew: true，则整体替换cardLayout，新数据没有pendingIntent时沿用老数据的pendingIntent
     * 2. 否则把新的cardLayout合并到mParams中，值为null的键被忽略
     *
     * @param bundle 待合并的Bundle数据
     */
    protected void mergeBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        // Without params yet, the whole incoming Bundle becomes the params, deep-copied so later
        // changes by the sender do not reach it.
        if (this.mParams == null) {
            this.mParams = bundle.deepCopy();
            return;
        }

        Bundle srcBundle = BundleUtils2.getBundle(bundle, "cardLayout");
        // Once params exist, incoming data without a non-empty "cardLayout" is ignored, and
        // top-level keys are not merged.
        if (BundleUtils2.isEmpty(srcBundle)) {
            return;
        }
        if (BundleUtils2.getBoolean(srcBundle, "renew", false)) {
            // The layout is deep-copied, so mergeRenewBundle can add pendingIntent without
            // altering the caller's Bundle.
            mergeRenewBundle(BundleUtils2.getBundle(bundle, "cardLayout").deepCopy());
            // 重新获取newBundle的数据
            mNewBundle = null;
            if (CardDataCenter.getInstance().isStyleOne()) {
                getNewBundle();
            }
            return;
        }

        Bundle desCardLayout = BundleUtils2.getBundle(this.mParams, "cardLayout");
        // With no stored layout, a copy of the incoming one is stored as is; otherwise a copy of
        // the stored one is merged and written back, leaving Bundles taken earlier from mParams
        // untouched.
        if (BundleUtils2.isEmpty(desCardLayout)) {
            this.mParams.putBundle("cardLayout", new Bundle(srcBundle));
        } else {
            Bundle tmp = new Bundle(desCardLayout);
            mergeCardBundle(tmp, srcBundle.deepCopy());
            this.mParams.putBundle("cardLayout", tmp);
        }

        // 重新获取newBundle的数据
        // 如果子类不想在这里刷新，可以重新该方法，自己实现
        if (CardDataCenter.getInstance().isStyleOne()) {
            getNewBundle();
        }
    }

    /**
     * onDataChange
     *
     * @param cardId cardId
     * @param pkgName pkgName
     * @param data 更新的数据
     */
    public void onDataChange(int cardId, String pkgName, Bundle data) {
        if (data == null) {
            return;
        }

        mergeBundle(data);
        // With the default transformsUpdateBundle this is a copy of mNewBundle, which mergeBundle
        // has just rebuilt in the new style.
        Bundle realityData = CardDataCenter.getInstance().isStyleOne()
                ? transformsUpdateBundle(data)
                : data;
        TaskExecutor.runOnMainThread(() -> {
            updateCard(realityData);
        });
    }

    /**
     * Returns an empty Bundle before any params exist. With needNewBundle, a copy of the cached
     * flat Bundle is returned when it has content; otherwise it is rebuilt. Without it, a deep
     * copy of all params is returned.
     */
    public Bundle getCardData(boolean needNewBundle) {
        if (this.mParams == null) {
            return new Bundle();
        }

        if (needNewBundle) {
            return !BundleUtils2.isEmpty(mNewBundle) ? mNewBundle.deepCopy() : getNewBundle();
        }

        return this.mParams.deepCopy();
    }

    /**
     * 更新卡片
     *
     * @return false：不需要更新View 。true: 重新更新View
     */
    public boolean updateCard() {
        // Replays only an update that the refresh gate held back; the data is rebuilt from the
        // current params, not from the held-back Bundle.
        if (!mIsRefreshExists) {
            return false;
        }
        Bundle cardData = getParams();
        if (BundleUtils2.isEmpty(cardData)) {
            return false;
        }

        DraleRiaLog.debug(TAG, "Actively refreshing the view" + this.mPackageName);
        Bundle updateBundle = CardDataCenter.getInstance().isStyleOne()
                ? transformsUpdateBundle(cardData)
                : cardData;
        return updateCard(updateBundle);
    }

    /**
     * 卡片是否展示
     *
     * @return true:展示；false不展示
     */
    public boolean canShow() {
        return true;
    }

    public abstract CardDataCenter.DrasaFenClientType getClientType();

    /**
     * 获取卡片View
     *
     * @param attr 卡片位置信息
     * @return View
     */
    protected abstract AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr attr);

    /**
     * 获取卡片View
     *
     * @param attr 卡片位置信息
     * @return View
     */
    protected AbstractDrasaFenView getOldCardView(DefaultCardLayoutAttr attr) {
        return new DrasaFenView(mCarContext, this, attr);
    }

    /**
     * changeStyleType 切换样式方法
     *
     * @param type 切换的样式类型
     */
    public void changeStyleType(int type) {
        // Any style other than 1 empties the cached flat Bundle; style 1 keeps it.
        if (type != 1) {
            resetNewBundle();
        }
    }

    /**
     * 重置新数据
     */
    private void resetNewBundle() {
        if (mNewBundle != null) {
            mNewBundle.clear();
        }
    }

    /**
     * destroy
     *
     */
    public void destroy() {
        DraleRiaLog.debug(TAG, "destroy");
    }

    public int getCardId() {
        return mCardId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    protected Bundle getParams() {
        // Returns a deep copy, or null when no params are set, so callers cannot change mParams
        // through it.
        return this.mParams != null ? this.mParams.deepCopy() : this.mParams;
    }

    public DrasaFenData getDrasaFenData() {
        return mDrasaFenData;
    }

    public void setDrasaFenData(DrasaFenData drasaFenData) {
        this.mDrasaFenData = drasaFenData;
    }

    public boolean isChangeCardSize() {
        return mIsChangeCardSize;
    }
}
