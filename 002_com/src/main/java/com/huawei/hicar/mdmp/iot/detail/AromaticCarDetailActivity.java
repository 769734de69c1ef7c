/*
 * Shows a single IoT device's controls in a vertical list and a square device image. onCreate
 * chooses the wide or compact layout by orientation, looks up the device, and copies its two-level
 * characteristic list. It then runs parseCharacteristics, refreshModeItems and initViews in that
 * order. Those steps share switchOn and the mode, number and duration beans: parsing finds the
 * beans, the switch value sets switchOn, and the mode value decides which of the number and
 * duration rows stay in the list. updateCard repeats the switch and mode steps when the device
 * changes and pushes the result to the adapter on the UI thread.
 */
package com.huawei.hicar.mdmp.iot.detail;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.mdmp.iot.detail.AromaticCarDetailAdapter;
import com.huawei.draleria.mdmp.iot.detail.IotFocusRecyclerView;
import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.bitmap.BitmapManager;
import com.huawei.draleria.mdmp.iot.ZalriVexController;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexCharacteristicBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexDescBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexProductBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexValueBean;
import com.huawei.draleria.mdmp.iot.interfaces.AbstractIotDeviceCard;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.theme.AbstractBaseThemeActivity;

import huawei.android.widget.HwTextView;
import huawei.android.widget.ImageView;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;
import app.display6.CarDisplayUtils;
import app.util3.IntentWrapperUtils;
import app.zalrivex.ZalriVexUtil;

/**
 * Detail screen for one IoT device card, chosen by "iot_device_id". It closes when the id, the
 * device or its list is missing, and follows the device through ZalriVexStateListener.
 */
public class AromaticCarDetailActivity extends AbstractBaseThemeActivity implements ZalriVexController.ZalriVexStateListener {
    private AbstractIotDeviceCard deviceCard;
    /**
     * A copy-on-write list, because refreshModeItems adds and removes rows while the same list is
     * handed to the adapter.
     */
    private List<ZalriVexCharacteristicBean> characteristicList;
    private AromaticCarDetailAdapter adapter;
    private IotFocusRecyclerView recyclerView;
    private String deviceId;
    RelativeLayout cardContainer;
    private ImageView deviceImage;
    private HwTextView titleView;
    /**
     * Treated as on when the device has no switch characteristic, so the selectors stay enabled.
     */
    private boolean switchOn;
    private ZalriVexCharacteristicBean switchBean;
    private ZalriVexCharacteristicBean modeBean;
    private ZalriVexCharacteristicBean durationBean;
    private ZalriVexCharacteristicBean numberBean;
    private boolean isWideLayout;
    private int contentWidth;
    private int padding;
    /**
     * Set from the display in initViews. The dock width is multiplied by it to get padding.
     */
    private float scale = 1;

    private int calcImageHeight() {
        // The value is 40% then 85% of the width left after the dock and card margin. For example,
        // a 1920 px width, 120 px dock and 40 px margin give 1760 × 0.4 × 0.85 = 598.4.
        float deviceCardHeight = (CarDisplayUtils.getRawWidth() - DockSizeManager.getInstance().getEffectiveDockSize() - getResources().getDimensionPixelSize(R.dimen.card_margin)) * 0.4f * 0.85f;
        int minRoundHeight = getResources().getDimensionPixelSize(R.dimen.aro_car_min_img_height);
        int maxRoundHeight = getResources().getDimensionPixelSize(R.dimen.aro_car_max_img_height);
        // Clamped to the dimension range. Only a value already inside the range reaches the log in
        // the last branch.
        if (deviceCardHeight < minRoundHeight) {
            deviceCardHeight = minRoundHeight;
        } else if (deviceCardHeight > maxRoundHeight) {
            deviceCardHeight = maxRoundHeight;
        } else {
            DraleRiaLog.i("AromaticCarDetailActivity ", "image height use short side");
        }
        DraleRiaLog.i("AromaticCarDetailActivity ", "image height:" + deviceCardHeight);
        // Truncated, so 598.4 becomes 598.
        return (int) deviceCardHeight;
    }

