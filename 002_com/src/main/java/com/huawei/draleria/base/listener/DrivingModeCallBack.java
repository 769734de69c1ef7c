/*
 * Single-method callback reporting a new driving mode as an int.
 */
package com.huawei.draleria.base.listener;

public interface DrivingModeCallBack {
    void onDrivingModeChanged(int mode);
}
