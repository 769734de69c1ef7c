/*
 * Card title bar showing the selected app's icon and title, an optional card title text and
 * subtitle, and a fold icon that opens a four-column drop-down grid of other apps. The app list
 * comes from ICardTitleViewProvider.getListContent and is copied into adapterDataList. The entry
 * whose key matches currentData is removed before the list is pushed into the AppIconAdapter.
 * Title clicks go through onClick, which either toggles the grid or forwards to the provider. Most
 * setters use the views bound in onFinishInflate without null checks, so they need inflation to
 * have happened first.
 */
package com.huawei.draleria.client.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.deviceai.R;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import app.eldafen.AppIconAdapter;
import app.font.FontScaleUtils;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

import mobile.app.MobileAppUtils;

/**
 * 普通卡片标题
 */
public class CardTitleView extends LinearLayout implements View.OnClickListener {
    private static final String TAG = "CardTitleView ";

    private TextView cardTitleText;

    private LinearLayout titleBar;

    private ImageView titleIcon;

    private ImageView foldIcon;

    private LinearLayout switchContainer;

    private TextView titleText;

    private TextView subTitleText;

    private FrameLayout titlePicContainer;

    private RelativeLayout titleContainer;

    private HwRecyclerView dropDownList;

    /**
     * The selected app. Only selectPackage sets it and only clearCurrentData clears it. Its key is
     * kept out of the drop-down list and used as the package name in reports.
     */
    private SpinnerAdapterData currentData = null;

    /**
     * Working copy of the provider's list, minus the current entry. It is cleared and refilled by
     * refreshListContent.
     */
    private List<SpinnerAdapterData> adapterDataList = new ArrayList<>(10);

    private ICardTitleViewProvider provider;

    /**
     * Source of the card reporter type. When it or its card type is missing, reports are skipped.
     */
    private BaseCardView cardView;

    /**
     * provider
     */
    public interface ICardTitleViewProvider {
        /**
         * 获取卡片列表内容
         *
         * @return 列表内容
         */
        List<SpinnerAdapterData> getListContent();

        /**
         * 点击图标
         *
         * @param data SpinnerAdapterData
         */
        void onClickTitleIcon(@Nullable SpinnerAdapterData data);

        /**
         * 点击列表
         *
         * @param data SpinnerAdapterData
         * @param isStartMarket 是否跳转更多应用
         */
        void onClickListItem(SpinnerAdapterData data, boolean isStartMarket);

        /**
         * 点击（折叠和打开）
         *
         * @param isClose 是否折叠
         */
        void onClickFoldIcon(boolean isClose);
    }

    public CardTitleView(Context context) {
        super(context);
    }

    public CardTitleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardTitleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Removes only the first entry whose key equals the current key. Nothing changes when
     * currentData is null or its key is not in the list.
     */
    private void removeCurrentFromList() {
        if (currentData == null) {
            return;
        }

        SpinnerAdapterData removeData = null;
        for (SpinnerAdapterData data : adapterDataList) {
            if (currentData.getKey().equals(data.getKey())) {
                removeData = data;
                break;
            }
        }

        if (removeData == null) {
            return;
        }
        adapterDataList.remove(removeData);
    }

