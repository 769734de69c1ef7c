/*
 * Adds extra signal data for one SIM slot to the mobile signal controller: a master and slave
 * network type and level, plus the data state and data network type. Service-state,
 * signal-strength, call-state and IMS broadcast events each call refreshSignalState. That method
 * first copies the current extra data into mLastExtData and then rebuilds it from the cached
 * ServiceState and SignalStrength, so isDirty reports a change whenever the two copies differ.
 * notifyListeners records the slot's network type for later icon lookup and skips the base
 * notification when the card is absent. notifyMobileSignalListener passes the extra data to the
 * callback as an int array. The constructor registers the IMS receiver, and stopRequestSignal
 * releases it.
 */
package com.huawei.draleria.systemui.dock.status.policy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.TelephonyManager;

import com.huawei.android.telephony.ServiceStateEx;
import com.huawei.android.telephony.SignalStrengthEx;
import com.huawei.android.telephony.TelephonyManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import simcard.SimCardUtils;

public class DraleRiaSignalController extends MobileSignalController {
    /**
     * The constructor appends the SIM slot index, so slot 1 logs under the tag ending in "(1)".
     */
    private String mLogTag = "DraleRiaMobileSignalController ";

    /**
     * Latest strength from updateSignalStrength; it stays null until the first update, and
     * refreshSignalState then clears the master and slave fields.
     */
    private SignalStrength mSignalStrength;

    private SubscriptionInfo mSubInfo;

    /**
     * Values built by the most recent refresh and by updateDataConnectionState;
     * notifyMobileSignalListener sends these.
     */
    private ExtData mCurrentExtData;

    /**
     * Snapshot taken at the start of every refreshSignalState; isDirty compares it with
     * mCurrentExtData.
     */
    private ExtData mLastExtData;

    /**
     * Latest state from updateServiceState; while it is null, refreshSignalState only takes the
     * snapshot and changes nothing.
     */
    private ServiceState mServiceState;

    /**
     * When false, getMobileTypeIcon returns 0 on its type-resolving path; it is only set to true
     * here.
     */
    private boolean mIsShowNetworkType = true;

    /**
     * Guards the IMS receiver so that stopRequestSignal unregisters it at most once.
     */
    private boolean mReceiverRegistered = false;

