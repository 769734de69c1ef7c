package com.huawei.draleria.launcher.views;

/**
 * Views helper
 */
public final class ViewsHelper {
}
