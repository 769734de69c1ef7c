/*
 * Draws the mobile signal part of the status bar: one signal unit view per SIM subscription inside
 * mMobileSignalGroup, a no-SIM layout, and a fallback no-signal image. updateSubs(List) rebuilds
 * the per-subscription states on the main thread. For dual-slot devices it then reads both slot
 * states and calls updateSubs(int, int), which shows only the default 4G slot's view and publishes
 * the views to ComponentManager. updateMobileDataIndicators only caches icon ids in a state, and
 * applySignalStatus later pushes those cached ids into the views. updateExtData forwards network
 * data to the 4G slot's view, and onThemeChanged restyles every view on the main thread.
 */
package com.huawei.draleria.systemui.dock.status.signal;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.telephony.HwTelephonyManager;
import android.telephony.SubscriptionInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.theme.ThemeManager;

import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.systemui.Dependency;
import com.huawei.draleria.systemui.dock.status.policy.SignalUtils;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.draleria.theme.logic.component.ComponentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Signal cluster view
 *
 */
public class DraleRiaSignalClusterView extends SignalClusterView {
    private static final String TAG = "DraleRiaSignalClusterView ";

    /**
     * When true, applySignalData draws the no-SIM drawable instead of the cached icons;
     * applySignalStatus compares it with oldShowTwoCards to decide whether to rebuild the no-SIM
     * view.
     */
    private boolean showTwoCards = false;

    private boolean oldShowTwoCards = false;

    /**
     * Looked up in onFinishInflate and stays null until then; addNoSimView returns early while it
     * is null.
     */
    private LinearLayout noSimsLayout = null;

    /**
     * Holds one state per subscription, in the order of the list given to updateSubs;
     * hasCorrectSubs compares by position, so this order matters.
     */
    private List<DraleRiaPhoneState> draleRiaPhoneStates = new ArrayList<>(8);

    /**
     * Set when the only subscription sits in a slot above 1; it keeps the no-SIM layout hidden in
     * applySignalStatus.
     */
    private boolean isOnlyVirtSim = false;

    /**
     * getContext() works here because field initializers run after the superclass constructor has
     * returned. applyTheme replaces this instance, so getNoSignalImageView returns whichever
     * instance is current.
     */
    private ImageView noSignalImageView = new ImageView(getContext());

    public DraleRiaSignalClusterView(Context context) {
        this(context, null);
    }

