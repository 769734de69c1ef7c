/*
 * Process-wide singleton holding one global e_2 object and a shared, thread-safe map from instance
 * tag to InstanceData.
 */
package com.huawei.hianalytics;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigManager {
  public static volatile ConfigManager instance;
  public static Map<String, InstanceData> appInstances = new ConcurrentHashMap<>();
  public e_2 globalConfig = new e_2();

  /**
   * Double-checked locking: the second null test inside the lock stops two racing threads from
   * each creating a manager.
   */
  public static ConfigManager getInstance() {
    if (instance == null) {
      synchronized (ConfigManager.class) {
        if (instance == null) {
          instance = new ConfigManager();
        }
      }
    }
    return instance;
  }

  /**
   * ConcurrentHashMap rejects null keys, so a null tag throws NullPointerException, and an unknown
   * tag yields null.
   */
  public InstanceData getInstanceData(String instanceTag) {
    return appInstances.get(instanceTag);
  }

  public e_2 getGlobalConfig() {
    if (this.globalConfig == null) {
      this.globalConfig = new e_2();
    }
    return this.globalConfig;
  }
}
