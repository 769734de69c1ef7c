/*
 * Shows one device's details: a square device image and a two-column grid of its two-level
 * characteristics. onCreate picks the layout and loads the card named by the "iot_device_id" extra
 * from ZalriVexController; if that works, it registers for card events and builds the views. The
 * power switch characteristic, found by "switch" and "on", decides isSwitchOn. That flag both
 * filters the grid through ZalriVexUtil and enables the adapter's selectors. updateCard reruns the
 * filtering while the device stays connected, and a disconnect or removal of the same device
 * closes the page.
 */
package com.huawei.draleria.mdmp.iot.detail;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import app.display6.CarDisplayUtils;
import app.zalrivex.ZalriVexUtil;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.draleria.R;
import com.huawei.draleria.mdmp.iot.ZalriVexController;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexCharacteristicBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexValueBean;
import com.huawei.draleria.mdmp.iot.interfaces.AbstractIotDeviceCard;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.theme.AbstractBaseThemeActivity;
import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;

import huawei.android.widget.HwTextView;
import huawei.android.widget.ImageView;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;

/**
 * 设备详情页
 *
 */
public class IotCarDetailActivity extends AbstractBaseThemeActivity implements ZalriVexController.ZalriVexStateListener {
    /**
     * Set from landscape orientation in setupWindow. It chooses the layout and whether the image
     * is sized from the width or the height.
     */
    private boolean isWideLayout;

    private String deviceId;

    /**
     * Dock width times the display scale factor. It is the horizontal padding of the title and
     * grid, and the image's end margin in the wide layout.
     */
    private int padding;

    /**
     * Raw screen width minus the effective dock size and both paddings.
     */
    private int availableWidth;

    private IotFocusRecyclerView recyclerView;
    private IotCarDetailAdapter adapter;
    private ImageView deviceImage;
    private RelativeLayout imageContainer;
    /**
     * Copy of the card's two-level list, taken once in loadDevice; each refresh filters this copy
     * rather than rereading the card.
     */
    private List<ZalriVexCharacteristicBean> characteristicList;
    /**
     * Stays null when the product has no switch characteristic, which refreshData treats as
     * switched on.
     */
    private ZalriVexCharacteristicBean selectedCharacteristic;
    private AbstractIotDeviceCard deviceCard;
    private boolean isSwitchOn;

    /**
     * Takes the screen height left after the dock and the image_size dimension, and scales it by
     * 0.4 and 0.85. For example, 1000 px left gives 340, which is then raised to the minimum or
     * cut to the maximum when outside that range.
     */
    private int getImageSize() {
        float imageSize = (CarDisplayUtils.getRawHeight() - DockSizeManager.getInstance()
                .getEffectiveDockSize() - getResources().getDimensionPixelSize(R.dimen.iot_car_detail_activity_image_size))
                * 0.4F
                * 0.85F;
        int imageSizeMin = getResources().getDimensionPixelSize(R.dimen.iot_car_detail_activity_image_size_min);
        int imageSizeMax = getResources().getDimensionPixelSize(R.dimen.iot_car_detail_activity_image_size_max);
        // Clamp the image size between the minimum and maximum dimensions
        if (Float.compare(imageSize, imageSizeMin) < 0) {
            imageSize = imageSizeMin;
        } else if (Float.compare(imageSize, imageSizeMax) > 0) {
            imageSize = imageSizeMax;
        } else {
            DraleRiaLog.info("IotCarDetailActivity ", "image height use short side");
        }
        DraleRiaLog.info("IotCarDetailActivity ", "image height:" + imageSize);
        // The cast drops the fraction, so 340.9 becomes 340.
        return (int) imageSize;
    }

    /**
     * Sets isSwitchOn before refiltering: no switch means on, a selected value of 0 means off, and
     * any other value means on.
     */
    private void refreshData() {
        if (selectedCharacteristic == null) {
            isSwitchOn = true;
        } else {
            Optional<ZalriVexValueBean> valueBeanOpt = ZalriVexUtil.getSelectedValue(selectedCharacteristic);
            // With a switch but no selected value, the switch counts as off and the method returns
            // before the list is refiltered.
            if (!valueBeanOpt.isPresent()) {
                isSwitchOn = false;
                return;
            }
            isSwitchOn = valueBeanOpt.get().getValue() != 0;
        }
        updateAdapterList(ZalriVexUtil.getValidCharacteristics(deviceCard.getDeviceType(),
                characteristicList, isSwitchOn, deviceCard.getProductsBean()));
    }

