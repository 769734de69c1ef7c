/*
 * Fills the park detail area from the ParkCard on the parent view's tag: location text, park time,
 * duration and a thumbnail. It also wires four tap targets: the title for photo capture, navigate,
 * clear location, and picture. After inflation, posted tasks cap the title width and give both
 * bottom buttons the same text size. Click listeners are installed on bind or create, and each one
 * has its own 1000 ms debounce. The taps act through a ParkController that arrives with
 * onAttachToParent; onDetachedFromParent removes the listeners and drops that controller.
 */
package com.huawei.draleria.client.view.park;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;

import app.card.park.ParkCard;
import app.mobile.SettingsHelper;
import app.park.LocationHelper;
import app.park.ParkUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import com.huawei.draleria.R;
import com.huawei.draleria.client.control.park.ParkController;
import com.huawei.draleria.client.view.BaseCardView;
import com.huawei.draleria.client.view.CardViewProvider;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;
import com.huawei.draleria.services.provider.ParkInfo;
import com.huawei.uikit.hwtextview.widget.HwTextView;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 展示停车卡片详情区域
 *
 */
public class ParkCardDetailView extends BaseCardView implements CardViewProvider, ParkViewController {
    private static final String TAG = "ParkCardDetailView ";

    /**
     * Debounce window in milliseconds. After a tap at 5000, a tap at 5800 is ignored (difference
     * 800) and one at 6001 passes (difference 1001).
     */
    private static final long CLICK_INTERVAL_TIME = 1000;

    /**
     * Request code given to the location permission request from the title tap.
     */
    private static final int REQ_PARK_CODE = 4;

    private static final String SETTING_RESTART_TAKE_PHOTO = "onRestartTakePhoto";

    private static final String SETTING_NEW_CARD = "new_card";

    /**
     * Settings key read when the picture is tapped; while it is true, or absent and so defaulting
     * to true, the tap does nothing.
     */
    private static final String LOCATION_PICTURE_KEY = "park_location_picture_default";

    /**
     * Set by onAttachToParent and cleared by onDetachedFromParent; taps that arrive while it is
     * null do not reach a controller.
     */
    private ParkController mParkController;

    /**
     * Each tap target has its own timestamp, so a tap on one button does not block the others. All
     * four are recreated on every bind or create, which resets them to 0, and a first tap then
     * always passes the check.
     */
    private AtomicLong mLastClickTime;

    private AtomicLong mLastNavigateClickTime;

    private AtomicLong mLastClearLocationClickTime;

    private AtomicLong mLastPictureClickTime;

    public ParkCardDetailView(@NonNull Context context) {
        super(context);
    }

    public ParkCardDetailView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ParkCardDetailView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected Optional<ConstantUtils.CardType> initCardType() {
        // Reports this view to the base card class as the PARK card type.
        return Optional.of(ConstantUtils.CardType.PARK);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        DraleRiaLog.info(TAG, " onFinishInflate.");
        // Both steps post their work so that it runs after layout, when widths and text sizes are
        // known.
        setupTitleLayout();
        setupButtons();
    }

    @Override
    public void onBindViewHolder(View parent, Fragment host) {
        DraleRiaLog.info(TAG, " onBindViewHolder target: " + parent);
        if (host == null) {
            return;
        }
        // Bind fills the views and then wires the clicks. Create only wires the clicks; the views
        // are filled later when onAttachToParent runs with the parent.
        updateViews(parent);
        bindClickListeners(host);
    }

    @Override
    public void onViewCreated(View parent, Fragment host) {
        DraleRiaLog.info(TAG, " onViewCreated target.");
        if (host == null) {
            return;
        }
        bindClickListeners(host);
    }

    private void setupTitleLayout() {
        RelativeLayout container = findViewById(R.id.park_detail_top_container);
        HwTextView title = findViewById(R.id.park_title);
        container.post(() -> adjustTitleWidth(container, title));
    }

    private void setupButtons() {
        LinearLayout buttonLayout = findViewById(R.id.park_bottom_layout);
        HwButton buttonNav = findViewById(R.id.start_navi);
        HwButton buttonClear = findViewById(R.id.stop_clear);
        buttonLayout.post(() -> syncButtonTextSize(buttonNav, buttonClear));
    }

