/*
 * A card that shows whether a car is connected and opens the matching settings screen when tapped,
 * sizing itself to half its measured width. A presenter built with this view is started when the
 * card is attached to a window and torn down when it is detached. Through the IBrideRaView
 * callbacks, the card stores the car id and updates the title and subtitle. Text updates are
 * forced onto the main thread, but the car id is written directly. At inflation the card finds its
 * child views, sizes the background image from the screen size, wires the card click and the
 * button click, and shrinks the button text under large font scales. A tap opens the single car's
 * settings when a car id is known, otherwise the general settings screen.
 */
package com.huawei.draleria.client.view.bridera;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import app.bridera.BrideRaPresenter;
import app.devices.DeviceInfoManager;
import app.display4.FoldScreenUtils;
import app.display4.ScreenUtils;
import app.font.FontScaleUtils;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.R;
import com.huawei.draleria.client.control.bridera.BrideRaStatus;
import com.huawei.draleria.client.control.bridera.IBrideRaPresenter;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.draleria.settings.SettingActivity;
import com.huawei.draleria.settings.car.CarSetting;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import report.PhoneEventReporter;

/**
 * Bridera card view bases on cardview
 */
public class BrideRaCardView extends CardView implements IBrideRaView {
    private static final String TAG = "BrideRaCardView ";

    /**
     * Built with this view during field initialization, so it exists before any constructor body
     * runs and for the view's whole life.
     */
    private final IBrideRaPresenter presenter = new BrideRaPresenter(this);

    /**
     * Null or empty means no car is known, which sends a card tap to the general settings instead
     * of the car settings; resetToDefault clears it.
     */
    private String carId;
    private HwTextView titleText;
    private HwTextView subtitleText;
    private HwTextView actionButton;

    public BrideRaCardView(@NonNull Context context) {
        super(context);
    }

    /**
     * Runs the task inline when already on the main looper, so the update takes effect before
     * returning; from any other thread it is posted to the main handler and runs later.
     */
    private void runOnMainThread(Runnable runnable) {
        Looper mainLooper = Looper.getMainLooper();
        if (mainLooper != Looper.myLooper()) {
            TaskExecutor.getInstance().getMainHandler().post(runnable);
        } else {
            runnable.run();
        }
    }

    public BrideRaCardView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BrideRaCardView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    @NonNull
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void setCarName(String carName) {
        runOnMainThread(() -> setTitleText(carName));
    }

    @Override
    public void setCarId(String carId) {
        // Stored without switching threads, unlike the text setters; it is read on the next card
        // tap.
        this.carId = carId;
    }

    @Override
    public void switchBrideRaStatus(BrideRaStatus status) {
        // A null status is logged and ignored, and any status other than CONNECTED or
        // NOT_CONNECTED leaves the view unchanged.
        if (status == null) {
            DraleRiaLog.warn(TAG, "can not switch to null status");
            return;
        }
        switch (status) {
            case CONNECTED:
                showConnectedState();
                break;
            case NOT_CONNECTED:
                showDisconnectedState();
                break;
            default:
                break;
        }
    }

