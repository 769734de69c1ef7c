/*
 * Keeps one process-wide cache that maps an interaction id to its omt data. Callers save an entry
 * for an interaction with saveOmtInfo, read it back with getOmtInfo, and drop every entry with
 * clear.
 */
package com.huawei.hiassistant.platform.base.omt;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.OmtInfo;
import com.huawei.hiassistant.platform.base.util.FixedLinkedHashMap;
import com.huawei.hiassistant.platform.base.util.KitLog;

import java.util.Collections;
import java.util.Map;

/**
 * 按交互缓存omt信息
 *
 */
public class OmtStateManager {
    private static final String TAG = "OmtStateManager";
    private static final Object LOCK = new Object();
    private static final int MAX_INTERACTION_COUNT = 5;
    /**
     * The map is already a synchronized wrapper, and each method also locks LOCK. The size handed
     * to FixedLinkedHashMap is MAX_INTERACTION_COUNT, which is 5.
     */
    private Map<InteractionIdInfo, OmtInfo> omtInfoMap =
        Collections.synchronizedMap(new FixedLinkedHashMap<>(MAX_INTERACTION_COUNT));

    private OmtStateManager() {
    }

    /**
     * The holder class is loaded on the first call to getInstance, so the single instance is
     * created lazily and thread-safely with no explicit locking.
     */
    private static class SingletonHolder {
        private static final OmtStateManager INSTANCE = new OmtStateManager();
    }

    public static OmtStateManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 清空omt缓存
     */
    public void clear() {
        KitLog.debug(TAG, "clear");
        synchronized (LOCK) {
            omtInfoMap.clear();
        }
    }

    /**
     * 获取omt缓存数据
     *
     * @param infoId 交互id
     * @return Omt数据
     */
    public OmtInfo getOmtInfo(InteractionIdInfo infoId) {
        synchronized (LOCK) {
            // Returns null for an interaction id that was never saved, or that is no longer in the
            // map.
            return omtInfoMap.get(infoId);
        }
    }

    /**
     * 设置omt缓存数据
     *
     * @param infoId 交互id
     * @param omtInfo Omt数据
     */
    public void saveOmtInfo(InteractionIdInfo infoId, OmtInfo omtInfo) {
        synchronized (LOCK) {
            // Saving the same interaction id again replaces the earlier omt data, because map keys
            // are unique.
            omtInfoMap.put(infoId, omtInfo);
        }
    }
}
