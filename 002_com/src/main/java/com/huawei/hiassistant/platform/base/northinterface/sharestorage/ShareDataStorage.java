package com.huawei.hiassistant.platform.base.northinterface.sharestorage;

/**
 * Storage for data that the assistant shares with its host; the host may set its own through
 * ShareDataStorageManager.
 */
public interface ShareDataStorage {
}
