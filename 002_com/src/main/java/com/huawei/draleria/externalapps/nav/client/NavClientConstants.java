/*
 * An empty final class; it declares no constants or other members.
 */
package com.huawei.draleria.externalapps.nav.client;

public final class NavClientConstants {
}
