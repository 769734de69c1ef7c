/*
 * Empty final class with no members or behaviour.
 */
package com.huawei.hicar.services;

public final class ServicesMarker {
}
