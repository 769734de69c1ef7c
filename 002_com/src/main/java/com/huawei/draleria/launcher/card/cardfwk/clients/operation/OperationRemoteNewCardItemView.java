/*
 * Renders one page of the operation carousel. update copies the incoming card bundle into the keys
 * the parent tips view reads, applies theme, text and button, and makes the subtitle a single-line
 * endless marquee. Touches on the page drive a spring motion on the parent carousel and report
 * down and up through the shared callback, which pauses and resumes auto-sliding. Whether the
 * subtitle fits is measured after layout and stored in the parent by operation card id, so later
 * rebinds reuse that result. The marquee starts only when the parent calls activateTextDelayed,
 * and only once per view.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.operation;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import operationcenter.OperationDataManager;
import operationcard.OperationCardData;

import com.huawei.draleria.base.animation.SpringMotion;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.card.CardImgGetter;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.cardfwk.clients.tips.TipsDrasaFenView;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.hwtoast.R;

import appcontext.AppContextHolder;

/**
 * 运营轮播卡片中的单张卡片视图
 */
public class OperationRemoteNewCardItemView extends TipsDrasaFenView {
    private static final String TAG = "OperationRemoteNewCardItemView ";
    private long cardOperationId;
    private OperationDrasaFenView parentCard;
    private SpringMotion.MotionCallBack motionCallback;
    /**
     * Cleared after the first activation, so later activateTextDelayed calls on this view do
     * nothing.
     */
    private boolean canAnimate = true;

    public OperationRemoteNewCardItemView(@NonNull Context context,
                                          AbstractDrasaFenDataClient dataClient, DrasaFenData cardData,
                                          SpringMotion.MotionCallBack motionCallback,
                                          OperationDrasaFenView parent) {
        super(context, dataClient, cardData);
        this.motionCallback = motionCallback;
        this.parentCard = parent;
        setIsShowCoverIcon(false);
        // The spring effect targets the parent carousel rather than this page, and carries the
        // parent's pause and resume callback.
        SpringMotion motion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        motion.init();
        motion.setTargetView(parent);
        motion.setMotionCallBack(this.motionCallback);
        setOnTouchListener(motion);
    }

    /**
     * Uses the parent's cached fit result when one exists (0 shows the subtitle, 1 hides it);
     * otherwise the measurement is posted so it runs after views have been laid out.
     */
    @Override
    protected void syncVisibility() {
        int index = -1;
        if (parentCard != null) {
            index = parentCard.getItemPosition(cardOperationId);
        }
        if (index != -1) {
            subTextView.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        } else {
            post(this::updateInfoVisibility);
        }
    }

    private void updateInfoVisibility() {
        if (this.parentCard == null) {
            return;
        }
        // When the title is GONE, the subtitle is shown and recorded as fitting without measuring.
        if (titleView.getVisibility() == View.GONE) {
            subTextView.setVisibility(View.VISIBLE);
            this.parentCard.putItemPosition(cardOperationId, 0);
            return;
        }
        // 计算内容高度是否超出卡片高度，超出则隐藏副标题
        boolean showSubText = (mainTextView.getHeight() + subTextView.getHeight() + titleView.getHeight()
                + rootLayout.getPaddingBottom() + rootLayout.getPaddingTop()
                + getResources().getDimensionPixelOffset(R.dimen.margin_s)
                + getResources().getDimensionPixelOffset(R.dimen.margin_m))
                <= rootLayout.getHeight();
        // For example, heights 40 + 30 + 36, paddings 24 + 24 and margins 8 + 16 total 178, which
        // fits a 180 px root, so the subtitle shows and 0 is stored; a 170 px root would hide it
        // and store 1.
        subTextView.setVisibility(showSubText ? View.VISIBLE : View.GONE);
        // 记录副标题显示状态：0为显示，1为隐藏
        this.parentCard.putItemPosition(cardOperationId, showSubText ? 0 : 1);
    }

    /**
     * 唤醒标题
     *
     * @param delayMillis 延迟时间
     */
    public void activateTextDelayed(long delayMillis) {
        // Does nothing once the marquee has been started, or when the subtitle view does not
        // exist.
        if (subTextView == null || !canAnimate) {
            return;
        }
        postDelayed(this::activateTextView, delayMillis);
    }

    private void activateTextView() {
        if (subTextView == null) {
            return;
        }
        // Selecting the text view is what lets a marquee-ellipsized TextView scroll; the focus
        // lock is set alongside it.
        subTextView.setFocusLocked(true);
        subTextView.setSelected(true);
        canAnimate = false;
    }

    /**
     * Rebuilt on every update with the card's package name and the application context.
     */
    private void setImageGetter(String cardPackageName, Context context) {
        this.context = context;
        this.imageGetter = new CardImgGetter(context, cardPackageName);
    }

    private void putCardIcon(Parcelable cardIcon) {
        cardBundle.putParcelable("cardIcon", cardIcon);
    }

    private void putBackground(Parcelable infoImage) {
        cardBundle.putParcelable("background", infoImage);
    }

    /**
     * Writes the same "background" key as putBackground, so whichever runs last wins.
     */
    private void putBackgroundLayer(Parcelable background) {
        cardBundle.putParcelable("background", background);
    }

