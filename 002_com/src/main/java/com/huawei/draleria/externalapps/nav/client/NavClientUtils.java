/*
 * Declares an empty final utility class with no members.
 */
package com.huawei.draleria.externalapps.nav.client;

public final class NavClientUtils {
}
