/*
 * Per-application identity (id, key, secret, name, version) plus two ServiceConfig slots, selected
 * by the exact type strings "oper" and "maint".
 */
package com.huawei.hianalytics;

import com.huawei.hianalytics.core.log.HiLog;

public class InstanceData {
  public String appId;
  public String appKey;
  public String appSecret;
  public String appName;
  public String versionName;
  public ServiceConfig operConfig;
  public ServiceConfig maintConfig;

  public ServiceConfig getConfig(String type) {
    if ("oper".equals(type)) {
      return this.operConfig;
    }
    if ("maint".equals(type)) {
      return this.maintConfig;
    }
    // Any other type, null included, logs a warning and returns null.
    HiLog.sw("HAID", "HiAnalyticsInstData.getConfig(type): wrong type!");
    return null;
  }
}
