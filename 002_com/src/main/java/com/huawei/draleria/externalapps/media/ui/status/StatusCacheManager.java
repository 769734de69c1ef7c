/*
 * Caches Android Auto-style media UI state for each media package in one lazily created singleton.
 * It keeps a StatusCacheModel for each package name and a de-duplicated list of package names. It
 * also keeps three placeholder bitmaps, each built by combining two drawable resources.
 * Per-package setters check their arguments and then write through getStatusCacheModel, which
 * creates a model on first use. The constructor registers for theme changes, and a theme change
 * drops the default bitmap so it is rebuilt on the next request. destroyInstance notifies every
 * cached package, destroys their media clients, clears both collections, recycles the bitmaps and
 * unregisters the theme callback.
 */
package com.huawei.draleria.externalapps.media.ui.status;

import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.os.Bundle;
import android.text.TextUtils;

import app.display6.CarDisplayUtils;
import app.media.state.MediaQueueState;
import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.externalapps.media.core.model.IMediaClient;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存hicar音乐界面状态信息
 */
public class StatusCacheManager implements ThemeCallBack {

    /**
     * The single shared manager; getInstance and destroyInstance are both static synchronized, so
     * creation and teardown are serialized on the class.
     */
    private static StatusCacheManager instance;

    /**
     * Built with the car display context and rebuilt whenever it is null or recycled; it is the
     * only bitmap dropped on a theme change.
     */
    private Bitmap defaultBitmap;

    /**
     * Built with the application context rather than the car display context, and not touched by
     * theme changes.
     */
    private Bitmap secondaryBitmap;

    private Bitmap tertiaryBitmap;

    /**
     * Per-package UI state keyed by package name; a ConcurrentHashMap lets the map be read and
     * written from different threads (initial capacity 4).
     */
    private Map<String, StatusCacheModel> statusCacheModels = new ConcurrentHashMap<>(4);

    /**
     * Non-empty package names, each stored once, in insertion order; destroyResources sets it to
     * null, which is why clearPackages checks for null.
     */
    private List<String> packageList = new ArrayList<>(4);

    /**
     * From here on the theme manager holds a reference to this object until destroyResources
     * removes it.
     */
    private StatusCacheManager() {
        ThemeConfigManager.getInstance().addThemeCallback(this);
    }

    /**
     * Destroys the media client of every cached model and skips models without one; the entries
     * themselves stay in the map until the caller clears it.
     */
    private void releaseMediaClients() {
        Iterator<Map.Entry<String, StatusCacheModel>> it = statusCacheModels.entrySet().iterator();
        while (it.hasNext()) {
            IMediaClient client = it.next().getValue().getMediaClient();
            if (client != null) {
                client.clientDestroy();
            }
        }
    }

    /**
     * The order matters: destroy events go out while the package keys are still in the map, and
     * clients are destroyed before the map is cleared, because clearing first would leave nothing
     * to notify. Bitmaps are recycled but not nulled here, and the getters treat recycled bitmaps
     * as absent.
     */
    private void destroyResources() {
        for (String pkg : statusCacheModels.keySet()) {
            sendCallMediaDestroy(pkg);
        }
        releaseMediaClients();
        statusCacheModels.clear();
        if (packageList != null) {
            packageList.clear();
            packageList = null;
        }
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
        }

        if (secondaryBitmap != null && !secondaryBitmap.isRecycled()) {
            secondaryBitmap.recycle();
        }

        if (tertiaryBitmap != null && !tertiaryBitmap.isRecycled()) {
            tertiaryBitmap.recycle();
        }