    private void refreshModeItems() {
        // Without a mode characteristic the list is left exactly as the device supplied it.
        if (modeBean == null) {
            return;
        }
        // When the switch is off, both dependent rows are hidden, whatever the mode is.
        if (!switchOn) {
            characteristicList.remove(durationBean);
            characteristicList.remove(numberBean);
            return;
        }
        // The mode is read from the value at the bean's selected position. If no value is found
        // there, the list is not changed.
        Optional<ZalriVexValueBean> valueAt = ZalriVexUtil.getValueAt(modeBean.getValue(), modeBean.getSelectPos());
        if (!valueAt.isPresent()) {
            return;
        }
        int position = valueAt.get().getValue();
        // Mode 1 shows only the number row, mode 2 shows only the duration row, and any other mode
        // shows neither. The contains checks stop a row from being added twice, and re-added rows
        // go to the end of the list.
        if (position == 1) {
            characteristicList.remove(durationBean);
            if (!characteristicList.contains(numberBean)) {
                characteristicList.add(numberBean);
            }
        } else if (position == 2) {
            if (!characteristicList.contains(durationBean)) {
                characteristicList.add(durationBean);
            }
            characteristicList.remove(numberBean);
        } else {
            characteristicList.remove(durationBean);
            characteristicList.remove(numberBean);
        }
    }

    private void parseCharacteristics() {
        for (ZalriVexCharacteristicBean bean : characteristicList) {
            if (bean != null) {
                String serviceId = bean.getServiceId();
                String characterId = bean.getId();
                // A bean is matched by its service id and characteristic id together. If two beans
                // match the same pair, the later one wins.
                if (TextUtils.equals("mode", serviceId) && TextUtils.equals("mode", characterId)) {
                    modeBean = bean;
                } else if (TextUtils.equals("numberofcycles", serviceId) && TextUtils.equals("number", characterId)) {
                    numberBean = bean;
                } else if (TextUtils.equals("durationtime", serviceId) && TextUtils.equals("time", characterId)) {
                    durationBean = bean;
                }
            }
        }
        // The switch is looked up in the product bean rather than the list, so it is found even
        // when the list has no switch row.
        Optional<ZalriVexCharacteristicBean> item = ZalriVexUtil.findCharacteristic(this.deviceCard.getProductsBean(), "switch", "on");
        if (item.isPresent()) {
            switchBean = item.get();
        }
        // Runs last so switchOn is set before refreshModeItems reads it.
        updateSwitchState();
    }

    private void initViews() {
        scale = CarDisplayUtils.getScaleFactor(this);
        padding = (int) (CarDisplayUtils.getDockWidthPixels(this) * scale);
        cardContainer = findViewById(R.id.card_image_container);
        deviceImage = findViewById(R.id.card_image);
        recyclerView = findViewById(R.id.detailed_list);
        recyclerView.setDefaultFocusHighlightEnabled(false);
        titleView = findViewById(R.id.card_title);
        // The content width minus the dock and padding on both sides. For example, 1800 - 120 - 2
        // × 80 = 1520.
        contentWidth = CarDisplayUtils.getContentWidth() - DockSizeManager.getInstance().getEffectiveDockSize() - (padding * 2);
        // The compact layout always shows the image container. The wide layout shows it only when
        // that width reaches the minimum image width.
        if (!isWideLayout || contentWidth >= getResources().getDimensionPixelSize(R.dimen.aro_car_paneled_min_img_width)) {
            cardContainer.setVisibility(View.VISIBLE);
        } else {
            cardContainer.setVisibility(View.GONE);
        }
        // Must follow the visibility decision, because loadDeviceIcon returns early for a hidden
        // container.
        loadDeviceIcon();
        titleView.setPadding(padding, 0, padding, 0);
        adapter = new AromaticCarDetailAdapter(this, deviceCard);
        adapter.setMargin(padding);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setCharacteristicList(characteristicList);
        // The selectors are enabled only when the switch is on.
        adapter.setSelectorEnable(switchOn);
        recyclerView.setAdapter(adapter);
        ZalriVexProductBean zalriVexProductBean = deviceCard.getProductsBean();
        if (zalriVexProductBean != null) {
            ZalriVexDescBean descBean = zalriVexProductBean.getName();
            // A missing name description leaves the title blank instead of showing a stale value.
            titleView.setText(descBean != null ? descBean.getDescString() : "");
        }
    }

