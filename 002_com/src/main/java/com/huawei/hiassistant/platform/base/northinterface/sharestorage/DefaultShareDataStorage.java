package com.huawei.hiassistant.platform.base.northinterface.sharestorage;

/**
 * The storage in use until the host sets its own.
 */
public class DefaultShareDataStorage implements ShareDataStorage {
}
