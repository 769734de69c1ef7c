/*
 * Singleton cache of AccessTokenItems matched by AuthRequest equality, cut back to 10 entries by
 * least-recent access after each insertion. getAccessToken checks the request, clears the cache
 * when the device id changes, then finds or creates the item. It then either answers the listener
 * at once or queues it and starts an update. After each update an item calls
 * notifyAccessTokenChange, which stores the valid tokens and device id as AES-GCM encrypted JSON
 * in SharedPreferences. init restores them once on the shared executor. atManagerLock guards
 * tokenList.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.at;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.huawei.hiassistant.platform.base.bean.ErrorInfo;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.security.AesGcmAlg;
import com.huawei.hiassistant.platform.base.util.DeviceUtil;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SharedPreferencesUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.api.AuthRequest;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Access Token 管理类
 */
public class AccessTokenManager {
    /**
     * 标签用于Log
     */
    private static final String TAG = "AccessTokenManager";
    /**
     * 缓存空间
     */
    static final int ITEMS_DEFAULT_CAPACITY = 10;

    /**
     * No core threads, up to 20, idle threads end after 60 s. The SynchronousQueue hands tasks
     * straight to a thread, so a 21st concurrent task is rejected; startUpdateToken handles that
     * rejection.
     */
    static final ExecutorService EXECUTOR_SERVICE = new ThreadPoolExecutor(0, 20, 60L, TimeUnit.SECONDS,
            new SynchronousQueue<>());

    /**
     * Alias passed to AesGcmAlg for both encrypt and decrypt of the stored list.
     */
    private static final String KEY_ALIAS_AT = "key_alias_voice_kit_at";
    /**
     * 持久化数据
     */
    private static final String AT_PERSISTENCE = "_at_persistence";
    /**
     * SharedPreferences keys for the encrypted item list and the device id that came with it.
     */
    private static final String KEY_AT_LIST = "AccessTokenList";
    private static final String KEY_DEVICE_ID = "key_device_id";
    /**
     * tokenList
     */
    private List<AccessTokenItem> tokenList = new ArrayList<>(ITEMS_DEFAULT_CAPACITY);
    private final Object atManagerLock = new Object();
    private volatile boolean isInit = false;
    /**
     * Restored from storage, compared with the current device id in getAccessToken, and written on
     * each persist.
     */
    private String deviceId;

    private void clearCachedItems() {
        KitLog.info(TAG, "clearCachedItems");
        synchronized (atManagerLock) {
            tokenList.clear();
        }
    }

    /**
     * Caller holds atManagerLock. The old contents are always dropped, so a null or empty input
     * leaves the cache empty.
     */
    private void fillTokenList(final List<AccessTokenItem> items) {
        tokenList.clear();
        if (items == null || items.isEmpty()) {
            KitLog.error(TAG, "fillTokenList list is null");
            return;
        }
        tokenList.addAll(items);
        KitLog.info(TAG, "fillTokenList size = " + tokenList.size());
    }

    /**
     * Caller holds atManagerLock. Matching relies on AuthRequest.equals; a linear scan is enough
     * for at most 10 items.
     */
    private AccessTokenItem findCachedItem(AuthRequest authRequest) {
        for (AccessTokenItem item : tokenList) {
            AuthRequest cur = item.getAuthRequest();
            if (authRequest.equals(cur)) {
                return item;
            }
        }
        return null;
    }

    private void removeOldestItem() {
        // 默认缓存10条,超出容量开始清理最早的1条
        if (tokenList.size() > ITEMS_DEFAULT_CAPACITY) {
            // 根据accessTime 降序排列,移除最后一条, 相当于移除最早的succeedRequest
            tokenList.sort(Comparator.comparing(AccessTokenItem::getLastAccessTime).reversed());
            // Called right after at most one add, so size is at most 11. After the newest-first
            // sort, index 10 is the least recently accessed item. The item just touched has the
            // latest time and is never the one removed.
            AccessTokenItem removed = tokenList.remove(ITEMS_DEFAULT_CAPACITY);
            if (removed != null) {
                KitLog.debug(TAG,
                        "remove " + removed + " LastAccessTime = " + AccessTokenItem
                                .getReadableTime(removed.getLastAccessTime()));
            }
        }
    }

