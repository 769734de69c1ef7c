/*
 * Renders a navigation app's familiar-mode card from the Bundles that app reports, and sends the
 * user's card actions back to it. onFinishInflate binds the child views and sizes the info
 * container. setFamiliarCard sets the package that the map image getter and every action callback
 * use. updateUi stores the bundle and runs the section updaters in order, while onReportData shows
 * the tip state with the current speed. A restriction banner first runs a 10-second countdown that
 * holds back electronic-eye info, then replays the stored bundle. Exit, mute and play taps go to
 * the app through ThirdAppControllerUtil on a TaskExecutor worker.
 */
package com.huawei.draleria.client.view.navigation.familiar;

import app.navigation.NavigationUtils;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.view.navigation.NavigationCardView;
import com.huawei.draleria.common.view.CircleImageView;
import com.huawei.draleria.common.view.ElecEyeTextView;
import com.huawei.draleria.common.view.NavTrafficView;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

import app.thread.TaskExecutor;

import app.util3.BundleUtils2;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import app.map.image.MapImageGetter;
import com.huawei.hicar.common.CommonUtil;

/**
 * 顺路模式卡片自定义布局
 */
public class FamiliarView extends LinearLayout {
    private static final String TAG = "FamiliarView ";

    private static final String PLAY_ACTION = "playAction";

    private static final String MUTE_ACTION = "muteAction";

    /**
     * A speed at or above 1.2 times the limit counts as heavy speeding and starts the jump
     * animation. For a limit of 60, that means 72 or more.
     */
    private static final BigDecimal SPEED_RATIO = new BigDecimal("1.2");

    /**
     * Lifetime of the restriction countdown in milliseconds, with INTERVAL as its tick. onTick
     * does nothing, so only the end matters.
     */
    private static final int DURATION_TIME = 10000;

    private static final int INTERVAL = 1000;

    private static final int SPEED_TEXT_SIZE_LARGE = 25;

    private static final int SPEED_TEXT_SIZE_SMALL = 20;

    private static final int RATE_TEXT_SIZE_SMALL = 18;

    private static final int RATE_TEXT_SIZE_DEFAULT = 20;

    private static final int INFO_ICON_SIZE_SMALL = 16;

    /**
     * Numbers with this many digits or more get the smaller text size, so 100 shrinks while 99
     * keeps the default size.
     */
    private static final int SMALL_LIMIT_SPEED_VALUES = 3;

    /**
     * Equal to the value ruleType is reset to, which means no electronic-eye rule is active.
     */
    private static final int TIP_INFO_FLAG = -1;

    private MapImageGetter mapImageGetter;

    private TextView mainText;

    private TextView subText;

    private ImageView infoImage;

    private Button exitButton;

    private LinearLayout exitButtonLayout;

    private CircleImageView infoIcon;

    private TextView distanceText;

    private TextView detailsText;

    private TextView tipText;

    private ElecEyeTextView electronicEyeText;

    private TextView speedText;

    private RelativeLayout speedContainer;

    private TextView speedUnitText;

    private ImageView voiceButton;

    private RelativeLayout infoLayout;

    private LinearLayout cruiseInfoLayout;

    private LinearLayout restrictionLayout;

    private RelativeLayout cardLayout;

    private TextView restrictionInfoText;

    /**
     * True while the restriction banner may own the info area. It starts true, onReportData sets
     * it back to true, and it turns false only when the restriction countdown finishes.
     */
    private boolean restrictionShowing = true;

    private ViewGroup parentLayout;

    /**
     * Type of the first electronic-eye entry from the latest update, or -1 when there is none.
     * updateSpeedLimit writes the limit text only when it is 0.
     */
    private int ruleType = -1;

    /**
     * Last non-empty distance unit seen. A later entry without a unit keeps this one.
     */
    private String unit = "";

    private AnimatorSet speedingAnimator;

    private boolean isAnimating;

    private NavTrafficView trafficView;

    private View trafficContainer;

    private View infoContainer;

    /**
     * Non-null while a restriction countdown runs, which stops updateRestrictionInfo from starting
     * a second one.
     */
    private CountDownTimer restrictionTimer = null;

    /**
     * 0 means voice is playing and any other value means muted. A tap flips it locally, without
     * waiting for the app.
     */
    private int voicePlayState;

