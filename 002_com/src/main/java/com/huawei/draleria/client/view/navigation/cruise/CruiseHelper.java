/*
 * Declares an empty final class with no members.
 */
package com.huawei.draleria.client.view.navigation.cruise;

public final class CruiseHelper {

}
