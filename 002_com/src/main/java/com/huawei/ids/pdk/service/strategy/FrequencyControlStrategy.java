/*
 * Decides, for each record fetched from the cloud side, whether its local frequency control row
 * must be inserted, updated or left alone, and then writes that decision. getControlledHash looks
 * up the row by the access server URL joined with the data tag, plus the data keys, and returns a
 * Strategy. updateInfoWithHash takes that Strategy and calls the matching DAO insert, update or
 * delete. Both methods build the key from the same URL, so the row found is the row later written.
 * All state lives in the DAO.
 */
package com.huawei.ids.pdk.service.strategy;

import com.huawei.ids.pdk.dao.LocalFrequencyControlInfoDao;
import com.huawei.ids.pdk.databean.local.LocalFrequencyControlInfo;
import com.huawei.ids.pdk.db.cloud.AccessHelper;
import com.huawei.ids.pdk.util.EnvironmentUtil;
import com.huawei.ids.pdk.util.IdsLog;

import java.util.Optional;

/**
 * 频率控制的相关函数
 *
 */
public class FrequencyControlStrategy {
    /**
     * 把查询频率设置为1，每次查询都会有一条频率数据
     */
    private static final int FREQUENCY_ONCE = 1;

    /**
     * 默认最大频率
     */
    private static final int DEFAULT_MAX_FREQUENCY = 1;

    private static final String TAG = "FrequencyControlStrategy";

    /**
     * 频率控制策略
     */
    public enum Strategy {
        /**
         * 不需要更新
         */
        NO_NEED_UPDATE,

        /**
         * 插入
         */
        INSERT,

        /**
         * 更新
         */
        UPDATE,

        /**
         * 删除
         */
        DELETE
    }

    private FrequencyControlStrategy() {
    }

    /**
     * The key prefixes the data tag with the server URL, the same way the lookup in
     * getControlledHash does. lastTime is stamped with the current time, so every write restarts
     * the expiry window. The query count is left for the caller to set.
     */
    private static LocalFrequencyControlInfo generateInfo(IFrequencyRecordBean bean, String url) {
        LocalFrequencyControlInfo info = new LocalFrequencyControlInfo();
        info.setDataTag(url + bean.getDataTag());
        info.setDataKeys(bean.getDataKeys());
        info.setHashedValue(bean.getValueHash());
        info.setLastTime(System.currentTimeMillis());
        info.setMaxFrequency(bean.getMaxFrequency());
        return info;
    }

    /**
     * 通过hash值判断本地是否有控制信息
     *
     * @param bean 云侧数据
     * @return 更新策略
     */
    public static Strategy getControlledHash(IFrequencyRecordBean bean) {
        IdsLog.d(TAG, "isControlledWithHash");
        if (bean == null) {
            IdsLog.e(TAG, "cloud data is null");
            return Strategy.NO_NEED_UPDATE;
        }
        String url = AccessHelper.getInstance().getAccessServerUrl(EnvironmentUtil.getIdsContext());
        Optional<LocalFrequencyControlInfo> frequencyControlInfo =
                LocalFrequencyControlInfoDao.getInstance().queryFrequencyControlInfo(
                        url + bean.getDataTag(), bean.getDataKeys());
        if (!frequencyControlInfo.isPresent()) {
            IdsLog.d(TAG, "data is not present, need insert");
            return Strategy.INSERT;
        }

        // The checks run in a fixed order, and a changed hash is tested first, so a row with a new
        // value is rewritten even while it is still inside its window.
        if (!frequencyControlInfo.get().getHashedValue().equals(bean.getValueHash())) {
            IdsLog.d(TAG, "data has changed, need update");
            return Strategy.UPDATE;
        }

        // The comparison is in whole seconds: lastTime is in milliseconds and expiredTime in
        // seconds. For example, lastTime 10,000 ms gives 10 s, and with expiredTime 5 the row
        // expires once now passes 15 s, so at 20 s this returns UPDATE.
        if (frequencyControlInfo.get().getLastTime() / 1000L + bean.getExpiredTime()
                < System.currentTimeMillis() / 1000L) {
            IdsLog.d(TAG, "data has expired, need update");
            return Strategy.UPDATE;
        }

        // A lastTime in the future means the clock moved back, so the row's age can't be measured
        // and the row is rewritten.
        if (System.currentTimeMillis() < frequencyControlInfo.get().getLastTime()) {
            IdsLog.d(TAG, "data status unknown, need update");
            return Strategy.UPDATE;
        }

        // Only a row that is unchanged and unexpired reaches this check, and it is still queried
        // while its count is below its max. For example, count 1 with max 3 gives UPDATE, while
        // count 3 gives NO_NEED_UPDATE.
        if (frequencyControlInfo.get().getQueryFrequency() < frequencyControlInfo.get().getMaxFrequency()) {
            IdsLog.d(TAG, "data can query, need update");
            return Strategy.UPDATE;
        }
        return Strategy.NO_NEED_UPDATE;
    }