    /**
     * Latest bundle passed to updateUi, which the restriction timer replays when it ends.
     * resetCard clears it, so the replay is skipped.
     */
    private Bundle currentBundle = null;

    /**
     * Together with muteActionBundle, holds the last non-null action bundle of each kind. Updates
     * that omit an action keep the saved one.
     */
    private Bundle playActionBundle = null;

    private Bundle muteActionBundle = null;

    private boolean exitButtonEnabled = true;

    /**
     * Stays -1 until setFamiliarCard is called.
     */
    private int cardId = -1;

    private String pkgName = null;

    /**
     * 设置顺路卡片
     *
     * @param cardId         卡片Id
     * @param familiarPkgName 顺路模式pkg
     */
    public void setFamiliarCard(int cardId, String familiarPkgName) {
        DraleRiaLog.debug(TAG, " cardId = " + cardId + ",familiarPkgName = " + familiarPkgName);
        this.cardId = cardId;
        this.pkgName = familiarPkgName;
        // updateInfoImage later uses mapImageGetter to build the turn image for this package.
        mapImageGetter.setPackageName(familiarPkgName);
    }

    /**
     * 获取顺路卡片ID
     *
     * @return 卡片ID
     */
    public int getFamiliarCardId() {
        return cardId;
    }

    /**
     * 获取顺路卡片pkgName
     *
     * @return 卡片pkgName
     */
    public String getFamiliarPkgName() {
        return pkgName;
    }

    /**
     * 重置卡片数据
     */
    public void resetCard() {
        // Only the stored bundle is cleared. The views keep their last content until the next
        // update.
        currentBundle = null;
    }

    /**
     * invoked when report data.
     * after receive navigation data, show normal template.
     *
     * @param reportPkg  String
     * @param reportData Bundle
     */
    public void onReportData(String reportPkg, Bundle reportData) {
        // Re-arms the restriction phase even when reportData turns out to be null.
        restrictionShowing = true;
        if (reportData == null) {
            DraleRiaLog.warn(TAG, "reportData is null");
            return;
        }
        showTipState(reportData);
    }

    /**
     * Switches the info area to the tip layout: speed box and tip text visible, the
     * electronic-eye, distance, details and restriction views hidden. It then refreshes the speed
     * box from the rate bundle.
     */
    private void showTipState(Bundle reportData) {
        speedContainer.setVisibility(VISIBLE);
        infoIcon.setVisibility(GONE);
        // show tip info
        tipText.setVisibility(VISIBLE);
        electronicEyeText.setVisibility(GONE);
        distanceText.setVisibility(GONE);
        detailsText.setVisibility(GONE);
        infoLayout.setVisibility(VISIBLE);
        cruiseInfoLayout.setVisibility(VISIBLE);
        restrictionLayout.setVisibility(GONE);
        tipText.setText(R.string.tip_navigate_cruise);
        updateRate(reportData);
    }

    /**
     * update navigation info when ui change.
     *
     * @param bundle Bundle
     */
    public void updateUi(Bundle bundle) {
        if (bundle == null) {
            DraleRiaLog.debug(TAG, "upDateUI bundle is null");
            return;
        }
        // Stored first so the restriction timer can replay it. Order matters: updateElectronicEye
        // skips entries while the restriction phase is active, and updateSpeedLimit reads the
        // ruleType that updateElectronicEye has just set.
        currentBundle = bundle;
        // 限行
        updateRestrictionInfo(bundle);
        // 电子眼信息
        updateElectronicEye(bundle);
        // 限速
        updateSpeedLimit(bundle);
        // 语音
        updateVoiceButton(bundle);
        // 点击事件
        setCruiseOnclick(bundle);
        // 路况
        updateTraffic(bundle);

        // cardLayout is optional. Without it, the main and sub text, turn image and exit button
        // keep their previous state.
        Bundle bundleCardLayout = bundle.getBundle("cardLayout");
        if (bundleCardLayout != null) {
            // 箭头、文字
            updateCardText(bundleCardLayout);
            // 退出按钮
            updateExitButton(bundleCardLayout);
        }
    }

