/*
 * Shows a blocking notice with a title, a message naming the app, and a button that counts down
 * from five seconds. Either a button press or the countdown reaching zero calls
 * restoreTasksToFront on ThirdPartyAppStatusManager and then finishes the activity. The press
 * cancels the timer first, so onFinish does not repeat the restore. The nested timer writes the
 * remaining seconds into the button label once a second, and onDestroy cancels it so it cannot
 * fire after the activity is gone.
 */
package com.huawei.draleria.mdmp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;

import androidx.annotation.Nullable;

import com.huawei.draleria.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.theme.AbstractBaseThemeActivity;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.status.ThirdPartyAppStatusManager;

import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;

public class BanAppActivity extends AbstractBaseThemeActivity {
    private HwTextView titleText;

    private HwTextView messageText;

    private HwButton button;

    private HwCheckBox checkBox;

    private CountTimer countTimer;

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        DraleRiaLog.info("BanAppActivity ", "onCreate");
        super.onCreate(bundle);
        // Lets the notice appear on top of the lock screen.
        setShowWhenLocked(true);
        setContentView(R.layout.forbidden_activity_layout);
        // The timer runs five seconds in total and ticks every second. It keeps a reference to
        // this activity so that onFinish can close it.
        countTimer = new CountTimer(5000L, 1000L, this);
        button = findViewById(R.id.ban_app_activity_button);
        // Formats the label with 5 so it shows the full countdown until the first tick replaces
        // it.
        button.setText(getResources().getQuantityString(R.plurals.download_app_progress_button_plurals, 2, 5));
        checkBox = findViewById(R.id.forbidden_activity_check_box);
        checkBox.setVisibility(View.GONE);
        titleText = findViewById(R.id.ban_app_activity_title_text);
        messageText = findViewById(R.id.ban_app_activity_message_text);
        titleText.setText(getResources().getString(R.string.ban_app_activity_string_2));
        messageText.setText(getResources().getString(R.string.ban_app_activity_string, CommonUtil.getAppNewName()));
        button.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DraleRiaLog.info("BanAppActivity ", "count down finished immediately.");
                // Cancelling first stops onFinish from calling restoreTasksToFront a second time
                // after this handler has already done so.
                if (countTimer != null) {
                    DraleRiaLog.info("BanAppActivity ", "cancel mCountTimer.");
                    countTimer.cancel();
                }
                ThirdPartyAppStatusManager.getInstance().restoreTasksToFront();
                BanAppActivity.this.finish();
            }
        });
        countTimer.start();
    }

    @Override
    protected void onDestroy() {
        // Without this, a pending onFinish could still restore tasks and call finish on an
        // activity already destroyed.
        if (countTimer != null) {
            DraleRiaLog.info("BanAppActivity ", "cancel mCountTimer.");
            countTimer.cancel();
        }
        super.onDestroy();
    }

    private class CountTimer extends CountDownTimer {
        private Activity activity;

        CountTimer(long millisInFuture, long countDownInterval, Activity activity) {
            super(millisInFuture, countDownInterval);
            this.activity = activity;
        }

        @Override
        public void onFinish() {
            DraleRiaLog.info("CountTimer ", "count down finished.");
            ThirdPartyAppStatusManager.getInstance().restoreTasksToFront();
            if (activity != null) {
                activity.finish();
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Rounds instead of truncating because ticks land a little after each whole second.
            // For example, 3998 ms gives 3.998, which rounds to 4 where a plain cast would show 3.
            int round = (int) Math.round(millisUntilFinished / 1000.0d);
            // Uses the remaining seconds as the quantity, so the plural form matches the number
            // shown.
            button.setText(getResources().getQuantityString(R.plurals.download_app_progress_button_plurals, round, round));
            DraleRiaLog.info("CountTimer ", "count down : " + round);
        }
    }
}
