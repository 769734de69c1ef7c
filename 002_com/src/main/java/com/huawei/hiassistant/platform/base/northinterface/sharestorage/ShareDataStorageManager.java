/*
 * Holds one process-wide ShareDataStorage, starting with a DefaultShareDataStorage built with the
 * singleton and replaceable through the setter, so later getShareDataStorage calls see the
 * replacement.
 */
package com.huawei.hiassistant.platform.base.northinterface.sharestorage;

public class ShareDataStorageManager {
    private ShareDataStorage shareDataStorage = new DefaultShareDataStorage();

    private ShareDataStorageManager() {
    }

    public static ShareDataStorageManager getInstance() {
        return SingleTon.INSTANCE;
    }

    public ShareDataStorage getShareDataStorage() {
        return this.shareDataStorage;
    }

    /**
     * There is no null check, so passing null makes getShareDataStorage return null.
     */
    public void setShareDataStorage(ShareDataStorage shareDataStorage) {
        this.shareDataStorage = shareDataStorage;
    }

    private static class SingleTon {
        private static final ShareDataStorageManager INSTANCE = new ShareDataStorageManager();

        private SingleTon() {
        }
    }
}
