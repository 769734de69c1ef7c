/*
 * Extends the normal signal unit with a network-type icon and with level icons taken from a
 * two-row table. setExtData stores the row and physical id and copies the caller's signal array
 * into mNetworkDatas, which has seven slots set to -1 on attach. updateAllIcons derives the type
 * icon from index 0, the primary level icon from index 1, and the secondary icon from indexes 4
 * and 6. It draws the type icon and then lets the parent draw the rest.
 */
package com.huawei.draleria.systemui.dock.status.signal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.systemui.dock.status.policy.SignalIconUtils;
import com.huawei.draleria.systemui.dock.status.policy.SignalUtils;

public class SignalUnitUctView extends SignalUnitNormalView {
    /**
     * Index in mNetworkDatas whose value is passed on as the bandwidth.
     */
    private static final int NETWORK_SIGNAL_LEVEL = 6;

    /**
     * The row is picked by mLevelRow, which setExtData sets from its type argument. The column is
     * the signal level, from 0 to 5.
     */
    private static final int[][] LEVEL_ICONS = {
            {
                    R.drawable.draleria_stat_sys_signal_2g_nolink,
                    R.drawable.draleria_stat_sys_signal_1g_low,
                    R.drawable.draleria_stat_sys_signal_1g_middle,
                    R.drawable.draleria_stat_sys_signal_1g_high,
                    R.drawable.draleria_stat_sys_signal_1g_full,
                    R.drawable.draleria_stat_sys_signal_1g_null},
            {
                    R.drawable.draleria_stat_sys_signal_4g_nolink,
                    R.drawable.draleria_stat_sys_signal_4g_low,
                    R.drawable.draleria_stat_sys_signal_4g_middle,
                    R.drawable.draleria_stat_sys_signal_4g_high,
                    R.drawable.draleria_stat_sys_signal_4g_full,
                    R.drawable.draleria_stat_sys_signal_4g_null}
    };

    protected int mLevelRow = 0;
    private int mLevelIconId = 0;
    private int mPhysicalId = 0;
    private ImageView mLevelIconView;
    private int[] mNetworkDatas;

    public SignalUnitUctView(Context context) {
        this(context, null);
    }

    public SignalUnitUctView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignalUnitUctView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Changes secondIconId only when the transport type is 2 and SignalUtils reports no 3G call
     * for this physical id. Otherwise the previous id stays.
     */
    private void updateSignalLevel(int physicalId, int netTransType, int wcdmaHsPlusBandwidth) {
        if (mNetworkDatas == null) {
            return;
        }
        if (netTransType == 2 && !SignalUtils.isThirdGCalling(physicalId)) {
            setSecondIconByLevel(wcdmaHsPlusBandwidth);
        }
    }

    /**
     * SignalIconUtils levels 1, 2 and 3 map to the low, full and dc icons. Any other level falls
     * back to low.
     */
    private void setSecondIconByLevel(int wcdmaHsPlusBandwidth) {
        switch (SignalIconUtils.getSignalLevel(wcdmaHsPlusBandwidth)) {
            case 1:
                secondIconId = R.drawable.draleria_stat_sys_signal_1h_low;
                return;
            case 2:
                secondIconId = R.drawable.draleria_stat_sys_signal_1h_full;
                return;
            case 3:
                secondIconId = R.drawable.draleria_stat_sys_signal_1h_dc;
                return;
            default:
                secondIconId = R.drawable.draleria_stat_sys_signal_1h_low;
                return;
        }
    }

    private void setIconIdsByLevel(int netStandard, int signalLevel) {
        // Reset first, so a standard other than 1, 2 or 3 (including the initial -1) leaves 0, and
        // updateView hides the type icon.
        mLevelIconId = 0;
        switch (netStandard) {
            case 1:
                mLevelIconId = R.drawable.draleria_stat_sys_signal_g;
                break;
            case 2:
                mLevelIconId = R.drawable.draleria_stat_sys_signal_3g;
                break;
            case 3:
                mLevelIconId = R.drawable.draleria_stat_sys_signal_4g;
                break;
            default:
                break;
        }

        // A negative level keeps the previous primaryIconId. For example, a fresh array of -1
        // keeps the parent's default unknown icon.
        if (signalLevel >= 0) {
            primaryIconId = LEVEL_ICONS[mLevelRow][signalLevel];
        }
    }

    @Override
    protected void updateAllIcons() {
        if (mNetworkDatas != null) {
            setIconIdsByLevel(mNetworkDatas[0], mNetworkDatas[1]);
            updateSignalLevel(mPhysicalId, mNetworkDatas[4], mNetworkDatas[NETWORK_SIGNAL_LEVEL]);
        }
        updateView(mLevelIconView, mLevelIconId);
        super.updateAllIcons();
    }

    @Override
    protected void onAttachedToWindow() {
        // Prepared before super.onAttachedToWindow, because the parent calls updateAllIcons, which
        // reads both fields.
        mLevelIconView = findViewById(R.id.draleria_mobile_signalcluster_type);
        mNetworkDatas = new int[7];
        for (int i = 0; i < 7; i++) {
            mNetworkDatas[i] = -1;
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Once this is cleared, setExtData drops its data until the next attach.
        mNetworkDatas = null;
        mLevelIconView = null;
        super.onDetachedFromWindow();

    }

    @Override
    protected void updateSecondIcon() {
        updateView(secondaryIcon, secondIconId);
    }

    @Override
    public void setExtData(int physicalId, int level, int type, boolean adjust, int[] signalArray) {
        super.setExtData(physicalId, level, type, adjust, signalArray);
        mLevelRow = type;
        mPhysicalId = physicalId;
        if (mNetworkDatas == null) {
            DraleRiaLog.warn("SignalUnitUctView ", "mNetworkDatas is abnormal");
            return;
        }
        try {
            // Bounds are checked before anything is copied, so an array longer than seven is
            // logged and leaves mNetworkDatas unchanged. A shorter array overwrites only its
            // leading entries.
            System.arraycopy(signalArray, 0, mNetworkDatas, 0, signalArray.length);
        } catch (IndexOutOfBoundsException | ArrayStoreException e) {
            DraleRiaLog.info("SignalUnitUctView ", "arraycopy has an exception");
        }
    }
}
