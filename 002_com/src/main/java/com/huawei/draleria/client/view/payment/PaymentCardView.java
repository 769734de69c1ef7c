/*
 * Frames the payment card. It declares the PAYMENT card type, finds the content view, and sets the
 * title text and icon. On start it syncs the title with the content view's selected package.
 * App-change events refresh the title's drop-down list, and when the affected package is the one
 * currently shown, the title and content are switched to another or reloaded package.
 */
package com.huawei.draleria.client.view.payment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.view.BaseCardContentView;
import com.huawei.draleria.client.view.BaseCardView;
import com.huawei.draleria.common.util.pay.PaymentUtil;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * app卡片容器部分控件
 *
 */
public class PaymentCardView extends BaseCardView {
    private static final String TAG = "PaymentCardView ";

    public PaymentCardView(@NonNull Context context) {
        this(context, null);
    }

    public PaymentCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaymentCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Optional<ConstantUtils.CardType> initCardType() {
        // Never empty, so this card always reports the PAYMENT type.
        return Optional.of(ConstantUtils.CardType.PAYMENT);
    }

    @Override
    protected void initViews() {
        super.initViews();
        mCardContentView = (BaseCardContentView) findViewById(R.id.app_choose_container);
        mCardTitleView.setCardTitleText(getResources().getString(R.string.draleria_card_title_pay));
        ImageView cardTitleIcon = (ImageView) mCardTitleView.findViewById(R.id.card_title_icon);
        cardTitleIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_public_path_pay));
        // Uses the content view's title package, which is empty before any app has been selected.
        updateTitleAndContentView(mCardContentView.getTitlePackageName());
    }

    @Override
    public void onAppsChanged(IAppsChangedController.ChangeEventType eventType,
        String packageName) {
        DraleRiaLog.debug(TAG, "onAppsChanged");
        if (mCardTitleView == null) {
            DraleRiaLog.warn(TAG, "onAppsChanged, mCardTitleView null");
            return;
        }
        // The drop-down list is refreshed before the arguments are checked, so even an event with
        // a null type or an empty package updates the list.
        mCardTitleView.refreshDropDownData();
        if (eventType == null || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "onAppsChanged, null param");
            return;
        }
        SpinnerAdapterData spinnerAdapterData = mCardTitleView.getCurrentAdapterData();
        // Only events for the app currently shown in the title matter. REMOVE falls back to the
        // default payment package, and CHANGE reloads the same package. Other event types, and
        // events for other packages, end after the list refresh. For example, removing the shown
        // app switches the card to PaymentUtil's default package.
        switch (eventType) {
            case REMOVE:
                if (spinnerAdapterData != null && packageName.equals(spinnerAdapterData.getKey())) {
                    DraleRiaLog.debug(TAG, "current used app uninstalled");
                    updateTitleAndContentView(PaymentUtil.getDefaultPackage());
                }
                break;
            case CHANGE:
                if (spinnerAdapterData != null && packageName.equals(spinnerAdapterData.getKey())) {
                    DraleRiaLog.debug(TAG, "current used app changed");
                    updateTitleAndContentView(packageName);
                }
                break;
            default:
                break;
        }
    }
}
