/*
 * Declares a final class named EmptyViewUtils that has no members.
 */
package com.huawei.draleria.mobile.views;

public final class EmptyViewUtils {
}
