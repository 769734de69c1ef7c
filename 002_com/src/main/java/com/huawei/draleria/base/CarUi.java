/*
 * Base for car UI parts: subclasses implement start and destroy, and the context stored by
 * setContext is read back through getContext.
 */
package com.huawei.draleria.base;

import android.content.Context;

public abstract class CarUi {
    private Context mContext;

    public abstract void destroy();

    public abstract void start();

    public Context getContext() {
        return this.mContext;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }
}