    private void putPendingIntent(Parcelable pendingIntent) {
        cardBundle.putParcelable("pendingIntent", pendingIntent);
    }

    private void putCover(Parcelable background) {
        cardBundle.putParcelable("cover", background);
    }

    /**
     * Shares the "cover" key with putCover, so whichever runs last wins.
     */
    private void putCoverImage(Parcelable background) {
        cardBundle.putParcelable("cover", background);
    }

    /**
     * Builds a fresh cardBundle on each call and renames source keys to the ones the parent view
     * reads: mainText becomes title and subText becomes content, each defaulting to an empty
     * string. Because background is copied after infoImage, it wins the background key when both
     * exist, while the cover key ends holding infoImage.
     */
    private void fillCardBundle(Bundle bundle) {
        cardBundle = new Bundle();
        cardBundle.putInt("cardIconId", BundleUtils2.getInt(bundle, "cardIconId", -1));
        // 卡片图标
        BundleUtils2.getParcelable(bundle, "cardIcon").ifPresent(this::putCardIcon);
        BundleUtils2.getParcelable(bundle, "infoImage").ifPresent(this::putBackground);
        BundleUtils2.getParcelable(bundle, "background").ifPresent(this::putBackgroundLayer);
        // 卡片标题
        cardBundle.putString("cardTitle", BundleUtils2.getString(bundle, "cardTitle"));
        // 卡片点击后跳转
        BundleUtils2.getParcelable(bundle, "pendingIntent").ifPresent(this::putPendingIntent);
        // 主标题
        cardBundle.putString("title", BundleUtils2.getString(bundle, "mainText", ""));
        // 副标题
        cardBundle.putString("content", BundleUtils2.getString(bundle, "subText", ""));
        BundleUtils2.getParcelable(bundle, "background").ifPresent(this::putCover);
        BundleUtils2.getParcelable(bundle, "infoImage").ifPresent(this::putCoverImage);
        cardBundle.putBoolean("cardClickAction",
                BundleUtils2.getBoolean(bundle, "cardClickAction", false));
        cardBundle.putInt("cardId", BundleUtils2.getInt(bundle, "cardId"));
        // 运营卡片id
        cardBundle.putLong("operationCardId", BundleUtils2.getLong(bundle, "operationCardId", -1L));
        // 运营类型分类
        cardBundle.putInt("operationType", BundleUtils2.getInt(bundle, "operationType"));
        // 多运营卡片
        cardBundle.putParcelableArray("cardBundleList", BundleUtils2.getParcelableArray(bundle, "cardBundleList"));
        // 卡片按钮
        Parcelable[] buttons = BundleUtils2.getParcelableArray(bundle, "buttons");
        // Only the first button is kept, and only if it is a Bundle; a missing or empty button
        // array is logged and leaves operationBtn unset.
        if (buttons != null && buttons.length != 0 && cardBundle != null) {
            if (buttons[0] instanceof Bundle) {
                cardBundle.putBundle("operationBtn", (Bundle) buttons[0]);
            }
            return;
        }
        DraleRiaLog.error(TAG, "button bundle is null");
    }

    /**
     * The image getter is set even when the bundle turns out empty, and views are created on first
     * use. cardBundle must be filled before updateBundle and the button lookup read from it.
     */
    @Override
    public void update(Bundle bundle, String cardPackageName, int bundleParam) {
        AppContextHolder.getContext().ifPresent(ctx -> this.setImageGetter(cardPackageName, ctx));
        if (!initialized) {
            initViews();
        }
        if (BundleUtils2.isEmpty(bundle)) {
            DraleRiaLog.error(TAG, "update card fail. bundle is empty");
            return;
        }
        // 隐藏图标
        if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }
        fillCardBundle(bundle);
        cardOperationId = BundleUtils2.getLong(bundle, "operationCardId", -1L);
        // Durations are replaced only when the operation data manager knows this card id.
        OperationCardData cardData =
                (OperationCardData) OperationDataManager.getInstance().getOperationCard(cardOperationId).orElse(null);
        if (cardData != null) {
            durations = cardData.getDurations();
        }
        darkTheme = ThemeConfigManager.getInstance().isDarkMode();
        boolean isRenew = BundleUtils2.getBoolean(bundle, "renew", false);
        updateTheme();
        updateBundle(bundle, isRenew);
        Bundle buttonBundle = BundleUtils2.getBundle(cardBundle, "operationBtn");
        // The button gets its own spring motion with no target view, but shares the carousel's
        // pause and resume callback.
        SpringMotion motion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        motion.init();
        motion.setMotionCallBack(motionCallback);
        // 更新按钮
        updateButton(titleView, buttonBundle, motion);
    }

    @Override
    protected void updateBundle(Bundle bundle, boolean isUpdate) {
        super.updateBundle(bundle, isUpdate);
        TextView textView = subTextView;
        if (textView == null) {
            return;
        }
        // 初始设置为跑马灯
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee loop without end, and single-line mode lets the
        // text scroll instead of wrapping.
        subTextView.setMarqueeRepeatLimit(-1);
        subTextView.setSingleLine(true);
    }
}