    private void bindClickListeners(Fragment host) {
        // The timestamps are created before any listener is set, so the navigate, clear and
        // picture handlers never read a null timestamp.
        mLastClickTime = new AtomicLong();
        mLastNavigateClickTime = new AtomicLong();
        mLastClearLocationClickTime = new AtomicLong();
        mLastPictureClickTime = new AtomicLong();
        // The title listener captures the host so that a permission request can use its activity.
        setClickListener(findViewById(R.id.park_title), view -> onTitleClick(host, view));
        setClickListener(findViewById(R.id.start_navi), view -> onNavigateClick(view));
        setClickListener(findViewById(R.id.stop_clear), view -> onClearLocationClick(view));
        setClickListener(findViewById(R.id.voice_explorer), view -> onPictureClick(view));
    }

    private void onTitleClick(Fragment host, View view) {
        handleTakePhotoClick(host);
    }

    private void handleTakePhotoClick(Fragment host) {
        // Returns silently until a controller has been attached, even when the location permission
        // is missing.
        if (host == null || mLastClickTime == null || mParkController == null) {
            return;
        }
        // A missing permission triggers a request and returns before the timestamp is touched, so
        // that tap does not start a debounce window.
        if (!PermissionReqUtils.hasLocationPermissions()) {
            PermissionReqUtils.requestPermissions(host.getActivity(), PermissionReqUtils.Type.LOCATION, REQ_PARK_CODE);
            return;
        }
        if (System.currentTimeMillis() - mLastClickTime.get() <= CLICK_INTERVAL_TIME) {
            return;
        }
        // The click is reported and recorded only after it has passed both the permission check
        // and the debounce check.
        setParkCardClickOperationReporter(CardOperationReporterHelper.CardOperationArea.TITLE.getValue());
        mLastClickTime.set(System.currentTimeMillis());
        // With location enabled, both settings flags are written as true before photo capture
        // starts with false. With location disabled, only the enable-location request is made.
        if (LocationHelper.isLocationEnabled()) {
            ContentValues contentValues = new ContentValues();
            contentValues.put(SETTING_RESTART_TAKE_PHOTO, Boolean.TRUE);
            contentValues.put(SETTING_NEW_CARD, Boolean.TRUE);
            DraleRiaSettings.getInstance().putAll(contentValues);
            mParkController.onStartTakePhoto(false);
        } else {
            LocationHelper.startLocationPermissionRequest();
        }
    }

