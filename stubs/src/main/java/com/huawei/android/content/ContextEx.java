/*
 * Stand-in for the maker's context helpers (com.huawei.android.content.ContextEx).
 */
package com.huawei.android.content;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.UserHandle;

public class ContextEx {
    private ContextEx() {
    }

    /** Starts the activity as the given user. */
    public static void startActivityAsUser(Context context, Intent intent, Bundle options, UserHandle user) {
        context.startActivityAsUser(intent, options, user);
    }
}
