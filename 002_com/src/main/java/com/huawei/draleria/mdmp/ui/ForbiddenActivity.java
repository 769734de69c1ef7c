/*
 * Shows a full-screen notice whose layout depends on the "use_type" intent extra. "Not allow use"
 * shows the normal layout with one confirm button, and "Test use only" shows the test layout with
 * a confirm and a home button. onCreate binds the shared views first, and the chosen layout helper
 * then binds confirmButton; only after that is the shared click listener attached. Confirming
 * marks a user-initiated disconnect, returns the state manager to NORMAL, clears the connection
 * notification and closes the activity. onDestroy removes the class from ActivityOrderControl.
 */
package com.huawei.draleria.mdmp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huawei.draleria.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.listener.MiveniaState;
import com.huawei.draleria.theme.AbstractBaseThemeActivity;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import mivenia.MiveNiaValidator;
import mivenia.MiveniaStateManager;

import app.activityorder.ActivityOrderControl;
import app.connect.ConnectNotificationManager;
import app.util3.BroadcastWrapperUtil;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import com.huawei.hicar.common.CommonUtil;

public class ForbiddenActivity extends AbstractBaseThemeActivity {
    private TextView titleText;

    private HwTextView subtitleText;

    private HwButton confirmButton;

    private HwButton homeButton;

    private HwCheckBox checkBox;

    private HwColumnLinearLayout normalLayout;

    private HwColumnLinearLayout testLayout;

    /**
     * Shows the test layout and binds confirmButton to that layout's confirm button, along with
     * the home button that the caller wires up next. The title and subtitle are filled with the
     * app name.
     */
    private void showTestUseLayout() {
        updateLayoutVisibility(false);
        confirmButton = findViewById(R.id.forbidden_activity_confirm_button);
        confirmButton.setText(getResources().getString(R.string.forbidden_activity_string));
        homeButton = findViewById(R.id.forbidden_activity_home_button);
        homeButton.setText(getResources().getString(R.string.forbidden_activity_home_button));
        if (titleText != null) {
            titleText.setText(getResources().getString(R.string.forbidden_activity_title, CommonUtil.getAppNewName()));
        }
        if (subtitleText != null) {
            subtitleText.setText(getResources().getString(R.string.forbidden_activity_subtitle, CommonUtil.getAppNewName()));
        }
    }

    private void showNotAllowLayout() {
        updateLayoutVisibility(true);
        // In this layout, the confirm role goes to the button with the ban-app id rather than the
        // test layout's confirm id.
        confirmButton = findViewById(R.id.ban_app_activity_button);
        confirmButton.setText(getResources().getString(R.string.forbidden_activity_string));
        if (titleText != null) {
            titleText.setText(getResources().getString(R.string.more_app_layout_view_string_2, CommonUtil.getAppNewName()));
        }
        if (subtitleText != null) {
            subtitleText.setText(getResources().getString(R.string.forbidden_activity_string_2, CommonUtil.getAppNewName()));
        }
    }

    /**
     * Visibility values are View.VISIBLE (0) and View.GONE (8). True shows the normal layout and
     * hides the test one; false does the reverse. The check box's right-focus target follows the
     * visible layout's button. If any of the three views is missing, nothing changes.
     */
    private void updateLayoutVisibility(Boolean notAllowed) {
        if (normalLayout != null && testLayout != null && checkBox != null) {
            int testVisibility = 0;
            int normalVisibility = notAllowed.booleanValue() ? 0 : 8;
            if (notAllowed.booleanValue()) {
                testVisibility = 8;
            }
            int nextFocusId = R.id.ban_app_activity_button;
            if (!notAllowed.booleanValue()) {
                nextFocusId = R.id.forbidden_activity_home_button;
            }
            normalLayout.setVisibility(normalVisibility);
            testLayout.setVisibility(testVisibility);
            checkBox.setNextFocusRightId(nextFocusId);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle bundle) {
        DraleRiaLog.info("ForbiddenActivity ", "onCreate");
        super.onCreate(bundle);
        setShowWhenLocked(true);
        setFocusTag(":Focus PromptActivity ");
        setContentView(R.layout.forbidden_activity_layout);
        titleText = findViewById(R.id.ban_app_activity_title_text);
        subtitleText = findViewById(R.id.ban_app_activity_message_text);
        checkBox = findViewById(R.id.forbidden_activity_check_box);
        normalLayout = findViewById(R.id.forbidden_activity_normal_layout);
        testLayout = findViewById(R.id.forbidden_activity_test_layout);
        // The check box is hidden in both layouts, though updateLayoutVisibility still sets its
        // focus target.
        checkBox.setVisibility(View.GONE);
        Intent intent = getIntent();
        if (intent == null) {
            DraleRiaLog.warn("ForbiddenActivity ", "get intent failed.");
            finish();
            return;
        }
        String useType = IntentWrapperUtils.getStringExtra(intent, "use_type");
        // Each handled case binds confirmButton to its layout's button before the shared listener
        // below is attached.
        switch (useType) {
            case "Not allow use":
                showNotAllowLayout();
                break;
            case "Test use only":
                showTestUseLayout();
                homeButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
                homeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Home sends a HOME dock-click broadcast and calls stopAntiFaking on the
                        // validator before closing.
                        BroadcastWrapperUtil.sendDockClickBroadcast("HOME");
                        MiveNiaValidator.getInstance().stopAntiFaking();
                        ForbiddenActivity.this.finish();
                    }
                });
                break;
            default:
                break;
        }
        confirmButton.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming runs the same steps in both layouts.
                CommonUtil.setUserActiveDisconnect();
                MiveniaStateManager.getInstance().notifyStateChanged(MiveniaState.NORMAL);
                ConnectNotificationManager.getInstance().cleanNotification();
                ForbiddenActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The class, not this instance, is what gets removed from ActivityOrderControl.
        ActivityOrderControl.getInstance().removeActivity(getClass());
        super.onDestroy();
    }
}
