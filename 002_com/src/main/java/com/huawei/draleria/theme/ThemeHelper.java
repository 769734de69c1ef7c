/*
 * Final class with no members, so it provides nothing to call.
 */
package com.huawei.draleria.theme;

public final class ThemeHelper {}