    /**
     * refreshData has not run yet, so the selectors start with isSwitchOn at its default of false
     * until refreshAdapter updates them.
     */
    private void setupRecyclerView() {
        adapter = new IotCarDetailAdapter(this, deviceCard);
        adapter.setHorizontalPadding(getResources().getDimensionPixelSize(R.dimen.iot_car_detail_activity_horizontal_padding));
        adapter.setSelectorEnabled(isSwitchOn);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        // Reads the adapter's current list, so each position asked for must exist in it; showType
        // 2 takes one of the two columns, and anything else takes the full row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getCharacteristicList().get(position).getShowType() == 2 ? 1 : 2;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Hides the container when no bitmap arrived. In the wide layout the square side is one third
     * of availableWidth minus padding; for example, 1200 and 40 give 360. There, padding becomes
     * the end margin when the params are LinearLayout ones. Otherwise getImageSize sets the size.
     */
    private void applyBitmap(Bitmap resource) {
        if (resource == null) {
            DraleRiaLog.warn("IotCarDetailActivity ", "Failed to load the image.bitmap is null");
            imageContainer.setVisibility(View.GONE);
            return;
        }
        ViewGroup.LayoutParams layoutParams = imageContainer.getLayoutParams();
        float imageViewSize;
        if (isWideLayout) {
            imageViewSize = availableWidth * 0.333F - padding;
            if (layoutParams instanceof LinearLayout.LayoutParams) {
                ((LinearLayout.LayoutParams) layoutParams).setMarginEnd(padding);
            }
        } else {
            imageViewSize = getImageSize();
        }
        int dimension = (int) imageViewSize;
        layoutParams.width = dimension;
        layoutParams.height = dimension;
        imageContainer.setLayoutParams(layoutParams);
        DraleRiaLog.info("IotCarDetailActivity ",
                "image size:" + resource.getWidth() + "*" + resource.getHeight());
        // The image view gets the same square size as its container.
        ViewGroup.LayoutParams lp = deviceImage.getLayoutParams();
        lp.width = dimension;
        lp.height = dimension;
        deviceImage.setLayoutParams(lp);
        deviceImage.setImageBitmap(resource);
    }

    private void loadDeviceImage() {
        // initViews may already have hidden the container when the wide layout is too narrow, and
        // then nothing is loaded.
        if (imageContainer.getVisibility() != View.VISIBLE) {
            return;
        }
        String imageUrl = deviceCard.getDeviceIconUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            imageContainer.setVisibility(View.GONE);
            return;
        }
        // Glide.with(this) ties the request to this activity's lifecycle. On success the bitmap is
        // sized and set, on failure the container is hidden, and on clearing the view is left as
        // it is.
        Glide.with(this).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
            /**
             * 资源加载失败
             */
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                DraleRiaLog.warn("IotCarDetailActivity ", "Error loading picture");
                imageContainer.setVisibility(View.GONE);
            }

