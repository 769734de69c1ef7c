/*
 * Declares an empty final class with no fields or methods.
 */
package com.huawei.draleria.systemui.dock.status.policy;

public final class ReservedPolicy {
}
