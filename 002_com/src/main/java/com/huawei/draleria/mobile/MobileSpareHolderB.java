/*
 * Empty final class with no members, holding no state or behavior.
 */
package com.huawei.draleria.mobile;

public final class MobileSpareHolderB {
}
