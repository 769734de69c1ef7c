/*
 * Builds the calls card. It fixes the card type as CONTACTS, binds the content view, title text
 * and header icon, and keeps the title's drop-down picture and the selected package in step with
 * installed apps. initViews, onAppsLoaded and onAppsChanged each read the package list or the
 * selected package from the content view, then pass the chosen package to the inherited
 * updateTitleAndContentView. It also hands a permission-request provider to the content view when
 * that view can take one.
 */
package com.huawei.draleria.client.view.phone;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.view.BaseCardView;
import com.huawei.draleria.client.view.CardViewPerRequester;
import com.huawei.draleria.client.view.PerReqProvider;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;

import app.util3.DraleRiaLog;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Optional;

import mobile.app.MobileAppUtils;

/**
 * 通话卡片
 */
public class ContactsCardView extends BaseCardView implements CardViewPerRequester {
    private static final String TAG = "ContactsCardView ";

    public ContactsCardView(@NonNull Context context) {
        super(context);
    }

    public ContactsCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactsCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Optional<ConstantUtils.CardType> initCardType() {
        // The card type tells the base view which card it serves; here it is never empty.
        return Optional.of(ConstantUtils.CardType.CONTACTS);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // mCardContentView must be bound before the list and package reads below, while
        // mCardTitleView comes from super.initViews.
        mCardContentView = findViewById(R.id.card_contacts_content);

        mCardTitleView.setCardTitleText(getResources().getString(R.string.home_card_contacts));
        ImageView contactsLabel = mCardTitleView.findViewById(R.id.iv_card_title_content_edit);
        contactsLabel.setImageDrawable(getContext().getDrawable(R.drawable.ic_header_contacts));

        List<SpinnerAdapterData> list = mCardContentView.getTitleListContent();
        // A null or empty list takes the else branch and shows both picture and text, whereas
        // updateTitlePicVisibility leaves visibility untouched in that case.
        if (list != null && list.size() == 1) {
            mCardTitleView.setTitleViewPicVisibility(View.GONE);
        } else {
            mCardTitleView.setTitleViewPicVisibility(View.VISIBLE);
            mCardTitleView.setTitleViewTextVisibility(View.VISIBLE);
        }

        // The content view decides which package is current, and passing it on redraws both title
        // and content for it.
        String packageName = mCardContentView.getTitlePackageName();
        updateTitleAndContentView(packageName);
    }

    @Override
    public void onAppsChanged(IAppsChangedController.ChangeEventType eventType, String packageName) {
        if (mCardTitleView == null) {
            DraleRiaLog.warn(TAG, "onAppsChanged, mCardTitleView is null");
            return;
        }
        // The refresh runs before the parameter check, so every change event rebuilds the
        // drop-down, even one with no type or package.
        mCardTitleView.refreshDropDownData();
        updateTitlePicVisibility();

        if (eventType == null || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "onAppsChanged, param is null");
            return;
        }

        // adapterData is the entry selected in the title, and only events naming that entry's key
        // redraw the card.
        SpinnerAdapterData adapterData = mCardTitleView.getCurrentAdapterData();
        switch (eventType) {
            case REMOVE:
                if (adapterData != null && packageName.equals(adapterData.getKey())) {
                    // When the selected app is removed, the card falls back to the package
                    // returned by getDefaultDialerPackage2.
                    updateTitleAndContentView(MobileAppUtils.getDefaultDialerPackage2());
                }
                break;
            case CHANGE:
                if (adapterData != null && packageName.equals(adapterData.getKey())) {
                    // When the selected app changes, the card is redrawn with the same package so
                    // that it reads the app again.
                    updateTitleAndContentView(packageName);
                }
                break;
            default:
                // Other event types need only the drop-down refresh above.
                break;
        }
    }

    @Override
    public void onAppsLoaded() {
        // Both views are needed, because the content view supplies the package and the title view
        // shows it.
        if (mCardTitleView == null || mCardContentView == null) {
            return;
        }

        String packageName = mCardContentView.getTitlePackageName();
        updateTitleAndContentView(packageName);
        updateTitlePicVisibility();
    }

    private void updateTitlePicVisibility() {
        if (mCardTitleView != null) {
            // The drop-down picture is shown only when there is more than one package.
            List<SpinnerAdapterData> pkgList = mCardContentView.getTitleListContent();
            if (pkgList == null || pkgList.isEmpty()) {
                DraleRiaLog.warn(TAG, "showCardTitleViewPic, pkgList is null");
                return;
            }
            // The drop-down is closed before the visibility changes, so a list opened earlier is
            // dismissed whenever the package list is read again.
            mCardTitleView.closeDropDown();
            if (pkgList.size() == 1) {
                mCardTitleView.setTitleViewPicVisibility(View.GONE);
            } else {
                mCardTitleView.setTitleViewPicVisibility(View.VISIBLE);
                mCardTitleView.setTitleViewTextVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void setPerReqProvider(WeakReference<PerReqProvider> providers) {
        // The provider is passed on only when the content view itself implements
        // CardViewPerRequester; otherwise the call does nothing.
        if (providers == null || mCardContentView == null || !(mCardContentView instanceof CardViewPerRequester)) {
            return;
        }
        ((CardViewPerRequester) mCardContentView).setPerReqProvider(providers);
        // The content view, not this card, is the requester that PermissionReqUtils keeps.
        PermissionReqUtils.getInstance().addRequester((CardViewPerRequester) mCardContentView);
    }
}
