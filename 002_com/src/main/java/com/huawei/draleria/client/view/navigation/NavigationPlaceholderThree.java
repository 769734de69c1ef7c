/*
 * Empty final class that declares no fields, constructors or methods.
 */
package com.huawei.draleria.client.view.navigation;

public final class NavigationPlaceholderThree {
}
