/*
 * Holds the latest heartbeat result for the process in a singleton that is created on first use,
 * and exposes it to other modules through ResultProvider, which NetworkCheckCommander registers.
 * The commander's handler thread writes results and costs and clears them, NetworkQoeCommander
 * stores QoE snapshots, and readers reach every value through the provider's forwarding methods.
 * Availability falls back to the system connectivity check until a heartbeat result other than
 * NO_ENOUGH_VALID_DATA arrives. It also keeps an idle flag with the time idle was last entered,
 * and an rsrp value.
 */
package com.huawei.hiassistant.platform.framework.commander.networkcheck;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hiassistant.platform.base.module.commander.networkcheck.NetworkCheckInterface;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.NetworkCheckProviderInterface;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.NetworkCheckResultBean;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.NetworkQoeInfoBean;
import com.huawei.hiassistant.platform.base.module.commander.networkcheck.PseudoNetworkCheck;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.NetworkUtil;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;

import java.text.SimpleDateFormat;
import java.util.Locale;

class NetworkCheckResultManager {
    /**
     * Volatile so that threads other than the writer see the latest value.
     */
    private volatile NetworkCheckInterface.HiVoiceHeartbeatResult heartbeatResult =
            NetworkCheckInterface.HiVoiceHeartbeatResult.NO_ENOUGH_VALID_DATA;

    /**
     * -1 means no cost is known. It is set back to -1 by clear.
     */
    private volatile long costTime = -1;

    /**
     * 上一次有效的耗时
     */
    private long lastValidCostTime = -1;

    private volatile NetworkCheckInterface.HiVoiceHeartbeatType heartbeatType =
            NetworkCheckInterface.HiVoiceHeartbeatType.DETECT_RESULT;

    private NetworkCheckInterface networkCheckerImpl = new PseudoNetworkCheck();

    private volatile NetworkQoeInfoBean networkQoeInfo;

    private ResultProvider provider = new ResultProvider(this);

    /**
     * 语音助手进入空闲状态标识
     */
    private boolean idleStatus = false;

    /**
     * 语音助手最近一次进入空闲状态时间，单位ms
     */
    private long lastChangeToIdleTime = -1;

    private int rsrp;

    /**
     * Overwrites result, cost and type from the bean. The connectivity queries are only logged,
     * never stored.
     */
    public void updateResult(NetworkCheckResultBean heartbeatResultBean) {
        heartbeatResult = heartbeatResultBean.getIsAvailable();
        costTime = heartbeatResultBean.getHeartbeatCost();
        heartbeatType = heartbeatResultBean.getType();
        Context context = IAssistantConfig.getInstance().getAppContext();
        boolean isConnect = NetworkUtil.isNetworkAvailable(context);
        int capability = NetworkUtil.getNetworkState(context);
        KitLog.info("NetworkCheckResultManager", heartbeatResultBean.toString()
                + "; NetWorkUtil current result isNetworkConnect: "
                + isConnect + ", hasCapability: " + capability);
    }

    public void setNetworkQoeInfo(NetworkQoeInfoBean info) {
        networkQoeInfo = info;
    }

    public void setRsrp(int rsrp) {
        this.rsrp = rsrp;
    }

    // return ResultProvider
    public ResultProvider getProvider() {
        return provider;
    }

    /**
     * Keeps a cost only from an AVAILABLE bean whose cost is not -1. For example, AVAILABLE with
     * 120 sets 120, and a later unavailable bean leaves 120 in place. Only clear resets it to -1.
     */
    public void updateHeartbeatCost(NetworkCheckResultBean heartbeatResultBean) {
        if (heartbeatResultBean.getIsAvailable() == NetworkCheckInterface.HiVoiceHeartbeatResult.AVAILABLE
                && heartbeatResultBean.getHeartbeatCost() != -1) {
            lastValidCostTime = heartbeatResultBean.getHeartbeatCost();
        }
        KitLog.debug("NetworkCheckResultManager", "updateHeartbeatCost = {} ,lastValidCostTime = {}",
                heartbeatResultBean.toString(), lastValidCostTime);
    }

    /**
     * Resets the heartbeat fields only; the QoE snapshot, rsrp and idle state survive a stop or
     * destroy.
     */
    public void clear() {
        KitLog.info("NetworkCheckResultManager", "clear NetworkQuality");
        heartbeatResult = NetworkCheckInterface.HiVoiceHeartbeatResult.NO_ENOUGH_VALID_DATA;
        costTime = -1;
        lastValidCostTime = -1;
        heartbeatType = NetworkCheckInterface.HiVoiceHeartbeatType.DETECT_RESULT;
    }

    /**
     * @return the latest heartbeat result
     */
    public NetworkCheckInterface.HiVoiceHeartbeatResult getHeartbeatResult() {
        return heartbeatResult;
    }

    /**
     * @return the heartbeat cost time
     */
    public long getCostTime() {
        return costTime;
    }

    private long getLastValidCostTime() {
        return lastValidCostTime;
    }

    /**
     * @return the heartbeat type
     */
    public NetworkCheckInterface.HiVoiceHeartbeatType getType() {
        return heartbeatType;
    }

    /**
     * @return true if the HiVoice is available
     */
    public boolean isHiVoiceAvailable() {
        // Before any result or after clear, this returns the system connectivity check. Otherwise
        // only AVAILABLE counts, and the checker must also report enough signal strength; any
        // other result returns false.
        if (heartbeatResult == NetworkCheckInterface.HiVoiceHeartbeatResult.NO_ENOUGH_VALID_DATA) {
            return NetworkUtil.isNetworkAvailable(IAssistantConfig.getInstance().getAppContext());
        } else {
            return heartbeatResult == NetworkCheckInterface.HiVoiceHeartbeatResult.AVAILABLE
                    && networkCheckerImpl.isSignalStrengthAvailable();
        }
    }