    /**
     * 更新本地频率控制信息
     *
     * @param bean 云侧频率控制信息
     * @param strategy 更新策略
     */
    public static void updateInfoWithHash(IFrequencyRecordBean bean, Strategy strategy) {
        IdsLog.d(TAG, "updateInfoWithHash");
        long result = 0;
        String url = AccessHelper.getInstance().getAccessServerUrl(EnvironmentUtil.getIdsContext());
        LocalFrequencyControlInfo info = generateInfo(bean, url);
        // NO_NEED_UPDATE falls to default and touches no row; result stays 0 and is only logged.
        switch (strategy) {
            case INSERT:
                info.setQueryFrequency(FREQUENCY_ONCE);
                result = LocalFrequencyControlInfoDao.getInstance().insertFrequencyControlInfo(info);
                break;
            case UPDATE:
                Optional<LocalFrequencyControlInfo> frequencyControlInfoQueried =
                        LocalFrequencyControlInfoDao.getInstance()
                                .queryFrequencyControlInfo(url + bean.getDataTag(),
                                        bean.getDataKeys());
                // The row may be gone between the decision and this write; the count then restarts
                // at 1 instead of building on a missing value.
                if (!frequencyControlInfoQueried.isPresent()) {
                    IdsLog.e(TAG, "frequencyControlInfoQueried is null.");
                    info.setQueryFrequency(FREQUENCY_ONCE);
                } else {
                    // Each UPDATE adds one to the stored count, and getControlledHash compares
                    // that count against the max.
                    info.setQueryFrequency(frequencyControlInfoQueried.get().getQueryFrequency() + 1);
                }
                result = LocalFrequencyControlInfoDao.getInstance().updateFrequencyControlInfo(info);
                break;
            case DELETE:
                // Delete receives the row built by generateInfo, which carries the same prefixed
                // tag and keys that the lookup uses.
                result = LocalFrequencyControlInfoDao.getInstance().deleteFrequencyControlInfo(info);
                break;
            default:
                result = 0;
                break;
        }
        IdsLog.d(TAG, "updateInfoWithHash result:" + result);
    }

    /**
     * 频率控制记录接口
     */
    public interface IFrequencyRecordBean {
        /**
         * 获取记录类型
         *
         * @return 记录类型
         */
        String getDataTag();

        /**
         * 获取记录主键
         *
         * @return 记录主键
         */
        String getDataKeys();

        /**
         * 获取记录更新时间，单位: s
         *
         * @return 更新时间
         */
        long getExpiredTime();

        /**
         * 获取数据hash
         *
         * @return 数据hash
         */
        String getValueHash();

        /**
         * 获取最大查询频率
         *
         * @return 最大查询频率
         */
        default int getMaxFrequency() {
            return DEFAULT_MAX_FREQUENCY;
        }

        /**
         * 子类实现自己的日志内容
         */
        void logRequestInfo();
    }
}
