/*
 * Declares an empty final class; with no constructor written, it stays instantiable.
 */
package com.huawei.draleria.mobile;

public final class MobileConstants {}
