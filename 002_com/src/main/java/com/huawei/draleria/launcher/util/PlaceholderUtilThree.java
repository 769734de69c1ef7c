package com.huawei.draleria.launcher.util;

/**
 * 占位类
 */
public final class PlaceholderUtilThree {
}