    /**
     * @return 获取最新网络网络qoe信息
     */
    private NetworkQoeInfoBean getNetworkQoeInfo() {
        return networkQoeInfo;
    }

    /**
     * @return 获取rsrp
     */
    private int getRsrp() {
        return rsrp;
    }

    private boolean getIdleStatus() {
        return idleStatus;
    }

    /**
     * The timestamp changes only when entering idle, so leaving idle keeps the time idle was last
     * entered.
     */
    private void setIdle(boolean idleStatus) {
        this.idleStatus = idleStatus;
        if (idleStatus) {
            this.lastChangeToIdleTime = System.currentTimeMillis();
        }
    }

    private long getLastChangeToIdleTime() {
        return lastChangeToIdleTime;
    }

    private NetworkCheckResultManager() {
    }

    static NetworkCheckResultManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * A null argument is ignored, so the pseudo checker stays in place.
     */
    void setNetworkCheckInterface(NetworkCheckInterface networkCheckInterface) {
        if (networkCheckInterface != null) {
            this.networkCheckerImpl = networkCheckInterface;
        }
    }

    /**
     * Forwards each call to the manager, which lets modules that hold only the provider interface
     * reach the private getters and setIdle.
     */
    class ResultProvider implements NetworkCheckProviderInterface {
        private NetworkCheckResultManager manager;

        ResultProvider(NetworkCheckResultManager manager) {
            this.manager = manager;
        }

        @Override
        public NetworkCheckInterface.HiVoiceHeartbeatResult getHeartbeatResult() {
            return manager.getHeartbeatResult();
        }

        @Override
        public long getCostTime() {
            return manager.getCostTime();
        }

        @Override
        public long getLastValidCostTime() {
            return manager.getLastValidCostTime();
        }

        @Override
        public NetworkCheckInterface.HiVoiceHeartbeatType getType() {
            return manager.getType();
        }

        @Override
        public boolean isHiVoiceAvailable() {
            return manager.isHiVoiceAvailable();
        }

        @Override
        public String getNetworkQoeInfo() {
            // Returns an empty string when there is no snapshot or no bundle. Missing keys read as
            // "" or 0, and the time is empty if formatting fails. Locale.ROOT keeps the numbers in
            // a fixed format, for example "networkQoe=good other=30,1,-60,0,0 time=12:00:01.250".
            NetworkQoeInfoBean qoeInfo = manager.getNetworkQoeInfo();
            if (qoeInfo == null) {
                KitLog.warn("NetworkCheckResultManager", "qoeInfo is null");
                return "";
            }
            Bundle qoeData = qoeInfo.getQoeData();
            if (qoeData == null) {
                KitLog.warn("NetworkCheckResultManager", "qoeData is null");
                return "";
            }
            String networkQoe = SecureIntentUtil.getSecureBundleString(qoeData,
                    "networkQoe", "");
            int appRtt = SecureIntentUtil.getSecureBundleInt(qoeData,
                    "forefroundAppTcpRtt", 0);
            int maxPktRatioChannel = SecureIntentUtil.getSecureBundleInt(qoeData,
                    "maxPktRatioChannelId", 0);
            int wifiRssi = SecureIntentUtil.getSecureBundleInt(qoeData,
                    "masterWifiRssi", 0);
            int mainCardSpeed = SecureIntentUtil.getSecureBundleInt(qoeData,
                    "masterCardDlAmbr", 0);
            int slaveCardSpeed = SecureIntentUtil.getSecureBundleInt(qoeData,
                    "slaveCardDlAmbr", 0);
            // A new SimpleDateFormat is built per call because instances are not thread-safe.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
            String time = "";
            try {
                time = format.format(qoeInfo.getTime());
            } catch (IllegalArgumentException e) {
                KitLog.warn("NetworkCheckResultManager", "getCurrentTime failed");
            }
            return String.format(Locale.ROOT,
                    "networkQoe=%s other=%s,%s,%s,%s,%s time=%s",
                    networkQoe, appRtt, maxPktRatioChannel, wifiRssi, mainCardSpeed, slaveCardSpeed, time);
        }

        @Override
        public String getWifiRssi() {
            NetworkQoeInfoBean qoeInfo = manager.getNetworkQoeInfo();
            if (qoeInfo == null) {
                KitLog.warn("NetworkCheckResultManager", "getWifiRssi qoeInfo is null");
                return "";
            }
            Bundle qoeData = qoeInfo.getQoeData();
            if (qoeData == null) {
                KitLog.warn("NetworkCheckResultManager", "getWifiRssi qoeData is null");
                return "";
            }
            // A missing RSSI here defaults to -100, unlike the 0 used in getNetworkQoeInfo.
            int wifiRssi = SecureIntentUtil.getSecureBundleInt(qoeData,
                    "masterWifiRssi", -100);
            return String.valueOf(wifiRssi);
        }

        @Override
        public int getRsrp() {
            return manager.getRsrp();
        }

        @Override
        public boolean getIdleStatus() {
            return manager.getIdleStatus();
        }

        @Override
        public void setIdleStatus(boolean idleStatus) {
            manager.setIdle(idleStatus);
        }

        @Override
        public long getLastChangeToIdleTime() {
            return manager.getLastChangeToIdleTime();
        }
    }

    /**
     * Holder idiom: the instance is built when getInstance first touches this class, and the JVM's
     * class initialisation makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final NetworkCheckResultManager instance = new NetworkCheckResultManager();
    }
}
