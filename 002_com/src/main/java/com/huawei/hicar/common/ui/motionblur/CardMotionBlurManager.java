/*
 * Singleton registry that lazily creates one blur client per client-type name, binds and unbinds
 * views on it, and passes generated blur bitmaps to registered listeners. The key strings must
 * equal BlurConstant$ClientType constant names. The first bindView for a key creates the matching
 * client, stores it and calls its init, and later calls reuse that client. Nothing binds until
 * updateEnabled has read the blur feature as on. release recycles every client, clears clients and
 * listeners, and drops the singleton, so the next getInstance starts empty and disabled.
 */
package com.huawei.hicar.common.ui.motionblur;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import app.util3.DraleRiaLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import blur.DockBlurClient;
import blur.FeatureCardBlurClient;
import blur.WindowCardBlurClient;

import com.huawei.draleria.base.view.FeatureUtil;

/**
 * 卡片虚化管理类，维护ClientType与各虚化Client的映射关系，具体逻辑交给各Client处理。
 *
 */
public class CardMotionBlurManager {
    private static final String TAG = ":Blur CardMotionBlurMgr: ";

    private static CardMotionBlurManager instance;

    /**
     * Keyed by client-type name; an entry exists only after bindView has created that client.
     */
    private Map<String, AbstractBlurClient> clientMap;

    /**
     * Copy-on-write, so a listener may add or remove listeners during notifyBlurGenerated without
     * a ConcurrentModificationException.
     */
    private List<IMotionBlurListener> listeners;

    /**
     * False until updateEnabled runs; while false, every bind and unbind is ignored.
     */
    private boolean enabled;

