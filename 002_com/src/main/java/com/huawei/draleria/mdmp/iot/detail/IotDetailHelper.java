/*
 * Declares an empty final class in this package, with no members.
 */
package com.huawei.draleria.mdmp.iot.detail;

public final class IotDetailHelper {
}
