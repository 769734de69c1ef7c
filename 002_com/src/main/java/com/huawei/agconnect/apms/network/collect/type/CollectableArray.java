/*
 * Fixes the type code at 2, so asJson always dispatches to the subclass's asJsonArray.
 */
package com.huawei.agconnect.apms.network.collect.type;

import com.google.gson.JsonArray;

public abstract class CollectableArray extends BaseCollectable {
    public CollectableArray() {
        super(2);
    }

    @Override
    public abstract JsonArray asJsonArray();
}
