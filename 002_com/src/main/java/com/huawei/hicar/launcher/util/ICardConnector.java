/*
 * Declares a connection to a third-party app's card service: event name constants, callbacks
 * carrying an action and a Bundle, connection state, package and tag identity, and a list of
 * ongoing card ids with an ongoing flag.
 */
package com.huawei.hicar.launcher.util;

import android.os.Bundle;

import java.util.List;

public interface ICardConnector {
    public static final String COMMONEVENT_DRALERIA_REMOVECARD = "DraleRiaRemoveCard";
    public static final String COMMONEVENT_DRALERIA_START = "DraleRiaStarted";
    public static final String COMMONEVENT_DRALERIA_STOP = "DraleRiaStopped";
    public static final String DRALERIA_CALLBACK = "DraleRiaCallBack";
    public static final String DRALERIA_DEFAULT_CONNECOR_TAG = "";
    public static final String DRALERIA_EVENT_ONCHANGE = "DraleRiaEventChange";
    public static final String DRALERIA_EVENT_RESULT = "DraleRiaEventResult";

    void addOngoingCardId(List<Integer> list);

    void callBackApp(String action, Bundle bundle);

    void disconnect();

    List<Integer> getOngoingCardList();

    String getPackageName();

    String getTag();

    boolean isConnected();

    boolean isOngoing();

    void setOngoing(boolean ongoing);
}