    private CardMotionBlurManager() {
        clientMap = new HashMap<>(16);
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * get instance of {@link CardMotionBlurManager}
     *
     * @return {@link CardMotionBlurManager}
     */
    public static synchronized CardMotionBlurManager getInstance() {
        if (instance == null) {
            instance = new CardMotionBlurManager();
        }
        return instance;
    }

    private boolean checkBindParams(View itemView, String clientType) {
        if (!enabled) {
            DraleRiaLog.warn(TAG, "No need handle client");
            return false;
        }
        if (itemView == null || TextUtils.isEmpty(clientType)) {
            DraleRiaLog.warn(TAG, "bind fail");
            return false;
        }
        return true;
    }

    // 获取或者创建blurClient
    private Optional<AbstractBlurClient> getOrCreateClient(String clientType) {
        if (TextUtils.isEmpty(clientType)) {
            return Optional.empty();
        }
        // Example: the first bindView(view, "DOCK") finds no entry, creates a DockBlurClient,
        // stores it and calls init; a second call returns the stored client.
        boolean isPresent = clientMap.containsKey(clientType);
        AbstractBlurClient client = isPresent ? clientMap.get(clientType) :
                createClient(clientType).orElse(null);
        if (client == null) {
            DraleRiaLog.warn(TAG, "get client fail");
            return Optional.empty();
        }
        // init runs only for a newly created client, so repeated binds do not register its
        // callbacks again.
        if (!isPresent) {
            clientMap.put(clientType, client);
            client.init();
        }
        return Optional.of(client);
    }

    private void recycleClients() {
        if (clientMap.isEmpty()) {
            DraleRiaLog.warn(TAG, "stop: no client");
            return;
        }
        // Each client is recycled but left in the map; clearAll removes the entries afterwards.
        for (String clientType : clientMap.keySet()) {
            AbstractBlurClient client = clientMap.get(clientType);
            if (client == null) {
                continue;
            }
            client.recycle();
        }
    }

    private void clearAll() {
        recycleClients();
        clientMap.clear();
        listeners.clear();
    }

    /**
     * 释放所有虚化client及监听
     *
     */
    public static void release() {
        if (instance != null) {
            instance.clearAll();
        }
        // With the reference dropped, the next getInstance builds a fresh manager with enabled
        // false, so updateEnabled must be called again.
        instance = null;
    }

    /**
     * view绑定接口，并触发创建blurview逻辑
     *
     * @param itemView itemView
     * @param clientType clientType
     */
    public void bindView(View itemView, String clientType) {
        if (!checkBindParams(itemView, clientType)) {
            return;
        }
        AbstractBlurClient client = getOrCreateClient(clientType).orElse(null);
        if (client != null) {
            client.bindItemView(itemView);
        }
    }

    /**
     * view解绑接口
     *
     * @param itemView itemView
     * @param clientType clientType
     */
    public void unbindView(View itemView, String clientType) {
        if (!checkBindParams(itemView, clientType)) {
            return;
        }
        // Unbinding never creates a client; an unknown type is only logged.
        if (!clientMap.containsKey(clientType)) {
            DraleRiaLog.warn(TAG, "not find client");
            return;
        }
        AbstractBlurClient client = clientMap.get(clientType);
        if (client != null) {
            client.unBindItemView(itemView);
        }
    }

    private Optional<AbstractBlurClient> createClient(String clientType) {
        if (TextUtils.isEmpty(clientType)) {
            DraleRiaLog.info(TAG, "invalid type");
            return Optional.empty();
        }
        DraleRiaLog.info(TAG, "blur client type is: " + clientType);
        // valueOf throws IllegalArgumentException for any string that is not an exact constant
        // name, for example "dock" instead of "DOCK".
        BlurConstant$ClientType type = BlurConstant$ClientType.valueOf(clientType);
        switch (type) {
            case DOCK:
                return Optional.of(new DockBlurClient());
            case LAUNCHER_CARD:
                return Optional.of(new FeatureCardBlurClient());
            case WINDOW_CARD:
                return Optional.of(new WindowCardBlurClient());
            default:
                return Optional.empty();
        }
    }

    /**
     * 获取对应的虚化client
     *
     * @param clientType clientType
     * @return 虚化client
     */
    public Optional<AbstractBlurClient> getClient(String clientType) {
        // Lookup only; unlike bindView, this never creates a client.
        if (clientMap.containsKey(clientType)) {
            return Optional.ofNullable(clientMap.get(clientType));
        }
        return Optional.empty();
    }

    /**
     * get the preload blur size of the client
     *
     * @param clientType the flag for blur client, such as dock/card/windowcard.
     * @return preload blur size.
     */
    public int getPreloadBlurSize(String clientType) {
        // Returns 0 both for a type that has no client yet and for a client using the base-class
        // default.
        if (!clientMap.containsKey(clientType)) {
            DraleRiaLog.warn(TAG, "getCardBlur fail,blurClient has not init.");
            return 0;
        }
        AbstractBlurClient blurClient = clientMap.get(clientType);
        return blurClient.getPreloadBlurSize();
    }

    /**
     * notify the received callback
     *
     * @param clientType clientType
     * @param blurBitmapLs blur bitmap list
     */
    public void notifyBlurGenerated(String clientType, List<Bitmap> blurBitmapLs) {
        // Every listener receives the bitmaps of every client type and has to filter on clientType
        // itself.
        for (IMotionBlurListener listener : listeners) {
            listener.onBlurGenerated(clientType, blurBitmapLs);
        }
    }

    /**
     * recycle and remove the client
     *
     * @param clientType clientType
     */
    public void removeClient(String clientType) {
        if (clientMap.containsKey(clientType)) {
            // The client is recycled before removal; a later bindView with the same type creates
            // and initializes a new one.
            clientMap.get(clientType).recycle();
            clientMap.remove(clientType);
        }
    }

    /**
     * update motion blur enable flag
     */
    public void updateEnabled() {
        // Reads FeatureUtil on each call, so calling it again refreshes the flag.
        enabled = FeatureUtil.isBlurFeatureEnabled();
    }

    /**
     * add the motion blur callback
     *
     * @param listener listener
     */
    public void addListener(IMotionBlurListener listener) {
        if (listener == null) {
            return;
        }
        // No duplicate check, so a listener added twice is notified twice.
        listeners.add(listener);
    }

    /**
     * remove the motion blur callback
     *
     * @param listener listener
     */
    public void removeListener(IMotionBlurListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }
}
