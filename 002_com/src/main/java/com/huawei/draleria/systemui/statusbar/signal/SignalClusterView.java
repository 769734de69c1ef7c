/*
 * Base status bar signal cluster that registers with the NetworkController while attached to a
 * window and turns its callbacks into calls on the SignalClusterInterface methods a subclass
 * implements. Airplane-mode and no-SIM flags are cached in fields, and apply replays them: it
 * updates the airplane icon and then calls applySignalStatus. setSubs rebuilds through updateSubs
 * only when hasCorrectSubs, which a subclass may override, reports a mismatch.
 * setMobileDataIndicators stores icons through updateMobileDataIndicators and then calls apply so
 * they show at once.
 */
package com.huawei.draleria.systemui.statusbar.signal;

import android.content.Context;
import android.telephony.SubscriptionInfo;
import android.util.AttributeSet;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.draleria.common.CollectionUtils;
import app.util3.DraleRiaLog;
import com.huawei.draleria.systemui.Dependency;
import com.huawei.draleria.systemui.statusbar.policy.NetworkController;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public abstract class SignalClusterView extends LinearLayout implements NetworkController.SignalCallback, SignalClusterInterface {
    private static final int MAX_PHONE_STATE = 8;
    private static final String TAG = "SignalClusterView ";
    protected ImageView mAirplane;
    /**
     * Icon resource id from the last airplane-mode indicator; apply loads it only while airplane
     * mode is on.
     */
    private int mAirplaneIconId = 0;
    protected LinearLayout mMobileSignalGroup;
    private NetworkController mNetworkController;
    private List<SignalIcons> mPhoneStates;
    private static boolean sIsShowTwoNoSimCards;
    private int mFakeCardId;
    /**
     * Last values from setNoSims and setIsAirplaneMode, replayed by every apply call, so redraws
     * after attach or a layout direction change show the current state.
     */
    private boolean mIsUnSimsVisible = false;
    private boolean mIsAirplaneMode = false;

    private class SignalIcons {
        private ImageView dataIcon;
        private ImageView levelIcon;
        private int subscriptionId;
        private ImageView typeIcon;
    }

    public SignalClusterView(Context context) {
        this(context, null);
    }

    public SignalClusterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignalClusterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mPhoneStates = new ArrayList<>(8);
        this.mFakeCardId = -1;
        this.mNetworkController = Dependency.get(NetworkController.class);
    }

    /**
     * Looks up by subscription id only and returns the first match; logs and returns empty when
     * none matches.
     */
    public Optional<SignalIcons> getState(int subId) {
        for (SignalIcons state : this.mPhoneStates) {
            if (state.subscriptionId == subId) {
                return Optional.of(state);
            }
        }
        DraleRiaLog.error(TAG, "getState subscription " + subId);
        return Optional.empty();
    }

    @Override
    public boolean hasCorrectSubs(List<SubscriptionInfo> subs) {
        if (CollectionUtils.isEmpty(subs)) {
            DraleRiaLog.warn(TAG, "hasCorrectSubs,subs is null!");
            return false;
        }
        int subCount = subs.size();
        if (this.mPhoneStates.size() != subCount) {
            return false;
        }
        for (SignalIcons state : this.mPhoneStates) {
            int index = this.mPhoneStates.indexOf(state);
            if (state.subscriptionId != subs.get(index).getSubscriptionId()) {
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
        // Callbacks are received only between attach and detach; apply then redraws from the
        // cached flags.
        if (this.mNetworkController != null) {
            this.mNetworkController.addCallback(this);
        }
        apply();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.mNetworkController != null) {
            this.mNetworkController.removeCallback(this);
        }
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        DraleRiaLog.info(TAG, "onRtlPropertiesChanged");
        // Every cached icon drawable is cleared so the following apply call redraws the cluster
        // for the new layout direction.
        for (SignalIcons state : this.mPhoneStates) {
            if (state.levelIcon != null) {
                state.levelIcon.setImageDrawable(null);
            }
            if (state.typeIcon != null) {
                state.typeIcon.setImageDrawable(null);
            }
            if (state.dataIcon != null) {
                state.dataIcon.setImageDrawable(null);
            }
        }
        ImageView imageView = this.mAirplane;
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
        apply();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The stub is inflated first so the id lookups below also search the layout it brings in;
        // once inflated the stub leaves the hierarchy, so a later lookup returns null, which the
        // check allows.
        ViewStub simGroup = (ViewStub) findViewById(2131297089);
        if (simGroup != null) {
            simGroup.inflate();
        }
        this.mAirplane = (ImageView) findViewById(2131296334);
        this.mMobileSignalGroup = (LinearLayout) findViewById(2131296880);
    }

    private void apply() {
        DraleRiaLog.debug(() -> TAG + " isAirplaneVisible: " + mIsAirplaneMode);
        if (this.mAirplane != null) {
            if (this.mIsAirplaneMode) {
                this.mAirplane.setImageDrawable(getContext().getDrawable(this.mAirplaneIconId));
                this.mAirplane.setVisibility(0);
            } else {
                this.mAirplane.setVisibility(8);
            }
        }
        applySignalStatus(this.mIsUnSimsVisible, this.mIsAirplaneMode);
    }

    @Override
    public void setIsAirplaneMode(NetworkController.DataIndicators icon) {
        if (icon == null) {
            DraleRiaLog.warn(TAG, "setIsAirplaneMode icon is null!");
            return;
        }
        DraleRiaLog.info(TAG, "setIsAirplaneMode is:" + icon.isEnabled());
        this.mIsAirplaneMode = icon.isEnabled();
        this.mAirplaneIconId = icon.getIconId();
        apply();
    }

    @Override
    public void setSubs(List<SubscriptionInfo> subs) {
        // Skips tearing down and rebuilding the views when the controller resends the same
        // subscriptions.
        if (hasCorrectSubs(subs)) {
            return;
        }
        updateSubs(subs);
    }

    @Override
    public void setMobileDataIndicators(NetworkController.DataIndicators statusIcon, int typeIcon, int slotIndex, int subId) {
        // Nothing is stored or redrawn when the indicator is null or there is no controller.
        if (statusIcon == null) {
            DraleRiaLog.warn(TAG, "setMobileDataIndicators,statusIcon is null");
        } else if (this.mNetworkController == null) {
            DraleRiaLog.info(TAG, "mNetworkController is null");
        } else {
            updateMobileDataIndicators(statusIcon.isEnabled(), statusIcon.getIconId(), typeIcon, slotIndex, subId);
            apply();
        }
    }

    @Override
    public void setExtData(int slotIndex, int subId, int netType, boolean isRoaming, int[] extData) {
        updateExtData(slotIndex, subId, netType, isRoaming, extData);
    }

    @Override
    public void setNoSims(boolean isUnSimsVisible) {
        DraleRiaLog.info(TAG, "setNoSims show:" + isUnSimsVisible);
        this.mIsUnSimsVisible = isUnSimsVisible;
        apply();
    }
}
