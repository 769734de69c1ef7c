package com.huawei.hicar.launcher.app.model;

import android.content.Intent;

/**
 * An item that the launcher shows with an icon and starts through its intent.
 */
public abstract class ItemInfoWithIcon {
    /**
     * The intent that starts the item.
     *
     * @return the intent, null when the item cannot be started
     */
    public abstract Intent getIntent();
}