            /**
             * 资源加载成功
             *
             * @param resource 资源
             * @param transition 转场动画
             */
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                applyBitmap(resource);
            }

            /**
             * 资源被清除
             *
             * @param placeholder 占位符
             */
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    private void initViews() {
        float scale = CarDisplayUtils.getScaleFactor(this);
        // padding must be set before availableWidth below, which subtracts it twice.
        padding = (int) (CarDisplayUtils.getDockWidthPixels(this) * scale);
        imageContainer = findViewById(R.id.iot_car_detail_activity_image_container);
        deviceImage = findViewById(R.id.iot_car_detail_activity_device_image);
        recyclerView = findViewById(R.id.iot_car_detail_activity_recycler_view);
        recyclerView.setDefaultFocusHighlightEnabled(false);
        HwScrollbarView hwScrollbarView = findViewById(R.id.iot_car_detail_activity_hw_scrollbar_view);
        HwScrollbarHelper.bindRecyclerView(recyclerView, hwScrollbarView);
        availableWidth = CarDisplayUtils.getRawWidth() - DockSizeManager.getInstance().getEffectiveDockSize()
                - padding * 2;
        // Only the wide layout can drop the image for lack of width; the other layout always shows
        // the container here.
        if (isWideLayout && availableWidth < getResources().getDimensionPixelSize(R.dimen.iot_car_detail_image_min_width)) {
            imageContainer.setVisibility(View.GONE);
        } else {
            imageContainer.setVisibility(View.VISIBLE);
        }
        HwTextView titleView = findViewById(R.id.iot_car_detail_activity_title_view);
        titleView.setPadding(padding, 0, padding, 0);
        titleView.setText(deviceCard.getDeviceName() != null ? deviceCard.getDeviceName() : "");
        recyclerView.setPadding(padding, 0, padding, 0);
    }

    /**
     * Order matters here. initViews decides image visibility before loadDeviceImage checks it, and
     * the adapter must exist before refreshData, because updateAdapterList drops updates while the
     * adapter is null. The listener is registered first, so an updateCard that arrives that early
     * is dropped the same way.
     */
    private void initContent() {
        deviceCard.addZalriVexStateListener(this);
        ZalriVexUtil.findCharacteristic(deviceCard.getProductsBean(), "switch", "on")
            .ifPresent(characteristic -> setSelectedCharacteristic(characteristic));
        initViews();
        loadDeviceImage();
        setupRecyclerView();
        refreshData();
    }

    /**
     * Each failure finishes the activity and returns false, so onCreate skips building content.
     * The failures are an empty device id, no card for that id, or an empty two-level list.
     */
    private boolean loadDevice() {
        deviceId = IntentWrapperUtils.getStringExtra(getIntent(), "iot_device_id");
        if (TextUtils.isEmpty(deviceId)) {
            DraleRiaLog.info("IotCarDetailActivity ", "device is null");
            finish();
            return false;
        }

        Optional<AbstractIotDeviceCard> optional = ZalriVexController.getInstance().getCarCard(deviceId);
        if (!optional.isPresent()) {
            DraleRiaLog.info("IotCarDetailActivity ", "CarIotDevice is null");
            finish();
            return false;
        }
        deviceCard = optional.get();
        characteristicList = new CopyOnWriteArrayList<>(deviceCard.getTwoLevelList());
        if (CommonUtil.isCollectionEmpty(characteristicList)) {
            DraleRiaLog.info("IotCarDetailActivity ", "ZalriVexCharacteristicBean list is null");
            finish();
            return false;
        }
        return true;
    }

    /**
     * The focused position is handed to the adapter before clearFocus drops it; without a recycler
     * view it falls back to 0.
     */
    private void refreshAdapter() {
        adapter.setSelectorEnabled(isSwitchOn);
        adapter.resetFunctionCount();
        adapter.setFocusPosition(recyclerView != null ? recyclerView.getCurrentFocusedPosition() : 0);
        if (recyclerView != null) {
            recyclerView.clearFocus();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Runs before loadDevice, so a content view is set even if the activity then finishes. The
     * page can also show over the lock screen.
     */
    private void setupWindow() {
        setShowWhenLocked(true);
        setFocusTag(":Focus AbstractCarDetailActivity ");
        isWideLayout = CarDisplayUtils.isLandscape();
        setContentView(isWideLayout ? R.layout.iot_car_detail_activity_layout : R.layout.iot_car_detail_activity_layout_2);
    }

    /**
     * Ignores updates before the adapter exists or once the activity is finishing or destroyed.
     * The data swap and the view refresh both run on the UI thread.
     */
    private void updateAdapterList(List<ZalriVexCharacteristicBean> newList) {
        if (adapter == null || isFinishing() || isDestroyed()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                adapter.updateData(newList);
                refreshAdapter();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupWindow();
        if (loadDevice()) {
            initContent();
        }
    }

    @Override
    protected void onDestroy() {
        // deviceCard stays null when loadDevice stopped before the card lookup succeeded, and then
        // there is no listener to remove.
        super.onDestroy();
        AbstractIotDeviceCard abstractIotDeviceCard = deviceCard;
        if (abstractIotDeviceCard != null) {
            abstractIotDeviceCard.removeZalriVexStateListener(this);
        }
    }

    /**
     * New cards do not affect a page already bound to one device.
     */
    @Override
    public void addCard(AbstractIotDeviceCard card) {

    }

    @Override
    public void removeCard(AbstractIotDeviceCard card) {
        // Cards without a CarIotDevice are ignored; removal of the shown device closes the page.
        if (card == null || card.getCarIotDevice() == null) {
            return;
        }
        if (TextUtils.equals(deviceId, card.getDeviceId())) {
            finish();
        }
    }

    @Override
    public void updateCard(AbstractIotDeviceCard card) {
        if (card == null || card.getCarIotDevice() == null) {
            return;
        }
        if (TextUtils.equals(deviceId, card.getDeviceId())) {
            // A disconnected device closes the page; a connected one is refiltered with its
            // current switch value.
            if (!card.isConnect()) {
                finish();
            } else {
                refreshData();
            }
        }
    }

    private void setSelectedCharacteristic(ZalriVexCharacteristicBean selectedCharacteristic) {
        this.selectedCharacteristic = selectedCharacteristic;
    }
}
