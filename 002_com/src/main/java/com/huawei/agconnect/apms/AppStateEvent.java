package com.huawei.agconnect.apms;

import java.util.EventObject;

/**
 * A change of the app's foreground state; its source is the {@link AppStateMonitor}.
 */
public class AppStateEvent extends EventObject {
    public AppStateEvent(AppStateMonitor source) {
        super(source);
    }
}
