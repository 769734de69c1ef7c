/*
 * Shows the IoT service card as a grid: the grid holds the device's first-level buttons, and the
 * parent class draws the status area. Data is reloaded when the card is added or a device is set,
 * and the grid is redrawn when the card updates. Drawing runs on the main thread, either directly
 * or by posting to this view. Grid taps reach onIconClick in the parent through the listener set
 * after inflation.
 */
package com.huawei.draleria.client.view.iot;

import android.content.Context;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.zalrivex.ZalriVexUtil;

import app.util3.DraleRiaLog;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.client.view.ZalriVexGridRecyclerView;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexCharacteristicBean;
import com.huawei.draleria.mdmp.iot.interfaces.AbstractIotDeviceCard;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import java.util.Optional;

public class IotButtonListCardContentView extends IotServiceCardContentView {
    protected ZalriVexGridRecyclerView gridRecyclerView;

    public IotButtonListCardContentView(@NonNull Context context) {
        this(context, null);
    }

    public IotButtonListCardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IotButtonListCardContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onCardAdded() {
        super.onCardAdded();
        // Adding the card and setting the device both reload, so the grid is filled whichever of
        // the two comes last.
        reloadData();
    }

    @Override
    public void setZalriVexDevice(AbstractIotDeviceCard card) {
        super.setZalriVexDevice(card);
        reloadData();
    }

    @Override
    protected void onCardUpdated() {
        super.onCardUpdated();
        // updateCard in the parent has already replaced dataList and characteristicBean, so only a
        // redraw is needed here.
        refreshOnMainThread();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        gridRecyclerView = findViewById(R.id.iot_grid_recycler_view);
        gridRecyclerView.setOnZalriVexViewClickListener(this);
    }

    private void reloadData() {
        // Without a device or its car device there is nothing to load, and the previous list and
        // characteristic stay unchanged.
        if (iotDevice == null || iotDevice.getCarIotDevice() == null) {
            return;
        }
        loadCardListData();
        refreshOnMainThread();
    }

    private void loadCardListData() {
        dataList = iotDevice.getOneLevelButtonList();
        DraleRiaLog.info("IotButtonListCardContentView: ", "initCardListData mDataList=" + dataList.size());
        Optional<ZalriVexCharacteristicBean> optional = ZalriVexUtil.findTopLevelCharacteristic(iotDevice);
        // A null here means there is no top-level characteristic, and refreshContent then hides
        // the status area.
        characteristicBean = optional.isPresent() ? optional.get() : null;
    }

    private void refreshOnMainThread() {
        // Comparing loopers tells whether the caller is on the main thread. From any other thread
        // the redraw is posted to this view, so child views are only touched on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshGrid();
        } else {
            post(this::refreshGridDelayed);
        }
    }

    private void refreshGridDelayed() {
        refreshGrid();
    }

    private void refreshGrid() {
        // The grid can be null if this runs before onFinishInflate; the status area is refreshed
        // either way.
        if (gridRecyclerView != null) {
            gridRecyclerView.setData(dataList);
        }
        refreshContent();
    }

    @Override
    public Optional<ConstantUtils.CardType> getCardType() {
        return Optional.of(ConstantUtils.CardType.IOT_DEVICE_SERVICE);
    }
}