    public DraleRiaSignalClusterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraleRiaSignalClusterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In night mode the dark flag comes from ThemeConfigManager, otherwise from ThemeManager.
        boolean isDarkTheme = CommonUtil.isNightMode(getContext()) ? ThemeConfigManager.getInstance().isDarkMode()
                : ThemeManager.getInstance().isDarkMode();
        applyNoSignalStyle(isDarkTheme);
    }

    /**
     * Constructing the state inflates its view. That view is attached only if mMobileSignalGroup
     * already exists; onFinishInflate attaches the views of states created earlier.
     */
    private DraleRiaPhoneState addPhoneState(int slotIndex, int subId) {
        DraleRiaLog.infoLazy(() -> "DraleRiaSignalClusterView addPhoneState subId:" + subId + ", slotIndex:" + slotIndex);
        DraleRiaPhoneState phoneState = new DraleRiaPhoneState(slotIndex, subId);
        if (mMobileSignalGroup != null) {
            mMobileSignalGroup.addView(phoneState.mobileGroup);
        }
        draleRiaPhoneStates.add(phoneState);
        return phoneState;
    }

    /**
     * Falls back to this view when there is no group; removeNoSignalImageView makes the same
     * choice, so both must stay in step or the image can end up attached twice.
     */
    private void addNoSignalImageView() {
        if (mMobileSignalGroup != null) {
            mMobileSignalGroup.addView(noSignalImageView);
        } else {
            addView(noSignalImageView);
        }
    }

    /**
     * A state matches only when both slot and subId are equal; the first match in list order wins.
     */
    private Optional<DraleRiaPhoneState> findPhoneState(int slotId, int subId) {
        DraleRiaLog.info(TAG, "getOrInflateState subId:" + subId);
        for (DraleRiaPhoneState phoneState : draleRiaPhoneStates) {
            if (phoneState.slotIndex == slotId && phoneState.subId == subId) {
                return Optional.of(phoneState);
            }
        }
        DraleRiaLog.info(TAG, "getOrInflateState subId:" + subId + " NOT in mDraleRiaPhoneStates and return null!");
        return Optional.empty();
    }

    /**
     * Adds the states first, then picks one of three cases: two subscriptions in slots 0 and 1, a
     * single subscription in a slot above 1 (virtual only), or anything else (single card, no
     * further action).
     */
    private void initPhoneStates(List<SubscriptionInfo> subs) {
        for (SubscriptionInfo subInfo : subs) {
            addPhoneState(subInfo.getSimSlotIndex(), subInfo.getSubscriptionId());
        }
        if (isDualSimSlots(subs)) {
            // Both slot states are read on the calling thread; only the view update is moved to
            // the main thread.
            int slotOneStatus = HwTelephonyManager.getDefault().getSubState(0L);
            int slotTwoStatus = HwTelephonyManager.getDefault().getSubState(1L);
            // Views must be changed on the main thread. If no main handler is available, the
            // method returns and visibility is left as set at inflation.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler mainHandler = Dependency.get(Dependency.MAIN_HANDLER);
                if (mainHandler == null) {
                    DraleRiaLog.warn(TAG, "mainHandler is null");
                    return;
                }
                mainHandler.post(() -> {
                    updateSubsOnMainThread(slotOneStatus, slotTwoStatus);
                });
            } else {
                updateSubs(slotOneStatus, slotTwoStatus);
            }
        } else if(subs.size() == 1 && subs.get(0).getSimSlotIndex() > 1){
            DraleRiaLog.info(TAG, "initPhoneStates::mIsOnlyVirtSim=" + isOnlyVirtSim + ", subId="
                    + subs.get(0).getSimSlotIndex());
            isOnlyVirtSim = true;
        } else {
            DraleRiaLog.info(TAG, "it is single card");
        }
    }

    // whether both sim slots 0 and 1 have a subscription
    private boolean isDualSimSlots(List<SubscriptionInfo> subs) {
        // Counts entries whose slot is 0 or 1 and requires exactly 2, so three such entries give
        // false.
        int slotCount = 0;
        for (SubscriptionInfo info : subs) {
            if (info != null && (info.getSimSlotIndex() == 0 || info.getSimSlotIndex() == 1)) {
                slotCount++;
            }
        }
        return slotCount == 2;
    }

    /**
     * Resets the no-SIM background, then rebuilds the no-signal image with the new context, and
     * finally lets each phone state restyle its own view.
     */
    private void applyTheme(Context context, boolean isDarkTheme) {
        if (null != noSimsLayout) {
            ImageView noSimsBgView = noSimsLayout.findViewById(R.id.sim_background);
            if (noSimsBgView != null) {
                noSimsBgView.setImageDrawable(context.getDrawable(R.drawable.stat_sys_no_sims));
            }
        }
        // Attachment is recorded before removal, because removal clears the parent; the new image
        // is reattached only if the old one was showing.
        boolean wasAttached = noSignalImageView.getParent() != null;
        removeNoSignalImageView();
        noSignalImageView = new ImageView(context);
        applyNoSignalStyle(isDarkTheme);
        if (wasAttached) {
            addNoSignalImageView();
        }
        for (DraleRiaPhoneState phoneState : draleRiaPhoneStates) {
            phoneState.applyTheme(context, isDarkTheme);
        }
    }

    private void removeNoSignalImageView() {
        if (mMobileSignalGroup != null) {
            mMobileSignalGroup.removeView(noSignalImageView);
        } else {
            removeView(noSignalImageView);
        }
    }

    /**
     * Dark theme gives a white tint at full opacity; light theme gives a black tint at 0.9 alpha.
     */
    private void applyNoSignalStyle(boolean isDarkTheme) {
        noSignalImageView.setImageResource(R.drawable.draleria_ic_signal_default);
        noSignalImageView.setColorFilter(
                isDarkTheme ? Color.WHITE : Color.BLACK);
        noSignalImageView.setAlpha(
                isDarkTheme ? 1.0F : 0.9F);
    }

    /**
     * The second parameter is named airPlaneMode in the interface. noSimsLayout and
     * mMobileSignalGroup are dereferenced without null checks here. Example: noSims=true,
     * isOnlyVirtSim=false, show=false shows the no-SIM layout, removes the no-signal image and
     * keeps the group visible; show=true hides both the layout and the group.
     */
    @Override
    public void applySignalStatus(boolean noSims, boolean show) {
        boolean isNeedNoSimsView = noSims && !isOnlyVirtSim;
        if (oldShowTwoCards != showTwoCards) {
            addNoSimView();
            setOldShowTwoCards(showTwoCards);
        }
        if (isNeedNoSimsView && !show) {
            DraleRiaLog.info(TAG, " mNoSimsLayout show and mNoSignalImageView remove");
            this.noSimsLayout.setVisibility(VISIBLE);
            removeNoSignalImageView();
        } else {
            this.noSimsLayout.setVisibility(GONE);
        }
        if (show) {
            mMobileSignalGroup.setVisibility(GONE);
            removeNoSignalImageView();
        } else {
            mMobileSignalGroup.setVisibility(VISIBLE);
        }
        // Each state redraws from its cached icons; the boolean each one returns is not used here.
        for (DraleRiaPhoneState phoneState : draleRiaPhoneStates) {
            phoneState.applySignalData(show);
        }
    }

    /**
     * Returns a fresh list of the group's current children, which can include the no-signal image
     * when it was added to the group.
     */
    public List<View> getDraleRiaPhoneStates() {
        int signalCount = mMobileSignalGroup.getChildCount();
        List<View> draleRiaPhoneStates = new ArrayList<>(signalCount);
        for (int i = 0; i < signalCount; i++) {
            draleRiaPhoneStates.add(mMobileSignalGroup.getChildAt(i));
        }
        return draleRiaPhoneStates;
    }

    /**
     * True only when the sizes are equal and each position has the same slot and subId, so the
     * same subscriptions in a different order give false.
     */
    @Override
    public boolean hasCorrectSubs(List<SubscriptionInfo> subs) {
        if (subs == null) {
            return false;
        }
        if (draleRiaPhoneStates.size() != subs.size()) {
            return false;
        }
        for (DraleRiaPhoneState phoneState : draleRiaPhoneStates) {
            // indexOf finds the position of the state itself, since DraleRiaPhoneState does not
            // override equals.
            int pos = draleRiaPhoneStates.indexOf(phoneState);
            if (phoneState.slotIndex != subs.get(pos).getSimSlotIndex()
                    || phoneState.subId != subs.get(pos).getSubscriptionId()) {
                return false;
            }
        }
        return true;
    }

    /**
     * add no sim view
     */
    public void addNoSimView() {
        // Clears any earlier content so that repeated calls leave exactly one inflated single-card
        // layout.
        if (noSimsLayout == null) {
            return;
        }
        if (noSimsLayout.getChildCount() > 0) {
            DraleRiaLog.info(TAG, "mNoSimsLayout.removeAllViews();");
            noSimsLayout.removeAllViews();
        }
        View singleCardLayout = inflate(getContext(), R.layout.stat_sys_no_sims_single, null);
        noSimsLayout.addView(singleCardLayout);
        DraleRiaLog.info(TAG, "add single no sim");
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.noSimsLayout = findViewById(R.id.no_sims_layout);
        // mMobileSignalGroup is dereferenced without a null check here; this attaches views of
        // states built before inflation finished.
        for (DraleRiaPhoneState phoneState : draleRiaPhoneStates) {
            mMobileSignalGroup.addView(phoneState.mobileGroup);
        }
        addNoSimView();
    }

    /**
     * on theme changed
     * @param context the context
     * @param isDarkMode is dark mode
     */
    @Override
    public void onThemeChanged(Context context, boolean isDarkMode) {
        super.onThemeChanged(context, isDarkMode);
        // The superclass handler runs on the caller's thread, while the view restyling is posted
        // to the main thread.
        TaskExecutor.runOnMainThread(() -> applyTheme(context, isDarkMode));
    }

    @Override
    public void updateSubs(List<SubscriptionInfo> subs) {
        if (subs == null) {
            DraleRiaLog.warn(TAG, "updateSubs subs is null");
            return;
        }
        // Off the main thread, the same list is reposted to the main thread and this call returns,
        // so all of the rebuilding below happens on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            TaskExecutor.runOnMainThread(() -> updateSubs(subs));
            return;
        }
        draleRiaPhoneStates.clear();
        // Removes the image from wherever it was attached, which covers the case where it sits
        // directly in this view rather than in the group.
        removeNoSignalImageView();
        if (mMobileSignalGroup != null) {
            mMobileSignalGroup.removeAllViews();
            DraleRiaLog.info(TAG, " updateSubs mMobileSignalGroup.removeAllViews()");
        } else {
            DraleRiaLog.info(TAG, " updateSubs mMobileSignalGroup == null");
        }

        DraleRiaLog.info(TAG, "updateSubs subs.size():" + subs.size());

        // Reset so that a virtual-only state from a previous list does not persist;
        // initPhoneStates sets it again only in the single-slot-above-1 case.
        isOnlyVirtSim = false;
        initPhoneStates(subs);
    }

    @Override
    public void updateSubs(int slotOneStatus, int slotTwoStatus) {
        DraleRiaLog.info(TAG,
                "updateSubs sub1State:" + slotOneStatus + " ,sub2State:" + slotTwoStatus);

        if (draleRiaPhoneStates == null) {
            DraleRiaLog.error(TAG, "updateSubs mDraleRiaPhoneStates == null");
            return;
        }

        for (DraleRiaPhoneState draleRiaPhoneState : draleRiaPhoneStates) {
            if (draleRiaPhoneState == null || draleRiaPhoneState.mobileGroup == null) {
                DraleRiaLog.error(TAG,
                        "draleRiaPhoneState or draleRiaPhoneState.mMobileGroup is null, and return");
                // Returning here skips the no-signal image handling and the ComponentManager
                // publishing for this call.
                return;
            }
            // Despite its name, this holds the slot index.
            int subId = draleRiaPhoneState.slotIndex;
            if (subId != SignalUtils.get4GSlotId()) {
                draleRiaPhoneState.mobileGroup.setVisibility(View.GONE);
                continue;
            }
            if (subId == 0) {
                draleRiaPhoneState.mobileGroup.setVisibility(
                        slotOneStatus != 0 ? View.VISIBLE
                                : View.GONE);
            } else if (subId == 1) {
                draleRiaPhoneState.mobileGroup.setVisibility(
                        slotTwoStatus != 0 ? View.VISIBLE
                                : View.GONE);
            } else {
                DraleRiaLog.info(TAG, "updateSubs subId:" + subId);
            }
        }
        // Removing first ensures the image is never added twice.
        removeNoSignalImageView();
        if (slotOneStatus == 0
                && slotTwoStatus == 0) {
            addNoSignalImageView();
        }
        // After every status update, ComponentManager receives the current child views and the
        // current image instance.
        ComponentManager.getInstance().setCardViewList(getDraleRiaPhoneStates());
        ComponentManager.getInstance().setImageView(getNoSignalImageView());
    }

    /**
     * Only caches the values; nothing is redrawn until applySignalStatus calls applySignalData.
     * Updates for an unknown slot/subId pair are dropped.
     */
    @Override
    public void updateMobileDataIndicators(boolean visible, int strengthIcon, int typeIcon,
            int slotId, int subId) {
        DraleRiaLog.info(TAG, "updateMobileDataIndicators subId:" + subId + " visible:" + visible
                + " strengthIcon:" + strengthIcon + " typeIcon:" + typeIcon);
        DraleRiaPhoneState draleRiaPhoneState = findPhoneState(slotId, subId).orElse(null);
        if (draleRiaPhoneState == null) {
            DraleRiaLog.info(TAG, " draleRiaPhoneState == null is null and return !! subId:"
                    + subId);
            return;
        }
        draleRiaPhoneState.visible = visible;
        draleRiaPhoneState.strengthIcon = strengthIcon;
        draleRiaPhoneState.typeIcon = typeIcon;
    }

    @Override
    public void updateExtData(int slotId, int subId, int extType, boolean extFlag,
            int[] networkData) {
        DraleRiaPhoneState draleRiaPhoneState = findPhoneState(slotId, subId).orElse(null);
        if (draleRiaPhoneState == null || networkData == null) {
            DraleRiaLog.info(TAG, "setExtData draleRiaPhoneState == null and return null !!! sub:"
                    + subId);
            return;
        }
        if (draleRiaPhoneState.signalView == null) {
            return;
        }

        // Every slot except the default 4G slot is hidden, and its data is not forwarded.
        if (draleRiaPhoneState.slotIndex != SignalUtils.get4GSlotId()) {
            draleRiaPhoneState.signalView.setVisibility(View.GONE);
            return;
        }

        draleRiaPhoneState.signalView.setVisibility(View.VISIBLE);
        // The array is cloned, so the view never shares the caller's array.
        draleRiaPhoneState.signalView.setExtData(slotId, subId, extType, extFlag,
                networkData.clone());
    }

    private void updateSubsOnMainThread(int slotOneStatus, int slotTwoStatus) {
        updateSubs(slotOneStatus, slotTwoStatus);
    }

    private void setOldShowTwoCards(boolean show) {
        this.oldShowTwoCards = show;
    }

    public ImageView getNoSignalImageView() {
        return noSignalImageView;
    }

    /**
     * An inner class, so it reads the outer view's context and showTwoCards. It holds the
     * per-subscription view and the last icon ids received.
     */
    private class DraleRiaPhoneState {
        private ViewGroup mobileGroup;

        private SignalUnitNormalView signalView;

        private final int slotIndex;

        private final int subId;

        private boolean visible = false;

        private int strengthIcon = 0;

        private int typeIcon = 0;

        DraleRiaPhoneState(int slotIndex, int subId) {
            this.slotIndex = slotIndex;
            this.subId = subId;
            inflateView();
        }

        private void inflateView() {
            View view = inflate(getContext(), R.layout.draleria_signal_unit_view, null);
            if (view instanceof SignalUnitNormalView) {
                signalView = (SignalUnitNormalView) view;
                // Only the default 4G slot's view starts visible.
                int visibility = (SignalUtils.get4GSlotId() == slotIndex) ? VISIBLE : GONE;
                signalView.setVisibility(visibility);
            }
            // mobileGroup and signalView are the same object, so both are null when the inflated
            // root is of another type.
            mobileGroup = signalView;
        }

        /**
         * When show is true, nothing is drawn. When it is false, the no-SIM drawable with type 0
         * is used if showTwoCards is set, otherwise the cached icons. The visible flag is returned
         * in both cases.
         */
        public boolean applySignalData(boolean show) {
            DraleRiaLog.info(TAG, "apply setMobileSignalData subId: " + subId);
            if (signalView == null) {
                return false;
            }
            if (!show) {
                if (showTwoCards) {
                    signalView.setMobileSignalData(R.drawable.stat_sys_no_sims, 0);
                } else {
                    signalView.setMobileSignalData(strengthIcon, typeIcon);
                }
            }
            return visible;
        }

        public void applyTheme(Context context, boolean isDarkTheme) {
            if (signalView == null) {
                return;
            }
            signalView.applyTheme(context, isDarkTheme);
        }
    }

    /**
     * Signal unit view interface
     *
     */
    public interface DraleRiaSignalUnitView {
        /**
         * These are positions 0 to 6 in the networkData array passed to setExtData, and
         * NETWORK_DATA_NUM equals the number of these positions.
         */
        int MASTER_TYPE_INDEX = 0;

        int MASTER_LEVEL_INDEX = 1;

        int SLAVE_TYPE_INDEX = 2;

        int SLAVE_LEVEL_INDEX = 3;

        int DATA_CONNECTED_INDEX = 4;

        int DATA_ACTIVITY_INDEX = 5;

        int DATA_NETTYPE_INDEX = 6;

        int NETWORK_DATA_NUM = 7;

        void setMobileSignalData(int strengthIcon, int typeIcon);

        void setExtData(int slotId, int subId, int extType, boolean extFlag,
                int[] networkData);
    }
}