        ThemeConfigManager.getInstance().removeThemeCallback(this);
    }

    /**
     * 获取实例
     *
     * @return StatusCacheManager
     */
    public static synchronized StatusCacheManager getInstance() {
        if (instance == null) {
            instance = new StatusCacheManager();
        }
        return instance;
    }

    /**
     * 销毁实例
     */
    public static synchronized void destroyInstance() {
        // Resources are released before the reference is dropped, so the next getInstance builds a
        // fresh manager with a new package list and a new theme registration.
        if (instance != null) {
            instance.destroyResources();
        }
        instance = null;
    }

    /**
     * Builds the destroy event bundle and hands it to ThirdAppControllerUtil for the named
     * package.
     */
    private void sendCallMediaDestroy(String packageName) {
        DraleRiaLog.info("StatusCacheMgr ", "sendCallMediaDestroy, packageName: " + packageName);
        // The event is a bundle with MediaAction=CallMediaDestroy, sent on the DraleRiaMediaEvent
        // channel under the media card permission.
        Bundle callback = new Bundle();
        callback.putString("MediaAction", "CallMediaDestroy");
        ThirdAppControllerUtil.callBack(packageName, callback,
                "DraleRiaMediaEvent", null, ThirdPermissionEnum.MEDIA_CARD_PERMISSION);
    }

    /**
     * 添加包名到缓存集合
     *
     * @param packageName 包名
     */
    public void addPackage(String packageName) {
        // Null or empty names are ignored.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // A duplicate is skipped, so adding "a" twice leaves the list as ["a"].
        if (!packageList.contains(packageName)) {
            packageList.add(packageName);
        }
    }

    /**
     * 清空包名缓存
     */
    public void clearPackages() {
        if (packageList != null) {
            packageList.clear();
        }
    }

    /**
     * 释放默认图片资源
     */
    public void recycleDefaultBitmap() {
        // The field is nulled after recycling, so the next getDefaultBitmap call builds a new
        // image.
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }
    }

    /**
     * 释放第三张默认图片资源
     */
    public void recycleTertiaryBitmap() {
        if (tertiaryBitmap != null && !tertiaryBitmap.isRecycled()) {
            tertiaryBitmap.recycle();
            tertiaryBitmap = null;
        }
    }

    /**
     * 获取默认占位图片，根据当前主题动态调整
     *
     * @return 默认封面图片
     */
    public Bitmap getDefaultBitmap() {
        // When no car display context is available, orElse passes null as the context to
        // combineResourceBitmaps.
        if (defaultBitmap == null || defaultBitmap.isRecycled()) {
            defaultBitmap = DrawableUtil.combineResourceBitmaps(
                    R.drawable.drawable_status_cache_manager_1546, R.drawable.drawable_status_cache_manager_1548,
                    CarDisplayUtils.getCarDisplayContext().orElse(null));
        }
        return defaultBitmap;
    }

    /**
     * 获取默认占位图片
     *
     * @return 默认封面图片
     */
    public Bitmap getSecondaryBitmap() {
        if (secondaryBitmap == null || secondaryBitmap.isRecycled()) {
            secondaryBitmap = DrawableUtil.combineResourceBitmaps(
                    R.drawable.status_cache_manager_secondary_bitmap, R.drawable.status_cache_manager_secondary_bitmap_2,
                    AppContext.getAppContext());
        }
        return secondaryBitmap;
    }

    /**
     * 获取第三张默认占位图片
     *
     * @return Bitmap
     */
    public Bitmap getTertiaryBitmap() {
        if (tertiaryBitmap == null || tertiaryBitmap.isRecycled()) {
           tertiaryBitmap = DrawableUtil.combineResourceBitmaps(
                    R.drawable.status_cache_manager_tertiary_bitmap, R.drawable.status_cache_manager_tertiary_bitmap_2,
                    AppContext.getAppContext());
        }
        return tertiaryBitmap;
    }

    /**
     * 获取当前包名状态缓存数据
     *
     * @param pkgName 包名
     * @return 状态缓存数据
     */
    public StatusCacheModel getStatusCacheModel(String pkgName) {
        // An empty name gets a new model that is not stored, so anything written to it is lost.
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn("StatusCacheMgr ", "getStatusCacheModel, pkgName is null");
            return new StatusCacheModel();
        }
        StatusCacheModel statusCacheModel = statusCacheModels.get(pkgName);
        // The model is created on first request and stored, so later calls for the same package
        // return the same object.
        if (statusCacheModel == null) {
            statusCacheModel = new StatusCacheModel();
            statusCacheModels.put(pkgName, statusCacheModel);
        }
        return statusCacheModel;
    }

    /**
     * 更新播放模式列表
     *
     * @param pkgName  pkgName
     * @param metadata metadata
     */
    public void putAppCacheMetadata(String pkgName, MediaMetadata metadata) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn("StatusCacheMgr ", "putAppCacheMetadata, pkgName is null");
            return;
        }
        if (metadata == null) {
            DraleRiaLog.warn("StatusCacheMgr ", "putAppCacheMetadata, metadata is null");
            return;
        }
        // The play-mode list is read from a custom metadata string key; when the key is absent,
        // the cached value is left unchanged.
        String playModeList = metadata.getString("draleria.media.metadata.PLAY_MODE_LIST");
        if (playModeList != null) {
            getStatusCacheModel(pkgName).setPlayModeList(playModeList);
        }
    }

    /**
     * 删除当前包名的缓存数据
     *
     * @param pkgName 包名
     */
    public void removeStatusCacheModel(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn("StatusCacheMgr ", "removeStatusCacheModel, pkgName is null");
            return;
        }
        // Only the cached state is removed; the model's media client is not destroyed here.
        statusCacheModels.remove(pkgName);
    }

    @Override
    public void onThemeModeChanged(boolean isDark) {
        DraleRiaLog.info("StatusCacheMgr ", "ThemeModeChanged: " + isDark);
        // Only the default bitmap depends on the theme here; recycling it makes the next
        // getDefaultBitmap call rebuild it under the new theme.
        if (defaultBitmap != null) {
            recycleDefaultBitmap();
        }
    }

    /**
     * setCurrentPage
     *
     * @param pkgName     pkgName
     * @param currentPage currentPage
     */
    public void setCurrentPage(String pkgName, StatusCacheModel.FocusPage currentPage) {
        if (TextUtils.isEmpty(pkgName) || currentPage == null) {
            DraleRiaLog.warn("StatusCacheMgr ", "setCurrentPage, params is null");
            return;
        }
        getStatusCacheModel(pkgName).setCurrentPage(currentPage);
    }

    /**
     * setDetailPosition
     *
     * @param pkgName  pkgName
     * @param position position
     */
    public void setDetailPosition(String pkgName, int position) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn("StatusCacheMgr ", "setDetailPageCurrentPosition, params is null");
            return;
        }
        getStatusCacheModel(pkgName).setDetailPosition(position);
    }

    /**
     * setDetailParentMes
     *
     * @param pkgName pkgName
     * @param mes parent message of the detail page
     */
    public void setDetailParentMes(String pkgName, MediaQueueState mes) {
        // State without a queue item is rejected, so a stored parent state always had one when it
        // was cached.
        if (TextUtils.isEmpty(pkgName) || mes == null || !mes.getQueueItem().isPresent()) {
            DraleRiaLog.warn("StatusCacheMgr ", "setDetailPageParentMes, params is null");
            return;
        }
        getStatusCacheModel(pkgName).setParentMes(mes);
    }

    /**
     * 缓存已聚焦的页签
     *
     * @param pkgName pkgName
     * @param focusTabId  focusTabId
     */
    public void setFocusTabId(String pkgName, String focusTabId) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(focusTabId)) {
            DraleRiaLog.warn("StatusCacheMgr ", "setFocusTabId, params is null");
            return;
        }
        getStatusCacheModel(pkgName).setFocusTabId(focusTabId);
    }

    /**
     * setPreviousPageOfPlayPage
     *
     * @param pkgName      pkgName
     * @param previousPage previousPage
     */
    public void setPreviousPageOfPlayPage(String pkgName, StatusCacheModel.FocusPage previousPage) {
        if (TextUtils.isEmpty(pkgName) || previousPage == null) {
            DraleRiaLog.warn("StatusCacheMgr ", "setPreviousPageOfPlayPage, params is null");
            return;
        }
        getStatusCacheModel(pkgName).setPreviousPage(previousPage);
    }

    /**
     * Stores the priority on the tab model of the package, creating both the package model and the
     * tab model if needed.
     */
    public void setTabCurrentPosition(String pkgName, String tabId, int priority) {
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(tabId)) {
            DraleRiaLog.warn("StatusCacheMgr ", "setTabCurrentPosition, params is null");
            return;
        }
        StatusCacheModel statusCacheModel = getStatusCacheModel(pkgName);
        statusCacheModel.setTabCurrentPosition(tabId, priority);
    }

    @Override
    public String getCurrentName() {
        // Identifies this callback to the theme manager by its class name.
        return this.getClass().getName();
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller change the cache.
     */
    public List<String> getPackageList() {
        return packageList;
    }
}
