/*
 * A LinearLayout for a navigation cruise card that shows current speed, the nearest electronic eye
 * entry, a restriction notice and a voice mute/play toggle, all from Bundles passed to updateUI.
 * updateUI stores the bundle, then runs the restriction, electronic eye, rate, voice and click
 * steps in that order; the rate step reads the ruleType that the eye step sets, and both read
 * restrictionShowing. When restriction text is present, the restriction layout stays up for 10
 * seconds under a CountDownTimer, then the flag turns false and the stored bundle is replayed
 * through updateUI. Child views are bound in onFinishInflate, so updates must come after
 * inflation.
 */
package com.huawei.draleria.client.view.navigation.cruise;

import app.navigation.NavigationUtils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.client.view.navigation.NavigationCardView;
import com.huawei.draleria.common.view.CircleImageView;
import com.huawei.draleria.common.view.ElecEyeTextView;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

import app.thread.TaskExecutor;

import app.util3.BundleUtils2;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.List;
import com.huawei.hicar.common.CommonUtil;

public class CruiseView extends LinearLayout {
    private LottieAnimationView electronicEyeAnimation;

    private TextView tipText;

    private CircleImageView cruiseIcon;

    private ElecEyeTextView rateLimitText;

    private TextView currentRateText;

    private TextView rateUnitText;

    private TextView distanceText;

    private TextView detailsText;

    private ImageView voiceButton;

    private TextView restrictionText;

    private LinearLayout restrictionLayout;

    private RelativeLayout eyeInfoLayout;

    private LinearLayout rateLayout;

    /**
     * -1 means no rule; otherwise it is the "type" of the first eye entry, which picks the icon in
     * updateRuleIcon and decides whether updateRate treats limitRate as active (only for 0).
     */
    private int ruleType = -1;

    /**
     * Both unit fields keep the last non-empty unit received, so an update that omits a unit
     * reuses the previous one.
     */
    private String distanceUnit = "";

    private String rateUnit = "";

    /**
     * 0 shows the auto icon and a tap sends mute; any other value shows the mute icon and a tap
     * sends play.
     */
    private int voiceState;

    /**
     * Starts true so the first restriction text is shown; the timer's onFinish clears it and
     * resetRestrictions sets it again.
     */
    private boolean restrictionShowing = true;
    /**
     * Non-null only while a countdown runs, which stops a second timer from starting.
     */
    private CountDownTimer restrictionTimer = null;

    /**
     * Holds the last bundle so the timer's onFinish can replay it; clearBundle nulls it to skip
     * that replay.
     */
    private Bundle cruiseBundle = null;
    /**
     * Both action bundles keep the last non-null value received and may stay null if none was ever
     * sent.
     */
    private Bundle playBundle = null;
    private Bundle muteBundle = null;

    /**
     * Loop flag: while true, the end listener restarts the flash animator.
     */
    private boolean animationRunning = false;

    private AnimatorSet flashAnimator;

    private ViewGroup parentLayout = null;

    public CruiseView(@NonNull Context context) {
        super(context);
    }

    public CruiseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CruiseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void refreshBundle(Bundle bundle) {}

