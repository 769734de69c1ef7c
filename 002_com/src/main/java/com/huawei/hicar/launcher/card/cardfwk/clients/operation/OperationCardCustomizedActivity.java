/*
 * Shows the detail page of one operation card, whose id comes from an intent extra and is looked
 * up in OperationCardDataManager; the page finishes at once if there is no card or no detail data.
 * onCreate picks a layout from the screen aspect ratio, sets margins and the card height, then
 * binds the title, description, action button and an optional image or video. Media is read from a
 * local cache file, downloaded into it when online, or replaced by an inflated no-network view. A
 * network callback that is active only while the page is resumed retries loading on reconnect.
 * Dock changes and onStop release the player, and tapping the media moves it between an inline
 * container and an enlarged one.
 */
package com.huawei.hicar.launcher.card.cardfwk.clients.operation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import animation.CaasProviderHelper;

import carddata.OperationCardDataBean;

import cardmanager.OperationCardDataManager;

import cardmedia.OperationIntentHelper;
import cardmedia.OperationMediaHelper;

import com.huawei.hicar.R;
import com.huawei.hicar.config.cloud.network.NetworkListener;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import app.util3.BundleUtils2;
import com.huawei.hicar.base.util.FileUtils;
import app.util3.DraleRiaLog;
import com.huawei.hicar.base.util.NetworkUtils;
import com.huawei.draleria.base.view.SingleClickListener;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.app.TopActivityManager;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.common.util.network.NetWorkManager;
import com.huawei.draleria.settings.app.base.CarSettingBaseActivity;
import com.huawei.draleria.settings.app.widget.CommonVideoView;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.car.hwscrollbarview.widget.HwScrollbarView;
import com.huawei.uikit.hwcolumnlayout.widget.HwColumnLinearLayout;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;

import device.AppContextHolder;

import download.FileDownloadManager;

import fileutil.FileHelper;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import mediaview.MediaViewUtils;

import okhttp3.ResponseBody;

import viewutil.ViewSpacingUtil;
import app.util3.IntentWrapperUtils;

/**
 * 运营服务卡片customized详情页展示ativity
 *
 */