    private void openCarSetting() {
        // The device record is looked up by the stored id at tap time; if none is found, nothing
        // opens.
        DeviceInfo deviceInfo = DeviceInfoManager.getInstance().findDeviceById(carId);
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "no device info");
            return;
        }

        Intent intent = new Intent(getContext(), CarSetting.class);
        intent.putExtra("dev_info", deviceInfo);
        intent.putExtra("from_where", 4);
        // NEW_TASK lets the start succeed from a view context that may not be an activity, and
        // CLEAR_TASK clears any task already holding the target activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        IntentExEx.addHwFlags(intent, 16);
        ComponentUtils2.startActivitySafely(getContext(), intent);
    }

    private void openSettings() {
        Intent intent = new Intent(getContext(), SettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        IntentExEx.addHwFlags(intent, 16);
        ComponentUtils2.startActivitySafely(getContext(), intent);
    }

    private void showConnectedState() {
        runOnMainThread(this::setConnectedSubtitle);
    }

    private void showDisconnectedState() {
        runOnMainThread(this::resetToDefault);
    }

    private void adjustButtonText() {
        // Shrinks the current pixel text size by a fixed factor and truncates it, so 40 px becomes
        // 33 px; that size then drives the auto-size settings and the button is held to one line.
        int newFontSize = (int)(actionButton.getTextSize() * 0.82857144f);
        actionButton.setAutoTextInfo(newFontSize, 1, 0);
        actionButton.setAutoTextSize(0, newFontSize);
        actionButton.setMaxLines(1);
        Context viewContext = getViewContext();
        if (viewContext == null) {
            DraleRiaLog.warn(TAG, "can not get View Context");
            return;
        }
        // The top and bottom padding are replaced with the small button padding dimension, while
        // left and right padding are kept.
        int newPadding = viewContext.getResources().getDimensionPixelSize(
                com.huawei.uikit.car.hwbutton.R.dimen.hwbutton_small_padding_top_or_bottom);
        actionButton.setPadding(actionButton.getPaddingLeft(), newPadding, actionButton.getPaddingRight(), newPadding);
    }

    private static void openUrl(String url, Context view, View btn) {
        // The card-type report is sent before the browse intent is built, so it is counted even if
        // no activity can handle the URL.
        PhoneEventReporter.reportCardType(3);
        Uri uri = Uri.parse(url);
        ComponentUtils2.startActivitySafely(view, new Intent(Intent.ACTION_VIEW, uri));
    }

    private void setTitleText(String titleText) {
        // A null name or a view that has not been inflated yet leaves the title untouched.
        if (titleText == null || this.titleText == null) {
            return;
        }
        this.titleText.setText(titleText);
    }

    private void setConnectedSubtitle() {
        if (subtitleText != null) {
            this.subtitleText.setText(R.string.bride_ra_card_view_string_3);
        }
    }

    private void resetToDefault() {
        // Clearing the id here means a tap after disconnection goes to the general settings, not
        // the car settings.
        carId = null;
        if (titleText != null) {
            this.titleText.setText(R.string.bride_ra_card_view_string);
        }
        if (subtitleText != null) {
            this.subtitleText.setText(R.string.bride_ra_card_view_string_2);
        }
    }

    private void onCardClick(View view) {
        CardOperationReporterHelper.reportCardOperation(
                ConstantUtils.CardType.CAR_CONNECT.getBdReporterValue(), "",
                CardOperationReporterHelper.CardOperationType.CLICK.getValue(),
                CardOperationReporterHelper.CardOperationArea.CONTENT.getValue());
        DraleRiaLog.debug(TAG, "mCarId:" + carId);
        // The report is sent on every tap; only the branch with a known car id also reports card
        // type 2.
        if (TextUtils.isEmpty(carId)) {
            openSettings();
        } else {
            PhoneEventReporter.reportCardType(2);
            openCarSetting();
        }
    }

    private void adjustForLargeFont() {
        // Only font scales strictly above 1.45 trigger the button adjustment; a scale of exactly
        // 1.45 keeps the default text.
        if (FontScaleUtils.getFontScale() > 1.45f) {
            runOnMainThread(this::adjustButtonText);
        }
    }

    private void setButtonStyle(Context context) {
        if (context == null) {
            DraleRiaLog.debug(TAG, "Get View's context failed");
            return;
        }

        HwColumnSystem columnSystem = new HwColumnSystem(context, 1);
        // The minimum width is two columns plus one gutter of a one-column-system grid computed
        // for this context.
        int buttonMinWidth = columnSystem.getColumnWidth(2) + columnSystem.getGutter();
        actionButton.setMinWidth(buttonMinWidth);
        // The URL is read once here and captured by the click listener, so a later resource change
        // does not reach an existing listener.
        String url = context.getString(R.string.introduce_phone_presenter_intent);
        actionButton.setOnClickListener((v) -> openUrl(url, context, v));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the destroy call in onDetachedFromWindow, so each attach/detach cycle starts
        // and stops the presenter once.
        presenter.onViewInit();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.onViewDestory();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        LinearLayout layout = findViewById(R.id.bridera_card);
        HwImageView cardBg = findViewById(R.id.bridera_bg);

        boolean isFoldableScreenExpand = FoldScreenUtils.isHalfFoldedMode();
        DraleRiaLog.debug(TAG, "isFoldableScreenExpand:" + isFoldableScreenExpand);

        // When the inner layout exists it takes the card click; otherwise the whole card view
        // takes it.
        if (layout != null) {
            layout.setOnClickListener(this::onCardClick);
            int screenWidth = ScreenUtils.getScreenWidth(getContext());
            int halfScreenHeight = ScreenUtils.getScreenHeight(getContext()) / 2;
            // The background is a square, 80 percent of the smaller of screen width and half
            // screen height; for 1080 by 2340 that is min(1080, 1170) × 0.8 = 864 px per side.
            int min = Math.min(screenWidth, halfScreenHeight);
            ViewGroup.LayoutParams params = cardBg.getLayoutParams();
            params.height = (int)(min * 0.8f);
            params.width = (int)(min * 0.8f);
            cardBg.setLayoutParams(params);
            // In half-folded mode the default background drawable is swapped for a fold-specific
            // one.
            if (isFoldableScreenExpand) {
                cardBg.setImageDrawable(
                        ResourcesCompat.getDrawable(getResources(), R.drawable.bride_ra_card_view_image_drawable, null));
            }
        } else {
            setOnClickListener(this::onCardClick);
            if (isFoldableScreenExpand) {
                cardBg.setImageDrawable(getResources().getDrawable(R.drawable.bride_ra_card_view_drawable, null));
            }
        }

        // These lookups must run before setButtonStyle and adjustForLargeFont, which both use
        // actionButton.
        titleText = findViewById(R.id.bridera_title);
        subtitleText = findViewById(R.id.bridera_subtitle);
        actionButton = findViewById(R.id.bridera_btn);

        setButtonStyle(getViewContext());
        adjustForLargeFont();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // The height is forced to half the measured width, so a 1000 px wide card is 500 px tall,
        // whatever height the parent offered.
        int height = (int)(width * 0.5f);
        setMeasuredDimension(width, height);
    }
}
