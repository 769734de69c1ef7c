/*
 * Stand-in for the maker's app update SDK: what the store knows of a newer version.
 */
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

/**
 * A newer version of an app.
 */
public class ApkUpgradeInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
