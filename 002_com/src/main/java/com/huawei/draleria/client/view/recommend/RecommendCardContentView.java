/*
 * Shows the body of the recommendation card: a picture loaded from RecommendCardMgr's picture
 * path, an address line, a logo, and a background made from the picture's bottom strip. Attaching
 * to a window starts controller creation, finds the views, wires the click, draws the content and
 * registers for EventBus events; detaching drops the controller and the picture view and
 * unregisters. The string event "recommend.download.card.update.self" redraws the card. The
 * background is tinted and blurred on a background handler, then posted back to the main handler
 * to be applied. A click launches through the controller and reports the rule, the action and the
 * elapsed time.
 */
package com.huawei.draleria.client.view.recommend;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.ColorUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.client.control.recommend.RecommendConstant;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.client.view.FixedAspectRatioCardContentView;
import com.huawei.hicar.common.hag.RecommendCardMgr;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.recommendcard.RecommendIntentController;

import app.mobile.SettingsHelper;

import app.thread.TaskExecutor;

import bitmap.util.BitmapHelper;

import app.util3.DraleRiaLog;

import huawei.android.hwcolorpicker.HwColorPicker;
import huawei.android.widget.effect.engine.HwBlurEngine;

import java.util.Locale;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.huawei.hicar.common.CommonUtil;

/**
 * 推荐卡片内容视图
 */
public class RecommendCardContentView extends FixedAspectRatioCardContentView {
    private static final String TAG = "--module_RecommendService ContentView ";

    /**
     * Nulled on detach, then found again by onAttachedToWindow before any use.
     */
    private RecommendPicView picView;

    private LinearLayout backgroundLayout;

    private ImageView iconView;

    private TextView titleText;

    private RelativeLayout contentLayout;

    /**
     * Filled later by the IBaseController.create callback. Until then it is null, and clicks only
     * log.
     */
    private RecommendIntentController recommendController;

    /**
     * Keeps this view subscribed for onUpdateEvent while it is attached.
     */
    private CommonUtil.EventRegistrar cardEventRegister = new CommonUtil.EventRegistrar();

    public RecommendCardContentView(@NonNull Context context) {
        this(context, null);
    }

    public RecommendCardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecommendCardContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Views are bound and drawn before registering, so the first update event already finds
        // them.
        initCardContent();
        cardEventRegister.register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the controller makes initCardContent create a fresh one on the next attach.
        recommendController = null;
        picView = null;
        cardEventRegister.unregister(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!isNeedAdjustHeight()) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // The flag is cleared first, so the margins are computed once per request rather than on
        // every layout pass.
        setIsNeedAdjustHeight(false);
        if (contentLayout == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        // Splits mBlankSpaceHeight about 1 to 1.6. For 52 px, top is (int)(52 / 2.6) = 20 and
        // bottom is 32, and the two always sum to mBlankSpaceHeight.
        int topMargin = (int) (mBlankSpaceHeight / 2.6f);
        int bottomMargin = mBlankSpaceHeight - topMargin;
        ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
        // Only margin-capable params can take the split; any other kind lays out unchanged.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
            marginLayoutParams.topMargin = topMargin;
            marginLayoutParams.bottomMargin = bottomMargin;
        }
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * 监听卡片状态改变事件
     *
     * @param updateAction 更新事件内容
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(String updateAction) {
        DraleRiaLog.warn(TAG, "onUpdateEvent messageEvent:" + updateAction);
        // Any other string posted on the bus is ignored.
        if (TextUtils.equals("recommend.download.card.update.self", updateAction)) {
            updateCardContent();
        }
    }

    private void initController() {
        if (recommendController != null) {
            DraleRiaLog.warn(TAG, "the RecommendServiceController is already init.");
            return;
        }
        // The listener may fire later, and only a RecommendIntentController is kept.
        IBaseController.create(new IBaseControllerInitListener() {
            @Override
            public void onControllerInit(IBaseController controller) {
                if (!(controller instanceof RecommendIntentController)) {
                    DraleRiaLog.warn(TAG, "Not Recommend service Controller");
                    return;
                }
                recommendController = (RecommendIntentController) controller;
            }

            @Override
            public void onControllerError(int errCode, String error) {
                // After an error recommendController stays null, so clicks only log.
                DraleRiaLog.warn(TAG, "Recommend service init failed");
            }
        }, ConstantUtils.CardType.RECOMMEND_SERVICE);
    }

