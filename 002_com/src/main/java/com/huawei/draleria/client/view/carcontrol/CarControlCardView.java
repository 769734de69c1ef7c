/*
 * A dashboard card for choosing which car-control app to show, built on the shared card base that
 * provides the title and content views. After the base views are set up, it finds the content
 * container, sets the title icon and selects the stored default app, falling back to the first
 * listed entry. It shows the title's drop-down picture only when there is more than one entry to
 * choose from. When apps are added or removed, it refreshes the drop-down and re-selects a default
 * if the changed package was the one on display. When apps finish loading, it repeats the
 * selection.
 */
package com.huawei.draleria.client.view.carcontrol;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.view.BaseCardView;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import mobile.app.MobileAppUtils;

import java.util.List;
import java.util.Optional;

/**
 * Car control card view
 */
public class CarControlCardView extends BaseCardView {
    public CarControlCardView(@NonNull Context context) {
        super(context);
    }

    public CarControlCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CarControlCardView(@NonNull Context context, @Nullable AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateTitlePicVisibility() {
        // Both views come from initialization; if either is missing, the picture visibility is
        // left as it is.
        if (mCardTitleView == null || mCardContentView == null) {
            return;
        }

        List<SpinnerAdapterData> data = mCardContentView.getTitleListContent();
        // The drop-down picture appears only when there is a real choice: with 2 entries it is
        // VISIBLE, while 1, 0 or a null list gives GONE.
        if (data != null && data.size() > 1) {
            mCardTitleView.setTitleViewPicVisibility(VISIBLE);
        } else {
            mCardTitleView.setTitleViewPicVisibility(GONE);
        }
    }

    private void initDefaultSelection() {
        if (mCardTitleView == null || mCardContentView == null) {
            return;
        }

        // The icon is set before the list check, so a card with no entries still gets its title
        // icon.
        mCardTitleView.setTitleViewIcon(getResources().getDrawable(R.mipmap.car_control_card_view_title_icon));

        List<SpinnerAdapterData> titleList = mCardContentView.getTitleListContent();
        if (titleList == null || titleList.size() <= 0) {
            return;
        }

        // The saved default under this key wins, and otherwise the first entry's key is used; the
        // chosen key is then applied to both title and content.
        String currentKey = MobileAppUtils.getDefaultAppOrFallback(
            "mobile_default_carControl", titleList.get(0).getKey());
        updateTitleAndContentView(currentKey);
    }

    @Override
    protected void initViews() {
        // The base setup runs first, so the title view exists before the content container is
        // found and a selection is made.
        super.initViews();

        mCardContentView = findViewById(R.id.car_control_card_container);
        initDefaultSelection();
        updateTitlePicVisibility();
    }

    @Override
    protected Optional<ConstantUtils.CardType> initCardType() {
        return Optional.of(ConstantUtils.CardType.CAR_CONTROL);
    }

    @Override
    public void onAppsChanged(IAppsChangedController.ChangeEventType eventType, String pkgName) {
        super.onAppsChanged(eventType, pkgName);
        if (mCardTitleView == null || mCardContentView == null) {
            DraleRiaLog.warn("CarControlCardView ", "Card title or content is null");
            return;
        }

        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn("CarControlCardView ", "pkgName is null");
            return;
        }

        // The drop-down is refreshed on every change, so the current entry read next reflects the
        // updated app list.
        mCardTitleView.refreshDropDownData();
        SpinnerAdapterData currentAdapterData = mCardTitleView.getCurrentAdapterData();
        // Only an add or remove of the package currently shown forces a new default; changes to
        // other packages just refresh the list and the picture.
        if ((eventType == IAppsChangedController.ChangeEventType.ADD
            || eventType == IAppsChangedController.ChangeEventType.REMOVE)
            && currentAdapterData != null && pkgName.equals(currentAdapterData.getKey())) {
            initDefaultSelection();
        }

        updateTitlePicVisibility();
    }

    @Override
    public void onAppsLoaded() {
        initDefaultSelection();
        updateTitlePicVisibility();
    }
}
