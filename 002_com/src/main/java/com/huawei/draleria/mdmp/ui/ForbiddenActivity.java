package com.huawei.draleria.mdmp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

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

/**
 * Blocking prompt whose layout comes from the "use_type" extra: "Not allow use" or "Test use
 * only".
 */
public class ForbiddenActivity extends AbstractBaseThemeActivity {
    private TextView titleText;

    private HwTextView subtitleText;

    private HwButton confirmButton;

    private HwButton homeButton;

    private HwCheckBox checkBox;

    private HwColumnLinearLayout normalLayout;

    private HwColumnLinearLayout testLayout;

    /**
     * The test layout has its own confirm button and a home button. They are looked up after the
     * layout becomes visible.
     */
    private void showTestUseLayout() {
        updateLayoutVisibility(false);
        confirmButton = findViewById(2131362055);
        confirmButton.setText(getResources().getString(2131886453));
        homeButton = findViewById(2131361873);
        homeButton.setText(getResources().getString(2131887330));
        if (titleText != null) {
            titleText.setText(getResources().getString(2131887332, CommonUtil.getAppNewName()));
        }
        if (subtitleText != null) {
            subtitleText.setText(getResources().getString(2131887331, CommonUtil.getAppNewName()));
        }
    }

    private void showNotAllowLayout() {
        updateLayoutVisibility(true);
        confirmButton = findViewById(2131363080);
        confirmButton.setText(getResources().getString(2131886453));
        if (titleText != null) {
            titleText.setText(getResources().getString(2131886906, CommonUtil.getAppNewName()));
        }
        if (subtitleText != null) {
            subtitleText.setText(getResources().getString(2131886905, CommonUtil.getAppNewName()));
        }
    }

    /**
     * 0 is View.VISIBLE and 8 is View.GONE, so exactly one of the two layouts shows. The
     * checkbox's right focus moves to the button in the visible layout. Nothing changes if any of
     * the three views is missing.
     */
    private void updateLayoutVisibility(Boolean notAllowed) {
        if (normalLayout != null && testLayout != null && checkBox != null) {
            int testVisibility = 0;
            int normalVisibility = notAllowed.booleanValue() ? 0 : 8;
            if (notAllowed.booleanValue()) {
                testVisibility = 8;
            }
            int nextFocusId = 2131363080;
            if (!notAllowed.booleanValue()) {
                nextFocusId = 2131361873;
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
        setContentView(2131558457);
        titleText = findViewById(2131363514);
        subtitleText = findViewById(2131363512);
        checkBox = findViewById(2131362208);
        normalLayout = findViewById(2131362289);
        testLayout = findViewById(2131362291);
        // 8 is View.GONE.
        checkBox.setVisibility(8);
        Intent intent = getIntent();
        if (intent == null) {
            DraleRiaLog.warn("ForbiddenActivity ", "get intent failed.");
            finish();
            return;
        }
        String useType = IntentWrapperUtils.getStringExtra(intent, "use_type");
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
                        // Home sends the HOME dock broadcast and stops anti-fake validation before
                        // closing.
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
                // Confirm marks the disconnect as user-initiated, returns the anti-fake state to
                // NORMAL and clears the connection notification.
                CommonUtil.setUserActiveDisconnect();
                MiveniaStateManager.getInstance().notifyStateChanged(MiveniaState.NORMAL);
                ConnectNotificationManager.getInstance().cleanNotification();
                ForbiddenActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removed from ActivityOrderControl before super.onDestroy.
        ActivityOrderControl.getInstance().removeActivity(getClass());
        super.onDestroy();
    }
}