    private void updateCardContent() {
        // 显示图片
        BitmapDrawable bitmap = new BitmapDrawable(getResources(),
                RecommendCardMgr.getInstance().getPicturePath());
        picView.setImageDrawable(bitmap);
        CommonUtil.clipViewRadius(contentLayout, getResources().getDimensionPixelSize(R.dimen.map_image_radius));
        // 加背景
        Optional<Bitmap> imageViewBmp = getCutBitmap();
        if (!imageViewBmp.isPresent()) {
            DraleRiaLog.warn(TAG, " cut bitmap is null");
            return;
        }
        // This returns at once; the background appears later, after the background thread
        // finishes.
        setBackgroundPic(imageViewBmp.get());
        // 显示文本
        titleText.setText(RecommendCardMgr.getInstance().getQueryAddress());
        // 显示图标
        iconView.setImageResource(R.drawable.ic_map_logo_bigger);
    }

    /**
     * This crops the bottom strip of the picture, recommend_width pixels high and full width. For
     * example, a 1080x600 bitmap with needHeight 300 yields rows 300 to 599 at 1080x300. A
     * bitmap shorter than recommend_width is used whole.
     */
    private Optional<Bitmap> getCutBitmap() {
        Drawable drawable = picView.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            DraleRiaLog.warn(TAG, "get image view bitmap drawable fail.");
            return Optional.empty();
        }

        Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
        if (bmp == null) {
            DraleRiaLog.warn(TAG, "get image view bitmap fail.");
            return Optional.empty();
        }

