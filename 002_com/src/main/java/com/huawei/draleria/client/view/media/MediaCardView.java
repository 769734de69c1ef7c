/*
 * Hosts the media card. It sets the card's title and icon, takes the media content view from the
 * layout and keeps the shown package in step with app-list events. When the shown app is removed,
 * the card falls back to the music package. Whether the card is enabled depends on the current
 * mode: in the two car modes it is disabled, which hides the title picture, closes the drop-down
 * and makes the content view show its fade layout; in other modes it is enabled.
 */
package com.huawei.draleria.client.view.media;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.view.BaseCardView;
import com.huawei.draleria.mobile.utils.ConstantUtils.CardType;

import app.util3.DraleRiaLog;

import app.media2.MediaUtils;

import mode.ModeSwitchContext;

import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * 多媒体卡片
 *
 */
public class MediaCardView extends BaseCardView {
    private static final String TAG = ":MediaCardView ";

    public MediaCardView(@NonNull Context context) {
        this(context, null);
    }

    public MediaCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaCardView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The title text and the icon in the pic_hiv image view are set only when a title view exists.
     */
    private void updateCardTitle() {
        if (mCardTitleView != null) {
            mCardTitleView.setCardTitleText(getResources().getString(R.string.media_card_view_string));
            ImageView itemImage = mCardTitleView.findViewById(R.id.pic_hiv);
            itemImage.setImageDrawable(getContext().getDrawable(R.mipmap.ic_media_title));
        }
    }

    private void updateCardEnabledState() {
        ModeName modeName = ModeSwitchContext.getInstance().getCurrentModeName();
        // Only CAR_ALONE and CAR_WITH_PHONE disable the card; every other mode, including a null
        // mode name, enables it.
        boolean isVehicleMode = modeName == ModeName.CAR_ALONE
                || modeName == ModeName.CAR_WITH_PHONE;
        if (isVehicleMode) {
            onDisableCard();
        } else {
            onEnableCard();
        }
    }

    @Override
    public Optional<CardType> initCardType() {
        return Optional.of(CardType.MEDIA);
    }

    @Override
    protected void initViews() {
        super.initViews();

        updateCardTitle();

        // mCardContentView must be bound before updateTitleAndContentView and
        // updateCardEnabledState, since both reach the content view.
        mCardContentView = findViewById(R.id.media_content_layout);

        String pkgName = MediaUtils.getDefaultMediaPackage();
        // At start the card shows the default media package, the same one used once apps finish
        // loading.
        updateTitleAndContentView(pkgName);
        updateCardEnabledState();
    }

    @Override
    public void onAppsLoaded() {
        // Once apps are loaded, the card switches to the default media package and rebuilds the
        // drop-down, but only when a title view exists.
        if (mCardTitleView != null) {
            String pkgName = MediaUtils.getDefaultMediaPackage();
            updateTitleAndContentView(pkgName);
            mCardTitleView.refreshDropDownData();
        }
    }

    @Override
    public void onAppsChanged(IAppsChangedController.ChangeEventType eventType, String pkgName) {
        if (mCardTitleView == null) {
            DraleRiaLog.warn(TAG, "onAppsChanged, mCardTitleView is null");
            return;
        }

        // The drop-down is rebuilt for every event, even one with a null type or an empty package.
        mCardTitleView.refreshDropDownData();
        if (eventType == null || TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "onAppsChanged, param is null");
            return;
        }

        // 当前展示的应用变更或被移除时更新卡片
        SpinnerAdapterData data = mCardTitleView.getCurrentAdapterData();
        // Events only matter for the package currently shown. A change reloads it, and a removal
        // switches to the music package so the card does not point at a missing app.
        switch (eventType) {
            case CHANGE:
                if (data != null && pkgName.equals(data.getKey())) {
                    updateTitleAndContentView(pkgName);
                }
                break;
            case REMOVE:
                if (data != null && pkgName.equals(data.getKey())) {
                    updateTitleAndContentView(CommonUtil.getMusicPkgName());
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCardChange(String packageName) {
        DraleRiaLog.debug(TAG, "onCardChange, pkgName: " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        updateTitleAndContentView(packageName);
    }

    @Override
    public void onClickListItem(SpinnerAdapterData spinnerAdapterData, boolean isIconPressed) {
        if (mCardContentView instanceof MediaCardContentView) {
            // 检查是否需要暂停当前媒体
            ((MediaCardContentView) mCardContentView).checkPauseMedia(spinnerAdapterData);
        }

        // The pause check runs before the base class handles the selection, so it still sees the
        // item the user picked.
        super.onClickListItem(spinnerAdapterData, isIconPressed);
    }

    @Override
    public void onDisableCard() {
        // Closing the drop-down keeps a disabled card from leaving an open list of apps on screen.
        if (mCardTitleView != null) {
            mCardTitleView.setTitleViewPicVisibility(View.GONE);
            mCardTitleView.closeDropDown();
        }

        if (mCardContentView != null) {
            mCardContentView.disableCard();
        }
    }

    @Override
    public void onEnableCard() {
        if (mCardTitleView != null) {
            mCardTitleView.setTitleViewPicVisibility(View.VISIBLE);
        }

        if (mCardContentView != null) {
            mCardContentView.enableCard();
        }
    }
}
