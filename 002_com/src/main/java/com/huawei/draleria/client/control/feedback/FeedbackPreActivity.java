/*
 * Launches the feedback flow when the activity is created, then finishes the activity one second
 * later.
 */
package com.huawei.draleria.client.control.feedback;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.util3.DraleRiaLog;

import executor.BackgroundExecutor;
import feedback.FeedbackLauncher;

public class FeedbackPreActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DraleRiaLog.debug("FeedbackPreActivity ", ":onCreate");
        super.onCreate(savedInstanceState);
        FeedbackLauncher.startFeedback(this);
        // finish is posted with a 1000 ms delay on the background executor's handler rather than
        // called inside onCreate.
        BackgroundExecutor.getInstance().getHandler().postDelayed(this::finish, 1000L);
    }
}
