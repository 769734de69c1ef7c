/*
 * Wraps a car-service content view with a title bar and a picture area, and keeps them in step
 * with installed provider apps. The card type comes from the content view's class and selects the
 * title text and icon. On bind, app load, and app add or remove, the title list from the content
 * view decides the state: exactly one entry resets the card and shows the download placeholder,
 * and otherwise the type's default provider goes through updateTitleAndContentView. Title picture
 * and text are shown only while the list holds more than one entry.
 */
package com.huawei.draleria.client.view.carservice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util3.DraleRiaLog;
import app.util3.MobileAppWrapperUtils;

import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.control.carservice.CarServiceUtils;
import com.huawei.draleria.client.view.BaseCardView;
import com.huawei.draleria.client.view.CardSimplePicView;
import com.huawei.draleria.client.view.CardViewProvider;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import mobile.app.MobileAppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class CarServiceCardView extends BaseCardView implements CardViewProvider {
    /**
     * 展现区
     */
    private CardSimplePicView picView;

    /**
     * 车服类卡片的标题内容
     */
    private String titleText = "";

    /**
     * 车服卡刷类型典型类卡片的标题图标
     * 保养：2131689482
     * 车险：2131689481
     */
    private Drawable titleIcon = null;

    public CarServiceCardView(@NonNull Context context) {
        super(context);
    }

    public CarServiceCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CarServiceCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * A tap reports the card type only when its reporter value is non-negative, records a click on
     * the content view if there is one, then opens the market.
     */
    private void setupPicView() {
        picView = findViewById(R.id.pic_view);
        picView.setSubTitle(getResources().getString(R.string.car_service_card_view_string));
        picView.setBackground(getResources().getDrawable(R.drawable.car_service_card_view_drawable));
        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != getCardType() && getCardType().getBdReporterValue() >= 0) {
                    CardOperationReporterHelper.reportCardType(getCardType().getBdReporterValue());
                }
                if (mCardContentView != null) {
                    mCardContentView.setCardClickOperationBdReporter();
                }
                MobileAppUtils.startDraleRiaMarket();
            }
        });
    }

    /**
     * Any type other than maintenance gets the second title string and the insurance icon; with no
     * type, the previous title values stay.
     */
    private void updateTitleByType() {
        Optional<ConstantUtils.CardType> optional = mCardContentView.getCardType();
        if (!optional.isPresent()) {
            DraleRiaLog.info("CarServiceCardView ", "card type is empty");
            return;
        }
        if (ConstantUtils.CardType.CAR_MAINTENANCE.equals(optional.get())) {
            titleText = getResources().getString(R.string.car_service_card_view_title_text);
            titleIcon = getResources().getDrawable(R.mipmap.car_service_card_view_maintenance_icon);
        } else {
            titleText = getResources().getString(R.string.car_service_card_view_title_text_2);
            titleIcon = getResources().getDrawable(R.mipmap.car_service_card_view_insurance_icon);
        }
    }

    /**
     * Clears the title's current selection only when the removed package is the selected one;
     * other removals leave it.
     */
    private void onAppRemoved(String changedPackageName) {
        if (TextUtils.isEmpty(changedPackageName)) {
            return;
        }
        // 如果应用被删除，则需要同步更新标题栏
        if (mCardTitleView != null && mCardTitleView.getCurrentAdapterData() != null
                && changedPackageName.equals(mCardTitleView.getCurrentAdapterData().getKey())) {
            mCardTitleView.clearCurrentData();
        }
    }

    /**
     * Leaves the title without text but with the type icon. A CarServiceCardContentView also loses
     * its grid and notifications, while other content views keep their data.
     */
    private void resetTitleAndContent() {
        if (mCardTitleView != null) {
            mCardTitleView.setTitleViewText("");
            mCardTitleView.setTitleViewIcon(titleIcon);
        }
        if (mCardContentView instanceof CarServiceCardContentView) {
            ((CarServiceCardContentView) mCardContentView).clearServices();
            ((CarServiceCardContentView) mCardContentView).hideNotificationView();
        }
    }

    /**
     * Empty text or a null icon leaves the current title value in place; the picture is made
     * visible every time.
     */
    private void updateTitleView() {
        if (!TextUtils.isEmpty(titleText)) {
            mCardTitleView.setCardTitleText(titleText);
        }
        if (titleIcon != null) {
            mCardTitleView.setTitleViewIcon(titleIcon);
        }
        mCardTitleView.setTitleViewPicVisibility(View.VISIBLE);
    }

    private void showDownloadContent() {
        if (mCardTitleView != null) {
            mCardTitleView.closeDropDown();
        }
        if (mCardContentView != null) {
            // 刷新内容视图
            mCardContentView.showDownloadView();
        }
    }

    /**
     * Shows picture and text only with two or more entries; a null, empty or single-entry list
     * hides both.
     */
    private void updateTitleVisibility() {
        if (mCardTitleView == null || mCardContentView == null) {
            return;
        }
        List<SpinnerAdapterData> list = mCardContentView.getTitleListContent();
        if (list != null && list.size() > 1) {
            mCardTitleView.setTitleViewPicVisibility(View.VISIBLE);
            mCardTitleView.setTitleViewTextVisibility(View.VISIBLE);
        } else {
            mCardTitleView.setTitleViewPicVisibility(View.GONE);
            mCardTitleView.setTitleViewTextVisibility(View.GONE);
        }
    }

    /**
     * 更新标题和内容：只有一个服务商时显示下载视图，否则使用默认服务商更新标题和内容
     */
    private void updateTitleAndContent() {
        if (mCardTitleView == null || mCardContentView == null) {
            DraleRiaLog.warn("CarServiceCardView ", "Card title or content is null");
            return;
        }
        Optional<ConstantUtils.CardType> optional = mCardContentView.getCardType();
        if (!optional.isPresent()) {
            DraleRiaLog.info("CarServiceCardView ", "card type is empty");
            return;
        }
        // The dropdown is refreshed before the list is read.
        mCardTitleView.refreshDropDownData();
        List<SpinnerAdapterData> list = mCardContentView.getTitleListContent();
        if (list == null) {
            DraleRiaLog.warn("CarServiceCardView ", "Package list invalid, skip update title and content");
            return;
        }
        DraleRiaLog.info("CarServiceCardView ", "pkgList size" + list.size());
        // Exactly one provider shows the download placeholder. With zero or several, the type's
        // default app is used, e.g. a maintenance card with three entries selects
        // getDefaultCarMaintenanceApp(); an empty default resets the card.
        if (list.size() == 1) {
            resetTitleAndContent();
            showDownloadContent();
        } else {
            String namePackage = "";
            if (ConstantUtils.CardType.CAR_MAINTENANCE.equals(optional.get())) {
                namePackage = CarServiceUtils.getDefaultCarMaintenanceApp();
            } else if (ConstantUtils.CardType.CAR_INSURANCE.equals(optional.get())) {
                namePackage = CarServiceUtils.getDefaultCarInsuranceApp();
            }
            if (!TextUtils.isEmpty(namePackage)) {
                updateTitleAndContentView(namePackage);
            } else {
                resetTitleAndContent();
            }
        }
    }

    @Override
    protected Optional<ConstantUtils.CardType> initCardType() {
        // The type depends only on the content view's subclass; any other class gives an empty
        // type.
        if (mCardContentView == null) {
            return Optional.empty();
        }
        if (mCardContentView instanceof InsuranceCardContentView) {
            return Optional.of(ConstantUtils.CardType.CAR_INSURANCE);
        }
        if (mCardContentView instanceof MaintenanceCardContentView) {
            return Optional.of(ConstantUtils.CardType.CAR_MAINTENANCE);
        }
        return Optional.empty();
    }

    @Override
    protected void initViews() {
        // The content view must be found before setupPicView and the default package lookup; the
        // default is shown only when that app is installed, otherwise the card stays as inflated.
        super.initViews();
        mCardContentView = findViewById(R.id.car_service_card_content_view_icon_container);
        // 初始化展现区并设置视图
        setupPicView();
        // 更新视图，显示默认服务商的视图
        String defaultPackage = mCardContentView.getDefaultPackageName();
        if (MobileAppWrapperUtils.isAppInstalled(defaultPackage)) {
            updateTitleAndContentView(defaultPackage);
        }
    }

    @Override
    public void onAppsChanged(IAppsChangedController.ChangeEventType event, String pkg) {
        // Parent handling runs first. Add and remove rebuild title and content, a removal then
        // drops a matching title selection, and visibility is refreshed for every event.
        super.onAppsChanged(event, pkg);
        // 如果应用加入或者删除，则需要更新标题栏内容
        if (event == IAppsChangedController.ChangeEventType.ADD
                || event == IAppsChangedController.ChangeEventType.REMOVE) {
            updateTitleAndContent();
        }
        if (event == IAppsChangedController.ChangeEventType.REMOVE) {
            onAppRemoved(pkg);
        }
        updateTitleVisibility();
    }

    @Override
    public void onAppsLoaded() {
        // After apps load, the same selection logic as for an add or remove runs, followed by the
        // visibility update.
        super.onAppsLoaded();
        updateTitleAndContent();
        updateTitleVisibility();
    }

    @Override
    public void onBindViewHolder(View container, Fragment content) {
        // 更新卡片标题的文本和图标
        updateTitleByType();
        // Title values are fixed from the type first; a missing content view leaves this empty
        // list, which leads to updateTitleView rather than the download placeholder.
        List<SpinnerAdapterData> mPkgList = new ArrayList<>(10);
        if (mCardContentView != null) {
            mPkgList = mCardContentView.getTitleListContent();
        }
        if (mPkgList.size() == 1) {
            resetTitleAndContent();
            showDownloadContent();
        } else {
            updateTitleView();
        }
        updateTitleVisibility();
    }

    @Override
    public void onViewCreated(View container, Fragment content) {}

    /**
     * 使用包名更新卡片标题栏和内容视图
     *
     * @param pkgName 当前使用的（后台服务）包名
     */
    @Override
    protected void updateTitleAndContentView(String pkgName) {
        // Both parts get the package and are forced visible, so a card hidden earlier reappears
        // once a provider is chosen.
        if (mCardTitleView != null) {
            mCardTitleView.selectPackage(pkgName);
            if (mCardTitleView.getVisibility() != View.VISIBLE) {
                mCardTitleView.setVisibility(View.VISIBLE);
            }
        }
        if (mCardContentView != null) {
            mCardContentView.updateContentView(pkgName);
            if (mCardContentView.getVisibility() != View.VISIBLE) {
                mCardContentView.setVisibility(View.VISIBLE);
            }
        }
    }
}
