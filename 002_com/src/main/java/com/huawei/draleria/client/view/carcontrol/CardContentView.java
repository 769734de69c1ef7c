/*
 * Custom Android card view that shows one car's state (fuel, electricity or tire pressure, last
 * update time) and up to four shortcut switches, all driven by an ICarControlController. The
 * controller arrives through onControllerInit and is queried for the current cardId. Data changes
 * come back through onDataChange, which parses them and posts the time, car-info and action
 * refreshes to the main thread. Any visibility change calls clearPaddings, which raises the
 * height-adjust flag. The next onLayout then shares the blank space among the visible rows as
 * padding.
 */
package com.huawei.draleria.client.view.carcontrol;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.control.carcontrol.CarControlDataMgr;
import com.huawei.draleria.client.control.carcontrol.ICarControlController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.view.CardTitleView;
import com.huawei.draleria.client.view.FixedAspectRatioCardContentView;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import car.bundle.CardInfo;
import car.bundle.FuelInfo;

import app.carcontrol2.CarControlUtils;

import mobile.app.MobileAppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Vector;

/**
 * Keeps cardId as the key for the card being shown; data-change and toast callbacks whose
 * operation does not equal it are ignored.
 */
public class CardContentView extends FixedAspectRatioCardContentView
        implements CarControlDataMgr.ICarControlChangeListener, ActionLayout.ICarControlActionClickListener,
        IAppsChangedController.IAppsListener, View.OnClickListener {
    private static final String ACTION_FIRST = "FIRST_ACTION";

    private static final String ACTION_SECOND = "SECOND_ACTION";

    private static final String ACTION_THIRD = "THIRD_ACTION";

    private static final String ACTION_FORTH = "FORTH_ACTION";

    private CarInfoLayout carInfoLayout;

    private LinearLayout electricityContainer;

    private LinearLayout fuelContainer;

    private LinearLayout tirePressureContainer;

    private LinearLayout cardContentLayout;

    private ActionLayout actionLayout;

    private ICarControlController controller;

    private CardTitleView cardTitleView;

    /**
     * Starts empty, so updateContentView and updateActionSwitches return early until a non-empty
     * id is supplied.
     */
    private String cardId = "";

    /**
     * Used by updateUpdateTime, which builds the formatter without an explicit locale, so the
     * default locale applies.
     */
    private String dateFormatPattern = "yyyy-MM-dd HH:mm";

    public CardContentView(@NonNull Context context) {
        super(context);
    }

    public CardContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public String getTitlePackageName() {
        // Hands the current card id to the title as its package name.
        return cardId;
    }

    @Override
    protected void init() {
        // The matching controller comes back through onControllerInit, which keeps it only if it
        // is an ICarControlController.
        IBaseController.create(this, ConstantUtils.CardType.CAR_CONTROL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // View lookups happen here, after inflation, because findViews needs the inflated
        // children.
        initCard();
    }

    /**
     * Does nothing without a controller, so the view fields stay null and the null checks
     * elsewhere guard against that.
     */
    private void initCard() {
        if (controller == null) {
            return;
        }
        findViews();
        doShrinkAppIcon();
        bindClickListener();
        controller.queryToApp(cardId);
        // If cardId is still empty, updateContentView only logs and returns, leaving the
        // queryToApp call just above as the only request.
        updateContentView(cardId);
    }

    @Override
    public void onControllerInit(IBaseController controller) {
        if (!(controller instanceof ICarControlController)) {
            DraleRiaLog.warn("CarControlCardContentView ", "Not ICarControlController");
            return;
        }
        DraleRiaLog.debug("CarControlCardContentView ", "onControllerInit");
        this.controller = (ICarControlController) controller;
    }

    @Override
    public void updateContentView(String params) {
        if (controller == null || TextUtils.isEmpty(params)) {
            DraleRiaLog.warn("CarControlCardContentView ", "params is null");
            return;
        }
        clearPaddings(true, true, true);
        CarControlDataMgr.getInstance().notifyDataChange(new Bundle(), cardId);
        cardId = params;
        controller.queryToApp(params);
    }

    @Override
    public List<SpinnerAdapterData> getTitleListContent() {
        if (controller == null) {
            DraleRiaLog.debug("CarControlCardContentView ", "empty content list");
            return new ArrayList<>(0);
        }
        // Returns a fresh copy, so callers may modify it without touching the controller's list.
        return new ArrayList<>(controller.updateMobileCarControlAppList());
    }

    @Override
    public void onAppsChanged(IAppsChangedController.ChangeEventType type, String pkgName) {
        // Forwards app install or remove events to the provider only when there is a provider, a
        // type and a package name.
        if (mCardContentViewProvider == null || type == null || TextUtils.isEmpty(pkgName)) {
            return;
        }
        mCardContentViewProvider.onAppsChanged(type, pkgName);
    }

    @Override
    public void onAppsLoaded() {
        if (mCardContentViewProvider == null) {
            return;
        }
        mCardContentViewProvider.onAppsLoaded();
    }

    @Override
    protected void onAttachedToWindow() {
        // Registration is tied to the window: attaching sets this view as the data manager's
        // change listener and calls initial on the controller. The title view is also looked up
        // now, because the parent is known here.
        super.onAttachedToWindow();
        CarControlDataMgr.getInstance().setChangeListener(this);
        if (controller != null) {
            controller.registerAppChangeListener(this);
            controller.initial();
        }
        findCardTitleView();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        CarControlDataMgr.getInstance().clearChangeListener();
        if (controller != null) {
            controller.unregisterAppChangeListener();
            controller.destroy();
        }
    }

    @Override
    public void onDataChange(Bundle param, String operation) {
        if (param == null || controller == null || !operation.equals(cardId)) {
            return;
        }
        // The controller parses the Bundle first, so each posted update reads the new values; the
        // three refreshes run later on the main thread, in the order they are posted.
        controller.parseParams(param);

        postTimeUpdate();
        postCarInfoUpdate();
        postActionUpdate();
    }

    @Override
    public void onToast(Bundle param, String operation) {
        if (param == null || controller == null || !operation.equals(cardId)) {
            return;
        }
        // Posted to the main handler, so the Toast is created and shown on the main thread.
        TaskExecutor.getInstance().getMainHandler().post(() -> showToast(param));
    }

    @Override
    protected void doUnfoldAppIcon() {
        cardContentLayout.setBackgroundColor(getContext().getColor(R.color.emui_card_bg));
        int paddingTextTop = getResources().getDimensionPixelSize(R.dimen.card_content_view_padding_text_top);
        cardContentLayout.setPadding(0, paddingTextTop, 0, cardContentLayout.getPaddingBottom());
        mOtherHeight = mTitleHeight - paddingTextTop;
    }

    @Override
    protected void doShrinkAppIcon() {
        cardContentLayout.setBackgroundColor(getContext().getColor(R.color.card_content_view_background_color));
        cardContentLayout.setPadding(0, 0, 0, cardContentLayout.getPaddingBottom());
        mOtherHeight = mTitleHeight;
    }

    private void updateActionSwitches() {
        // Rebuilds the shortcut row from the controller's switches. An empty list hides the row,
        // and paddings are cleared only when the visibility actually changes.
        if (controller == null || TextUtils.isEmpty(cardId)) {
            return;
        }

        final Vector<CardInfo> shortCutSwitches = controller.getShortcutSwitches();

        if (shortCutSwitches.isEmpty()) {
            if (actionLayout.getVisibility() != GONE) {
                clearPaddings(true, true, true);
                actionLayout.setVisibility(GONE);
            }
            return;
        }

        if (actionLayout.getVisibility() != VISIBLE) {
            clearPaddings(true, true, true);
            actionLayout.setVisibility(VISIBLE);
        }

        // All slots are hidden first, so slots past the switch count stay hidden.
        actionLayout.setAllVisibility(false);
        int actionNum = controller.getSwitchNum();
        // At most four slots are filled, matching ACTION_KEYS. This expects getSwitchNum to be no
        // larger than the vector's size, because get(i) is called for each index.
        for (int i = 0; i < Math.min(actionNum, 4); i++) {
            String actionType = ACTION_KEYS[i];
            int imageResId = shortCutSwitches.get(i).getImageRes();
            String imageUrl = shortCutSwitches.get(i).getImageUrl();
            // An image resource id of -1 means none; a URL is used next, and if both are missing
            // the slot keeps its title without an icon.
            if (imageResId != -1) {
                actionLayout.setActionIcon2(actionType, imageResId, cardId);
            } else if (!TextUtils.isEmpty(imageUrl)) {
                actionLayout.loadActionIconFromUrl(actionType, imageUrl);
            } else {
                DraleRiaLog.warn("CarControlCardContentView ", "There is no image for icon num." + i);
            }
            actionLayout.setActionTitle(actionType, shortCutSwitches.get(i).getName());
            // A state of exactly 1 counts as on; any other value is shown as off.
            boolean isOn = (shortCutSwitches.get(i).getState() == 1);
            actionLayout.setActionHighlight2(actionType, isOn);
        }
        // fewer than four actions: spread them evenly with equal divider gaps
        int width = 0;
        if (actionNum > 0 && actionNum < 4) {
            // Gap width = (row width − actionNum × item dimen − (item dimen − icon size)) /
            // (actionNum + 1). With a width of 1000, an item dimen of 100, an icon size of 80 and
            // 2 actions: (1000 − 200 − 20) / 3 = 260. For 0 or 4 or more actions the width stays
            // 0.
            width = (actionLayout.getMeasuredWidth() - getResources().getDimensionPixelSize(
                    R.dimen.card_content_view_dimen) * actionNum
                    - (getResources().getDimensionPixelSize(R.dimen.card_content_view_dimen)
                    - getResources().getDimensionPixelSize(R.dimen.zalri_vex_grid_adapter_icon_size))) / (
                    actionNum + 1);
        }
        GradientDrawable grad = new GradientDrawable();
        grad.setSize(width, 1);
        actionLayout.setDividerDrawable(grad);
        // The value 2 is LinearLayout's SHOW_DIVIDER_MIDDLE, so the transparent GradientDrawable
        // gaps appear only between items.
        actionLayout.setShowDividers(2);
    }

    @Override
    public void performClick(String actionType) {
        if (TextUtils.isEmpty(actionType) || controller == null) {
            return;
        }
        boolean doClick = true;
        switch (actionType) {
            case ACTION_FIRST:
                controller.onClickFirst();
                break;
            case ACTION_SECOND:
                controller.onClickSecond();
                break;
            case ACTION_THIRD:
                controller.onClickThird();
                break;
            case ACTION_FORTH:
                controller.onClickForth();
                break;
            default:
                doClick = false;
                break;
        }
        if (doClick) {
            setCardClickOperationBdReporter(cardId);
        }
    }

    private void updateCarInfo() {
        if (controller == null || carInfoLayout == null || TextUtils.isEmpty(cardId)) {
            DraleRiaLog.warn("CarControlCardContentView ", "Invalid update info");
            return;
        }
        // Visibility is settled before the values are filled, so updateVisibility's padding reset
        // comes first.
        updateVisibility();
        carInfoLayout.updateCarImage(cardId, controller);
        carInfoLayout.setEndurance(controller.getRange());
        carInfoLayout.setFuelElectricityInfo(controller.getBattery());
        // -1 for both values marks fuel data as missing when getOil returns an empty Optional.
        int leftOil = -1;
        int capacity = -1;
        Optional<FuelInfo> fuelInfo = controller.getOil();
        if (fuelInfo.isPresent()) {
            FuelInfo oil = fuelInfo.get();
            leftOil = oil.getRemainOil();
            capacity = oil.getCapacity();
        }
        carInfoLayout.setFuelLevel(leftOil, capacity);
    }

    private void updateUpdateTime() {
        if (controller == null) {
            return;
        }
        long time = controller.getUpdateTime();
        // A zero or negative time counts as unknown, and the subtitle keeps its previous text.
        if (time <= 0) {
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat(dateFormatPattern);
        String msgTime = sdf.format(time);
        if (cardTitleView != null) {
            // The formatted time is put into the localized resource string; Locale.ROOT only
            // governs the substitution, since msgTime is already a String.
            cardTitleView.setSubTitleViewText(
                    String.format(Locale.ROOT, getResources().getString(R.string.card_content_view_string), msgTime));
        }
    }

    private void bindClickListener() {
        setOnClickListener(this);
    }

    private void findViews() {
        cardContentLayout = findViewById(R.id.card_content_layout);

        carInfoLayout = findViewById(R.id.car_info);
        // These containers are looked up inside carInfoLayout, not in this view directly.
        electricityContainer = carInfoLayout.findViewById(R.id.electric_container);
        fuelContainer = carInfoLayout.findViewById(R.id.fuel_container);
        tirePressureContainer = carInfoLayout.findViewById(R.id.tire_layout);

        actionLayout = findViewById(R.id.action);
        actionLayout.setActionClickListener(this);

        CommonUtil.clipViewRadius(cardContentLayout, getResources().getDimensionPixelSize(
                R.dimen.emui_corner_radius_dialog));
    }

    private void showToast(Bundle extra) {
        // Called only from the posted lambda in onToast, which has already checked that the
        // controller is non-null.
        String toastText = controller.parseToast(extra);
        Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
    }

    private void findCardTitleView() {
        // If the parent is not a ViewGroup, cardTitleView stays null and update times are not
        // shown.
        if (getParent() instanceof ViewGroup) {
            cardTitleView = (CardTitleView) ((ViewGroup) getParent()).findViewById(R.id.card_title_view);
        }
    }

    @Override
    public void onClickTitleIcon(SpinnerAdapterData spinnerAdapterData) {
        if (spinnerAdapterData == null) {
            DraleRiaLog.warn("CarControlCardContentView ", "onClickTitleIcon, null spinnerAdapterData");
            return;
        }
        // The selected entry's key is what gets passed to the app launcher.
        MobileAppUtils.startThirdApp(spinnerAdapterData.getKey());
    }

    private void postTimeUpdate() {
        TaskExecutor.getInstance().getMainHandler().post(this::updateUpdateTime);
    }

    private void postCarInfoUpdate() {
        TaskExecutor.getInstance().getMainHandler().post(this::updateCarInfo);
    }

    private void postActionUpdate() {
        TaskExecutor.getInstance().getMainHandler().post(this::updateActionSwitches);
    }

    private void updateVisibility() {
        // Chooses one of three layouts. If the tire pressure is abnormal, the tire row shows
        // instead of electricity. If there is car info, electricity shows and the tire row hides.
        // Otherwise both hide. Only actual visibility changes clear paddings and request a new
        // height adjustment.
        if (controller == null || electricityContainer == null || tirePressureContainer == null) {
            return;
        }
        boolean hasElectricity = electricityContainer.getVisibility() == VISIBLE;
        boolean hasTireInfo = tirePressureContainer.getVisibility() == VISIBLE;
        if (CarControlUtils.isTirePressureAbnormal(controller)) {
            if (hasElectricity) {
                clearPaddings(true, true, false);
                electricityContainer.setVisibility(GONE);
            }
            if (!hasTireInfo) {
                clearPaddings(true, false, false);
                tirePressureContainer.setVisibility(VISIBLE);
            }
        } else if (CarControlUtils.hasCarInfo(controller)) {
            if (!hasElectricity) {
                clearPaddings(true, false, false);
                electricityContainer.setVisibility(VISIBLE);
            }
            if (hasTireInfo) {
                clearPaddings(true, false, true);
                tirePressureContainer.setVisibility(GONE);
            }
        } else {
            if (hasElectricity) {
                clearPaddings(true, true, false);
                electricityContainer.setVisibility(GONE);
            }
            if (hasTireInfo) {
                clearPaddings(true, false, true);
                tirePressureContainer.setVisibility(GONE);
            }
        }
    }

    private void clearPaddings(boolean needFuel, boolean needElectric, boolean needTirePressure) {
        // Always raises the adjust flag, even when no container is given, so the next onLayout
        // redistributes the blank space.
        setIsNeedAdjustHeight(true);
        if (needFuel && fuelContainer != null) {
            fuelContainer.setPadding(0, 0, 0, 0);
        }
        if (needElectric && electricityContainer != null) {
            electricityContainer.setPadding(0, 0, 0, 0);
        }
        if (needTirePressure && tirePressureContainer != null) {
            tirePressureContainer.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!isNeedAdjustHeight()) {
            return;
        }
        setIsNeedAdjustHeight(false);
        if (electricityContainer == null || tirePressureContainer == null || actionLayout == null) {
            return;
        }
        boolean hasElectricity = electricityContainer.getVisibility() == VISIBLE;
        boolean hasTireInfo = tirePressureContainer.getVisibility() == VISIBLE;
        boolean hasActions = actionLayout.getVisibility() == VISIBLE;

        // share the blank space between the fuel block and the visible info/action rows
        int paddingTopReserve = 0;
        // Worked with mBlankSpaceHeight 260. With neither row, top is 100 and bottom 160. With
        // electricity and no actions, 130 and 130. With electricity and actions, top is 86 and
        // bottom 88, and electricity gets 86 below. With only tires, top is 72 and bottom 116, and
        // the tire row gets 72 below. If both rows are visible, the electricity branches take
        // precedence.
        int paddingBottomReserve = 0;
        if (!hasElectricity && !hasTireInfo) {
            paddingTopReserve = (int) (mBlankSpaceHeight / 2.6f);
            paddingBottomReserve = mBlankSpaceHeight - paddingTopReserve;
        } else if (hasElectricity && (!hasActions || actionLayout.getMeasuredHeight() == 0)) {
            paddingTopReserve = (int) (mBlankSpaceHeight * 0.5f);
            paddingBottomReserve = mBlankSpaceHeight - paddingTopReserve;
        } else if (hasElectricity && actionLayout.getMeasuredHeight() > 0) {
            paddingTopReserve = (int) (mBlankSpaceHeight / 3f);
            paddingBottomReserve = mBlankSpaceHeight - paddingTopReserve - paddingTopReserve;
            electricityContainer.setPadding(0, 0, 0, paddingTopReserve);
        } else if (hasTireInfo) {
            paddingTopReserve = (int) (mBlankSpaceHeight / 3.6f);
            paddingBottomReserve = mBlankSpaceHeight - paddingTopReserve - paddingTopReserve;
            tirePressureContainer.setPadding(0, 0, 0, paddingTopReserve);
        }
        // Every combination of flags falls into one of the branches above, so fuel padding is
        // always reset from the current blank space.
        fuelContainer.setPadding(0, paddingTopReserve, 0, paddingBottomReserve);
    }

    @Override
    public void onClick(View v) {
        DraleRiaLog.debug("CarControlCardContentView ", "onClick, view:" + v);
        if (v == null || controller == null) {
            return;
        }
        // Only a click on the card itself is reported and passed to the controller as a blank-area
        // click; clicks delegated from other views are ignored.
        if (v == this) {
            setCardClickOperationBdReporter(cardId);
            controller.onClickBlank();
        }
    }

    /**
     * The order fixes which switch index maps to which action key, and so to which controller
     * click method in performClick.
     */
    private static final String[] ACTION_KEYS = {ACTION_FIRST, ACTION_SECOND, ACTION_THIRD, ACTION_FORTH};
}
