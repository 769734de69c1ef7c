/*
 * Full-screen banner view for the super privacy mode that shows a tip text and one of two button
 * rows: compact for mode 1 and full for any other mode, each row wired on first use.
 * setSuperPrivacyMode resets the label, picks and shows the row, then starts a roughly 15-second
 * countdown. Each countdown tick rewrites the visible button labels, and the end of the countdown
 * calls CommonUtil.setUserActiveDisconnect. The timer runs only while the view is attached to a
 * window, because attaching starts it and detaching cancels it. The full row's confirm button
 * saves and turns off the mode through SuperPrivacyModeManager and then notifies the
 * BtnClickListener, while the countdown buttons disconnect at once.
 */
package com.huawei.draleria.mdmp.privacymode;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DimenRes;

import app.router.UiHelper;

import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.animation.SpringMotion.DefaultType;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.deviceai.R;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;

import app.util3.DraleRiaLog;

import java.util.Locale;

import app.display6.CarDisplayUtils;

/**
 * 超级隐私模式横幅UI
 *
 */
public class SuperPrivacyModeLayout extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "SuperPrivacyModeLayout ";

    /**
     * Read once in initView; every dimension that goes through dimenFloat and dimenPx is scaled by
     * it, so it must be set before initBaseView runs.
     */
    private float fontScale = 1.0f;
    /**
     * Created lazily by startCountdown and reused by later calls; it is null before the first mode
     * is set and again after releaseViews.
     */
    private CountDownTimer countDownTimer;
    /**
     * Each row is null until it is first needed; setSuperPrivacyMode uses null to decide when to
     * look up and configure a row.
     */
    private HwColumnLinearLayout compactColumnLayout;
    private HwColumnLinearLayout fullColumnLayout;
    private HwButton compactButton;
    private HwButton fullButton;
    private TextView tipTextView;
    /**
     * Inserted twice into the tip template by setSuperPrivacyMode.
     */
    private String userName;
    private BtnClickListener btnClickListener;

    public SuperPrivacyModeLayout(Context context) {
        this(context, null);
    }

    public SuperPrivacyModeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperPrivacyModeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Restarts the countdown when the view joins a window after the timer exists;
     * CountDownTimer.start counts from the full 15,200 ms again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    /**
     * Cancelling on detach keeps onFinish from disconnecting while the banner is off screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * The full row's confirm button is the only path that turns the mode off and reports onAgree.
     * Both countdown buttons end the wait early with the same disconnect the timer performs on
     * finish. The countdown is cancelled first in both cases, so onFinish does not run afterwards.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int viewId = view.getId();
        if (viewId == R.id.super_privacymode_confirm_btn) {
            cancelCountdown();
            SuperPrivacyModeManager.getInstance().saveAndDisableMode();
            if (btnClickListener != null) {
                btnClickListener.onAgree();
            }
        } else if (viewId == R.id.comp_super_privacymode_confirm_btn
                || viewId == R.id.full_super_privacymode_confirm_btn) {
            cancelCountdown();
            CommonUtil.setUserActiveDisconnect();
        }
    }

    /**
     * Wires the full row: the confirm button gets an end margin and the countdown button a start
     * margin, and both share one scaled text size and a spring touch effect. getQuantityString
     * uses 15 both to pick the plural form and as the format argument, so the label starts at 15
     * seconds.
     */
    private void initFullLayout() {
        fullColumnLayout = findViewById(R.id.super_privacymode_full_layout);
        setConfigInColumnLinearLayout(fullColumnLayout);
        HwButton confirmBtn = findViewById(R.id.super_privacymode_confirm_btn);
        confirmBtn.setOnClickListener(this);
        confirmBtn.setOnTouchListener(new SpringMotion(DefaultType.LIGHT));
        UiHelper.setHorizontalMargins(confirmBtn, 0, dimenPx(R.dimen.super_privacymode_confirm_btn_margin_end));
        float confirmBtnTextSize = dimenFloat(R.dimen.super_privacymode_confirm_btn_text_size);
        setButtonAutoText(confirmBtn, confirmBtnTextSize);
        fullButton = findViewById(R.id.full_super_privacymode_confirm_btn);
        UiHelper.setHorizontalMargins(fullButton, dimenPx(R.dimen.super_privacymode_button_margin_start), 0);
        setButtonAutoText(fullButton, confirmBtnTextSize);
        fullButton.setOnClickListener(this);
        fullButton.setOnTouchListener(new SpringMotion(DefaultType.LIGHT));
        Resources resources = getContext().getResources();
        fullButton.setText(resources.getQuantityString(R.plurals.super_privacymode_timer_second, 15, 15));
    }

    private void startCountdown() {
        // This creates the timer once. It starts counting here if the banner is already in a window,
        // otherwise in onAttachedToWindow, and stops on detach, so the countdown runs only while the
        // banner is in a window.
        if (countDownTimer == null) {
            // 15,200 ms with a 1,000 ms interval: the extra 200 ms makes the first tick's
            // whole-second value 15 (15200 / 1000) instead of 14, so the label counts down from
            // 15.
            countDownTimer = new CountDownTimer(15200, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    dispatchTick(SuperPrivacyModeLayout.this, millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    // Time ran out without a button press, so this runs the same disconnect as the
                    // countdown buttons.
                    CommonUtil.setUserActiveDisconnect();
                }
            };
        }
        if (isAttachedToWindow()) {
            countDownTimer.start();
        }
    }

    /**
     * Inflates the banner into this view and applies scaled paddings, margins and text sizes. Unit
     * 0 in setTextSize is TypedValue.COMPLEX_UNIT_PX, so the scaled values are used as raw pixels.
     */
    private void initBaseView() {
        LayoutInflater.from(getContext()).inflate(R.layout.super_privacymode_layout, this, true);
        View root = findViewById(R.id.super_privacymode_root_layout);
        root.setPadding(dimenPx(R.dimen.emui_dimens_max_start), 0, dimenPx(R.dimen.emui_dimens_max_end), 0);
        View contentLayout = findViewById(R.id.super_privacymode_content_layout);
        contentLayout.setPadding(0,
                dimenPx(R.dimen.super_privacymode_window_content_padding_top),
                0,
                dimenPx(R.dimen.super_privacymode_window_content_padding_bottom));
        TextView tipTitleTv = findViewById(R.id.super_privacymode_tip_title_tv);
        UiHelper.setMargins(tipTitleTv, 0, dimenPx(R.dimen.super_privacymode_tip_title_margin_top),
                0, dimenPx(R.dimen.super_privacymode_tip_title_margin_bottom));
        tipTitleTv.setTextSize(0, dimenFloat(R.dimen.super_privacymode_tip_title_text_size));
        tipTextView = findViewById(R.id.super_privacymode_tip_tv);
        tipTextView.setTextSize(0, dimenFloat(R.dimen.super_privacymode_tip_text_size));
    }

    /**
     * Only the compact row's countdown button is wired here, with the same text size and touch
     * effect as the full row but no margin; its label also starts at 15 seconds.
     */
    private void initCompactLayout() {
        compactColumnLayout = findViewById(R.id.super_privacymode_compact_layout);
        setConfigInColumnLinearLayout(compactColumnLayout);
        compactButton = findViewById(R.id.comp_super_privacymode_confirm_btn);
        setButtonAutoText(compactButton, dimenFloat(R.dimen.super_privacymode_confirm_btn_text_size));
        compactButton.setOnClickListener(this);
        compactButton.setOnTouchListener(new SpringMotion(DefaultType.LIGHT));
        Resources resources = getContext().getResources();
        compactButton.setText(resources.getQuantityString(R.plurals.super_privacymode_timer_second, 15, 15));
    }

    /**
     * Runs from every constructor; the scale factor is read before inflating because
     * initBaseView's dimensions depend on it.
     */
    private void initView() {
        DraleRiaLog.info(TAG, " initView");
        userName = CommonUtil.getAppNameSecond();
        fontScale = CarDisplayUtils.getScaleFactor(getContext());
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        initBaseView();
    }

    /**
     * Static bridge from the anonymous timer to this view's instance method.
     */
    static void dispatchTick(SuperPrivacyModeLayout layout, long millisUntilFinished) {
        layout.postTick(millisUntilFinished);
    }

    /**
     * Drops ticks once the view has left its window; otherwise it posts the text change to the
     * view's message queue, so the update runs on the thread that owns the view.
     */
    private void postTick(long millisUntilFinished) {
        if (!isAttachedToWindow()) {
            return;
        }
        post(() -> onTickUpdate(millisUntilFinished));
    }

    private void onTickUpdate(long millisUntilFinished) {
        updateButtonText(millisUntilFinished);
    }

    private float dimenFloat(@DimenRes int dimenId) {
        return CarDisplayUtils.getScaledDimension(getContext(), fontScale, dimenId);
    }

    /**
     * Truncates the scaled value toward zero, so 12.8 becomes 12 px.
     */
    private int dimenPx(@DimenRes int dimenId) {
        return (int) dimenFloat(dimenId);
    }

    private void setButtonAutoText(HwButton button, float textSize) {
        if (button == null) {
            return;
        }
        button.setAutoTextInfo(1, 1, 0);
        button.setAutoTextSize(0, textSize);
    }

    /**
     * Converts the remaining time to whole seconds by integer division, so 14,999 ms gives 14. It
     * rewrites only the buttons whose row exists and is VISIBLE; a hidden or unbuilt row keeps its
     * old label.
     */
    private void updateButtonText(long millisUntilFinished) {
        int seconds = (int) (millisUntilFinished / 1000);
        Resources resources = getContext().getResources();
        String waitingText = resources.getQuantityString(R.plurals.super_privacymode_timer_second, seconds, seconds);
        if (fullButton != null && fullColumnLayout != null
                && fullColumnLayout.getVisibility() == View.VISIBLE) {
            fullButton.setText(waitingText);
        }
        if (compactButton == null || compactColumnLayout 
                == null || compactColumnLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        compactButton.setText(waitingText);
    }

    /**
     * Sizes the column grid from the raw car display width, height and density; a null row is
     * ignored.
     */
    private void setConfigInColumnLinearLayout(HwColumnLinearLayout columnLayout) {
        if (columnLayout == null) {
            return;
        }
        columnLayout.configureColumn(CarDisplayUtils.getRawWidth(),
                CarDisplayUtils.getRawHeight(), CarDisplayUtils.getCarDisplayDensity());
    }

    /**
     * Stops the timer without discarding it, so a later startCountdown or attach can restart it.
     */
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Drops the references this view holds, including the timer and the listener, but does not
     * cancel the timer itself; the window manager's hide paths call cancelCountdown before this.
     */
    public void releaseViews() {
        countDownTimer = null;
        compactColumnLayout = null;
        fullColumnLayout = null;
        compactButton = null;
        fullButton = null;
        tipTextView = null;
        btnClickListener = null;
    }

    /**
     * Steps run in this order: cancel the running countdown, reset the currently visible row's
     * label to 15 s (15000 / 1000), set the tip, make sure the chosen row exists, swap visibility,
     * and restart the countdown.
     */
    public void setSuperPrivacyMode(int modeType) {
        DraleRiaLog.info(TAG, "setSuperPrivacyMode : " + modeType);
        cancelCountdown();
        updateButtonText(15000);
        boolean isCompact = modeType == 1;
        int tipResId = isCompact ? R.string.super_privacymode_compact_tip : R.string.super_privacymode_full_tip;
        Context ctx = getContext();
        // Locale.ROOT keeps locale-specific formatting rules out of the template substitution.
        tipTextView.setText(String.format(Locale.ROOT, ctx.getString(tipResId), userName, userName));
        if (isCompact) {
            if (compactColumnLayout == null) {
                initCompactLayout();
            }
            if (compactColumnLayout != null) {
                compactColumnLayout.setVisibility(View.VISIBLE);
            }
            if (fullColumnLayout != null) {
                fullColumnLayout.setVisibility(View.GONE);
            }
        } else {
            if (fullColumnLayout == null) {
                initFullLayout();
            }
            if (compactColumnLayout != null) {
                compactColumnLayout.setVisibility(View.GONE);
            }
            if (fullColumnLayout != null) {
                fullColumnLayout.setVisibility(View.VISIBLE);
            }
        }
        startCountdown();
    }

    public void setBtnClickListener(BtnClickListener clickListener) {
        btnClickListener = clickListener;
    }

    /**
     * 横幅的按钮点击接口
     *
     */
    public interface BtnClickListener {
        /**
         * 点击确定按钮
         */
        void onAgree();
    }
}