public class OperationCardCustomizedActivity extends CarSettingBaseActivity
        implements DockCallback, NetWorkManager.NetConnectedCallBack {
    private static final String TAG = "OperationCardCustomizedActivity ";

    /**
     * Available width in pixels above which a large screen takes its extra media margin from a
     * resource; at or below it the extra margin is a fifth of that width.
     */
    private static final int OPERATION_ENABLE_NORMAL_SIZE_MARGIN_WIDTH = 1100;

    /**
     * Lower inclusive bound of the width-to-height ratio for which isVerticalRatio returns true
     * and the vertical layout is chosen.
     */
    private static final float OPERATION_CARD_MIN_RATIO = 0.45F;

    /**
     * Upper inclusive bound of the same ratio; wider screens use the other layout.
     */
    private static final float OPERATION_CARD_MAX_RATIO = 1.8F;

    /**
     * Card found in onCreate; loadMedia uses its service id and card id to build the local cache
     * path.
     */
    private OperationCardDataBean cardData;
    // 内容区域容器
    private ConstraintLayout contentLayout;
    private HwColumnLinearLayout bottomLayout;
    private HwColumnLinearLayout headerLayout;
    /**
     * Card root whose height updateCardAspectRatio sets from layoutWidth.
     */
    private ConstraintLayout cardLayout;
    /**
     * Inflated from the stub the first time the no-network state is shown and reused after that;
     * null until then.
     */
    private View noNetworkView;
    private TextView noNetworkText;
    // 卡片容器（用于评估转场）
    private ViewGroup transitionContainer;
    /**
     * True only in dark mode when the detail has a dark media URL; it selects both that URL and
     * the dark cache path.
     */
    private boolean needDarkResource = false;
    private CommonImageView imageView;
    private CommonVideoView videoView;
    private FrameLayout scrollLayout;
    private FrameLayout mediaLayout;
    // 是否为大屏设备
    private boolean isLargeScreen;
    // 图片视频下载状态
    private final AtomicBoolean isLoadFinish = new AtomicBoolean(false);
    // 视频资源释放标志
    private final AtomicBoolean isReleased = new AtomicBoolean(false);
    /**
     * Guards registerNetReceiver and unregisterNetReceiver so each acts at most once per cycle;
     * onNetChange also reads it and drops the callback when it is already false.
     */
    private final AtomicBoolean isNetReceiverRegistered = new AtomicBoolean(false);

    // 是否为暗黑模式
    private boolean isDarkMode = false;

    // 网络可用状态
    private boolean isNetworkAvailable = false;
    /**
     * Container for the media view in its enlarged state, looked up on first use in
     * switchViewContainer.
     */
    private ViewGroup detailContainer;
    /**
     * Scroll bar bound to scrollView in onCreate.
     */
    private HwScrollbarView scrollbarView;
    private ScrollView scrollView;
    // 媒体类型：图片/视频
    private int mediaType;
    // 媒体资源路径
    private String mediaPath;
    /**
     * Media margin per side before extraMargin is added; both values are set in initMediaSizes and
     * summed in updateMediaMargin.
     */
    private int baseMargin;

    // 标准屏大屏布局下额外媒体边距
    private int extraMargin;
    // 布局宽度计算基准
    private int layoutWidth;
    // 面板切换动画参数
    private final CaasProviderHelper transition = new CaasProviderHelper();
    /**
     * 初始化媒体尺寸
     */
    private void initMediaSizes() {
        // Smaller screens take both margins straight from dimension resources.
        if (!isLargeScreen) {
            baseMargin = getResources().getDimensionPixelSize(R.dimen.op_card_customized_media_base_margin);
            extraMargin = getResources().getDimensionPixelSize(R.dimen.op_card_customized_media_extra_size);
        } else {
            int maxMediaWidth = AppContextHolder.getAvailableWidth();
            if (maxMediaWidth > OPERATION_ENABLE_NORMAL_SIZE_MARGIN_WIDTH) {
                baseMargin = getResources().getDimensionPixelSize(
                        R.dimen.op_card_customized_media_base_margin_large_screen);
                extraMargin = getResources().getDimensionPixelSize(
                        R.dimen.op_card_customized_media_extra_width_large_screen);
            } else {
                baseMargin = getResources().getDimensionPixelSize(
                                R.dimen.op_card_customized_media_base_margin_large_screen);
                // Example: an available width of 1000 px is not above 1100, so extraMargin = 1000
                // / 5 = 200; a width of 0 or less falls back to the resource value.
                extraMargin = maxMediaWidth > 0 ? maxMediaWidth / 5 : getResources()
                        .getDimensionPixelSize(R.dimen.op_card_customized_media_extra_width_large_screen);
            }
        }
    }

    /**
     * 初始化媒体控件
     */
    private void initMediaContent() {
        DraleRiaLog.d(TAG, "initMediaContent mDetailMediaType:" + mediaType);
        // Runs before a view is shown so that mediaPath switches to the cached local file when one
        // exists; otherwise the view receives the remote URL.
        loadMedia();
        // Media type 1 means video; any other value shows the image view.
        if (mediaType == 1) {
            showVideoView();
        } else {
            showImageView();
        }
    }

    /**
     * Applies every layout-dependent margin; each step reads isVertical, so getLayoutId must have
     * run first.
     */
    private void refreshLayout() {
        updateContentMargin();
        adjustCardLayout();
        updateBottomMargin();
        updateMediaMargin();
    }

    /**
     * 根据屏幕形态调整卡片控件位置
     */
    private void adjustCardLayout() {
        // The vertical layout only sets side margins on the two texts and the button; the card
        // height is set only in the other layout.
        if (isVertical) {
            applyMargins((TextView) findViewById(R.id.left_text));
            applyMargins((TextView) findViewById(R.id.right_text));
            applyMargins((HwButton) findViewById(R.id.op_operation_btn_item));
            return;
        }
        // 重新适配卡片高度
        if (cardLayout == null) {
            return;
        }
        // layoutWidth is known after recreation from the saved state; when it is not positive, the
        // width is read after the card has been laid out.
        if (layoutWidth <= 0) {
            cardLayout.post(this::updateLayoutWidth);
        } else {
            updateCardAspectRatio();
        }
    }

    /**
     * Runs from a posted message after layout, so getWidth returns the measured card width rather
     * than 0.
     */
    private void updateLayoutWidth() {
        if (cardLayout == null) {
            return;
        }
        layoutWidth = cardLayout.getWidth();
        updateCardAspectRatio();
    }

    /**
     * Only the non-vertical layout indents the header by the card margin.
     */
    private void updateContentMargin() {
        if (headerLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
        if (layoutParams == null || isVertical) {
            return;
        }
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams leftMarginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            leftMarginParams.setMarginStart(cardHorizontalMargin);
            headerLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * 媒体底部间距修改
     */
    private void updateBottomMargin() {
        // Only the vertical layout reserves space below the content, with a taller value on large
        // screens.
        if (!isVertical || contentLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams leftMarginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            leftMarginParams.bottomMargin = isLargeScreen
                    ? getResources().getDimensionPixelSize(R.dimen.op_card_customized_bottom_empty_large_screen_height)
                    : getResources().getDimensionPixelSize(R.dimen.op_card_customized_bottom_empty_height);
            contentLayout.setLayoutParams(leftMarginParams);
        }
    }

    /**
     * 修改媒体水平边距
     */
    private void updateMediaMargin() {
        if (mediaLayout == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mediaLayout.getLayoutParams();
        // Only the vertical layout indents the media, by baseMargin + extraMargin on both sides;
        // for example 24 + 200 gives 224 px each side.
        if (layoutParams == null || !isVertical) {
            return;
        }
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams leftMarginParams = (ViewGroup.MarginLayoutParams) layoutParams;
            leftMarginParams.setMarginStart(baseMargin + extraMargin);
            leftMarginParams.setMarginEnd(baseMargin + extraMargin);
            mediaLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Hides or shows the bottom button area and the content area together, because the no-network
     * view takes their place.
     */
    private void setBottomVisibility(int visibility) {
        if (bottomLayout != null) {
            bottomLayout.setVisibility(visibility);
        }
        if (contentLayout != null) {
            contentLayout.setVisibility(visibility);
        }
    }

    /**
     * The clicked view is not used; the click only launches the card's target app.
     */
    private void onButtonClick(OperationCardDataBean.CardDetailData cardDetailData, View view) {
        launchAppIntent(cardDetailData);
    }

    /**
     * 根据布局宽度按16:9修改卡片高度
     */
    private void updateCardAspectRatio() {
        if (cardLayout == null) {
            return;
        }
        // Height can only be set through LinearLayout params; any other parent type leaves the
        // card unchanged.
        if (!(cardLayout.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) cardLayout.getLayoutParams();
        // With no media in the non-vertical layout, the card gets a layout weight of 10 so it can
        // take up the freed space.
        if (TextUtils.isEmpty(mediaPath) && !isVertical) {
            layoutParams.weight = 10.0F;
        }
        // Integer division runs first: a width of 1000 gives 1000 / 16 = 62, then 62 * 9 = 558,
        // slightly below the exact 562.5.
        layoutParams.height = layoutWidth / 16 * 9;
        layoutParams.setMarginStart(cardHorizontalMargin);
        cardLayout.setLayoutParams(layoutParams);
    }

    /**
     * 启动运营卡片跳转的应用
     *
     * @param packageName 包名
     * @param intent 意图
     * @param context 上下文
     */
    private static void startOperationApp(String packageName, Intent intent, Context context) {
        CommonUtil.startAppActivity(packageName, context, intent, -1,
                "com.huawei.hicar.operation");
    }

    /**
     * 绑定卡片详情数据
     *
     * @param cardDetailData 卡片详情
     */
    private void bindDetailData(OperationCardDataBean.CardDetailData cardDetailData) {
        // The media views are looked up only here, so imageView and videoView stay null until this
        // runs, and the later media calls depend on that.
        videoView = findViewById(R.id.video_play);
        imageView = findViewById(R.id.image_view);
        TextView headerView = findViewById(R.id.left_text);
        headerView.setText(cardDetailData.getContentTitle());
        TextView detailView = findViewById(R.id.right_text);
        detailView.setText(cardDetailData.getDescription());
        detailView.setDefaultFocusHighlightEnabled(false);
        HwButton operationBtn = findViewById(R.id.op_operation_btn_item);
        String buttonContent = cardDetailData.getButtonText();
        // An empty button text hides the button; otherwise it shows the text and launches the
        // target app on click.
        if (!TextUtils.isEmpty(buttonContent)) {
            // Posted because the radius comes from the measured height and width, which are zero
            // before layout.
            operationBtn.post(() -> applyButtonRound(operationBtn));
            operationBtn.setVisibility(View.VISIBLE);
            operationBtn.setText(buttonContent);
            operationBtn.setOnClickListener(v -> onButtonClick(cardDetailData, v));
        } else {
            operationBtn.setVisibility(View.GONE);
        }
        // 无图片资源仅文本展示
        if (!TextUtils.isEmpty(mediaPath)) {
            initMediaContent();
        } else {
            if (mediaLayout != null) {
                mediaLayout.setVisibility(View.GONE);
            }
            if (headerLayout != null) {
                headerLayout.setVisibility(View.GONE);
            }
        }
    }

    private void applyButtonRound(HwButton operationBtn) {
        if (operationBtn == null) {
            return;
        }
        // Half the shorter side gives fully rounded ends; a 200 x 48 button gets radius 24.
        float radius =  Math.min(operationBtn.getHeight(), operationBtn.getWidth()) / 2.0f;
        CarKnobUtils.setFocusedBackground(this, operationBtn, radius, false, false);
    }

    /**
     * 显示图片控件
     */
    private void showImageView() {
        imageView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        loadImageView();
    }

    /**
     * 设置视频view
     */
    private void showVideoView() {
        // The video view gets rounded corners, and taps toggle its enlarged state.
        imageView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        MediaViewUtils.setRoundCorner(videoView,
                resources.getDimensionPixelSize(com.huawei.hicar.deviceai.R.dimen.car_corner_radius_mediums));
        videoView.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                toggleVideoLayout();
            }
        });
        // Playback starts when preparation finishes and restarts on completion, so the video
        // loops; the shrink area leaves the enlarged state.
        videoView.setCommonVideoViewStateListener(new CommonVideoView.CommonVideoViewStateListener() {
            @Override
            public void onComplete() {
                // releaseVideo sets videoView to null, so callbacks that arrive after release do
                // nothing.
                if (videoView != null) {
                    videoView.startPlay();
                }
            }

            @Override
            public void onPrepareComplete() {
                if (videoView != null) {
                    videoView.startPlay();
                }
            }

            @Override
            public void onShrinkAreaClick() {
                toggleVideoLayout();
            }
        });
        loadVideoData();
    }

    /**
     * 判断是否是纵向屏幕
     *
     * @return 纵屏情况true，否则false
     */
    private boolean isVerticalRatio() {
        // The ratio is width over height, rounded half-up to three places; 1920 x 1080 gives 1.778
        // and uses the vertical layout, while 2560 x 720 gives 3.556 and does not.
        int height = AppContextHolder.getScreenHeight();
        // 防止除数为0
        if (height == 0) {
            return false;
        }
        BigDecimal widthDecimal = new BigDecimal(AppContextHolder.getScreenWidth());
        BigDecimal heightDecimal = new BigDecimal(height);
        // 纵横比保留三位小数
        float ratio = widthDecimal.divide(heightDecimal, 3, RoundingMode.HALF_UP).floatValue();
        if (Float.compare(ratio, OPERATION_CARD_MIN_RATIO) >= 0 && Float.compare(ratio,
                OPERATION_CARD_MAX_RATIO) <= 0) {
            return true;
        }
        return false;
    }

    /**
     * 加载图片
     */
    private void loadImageView() {
        DraleRiaLog.d(TAG, "loadImageView");
        if (imageView == null) {
            return;
        }
        // mediaPath is the cached local file when loadMedia found one, and otherwise the remote
        // URL; both a tap and the view's state callback toggle the enlarged state.
        imageView.loadImage(mediaPath);
        imageView.setOnClickListener(new SingleClickListener() {
            @Override
            protected void onSingleClick(View view) {
                toggleImageLayout();
            }
        });
        imageView.setCommonImageViewStateListener(() -> toggleImageLayout());
    }

    /**
     * 加载媒体（图片or视频）
     */
    private void loadMedia() {
        // Without card data nothing is loaded, and mediaPath keeps its URL.
        if (cardData == null) {
            DraleRiaLog.w(TAG, "loadMedia fail");
            return;
        }
        String saveMediaUrl;
        // The cache path is built from the media type, service id, card id and the dark flag.
        if (mediaType == 1) {
            saveMediaUrl = OperationMediaHelper.getVideoPath(cardData.getServiceId(),
                    cardData.getCardId(), needDarkResource);
        } else {
            saveMediaUrl = OperationMediaHelper.getImagePath(cardData.getServiceId(),
                    cardData.getCardId(), needDarkResource);
        }
        boolean infoImageExist = FileUtils.isFileExist(saveMediaUrl);
        DraleRiaLog.d(TAG, "loadMediaUrl, mIsNetworkAvailable:" + isNetworkAvailable + " ,isFileExist:" + infoImageExist);
        // A cached file wins: mediaPath switches to it and isLoadFinish is set. Otherwise the file
        // is downloaded when online, or the no-network view is shown; in both cases the caller
        // then shows the views.
        if (infoImageExist) {
            mediaPath = saveMediaUrl;
            isLoadFinish.set(true);
        } else if (isNetworkAvailable) {
            // Passes mediaPath, which at this point is still the remote URL, as the download
            // source.
            downloadImage(cardData, mediaPath, saveMediaUrl);
        } else {
            setNoNetworkLayout(true);
        }
    }

    /**
     * 加载视频
     */
    private void loadVideoData() {
        // Sets the player source to mediaPath and starts preparing; the state listener then starts
        // playback when preparation completes.
        DraleRiaLog.d(TAG, "loadVideoData");
        if (videoView == null) {
            return;
        }
        videoView.setDataSource(mediaPath);
        videoView.prepare();
    }

    /**
     * 下载媒体卡片
     *
     * @param cardDetailData 卡片数据
     * @param mdSource 媒体资源路径
     * @param savePath 本地资源缓存路径
     */
    private void downloadImage(OperationCardDataBean cardDetailData, String mdSource, String savePath) {
        // Nothing is downloaded without a source URL and card data, or when the save file cannot
        // be resolved.
        if (TextUtils.isEmpty(mdSource) || cardDetailData == null) {
            DraleRiaLog.w(TAG, "downloadImage fail,imageUrl is null.");
            return;
        }
        File savePathFile = OperationMediaHelper.getSaveFile(savePath).orElse(null);
        if (savePathFile == null) {
            DraleRiaLog.w(TAG, "downloadMedia file is null.");
            return;
        }
        FileDownloadManager.getInstance().downloadFile(this, mdSource, savePathFile,
                new NetworkListener() {
                    @Override
                    public void onFail(String str) {
                        // A failed download deletes the save file unless media has already loaded,
                        // so a later loadMedia does not treat a partial file as cached.
                        DraleRiaLog.d(TAG, "downloadIcon onFail, isLoadFinish:" + isLoadFinish.get());
                        if (isLoadFinish.get()) {
                            return;
                        }
                        FileHelper.deleteFile(savePath);
                    }

                    @Override
                    public void onFinish() {
                        if (cardDetailData == null) {
                            return;
                        }
                        // On success only mediaPath and isLoadFinish change; the views are not
                        // reloaded here, so the next loadImageView or loadVideoData picks up the
                        // local file.
                        boolean infoImageExist = FileUtils.isFileExist(savePath);
                        if (infoImageExist) {
                            mediaPath = savePath;
                            isLoadFinish.set(true);
                        }
                        DraleRiaLog.d(TAG, "downloadImage onFinish,cardId:" + cardDetailData.getCardId()
                                + " infoImageExist = "
                                + infoImageExist);
                    }

                    @Override
                    public void onResponse(ResponseBody responseBody) {
                        DraleRiaLog.d(TAG, "downloadImage on response.");
                    }
                });
    }

    /**
     * 网络广播注册
     */
    private void registerNetReceiver() {
        // Repeated onResume calls register only once.
        if (isNetReceiverRegistered.get()) {
            return;
        }
        DraleRiaLog.d(TAG, "register NetworkChange Receiver");
        NetWorkManager.getInstance().registerNetCallback(this);
        isNetReceiverRegistered.set(true);
    }

    /**
     * 网络广播取消注册
     */
    private void unregisterNetReceiver() {
        if (!isNetReceiverRegistered.get()) {
            return;
        }
        DraleRiaLog.d(TAG, "unregister NetworkChange Receiver");
        NetWorkManager.getInstance().unregisterNetCallback(this);
        isNetReceiverRegistered.set(false);
    }

    /**
     * 释放视频播放器资源
     */
    private void releaseVideo() {
        // getAndSet lets only the first of onStop, onDestroy or onStateChanged release the player;
        // after that videoView is null and video calls return early.
        if (!isReleased.getAndSet(true) && videoView != null) {
            videoView.release();
            videoView = null;
        }
    }

    // 是否为垂直布局模式
    private boolean isVertical;

    /**
     * 无网时，修改界面ui
     */
    private void setNoNetworkLayout(boolean isVisible) {
        DraleRiaLog.d(TAG, "setNoNetworkViewLayout isVisible:" + isVisible);
        // Hiding restores the bottom and content areas and recomputes the card layout, since both
        // were hidden while the no-network view was shown.
        if (!isVisible) {
            if (noNetworkView != null) {
                noNetworkView.setVisibility(View.GONE);
            }
            setBottomVisibility(View.VISIBLE);
            adjustCardLayout();
            return;
        }
        setBottomVisibility(View.GONE);
        // 已加载过无网布局，不需要重新加载
        if (noNetworkText != null) {
            noNetworkText.setText(getString(R.string.op_card_customized_no_network_desc));
        }
        if (noNetworkView != null) {
            noNetworkView.setVisibility(View.VISIBLE);
            return;
        }
        ViewStub viewStub = findViewById(R.id.no_network_layout_stub);
        if (viewStub == null) {
            return;
        }
        noNetworkView = viewStub.inflate();
        // The no-network box is a square whose side is the card width dimension scaled by the
        // display scale; the text size is scaled the same way and set in pixels (unit 0).
        int size = (int) AppContextHolder.getScaledDimension(this,
                AppContextHolder.getDisplayScale(this), R.dimen.op_card_customized_width);
        ViewSpacingUtil.setViewSize(findViewById(R.id.customized_no_network_layout), size, size);
        // 没有网络描述文本控件
        noNetworkText = findViewById(R.id.no_network_desc_text);
        noNetworkText.setTextSize(0, AppContextHolder.getScaledDimension(this,
                AppContextHolder.getDisplayScale(this), R.dimen.op_card_customized_no_network_desc_text_size));
        noNetworkText.setText(getString(R.string.op_card_customized_no_network_desc));
    }

    /**
     * 跳转运营卡片对应的应用
     *
     * @param cardDetailData 详情数据
     */
    private void launchAppIntent(OperationCardDataBean.CardDetailData cardDetailData) {
        // Copies the detail's jump fields into a new card bean, which the helper uses to fill
        // intent extras and build the deep-link intent; the deep link also serves as the jump URL.
        String packageName = cardDetailData.getPackageName();
        Intent intent = new Intent();
        intent.setPackage(packageName);
        OperationCardDataBean operationCardDataBean = new OperationCardDataBean();
        operationCardDataBean.setDeepLink(cardDetailData.getDeepLink());
        operationCardDataBean.setPackageName(packageName);
        operationCardDataBean.setActivityName(cardDetailData.getActivityName());
        operationCardDataBean.setJumpUrl(cardDetailData.getDeepLink());
        operationCardDataBean.setAppName(cardDetailData.getAppName());
        operationCardDataBean.setParams(cardDetailData.getParams());
        operationCardDataBean.setJumpType(cardDetailData.getJumpType());
        OperationIntentHelper.fillIntentExtras(intent, operationCardDataBean);
        // 获取deepLink
        Intent deepLinkIntent = OperationIntentHelper.buildDeepLinkIntent(intent, packageName, operationCardDataBean);
        // Starts as a new task, resetting an existing task of that app if needed; nothing starts
        // when no car context is present.
        deepLinkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        AppContextHolder.getCarContext().ifPresent(
                context -> startOperationApp(packageName, deepLinkIntent, context));
    }

    @Override
    protected void onCreate(Bundle creationInfo) {
        super.onCreate(creationInfo);
        // getLayoutId also sets isVertical, which refreshLayout and the later layout methods read,
        // so it must run first.
        setContentView(getLayoutId());
        // The card id comes from an intent extra that defaults to -1; when the manager has no card
        // for it, or the card has no detail data, the page finishes.
        long cardId = IntentWrapperUtils.getLongExtra(getIntent(), "operationCardId",
                -1L);
        DraleRiaLog.d(TAG, "onCreate cardId:" + cardId + " ,isVertical:" + isVertical);
        OperationCardDataBean operationCardDataBean =
                OperationCardDataManager.getInstance().getCardData(cardId).orElse(null);
        if (operationCardDataBean == null) {
            DraleRiaLog.w(TAG, "operationCardDataBean is null");
            finish();
            return;
        }
        OperationCardDataBean.CardDetailData cardDetailData = operationCardDataBean.getCardDetailData();
        if (cardDetailData == null) {
            DraleRiaLog.w(TAG, "cardDetailData is null");
            finish();
            return;
        }
        // Restores the width saved in onSaveInstanceState so the card height can be set without
        // waiting for layout; a value of 0 or less makes adjustCardLayout measure after layout.
        this.layoutWidth = BundleUtils2.getInt(creationInfo,
                "text_layout_width");
        cardData = operationCardDataBean;
        isLargeScreen = AppContextHolder.isLargeScreen();
        initActionBar(false);
        // Depends on isLargeScreen, set on the line above.
        initMediaSizes();
        titleView.setText(cardDetailData.getPageTitle());
        backView.setOnClickListener(this);
        isDarkMode = ThemeConfigManager.getInstance().isDarkMode();
        // 卡片详情是否需要拉取暗黑资源(支持暗黑主题模式&&存在暗黑主题URL)
        needDarkResource = isDarkMode && !TextUtils.isEmpty(cardDetailData.getDarkMediaUrl());
        // Dark media is used only when dark mode is on and a dark URL exists; otherwise the normal
        // URL is used, which is empty for a text-only card.
        mediaPath = needDarkResource ? cardDetailData.getDarkMediaUrl()
                : cardDetailData.getMediaUrl();
        mediaType = cardDetailData.getMediaType();
        DraleRiaLog.d(TAG, "onCreate isDarkMode:" + isDarkMode + " ,mIsNeedLoadDarkResource:" + needDarkResource
                + " ,mDetailMediaType:" + mediaType);
        // Initial network state; onNetChange keeps it current while the callback is registered.
        isNetworkAvailable = NetworkUtils.isNetworkAvailable(OperationCardCustomizedActivity.this);
        headerLayout = findViewById(R.id.op_header_layout);
        bottomLayout = findViewById(R.id.op_bottom_button_layout);
        cardLayout = findViewById(R.id.op_card_customized_root_layout);
        contentLayout = findViewById(R.id.content_layout);
        mediaLayout = findViewById(R.id.video_play_layout);
        scrollLayout = findViewById(R.id.scroll_layout);
        scrollView = findViewById(R.id.view_scroll_id);
        scrollView.clearFocus();
        scrollView.setDefaultFocusHighlightEnabled(false);
        scrollbarView = findViewById(R.id.scroll_bar);
        HwScrollbarHelper.bindScrollView(scrollView, scrollbarView);
        // Margins are applied before data binding; bindDetailData may then hide the media and
        // header or switch to the no-network view.
        refreshLayout();
        bindDetailData(cardDetailData);
        // Dock changes can close this page; see onStateChanged.
        DockStateManager.getInstance().registerDockCallback(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DockStateManager.unregisterDockCallback(this);
        releaseVideo();
    }

    /**
     * 网络变化回调
     *
     * @param isConnected 是否联网
     */
    @Override
    public void onNetChange(boolean isConnected) {
        DraleRiaLog.d(TAG, "onNetChange isConnected:" + isConnected + " , mIsNetworkAvailable:"
                + isNetworkAvailable);
        // Losing the connection only records the state. On reconnect nothing is retried when there
        // is no media, the callback has been removed, or media has already loaded; the callback is
        // dropped instead.
        isNetworkAvailable = isConnected;
        if (isConnected) {
            if (TextUtils.isEmpty(mediaPath) || !isNetReceiverRegistered.get() || isLoadFinish.get()) {
                unregisterNetReceiver();
                return;
            }
            // Otherwise the no-network view is hidden and loading runs again. Video prepares again
            // only from the error state, and any other player state drops the callback. An image
            // reloads each time, and the callback is dropped once the load has finished.
            setNoNetworkLayout(false);
            loadMedia();
            if (mediaType == 1) {
                if (videoView != null && videoView.getCurrentState() == CommonVideoView.PlayState.ERROR) {
                    loadVideoData();
                } else {
                    unregisterNetReceiver();
                }
            } else {
                loadImageView();
                if (isLoadFinish.get()) {
                    unregisterNetReceiver();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The network callback is active only while the page is resumed.
        unregisterNetReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerNetReceiver();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the measured width so that a recreated page can size the card at once.
        outState.putInt("text_layout_width", layoutWidth);
    }

    /**
     * Dock状态变化回调，页面不在顶层或状态不是CAR_APPONTOP时关闭页面
     *
     * @param dockState Dock状态
     */
    @Override
    public void onStateChanged(DockState dockState) {
        if (dockState == null) {
            DraleRiaLog.w(TAG, "onStateChanged: dockState is null.");
            return;
        }
        Activity currentActivity = TopActivityManager.getInstance().getTopActivity();
        // The page releases the video and closes when another activity is on top, compared by
        // short class name, or when the dock state is anything other than CAR_APPONTOP; a null top
        // activity leaves only the dock check.
        if ((currentActivity != null && !getComponentName().getShortClassName().equals(
                currentActivity.getComponentName().getShortClassName()))
                || dockState != DockState.CAR_APPONTOP) {
            releaseVideo();
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Release here is final for this instance: isReleased stays set and videoView stays null.
        releaseVideo();
    }

    // 监听暗黑模式变化，刷新界面
    @Override
    public void onThemeModeChanged(boolean mode) {
        DraleRiaLog.d(TAG, "onThemeModeChanged, mIsDarkMode:" + isDarkMode + " ,isDarkMode:" + mode);
        // Forwards to the base class only on a real change, so repeated notices of the same mode
        // do nothing.
        if (isDarkMode != mode) {
            isDarkMode = mode;
            super.onThemeModeChanged(mode);
        }
    }

    /**
     * 延时恢复页面容器裁剪子控件
     *
     * @param scrollView 媒体滑动scrollView
     */
    private void enableClipChildrenDelayed(ScrollView scrollView) {
        // Clipping is turned back on 350 ms after the media returns to its inline container.
        scrollView.postDelayed(this::enableClipChildren, 350);
    }

    /**
     * 设置ClipChildren属性为true
     */
    private void enableClipChildren() {
        setClipChildren(true);
    }

    /**
     * Chooses the layout by aspect ratio and, as a side effect, stores the choice in isVertical.
     */
    private int getLayoutId() {
        isVertical = isVerticalRatio();
        return isVertical ? R.layout.op_card_customized_activity_layout : R.layout.op_card_customized_layout;
    }

    /**
     * 动态切换详情页面播放控件大小
     */
    private void toggleImageLayout() {
        if (imageView == null) {
            return;
        }
        // The quit button becomes visible when entering the enlarged state; the flag is read
        // before switchViewContainer flips it.
        imageView.setQuitBtnVisibility(isFullScreen ? View.INVISIBLE : View.VISIBLE);
        switchViewContainer(imageView);
    }

    private void toggleVideoLayout() {
        // Taps while the media view is animating are ignored, and so are taps after the player has
        // been released.
        if (videoView == null || MediaViewUtils.isAnimating(videoView)) {
            return;
        }
        // Sets full-screen mode to the state being entered.
        videoView.setFullScreenMode(!isFullScreen);
        switchViewContainer(videoView);
    }

    // 媒体控件是否处于放大状态
    private boolean isFullScreen;

    /**
     * 修改详情页面播放控件大小
     *
     * @param target 目标修改大小的控件
     */
    private void switchViewContainer(View target) {
        if (target == null) {
            return;
        }
        // The containers are looked up on the first toggle and then kept.
        if (transitionContainer == null) {
            transitionContainer = findViewById(R.id.scroll_parent_layout);
        }
        if (mediaLayout == null) {
            mediaLayout = findViewById(R.id.video_play_layout);
        }
        if (detailContainer == null) {
            detailContainer = findViewById(R.id.media_layout);
        }
        ViewParent parent = target.getParent();
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewGroup currentParent = (ViewGroup) parent;
        // The delayed transition starts before the view is removed and added again, so the move
        // between containers is animated with the shared transition settings.
        TransitionManager.beginDelayedTransition(transitionContainer, transition);
        currentParent.removeView(target);
        ViewGroup.LayoutParams targetLayoutParams = target.getLayoutParams();
        if (!(targetLayoutParams instanceof FrameLayout.LayoutParams)) {
            return;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) targetLayoutParams;
        // Entering the enlarged state centres the media and shows detailContainer; leaving clears
        // the gravity and hides it.
        layoutParams.gravity = isFullScreen ? Gravity.NO_GRAVITY : Gravity.CENTER;
        detailContainer.setVisibility(isFullScreen ? View.GONE : View.VISIBLE);
        // When leaving, the view goes back into mediaLayout, its focus is reset and clipping
        // returns after a delay; when entering, it moves into detailContainer and clipping is
        // turned off at once.
        if (isFullScreen) {
            // 退出放大状态，媒体控件放回原容器
            mediaLayout.addView(target);
            MediaViewUtils.resetViewFocus(target);
            Optional.ofNullable(scrollView).ifPresent(this::enableClipChildrenDelayed);
        } else {
            detailContainer.addView(target, layoutParams);
            setClipChildren(false);
        }
        // The flag flips only after a completed move; the early returns above leave it unchanged.
        isFullScreen = !isFullScreen;
    }

    /**
     * 设置页面容器是否裁剪子容器
     *
     * @param clipChildren 是否裁剪子容器
     */
    private void setClipChildren(boolean clipChildren) {
        if (transitionContainer != null) {
            transitionContainer.setClipChildren(clipChildren);
        }
        // scrollLayout is changed only in the vertical layout; the other containers are changed
        // whenever they exist.
        if (isVertical && scrollLayout != null) {
            scrollLayout.setClipChildren(clipChildren);
        }
        if (scrollView != null) {
            scrollView.setClipChildren(clipChildren);
        }
    }

    /**
     * 设置控件左右边距
     */
    private void applyMargins(View view) {
        // Sets both side margins to cardHorizontalMargin; views without margin params are left as
        // they are.
        if (view == null) {
            return;
        }
        if (!(view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        marginParams.setMarginStart(cardHorizontalMargin);
        marginParams.setMarginEnd(cardHorizontalMargin);
        view.setLayoutParams(marginParams);
    }
}
