/*
 * Base for per-transport signal controllers: it keeps a current and a last SignalState, derives an
 * icon id from the current state's icon group, and notifies callbacks when the two states differ.
 * Subclasses supply cleanState and notifyListeners(callback). updateConnectivity sets the data
 * type from the validated bit and notifies only when the state is dirty. saveLastState stamps a
 * time on the current state and copies it into the last state; isDirty ignores that time.
 */
package com.huawei.draleria.systemui.dock.status.policy;

import app.util3.DraleRiaLog;

import java.util.BitSet;
import java.util.Objects;

public abstract class SignalController<T extends SignalController.SignalState,
        I extends SignalController.IconGroup> {

    private static final String TAG = "SignalController ";

    protected final NetworkControllerImpl mNetworkController;

    protected final int mTransportType;

    protected final T mCurrentState;

    protected final T mLastState;

    protected final String mTag;

    private final CallbackHandler mCallbackHandler;

    public SignalController(String tag, int transportType, CallbackHandler callbackHandler,
                            NetworkControllerImpl networkcontroller) {
        // The tag combines the class tag with the caller's tag.
        mTag = TAG + "." + tag;
        mNetworkController = networkcontroller;
        mTransportType = transportType;
        mCallbackHandler = callbackHandler;
        // isDirty compares these two, so they must be separate objects for a change to show up.
        mCurrentState = cleanState();
        mLastState = cleanState();
    }

    protected abstract T cleanState();

    protected I getIcons() {
        // Unchecked cast to the group type I.
        return (I) mCurrentState.getIconGroup();
    }

    public T getState() {
        return mCurrentState;
    }

    public T getlastState() {
        return mLastState;
    }

    /**
     *当前 Icon ID 获取
     *
     * @return 获取
     */
    public int getCurrentIconId() {
        // Level icons take precedence and are looked up as levelIcons[dataType][level]; for
        // example, data type 1 with level 3 reads levelIcons[1][3]. Otherwise the single icon is
        // used, and 0 means neither is enabled. Indices are not range-checked.
        int iconId = 0;
        if (mCurrentState.isLevelIconsEnabled()) {
            iconId = getIcons().levelIcons
                    [mCurrentState.getDataType()][mCurrentState.getLevel2()];
        } else if (mCurrentState.isSingleIconEnabled()) {
            iconId = getIcons().singleIcon;
        }
        return iconId;
    }

    /**
     * 是 数据是否修改
     *
     * @return 是否修改
     */
    public boolean isDirty() {
        // Equality skips lastUpdateTime, so a fresh timestamp alone never makes the state dirty.
        return !mLastState.equals(mCurrentState);
    }

    /**
     * 无论数据有没有修改，均通知监听者
     */
    public void notifyListenersForce() {
        // Saves first so the last state matches what listeners are told.
        saveLastState();
        notifyListeners();
    }

    /**
     * 当数据有修改时执行，没修改不执行
     */
    public void notifyListenersIfNecessary() {
        if (isDirty()) {
            saveLastState();
            notifyListeners();
        }
    }

    /**
     *保存 结果 与 当前时间
     */
    public void saveLastState() {
        // The time is stamped before copying, so both states carry it.
        mCurrentState.setLastUpdateTime(System.currentTimeMillis());
        mLastState.copyFrom(mCurrentState);
    }

    /**
     * 各个网络 DataType 配置
     *
     * @param transportTypes 网络信息
     * @param validatedTransports 网络信息
     */
    public void updateConnectivity(BitSet transportTypes, BitSet validatedTransports) {
        if (transportTypes == null || validatedTransports == null) {
            DraleRiaLog.warn(TAG, "updateConnectivity params is null!");
            return;
        }

        // Only the validated set decides the data type: 1 if this controller's transport is
        // validated, else 0.
        mCurrentState.setDataType(validatedTransports.get(mTransportType) ? 1 : 0);
        notifyListenersIfNecessary();
    }

    /**
     *  通知默认回调，数据改变时喊人
     */
    public final void notifyListeners() {
        // Uses the handler given at construction.
        notifyListeners(mCallbackHandler);
    }

    /**
     * 设置回调，数据改变时喊人
     *
     * @param callback 回调
     */
    public abstract void notifyListeners(NetworkController.SignalCallback callback);

    static class SignalState {
        private int dataType;

        private boolean singleIconEnabled;

        private boolean levelIconsEnabled;

        private int level;

        private IconGroup iconGroup;

        private int networkType;

        private long lastUpdateTime;

        /**
         * Copies every field, including lastUpdateTime; the icon group is shared by reference.
         */
        public void copyFrom(SignalState state) {
            levelIconsEnabled = state.levelIconsEnabled;
            singleIconEnabled = state.singleIconEnabled;
            level = state.level;
            iconGroup = state.iconGroup;
            dataType = state.dataType;
            networkType = state.networkType;
            lastUpdateTime = state.lastUpdateTime;
        }

        public void setLevelIconsEnabled(boolean levelIconsEnabled) {
            this.levelIconsEnabled = levelIconsEnabled;
        }

        public void setSingleIconEnabled(boolean singleIconEnabled) {
            this.singleIconEnabled = singleIconEnabled;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setIconGroup(IconGroup iconGroup) {
            this.iconGroup = iconGroup;
        }

        public void setDataType(int dataType) {
            this.dataType = dataType;
        }

        public int getDataType() {
            return dataType;
        }

        public boolean isLevelIconsEnabled() {
            return levelIconsEnabled;
        }

        public boolean isSingleIconEnabled() {
            return singleIconEnabled;
        }

        public int getLevel2() {
            return level;
        }

        public IconGroup getIconGroup() {
            return iconGroup;
        }

        @Override
        public boolean equals(Object sourceObj) {
            // The classes must match exactly, so a subclass state never equals a base state.
            if (sourceObj == null || !sourceObj.getClass().equals(getClass())) {
                return false;
            }
            try {
                if (sourceObj instanceof SignalState) {
                    SignalState objSignalState = (SignalState) sourceObj;
                    // The icon group is compared by reference, not by content.
                    return objSignalState.levelIconsEnabled == levelIconsEnabled
                            && objSignalState.singleIconEnabled == singleIconEnabled
                            && objSignalState.level == level
                            && objSignalState.dataType == dataType
                            && objSignalState.iconGroup == iconGroup
                            && objSignalState.networkType == networkType;
                }
                return false;
            } catch (ClassCastException ex) {
                DraleRiaLog.warn(TAG, "equals ClassCastException");
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Hashes the same fields that equals compares, leaving out lastUpdateTime.
            return Objects.hash(levelIconsEnabled, singleIconEnabled, level, dataType, iconGroup,
                    networkType);
        }

        public void setLastUpdateTime(long lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }
    }

    static class IconGroup {
        final String name;

        /**
         * Indexed as [dataType][level] by getCurrentIconId.
         */
        final int[][] levelIcons;

        final int singleIcon;

        IconGroup(String name, int[][] levelIcons, int singleIcon) {
            this.name = name;
            this.levelIcons = levelIcons;
            this.singleIcon = singleIcon;
        }

        @Override
        public String toString() {
            return "IconGroup(" + name + ")";
        }
    }
}