    private void setClickListener(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private void adjustTitleWidth(RelativeLayout container, HwTextView title) {
        // Width left for the title. For example, a 600 px container with margins of 48 px and 24
        // px gives a maximum of 528 px.
        int maxWidth = container.getWidth() - getResources().getDimensionPixelSize(R.dimen.park_title_start_margin)
                - getResources().getDimensionPixelSize(R.dimen.content_button_padding_xl);
        ViewGroup.LayoutParams params = title.getLayoutParams();
        // WRAP_CONTENT lets the title shrink to its text while setMaxWidth keeps it from growing
        // past the computed limit.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        title.setLayoutParams(params);
        title.setMaxWidth(maxWidth);
    }

    private static void syncButtonTextSize(HwButton navBtn, HwButton clearBtn) {
        float navTextSize = navBtn.getTextSize();
        float clearTextSize = clearBtn.getTextSize();
        // Auto-sizing is switched off on both buttons before the explicit size is applied.
        TextViewCompat.setAutoSizeTextTypeWithDefaults(navBtn, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(clearBtn, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
        // Both buttons get the smaller size in pixels. For example, navigate at 42 px and clear at
        // 36 px both become 36 px; on a tie, the navigate size is used.
        if (navTextSize > clearTextSize) {
            navBtn.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, clearTextSize);
            clearBtn.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, clearTextSize);
        } else {
            clearBtn.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, navTextSize);
            navBtn.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, navTextSize);
        }
    }

    private void onNavigateClick(View view) {
        if (System.currentTimeMillis() - mLastNavigateClickTime.get() <= CLICK_INTERVAL_TIME) {
            return;
        }
        setParkCardClickOperationReporter(CardOperationReporterHelper.CardOperationArea.CONTENT.getValue());
        mLastNavigateClickTime.set(System.currentTimeMillis());
        // The click is reported and the timestamp set even when no controller is attached, in
        // which case nothing else happens.
        if (mParkController != null) {
            mParkController.onStartNavigate();
        }
    }

    private void onClearLocationClick(View view) {
        if (System.currentTimeMillis() - mLastClearLocationClickTime.get() <= CLICK_INTERVAL_TIME) {
            return;
        }
        setParkCardClickOperationReporter(CardOperationReporterHelper.CardOperationArea.CONTENT.getValue());
        mLastClearLocationClickTime.set(System.currentTimeMillis());
        if (mParkController != null) {
            mParkController.onClearLocationInfo();
        }
    }

    private void onPictureClick(View view) {
        if (System.currentTimeMillis() - mLastPictureClickTime.get() <= CLICK_INTERVAL_TIME) {
            return;
        }
        // The timestamp is set before the settings check, so a tap blocked by the setting still
        // opens a 1000 ms window.
        mLastPictureClickTime.set(System.currentTimeMillis());
        if (SettingsHelper.getBoolean(LOCATION_PICTURE_KEY, true)) {
            return;
        }
        setParkCardClickOperationReporter(CardOperationReporterHelper.CardOperationArea.CONTENT.getValue());
        if (mParkController != null) {
            // The tapped image view is passed on; updateViews stores the thumbnail name as that
            // view's tag.
            mParkController.onStartViewPicture(view);
        }
    }

    protected void setParkCardClickOperationReporter(String clickArea) {
        // Every report from this view uses the PARK card type, an empty second argument and the
        // CLICK operation type; only the area varies.
        CardOperationReporterHelper.reportCardOperation(ConstantUtils.CardType.PARK.getBdReporterValue(), "",
            CardOperationReporterHelper.CardOperationType.CLICK.getValue(), clickArea);
    }

    @Override
    public void onAttachToParent(View parent, ParkController parkController) {
        DraleRiaLog.info(TAG, " onAttachToParent");
        // A null controller or parent is ignored, and any previously stored controller is kept.
        if (parkController == null || parent == null) {
            return;
        }
        mParkController = parkController;
        // Fills the views right away because the parent's tag may already hold the card data.
        updateViews(parent);
    }

    @Override
    public void onDetachedFromParent(View parent, ParkController parkController) {
        DraleRiaLog.info(TAG, " onDetachedFromParent");
        // After detaching, no tap target responds until a new bind or create installs the
        // listeners again.
        clearClickListeners();
        mParkController = null;
    }

    private void clearClickListeners() {
        setClickListener(findViewById(R.id.park_title), null);
        setClickListener(findViewById(R.id.start_navi), null);
        setClickListener(findViewById(R.id.stop_clear), null);
        setClickListener(findViewById(R.id.voice_explorer), null);
    }

    private void updateViews(View parent) {
        if (parent == null) {
            DraleRiaLog.warn(TAG, " updateViews get null target.");
            return;
        }
        Object parkObj = parent.getTag();
        if (parkObj == null || !(parkObj instanceof ParkCard)) {
            return;
        }
        ParkCard parkCard = (ParkCard) parkObj;
        ParkInfo info = parkCard.getParkInfo();
        DraleRiaLog.info(TAG, " updateViews parkInfo: " + info);
        // Without park info or a park time, the views keep whatever they showed before.
        if (info == null || !info.hasParkTime()) {
            return;
        }
        String title = ParkUtils.getLocationText(info, true);
        // The text views are looked up from the parent card root, while the image below is looked
        // up inside this view.
        setTextSafely(parent.findViewById(R.id.park_location_text), title);
        Context context = parent.getContext();
        String timeText = ParkUtils.formatParkTime(context, info);
        setTextSafely(parent.findViewById(R.id.tv_p_time_number), timeText);
        String duration = ParkUtils.getParkDuration(context, info);
        setTextSafely(parent.findViewById(R.id.park_time), duration);
        ImageView image = findViewById(R.id.voice_explorer);
        // The thumbnail name is kept as the image's tag, next to the bitmap set just after.
        image.setTag(info.getThumbnailName());
        setImageSafely(image, info.getThumbnail());
    }

    private void setTextSafely(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    private void setImageSafely(ImageView imageView, Bitmap bitmap) {
        if (imageView == null) {
            return;
        }
        imageView.setImageBitmap(bitmap);
    }
}
