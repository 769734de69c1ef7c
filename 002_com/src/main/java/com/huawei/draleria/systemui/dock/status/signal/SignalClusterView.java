/*
 * Renders the dock's airplane-mode and mobile-signal state as a horizontal layout that follows the
 * singleton network controller. The view registers as a controller callback only while attached to
 * a window. Each state callback stores its values in fields and then calls apply(). apply() shows
 * or hides the airplane icon and passes the no-SIM and airplane flags on to applySignalStatus.
 * Subscription lists are checked against mPhoneStates by position, and updateSubs runs only when
 * they differ. Extended signal data goes straight to updateExtData.
 */
package com.huawei.draleria.systemui.dock.status.signal;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.systemui.dock.status.policy.DraleRiaNetworkControllerImpl;
import com.huawei.draleria.systemui.dock.status.policy.NetworkController;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class SignalClusterView extends LinearLayout implements NetworkController.SignalCallback, SignalClusterInterface {
    private static final String TAG = "SignalClusterView ";

    /**
     * Used only as the initial capacity of mPhoneStates. It is not a limit, because ArrayList
     * grows past it.
     */
    private static final int MAX_PHONE_STATE = 8;

    private static boolean sIsShowTwoNoSimCards = false;

    private NetworkController mNetworkController;
    private boolean mIsUnSimsVisible = false;

    private boolean mIsAirplaneMode = false;
    protected ImageView mAirplane;
    protected LinearLayout mMobileSignalGroup;
    private int mAirplaneIconId = 0;
    /**
     * One entry per subscription, kept in the order that hasCorrectSubs compares against the
     * incoming subscription list. getState looks entries up by subscription id.
     */
    private List<PhoneState> mPhoneStates = new ArrayList<>(MAX_PHONE_STATE);
    private int mFakeCardId = -1;

    /**
     * Holds a subscription id and up to three icon views. The static accessors take the state as
     * an argument, and onRtlPropertiesChanged uses them to clear each icon.
     */
    private static class PhoneState {
        private int subscriptionId;
        private ImageView iconView;
        private ImageView secondIconView;
        private ImageView thirdIconView;

        static ImageView getIconView(PhoneState phoneState) {
            return phoneState.iconView;
        }

        static ImageView getSecondIconView(PhoneState phoneState) {
            return phoneState.secondIconView;
        }

        static ImageView getThirdIconView(PhoneState phoneState) {
            return phoneState.thirdIconView;
        }

        static int getSubscriptionId(PhoneState phoneState) {
            return phoneState.subscriptionId;
        }
    }

    public SignalClusterView(Context context) {
        this(context, null);
    }

    public SignalClusterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignalClusterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mNetworkController = DraleRiaNetworkControllerImpl.getInstance();
    }

    /**
     * The airplane drawable is reloaded from mAirplaneIconId each time it is shown. This restores
     * the icon after onRtlPropertiesChanged has cleared it.
     */
    private void apply() {
        DraleRiaLog.infoLazy(() -> TAG + " isAirplaneVisible: " + mIsAirplaneMode);
        if (mAirplane != null) {
            if (mIsAirplaneMode) {
                mAirplane.setImageDrawable(getContext().getDrawable(mAirplaneIconId));
                mAirplane.setVisibility(View.VISIBLE);
            } else {
                mAirplane.setVisibility(View.GONE);
            }
        }

        applySignalStatus(mIsUnSimsVisible, mIsAirplaneMode);
    }

    /**
     * Scans linearly and returns the first state whose id matches. When nothing matches, it logs
     * the id and returns empty.
     */
    public Optional<PhoneState> getState(int id) {
        for (PhoneState phoneState : mPhoneStates) {
            int subId = PhoneState.getSubscriptionId(phoneState);
            if (subId == id) {
                return Optional.of(phoneState);
            }
        }
        DraleRiaLog.error(TAG, "getState subscription " + id);
        return Optional.empty();
    }

    @Override
    public boolean hasCorrectSubs(List<SubscriptionInfo> subs) {
        if (CommonUtil.isCollectionEmpty(subs)) {
            DraleRiaLog.warn(TAG, "hasCorrectSubs,subs is null!");
            return false;
        }

        final int N = subs.size();
        if (mPhoneStates.size() != N) {
            return false;
        }
        for (PhoneState state : mPhoneStates) {
            int i = mPhoneStates.indexOf(state);
            if (PhoneState.getSubscriptionId(state) != subs.get(i).getSubscriptionId()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasOverlappingRendering() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Forces left-to-right so the signal icons keep a fixed order in right-to-left locales.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        if (mNetworkController != null) {
            // Registration is paired with removeCallback in onDetachedFromWindow, so callbacks
            // only reach an attached view. The following apply() draws the state already held in
            // the fields.
            mNetworkController.addCallback(this);
        }
        apply();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mNetworkController != null) {
            mNetworkController.removeCallback(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflate the no-SIM group stub.
        ViewStub vs = (ViewStub) findViewById(R.id.draleria_signal_cluster_no_sim);
        // Skipped when the layout holds no stub with this id.
        if (vs != null) {
            vs.inflate();
        }

        // Either lookup can return null if the layout lacks the id. apply() checks mAirplane
        // before using it.
        mAirplane = (ImageView) findViewById(R.id.draleria_airplane_mode);
        mMobileSignalGroup = (LinearLayout) findViewById(R.id.mobile_signal_contianer);
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        DraleRiaLog.info(TAG, "onRtlPropertiesChanged");
        for (PhoneState state : mPhoneStates) {
            if (PhoneState.getIconView(state) != null) {
                PhoneState.getIconView(state).setImageDrawable(null);
            }

            if (PhoneState.getSecondIconView(state) != null) {
                PhoneState.getSecondIconView(state).setImageDrawable(null);
            }

            if (PhoneState.getThirdIconView(state) != null) {
                PhoneState.getThirdIconView(state).setImageDrawable(null);
            }
        }

        if (mAirplane != null) {
            mAirplane.setImageDrawable(null);
        }
        apply();
    }

    /**
     * The drawable is set on the main thread whatever thread calls this. It is loaded from the
     * supplied context, and only once an icon id has been received, so the id is not 0.
     */
    public void onThemeChanged(Context context, boolean isDarkTheme) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "context is null");
            return;
        }
        TaskExecutor.runOnMainThread(() -> {
            if (mAirplane != null && mAirplaneIconId != 0) {
                mAirplane.setImageDrawable(context.getDrawable(mAirplaneIconId));
            }
        });
    }

    @Override
    public void setIsAirplaneMode(NetworkController.IndicatorState state) {
        if (state == null) {
            DraleRiaLog.warn(TAG, "setIsAirplaneMode icon is null!");
            return;
        }
        mIsAirplaneMode = state.isVisible();
        mAirplaneIconId = state.getIconId();
        DraleRiaLog.info(TAG, "setIsAirplaneMode is:" + mIsAirplaneMode);
        apply();
    }

    @Override
    public void setMobileDataIndicators(NetworkController.IndicatorState statusIcon, int subId, int level, int resId) {
        if (statusIcon == null) {
            DraleRiaLog.warn(TAG, "setMobileDataIndicators,statusIcon is null");
            return;
        }
        if (mNetworkController == null) {
            DraleRiaLog.info(TAG, "mNetworkController is null");
            return;
        }

        updateMobileDataIndicators(statusIcon.isVisible(), statusIcon.getIconId(), subId, level, resId);

        apply();
    }

    @Override
    public void setNoSims(boolean isShow) {
        DraleRiaLog.info(TAG, "setNoSims show:" + isShow);
        mIsUnSimsVisible = isShow;

        apply();
    }

    @Override
    public void setSubs(List<SubscriptionInfo> subs) {
        if (hasCorrectSubs(subs)) {
            return;
        }
        updateSubs(subs);
    }

    @Override
    public void setExtData(int physicalId, int level, int type, boolean adjust, int[] signalArray) {
        updateExtData(physicalId, level, type, adjust, signalArray);
    }
}