    /**
     * On the IMS service-state broadcast, rebuilds the extra data from the cached state and forces
     * a listener push; a null context or an intent without an action is logged and ignored.
     */
    private BroadcastReceiver mImsStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || !IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(mLogTag, "mImsStateChangedReceiver::onReceive::intent is null!");
                return;
            }

            String action = intent.getAction();
            DraleRiaLog.debug(mLogTag, "mImsStateChangedReceiver::onReceive:action=" + action);
            if ("huawei.intent.action.IMS_SERVICE_STATE_CHANGED".equals(action)) {
                refreshAfterImsChange();
            }
        }
    };

    /**
     * Forcing the notification pushes to listeners even when the IMS change leaves the extra data
     * unchanged, which isDirty alone would treat as no change.
     */
    private void refreshAfterImsChange() {
        refreshSignalState(mSignalStrength, mServiceState);

        notifyListenersForce();
        DraleRiaLog.debug(mLogTag, "mImsStateChangedReceiver::updateExtNetworkData and notifyListenersForce.");
    }

    /**
     * DraleRiaSignalController
     *
     * @param context context
     * @param subscriptionInfoCallbackHandler mobile controller state of params
     * @param cbs callback handler
     * @param networkControllerImpl networkControllerImpl object
     */
    public DraleRiaSignalController(
            Context context,
            ControllerParams subscriptionInfoCallbackHandler,
            CallbackHandler cbs,
            NetworkControllerImpl networkControllerImpl) {
        super(context, subscriptionInfoCallbackHandler, cbs, networkControllerImpl);
        // The subscription info must be non-null, because the next line reads its slot index.
        mSubInfo = subscriptionInfoCallbackHandler.getSubscriptionInfo();
        mLogTag = mLogTag + "(" + mSubInfo.getSimSlotIndex() + ")";
        mCurrentExtData = new ExtData();
        mLastExtData = new ExtData();
        if (!mReceiverRegistered) {
            IntentFilter mImsFilter = new IntentFilter();
            mImsFilter.addAction("huawei.intent.action.IMS_SERVICE_STATE_CHANGED");
            // Registered on the application context, not on the passed context; stopRequestSignal
            // unregisters through the same application context.
            CarApplication.getAppContext().registerReceiver(mImsStateChangedReceiver, mImsFilter);
            mReceiverRegistered = true;
        }
    }

    /**
     * updateCallState
     *
     * @param nstate nstate
     * @param incomingNumber incomingNumber
     */
    @Override
    public void updateCallState(int nstate, String incomingNumber) {
        DraleRiaLog.debug(mLogTag, "onCallStateChanged: state=" + nstate);
        // The call state is not stored; the extra data is only rebuilt from the cached strength
        // and service state.
        refreshSignalState(mSignalStrength, mServiceState);
    }

    /**
     * update service state
     *
     * @param state  ServiceState
     */
    @Override
    public void updateServiceState(ServiceState state) {
        // Stored before the refresh so that refreshSignalState reads the new state; a null state
        // makes it return after the snapshot.
        mServiceState = state;
        refreshSignalState(mSignalStrength, mServiceState);
    }

    /**
     * update signalStrength Strength
     *
     * @param signalStrength SignalStrength
     */
    @Override
    public void updateSignalStrength(SignalStrength signalStrength) {
        // Stored before the refresh; a null strength makes refreshSignalState clear the master and
        // slave fields.
        mSignalStrength = signalStrength;
        refreshSignalState(mSignalStrength, mServiceState);
    }

    /**
     * updateDataConnectionState
     *
     * @param nstate nstate
     * @param networkType networkType
     */
    @Override
    public void updateDataConnectionState(int nstate, int networkType) {
        DraleRiaLog.debug(mLogTag, "updateDataConnectionState: state=" + nstate + ",networkType=" + networkType);
        // Written straight into mCurrentExtData without a snapshot, so isDirty reports the change
        // until the next refreshSignalState copies it into mLastExtData.
        ExtData.setDataState(mCurrentExtData, nstate);
        ExtData.setDataNetType(mCurrentExtData, networkType);
    }

    @Override
    public boolean isDirty() {
        // Dirty if either the extra data or the base controller state changed.
        boolean isExtDataDifferent = false;
        if (mLastExtData != null) {
            isExtDataDifferent = !mLastExtData.equals(mCurrentExtData);
        }
        return isExtDataDifferent || super.isDirty();
    }

    /**
     * Override notifyListeners
     *
     * @param cb the signal callback
     */
    @Override
    public void notifyListeners(NetworkController.SignalCallback cb) {
        int subId = mSubscriptionInfo.getSubscriptionId();
        int slotId = mSubscriptionInfo.getSimSlotIndex();
        // The type is looked up by slot index and stored before the card check, so it is recorded
        // even for an absent card.
        int networkType = SimCardUtils.getNetworkType(slotId);
        boolean isCarrierAggregationState = false;
        if (mServiceState != null) {
            isCarrierAggregationState = ServiceStateEx.isUsingCarrierAggregation(mServiceState);
        }
        if (networkType == TelephonyManager.NETWORK_TYPE_LTE && isCarrierAggregationState) {
            // LTE with carrier aggregation is recorded as type 19; getMobileTypeIcon later reads
            // it back through SignalUtils.
            networkType = 19;
        }
        SignalUtils.setCurrentNetWorkType(slotId, subId, networkType);

        TelephonyManager telephonyManager =
                TelephonyManagerEx.from(CarApplication.getAppContext());
        boolean isCardAbsent = SimCardUtils.isCardAbsent(telephonyManager, slotId);
        // For an absent card, returns before the base notification, so listeners are not updated
        // for this slot.
        if (isCardAbsent) {
            DraleRiaLog.debug(mLogTag, " slotIndex :" + slotId + " is not present, "
                    + "so return and not update view.");
            return;
        }

        super.notifyListeners(cb);
    }

    /**
     * handleShowFiveSignalException
     *
     * @param level Strength
     * @return Override handleShowFiveSignalException
     */
    @Override
    public int handleShowFiveSignalException(int level) {
        // Returns the level unchanged.
        return level;
    }

    /**
     * Mutable holder of six ints; type 0 with level -1 means nothing to show for that position.
     * The static helpers take the instance as their first argument.
     */
    public static class ExtData {
        private int mMasterNetWorkType = 0;

        private int mSlaveNetWorkType = 0;

        private int mMasterNetWorkLevel = -1;

        private int mSlaveNetWorkLevel = -1;

        private int mDataState = 0;

        private int mDataNetType = 0;

        ExtData() {
        }

        static int getMasterLevel(ExtData data) {
            return data.mMasterNetWorkLevel;
        }

        static int getSlaveLevel(ExtData data) {
            return data.mSlaveNetWorkLevel;
        }

        static void setMasterType(ExtData data, int masterType) {
            data.mMasterNetWorkType = masterType;
        }

        static void setMasterLevel(ExtData data, int masterLevel) {
            data.mMasterNetWorkLevel = masterLevel;
        }

        static void setSlaveType(ExtData data, int slaveType) {
            data.mSlaveNetWorkType = slaveType;
        }

        static void setSlaveLevel(ExtData data, int slaveLevel) {
            data.mSlaveNetWorkLevel = slaveLevel;
        }

        static void setDataState(ExtData data, int dataState) {
            data.mDataState = dataState;
        }

        static void setDataNetType(ExtData data, int dataNetType) {
            data.mDataNetType = dataNetType;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof ExtData)) {
                return false;
            }

            // The exact class check makes an instance of a subclass unequal to an ExtData.
            if (!obj.getClass().equals(getClass())) {
                return false;
            }

            ExtData extData = (ExtData) obj;
            boolean isTypeEqual = true;
            isTypeEqual = isTypeEqual && extData.mMasterNetWorkType == this.mMasterNetWorkType;
            isTypeEqual = isTypeEqual && extData.mSlaveNetWorkType == this.mSlaveNetWorkType;

            boolean isLevelEqual = true;
            isLevelEqual = isLevelEqual && extData.mMasterNetWorkLevel == this.mMasterNetWorkLevel;
            isLevelEqual = isLevelEqual && extData.mSlaveNetWorkLevel == this.mSlaveNetWorkLevel;

            boolean isDataEqual = true;
            isDataEqual = isDataEqual && extData.mDataState == this.mDataState;
            isDataEqual = isDataEqual && extData.mDataNetType == this.mDataNetType;

            return isTypeEqual && isLevelEqual && isDataEqual;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }

        /**
         * Convert ExtData to IntArray
         *
         * @return The Data as a Int-Array.
         */
        public int[] toIntArray() {
            // The order is master type, master level, slave type, slave level, data state, data
            // net type, which differs from the field order; receivers of setExtData read by this
            // index order.
            int[] networkData = new int[] {
                mMasterNetWorkType,
                mMasterNetWorkLevel,
                mSlaveNetWorkType,
                mSlaveNetWorkLevel,
                mDataState,
                mDataNetType
            };
            return networkData;
        }

        @Override
        public String toString() {
            return "ExtData ["
                    + "mMasterNetWorkType="
                    + mMasterNetWorkType
                    + ", mSlaveNetWorkType="
                    + mSlaveNetWorkType
                    + ", mMasterNetWorkLevel="
                    + mMasterNetWorkLevel
                    + ", mSlaveNetWorkLevel="
                    + mSlaveNetWorkLevel
                    + ", mDataState="
                    + mDataState
                    + ", mDataNetType="
                    + mDataNetType
                    + "]";
        }

        /**
         * copy from other
         *
         * @param source ExtData
         */
        public void copyFrom(ExtData source) {
            // Copies all six fields, so the two instances compare equal right after the copy.
            this.mMasterNetWorkType = source.mMasterNetWorkType;
            this.mSlaveNetWorkType = source.mSlaveNetWorkType;
            this.mMasterNetWorkLevel = source.mMasterNetWorkLevel;
            this.mSlaveNetWorkLevel = source.mSlaveNetWorkLevel;
            this.mDataState = source.mDataState;
            this.mDataNetType = source.mDataNetType;
        }
    }

    @Override
    public void stopRequestSignal() {
        if (mReceiverRegistered) {
            // The flag is cleared before unregistering, so a second call skips the unregister.
            mReceiverRegistered = false;
            CarApplication.getAppContext().unregisterReceiver(mImsStateChangedReceiver);
        }
        super.stopRequestSignal();
    }

    /**
     * Fills the master and slave fields from the icon category. Categories 3 and 2 pair their own
     * master level with a slave of type 1 and a CDMA level. Category 1 has no slave. Any other
     * value clears both.
     */
    private void updateExtData(SignalStrength signalStrength, int registedState, boolean isCard1xRegisted,
            int networkType) {
        if (networkType == 3) {
            ExtData.setMasterType(mCurrentExtData, 3);
            ExtData.setMasterLevel(mCurrentExtData, signalStrength.getLevel());
            ExtData.setSlaveType(mCurrentExtData, 1);
            // If voice is out of service, the slave level is 0 instead of the CDMA level.
            if (registedState == ServiceState.STATE_OUT_OF_SERVICE) {
                ExtData.setSlaveLevel(mCurrentExtData, 0);
            } else {
                ExtData.setSlaveLevel(mCurrentExtData, SignalStrengthEx.getCdmaLevel(signalStrength));
            }
        } else if (networkType == 2) {
            ExtData.setMasterType(mCurrentExtData, 2);
            ExtData.setMasterLevel(mCurrentExtData, SignalStrengthEx.getEvdoLevel(signalStrength));
            ExtData.setSlaveType(mCurrentExtData, 1);
            if (registedState == ServiceState.STATE_OUT_OF_SERVICE) {
                ExtData.setSlaveLevel(mCurrentExtData, 0);
            } else {
                ExtData.setSlaveLevel(mCurrentExtData, SignalStrengthEx.getCdmaLevel(signalStrength));
            }
        } else if (networkType == 1) {
            ExtData.setMasterType(mCurrentExtData, 1);
            // The only caller passes false, so here the master level always comes from
            // getCdmaLevel.
            if (isCard1xRegisted && registedState != ServiceState.STATE_IN_SERVICE) {
                ExtData.setMasterLevel(mCurrentExtData, 0);
            } else {
                ExtData.setMasterLevel(mCurrentExtData, SignalStrengthEx.getCdmaLevel(signalStrength));
            }
            ExtData.setSlaveType(mCurrentExtData, 0);
            ExtData.setSlaveLevel(mCurrentExtData, -1);
        } else {
            // An unrecognized category clears both positions to type 0 and level -1.
            ExtData.setMasterType(mCurrentExtData, 0);
            ExtData.setMasterLevel(mCurrentExtData, -1);
            ExtData.setSlaveType(mCurrentExtData, 0);
            ExtData.setSlaveLevel(mCurrentExtData, -1);
        }
    }

    /**
     * Returns false for a null state or power off. Out of service and emergency only count as
     * service only when data is registered in service. Every other voice state counts as service.
     */
    private boolean hasService(ServiceState serviceState) {
        boolean isHasService = false;
        if (serviceState != null) {
            int voiceState = ServiceStateEx.getVoiceRegState(serviceState);
            switch (voiceState) {
                case ServiceState.STATE_POWER_OFF:
                    isHasService = false;
                    break;
                case ServiceState.STATE_OUT_OF_SERVICE:
                case ServiceState.STATE_EMERGENCY_ONLY:
                    isHasService =
                            ServiceStateEx.getDataState(serviceState) == ServiceState.STATE_IN_SERVICE;
                    break;
                default:
                    isHasService = true;
                    break;
            }
        }
        return isHasService;
    }

    private void refreshSignalState(SignalStrength signalStrength, ServiceState serviceState) {
        // The snapshot is taken before any early return, so a null service state leaves both
        // copies equal and isDirty then depends only on the base state.
        mLastExtData.copyFrom(mCurrentExtData);
        if (serviceState == null) {
            DraleRiaLog.debug(mLogTag, "serviceState is null");
            return;
        }

        boolean isHasService = hasService(serviceState);
        // No strength or no service clears the master and slave fields but keeps the data state
        // and data net type.
        if (signalStrength == null || !isHasService) {
            ExtData.setMasterType(mCurrentExtData, 0);
            ExtData.setMasterLevel(mCurrentExtData, -1);
            ExtData.setSlaveType(mCurrentExtData, 0);
            ExtData.setSlaveLevel(mCurrentExtData, -1);

            DraleRiaLog.debug(mLogTag, " isHasService=" + isHasService);
            return;
        }

        int subId = mSubInfo.getSubscriptionId();
        int slotId = mSubInfo.getSimSlotIndex();
        TelephonyManager telephonyManager =
                TelephonyManagerEx.from(CarApplication.getAppContext());
        int networkType = SimCardUtils.getNetworkType(slotId);
        // type is the icon category from SignalIconUtils, and the branches below pass it on as the
        // master type.
        int type = SignalIconUtils.getTypeIcon(networkType);
        int phoneType = TelephonyManagerEx.getCurrentPhoneType(telephonyManager, subId);
        if (phoneType == TelephonyManager.PHONE_TYPE_CDMA) {
            int dataState = ServiceStateEx.getDataState(serviceState);
            // On CDMA with data not in service, the category is forced to 1, which the log calls
            // 2G(1x).
            if (dataState != ServiceState.STATE_IN_SERVICE) {
                DraleRiaLog.debug(mLogTag, "PHONE_TYPE_CDMA PS is out service, display 2G(1x)");
                type = 1;
            }

            SignalUtils.setThirdGCalling(false, subId);
            int voiceState = ServiceStateEx.getVoiceRegState(serviceState);
            boolean isCard1xRegisted = false;
            updateExtData(signalStrength, voiceState, isCard1xRegisted, type);
        } else if (phoneType == TelephonyManager.PHONE_TYPE_GSM) {
            ExtData.setMasterType(mCurrentExtData, type);
            ExtData.setMasterLevel(mCurrentExtData, signalStrength.getLevel());

            ExtData.setSlaveType(mCurrentExtData, 0);
            ExtData.setSlaveLevel(mCurrentExtData, -1);
        } else {
            DraleRiaLog.error(mLogTag, "error phone type");
        }

        // Applied after the phone-type branches. Example: CDMA with data in service and category
        // 4. updateExtData's else clears the master to 0/-1, and this block then sets type 4 with
        // getLevel. If data was out of service, the category became 1 and this block is skipped.
        if (type == 4) {
            ExtData.setMasterType(mCurrentExtData, 4);
            ExtData.setMasterLevel(mCurrentExtData, signalStrength.getLevel());
        }

        DraleRiaLog.debug(
                mLogTag,
                "subId:"
                        + subId
                        + " phoneType:"
                        + phoneType
                        + " network type:"
                        + networkType
                        + " masterLevel:"
                        + ExtData.getMasterLevel(mCurrentExtData)
                        + " slaveLevel:"
                        + ExtData.getSlaveLevel(mCurrentExtData));
    }

    /**
     * Override getMobileTypeIcon
     *
     * @param subId The slot index.
     * @param netWorkType The subscription id.
     * @param type The type of icon.
     * @param visibility If the icon is visible.
     * @param suspend If network is suspend.
     * @return Override getMobileTypeIcon
     */
    @Override
    public int getMobileTypeIcon(int subId, int netWorkType, int type, boolean visibility, boolean suspend) {
        // A hidden icon always resolves to 0.
        if (!visibility) {
            return 0;
        }

        boolean isSuspend = false;
        // isSuspend stays false unless the current state is a MobileState; note that the slot and
        // subscription arguments are passed in a different order than in
        // notifyMobileSignalListener.
        if (mCurrentState instanceof MobileState) {
            isSuspend = mNetworkController.isSuspend(subId,
                    netWorkType,
                    mCurrentState.isAirplaneMode(), mServiceState);
        }
        // the given type is kept only when suspend is requested and the network is not suspended
        if (isSuspend || !suspend) {
            if (!mIsShowNetworkType) {
                DraleRiaLog.debug(mLogTag, "getMobileTypeIcon: mIsShowNetworkType is false and return 0");
                return 0;
            }
            // Reads the type stored by notifyListeners, which may be 19. Category 2 maps to the 3G
            // icon and 3 to the 4G icon. Every other category, including unknown ones, maps to the
            // 2G icon.
            int mobileNetWorkType = SignalUtils.getCurrentNetWorkType(subId, netWorkType);
            int typeIcon = SignalIconUtils.getTypeIcon(mobileNetWorkType);
            DraleRiaLog.debug(mLogTag,
                    "getMobileTypeIcon subId :" + netWorkType + " netWorkType:" + mobileNetWorkType
                            + "getTypeIcon type:" + typeIcon);
            switch (typeIcon) {
                case 2:
                    type = R.drawable.draleria_ic_status_3g;
                    break;
                case 3:
                    type = R.drawable.draleria_ic_status_4g;
                    break;
                default:
                    type = R.drawable.draleria_ic_status_2g;
                    break;
            }
        }
        // A zero type falls back to the 3G drawable. Example: with suspend true, an unsuspended
        // network and type 0, the switch is skipped and the 3G drawable is returned.
        return type != 0 ? type : R.drawable.draleria_ic_status_3g;
    }

    /**
     * getDataNetType
     *
     * @param subId subId
     * @param netType netType
     * @param dataNetType dataNetType
     * @return override getDataNetType
     */
    @Override
    public int getDataNetType(int subId, int netType, int dataNetType) {
        int newDataNetType = dataNetType;
        // Only a MobileState with data disabled replaces the type, using the network type
        // SimCardUtils reports for the given id; otherwise the passed value is returned.
        if (mCurrentState instanceof MobileState) {
            boolean connected = mCurrentState.isDataEnabled();
            if (!connected) {
                newDataNetType = SimCardUtils.getNetworkType(subId);
                return newDataNetType;
            }
        }
        return newDataNetType;
    }

    /**
     * override notifyMobileSignalListener for notify signal changed
     *
     * @param callback SignalCallback
     * @param mobileIcons for mobile
     * @param supportTypeIcon origin type icon
     */
    @Override
    public void notifyMobileSignalListener(NetworkController.SignalCallback callback, MobileIcons mobileIcons,
            int supportTypeIcon) {
        // Non-mobile states send nothing.
        if (!(mCurrentState instanceof MobileState)) {
            return;
        }
        if (callback != null && mobileIcons != null) {
            MobileState state = mCurrentState;
            boolean isSuspend = mNetworkController.isSuspend(mSubInfo.getSimSlotIndex(),
                    mSubInfo.getSubscriptionId(),
                    state.isAirplaneMode(), mServiceState);

            // Sends the slot, subscription, data type and suspend flag together with the extra
            // data in toIntArray order.
            callback.setExtData(mSubInfo.getSimSlotIndex(), mSubInfo.getSubscriptionId(),
                    state.getDataType(), isSuspend, mCurrentExtData.toIntArray());
            DraleRiaLog.debug(mLogTag, "notifyMobileSignalListener::origin typeIcon:" + supportTypeIcon
                    + " icons.mName:" + mobileIcons.name + " isSuspend:" + isSuspend
                    + ", dataConnected=" + state.isDataEnabled());
        } else {
            DraleRiaLog.warn(mLogTag, "notifyMobileSignalListener params is null!");
        }
    }
}
