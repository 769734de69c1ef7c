/*
 * Declares DragUtils as a final class with no fields or methods.
 */
package com.huawei.draleria.settings.car.app.view;

public final class DragUtils {
}