    /**
     * Inflates the animator lazily on first use and targets the overspeed view; if the resource is
     * not an AnimatorSet, flashAnimator stays null and only the flag is set.
     */
    private void startFlashAnimation() {
        if (flashAnimator == null) {
            if (AnimatorInflater.loadAnimator(
                            getContext(), R.animator.electronic_eye_flash_animator)
                    instanceof AnimatorSet) {
                flashAnimator = (AnimatorSet)
                        AnimatorInflater.loadAnimator(
                                getContext(), R.animator.electronic_eye_flash_animator);
                flashAnimator.setTarget(findViewById(R.id.electronic_eye_overspeed));
                flashAnimator.addListener(
                        new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);
                                // cancel() also fires onAnimationEnd, so stopFlashAnimation clears
                                // the flag before cancelling to keep this from restarting the
                                // loop.
                                if (animationRunning) {
                                    flashAnimator.start();
                                }
                            }
                        });
            }
        }
        // Repeated overspeed updates reach here while the loop is already running; this guard
        // keeps the animation from restarting mid-flash.
        if (!animationRunning) {
            animationRunning = true;
            if (flashAnimator != null) {
                flashAnimator.start();
            }
        }
    }

    /**
     * Types 0 and 2 show the limit text and types 1, 3, 4, 5 and 6 show an icon; any other value,
     * including -1, only logs and leaves visibility unchanged. For type 0 the limit number is
     * filled in later by updateRate.
     */
    private void updateRuleIcon() {
        switch (ruleType) {
            case 0:
                cruiseIcon.setVisibility(GONE);
                rateLimitText.setVisibility(VISIBLE);
                break;
            case 1:
                rateLimitText.setVisibility(GONE);
                cruiseIcon.setVisibility(VISIBLE);
                cruiseIcon.setImageResource(R.drawable.ic_navi_cruise_traffic);
                break;
            case 2:
                cruiseIcon.setVisibility(GONE);
                rateLimitText.setVisibility(VISIBLE);
                rateLimitText.setTextWithType(
                        getContext().getString(R.string.no_speed_limit_text), 1);
                rateLimitText.setTextSizeWithUnit(1, 16.0F);
                break;
            case 3:
                rateLimitText.setVisibility(GONE);
                cruiseIcon.setVisibility(VISIBLE);
                cruiseIcon.setImageResource(R.drawable.ic_navi_cruise_red_light);
                break;
            case 4:
                rateLimitText.setVisibility(GONE);
                cruiseIcon.setVisibility(VISIBLE);
                cruiseIcon.setImageResource(R.drawable.ic_navi_cruise_bingxian);
                break;
            case 5:
            case 6:
                rateLimitText.setVisibility(GONE);
                cruiseIcon.setVisibility(VISIBLE);
                cruiseIcon.setImageResource(R.drawable.ic_navi_cruise_mobile);
                break;
            default:
                DraleRiaLog.info("CruiseView", " break rule type: " + ruleType);
                break;
        }
    }

    private void stopFlashAnimation() {
        animationRunning = false;
        if (flashAnimator != null) {
            flashAnimator.cancel();
        }
    }

    private void jumpToUri(String uriStr, View view) {
        DraleRiaLog.info("CruiseView", " on cruise view click jump uri is: " + uriStr);
        if (parentLayout instanceof NavigationCardView) {
            ((NavigationCardView) parentLayout).initCardClickReporter();
        }
        Intent intent = new Intent();
        String fluentPkg = NavigationUtils.getDefaultNavigationPackage();
        if (!TextUtils.isEmpty(fluentPkg)) {
            // The package is set only when one is known; otherwise any app that handles the URI
            // may resolve it.
            intent.setPackage(fluentPkg);
        }
        intent.setData(Uri.parse(uriStr + "&sourceApplication=draleria.zhixing.amap"));
        // Required because the activity is started from the application context rather than from
        // an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        IntentExEx.addHwFlags(intent, 16);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    private void sendMuteCallBack() {
        ThirdAppControllerUtil.callBack(
                NavigationUtils.getDefaultNavigationPackage(), muteBundle, "DraleRiaCallBack");
    }

    private void sendPlayCallBack() {
        ThirdAppControllerUtil.callBack(
                NavigationUtils.getDefaultNavigationPackage(), playBundle, "DraleRiaCallBack");
    }

    /**
     * Flips the icon and state at once, then sends the stored action off the UI thread. The next
     * updateVoice overwrites voiceState from the bundle.
     */
    private void onVoiceClick(View view) {
        if (parentLayout instanceof NavigationCardView) {
            ((NavigationCardView) parentLayout).initCardClickReporter();
        }
        if (voiceState == 0) {
            DraleRiaLog.info("CruiseView", "to mute");
            voiceButton.setImageResource(R.drawable.ic_voice_mute);
            voiceState = 1;
            TaskExecutor.getInstance().submit(() -> sendMuteCallBack());
        } else {
            DraleRiaLog.info("CruiseView", "to play");
            voiceButton.setImageResource(R.drawable.ic_voice_auto);
            voiceState = 0;
            TaskExecutor.getInstance().submit(() -> sendPlayCallBack());
        }
    }

    /**
     * Registers a click only when "startPhoneIntent" is non-empty; otherwise any earlier listener
     * stays in place.
     */
    private void setCruiseOnclick(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String uriStr = BundleUtils2.getString(bundle, "startPhoneIntent");
        if (TextUtils.isEmpty(uriStr)) {
            return;
        }
        setOnClickListener(
                view -> {
                    jumpToUri(uriStr, view);
                });
    }

    /**
     * A negative currentRate shows "--" with no unit, and a negative limitRate means no limit.
     * With limit 60: 72 >= 72.0 gives the warning colour and flashing; 65 gives the warning colour
     * without flashing; 60 gives the primary colour.
     */
    private void updateRateView(int currentRate, String rateUnit, int limitRate) {
        int color;
        boolean isOverSpeed = false;
        if (currentRate < 0) {
            color = CommonUtil.getThemeColor(getContext(), android.R.attr.textColorPrimary);
            currentRateText.setText("--");
            rateUnitText.setText("");
        } else {
            if (limitRate < 0) {
                color = CommonUtil.getThemeColor(getContext(), android.R.attr.textColorPrimary);
            } else if (currentRate >= (limitRate * 1.2F)) {
                color = getContext().getColor(R.color.cruise_warning_color);
                isOverSpeed = true;
            } else if (currentRate <= limitRate) {
                color = CommonUtil.getThemeColor(getContext(), android.R.attr.textColorPrimary);
            } else {
                color = getContext().getColor(R.color.cruise_warning_color);
            }
            currentRateText.setText(String.valueOf(currentRate));
            rateUnitText.setText(rateUnit);
        }
        currentRateText.setTextColor(color);
        rateUnitText.setTextColor(color);
        if (isOverSpeed) {
            startFlashAnimation();
        } else {
            stopFlashAnimation();
        }
    }

    /**
     * Resets ruleType first, so any early return leaves it at -1 and updateRate then ignores the
     * limit.
     */
    private void updateElectronicEye(Bundle bundle) {
        ruleType = -1;
        List<Bundle> infoList = BundleUtils2.getParcelableArrayList(bundle, "electronicEyeInfoList");
        if (infoList == null || infoList.size() == 0) {
            // If restriction text exists while the restriction phase is active, the restriction
            // layout stays up instead of the no-eye screen.
            if (TextUtils.isEmpty(bundle.getString("restrictionInfo")) || !restrictionShowing) {
                DraleRiaLog.info("CruiseView", "no electronic eye");
                showNoElectronicEye();
            }
            return;
        }
        // While the restriction phase is active, the eye details are withheld; the timer's replay
        // shows them later.
        if (restrictionShowing) {
            DraleRiaLog.info("CruiseView", "restrictions is showing");
            return;
        }
        electronicEyeAnimation.setVisibility(GONE);
        if (electronicEyeAnimation.isAnimating()) {
            electronicEyeAnimation.cancelAnimation();
        }
        // Reads the same key again; the emptiness check repeats the one above.
        List<Bundle> infos = BundleUtils2.getParcelableArrayList(bundle, "electronicEyeInfoList");
        if (infos == null || infos.size() == 0) {
            return;
        }
        // 显示距离最近的电子眼信息
        ruleType = BundleUtils2.getInt(infos.get(0), "type");
        String unit = BundleUtils2.getString(infos.get(0), "unit");
        distanceUnit = TextUtils.isEmpty(unit) ? distanceUnit : unit;
        eyeInfoLayout.setVisibility(VISIBLE);
        rateLayout.setVisibility(VISIBLE);
        restrictionLayout.setVisibility(GONE);
        updateRuleIcon();
        // The integer distance is followed by the last known distance unit.
        String distance = BundleUtils2.getInt(infos.get(0), "distance") + distanceUnit;
        DraleRiaLog.info("CruiseView", "distanceText:" + distance);
        distanceText.setVisibility(VISIBLE);
        detailsText.setVisibility(VISIBLE);
        tipText.setVisibility(GONE);
        distanceText.setText(distance);
        String details = BundleUtils2.getString(infos.get(0), "details");
        detailsText.setText(details);
    }

    /**
     * Switches to the idle state: the animation and tip are shown, eye details and the restriction
     * layout are hidden, and the rate is reset to "--".
     */
    private void showNoElectronicEye() {
        electronicEyeAnimation.setVisibility(View.VISIBLE);
        if (!electronicEyeAnimation.isAnimating()) {
            electronicEyeAnimation.playAnimation();
        }
        cruiseIcon.setVisibility(View.GONE);
        tipText.setVisibility(View.VISIBLE);
        rateLimitText.setVisibility(View.GONE);
        distanceText.setVisibility(View.GONE);
        detailsText.setVisibility(View.GONE);
        eyeInfoLayout.setVisibility(View.VISIBLE);
        rateLayout.setVisibility(View.VISIBLE);
        restrictionLayout.setVisibility(View.GONE);
        tipText.setText(R.string.navi_cruise_not_in_radar);
        // Passing -1 also stops any overspeed flashing.
        updateRateView(-1, null, 0);
    }

    /**
     * If "rate" is missing, the rate views keep their last values.
     */
    private void updateRate(Bundle bundle) {
        Bundle rateBundle = bundle.getBundle("rate");
        if (rateBundle == null) {
            DraleRiaLog.info("CruiseView", "rate is null");
            return;
        }
        int currentRate = BundleUtils2.getInt(rateBundle, "currentRate");
        int limitRate = BundleUtils2.getInt(rateBundle, "limitRate");
        String unit = BundleUtils2.getString(rateBundle, "unit");
        rateUnit = TextUtils.isEmpty(unit) ? rateUnit : unit;
        DraleRiaLog.info(
                "CruiseView", "currentRate:" + currentRate + " limitRate:" + limitRate);
        if (ruleType == 0) {
            // 限速
            updateRateView(currentRate, rateUnit, limitRate);
            String limitRateStr = String.valueOf(limitRate);
            rateLimitText.setTextWithType(limitRateStr, 0);
            float textSize = 25;
            // 字体太长重新调节
            if (limitRateStr.length() >= 3) {
                textSize = 20;
            }
            rateLimitText.setTextSizeWithUnit(1, textSize);
        } else {
            updateRateView(currentRate, rateUnit, -1);
        }
    }

    /**
     * The layout switch happens on every call while the phase is active and text is present, but
     * the timer starts only once. It starts even when the text is empty and still ends the phase
     * after 10 seconds.
     */
    private void showRestrictionInfo(Bundle bundle) {
        String restrictionInfo = BundleUtils2.getString(bundle, "restrictionInfo");
        if (!TextUtils.isEmpty(restrictionInfo) && restrictionShowing) {
            eyeInfoLayout.setVisibility(View.GONE);
            rateLayout.setVisibility(View.GONE);
            restrictionLayout.setVisibility(View.VISIBLE);
        }

        if (!restrictionShowing || restrictionTimer != null) {
            return;
        }
        DraleRiaLog.info("CruiseView", "display restrictions info begin");
        restrictionText.setText(restrictionInfo);
        restrictionTimer =
                new CountDownTimer(10 * 1000, 1 * 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {}

                    @Override
                    public void onFinish() {
                        DraleRiaLog.info("CruiseView", "display restrictions info end");
                        // The flag is cleared before the replay so that updateUI takes the eye
                        // path and does not start another timer.
                        restrictionShowing = false;
                        eyeInfoLayout.setVisibility(View.VISIBLE);
                        rateLayout.setVisibility(View.VISIBLE);
                        restrictionLayout.setVisibility(View.GONE);
                        if (cruiseBundle != null) {
                            updateUI(cruiseBundle);
                        }
                        restrictionTimer = null;
                    }
                };
        restrictionTimer.start();
    }

    private void updateVoice(Bundle bundle) {
        // A missing "voicePlay" resets the state to 0 but keeps the previously stored actions.
        Bundle voicePlayBundle = bundle.getBundle("voicePlay");
        voiceState = voicePlayBundle != null ? voicePlayBundle.getInt("state") : 0;
        Bundle playBundle = voicePlayBundle != null ? voicePlayBundle.getBundle("playAction") : null;
        if (playBundle != null) {
            this.playBundle = playBundle;
        }
        Bundle muteBundle = voicePlayBundle != null ? voicePlayBundle.getBundle("muteAction") : null;
        if (muteBundle != null) {
            this.muteBundle = muteBundle;
        }

        DraleRiaLog.info("CruiseView",
                " playAction is: " + playBundle + " muteAction is: " + muteBundle);

        if (voiceState == 0) {
            voiceButton.setImageResource(R.drawable.ic_voice_auto);
        } else {
            voiceButton.setImageResource(R.drawable.ic_voice_mute);
        }
        // The listener is reassigned on every update, which is harmless because it reads the
        // current state fields.
        voiceButton.setOnClickListener(view -> onVoiceClick(view));
    }

    /**
     * A null bundle is ignored and the last shown state stays on screen.
     */
    public void updateUI(Bundle bundle) {
        if (bundle == null) {
            DraleRiaLog.info("CruiseView", "upDateUI bundle is null");
            return;
        }
        cruiseBundle = bundle;
        refreshBundle(cruiseBundle);
        showRestrictionInfo(cruiseBundle);
        // This step must run before updateRate, because updateRate reads the ruleType it sets.
        updateElectronicEye(cruiseBundle);
        updateRate(cruiseBundle);
        updateVoice(cruiseBundle);
        setCruiseOnclick(cruiseBundle);
    }

    /**
     * Binds every child that the update methods use without null checks.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cruiseIcon = findViewById(R.id.cruise_icon);
        distanceText = findViewById(R.id.cruise_distance);
        detailsText = findViewById(R.id.cruise_details);
        electronicEyeAnimation = findViewById(R.id.electronic_eye_animation);
        tipText = findViewById(R.id.cruise_tip);
        rateLimitText = findViewById(R.id.cruise_rate_limit);
        currentRateText = findViewById(R.id.cruise_current_rate);
        rateUnitText = findViewById(R.id.cruise_rate_unit);
        voiceButton = findViewById(R.id.voice_button);
        restrictionText = findViewById(R.id.restriction_text);
        restrictionLayout = findViewById(R.id.electronic_eye_restriction);
        eyeInfoLayout = findViewById(R.id.electronic_eye_info);
        rateLayout = findViewById(R.id.electronic_eye_rate);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        if (getVisibility() != VISIBLE) {
            if (electronicEyeAnimation.isAnimating()) {
                electronicEyeAnimation.cancelAnimation();
            }
        }
    }

    /**
     * 重新进入限行信息显示状态，并显示无电子眼界面
     *
     * @param restrictionInfo String
     */
    public void resetRestrictions(String restrictionInfo) {
        // A running timer is not cancelled; if one is active, its onFinish will clear the flag
        // again.
        restrictionShowing = true;
        showNoElectronicEye();
    }

    /**
     * After this, a finishing restriction timer no longer replays old data.
     */
    public void clearBundle() {
        cruiseBundle = null;
    }

    /**
     * The parent is used only to report card clicks, and only when it is a NavigationCardView.
     */
    public void setParentLayout(ViewGroup parentLayout) {
        this.parentLayout = parentLayout;
    }

}
