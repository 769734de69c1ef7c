/*
 * Loads the miveNiaInfo entry of the app configuration with Gson and decides whether a car model
 * id or car hash is blocked. The singleton registers for config notifications when created and
 * reloads on each successful onGetData. release unregisters it and drops the instance, so the next
 * getInstance reads the config again. A lookup returns a MiveNiaEntry when the car should be
 * restricted, and the caller uses its type to choose the reaction. It returns null when the car
 * passes or no usable config has been loaded.
 */
package mivenia;

import android.text.TextUtils;

import mivenia.MiveNiaVerifyManager.MiveNiaInfo.MiveNiaEntry;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Holds the parsed miveNiaInfo config. It registers for config updates when created and parses
 * again on each successful onGetData.
 */
public class MiveNiaVerifyManager implements DraleRiaAppConfigsManager.NotifyGetConfigsDataCallBack {
    /**
     * volatile so that the unlocked first read in getInstance and release sees a fully built
     * instance.
     */
    private static volatile MiveNiaVerifyManager instance = null;

    /**
     * Stays null until a config parses; a failed reload keeps the previous value.
     */
    private MiveNiaInfo info;

    /**
     * Reads the config right away, so no separate load call is needed before the first lookup.
     */
    private MiveNiaVerifyManager() {
        DraleRiaAppConfigsManager.getInstance().addNotifyCallBack(this);
        loadConfig();
    }