    /**
     * Acts only when the first electronic-eye entry is a speed-limit entry (ruleType 0).
     * currentRate is only logged here.
     */
    private void updateSpeedLimit(Bundle reportData) {
        Bundle ratesBundle = reportData.getBundle("rate");
        if (ratesBundle == null) {
            DraleRiaLog.debug(TAG, "rate is null");
            return;
        }
        int currentRate  = BundleUtils2.getInt(ratesBundle, "currentRate");
        int limitRate = BundleUtils2.getInt(ratesBundle, "limitRate");
        DraleRiaLog.debug(TAG, "currentRate:" + currentRate + " limitRate:" + limitRate);
        if (ruleType == 0) {
            String limit = String.valueOf(limitRate);
            electronicEyeText.setTextWithType(limit, 0);
            // A limit of 120 has three digits and gets size 20, while 80 gets 25.
            float limitTextSize = limit.length() >= SMALL_LIMIT_SPEED_VALUES ? SPEED_TEXT_SIZE_SMALL
                    : SPEED_TEXT_SIZE_LARGE;
            electronicEyeText.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_DIP, limitTextSize);
        }
    }

    /**
     * Only the speed text size is chosen here. Colour, background, speed text, unit and animation
     * come from updateSpeedingStyle.
     */
    private void updateRate(Bundle val) {
        Bundle rateInfoBundle = BundleUtils2.getBundle(val, "rate");
        if (rateInfoBundle == null) {
            DraleRiaLog.warn(TAG, "rateBundle is null");
            return;
        }

        int currentRate = BundleUtils2.getInt(rateInfoBundle, "currentRate");
        int limitRate = BundleUtils2.getInt(rateInfoBundle, "limitRate");
        String unit = BundleUtils2.getString(rateInfoBundle, "unit");

        // A current speed of 100 or more uses 18, and anything below uses 20.
        float textSize =
                String.valueOf(currentRate).length() >= SMALL_LIMIT_SPEED_VALUES ? RATE_TEXT_SIZE_SMALL :
                    RATE_TEXT_SIZE_DEFAULT;

        speedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

        updateSpeedingStyle(currentRate, unit, limitRate);
    }

    /**
     * A negative limit means no limit. The primary text colour is applied, but the speed text,
     * unit and background are left unchanged.
     */
    private void updateSpeedingStyle(int curSpeed, String rateUnit, int limitRate) {
        int color;
        boolean isShouldRunSpeedingAnim = false;
        if (limitRate < 0) {
            color = CommonUtil.getThemeColor(getContext(), android.R.attr.textColorPrimary);
        } else {
            // The strictest band is checked first. With a limit of 50: 60 or more is red and
            // animated, 51 to 59 is red without animation, and 50 or less is green. A limit of 0
            // puts every non-negative speed in this first band.
            if (curSpeed >= BigDecimal.valueOf(limitRate).multiply(SPEED_RATIO).doubleValue()) {
                color = getContext().getColor(R.color.cruise_speeding_text_color);
                speedContainer.setBackgroundResource(R.drawable.rate_red_background);
                isShouldRunSpeedingAnim = true;
            } else if (curSpeed <= limitRate) {
                color = getContext().getColor(R.color.emui_activated);
                speedContainer.setBackgroundResource(R.drawable.rate_green_background);
            } else {
                color = getContext().getColor(R.color.cruise_speeding_text_color);
                speedContainer.setBackgroundResource(R.drawable.rate_red_background);
            }
            speedText.setText(String.valueOf(curSpeed));
            speedUnitText.setText(rateUnit);
        }
        speedText.setTextColor(color);
        speedUnitText.setTextColor(color);

        DraleRiaLog.debug(TAG, "isShouldRunSpeedingAnim = " + isShouldRunSpeedingAnim);
        // Any style other than heavy speeding cancels a running animation.
        if (isShouldRunSpeedingAnim) {
            startSpeedingAnim();
        } else {
            stopSpeedingAnim();
        }
    }

    /**
     * ruleType is reset first so a report without entries leaves no stale rule for
     * updateSpeedLimit. With no entries, the tip state is shown only when there is no restriction
     * text, so a restriction report keeps its banner layout.
     */
    private void updateElectronicEye(Bundle reportData) {
        ruleType = -1;
        List<Bundle> electronicEyeInfoList = BundleUtils2.getParcelableArrayList(reportData, "electronicEyeInfoList");
        if (electronicEyeInfoList == null || electronicEyeInfoList.size() == 0) {
            if (TextUtils.isEmpty(reportData.getString("restrictionInfo"))) {
                DraleRiaLog.debug(TAG, "no electronic eye");
                showTipState(reportData);
            }
            return;
        }

        // While the restriction phase is active, entries are ignored and ruleType stays -1.
        if (restrictionShowing) {
            DraleRiaLog.debug(TAG, "restrictions is showing");
            return;
        }
        List<Bundle> electronicEyes = BundleUtils2.getParcelableArrayList(reportData, "electronicEyeInfoList");
        if (electronicEyes == null || electronicEyes.size() == 0) {
            return;
        }
        // Only the first entry is shown.
        String varUnit = BundleUtils2.getString(electronicEyes.get(0), "unit");
        ruleType = BundleUtils2.getInt(electronicEyes.get(0), "type");
        this.unit = TextUtils.isEmpty(varUnit) ? this.unit : varUnit;
        infoLayout.setVisibility(VISIBLE);
        cruiseInfoLayout.setVisibility(VISIBLE);
        restrictionLayout.setVisibility(GONE);
        updateRuleTypeView();
        // Joins the entry's distance to the remembered unit, so a distance of 300 with unit m
        // gives 300m.
        String varDis = BundleUtils2.getInt(electronicEyes.get(0), "distance") + this.unit;
        DraleRiaLog.debug(TAG, "distanceText:" + varDis);
        distanceText.setVisibility(VISIBLE);
        detailsText.setVisibility(VISIBLE);
        tipText.setVisibility(GONE);
        distanceText.setText(varDis);
        String details = BundleUtils2.getString(electronicEyes.get(0), "details");
        detailsText.setText(details);
    }

    /**
     * Any rule other than -1 hides the speed box. Types 0 and 2 show the text badge, types 1 and 3
     * to 6 show an icon, and any other type is only logged.
     */
    private void updateRuleTypeView() {
        if (ruleType != TIP_INFO_FLAG) {
            speedContainer.setVisibility(GONE);
        }

        switch (ruleType) {
            // 限速
            case 0:
                infoIcon.setVisibility(GONE);
                electronicEyeText.setVisibility(VISIBLE);
                break;
            // 电子眼
            case 1:
                electronicEyeText.setVisibility(GONE);
                infoIcon.setVisibility(VISIBLE);
                infoIcon.setImageResource(R.mipmap.ic_electrice_eye);
                break;
            // 电子眼—违章
            case 2:
                infoIcon.setVisibility(GONE);
                electronicEyeText.setVisibility(VISIBLE);
                // Type 2 writes its own text at the small size. Type 0 leaves its text to
                // updateSpeedLimit, which runs after this in updateUi.
                electronicEyeText.setTextWithType(
                        getContext().getString(R.string.navigation_ele_eye_bottom_text_illegal), 1);
                electronicEyeText.setTextSizeWithUnit(TypedValue.COMPLEX_UNIT_DIP, INFO_ICON_SIZE_SMALL);
                break;
            case 3:
                electronicEyeText.setVisibility(GONE);
                infoIcon.setVisibility(VISIBLE);
                infoIcon.setImageResource(R.drawable.familiar_view_image_resource_2);
                break;
            case 4:
                electronicEyeText.setVisibility(GONE);
                infoIcon.setVisibility(VISIBLE);
                infoIcon.setImageResource(R.drawable.familiar_view_image_resource);
                break;
            case 5:
            case 6:
                electronicEyeText.setVisibility(GONE);
                infoIcon.setVisibility(VISIBLE);
                infoIcon.setImageResource(R.mipmap.ic_map_traffic);
                break;
            default:
                DraleRiaLog.debug(TAG, " break rule type: " + ruleType);
                break;
        }
    }

    /**
     * Without a traffic bundle, the traffic container keeps its previous visibility, because this
     * method never hides it.
     */
    private void updateTraffic(Bundle reportData) {
        Bundle trafficInfo = BundleUtils2.getBundle(reportData, "traffic");
        if (trafficInfo == null) {
            DraleRiaLog.warn(TAG, "trafficInfo is null");
            return;
        }
        trafficContainer.setVisibility(VISIBLE);
        trafficView.setTrafficMessage(trafficInfo);
    }

    /**
     * A missing voicePlay bundle reads as state 0 (playing) but keeps the saved action bundles.
     */
    private void updateVoiceButton(Bundle reportData) {
        Bundle voicePlay = reportData.getBundle("voicePlay");
        voicePlayState = voicePlay != null ? voicePlay.getInt("state") : 0;
        Bundle muteActionInfo = voicePlay != null ? voicePlay.getBundle(MUTE_ACTION) : null;
        if (muteActionInfo != null) {
            muteActionBundle = muteActionInfo;
        }
        Bundle playActionInfo = voicePlay != null ? voicePlay.getBundle(PLAY_ACTION) : null;
        if (playActionInfo != null) {
            playActionBundle = playActionInfo;
        }
        if (voicePlayState == 0) {
            voiceButton.setImageResource(R.mipmap.ic_card_voice_open);
        } else {
            voiceButton.setImageResource(R.mipmap.ic_card_voice_mute);
        }
        // 事件监听器
        voiceButton.setOnClickListener(view -> toggleVoice(view));
    }

    /**
     * The whole card becomes clickable only when startPhoneIntent is present. If a later bundle
     * omits it, the earlier listener stays.
     */
    private void setCruiseOnclick(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String startUri = BundleUtils2.getString(bundle, "startPhoneIntent");
        if (!TextUtils.isEmpty(startUri)) {
            setOnClickListener(view -> jumpToUri(startUri, view));
        }
    }

    /**
     * The intent targets the default navigation package when one is known; otherwise the system
     * resolves the URI. FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from the
     * application context.
     */
    private void jumpToUri(String startUri, View view) {
        DraleRiaLog.debug(TAG, " on cruise view click jump uri : " + startUri);
        if (parentLayout instanceof NavigationCardView) {
            ((NavigationCardView) parentLayout).initCardClickReporter();
        }
        final Intent intent = new Intent();
        String pkg = NavigationUtils.getDefaultNavigationPackage();
        if (!TextUtils.isEmpty(pkg)) {
            intent.setPackage(pkg);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(startUri));
        IntentExEx.addHwFlags(intent, 0x0010);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    /**
     * When exit is disabled, the layout is hidden. Otherwise the layout becomes visible as soon as
     * one button bundle is found, even if its action bundle then proves empty and no text or
     * listener is set.
     */
    private void updateExitButton(Bundle cardLayout) {
        if (!exitButtonEnabled) {
            exitButtonLayout.setVisibility(GONE);
            return;
        }
        Optional<Bundle> optExitButtonBundle = getExitButtonBundle(cardLayout);
        if (!optExitButtonBundle.isPresent()) {
            DraleRiaLog.warn(TAG, "optExitButtonBundle is not present");
            return;
        }
        Bundle exitButtonBundle = optExitButtonBundle.get();
        exitButtonLayout.setVisibility(VISIBLE);
        // 退出按钮详情
        Bundle exitBtnDtlBundle = BundleUtils2.getBundleOrEmpty(exitButtonBundle, "action");
        if (BundleUtils2.isEmpty(exitBtnDtlBundle)) {
            DraleRiaLog.warn(TAG, " exitButtonDetailBundle is empty");
            return;
        }

        String exitBtnTxt = BundleUtils2.getString(exitBtnDtlBundle, "exitButtonText");
        exitButton.setText(exitBtnTxt);
        exitButton.setOnClickListener(view -> onExitClick(exitBtnDtlBundle, view));
    }

    /**
     * The callback runs on a TaskExecutor worker rather than on the UI thread.
     */
    private void onExitClick(Bundle exitBtnDtlBundle, View view) {
        TaskExecutor.getInstance().submit(() -> callExitButton(exitBtnDtlBundle));
    }

    /**
     * 解析退出按钮数据
     *
     * @param cardLayout 卡片布局Bundle
     * @return 退出按钮详情Bundle
     */
    private Optional<Bundle> getExitButtonBundle(Bundle cardLayout) {
        // start extracting exit button
        Parcelable[] buttons = BundleUtils2.getParcelableArray(cardLayout, "buttons");
        // Exactly one button that is a Bundle is accepted. Zero buttons, several buttons, or a
        // non-Bundle entry all give an empty result.
        if (buttons == null || buttons.length == 0) {
            DraleRiaLog.warn(TAG, "do not find exit button bundle");
            return Optional.empty();
        }
        // 仅处理只有一个按钮的情况
        if (buttons.length == 1 && buttons[0] instanceof Bundle) {
            return Optional.ofNullable((Bundle) buttons[0]);
        }
        return Optional.empty();
    }

    private void updateCardText(Bundle cardLayout) {
        // A null value means absent, so an update without mainText keeps the previous text, while
        // an empty string clears it.
        String mainTextVal = BundleUtils2.getString(cardLayout, "mainText", null);
        if (mainTextVal != null) {
            mainText.setText(mainTextVal);
        }
        // 方向箭头
        updateInfoImage(cardLayout);
        String subTextVal = BundleUtils2.getString(cardLayout, "subText", null);
        if (subTextVal != null) {
            subText.setText(subTextVal);
        }
    }

    private void updateInfoImage(Bundle cardLayout) {
        Bitmap varBitmap = mapImageGetter.getTurnImage(cardLayout);
        // A null or recycled bitmap is skipped, leaving the previous turn image in place.
        if (varBitmap == null || varBitmap.isRecycled()) {
            DraleRiaLog.warn(TAG, "null infoImage or infoImage isRecycled");
            return;
        }
        infoImage.setImageBitmap(varBitmap);
    }

    /**
     * Runs on a worker thread and uses whatever pkgName setFamiliarCard last set.
     */
    private void callExitButton(Bundle exitBtnDtlBundle) {
        if (parentLayout instanceof NavigationCardView) {
            ((NavigationCardView) parentLayout).initCardClickReporter();
        }
        ThirdAppControllerUtil.callBack(pkgName, exitBtnDtlBundle, "DraleRiaCallBack");
    }

    /**
     * The icon and state flip at once, then the matching stored action goes out on a worker. If
     * that action bundle has not arrived yet, it is passed as null.
     */
    private void toggleVoice(View view) {
        if (parentLayout instanceof NavigationCardView) {
            ((NavigationCardView) parentLayout).initCardClickReporter();
        }
        if (voicePlayState == 0) {
            DraleRiaLog.debug(TAG, "is to mute");
            voiceButton.setImageResource(R.mipmap.ic_card_voice_mute);
            voicePlayState = 1;
            TaskExecutor.getInstance().submit(() -> callMuteAction());
        } else {
            DraleRiaLog.debug(TAG, "to play");
            voiceButton.setImageResource(R.mipmap.ic_card_voice_open);
            voicePlayState = 0;
            TaskExecutor.getInstance().submit(() -> callPlayAction());
        }
    }

    private void callPlayAction() {
        ThirdAppControllerUtil.callBack(pkgName, playActionBundle, "DraleRiaCallBack");
    }

    private void callMuteAction() {
        ThirdAppControllerUtil.callBack(pkgName, muteActionBundle, "DraleRiaCallBack");
    }

    /**
     * The banner text is set and the countdown started once per restriction phase, even when the
     * text is empty. The layouts switch to the banner only when the text is non-empty.
     */
    private void updateRestrictionInfo(Bundle reportData) {
        String info = BundleUtils2.getString(reportData, "restrictionInfo");
        if (restrictionShowing && restrictionTimer == null) {
            DraleRiaLog.debug(TAG, "display restrictions info begin");
            restrictionInfoText.setText(info);
            startRestrictionTimer();
        }
        if (!TextUtils.isEmpty(info) && restrictionShowing) {
            infoLayout.setVisibility(GONE);
            cruiseInfoLayout.setVisibility(GONE);
            restrictionLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * The countdown is created on the calling thread. onFinish ends the phase, restores the info
     * layouts and replays currentBundle so electronic-eye info can appear. Only after that does it
     * clear restrictionTimer.
     */
    private void startRestrictionTimer() {
        restrictionTimer = new CountDownTimer(DURATION_TIME, INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                DraleRiaLog.debug(TAG, "display restrictions info is end");
                // Cleared before the replay, so updateRestrictionInfo starts no new countdown and
                // updateElectronicEye stops skipping entries.
                restrictionShowing = false;
                infoLayout.setVisibility(VISIBLE);
                cruiseInfoLayout.setVisibility(VISIBLE);
                restrictionLayout.setVisibility(GONE);
                if (currentBundle != null) {
                    updateUi(currentBundle);
                }
                restrictionTimer = null;
            }
        }.start();
    }

    /**
     * The animator is loaded once and targets infoLayout. If the resource is not an AnimatorSet,
     * nothing animates. isAnimating stops repeated speeding updates from restarting a running
     * animation.
     */
    private void startSpeedingAnim() {
        if (speedingAnimator == null) {
            Animator animator = AnimatorInflater.loadAnimator(getContext(), com.huawei.draleria.deviceai.R.animator.jump);
            if (animator instanceof AnimatorSet) {
                speedingAnimator = (AnimatorSet) animator;
                speedingAnimator.setTarget(infoLayout);
                speedingAnimator.addListener(getAnimatorListenerAdapter());
            }
        }
        if (!isAnimating && speedingAnimator != null) {
            speedingAnimator.start();
            isAnimating = true;
        }
    }

    /**
     * Loops the set by restarting it each time it ends while isAnimating is true.
     */
    private AnimatorListenerAdapter getAnimatorListenerAdapter() {
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isAnimating) {
                    speedingAnimator.start();
                }
            }
        };
    }

    /**
     * Does nothing until startSpeedingAnim has loaded the animator.
     */
    private void stopSpeedingAnim() {
        DraleRiaLog.debug(TAG, "stopSpeedingAnim");
        if (speedingAnimator != null) {
            speedingAnimator.cancel();
            isAnimating = false;
        }
    }

    /**
     * Takes a text size in pixels, as the caller passes a getDimensionPixelSize value. Returns
     * descent minus ascent, rounded up.
     */
    private int measureTextHeight(int dpValue) {
        Paint paint = new Paint();
        paint.setTextSize(dpValue);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    /**
     * The height is two detail-text lines plus the detail margin, or the cruise icon size times
     * 1.1 if that is larger. For example, 30 px lines and an 8 px margin give 68, while a 64 px
     * icon gives 70, so 70 wins.
     */
    private int getFamiliarInfoHeight() {
        int lineHeight = measureTextHeight(
                getContext().getResources().getDimensionPixelSize(R.dimen.navigation_detail_text_size));
        int height = lineHeight + lineHeight + getContext().getResources()
                .getDimensionPixelSize(R.dimen.navigation_detail_margin);
        int speedHeight = Math.round(
                getContext().getResources().getDimensionPixelSize(R.dimen.navigation_cruise_info_icon_size) * 1.1f);
        return Math.max(height, speedHeight);
    }

    /**
     * Runs once, from onFinishInflate, so the container height is fixed after inflation.
     */
    private void updateInfoHeight() {
        ViewGroup.LayoutParams params = infoContainer.getLayoutParams();
        params.height = getFamiliarInfoHeight();
        infoContainer.setLayoutParams(params);
    }

    private void findViews() {
        infoImage = findViewById(R.id.info_image);
        mainText = findViewById(R.id.main_text);
        subText = findViewById(R.id.sub_text);
        exitButtonLayout = findViewById(R.id.exit_button_layout);
        exitButton = findViewById(R.id.exit_button);

        // The card layout is forced visible once its views are bound.
        cardLayout = findViewById(R.id.familiar_card_layout);
        cardLayout.setVisibility(VISIBLE);
    }

    /**
     * 设置父布局
     *
     * @param parentLayout 父布局
     */
    public void setParentLayout(ViewGroup parentLayout) {
        this.parentLayout = parentLayout;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views are bound only here, so the update methods expect inflation to have finished
        // before they are called.
        infoIcon = findViewById(R.id.cruise_info_icon);
        distanceText = findViewById(R.id.cruise_info_distance);
        detailsText = findViewById(R.id.cruise_info_details);
        tipText = findViewById(R.id.cruise_tip);
        electronicEyeText = findViewById(R.id.cruise_electronic_eye);
        speedText = findViewById(R.id.cruise_speed);
        speedContainer = findViewById(R.id.cruise_speed_container);
        speedUnitText = findViewById(R.id.speed_unit);
        voiceButton = findViewById(R.id.cruise_voice);
        restrictionInfoText = findViewById(R.id.cruise_restriction_info);
        restrictionLayout = findViewById(R.id.familiar_restriction_info_layout);
        infoLayout = findViewById(R.id.familiar_info_layout);
        cruiseInfoLayout = findViewById(R.id.familiar_cruise_info_layout);
        infoContainer = findViewById(R.id.familiar_info_container);
        trafficView = findViewById(R.id.navigation_cruise_info_traffic_view);
        trafficContainer = findViewById(R.id.navigation_cruise_info_traffic_container);
        findViews();
        updateInfoHeight();
    }

    public FamiliarView(@NonNull Context context) {
        this(context, null);
    }

    public FamiliarView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FamiliarView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FamiliarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Created in the constructor, before inflation, so setFamiliarCard can use it at any point
        // after construction.
        mapImageGetter = new MapImageGetter(context);
    }
}