        int bmpHeight = bmp.getHeight();
        int bmpWidth = bmp.getWidth();
        int needHeight = Math.min(bmpHeight, CarApplication.getAppContext().getResources().
                getDimensionPixelSize(R.dimen.recommend_width));
        // The y offset bmpHeight - needHeight is never negative, because needHeight is capped at
        // bmpHeight.
        return Optional.ofNullable(Bitmap.createBitmap(bmp, 0, bmpHeight - needHeight, bmpWidth, needHeight));
    }

    private void findViews() {
        backgroundLayout = findViewById(R.id.background_layout);
        picView = findViewById(R.id.recommend_service_card_pic);
        contentLayout = findViewById(R.id.map_service_layout);
        titleText = findViewById(R.id.map_content_title);
        iconView = findViewById(R.id.map_logo);
    }

    /**
     * Controller creation is only started here. findViews must run before bindPicClick and
     * updateCardContent, which both use picView.
     */
    private void initCardContent() {
        if (recommendController == null) {
            initController();
        }
        findViews();
        bindPicClick();
        updateCardContent();
    }

    private void bindPicClick() {
        picView.setOnClickListener((event) -> onCardClick(event));
    }

    private void onCardClick(View event) {
        if (recommendController == null) {
            DraleRiaLog.warn(TAG, "the RecommendServiceController is not ready.");
            return;
        }
        recommendController.startThirdApp();
        String rule = SettingsHelper.getString("preference_last_rule_id", "");
        // When no first-create time is stored, it defaults to 0, so the reported elapsed time is
        // the whole current epoch time in milliseconds.
        long firstShowTime = SettingsHelper.getLong("preference_first_create_time", 0L);

        // Locale.ENGLISH keeps the %d digits ASCII whatever the device locale is.
        String dataJson = String.format(Locale.ENGLISH, "{\"rule\":\"%s\",\"action\":%d,\"time\":%d}",
                rule, RecommendConstant.BdReporterAction.CLICK.getValue(),
                System.currentTimeMillis() - firstShowTime);
        BdReporter.reportE(getContext(), 129, dataJson);
    }

    private void setBackgroundPic(Bitmap originBitmap) {
        // Tinting and blurring run on the background handler to keep this bitmap work off the UI
        // thread.
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> processBackgroundPic(originBitmap));
    }

    private static Optional<Bitmap> blurBitmap(Bitmap input, int radius, int downscale) {
        // Null or zero-sized input, or a non-positive radius or downscale, returns empty without
        // calling the blur engine.
        if (input == null || input.getWidth() == 0 || input.getHeight() == 0) {
            DraleRiaLog.warn(TAG, "blur: input bitmap is null or bitmap size is 0");
            return Optional.empty();
        }
        if (radius <= 0 || downscale <= 0) {
            DraleRiaLog.warn(TAG, "blur: blur radius and downscale must be more than 0");
            return Optional.empty();
        }
        return Optional.ofNullable(HwBlurEngine.blur(input, radius, downscale));
    }

    private void processBackgroundPic(Bitmap originBmp) {
        if (originBmp == null || originBmp.isRecycled()) {
            DraleRiaLog.warn(TAG, "bit map is null or recycled.");
            return;
        }
        // The copy keeps the source density so that it scales the same way when drawn.
        int density = originBmp.getDensity();
        try {
            // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height; the
            // catch below only logs it.
            Bitmap filteredBitmap = Bitmap.createBitmap(originBmp.getWidth(),
                    originBmp.getHeight(), Bitmap.Config.ARGB_8888);
            filteredBitmap.setDensity(density);
            int color = pickDominantColor();
            // 0 is the failure value from pickDominantColor, so it is replaced by
            // default_color_background.
            if (color == 0) {
                DraleRiaLog.info(TAG, "pick color fail, use default color");
                color = (getResources().getColor(R.color.default_color_background));
            }
            // Alpha 153 of 255 is 60% opacity, so 0xFF336699 becomes 0x99336699.
            color = ColorUtils.setAlphaComponent(color, 153);
            DraleRiaLog.info(TAG, "after color: " + color);

            Paint paint = new Paint();
            // SRC_ATOP blends the 60% tint over each source pixel while keeping that pixel's own
            // alpha.
            PorterDuffColorFilter porterDuffColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            paint.setColorFilter(porterDuffColorFilter);

            Canvas canvas = new Canvas(filteredBitmap);
            canvas.drawBitmap(originBmp, 0, 0, paint);
            // A radius of 25 and a downscale of 8 both pass the positive checks in blurBitmap.
            Optional<Bitmap> blurOption = blurBitmap(filteredBitmap, 25, 8);
            if (!blurOption.isPresent()) {
                DraleRiaLog.warn(TAG, "blurIcon is null");
                return;
            }
            // View changes must run on the main thread, so the result is posted there.
            TaskExecutor.getInstance().getMainHandler().post(() -> applyBlurredBackground(blurOption));
        } catch (IllegalArgumentException exception) {
            DraleRiaLog.error(TAG, "IllegalArgumentException");
        }
    }

    private void applyBlurredBackground(Optional blurOption) {
        Bitmap blurIconTmp = (Bitmap) blurOption.get();
        // The bitmap may be recycled between posting and running; if so, the old background stays.
        if (blurIconTmp.isRecycled()) {
            DraleRiaLog.warn(TAG, "bitmap is null");
            return;
        }
        Optional<Drawable> drawableOption = BitmapHelper.toDrawable(blurIconTmp,
                CarApplication.getAppContext());
        Drawable drawable = !drawableOption.isPresent() ? null : drawableOption.get();
        if (drawable == null) {
            DraleRiaLog.warn(TAG, "drawable is null");
            return;
        }
        backgroundLayout.setBackground(drawable);
    }

    /**
     * Returns the dominant color of the current picture, or 0 when the color picker is
     * unavailable, there is no picture view or bitmap, or the picker state is 1 or -1.
     */
    private int pickDominantColor() {
        if (!HwColorPicker.isEnable()) {
            DraleRiaLog.warn(TAG, "not support HwColorPicker.");
            return 0;
        }
        // The field is read once into a local, because this runs on the background thread and
        // onDetachedFromWindow may null picView meanwhile.
        RecommendPicView currentPicView = picView;
        if (currentPicView == null) {
            DraleRiaLog.warn(TAG, "mRecommendServiceCardPic is null.");
            return 0;
        }
        Drawable drawable = currentPicView.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            DraleRiaLog.warn(TAG, "get image view bitmap drawable fail.");
            return 0;
        }
        Bitmap originBmp = ((BitmapDrawable) drawable).getBitmap();
        HwColorPicker.PickedColor pickedColor = HwColorPicker.processBitmap(originBmp);
        if (pickedColor.getState() == 1 || pickedColor.getState() == -1) {
            DraleRiaLog.warn(TAG, "pick color state unnormal.");
            return 0;
        }
        int color = pickedColor.get(HwColorPicker.ResultType.Domain);
        DraleRiaLog.info(TAG, "picked color: " + color);
        return color;
    }
}
