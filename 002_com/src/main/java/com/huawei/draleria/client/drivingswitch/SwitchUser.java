/*
 * Identifies which entry point asked to switch the driving scene; the factory picks the
 * implementation from it.
 */
package com.huawei.draleria.client.drivingswitch;

public enum SwitchUser {
    CAR_BLUETOOTH,
    CONTROLL_CENTER,
    MAP
}