    private void loadDeviceIcon() {
        // A hidden container never triggers a network or cache fetch.
        if (cardContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        String deviceIconUrl = deviceCard.getDeviceIconUrl();
        // Without an icon URL the container is hidden, so the layout does not keep an empty
        // square.
        if (TextUtils.isEmpty(deviceIconUrl)) {
            cardContainer.setVisibility(View.GONE);
        } else {
            BitmapManager.getInstance().fetchBitmap(deviceIconUrl, new AromaticImageCallback(this), 512);
        }
    }

    private void updateSwitchState() {
        // No switch counts as on. A switch with no selected value counts as off. Otherwise any
        // non-zero value counts as on.
        if (switchBean == null) {
            switchOn = true;
            return;
        }
        Optional<ZalriVexValueBean> valueOptional = ZalriVexUtil.getSelectedValue(switchBean);
        if (!valueOptional.isPresent()) {
            switchOn = false;
            return;
        }
        switchOn = valueOptional.isPresent() && valueOptional.get().getValue() != 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this screen appear while the device is locked.
        setShowWhenLocked(true);
        setFocusTag(":Focus AromaticCarDetailActivity ");
        isWideLayout = CarDisplayUtils.isLandscape();
        setContentView(isWideLayout ? R.layout.aromatic_car_detail_card_linear : R.layout.aromatic_car_detail_card_compact);
        deviceId = IntentWrapperUtils.getStringExtra(getIntent(), "iot_device_id");
        // Without an id there is nothing to show, so the activity closes before any lookup.
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.i("AromaticCarDetailActivity ", "device is null");
            finish();
            return;
        }
        Optional<AbstractIotDeviceCard> device = ZalriVexController.getInstance().getCarCard(deviceId);
        if (device.isPresent()) {
            deviceCard = device.get();
            // The device's list is copied, so row edits here do not change the card's own list.
            characteristicList = new CopyOnWriteArrayList<>(deviceCard.getTwoLevelList());
            if (CommonUtil.isEmpty(characteristicList)) {
                DraleRiaLog.i("AromaticCarDetailActivity ", "ZalriVexCharacteristicBean list is null");
                finish();
                return;
            }
            // Registered before the setup steps. The matching removal in onDestroy only runs once
            // deviceCard is set.
            deviceCard.addZalriVexStateListener(this);
            parseCharacteristics();
            refreshModeItems();
            initViews();
            return;
        }
        DraleRiaLog.i("AromaticCarDetailActivity ", "CarIotDevice is null");
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // deviceCard stays null when onCreate closed early, and then nothing was registered.
        if (deviceCard != null) {
            deviceCard.removeZalriVexStateListener(this);
        }
    }

    /**
     * New cards do not affect a screen that is bound to one device.
     */
    @Override
    public void addCard(AbstractIotDeviceCard carIotDevice) {
    }

    @Override
    public void removeCard(AbstractIotDeviceCard carIotDevice) {
        // Only the removal of this screen's own device closes it. Removals of other devices are
        // ignored.
        if (carIotDevice != null && carIotDevice.getCarIotDevice() != null && TextUtils.equals(deviceId, carIotDevice.getDeviceId())) {
            finish();
        }
    }

    @Override
    public void updateCard(AbstractIotDeviceCard carIotDevice) {
        if (carIotDevice != null && carIotDevice.getCarIotDevice() != null && TextUtils.equals(deviceId, carIotDevice.getDeviceId())) {
            if (!carIotDevice.isConnect()) {
                finish();
            }
            // The switch state is refreshed first because refreshModeItems reads switchOn.
            updateSwitchState();
            refreshModeItems();
            // Adapter changes are posted to the UI thread, since the refreshed state comes from
            // this callback.
            runOnUiThread(() -> {
                if (adapter != null) {
                    adapter.setSelectorEnable(switchOn);
                    // The focused row position is passed before notifyDataSetChanged so focus can
                    // return to the same place. It is 0 when the list view does not exist.
                    adapter.setFocusPos(recyclerView != null ? recyclerView.getCurrentFocusedPosition() : 0);
                    adapter.setCharacteristicList(characteristicList);
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    final void showDeviceImage(Bitmap bitmap) {
        ViewGroup.LayoutParams containerParams = cardContainer.getLayoutParams();
        float containerLength;
        if (isWideLayout) {
            // In the wide layout the side is a third of the content width minus padding. For
            // example, 1520 × 0.333 - 80 = 426.16.
            containerLength = contentWidth * 0.333f - padding;
            if (containerParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) containerParams).setMarginEnd(padding);
            }
        } else {
            // In the compact layout the side comes from the clamped height calculation.
            containerLength = calcImageHeight();
        }
        // Width and height are both set to the same value, so the container is always square.
        containerParams.width = (int) containerLength;
        containerParams.height = (int) containerLength;
        cardContainer.setLayoutParams(containerParams);
        // With a container side of 426.16, a 300 × 300 bitmap is drawn at 234 px and a 400 × 300
        // bitmap at 340 px.
        int imageWidth = bitmap.getWidth();
        int imageHeight = bitmap.getHeight();
        DraleRiaLog.i("AromaticCarDetailActivity ", "image size:" + imageWidth + "*" + imageHeight);
        // square images are drawn smaller inside the container than non-square ones
        int imageLength = (int) (containerLength * (imageWidth == imageHeight ? 0.55f : 0.8f));
        ViewGroup.LayoutParams params = deviceImage.getLayoutParams();
        params.width = imageLength;
        params.height = imageLength;
        deviceImage.setLayoutParams(params);
        deviceImage.setImageBitmap(bitmap);
    }
}
