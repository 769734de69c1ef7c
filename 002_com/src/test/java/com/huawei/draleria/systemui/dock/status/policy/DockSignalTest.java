package com.huawei.draleria.systemui.dock.status.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.split.SplitWindowActivity;
import com.huawei.draleria.systemui.dock.status.signal.DraleRiaSignalClusterView;
import com.huawei.draleria.systemui.dock.status.signal.SignalUnitNormalView;
import com.huawei.hicar.services.StandInCarSession;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.List;

/**
 * The car's dock bar follows the phone's SIM: the signal state it hands on names the network's kind as its icons
 * read it (1 for 2G, 2 for 3G, 3 for 4G), and the dock of the phone's split screen shows that SIM's signal. The split
 * screen's test runs last, as the phone's driving scene that it starts outlives the test's host.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@Config(shadows = DockSignalTest.SlotTelephony.class)
@LazyApplication(LazyLoad.ON)
public class DockSignalTest {
    /**
     * The phone's radio: the network type of a slot is the one the test sets.
     */
    @Implements(TelephonyManager.class)
    public static class SlotTelephony extends ShadowTelephonyManager {
        @Implementation
        protected int getNetworkType(int subId) {
            return getNetworkType();
        }
    }

    private final StandInCarSession car = new StandInCarSession();

    @Before
    public void carProjectionPhone() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
    }

    @After
    public void disconnect() {
        car.disconnect();
    }

    /** One SIM in slot 0, in service on LTE. */
    private static void lteSim() {
        Application app = RuntimeEnvironment.getApplication();
        SubscriptionInfo sim = SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).buildSubscriptionInfo();
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(sim);
        TelephonyManager phone = app.getSystemService(TelephonyManager.class);
        ShadowTelephonyManager radio = shadowOf(phone);
        radio.setTelephonyManagerForSubscriptionId(1, phone);
        radio.setSimState(0, TelephonyManager.SIM_STATE_READY);
        radio.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        radio.setServiceState(inService);
        radio.setSignalStrength(new SignalStrength());
    }

    @Test
    public void lteSimIsHandedOnAsFourG() {
        lteSim();
        car.connect();

        int[] masterType = {0};
        NetworkController.SignalCallback dock = new NetworkController.SignalCallback() {
            @Override
            public void setIsAirplaneMode(NetworkController.IndicatorState airplaneMode) {
            }

            @Override
            public void setMobileDataIndicators(NetworkController.IndicatorState statusIcon, int qsType, int phoneId,
                    int subId) {
            }

            @Override
            public void setSubs(List<SubscriptionInfo> subs) {
            }

            @Override
            public void updateSubs(int phoneId, int subId) {
            }

            @Override
            public void setNoSims(boolean noSim) {
            }

            @Override
            public void setExtData(int phoneId, int subId, int inetCondition, boolean iconId, int[] data) {
                masterType[0] = data[0];
            }
        };
        // The dock's controller polls the radio on a thread of its own.
        for (long end = System.currentTimeMillis() + 5_000L; masterType[0] == 0 && System.currentTimeMillis() < end; ) {
            StandInCarSession.idleLoopers();
            DraleRiaNetworkControllerImpl.getInstance().addCallback(dock);
        }
        assertEquals(3, masterType[0]);
    }

    @Test
    public void phoneDockShowsTheSimsSignal() {
        lteSim();
        car.connect();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitWindowActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try (ActivityController<SplitWindowActivity> controller =
                Robolectric.buildActivity(SplitWindowActivity.class, intent).setup()) {
            DraleRiaSignalClusterView signals = controller.get().findViewById(R.id.signal_cluster_view);
            View unit = null;
            for (long end = System.currentTimeMillis() + 5_000L; (unit == null || ((ImageView) unit
                    .findViewById(R.id.draleria_mobile_signalcluster_type)).getDrawable() == null)
                    && System.currentTimeMillis() < end; ) {
                StandInCarSession.idleLoopers();
                List<View> units = signals.getDraleRiaPhoneStates();
                unit = !units.isEmpty() && units.get(0) instanceof SignalUnitNormalView ? units.get(0) : null;
            }
            assertNotNull(unit);
            ImageView level = unit.findViewById(R.id.draleria_mobile_signalcluster_level);
            assertTrue(level.isShown());
            assertNotNull(level.getDrawable());
            // The network's kind shows beside the bars: 4G for the LTE SIM.
            ImageView type = unit.findViewById(R.id.draleria_mobile_signalcluster_type);
            assertTrue(type.isShown());
            assertNotNull(type.getDrawable());
            assertEquals(R.drawable.draleria_stat_sys_signal_4g, shadowOf(type.getDrawable()).getCreatedFromResId());
        }
    }
}