    /**
     * 判断AT是否有效 如果过期 会更新AT
     *
     * @param authRequest authRequest
     * @param listener    AccessTokenListener
     */
    public void getAccessToken(AuthRequest authRequest, AccessTokenListener listener) {
        // The listener must be non-null, because each failure path calls it directly.
        if (authRequest == null) {
            KitLog.error(TAG, "getAccessToken authRequest isEmpty");
            listener.onFailed(new ErrorInfo(-10002, "authRequest isEmpty"));
            return;
        }
        if (TextUtils.isEmpty(authRequest.getConnectAddress())) {
            KitLog.error(TAG, "getAccessToken getConnectAddress isEmpty");
            listener.onFailed(new ErrorInfo(-10002, "connectAddress isEmpty"));
            return;
        }
        if (TextUtils.isEmpty(authRequest.getAk()) || TextUtils.isEmpty(authRequest.getSk())) {
            KitLog.error(TAG, "getAccessToken Ak/Sk isEmpty");
            listener.onFailed(new ErrorInfo(-10002, "Ak/Sk isEmpty"));
            return;
        }
        // The device id check runs before the lock, and a change drops every cached item so tokens
        // from another device id are not reused.
        String curDeviceId = DeviceUtil.getCompatUdid();
        if (!TextUtils.equals(curDeviceId, deviceId)) {
            deviceId = curDeviceId;
            KitLog.error(TAG, "deviceId change, clear all tokens");
            clearCachedItems();
        }
        synchronized (atManagerLock) {
            AccessTokenItem item = findCachedItem(authRequest);
            if (item == null) {
                item = new AccessTokenItem(authRequest);
                tokenList.add(item);
                KitLog.debug(TAG, "add new item " + item);
            } else {
                KitLog.debug(TAG, "find cached item " + item);
            }
            // The item is touched before eviction so a newly added item cannot be the one removed.
            item.updateLastAccessTime();
            removeOldestItem();
            // If the item is already updating, updateAccessToken does not start a second task; the
            // queued listener is answered when the running one ends.
            if (item.isTokenValid()) {
                KitLog.debug(TAG, item + " getAccessToken valid");
                listener.onSuccess(item.getAccessToken());
            } else {
                KitLog.debug(TAG, item + " getAccessToken invalid, update it!");
                item.registerChangeListener(listener);
                item.updateAccessToken();
            }
        }
    }

    /**
     * 初始化读取缓存的AT
     */
    public void init() {
        // Runs once. The restore is asynchronous, so early getAccessToken calls may not see
        // restored items yet.
        if (isInit) {
            return;
        }
        KitLog.info(TAG, "init");
        isInit = true;
        depersistentAccessTokens();
    }

    /**
     * 更新accessToken
     *
     * @param authRequest authRequest
     */
    public void updateAccessToken(AuthRequest authRequest) {
        updateAccessToken(authRequest, false);
    }

    /**
     * 更新accessToken
     *
     * @param authRequest authRequest
     * @param force       true强制刷新
     * @return 是否更新成功
     */
    public boolean updateAccessToken(AuthRequest authRequest, boolean force) {
        // Returns false when no item exists for the request. A true result only means an update
        // was asked for, not that it succeeded.
        if (authRequest == null) {
            KitLog.error(TAG, "updateAccessToken authRequest isEmpty");
            return false;
        }
        synchronized (atManagerLock) {
            AccessTokenItem item = findCachedItem(authRequest);
            if (item == null) {
                KitLog.error(TAG, "updateAccessToken retItem can't find");
                return false;
            }
            item.updateLastAccessTime();
            item.updateAccessToken(force);
        }
        return true;
    }

    private AccessTokenManager() {
    }

    /**
     * Holder class, so the instance is created on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final AccessTokenManager INSTANCE = new AccessTokenManager();
    }

    public static AccessTokenManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Runs under the manager lock on the shared executor. The device id is restored even when the
     * list is empty, and a parse exception leaves tokenList unchanged. Gson skips transient
     * fields, so restored items keep token, status and expiry but not access times or listeners.
     */
    private void depersistentAccessTokens() {
        EXECUTOR_SERVICE.execute(() -> {
            synchronized (atManagerLock) {
                SharedPreferencesUtil.getSharedPreferences(IAssistantConfig.getInstance().getAppContext(),
                        AT_PERSISTENCE).ifPresent(sp -> {
                    deviceId = sp.getString(KEY_DEVICE_ID, null);
                    String atListString = sp.getString(KEY_AT_LIST, null);
                    String json = AesGcmAlg.decrypt(atListString, KEY_ALIAS_AT);
                    if (TextUtils.isEmpty(json)) {
                        KitLog.info(TAG, "decryptPersistent isEmpty");
                        return;
                    }
                    try {
                        List<AccessTokenItem> atList =
                                new Gson().fromJson(json, new TypeToken<List<AccessTokenItem>>() {
                                }.getType());
                        fillTokenList(atList);
                    } catch (Exception e) {
                        KitLog.error(TAG, "json or npe exception");
                    }
                });
                KitLog.info(TAG, "init end, size = " + tokenList.size());
            }
        });
    }

    private void persistentAccessTokens() {
        // The list is copied under the lock, then filtered and sorted outside it. Each
        // isTokenValid call takes that item's own lock. Invalid tokens are not written, and the
        // list is saved newest first.
        EXECUTOR_SERVICE.execute(() -> SharedPreferencesUtil.getSharedPreferences(
                IAssistantConfig.getInstance().getAppContext(), AT_PERSISTENCE).ifPresent(sp -> {
            List<AccessTokenItem> atList;
            synchronized (atManagerLock) {
                atList = new ArrayList<>(tokenList);
            }
            // 过滤无效的at
            atList.removeIf(item -> !item.isTokenValid());
            // 按照最后的访问时间降序排序
            atList.sort(Comparator.comparing(AccessTokenItem::getLastAccessTime).reversed());
            KitLog.info(TAG, "persistentAccessTokens =" + atList.size());
            String atListString = AesGcmAlg.encrypt(GsonUtils.toJson(atList), KEY_ALIAS_AT);
            sp.edit().putString(KEY_AT_LIST, atListString).putString(KEY_DEVICE_ID, deviceId).apply();
        }));
    }

    /**
     * Called by items after every update, successful or not.
     */
    void notifyAccessTokenChange() {
        // 持久化当前的at
        persistentAccessTokens();
    }
}