    private void initDropDownList() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4, VERTICAL, false);
        dropDownList.setLayoutManager(layoutManager);

        // If no provider is set yet at inflation, the list stays empty until refreshDropDownData
        // or selectPackage fills it.
        refreshListContent();
        removeCurrentFromList();

        AppIconAdapter adapter = new AppIconAdapter(adapterDataList);
        dropDownList.setAdapter(adapter);
        int paddingStart = getResources().getDimensionPixelSize(R.dimen.draleria_dimens_13dp);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.draleria_dimens_16dp);
        dropDownList.setPadding(paddingStart, paddingTop, paddingStart, 0);

        adapter.setOnItemClickListener(this::handleItemClick);
    }

    /**
     * Always returns false. A position at or past the end of adapterDataList is logged and
     * ignored.
     */
    private boolean handleItemClick(int pos) {
        DraleRiaLog.debug(TAG, "position: " + pos);

        if (pos >= adapterDataList.size()) {
            DraleRiaLog.warn(TAG, "position is error");
            return false;
        }

        // report current card click
        reportCurrentClick();

        // currentData is not changed here, so both the click report above and reportAppSwitch
        // below still see the previous selection as the current, before-switch app.
        SpinnerAdapterData clickData = adapterDataList.get(pos);
        if (provider != null) {
            // This fixed key marks the more-apps entry. It opens the market and reports the card
            // type instead of reporting an app switch.
            boolean isStartMarket = "com.mobile.more.app".equals(clickData.getKey());
            if (isStartMarket) {
                MobileAppUtils.startDraleRiaMarket();
                if (cardView != null && cardView.getCardType() != null
                        && cardView.getCardType().getBdReporterValue() >= 0) {
                    CardOperationReporterHelper.reportCardType(
                            cardView.getCardType().getBdReporterValue());
                }
            } else {
                // report app switch
                reportAppSwitch(clickData, currentData);
            }

            // Hiding the grid and notifying the provider happen only when a provider is set.
            // Without one, a tap only sends the click report.
            dropDownList.setVisibility(GONE);
            provider.onClickListItem(clickData, isStartMarket);

            // The fold icon goes back to the open sign because the grid was just hidden.
            foldIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_draleria_card_sign_open));
        }
        return false;
    }

    private void toggleDropDown() {
        // report current card click
        reportCurrentClick();

        // Visibility is read before anything changes. VISIBLE means this click closes the grid,
        // and the provider is told first, before the grid changes.
        boolean isClose = dropDownList.getVisibility() == VISIBLE;
        if (provider != null) {
            provider.onClickFoldIcon(isClose);
        }

        if (!isClose) {
            // Refreshing before showing makes the grid reflect the provider's current list minus
            // the selected app.
            refreshDropDownData();
            dropDownList.setVisibility(VISIBLE);
            foldIcon.setImageDrawable(
                    getContext().getDrawable(R.drawable.ic_draleria_card_sign_close));
        } else {
            dropDownList.setVisibility(GONE);
            foldIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_draleria_card_sign_open));
        }
    }

    /**
     * Sends a title click report only when there is a non-empty current package key and a
     * non-negative card reporter type. A missing cardView or card type counts as -1 and skips the
     * report.
     */
    private void reportCurrentClick() {
        String currentPkgName = currentData != null ? currentData.getKey() : null;
        int cardType = cardView != null && cardView.getCardType() != null
                ? cardView.getCardType().getBdReporterValue() : -1;
        if (TextUtils.isEmpty(currentPkgName) || cardType < 0) {
            DraleRiaLog.debug(TAG, "empty current package name or error card reporter type ");
            return;
        }

        CardOperationReporterHelper.reportCardOperation(
            cardType, currentPkgName,
            CardOperationReporterHelper.CardOperationType.CLICK.getValue(),
            CardOperationReporterHelper.CardOperationArea.TITLE.getValue());
    }

    /**
     * Reports a switch from beforeData to afterData only when both exist, both keys are non-empty
     * and the card reporter type is non-negative.
     */
    private void reportAppSwitch(SpinnerAdapterData afterData, SpinnerAdapterData beforeData) {
        if (afterData == null || beforeData == null) {
            return;
        }

        String afterPkgName = afterData.getKey();
        String beforePkgName = beforeData.getKey();
        if (TextUtils.isEmpty(afterPkgName) || TextUtils.isEmpty(beforePkgName)) {
            DraleRiaLog.debug(TAG, "empty switch app package name");
            return;
        }

        int cardType = -1;
        if (cardView != null && cardView.getCardType() != null) {
            cardType = cardView.getCardType().getBdReporterValue();
        }
        if (cardType < 0) {
            DraleRiaLog.debug(TAG, "error card reporter type");
            return;
        }

        CardOperationReporterHelper.reportCardAppChange(afterPkgName, beforePkgName, cardType);
    }

    private final Runnable widthAdjuster = new Runnable() {
        @Override
        public void run() {
            // Both texts may use the container width minus two fixed dimensions. For example, a
            // 600px container with dimensions of 36px and 63px leaves 501px.
            int totalWidth = titleContainer.getWidth() - getResources().getDimensionPixelSize(
                R.dimen.draleria_dimens_12dp) - getResources().getDimensionPixelSize(
                R.dimen.draleria_dimens_21dp);

            ViewGroup.LayoutParams switchContainerLayoutParams = switchContainer.getLayoutParams();
            // The switch container is reset to wrap its content, so the new text limits decide its
            // width.
            switchContainerLayoutParams.width = LayoutParams.WRAP_CONTENT;
            switchContainer.setLayoutParams(switchContainerLayoutParams);

            titleText.setMaxWidth(totalWidth);
            subTitleText.setMaxWidth(totalWidth);
        }
    };

    /**
     * 更新标题的宽度
     */
    private void postWidthAdjust() {
        if (titleContainer == null) {
            return;
        }
        // Removing a pending run before posting means repeated calls leave at most one adjustment
        // queued. Posting defers the width read to a later message on the UI thread instead of
        // reading it now.
        titleContainer.removeCallbacks(widthAdjuster);
        titleContainer.post(widthAdjuster);
    }

    private void updateAdapter(List<SpinnerAdapterData> items) {
        if (dropDownList == null) {
            return;
        }

        RecyclerView.Adapter adapter = dropDownList.getAdapter();
        // Items are passed only when the list's adapter is an AppIconAdapter.
        if (adapter instanceof AppIconAdapter) {
            ((AppIconAdapter) adapter).setItems(items);
        }
    }

    private void refreshListContent() {
        // Without a provider, the previous list content is kept as it is.
        if (provider != null) {
            adapterDataList.clear();
            adapterDataList.addAll(provider.getListContent());
        }
    }

    /**
     * 根据bool设置是否显示（显示包括title和subtitle）
     *
     * @param isVisible boolean
     */
    private void setTitlePositionAndVisibility(boolean isVisible) {
        // The switch container appears only when asked for and when the app title text is
        // non-empty.
        if (isVisible && !TextUtils.isEmpty(titleText.getText())) {
            switchContainer.setVisibility(VISIBLE);
        } else {
            switchContainer.setVisibility(GONE);
        }
        // If the card title text is not visible, its position is left alone and no width
        // adjustment is posted.
        if (cardTitleText.getVisibility() != VISIBLE) {
            return;
        }
        if (cardTitleText.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams cardTitleLp = (RelativeLayout.LayoutParams)
                    cardTitleText.getLayoutParams();
            // When the app title is shown, the card title moves to the end in the secondary color.
            // Otherwise it sits at the start in the primary color.
            if (isVisible && !TextUtils.isEmpty(titleText.getText())) {
                cardTitleLp.removeRule(RelativeLayout.ALIGN_PARENT_START);
                cardTitleLp.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
                cardTitleText.setGravity(Gravity.END);
                cardTitleText.setTextColor(
                        getContext().getColor(R.color.emui_color_text_secondary));
            } else {
                cardTitleLp.removeRule(RelativeLayout.ALIGN_PARENT_END);
                cardTitleLp.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
                cardTitleText.setGravity(Gravity.START);
                cardTitleText.setTextColor(
                        getContext().getColor(R.color.emui_color_text_primary));
            }
            cardTitleText.setLayoutParams(cardTitleLp);
        }
        postWidthAdjust();
    }

    /**
     * 关闭下拉列表
     */
    public void closeDropDown() {
        if (dropDownList == null) {
            DraleRiaLog.warn(TAG, "performCloseTitleViewPic::mTitleViewRecycleView is null");
            return;
        }

        // Acts only when the grid is visible, in which case the provider receives true. A grid
        // that is already hidden leaves everything unchanged.
        boolean isClose = dropDownList.getVisibility() == VISIBLE;
        if (isClose) {
            if (provider != null) {
                provider.onClickFoldIcon(isClose);
            }
            dropDownList.setVisibility(GONE);
            foldIcon.setImageDrawable(getContext().getDrawable(R.drawable.ic_draleria_card_sign_open));
            DraleRiaLog.debug(TAG, "showCardTitleViewPic::performCloseTitleViewPic success");
        }
    }

    @Override
    public void onClick(View v) {
        DraleRiaLog.debug(TAG, "onClick, view:" + v);
        if (v == null) {
            return;
        }

        // 点击事件处理
        switch (v.getId()) {
            // When the picture container is visible, both views open or close the grid. Otherwise
            // they behave like a title click and forward the current selection.
            case R.id.card_title_sub_text:
            case R.id.card_title_pic_container:
                if (titlePicContainer.getVisibility() == VISIBLE) {
                    toggleDropDown();
                } else {
                    if (provider != null) {
                        // report current card click
                        reportCurrentClick();
                        provider.onClickTitleIcon(currentData);
                    }
                }
                break;
            case R.id.icon_switch_layout:
            case R.id.card_title_layout:
                if (provider != null) {
                    // report current card click
                    reportCurrentClick();
                    provider.onClickTitleIcon(currentData);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Views must be bound before initDropDownList, which uses dropDownList and the inflated
        // resources.
        titleBar = findViewById(R.id.card_title_layout);
        titleBar.setOnClickListener(this);

        titleContainer = findViewById(R.id.title_container);
        titleIcon = titleBar.findViewById(R.id.card_title_icon);
        switchContainer = titleBar.findViewById(R.id.icon_switch_layout);
        switchContainer.setOnClickListener(this);

        titleText = titleBar.findViewById(R.id.title_view_text);
        cardTitleText = titleBar.findViewById(R.id.card_title_sub_text);
        cardTitleText.setOnClickListener(this);

        subTitleText = titleBar.findViewById(R.id.card_title_sub_text_container);

        titlePicContainer = titleBar.findViewById(R.id.card_title_pic_container);
        titlePicContainer.setOnClickListener(this);

        foldIcon = titleBar.findViewById(R.id.card_title_fold_image_icon);
        dropDownList = titleBar.findViewById(R.id.title_recycle_view);

        initDropDownList();
    }

    public CharSequence getTitleViewText() {
        return titleText == null ? "" : titleText.getText();
    }

    /**
     * 设置cardTitle字体颜色
     *
     * @param colorId color id
     */
    public void setCardTitleViewTextColor(int colorId) {
        cardTitleText.setTextColor(getContext().getColor(colorId));
    }

    /**
     * 选择对应的 Data
     *
     * @param packageName package name
     */
    public void selectPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "package name is null");
            return;
        }

        // The full list is rebuilt first, so an entry removed earlier as the current one can be
        // found again.
        refreshListContent();
        for (SpinnerAdapterData data : adapterDataList) {
            // The first key match wins. If nothing matches, currentData and the shown title stay
            // as before, and the list is still filtered by the old selection.
            if (packageName.equals(data.getKey())) {
                currentData = data;
                titleText.setText(currentData.getTitle());
                titleIcon.setImageDrawable(data.getIcon());

                // The title layout is repositioned only on the first selection that makes the
                // switch container visible.
                if (switchContainer.getVisibility() != VISIBLE) {
                    setTitlePositionAndVisibility(true);
                }
                break;
            }
        }
        removeCurrentFromList();
        updateAdapter(adapterDataList);
    }

    public void setCardTitleViewProvider(ICardTitleViewProvider provider) {
        this.provider = provider;
    }

    /**
     * 清空 currentData
     */
    public void clearCurrentData() {
        currentData = null;
    }

    public SpinnerAdapterData getCurrentAdapterData() {
        return currentData;
    }

    /**
     * 刷新下拉的应用内容
     */
    public void refreshDropDownData() {
        if (dropDownList == null) {
            DraleRiaLog.warn(TAG, "updateRecyclerViewData, mTitleViewRecycleView is null");
            return;
        }
        refreshListContent();
        removeCurrentFromList();
        updateAdapter(adapterDataList);
    }

    /**
     * 设置标题
     *
     * @param showTitleText 文本
     */
    public void setCardTitleText(String showTitleText) {
        // The card title is made visible even for empty text. A width adjustment is posted only
        // for non-empty text.
        cardTitleText.setText(showTitleText);
        cardTitleText.setVisibility(VISIBLE);

        if (!TextUtils.isEmpty(showTitleText)) {
            postWidthAdjust();
        }
    }

    /**
     * 设置副标题
     *
     * @param text subTitleText
     */
    public void setSubTitleViewText(String text) {
        if (TextUtils.isEmpty(text)) {
            subTitleText.setVisibility(GONE);
        } else {
            subTitleText.setText(text);
            subTitleText.setVisibility(VISIBLE);
        }
        // When FontScaleUtils.isFontScaleAtLeast175 returns true and a subtitle is shown, both
        // sizes are scaled by 1.45. For example, a 20px small dimension becomes (int)(20*1.45) =
        // 29px. Otherwise the standard subtitle and body sizes are restored.
        if (subTitleText.getVisibility() == VISIBLE && FontScaleUtils.isFontScaleAtLeast175()) {
            final float weight = 1.45F;
            int titleTextSize = (int) (getResources().getDimensionPixelSize(
                R.dimen.draleria_dimens_small) * weight);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            int subTextSize = (int) (getResources().getDimensionPixelSize(
                R.dimen.draleria_dimens_mini) * weight);
            subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTextSize);
        } else {
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.emui_text_size_subtitle2));
            subTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(R.dimen.emui_text_size_body3));
        }
    }

    /**
     * 设置标题点击事件
     *
     * @param listener listener
     */
    public void setTitleViewClickEvent(View.OnClickListener listener) {
        // While the picture container is visible, clicks on the card title must still reach
        // onClick so they can toggle the grid, so its listener is not replaced.
        if (titlePicContainer.getVisibility() == VISIBLE) {
            return;
        }
        cardTitleText.setOnClickListener(listener);
    }

    /**
     * 设置图标
     *
     * @param drawable Drawable
     */
    public void setTitleViewIcon(Drawable drawable) {
        if (drawable == null) {
            return;
        }

        titleIcon.setImageDrawable(drawable);
    }

    /**
     * 板块右侧图标{@link CardTitleView#titlePicContainer}显示
     *
     * @param visibility int
     */
    public void setTitleViewPicVisibility(int visibility) {
        titlePicContainer.setVisibility(visibility);

        // GONE makes the switch container unclickable and adds the end margin. INVISIBLE also
        // makes it unclickable but with zero margin. VISIBLE makes it clickable with zero margin.
        if (visibility == GONE) {
            switchContainer.setClickable(false);
        } else {
            switchContainer.setClickable(visibility != INVISIBLE);
        }

        ViewGroup.LayoutParams cardTitleLp = cardTitleText.getLayoutParams();
        if (!(cardTitleLp instanceof RelativeLayout.LayoutParams)) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) cardTitleLp;
        if (visibility == GONE) {
            layoutParams.setMarginEnd(getResources().getDimensionPixelSize(
                    R.dimen.draleria_text_margin));
        } else {
            layoutParams.setMarginEnd(0);
        }
        cardTitleText.setLayoutParams(layoutParams);
    }

    /**
     * 设置标题以及底部subTitle的可见性
     *
     * @param visibility int
     */
    public void setTitleViewTextVisibility(int visibility) {
        // Any value other than VISIBLE, including INVISIBLE, hides the switch container as GONE.
        setTitlePositionAndVisibility(visibility == VISIBLE);
    }

    /**
     * 更新标题
     *
     * @param text text
     */
    public void setTitleViewText(String text) {
        titleText.setText(text);
        // Empty text hides the switch container. Non-empty text does not show it again;
        // setTitleViewTextVisibility or selectPackage does that.
        if (TextUtils.isEmpty(text)) {
            setTitlePositionAndVisibility(false);
        }
    }

    public void setCardView(BaseCardView cardView) {
        this.cardView = cardView;
    }
}
