/*
 * Shows one IoT device as a card. onBindViewHolder reads the device id from the bound content
 * view's CardItemData tag, looks up the device card through the ZalriVexController singleton,
 * hands it to the content view and refreshes the title. refreshCard resolves the icon and name,
 * then updates the title on the main thread, posting to the view's queue when called from another
 * thread. Clicks on the card or on its title icon open a deep link into the smart-home app for the
 * current device. A refresh needs both deviceId and deviceCard, and a click needs deviceCard.
 */
package com.huawei.draleria.client.view.iot;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.view.BaseCardView;
import com.huawei.draleria.client.view.CardViewProvider;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.mdmp.iot.ZalriVexController;
import com.huawei.draleria.mdmp.iot.interfaces.AbstractIotDeviceCard;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import java.util.Locale;
import java.util.Optional;

import notification.data.CardItemData;

/**
 * IoT设备服务卡片
 */
public class IotServiceCardView extends BaseCardView implements CardViewProvider {
    private static final String TAG = "IotServiceCardView ";

    /**
     * Id taken from the bound item's tag; it is kept across binds, so a later bind without a
     * usable tag looks up this same id again.
     */
    private String deviceId;
    /**
     * Device data found for deviceId; null until a lookup succeeds, and the refresh and click
     * paths return early while it is null.
     */
    private AbstractIotDeviceCard deviceCard;
    /**
     * Title values cached by refreshCard so updateTitleView can apply them later on the main
     * thread.
     */
    private String deviceName = "";
    /**
     * Keeps its previous value when the icon resource lookup fails.
     */
    private Drawable deviceIcon = null;

    public IotServiceCardView(@NonNull Context context) {
        this(context, null);
    }

    public IotServiceCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IotServiceCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Optional<ConstantUtils.CardType> initCardType() {
        // No card type is reported until initViews has found the content view.
        if (mCardContentView == null) {
            return Optional.empty();
        }
        return Optional.of(ConstantUtils.CardType.IOT_DEVICE_SERVICE);
    }

    @Override
    public ConstantUtils.CardType getCardType() {
        return ConstantUtils.CardType.IOT_DEVICE_SERVICE;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(v -> onCardClick(v));
    }

    private void onCardClick(View v) {
        openSmartHomeDevice();
    }

    @Override
    public void onClickTitleIcon(final SpinnerAdapterData data) {
        super.onClickTitleIcon(data);
        openSmartHomeDevice();
    }

    /**
     * Builds a view intent whose deep link carries the device type and id; setPackage limits
     * resolution to the smart-home package, and NEW_TASK is needed because the activity is started
     * from the application context rather than from an activity.
     */
    private void openSmartHomeDevice() {
        if (deviceCard == null) {
            return;
        }
        DraleRiaLog.info(TAG, "got to AI life");
        String deviceId = deviceCard.getDeviceId();
        String deviceType = deviceCard.getDeviceType();
        Uri deepLink = Uri.parse(String.format(Locale.ROOT,
                "fastApp://devices.example/push?action=device&devType=%1s&devId=%2s&para=transfer_device_info_flag",
                deviceType, deviceId));
        Intent intent = new Intent(Intent.ACTION_VIEW, deepLink);
        intent.setPackage("com.huawei.smarthome");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    private void refreshCard() {
        if (TextUtils.isEmpty(deviceId) || deviceCard == null || mCardTitleView == null) {
            return;
        }
        // The product's icon name is resolved to a drawable id; 0 or less means no such resource,
        // so the earlier icon stays in place.
        int iconId = CommonUtil.getResourceId(deviceCard.getProductsBean().getPhoneicon(), "drawable");
        if (iconId > 0) {
            deviceIcon = getResources().getDrawable(iconId, mCardTitleView.getContext().getTheme());
        }
        deviceName = (deviceCard != null) ? deviceCard.getDeviceName() : "";
        // Title view setters must run on the UI thread, so callers on other threads post the
        // update instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            updateTitleView();
        } else {
            post(() -> updateTitleOnMain());
        }
    }

    private void updateTitleOnMain() {
        updateTitleView();
    }

    /**
     * Only reached after refreshCard's checks, so mCardTitleView and deviceCard are non-null here.
     */
    private void updateTitleView() {
        mCardTitleView.setTitleViewPicVisibility(GONE);
        mCardTitleView.setTitleViewText(deviceName);
        mCardTitleView.setTitleViewIcon(deviceIcon);
        // 门锁类设备在副标题显示电量
        if ("0DE".equals(deviceCard.getDeviceType())) {
            // The subtitle resource is a format string filled with the battery level as text;
            // other device types clear the subtitle so a reused card does not keep an old battery
            // line.
            String subTitleText = getResources().getString(R.string.smarthome_smartlock_battery_card_subtitle);
            subTitleText = String.format(Locale.ROOT, subTitleText, String.valueOf(deviceCard.getBatteryLevel()));
            mCardTitleView.setSubTitleViewText(subTitleText);
        } else {
            mCardTitleView.setSubTitleViewText(null);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        mCardContentView = findViewById(R.id.content_iot_view);
        // deviceCard can still be null here if no bind has happened yet.
        if (mCardContentView instanceof IotServiceCardContentView) {
            ((IotServiceCardContentView) mCardContentView).setZalriVexDevice(deviceCard);
        }
    }

    @Override
    public void onCardChange(String id) {
        // The id argument is not used; the refresh uses the current deviceId.
        refreshCard();
    }

    @Override
    public void onViewCreated(View contentView, @Nullable Fragment interactiveFragment) {}

    @Override
    public void onBindViewHolder(View contentView, @Nullable Fragment interactiveFragment) {
        if (contentView == null) {
            return;
        }
        // An empty or literal "null" id aborts the whole bind and keeps the previous device; a tag
        // that is not CardItemData falls through to the stored deviceId.
        Object tag = contentView.getTag();
        if (tag instanceof CardItemData && mCardContentView instanceof IotServiceCardContentView) {
            String id = ((CardItemData) tag).getId();
            if (TextUtils.isEmpty(id) || "null".equals(id)) {
                return;
            }
            deviceId = id;
        }
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        // When no card exists for the id, deviceCard and the title stay as they were.
        Optional<AbstractIotDeviceCard> deviceCardOpt = ZalriVexController.getInstance().getPhoneCard(deviceId);
        if (deviceCardOpt.isPresent()) {
            deviceCard = deviceCardOpt.get();
            ((IotServiceCardContentView) mCardContentView).setZalriVexDevice(deviceCard);
            refreshCard();
        }
    }

    @Override
    public void onEnableCard() {}

    @Override
    public void onDisableCard() {}
}
