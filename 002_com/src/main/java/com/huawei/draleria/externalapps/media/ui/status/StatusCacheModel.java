/*
 * Holds the mutable UI state of one media package: the focused page and the page shown before the
 * play page, the focused tab, list and detail positions, per-tab card parameters, the play-mode
 * list, the parent queue state, flags, a media client, and one-shot payment-check runnables. Only
 * the tab map is guarded by mLock, while the payment map is a concurrent map and the plain fields
 * are unsynchronized. Several getters replace null with a default (CONTENT_PAGE, an empty string,
 * a new MediaQueueState or an empty Optional), so callers never receive null from them.
 */
package com.huawei.draleria.externalapps.media.ui.status;

import android.os.Bundle;
import android.text.TextUtils;

import app.media.state.CardParams2;
import app.media.state.MediaQueueState;
import app.util3.DraleRiaLog;

import com.huawei.draleria.externalapps.media.core.model.IMediaClient;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存hicar音乐界面状态
 */
public class StatusCacheModel {
    /**
     * Guards tabModels, which is a plain HashMap; every method that reads or writes that map holds
     * this lock.
     */
    private final Object mLock = new Object();

    /**
     * Starts at CONTENT_PAGE, and the getter also reports CONTENT_PAGE if a null is later set.
     */
    private FocusPage currentPage = FocusPage.CONTENT_PAGE;

    /**
     * Null until set; getPreviousPage reports CONTENT_PAGE in that case.
     */
    private FocusPage previousPage;

    private String focusTabId;

    private int detailPosition = 0;

    /**
     * Card parameters keyed by tab id; entries created by setTabExtraBundle or
     * setTabCurrentPosition get the tab id as their label, but entries created by
     * getOrCreateTabModel do not.
     */
    private Map<String, CardParams2> tabModels = new HashMap<>(4);

    private String playModeList;

    private MediaQueueState parentMes;

    private boolean flagged = false;

    private boolean enabled = true;

    private IMediaClient mediaClient = null;

    private int tabPosition = 0;

    private int listPosition = 0;

    /**
     * At most one runnable per package name: a later add replaces the earlier one, and a take
     * removes it.
     */
    private Map<String, Runnable> paymentRunnables = new ConcurrentHashMap<>(4);

    /**
     * FocusPage
     */
    public enum FocusPage {
        /**
         * 根目录
         */
        CONTENT_PAGE("CONTENT_PAGE"),

        /**
         * 详情
         */
        DETAILS_PAGE("DETAILS_PAGE"),

        /**
         * 播放控制页面
         */
        PLAY_CONTROL_PAGE("PLAY_CONTROL_PAGE");

        /**
         * Holds the same text as the constant's name.
         */
        private String mValue;

        FocusPage(String value) {
            mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    /**
     * set the page info.
     *
     * @param tabId tab id
     * @param bundle extra bundle
     */
    public void setTabExtraBundle(String tabId, Bundle bundle) {
        if (TextUtils.isEmpty(tabId) || bundle == null) {
            DraleRiaLog.warn("StatusCacheModel ", "setTabExtraBundle, param is null");
            return;
        }

        // Creates the tab model on first use or updates its extras; doing this under the lock
        // keeps the get and the put from interleaving with other tab writes.
        synchronized (mLock) {
            CardParams2 tabModel = tabModels.get(tabId);
            if (tabModel == null) {
                CardParams2 newTabModel = new CardParams2();
                newTabModel.setExtras(bundle);
                newTabModel.setLabel(tabId);
                tabModels.put(tabId, newTabModel);
            } else {
                tabModel.setExtras(bundle);
            }
        }
    }

    /**
     * addCheckPaymentRunnable
     *
     * @param packageName packageName
     * @param runnable runnable
     */
    public void addCheckPaymentRunnable(String packageName, Runnable runnable) {
        // Null or empty arguments are logged and ignored.
        if (!TextUtils.isEmpty(packageName) && runnable != null) {
            paymentRunnables.put(packageName, runnable);
        } else {
            DraleRiaLog.warn("StatusCacheModel ", "addCheckPaymentRunnable, the param is null");
        }
    }

    public MediaQueueState getParentMes() {
        // When nothing is stored, a fresh empty state is returned but not kept, so changes made to
        // it are not saved.
        return parentMes == null ? new MediaQueueState() : parentMes;
    }

    public FocusPage getCurrentPage() {
        return currentPage == null ? FocusPage.CONTENT_PAGE : currentPage;
    }

    public Optional<String> getPlayModeList() {
        return Optional.ofNullable(playModeList);
    }

    public FocusPage getPreviousPage() {
        return previousPage == null ? FocusPage.CONTENT_PAGE : previousPage;
    }

    /**
     * get the page info.
     *
     * @param tabId tab id
     * @return tab model, created if absent
     */
    public CardParams2 getOrCreateTabModel(String tabId) {
        // tabId is not checked, and a null id becomes a HashMap key like any other; new models are
        // stored without a label.
        synchronized (mLock) {
            CardParams2 tabModel = tabModels.get(tabId);
            if (tabModel == null) {
                tabModel = new CardParams2();
                tabModels.put(tabId, tabModel);
            }

            return tabModel;
        }
    }

    public Optional<Runnable> takeCheckPaymentRunnable(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return Optional.empty();
        }

        // Removing on take makes each runnable one-shot: a second take for the same package
        // returns an empty Optional.
        return Optional.ofNullable(paymentRunnables.remove(packageName));
    }

    /**
     * setTabCurrentPosition
     *
     * @param tabId tabId
     * @param priority priority
     */
    public void setTabCurrentPosition(String tabId, int priority) {
        // Creates a labelled tab model carrying the priority, or overwrites the priority of an
        // existing one.
        synchronized (mLock) {
            CardParams2 tabModel = tabModels.get(tabId);
            if (tabModel == null) {
                CardParams2 newTabModel = new CardParams2();
                newTabModel.setPriority(priority);
                newTabModel.setLabel(tabId);
                tabModels.put(tabId, newTabModel);
            } else {
                tabModel.setPriority(priority);
            }
        }
    }

    public int getDetailPosition() {
        return detailPosition;
    }

    public String getFocusTabId() {
        // An unset tab id is reported as an empty string.
        return focusTabId == null ? "" : focusTabId;
    }

    public IMediaClient getMediaClient() {
        return mediaClient;
    }

    public int getListPosition() {
        return listPosition;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDetailPosition(int detailPosition) {
        this.detailPosition = detailPosition;
    }

    public void setParentMes(MediaQueueState parentMes) {
        this.parentMes = parentMes;
    }

    public void setCurrentPage(FocusPage currentPage) {
        this.currentPage = currentPage;
    }

    public void setFocusTabId(String focusTabId) {
        this.focusTabId = focusTabId;
    }

    public void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setMediaClient(IMediaClient mediaClient) {
        this.mediaClient = mediaClient;
    }

    public void setPlayModeList(String playModeList) {
        this.playModeList = playModeList;
    }

    public void setPreviousPage(FocusPage previousPage) {
        this.previousPage = previousPage;
    }

    public void setListPosition(int listPosition) {
        this.listPosition = listPosition;
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }
}
