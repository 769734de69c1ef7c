package com.huawei.hiassistant.platform.base.northinterface.recognize;

/**
 * Receives the result of switching the real machine test mode.
 */
public interface RealMachineTestListener {
    /**
     * The switch is done.
     *
     * @param resultCode 0 on success, else an error code
     */
    void onSwitchResult(int resultCode);
}
