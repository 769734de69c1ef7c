/*
 * Stand-in for the system UI shared library's utilities (com.android.systemui.shared.recents.utilities.Utilities).
 */
package com.android.systemui.shared.recents.utilities;

import android.os.Handler;
import android.os.Message;

public class Utilities {
    private Utilities() {
    }

    /**
     * Posts the runnable at the front of the handler's queue as an asynchronous message, so it
     * runs ahead of queued work and is not held back by sync barriers.
     *
     * @param handler target handler
     * @param runnable work to run
     */
    public static void postAtFrontOfQueueAsynchronously(Handler handler, Runnable runnable) {
        Message message = Message.obtain(handler, runnable);
        message.setAsynchronous(true);
        handler.sendMessageAtFrontOfQueue(message);
    }
}
