package com.huawei.hicar.launcher.app.model;

import android.content.Intent;

import java.util.Optional;

/**
 * An item that the launcher shows with an icon and starts through its intent.
 */
public abstract class ItemInfoWithIcon {
    /**
     * The intent that starts the item.
     *
     * @return the intent, empty when the item cannot be started
     */
    public abstract Optional<Intent> getIntent();
}
