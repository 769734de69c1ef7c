package com.huawei.hiassistant.platform.base.northinterface;

/**
 * The configuration of the SDK when its host gives none: every default of SdkConfig.
 */
public class DefaultSdkConfig implements SdkConfig {
}
