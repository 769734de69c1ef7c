package com.huawei.hiassistant.platform.base.bean;

/**
 * A client status entry of an Omt command. isBtPermissionAttention is non-empty when the dialog side
 * wants the Bluetooth connection state reported back.
 */
public class OmtClientStatus {
    private String isBtPermissionAttention;

    public String getIsBtPermissionAttention() {
        return isBtPermissionAttention;
    }
}
