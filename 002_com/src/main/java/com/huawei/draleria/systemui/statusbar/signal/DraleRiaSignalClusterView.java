/*
 * Shows one signal unit view per SIM subscription inside the mobile signal group inherited from
 * SignalClusterView, together with a no-SIM layout, a spacer and one shared no-signal image.
 * updateSubs(List) rebuilds the PhoneState list and its views whenever the base class finds that
 * the subscriptions changed. updateMobileDataIndicators only caches icon ids on a state, and
 * applySignalStatus later pushes them to the unit views and sets the visibility of the no-SIM
 * layout, the spacer and the group. updateSubs(int, int) shows or hides the slot 0 and slot 1
 * units from their sub states and adds the no-signal image when both are zero.
 */
package com.huawei.draleria.systemui.statusbar.signal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.HwTelephonyManager;
import android.telephony.SubscriptionInfo;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.android.net.ConnectivityManagerEx;
import app.util3.DraleRiaLog;
import com.huawei.draleria.systemui.Dependency;
import com.huawei.draleria.systemui.statusbar.DraleRiaStateUtil;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.draleria.theme.logic.component.ComponentManager;
import com.huawei.voice.cs.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DraleRiaSignalClusterView extends SignalClusterView implements SignalClusterInterface {
    private ImageView noSignalImageView;
    private View spacerView;
    /**
     * applySignalStatus compares isShowTwoCards with oldShowTwoCards and rebuilds the no-SIM view
     * once per change; while isShowTwoCards is true every unit shows a fixed drawable instead of
     * its cached icons.
     */
    private boolean isShowTwoCards = false;
    private boolean oldShowTwoCards = false;
    private boolean isNetworkSupported = true;
    private LinearLayout noSimsLayout = null;
    /**
     * One entry per subscription, in the order of the last list passed to updateSubs;
     * hasCorrectSubs relies on that order.
     */
    private List<PhoneState> phoneStates = new ArrayList<>(8);
    /**
     * Set by initPhoneStates when the only subscription sits in a slot above 1; while true the
     * no-SIM layout stays hidden.
     */
    private boolean isOnlyVirtSim = false;

    /**
     * Implemented by SignalUnitNormalView; the index constants name positions 0 to 6 of the
     * stateList array passed to setExtData, and NETWORK_DATA_NUM is their count.
     */
    public interface DraleRiaSignalUnitView {
        public static final int DATA_ACTIVITY_INDEX = 5;
        public static final int DATA_CONNECTED_INDEX = 4;
        public static final int DATA_NETTYPE_INDEX = 6;
        public static final int MASTER_LEVEL_INDEX = 1;
        public static final int MASTER_TYPE_INDEX = 0;
        public static final int NETWORK_DATA_NUM = 7;
        public static final int SLAVE_LEVEL_INDEX = 3;
        public static final int SLAVE_TYPE_INDEX = 2;

        void setExtData(int slotIndex, int subId, int netType, boolean isRoaming, int[] stateList);

        void setMobileSignalData(int mobileLevelId, int typeId);
    }

    public DraleRiaSignalClusterView(Context context) {
        this(context, null);
    }

    public DraleRiaSignalClusterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DraleRiaSignalClusterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // isNetworkSupported keeps its default of true unless the device is special, in which case
        // it is read for network type 0.
        if (DraleRiaStateUtil.isSpecialDevice(getContext())) {
            Object connectivityManagerObject = getContext().getSystemService("connectivity");
            if (connectivityManagerObject instanceof ConnectivityManager) {
                this.isNetworkSupported = ConnectivityManagerEx.isNetworkSupported(0, (ConnectivityManager) connectivityManagerObject);
            }
        }
        // A single no-signal image is created here and reused, so later adds and removes move this
        // same instance; its tint and alpha follow the dark-mode setting read at construction.
        this.noSignalImageView = new ImageView(getContext());
        this.noSignalImageView.setImageResource(R.drawable.hwimagebutton_capsule_pressed_layer);
        boolean isDark = ThemeConfigManager.getInstance().isDarkMode();
        this.noSignalImageView.setColorFilter(isDark ? -1 : -16777216);
        this.noSignalImageView.setAlpha(isDark ? 1.0f : 0.9f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.spacerView = findViewById(R.id.spacer);
        this.noSimsLayout = (LinearLayout) findViewById(2131296941);
        // States created before inflation were not attached, because mMobileSignalGroup was still
        // null in addPhoneState, so their containers are added to the group here.
        for (PhoneState phoneState : this.phoneStates) {
            this.mMobileSignalGroup.addView(phoneState.container);
        }
        addNoSimView();
    }

    /**
     * Clears the no-SIM layout before inflating a fresh child, so repeated calls leave exactly one
     * inflated view in it; does nothing until onFinishInflate has found the layout.
     */
    public void addNoSimView() {
        LinearLayout linearLayout = this.noSimsLayout;
        if (linearLayout == null) {
            return;
        }
        if (linearLayout.getChildCount() > 0) {
            DraleRiaLog.info("DraleRiaSignalClusterView ", "mNoSimsLayout.removeAllViews();");
            this.noSimsLayout.removeAllViews();
        }
        View view = View.inflate(getContext(), 2131492968, null);
        this.noSimsLayout.addView(view);
        DraleRiaLog.info("DraleRiaSignalClusterView ", "add single no sim");
    }

    /**
     * Falls back to this view when the group was not found; removeNoSignalImageView makes the same
     * choice, so a remove targets the parent the add used.
     */
    private void addNoSignalImageView() {
        LinearLayout linearLayout = this.mMobileSignalGroup;
        if (linearLayout != null) {
            linearLayout.addView(this.noSignalImageView);
        } else {
            addView(this.noSignalImageView);
        }
    }

    private void removeNoSignalImageView() {
        LinearLayout linearLayout = this.mMobileSignalGroup;
        if (linearLayout != null) {
            linearLayout.removeView(this.noSignalImageView);
        } else {
            removeView(this.noSignalImageView);
        }
    }

    @Override
    public void applySignalStatus(boolean mIsUnSimsVisible, boolean isAirplaneMode) {
        // Rebuild the no-SIM view once per change of isShowTwoCards, then record the new value so
        // the next call skips it.
        if (this.oldShowTwoCards != this.isShowTwoCards) {
            addNoSimView();
            setOldShowTwoCards(this.isShowTwoCards);
        }
        // The no-SIM layout shows only with the no-SIM flag set, airplane mode off and
        // isOnlyVirtSim false, and the no-signal image is removed so both never show together.
        // Example: flag true, airplane off, isOnlyVirtSim true gives GONE.
        if (mIsUnSimsVisible && (!this.isOnlyVirtSim) && (!isAirplaneMode)) {
            DraleRiaLog.info("DraleRiaSignalClusterView ", " mNoSimsLayout show and mNoSignalImageView remove");
            this.noSimsLayout.setVisibility(0);
            removeNoSignalImageView();
        } else {
            this.noSimsLayout.setVisibility(8);
        }
        // Visibility 0, 4 and 8 are VISIBLE, INVISIBLE and GONE: special devices always hide the
        // spacer; otherwise it keeps its space only in airplane mode with network support.
        if (DraleRiaStateUtil.isSpecialDevice(getContext())) {
            this.spacerView.setVisibility(8);
        } else if (this.isNetworkSupported && isAirplaneMode) {
            this.spacerView.setVisibility(4);
        } else {
            this.spacerView.setVisibility(8);
        }
        // Leaving airplane mode makes the group visible again but does not re-add the no-signal
        // image; only updateSubs(int, int) adds it.
        if (isAirplaneMode) {
            this.mMobileSignalGroup.setVisibility(8);
            removeNoSignalImageView();
        } else {
            this.mMobileSignalGroup.setVisibility(0);
        }
        // Each state pushes its cached icons to its unit view; in airplane mode the units keep
        // their last icons.
        for (PhoneState phoneState : this.phoneStates) {
            phoneState.applyMobileSignal(isAirplaneMode);
        }
    }

    @Override
    public boolean hasCorrectSubs(List<SubscriptionInfo> subs) {
        if (subs == null) {
            return false;
        }
        if (this.phoneStates.size() != subs.size()) {
            return false;
        }
        for (PhoneState phoneState : this.phoneStates) {
            int index = this.phoneStates.indexOf(phoneState);
            if (phoneState.slotIndex != subs.get(index).getSimSlotIndex() || phoneState.subscriptionId != subs.get(index).getSubscriptionId()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void updateMobileDataIndicators(boolean visible, int strengthResId, int typeResId, int slotIndex, int subId) {
        DraleRiaLog.info("DraleRiaSignalClusterView ", "updateMobileDataIndicators subId:" + subId + " visible:" + visible + " strengthIcon:" + strengthResId + " typeIcon:" + typeResId);
        PhoneState draleRiaPhoneState = findPhoneState(slotIndex, subId).orElse(null);
        if (draleRiaPhoneState == null) {
            DraleRiaLog.info("DraleRiaSignalClusterView ", " draleRiaPhoneState == null is null and return !! subId:" + subId);
            return;
        }
        draleRiaPhoneState.visible = visible;
        draleRiaPhoneState.strengthIcon = strengthResId;
        draleRiaPhoneState.typeIcon = typeResId;
    }

    @Override
    public void updateSubs(List<SubscriptionInfo> subs) {
        if (subs == null) {
            DraleRiaLog.warn("DraleRiaSignalClusterView ", "updateSubs subs is null");
            return;
        }
        // The old states and every view in the group are discarded before rebuilding; the
        // no-signal image is removed separately because it sits in this view when the group is
        // null.
        this.phoneStates.clear();
        removeNoSignalImageView();
        LinearLayout linearLayout = this.mMobileSignalGroup;
        if (linearLayout != null) {
            linearLayout.removeAllViews();
            DraleRiaLog.info("DraleRiaSignalClusterView ", " updateSubs mMobileSignalGroup.removeAllViews()");
        } else {
            DraleRiaLog.info("DraleRiaSignalClusterView ", " updateSubs mMobileSignalGroup == null");
        }
        DraleRiaLog.info("DraleRiaSignalClusterView ", "updateSubs subs.size():" + subs.size());
        // Reset so a new list starts clean; initPhoneStates sets it again only for a lone
        // subscription above slot 1.
        this.isOnlyVirtSim = false;
        initPhoneStates(subs);
    }

    /**
     * Creates one state per subscription in list order, then handles three cases. Example: slots
     * [0,1] read both sub states, [2] sets isOnlyVirtSim, and [0] only logs.
     */
    private void initPhoneStates(List<SubscriptionInfo> subs) {
        for (SubscriptionInfo subInfo : subs) {
            addPhoneState(subInfo.getSimSlotIndex(), subInfo.getSubscriptionId());
        }
        if (isDualSimSlots(subs)) {
            // The sub states are read on the calling thread and captured by value, so the posted
            // task applies the states seen at this moment.
            int mSub1State = HwTelephonyManager.getDefault().getSubState(0L);
            int mSub2State = HwTelephonyManager.getDefault().getSubState(1L);
            // Visibility changes must run on the main thread
            if (Looper.myLooper() != Looper.getMainLooper()) {
                Handler mainHandler = Dependency.get(Dependency.MAIN_HANDLER);
                if (mainHandler == null) {
                    DraleRiaLog.warn("DraleRiaSignalClusterView ", "mainHandler is null");
                    return;
                }
                mainHandler.post(() -> updateSubs(mSub1State, mSub2State));
            } else {
                updateSubs(mSub1State, mSub2State);
            }
            return;
        }
        // Reached only when isDualSimSlots was false; the flag is set only for a list of exactly
        // one subscription whose slot index is 2 or higher.
        if (subs.size() != 1 || subs.get(0).getSimSlotIndex() <= 1) {
            DraleRiaLog.info("DraleRiaSignalClusterView ", "it is single card");
            return;
        }
        DraleRiaLog.info("DraleRiaSignalClusterView ", "initPhoneStates::mIsOnlyVirtSim=" + this.isOnlyVirtSim + ", subId=" + subs.get(0).getSimSlotIndex());
        this.isOnlyVirtSim = true;
    }

    /**
     * The container is attached only when the group exists; states added before onFinishInflate
     * are attached there instead.
     */
    private PhoneState addPhoneState(int slotIndex, int subId) {
        DraleRiaLog.debug(() -> "DraleRiaSignalClusterView addPhoneState subId:" + subId + ", slotIndex:" + slotIndex);
        PhoneState phoneState = new PhoneState(slotIndex, subId);
        LinearLayout linearLayout = this.mMobileSignalGroup;
        if (linearLayout != null) {
            linearLayout.addView(phoneState.container);
        }
        this.phoneStates.add(phoneState);
        return phoneState;
    }

    /**
     * Holds the fixed slot and subscription ids used for lookups, the inflated unit view, and the
     * icon ids and visible flag cached by updateMobileDataIndicators until applyMobileSignal
     * pushes them.
     */
    private class PhoneState {
        private ViewGroup container;
        private final int slotIndex;
        private final int subscriptionId;
        private SignalUnitNormalView unitView;
        private int strengthIcon = 0;
        private boolean visible = false;
        private int typeIcon = 0;

        PhoneState(int slotIndex, int subscriptionId) {
            this.slotIndex = slotIndex;
            this.subscriptionId = subscriptionId;
            inflateView();
        }

        /**
         * Returns false without touching anything when no unit view was inflated; otherwise
         * returns the cached visible flag without changing the view's visibility.
         */
        public boolean applyMobileSignal(boolean mIsAirplaneMode) {
            DraleRiaLog.info("DraleRiaSignalClusterView ", "apply setMobileSignalData subId: " + this.subscriptionId);
            SignalUnitNormalView signalUnitNormalView = this.unitView;
            if (signalUnitNormalView == null) {
                return false;
            }
            if (!mIsAirplaneMode) {
                // The fixed drawable comes with type id 0, and SignalUnitNormalView hides an icon
                // whose id is not positive, so no type icon appears in this mode.
                if (DraleRiaSignalClusterView.this.isShowTwoCards) {
                    signalUnitNormalView.setMobileSignalData(R.drawable.drale_ria_signal_cluster_view_mobile_signal_data, 0);
                } else {
                    signalUnitNormalView.setMobileSignalData(this.strengthIcon, this.typeIcon);
                }
            }
            return this.visible;
        }

        /**
         * The inflated root is kept only if it is a SignalUnitNormalView; container is the same
         * object, so both stay null otherwise.
         */
        private void inflateView() {
            View v = View.inflate(DraleRiaSignalClusterView.this.getContext(), 2131493140, null);
            if (v instanceof SignalUnitNormalView) {
                this.unitView = (SignalUnitNormalView) v;
            }
            this.container = this.unitView;
        }
    }

    // Shows each SIM slot's signal view only when that slot's sub state is non-zero
    @Override
    public void updateSubs(int sub1State, int sub2State) {
        DraleRiaLog.info("DraleRiaSignalClusterView ", "updateSubs sub1State:" + sub1State + " ,sub2State:" + sub2State);
        List<PhoneState> list = this.phoneStates;
        if (list == null) {
            DraleRiaLog.error("DraleRiaSignalClusterView ", "updateSubs mDraleRiaPhoneStates == null");
            return;
        }
        // A null state or container ends the method at once, leaving later slots and the no-signal
        // image as they were. Non-zero state means VISIBLE, zero means GONE. Example: states 1 and
        // 0 show slot 0 and hide slot 1.
        for (PhoneState draleRiaPhoneState : list) {
            if (draleRiaPhoneState == null || draleRiaPhoneState.container == null) {
                DraleRiaLog.error("DraleRiaSignalClusterView ", "draleRiaPhoneState or draleRiaPhoneState.mMobileGroup is null, and return");
                return;
            } else if (draleRiaPhoneState.slotIndex == 0) {
                draleRiaPhoneState.container.setVisibility(sub1State != 0 ? 0 : 8);
            } else if (draleRiaPhoneState.slotIndex == 1) {
                draleRiaPhoneState.container.setVisibility(sub2State != 0 ? 0 : 8);
            } else {
                DraleRiaLog.info("DraleRiaSignalClusterView ", "updateSubs subId:" + draleRiaPhoneState.slotIndex);
            }
        }
        // The image is removed first because adding a view that already has a parent throws; it is
        // re-added only when both states are zero.
        removeNoSignalImageView();
        if (sub1State == 0 && sub2State == 0) {
            addNoSignalImageView();
        }
        // getDraleRiaPhoneStates lists every current child of the group, which includes the
        // no-signal image when it was just added.
        ComponentManager.getInstance().updateViews(getDraleRiaPhoneStates());
        ComponentManager.getInstance().updateView(getNoSignalImageView());
    }

    @Override
    public void updateExtData(int slotIndex, int subId, int netType, boolean isRoaming, int[] stateList) {
        // A state is found only when both the slot index and subscription id match an entry from
        // the last updateSubs; stateList is cloned so the unit view gets its own array.
        PhoneState draleRiaPhoneState = findPhoneState(slotIndex, subId).orElse(null);
        if (draleRiaPhoneState == null || stateList == null) {
            DraleRiaLog.info("DraleRiaSignalClusterView ", "setExtData draleRiaPhoneState == null and return null !!! sub:" + subId);
            return;
        }
        if (draleRiaPhoneState.unitView != null) {
            draleRiaPhoneState.unitView.setExtData(slotIndex, subId, netType, isRoaming, (int[]) stateList.clone());
        }
    }

    // True when exactly two subscriptions sit in the physical slots 0 and 1
    private boolean isDualSimSlots(List<SubscriptionInfo> subs) {
        // Null entries are skipped; a list with slots [0,1,2] also counts two and returns true.
        int countsimslot = 0;
        for (SubscriptionInfo subInfo : subs) {
            if (subInfo != null && (subInfo.getSimSlotIndex() == 0 || subInfo.getSimSlotIndex() == 1)) {
                countsimslot++;
            }
        }
        if (countsimslot == 2) {
            return true;
        }
        return false;
    }

    /**
     * Snapshot of the group's current children in order; it needs onFinishInflate to have set
     * mMobileSignalGroup.
     */
    public List<View> getDraleRiaPhoneStates() {
        int size = this.mMobileSignalGroup.getChildCount();
        List<View> viewList = new ArrayList<>(8);
        for (int i = 0; i < size; i++) {
            viewList.add(this.mMobileSignalGroup.getChildAt(i));
        }
        return viewList;
    }

    public ImageView getNoSignalImageView() {
        return this.noSignalImageView;
    }

    /**
     * Returns the first state whose slot index and subscription id both match; the same
     * subscription id in another slot does not match.
     */
    private Optional<PhoneState> findPhoneState(int slotIndex, int subId) {
        DraleRiaLog.info("DraleRiaSignalClusterView ", "getOrInflateState subId:" + subId);
        for (PhoneState state : this.phoneStates) {
            if (state.slotIndex == slotIndex && state.subscriptionId == subId) {
                return Optional.of(state);
            }
        }
        DraleRiaLog.info("DraleRiaSignalClusterView ", "getOrInflateState subId:" + subId + " NOT in mDraleRiaPhoneStates and return null!");
        return Optional.empty();
    }

    private void setOldShowTwoCards(boolean showTwoCards) {
        this.oldShowTwoCards = showTwoCards;
    }
}