    /**
     * 获取AntiFakeVerifyManager实例
     *
     * @return MiveNiaVerifyManager的实例
     */
    public static MiveNiaVerifyManager getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists.
        if (instance != null) {
            return instance;
        }
        synchronized (MiveNiaVerifyManager.class) {
            if (instance != null) {
                return instance;
            }
            instance = new MiveNiaVerifyManager();
        }
        return instance;
    }

    /**
     * An empty value or a failed parse logs and returns, leaving info unchanged.
     */
    private void loadConfig() {
        String ctry = DraleRiaAppConfigsManager.getInstance().getConfig("miveNiaInfo");
        if (TextUtils.isEmpty(ctry)) {
            DraleRiaLog.warn("MiveNiaVerifyManager ", "value is empty!");
            return;
        }
        Optional<MiveNiaInfo> optionalVerifyInfo = GsonWrapperUtils.fromJsonString(ctry,
                MiveNiaInfo.class);
        if (!optionalVerifyInfo.isPresent()) {
            DraleRiaLog.warn("MiveNiaVerifyManager ", "Anti fake info is null!");
            return;
        }
        info = optionalVerifyInfo.get();
    }

    /**
     * 释放AntiFakeVerifyManager实例
     *
     * @return 如果成功释放则返回true，否则返回false
     */
    public static boolean release() {
        // Returns false when there is nothing to release. The recheck under the lock stops two
        // callers from both removing the callback.
        if (instance == null) {
            return false;
        }
        synchronized (MiveNiaVerifyManager.class) {
            if (instance == null) {
                return false;
            }
            DraleRiaAppConfigsManager.getInstance().removeNotifyCallBack(instance);
            instance = null;
        }
        return true;
    }

    /**
     * 查找车辆Hash黑名单条目；启用白名单时，不在白名单中的Hash也返回一个条目
     *
     * @param carHash 车辆Hash
     * @return 查找到的条目，若未找到则返回null
     */
    public MiveNiaEntry findCarHashBlacklistEntry(String carHash) {
        if (TextUtils.isEmpty(carHash)) {
            return null;
        }
        if (info == null) {
            DraleRiaLog.warn("MiveNiaVerifyManager ", "Anti fake info is null!");
            return null;
        }
        boolean isCarHashBlacklistEnabled = info.isCarHashBlacklistEnabled();
        DraleRiaLog.info("MiveNiaVerifyManager ", "isCarHashBlacklistEnabled:"
                + isCarHashBlacklistEnabled);
        // A listed hash returns its configured entry, so that entry's type decides between a
        // reminder and a suspension.
        if (isCarHashBlacklistEnabled) {
            List<MiveNiaEntry> list = info.getCarHashBlacklist();
            if (list == null || list.isEmpty()) {
                DraleRiaLog.warn("MiveNiaVerifyManager ", "carHashBlacklist is null or empty!");
                return null;
            }
            for (MiveNiaEntry entry : list) {
                if (TextUtils.equals(carHash, entry.getStr())) {
                    return entry;
                }
            }
        }
        boolean isCarHashWhitelistEnabled = info.isCarHashWhitelistEnabled();
        DraleRiaLog.info("MiveNiaVerifyManager ", "isCarHashWhitelistEnabled:"
                + isCarHashWhitelistEnabled);
        // When the whitelist is enabled, only listed hashes pass. When it is disabled, any hash
        // that missed the blacklist passes.
        if (isCarHashWhitelistEnabled) {
            List<String> list = info.getCarHashWhitelist();
            if (list == null || list.isEmpty()) {
                DraleRiaLog.warn("MiveNiaVerifyManager ", "carHashWhitelist is null or empty!");
                return null;
            }
            for (String str : list) {
                if (TextUtils.equals(carHash, str)) {
                    return null;
                }
            }
            // Built for a hash outside the whitelist, with the type left at 0. Example: whitelist
            // ["a","b"] and hash "c" return an entry with str "c", which the validator treats as a
            // reminder rather than a suspension.
            MiveNiaEntry miveNiaEntry = new MiveNiaEntry();
            miveNiaEntry.setStr(carHash);
            return miveNiaEntry;
        }
        return null;
    }

    /**
     * 查找模型ID黑名单条目
     *
     * @param modelId 模型ID
     * @return 模型ID黑名单条目
     */
    public MiveNiaEntry findModelIdBlacklistEntry(String modelId) {
        // Matches the model id exactly, case included; no enable flag gates this list.
        if (TextUtils.isEmpty(modelId)) {
            return null;
        }
        if (info == null) {
            DraleRiaLog.warn("MiveNiaVerifyManager ", "Anti fake info is null!");
            return null;
        }
        List<MiveNiaEntry> list = info.getModelIdBlacklist();
        if (list == null || list.isEmpty()) {
            DraleRiaLog.warn("MiveNiaVerifyManager ", "modelIdBlacklist is null or empty!");
            return null;
        }
        for (MiveNiaEntry entry : list) {
            if (TextUtils.equals(modelId, entry.getStr())) {
                return entry;
            }
        }
        return null;
    }

    /**
     * 获取后台配置数据
     *
     * @param isCanGet 是否可以获取数据
     */
    @Override
    public void onGetData(boolean isCanGet) {
        // Reloads only when data could be fetched; otherwise the info parsed earlier stays in use.
        DraleRiaLog.info("MiveNiaVerifyManager ", "onGetData isCanGet:" + isCanGet);
        if (!isCanGet) {
            DraleRiaLog.warn("MiveNiaVerifyManager ", "Can not get hag config data!");
            return;
        }
        loadConfig();
    }

    /**
     * Gson target for the miveNiaInfo JSON. Keys missing from the config keep the defaults below,
     * so both hash checks start disabled and all lists start empty.
     */
    static class MiveNiaInfo {
        @SerializedName("modelIdBlacklist")
        private List<MiveNiaEntry> modelIdBlacklist = new ArrayList<>();

        @SerializedName("isCarHashBlacklistEnabled")
        private boolean carHashBlacklistEnabled = false;

        /**
         * The JSON keys for both hash lists use the "BlackList" and "WhiteList" spelling, which
         * differs from the field names.
         */
        @SerializedName("carHashBlackList")
        private List<MiveNiaEntry> carHashBlacklist = new ArrayList<>();

        @SerializedName("isCarHashWhitelistEnabled")
        private boolean carHashWhitelistEnabled = false;

        @SerializedName("carHashWhiteList")
        private List<String> carHashWhitelist = new ArrayList<>();

        public List<MiveNiaEntry> getCarHashBlacklist() {
            return carHashBlacklist;
        }

        public List<String> getCarHashWhitelist() {
            return carHashWhitelist;
        }

        public List<MiveNiaEntry> getModelIdBlacklist() {
            return modelIdBlacklist;
        }

        public boolean isCarHashBlacklistEnabled() {
            return carHashBlacklistEnabled;
        }

        public boolean isCarHashWhitelistEnabled() {
            return carHashWhitelistEnabled;
        }

        /**
         * One list item. miveNiaStr is the model id or hash to match; miveNiaType picks the
         * reaction in the validator, 0 for a reminder and any other value for a suspension.
         */
        static class MiveNiaEntry {
            @SerializedName("miveNiaType")
            private int miveNiaType = 0;

            @SerializedName("miveNiaStr")
            private String miveNiaStr = "";

            public String getStr() {
                return miveNiaStr;
            }

            public int getType() {
                return miveNiaType;
            }

            public void setStr(String miveNiaStr) {
                this.miveNiaStr = miveNiaStr;
            }
        }
    }
}
