/*
 * Drives the body of the payment card: two tappable areas that ask a payment controller to scan a
 * payment code or show one, and a container for choosing the payment app. init passes this view to
 * IBaseController.create, and a controller reaching onControllerInit is kept only if it is an
 * IPaymentController. After inflation the views are bound and, once a controller exists, both
 * areas are recolored for the selected app. Attaching to a window starts the controller and
 * registers this view as its client listener, and detaching destroys and unregisters it.
 * App-change events are handed on to the card content view provider.
 */
package com.huawei.draleria.client.view.payment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.control.payment.IPaymentClientChangeListener;
import com.huawei.draleria.client.control.payment.IPaymentController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.view.BaseCardContentView;
import com.huawei.draleria.client.view.FixedAspectRatioCardContentView;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

import mobile.app.MobileAppUtils;
import com.huawei.hicar.common.CommonUtil;

/**
 * 支付内容部分控件
 *
 */
public class PaymentCardContentView extends FixedAspectRatioCardContentView
    implements IPaymentClientChangeListener {
    private static final String TAG = "PaymentCardContentView ";

    private LinearLayout appIconContainer;

    private LinearLayout scanLayout;

    private LinearLayout showLayout;

    private IPaymentController paymentController;

    /**
     * Package last passed to updateContentView. It is empty until then, and it is used for click
     * reporting and as the card's title package.
     */
    private String selectedAppPackage = "";

    public PaymentCardContentView(Context context) {
        this(context, null);
    }

    public PaymentCardContentView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentCardContentView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Recolors only the direct children of the given layout, so nested views keep their colors.
     * Supported actions use the primary color and unsupported ones the tertiary color. ImageViews
     * get a color filter and TextViews get a text color.
     */
    private void tintChildViews(ViewGroup view, boolean isSupport) {
        int tintColor;
        if (isSupport) {
            tintColor = getContext().getColor(R.color.emui_color_primary);
        } else {
            tintColor = getContext().getColor(R.color.emui_color_tertiary);
        }
        int childCount = view.getChildCount();
        for (int index = 0; index < childCount; ++index) {
            View childView = view.getChildAt(index);
            if (childView instanceof ImageView) {
                ((ImageView) childView).setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
            }
            if (childView instanceof TextView) {
                ((TextView) childView).setTextColor(tintColor);
            }
        }
    }

    private void bindClickListeners() {
        scanLayout.setOnClickListener(view -> PaymentCardContentView.this.onScanClick(view));
        showLayout.setOnClickListener(view -> PaymentCardContentView.this.onShowClick(view));
    }

    /**
     * Must run before doShrinkAppIcon and updateContentView, because both use these fields. The
     * icon container is clipped to a corner radius read from a theme dimension.
     */
    private void bindViews() {
        appIconContainer = (LinearLayout) findViewById(R.id.app_choose_container);
        int cornerRadius = CommonUtil.getThemeDimensionPixelSize(getContext(), 33620209);
        CommonUtil.clipViewRadius(appIconContainer, cornerRadius);
        scanLayout = (LinearLayout) findViewById(R.id.scan_payment_layout);
        showLayout = (LinearLayout) findViewById(R.id.show_payment_layout);
    }

    /**
     * Views are bound before listeners are attached and before the shrunk state is applied. The
     * content update is skipped while no controller has arrived, so the areas keep their inflated
     * colors.
     */
    private void initContent() {
        bindViews();
        bindClickListeners();
        doShrinkAppIcon();
        if (paymentController != null) {
            updateContentView(paymentController.getSelectedPaymentApp());
        }
    }

    /**
     * With no controller the tap is only logged. Otherwise the click is reported with the current
     * package before the controller starts scanning.
     */
    private void onScanClick(View view) {
        if (paymentController == null) {
            DraleRiaLog.debug(TAG, "controller is null");
            return;
        }
        setCardClickOperationBdReporter(selectedAppPackage);
        paymentController.scanPaymentCode();
    }

    private void onShowClick(View view) {
        if (paymentController == null) {
            DraleRiaLog.debug(TAG, "controller is null");
            return;
        }
        setCardClickOperationBdReporter(selectedAppPackage);
        paymentController.showPaymentCode();
    }

    @Override
    protected void doShrinkAppIcon() {
        // Removes the top padding but keeps the existing bottom padding, and switches to the
        // container background.
        appIconContainer.setPadding(0, 0, 0, appIconContainer.getPaddingBottom());
        appIconContainer.setBackgroundColor(
            getContext().getColor(R.color.emui_color_container_primary));
    }

    @Override
    protected void doUnfoldAppIcon() {
        // Restores top padding from the app-choose margin dimension, keeps the bottom padding, and
        // switches to the floating background.
        int padding = getResources().getDimensionPixelSize(
            R.dimen.draleria_payment_card_top_margin_for_app_choose);
        appIconContainer.setPadding(0, padding, 0, appIconContainer.getPaddingBottom());
        appIconContainer.setBackgroundColor(getContext().getColor(R.color.emui_floating_container));
    }

    @Override
    public List<SpinnerAdapterData> getTitleListContent() {
        // Always returns a new list, which is empty when there is no controller. Callers can
        // change it without altering the list the controller returned.
        if (paymentController == null) {
            DraleRiaLog.debug(TAG, "empty content list");
            return new ArrayList<>(0);
        }
        return new ArrayList<>(paymentController.updatePaymentAppList());
    }

    @Override
    protected void init() {
        DraleRiaLog.debug(TAG, "init");
        IBaseController.create(this, ConstantUtils.CardType.PAYMENT);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initContent();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // With a controller, it is initialized, this view is registered as its listener, and its
        // app list is refreshed, in that order.
        if (paymentController != null) {
            paymentController.initial();
            paymentController.registerClientListener(this);
            paymentController.refreshAppListData();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (paymentController != null) {
            // Destroys the controller before removing this view as its listener. Nothing happens
            // when no controller was set.
            paymentController.destroy();
            paymentController.unregisterClientListener();
        }
    }

    @Override
    public void onAppsChanged(IAppsChangedController.ChangeEventType eventType,
        String packageName) {
        DraleRiaLog.debug(TAG, "onAppsChanged");
        // The provider is inherited and may be null, in which case the event is only logged.
        if (mCardContentViewProvider != null) {
            mCardContentViewProvider.onAppsChanged(eventType, packageName);
        }
    }

    @Override
    public void onClickTitleIcon(SpinnerAdapterData spinnerAdapterData) {
        // A null item is ignored. Otherwise the app whose package is the item's key is launched.
        if (spinnerAdapterData == null) {
            DraleRiaLog.warn(TAG, "ClickTitleIcon, spinnerAdapterData null");
            return;
        }
        MobileAppUtils.startThirdApp(spinnerAdapterData.getKey());
    }

    @Override
    public String getTitlePackageName() {
        return selectedAppPackage;
    }

    @Override
    public void onControllerInit(IBaseController controller) {
        // Any other controller type is ignored, leaving the current one, possibly null, in place.
        if (!(controller instanceof IPaymentController)) {
            DraleRiaLog.warn(TAG, "Not IPaymentController");
            return;
        }
        DraleRiaLog.debug(TAG, "onControllerInit");
        paymentController = (IPaymentController) controller;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Margins are recomputed only when the flag is set. The flag is cleared first, so later
        // passes take the plain path even if the layouts were not bound.
        if (!isNeedAdjustHeight()) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        setIsNeedAdjustHeight(false);
        if (showLayout == null || scanLayout == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // Splits the blank space between top and bottom margins at about 1 to 1.6. For example, a
        // height of 130 gives a top margin of 50 and a bottom margin of 80. Both areas get the
        // same margins.
        int newTopMargin = (int) (mBlankSpaceHeight / 2.6F);
        int newBottomMargin = mBlankSpaceHeight - newTopMargin;
        ViewGroup.LayoutParams showLayoutParams = showLayout.getLayoutParams();
        ViewGroup.LayoutParams scanLayoutParams = scanLayout.getLayoutParams();
        if (showLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) showLayoutParams).topMargin = newTopMargin;
            ((ViewGroup.MarginLayoutParams) showLayoutParams).bottomMargin = newBottomMargin;
        }
        if (scanLayoutParams instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) scanLayoutParams).topMargin = newTopMargin;
            ((ViewGroup.MarginLayoutParams) scanLayoutParams).bottomMargin = newBottomMargin;
        }
        // The new margins are stored before super.onLayout runs.
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void updateContentView(String selectedApp) {
        // Without a controller nothing changes, not even selectedAppPackage. Otherwise the package
        // is stored and passed to the controller, and each area is tinted by whether the
        // controller supports that action.
        if (paymentController == null) {
            return;
        }
        selectedAppPackage = selectedApp;
        paymentController.updateSelectedPaymentApp(selectedApp);
        tintChildViews(scanLayout, paymentController.isSupportScan());
        tintChildViews(showLayout, paymentController.isSupportShow());
    }
}
