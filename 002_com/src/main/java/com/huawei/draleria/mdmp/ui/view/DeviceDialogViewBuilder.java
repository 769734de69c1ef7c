/*
 * Builds the content view of a device connection dialog and turns its button taps into
 * connection-flow actions. The constructor inflates one of two layouts depending on font scale,
 * looks up every child view, registers this object as the click listener of the three buttons and
 * applies font-dependent text sizing. Callers then call createStepView with a DeviceInfo and chain
 * DialogStepView methods to choose which parts are visible and what they show; the step view
 * reaches the builder's views through the static accessor methods. On a tap, onClick reports it,
 * runs an action chosen by the step value read through the device's getScreenWidth(), then
 * notifies the DialogClickListener. createStepView has to run before any tap, because the click
 * handlers dereference mDialogStepView.
 */
package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.broadcast.BroadcastUtil;
import app.cardata.CarDataChannelManager;
import app.landeren.AuthenUtils;
import app.devices.DeviceInfoManager;
import app.display3.DensityUtils;
import app.display4.ScreenUtils;
import app.display6.DisplayMetricsUtils;
import app.font.FontScaleUtils;
import app.report.ConnectTimeReporter;
import app.router.UiHelper;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mdmp.BluetoothLeConnectManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.ui.widget.AuthCodeInputLayout;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import app.exception.CarChannelNotFoundException;

import huawei.android.widget.HwTextView;

import wifi.CarWifiAdapter;
import com.huawei.hicar.common.CommonUtil;

/**
 * Acts as the single OnClickListener for the right, left and link-style cancel buttons and tells
 * them apart by view id in onClick.
 */
public class DeviceDialogViewBuilder implements View.OnClickListener {
    private static final String TAG = "DeviceDialogViewBuilder ";

    private Resources mResources;

    private Context mContext;

    /**
     * Null until createStepView runs; each later createStepView call replaces it, and every click
     * handler reads the device info through it.
     */
    private DialogStepView mDialogStepView;

    /**
     * Root of the inflated layout; every view field below is found inside it and
     * DialogStepView.getView hands it out.
     */
    private View mContentView;

    private ConstraintLayout mContentContainer;

    private LinearLayout mTitleLayout;

    private HwTextView mTitleText;

    private HwTextView mHeaderText;

    private HwTextView mDetailText;

    private HwTextView mSummaryText;

    private HwTextView mMessageText;

    private HwTextView mSubHeaderText;

    private HwTextView mDescriptionText;

    private ConstraintLayout mBodyLayout;

    private ConstraintLayout mPictureContainer;

    private ConstraintLayout mCancelContainer;

    private ConstraintLayout mRightContainer;

    private LinearLayout mMessageLayout;

    private ConstraintLayout mMessageContainer;

    private TextView mHintText;

    private TextView mFirstLineText;

    private TextView mSecondLineText;

    private LinearLayout mHintLayout;

    private AuthCodeInputLayout mAuthCodeInput;

    private HwButton mRightButton;

    private HwButton mCancelButton;

    /**
     * Called only after the builder's own step action has run for the tapped button.
     */
    private DialogClickListener mClickListener;

    private LinearLayout mContentLayout;

    private HwButton mLeftButton;

    private ProgressBar mProgressBar;

    private HwTextView mScrollableText;

    private HwTextView mExtraText;

    private ImageView mPictureView;

    /**
     * Passed once to updateLayoutForFont during initViews, where it picks the large or the normal
     * layout when the font scale is high enough.
     */
    private boolean mUseCompact;

    /**
     * Read once in initViews from FontScaleUtils.getFontScaleLevel(); multiplies the headline text
     * sizes and is compared exactly against 1.75 in updateLayoutForFont.
     */
    private float mFontScale;

    private ImageView mTipIcon;

    private HwTextView mTipSubtitle;

    private HwTextView mTipDetail;

    private HwTextView mTipTitle;

    DeviceDialogViewBuilder(Context context, @NonNull DialogClickListener listener, boolean useCompact) {
        // The three fields are assigned before initViews because it reads mContext to inflate and
        // mUseCompact to pick the font layout.
        mContext = context;
        mClickListener = listener;
        mUseCompact = useCompact;
        initViews();
        DraleRiaLog.infoConcat(TAG, "-connect:", "begin to create DialogView");
    }

    private void cancelOperation() {
        // Guarded so that neither the step switch nor the disconnect call below runs when the
        // dialog has no device or no device id.
        if (mDialogStepView.getDeviceInfo() == null || mDialogStepView.getDeviceInfo().getDeviceId() == null) {
            DraleRiaLog.warn(TAG, "deviceInfo or deviceId is null when cancel operation");
            return;
        }
        DraleRiaLog.debug(TAG, "cancelOperation,step is: " + mDialogStepView.getDeviceInfo().getScreenWidth());
        // The value from getScreenWidth() is used as the connect step, the same value the other
        // click handlers switch on.
        int step = mDialogStepView.getDeviceInfo().getScreenWidth();
        switch (step) {
            case 1:
                // Resets the live current device to step 0 only when it is the same device as the
                // dialog's and is itself still at step 1; the null check comes first so
                // getDeviceId is never called on a missing current device. Example: dialog for
                // device A at step 1 and current device A at step 1 gives setScreenWidth(0); if
                // the current device is B, nothing is reset.
                if (ConnectionManager.getInstance().getCurrentDevice() != null
                        && mDialogStepView.getDeviceInfo().getDeviceId().equals(
                                ConnectionManager.getInstance().getCurrentDevice().getDeviceId())
                        && ConnectionManager.getInstance().getCurrentDevice().getScreenWidth() == 1) {
                    DraleRiaLog.debug(TAG, "clean connect step to idle");
                    ConnectionManager.getInstance().getCurrentDevice().setScreenWidth(0);
                }
                // Runs for every step-1 cancel, whether or not the reset above happened.
                BluetoothLeConnectManager.release();
                break;
            case 5:
                ConnectTimeReporter.reportError(5, "cancel input pin code");
                break;
            default:
                break;
        }
        // Reached for every step once the null check has passed, including steps with no case of
        // their own.
        ConnectionManager.getInstance().notifyDisconnectCurrentDevice();
    }

    private void setLargeFontLayout() {
        mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(40f));
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(40f));
        mTipTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(40f));
        mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(32f));
        mMessageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(32f));
        mSummaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(32f));
        mTipSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(32f));
        mDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(28f));
        mDetailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(28f));
        mTipDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(28f));
        mSecondLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(28f));
        mFirstLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(36f));
        mHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(36f));
        mLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(32f));
        mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(32f));
        mCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(32f));
        mTitleLayout.setGravity(Gravity.CENTER);
    }

    private void setNormalFontLayout() {
        // Switches to a vertical arrangement only when both checks return true; otherwise the
        // orientation stays as the layout or an earlier call left it.
        if (DensityUtils.isDensityScaled() && FontScaleUtils.isFontScaleAtLeast32()) {
            mContentLayout.setOrientation(LinearLayout.VERTICAL);
        }
        // Only the three headline texts are multiplied by mFontScale; all other sizes below use
        // the unscaled dimension resource.
        mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimensionPixelSize(
                R.dimen.emui_text_size_headline4));
        mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimensionPixelSize(
                R.dimen.emui_text_size_headline4));
        mTipTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getScaledDimensionPixelSize(
                R.dimen.emui_text_size_headline4));
        mSubHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(
                R.dimen.emui_text_size_body1));
        mMessageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(
                R.dimen.emui_text_size_body1));
        mSummaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(
                R.dimen.emui_text_size_body1));
        mTipSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(
                R.dimen.emui_text_size_body1));
        mDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(
                R.dimen.emui_text_size_subtitle3));
        mDetailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(
                R.dimen.emui_text_size_body2));
        mTipDetail.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(
                R.dimen.emui_text_size_body2));
        mSecondLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(
                R.dimen.emui_text_size_body2));
        mFirstLineText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(
                R.dimen.emui_text_size_subtitle1));
        mHintText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(
                R.dimen.emui_text_size_subtitle1));
        mLeftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(
                R.dimen.emui_text_size_button1));
        mRightButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(
                R.dimen.emui_text_size_button1));
        mCancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensionPixelSize(
                R.dimen.emui_text_size_button1));
        mTitleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // Measures the hint text with no width or height limit and sets the hint layout's height
        // to the measured text height, so the layout is exactly as tall as the text at its
        // preferred width. Skipped when the hint layout's parameters are not LinearLayout
        // parameters.
        ViewGroup.LayoutParams params = mHintLayout.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams typedParams = (LinearLayout.LayoutParams) params;
            int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            mHintText.measure(widthSpec, heightSpec);
            typedParams.height = mHintText.getMeasuredHeight();
            mHintLayout.setLayoutParams(typedParams);
        }
    }

    private int dpToPx(float dp) {
        // Uses the system display metrics rather than mContext's and truncates toward zero.
        // Example: 28 dp at density 2.75 is 77.0, giving 77 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                Resources.getSystem().getDisplayMetrics());
    }

    private void inflateContentView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        // The huge layout is used whenever the font scale reaches the level checked by
        // isFontScaleAtLeast175; the view is inflated without a parent, so the root element's
        // layout parameters are not generated here.
        if (FontScaleUtils.isFontScaleAtLeast175()) {
            DraleRiaLog.debug(TAG, "is huge font");
            mContentView = layoutInflater.inflate(R.layout.draleria_baikal_huge_dialog_view, null);
        } else {
            mContentView = layoutInflater.inflate(R.layout.draleria_baikal_dialog_view, null);
        }
    }

    private void initViews() {
        // Must come first, since every findViewById below searches mContentView.
        inflateContentView();
        // mResources and mFontScale are set before updateLayoutForFont at the end, which reads
        // both.
        mResources = mContext.getResources();
        mFontScale = FontScaleUtils.getFontScaleLevel();
        mBodyLayout = mContentView.findViewById(R.id.view_body);
        mAuthCodeInput = mContentView.findViewById(R.id.auth_code_input);
        mContentContainer = mContentView.findViewById(R.id.pin_code_view);
        mPictureContainer = mContentView.findViewById(R.id.icon_frame_dialoglayout);
        mPictureView = mContentView.findViewById(R.id.bt_pair_image_dialoglayout);
        mTitleText = mContentView.findViewById(R.id.draleria_baikal_title_text);
        mHeaderText = mContentView.findViewById(R.id.draleria_baikal_header_text);
        mDetailText = mContentView.findViewById(R.id.draleria_baikal_detail_text);
        mSummaryText = mContentView.findViewById(R.id.draleria_baikal_summary_text);
        mMessageText = mContentView.findViewById(R.id.draleria_baikal_message_text);
        mSubHeaderText = mContentView.findViewById(R.id.draleria_baikal_sub_header_text);
        mDescriptionText = mContentView.findViewById(R.id.draleria_baikal_description_text);
        mExtraText = mContentView.findViewById(R.id.expand_content);
        mScrollableText = mContentView.findViewById(R.id.message_scrollview_text);
        mMessageLayout = mContentView.findViewById(R.id.draleria_baikal_message_layout);
        mTipTitle = mContentView.findViewById(R.id.protection_disclaimer_tip_title);
        mTipSubtitle = mContentView.findViewById(R.id.protection_disclaimer_tip_subtitle);
        mTipDetail = mContentView.findViewById(R.id.protection_disclaimer_tip_detail);
        mContentLayout = mContentView.findViewById(R.id.all_textview_layout);
        mCancelContainer = mContentView.findViewById(R.id.linkbutton_frame);
        mRightContainer = mContentView.findViewById(R.id.button_frame_dialoglayout);
        mFirstLineText = mContentView.findViewById(R.id.first_line_summary_text);
        mSecondLineText = mContentView.findViewById(R.id.second_line_summary_text);
        mMessageContainer = mContentView.findViewById(R.id.message_frame_dialoglayout);
        mTitleLayout = mContentView.findViewById(R.id.base_name_textview_frame_layout);
        mHintText = mContentView.findViewById(R.id.draleria_baikal_pin_text);
        mHintLayout = mContentView.findViewById(R.id.draleria_baikal_progress_hint_layout);
        mProgressBar = mContentView.findViewById(R.id.draleria_baikal_item_progress);
        mRightButton = mContentView.findViewById(R.id.draleria_baikal_right_button);
        mCancelButton = mContentView.findViewById(R.id.linkbutton);
        mLeftButton = mContentView.findViewById(R.id.draleria_baikal_left_button);
        mTipIcon = mContentView.findViewById(R.id.icon_image);
        mRightButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mLeftButton.setOnClickListener(this);
        // Lets the scrollable message scroll inside its own bounds once its text exceeds the max
        // height set by showMessage; the scroll bar stays hidden.
        mScrollableText.setMovementMethod(ScrollingMovementMethod.getInstance());
        mScrollableText.setVerticalScrollBarEnabled(false);
        updateLayoutForFont(mUseCompact);
    }

    /**
     * 允许上网分享
     */
    private void allowObnoLio() {
        // When the connection manager's current device is the dialog's device, writes both detail
        // entries onto that live DeviceInfo and tells the car data channel's manager that the
        // phone agreed; otherwise stores the same two values through DeviceInfoManager under the
        // dialog device's id and leaves the channel untouched.
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo != null && deviceInfo.getDeviceId().equals(mDialogStepView.getDeviceInfo().getDeviceId())) {
            deviceInfo.putDetail("allowObnoLio", String.valueOf(true));
            deviceInfo.putDetail("obnoLioReminder", "1");
            try {
                CarDataChannelManager.getInstance()
                        .getObnoLioMgr()
                        .setIsAgreeOnPhone(true);
            } catch (CarChannelNotFoundException e) {
                DraleRiaLog.error(TAG, "get intern mgr error");
            }
        } else {
            DeviceInfoManager.getInstance().setDeviceParam(mDialogStepView.getDeviceInfo().getDeviceId(),
                    "allowObnoLio", String.valueOf(true));
            DeviceInfoManager.getInstance().setDeviceParam(mDialogStepView.getDeviceInfo().getDeviceId(),
                    "obnoLioReminder", "1");
        }
    }

    private void handleLeftButtonAction() {
        // Returns before the step switch when the dialog has no device, so no disconnect happens
        // in that case.
        if (mDialogStepView.getDeviceInfo() == null) {
            DraleRiaLog.warn(TAG, "deviceInfo is null");
            return;
        }
        DraleRiaLog.debug(TAG, "leftButtonAction,current step is: " + mDialogStepView
                .getDeviceInfo()
                .getScreenWidth());
        // Steps 2 and 5 disconnect, step 12 only logs, step 14 may record a rejection and then
        // disconnects, and any other step does nothing.
        switch (mDialogStepView.getDeviceInfo().getScreenWidth()) {
            case 2:
            case 5:
                ConnectionManager.getInstance().notifyDisconnectCurrentDevice();
                break;
            case 12:
                DraleRiaLog.debug(TAG, "click cancel internet share");
                break;
            case 14:
                // The rejection is recorded only when getScreenHeight() is 1; it passes the device
                // id, false, and whether DeviceInfoManager has an auto-connect device. Example:
                // step 14 with getScreenHeight() 0 only disconnects.
                if (mDialogStepView.getDeviceInfo().getScreenHeight() == 1) {
                    CarWifiAdapter.getInstance()
                            .addWifiApReject(mDialogStepView.getDeviceInfo().getDeviceId(), false,
                                    DeviceInfoManager.getInstance().hasAutoConnectDevice());
                }
                ConnectionManager.getInstance().notifyDisconnectCurrentDevice();
                break;
            default:
                break;
        }
    }

    /**
     * Runs for all three buttons before any action and sends one BdReporter event code chosen by
     * step: 35 for step 1 together with a connect-time error 5, 38 for steps 3, 4 and 9, and 33 or
     * 34 for step 5 depending on whether the right or the left button was tapped.
     */
    private void reportButtonClick(View view) {
        if (mDialogStepView.getDeviceInfo() == null) {
            DraleRiaLog.warn(TAG, "device info is null.");
            return;
        }
        switch (mDialogStepView.getDeviceInfo().getScreenWidth()) {
            case 1:
                BdReporter.reportC(CarApplication.getAppContext(), 35);
                ConnectTimeReporter.reportError(5, "user cancel connect");
                break;
            case 3:
            case 4:
            case 9:
                BdReporter.reportC(CarApplication.getAppContext(), 38);
                break;
            case 5:
                // At step 5 the link-style cancel button matches neither id and reports nothing.
                if (view.getId() == R.id.draleria_baikal_right_button) {
                    BdReporter.reportC(CarApplication.getAppContext(), 33);
                } else if (view.getId() == R.id.draleria_baikal_left_button) {
                    BdReporter.reportC(CarApplication.getAppContext(), 34);
                }
                break;
            default:
                DraleRiaLog.debug(TAG, "not match step.");
                break;
        }
    }

    private void handleRightButtonAction() {
        if (mDialogStepView.getDeviceInfo() == null) {
            DraleRiaLog.error(TAG, "deviceInfo is null");
            return;
        }
        DraleRiaLog.debug(TAG, "rightButtonAction,current step is: " + mDialogStepView
                .getDeviceInfo()
                .getScreenWidth());
        // Each listed step maps to one action; any other step does nothing here, although onClick
        // still notifies the listener afterwards.
        switch (mDialogStepView.getDeviceInfo().getScreenWidth()) {
            case 2:
                ConnectionManager.getInstance().updateConnectStep(5);
                break;
            case 5:
                // Exactly six characters move on with notifyConnectDevice; any other length sets
                // step 2. Example: a five-character code "12345" gives updateConnectStep(2).
                String code = mAuthCodeInput.getAuthCode();
                if (code.length() == 6) {
                    ConnectionManager.getInstance().notifyConnectDevice(code);
                } else {
                    ConnectionManager.getInstance().updateConnectStep(2);
                }
                break;
            case 6:
                // Enables auto-connect using the manager's current device and the dialog device's
                // id.
                AuthenUtils.setAutoConnect(ConnectionManager.getInstance().getCurrentDevice(),
                        mDialogStepView.getDeviceInfo().getDeviceId(), true);
                break;
            case 8:
                ConnectionManager.getInstance().startConnect(mDialogStepView.getDeviceInfo());
                break;
            case 12:
                DraleRiaLog.debug(TAG, "click agree internet share");
                // The close broadcast is sent before allowObnoLio writes its values.
                BroadcastUtil.sendCloseActivity("com.huawei.draleria.CLOSE_INTERNET_SHARE");
                allowObnoLio();
                break;
            case 14:
                // Captured into a final local so the background task uses the DeviceInfo as read
                // at tap time, even if mDialogStepView is replaced before the task runs.
                final DeviceInfo deviceInfo = mDialogStepView.getDeviceInfo();
                TaskExecutor.getInstance()
                        .getBackgroundHandler()
                        .post(() -> connectDevice(deviceInfo));
                break;
            default:
                break;
        }
    }

    /**
     * update dialog layout adapter to font size and font scale
     *
     * @param bigFont whether to use the large font layout
     */
    public void updateLayoutForFont(boolean bigFont) {
        // At the huge-font level the device picture is resized to two dimension resources passed
        // through CommonUtil.scaleSize; only applied when the picture's parent uses
        // ConstraintLayout parameters.
        if (FontScaleUtils.isFontScaleAtLeast175()) {
            ViewGroup.LayoutParams params = mPictureView.getLayoutParams();
            if (params instanceof ConstraintLayout.LayoutParams) {
                ConstraintLayout.LayoutParams constraintLayoutParams = (ConstraintLayout.LayoutParams) params;
                constraintLayoutParams.width = CommonUtil.scaleSize(mContext,
                        mResources.getDimensionPixelSize(R.dimen.draleria_baikal_device_image_length_ani));
                constraintLayoutParams.height = CommonUtil.scaleSize(mContext,
                        mResources.getDimensionPixelSize(R.dimen.device_dialog_view_builder_height));
                mPictureView.setLayoutParams(constraintLayoutParams);
            }
        }
        // An exact 1.75 scale only enlarges the three headline texts and returns, so the large and
        // normal layouts never apply at that value. Example: a 40 px headline dimension becomes 70
        // px.
        if (Float.compare(mFontScale, 1.75F) == 0) {
            mTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getScaledDimensionPixelSize(R.dimen.emui_text_size_headline4));
            mHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getScaledDimensionPixelSize(R.dimen.emui_text_size_headline4));
            mTipTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getScaledDimensionPixelSize(R.dimen.emui_text_size_headline4));
            return;
        }
        // Below the level checked by isFontScaleAtLeast2, nothing further changes.
        if (!FontScaleUtils.isFontScaleAtLeast2()) {
            DraleRiaLog.warn(TAG, "not two level font bigger");
            return;
        }
        // true applies fixed dp sizes with a horizontal arrangement; false applies resource sizes
        // with the hint-height adjustment.
        if (bigFont) {
            setLargeFontLayout();
        } else {
            setNormalFontLayout();
        }
    }

    /**
     * Reporting runs first, so it sees the step value as it was when the button was tapped, before
     * any action runs. A view whose id matches none of the three buttons is only reported.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        reportButtonClick(view);
        int id = view.getId();
        if (id == R.id.draleria_baikal_right_button) {
            DraleRiaLog.infoConcat(TAG, "-connect:", "user click dialog right_button_text");
            handleRightButtonAction();
            if (mClickListener != null) {
                mClickListener.onPositiveButtonClick();
            }
        } else if (id == R.id.draleria_baikal_left_button) {
            DraleRiaLog.infoConcat(TAG, "-connect:", "user click dialog left_button_text");
            handleLeftButtonAction();
            if (mClickListener != null) {
                mClickListener.onNegativeButtonClick();
            }
        } else if (id == R.id.linkbutton) {
            DraleRiaLog.infoConcat(TAG, "-connect:", "user click dialog cancel operation");
            cancelOperation();
            if (mClickListener != null) {
                mClickListener.onNeutralButtonClick();
            }
        }
    }

    /**
     * Static accessors like this one expose the builder's views inside the package; DialogStepView
     * reaches every view through them rather than through the fields.
     */
    static LinearLayout getMessageLayout(DeviceDialogViewBuilder builder) {
        return builder.mMessageLayout;
    }

    static HwTextView getTipSubtitle(DeviceDialogViewBuilder builder) {
        return builder.mTipSubtitle;
    }

    static HwTextView getTipDetail(DeviceDialogViewBuilder builder) {
        return builder.mTipDetail;
    }

    static HwTextView getTipTitle(DeviceDialogViewBuilder builder) {
        return builder.mTipTitle;
    }

    static ConstraintLayout getBodyLayout(DeviceDialogViewBuilder builder) {
        return builder.mBodyLayout;
    }

    private float getScaledDimensionPixelSize(int resourceId) {
        // Dimension in pixels times mFontScale, kept as a float for setTextSize. Example: 36 px at
        // scale 2.0 gives 72.0.
        return mResources.getDimensionPixelSize(resourceId) * mFontScale;
    }

    private float getDimensionPixelSize(int resourceId) {
        // Returned as a float so it can be passed straight to setTextSize in pixel units, with no
        // font-scale factor.
        return mResources.getDimensionPixelSize(resourceId);
    }

    private static void connectDevice(DeviceInfo deviceInfo) {
        // Runs on the TaskExecutor background handler when step 14's right button is tapped,
        // keeping the CarWifiAdapter call off the UI thread.
        CarWifiAdapter.getInstance().closeWifiApHost(deviceInfo);
    }

    static AuthCodeInputLayout getAuthCodeInput(DeviceDialogViewBuilder builder) {
        return builder.mAuthCodeInput;
    }

    static ConstraintLayout getMessageContainer(DeviceDialogViewBuilder builder) {
        return builder.mMessageContainer;
    }

    static ConstraintLayout getRightContainer(DeviceDialogViewBuilder builder) {
        return builder.mRightContainer;
    }

    static ConstraintLayout getCancelContainer(DeviceDialogViewBuilder builder) {
        return builder.mCancelContainer;
    }

    static TextView getHintText(DeviceDialogViewBuilder builder) {
        return builder.mHintText;
    }

    static TextView getFirstLineText(DeviceDialogViewBuilder builder) {
        return builder.mFirstLineText;
    }

    static TextView getSecondLineText(DeviceDialogViewBuilder builder) {
        return builder.mSecondLineText;
    }

    static ImageView getTipIcon(DeviceDialogViewBuilder builder) {
        return builder.mTipIcon;
    }

    static LinearLayout getContentLayout(DeviceDialogViewBuilder builder) {
        return builder.mContentLayout;
    }

    static HwTextView getDescriptionText(DeviceDialogViewBuilder builder) {
        return builder.mDescriptionText;
    }

    static HwTextView getSubHeaderText(DeviceDialogViewBuilder builder) {
        return builder.mSubHeaderText;
    }

    static HwTextView getDetailText(DeviceDialogViewBuilder builder) {
        return builder.mDetailText;
    }

    static HwTextView getSummaryText(DeviceDialogViewBuilder builder) {
        return builder.mSummaryText;
    }

    static HwTextView getTitleText(DeviceDialogViewBuilder builder) {
        return builder.mTitleText;
    }

    static HwTextView getHeaderText(DeviceDialogViewBuilder builder) {
        return builder.mHeaderText;
    }

    static HwTextView getScrollableText(DeviceDialogViewBuilder builder) {
        return builder.mScrollableText;
    }

    static HwTextView getExtraText(DeviceDialogViewBuilder builder) {
        return builder.mExtraText;
    }

    static ConstraintLayout getContentContainer(DeviceDialogViewBuilder builder) {
        return builder.mContentContainer;
    }

    /**
     * Every DialogStepView created from this builder returns this same root from getView.
     */
    static View getContentView(DeviceDialogViewBuilder builder) {
        return builder.mContentView;
    }

    static ConstraintLayout getPictureContainer(DeviceDialogViewBuilder builder) {
        return builder.mPictureContainer;
    }

    static ImageView getPictureView(DeviceDialogViewBuilder builder) {
        return builder.mPictureView;
    }

    static HwButton getLeftButton(DeviceDialogViewBuilder builder) {
        return builder.mLeftButton;
    }

    static HwButton getCancelButton(DeviceDialogViewBuilder builder) {
        return builder.mCancelButton;
    }

    static ProgressBar getProgressBar(DeviceDialogViewBuilder builder) {
        return builder.mProgressBar;
    }

    static HwButton getRightButton(DeviceDialogViewBuilder builder) {
        return builder.mRightButton;
    }

    public DialogStepView createStepView(DeviceInfo deviceInfo) {
        // Each call creates a new step view over the same inflated views, so visibility and text
        // set through an earlier step view remain until changed again.
        mDialogStepView = new DialogStepView(mContext, deviceInfo);
        return mDialogStepView;
    }

    /**
     * Callbacks fired by onClick after the builder's own action: positive for the right button,
     * negative for the left one, neutral for the link-style cancel button.
     */
    public interface DialogClickListener {
        void onPositiveButtonClick();

        void onNegativeButtonClick();

        void onNeutralButtonClick();
    }

    /**
     * Inner class so it can reach the builder's views through DeviceDialogViewBuilder.this; its
     * show methods return this for chaining and only set visibility and text, none of them
     * restoring a view to its layout default.
     */
    class DialogStepView {
        /**
         * The device whose step value drives every click action; may be null, which each click
         * handler checks before switching.
         */
        private DeviceInfo mDeviceInfo;

        /**
         * Holds the same context the builder passed in createStepView; used for screen-height and
         * dimension lookups.
         */
        private Context mContext;

        DialogStepView(Context context, DeviceInfo deviceInfo) {
            mDeviceInfo = deviceInfo;
            mContext = context;
        }

        /**
         * Registered by showAuthCodeInput as the auth-code listener: while the right button is
         * visible it is enabled once input reaches its maximum and disabled otherwise. Example:
         * typing the last character gives isInputToMax true and enables the button. While the
         * button is hidden, its enabled state is left as it was.
         */
        private void updateAuthCodeButton(boolean isInputToMax, String inputContent) {
            if (getRightButton(DeviceDialogViewBuilder.this).getVisibility() != View.VISIBLE) {
                return;
            }
            if (isInputToMax) {
                if (!getRightButton(DeviceDialogViewBuilder.this).isEnabled()) {
                    getRightButton(DeviceDialogViewBuilder.this).setEnabled(true);
                }
            } else {
                if (getRightButton(DeviceDialogViewBuilder.this).isEnabled()) {
                    getRightButton(DeviceDialogViewBuilder.this).setEnabled(false);
                }
            }
        }

        DialogStepView showTopText(String text, boolean hasImage) {
            // A null text hides both the header and the extra text; otherwise hasImage picks the
            // header text (and shows the body layout), or else the extra text. The extra text is
            // shared with showHeader, so a later call to either can hide what the other showed.
            if (text == null) {
                getExtraText(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
                getHeaderText(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
            } else if (hasImage) {
                getExtraText(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
                getHeaderText(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
                getHeaderText(DeviceDialogViewBuilder.this).setText(text);
                getBodyLayout(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            } else {
                getHeaderText(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
                getExtraText(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
                getExtraText(DeviceDialogViewBuilder.this).setText(text);
            }
            return this;
        }

        DialogStepView showAuthCodeInput() {
            // Hides the picture and its container, shows the code input, and routes each input
            // change to updateAuthCodeButton.
            getPictureView(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
            getPictureContainer(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
            getAuthCodeInput(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getAuthCodeInput(DeviceDialogViewBuilder.this).setAuthCodeInputListener(
                    this::updateAuthCodeButton);
            return this;
        }

        DialogStepView showTitleRes(int textId) {
            // Shows the cancel and message containers and puts the resource text into the hint
            // text; the right container is not touched here.
            getCancelContainer(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getMessageContainer(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getHintText(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getHintText(DeviceDialogViewBuilder.this).setText(textId);
            return this;
        }

        DialogStepView showTitleText(CharSequence text) {
            // Unlike showTitleRes, this shows the right container as well as the cancel container,
            // and fills the first summary line.
            getCancelContainer(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getRightContainer(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getFirstLineText(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getFirstLineText(DeviceDialogViewBuilder.this).setText(text);
            return this;
        }

        DialogStepView showSecondTitleRes(int textId) {
            // Fills the second summary line and shows the same two containers as showTitleText.
            getCancelContainer(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getRightContainer(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getSecondLineText(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getSecondLineText(DeviceDialogViewBuilder.this).setText(textId);
            return this;
        }

        DialogStepView showTipIcon() {
            // At the level checked by isFontScaleAtLeast32 the icon is left as it is; otherwise it
            // is made visible, and it is never hidden here.
            if (FontScaleUtils.isFontScaleAtLeast32()) {
                return this;
            }
            getTipIcon(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            return this;
        }

        DialogStepView showTipSubtitleRes(int textId) {
            // Shows the content layout and puts the resource text on the link-style cancel button,
            // the one handled by cancelOperation.
            getContentLayout(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getCancelButton(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getCancelButton(DeviceDialogViewBuilder.this).setText(textId);
            return this;
        }

        DialogStepView setContentPaddingTop(int paddingTop) {
            // Changes only the sub-header's top padding, reading back the other three sides so
            // they are kept; does nothing when the context or the sub-header is null.
            if (mContext != null && getSubHeaderText(DeviceDialogViewBuilder.this) != null) {
                getSubHeaderText(DeviceDialogViewBuilder.this).setPadding(
                        getSubHeaderText(DeviceDialogViewBuilder.this).getPaddingLeft(), paddingTop,
                        getSubHeaderText(DeviceDialogViewBuilder.this).getPaddingRight(),
                        getSubHeaderText(DeviceDialogViewBuilder.this).getPaddingBottom());
            }
            return this;
        }

        DialogStepView showPicture() {
            // Uses the car bitmap from ConnectionManager when there is one, otherwise the bundled
            // car drawable; visibility is not changed here.
            Bitmap bitmap = ConnectionManager.getInstance().getCarPicture();
            if (bitmap == null) {
                DraleRiaLog.debug(TAG, " show current picture");
                getPictureView(DeviceDialogViewBuilder.this).setImageResource(
                        R.drawable.draleria_baikal_icon_setting_car);
            } else {
                DraleRiaLog.debug(TAG, " show iconnect picture");
                getPictureView(DeviceDialogViewBuilder.this).setImageBitmap(bitmap);
            }
            return this;
        }

        DialogStepView showDefaultPicture() {
            // Makes the picture container and picture visible before choosing the image through
            // showPicture.
            getPictureContainer(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getPictureView(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            return showPicture();
        }

        DialogStepView showTipDetailRes(int textId) {
            // Shows the content layout and puts the resource text on the left button, whose tap
            // runs handleLeftButtonAction.
            getContentLayout(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getLeftButton(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getLeftButton(DeviceDialogViewBuilder.this).setText(textId);
            return this;
        }

        DialogStepView showProgress() {
            // Shows the cancel and message containers together with the progress bar.
            getCancelContainer(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getMessageContainer(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getProgressBar(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            return this;
        }

        DialogStepView showRightButtonRes(int textId) {
            // Shows the right button with the resource text; its enabled state is not changed
            // here, so callers set it with setRightButtonEnabled when needed.
            getContentLayout(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getRightButton(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getRightButton(DeviceDialogViewBuilder.this).setText(textId);
            return this;
        }

        DialogStepView showMessage(String text, boolean redundantSpace) {
            // A null text makes the scrollable text INVISIBLE, so it still takes up space, and
            // shows the description with whatever text it already had; redundantSpace puts the
            // text in the description instead; otherwise the text goes in the scrollable view with
            // a height cap.
            if (text == null) {
                getScrollableText(DeviceDialogViewBuilder.this).setVisibility(View.INVISIBLE);
                getDescriptionText(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            } else if (redundantSpace) {
                getScrollableText(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
                getDescriptionText(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
                getDescriptionText(DeviceDialogViewBuilder.this).setText(text);
                getBodyLayout(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            } else {
                getDescriptionText(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
                getScrollableText(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
                getScrollableText(DeviceDialogViewBuilder.this).setText(text);
                int height = ScreenUtils.getScreenHeight(mContext);
                // With no usable screen height, the scrollable text keeps no cap and can grow with
                // its content.
                if (height <= 0) {
                    return this;
                }
                // limit the scrollable message to a quarter of the screen height
                int maxHeight = DisplayMetricsUtils.dpToPx(mContext, height * 0.25F);
                getScrollableText(DeviceDialogViewBuilder.this).setMaxHeight(
                        maxHeight);
            }
            return this;
        }

        DialogStepView showSummary(String text) {
            // Shows the summary text and the body layout that contains it.
            getSummaryText(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getSummaryText(DeviceDialogViewBuilder.this).setText(text);
            getBodyLayout(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            return this;
        }

        DialogStepView showSubHeader(String text) {
            // Shows the sub-header and the body layout; setContentPaddingTop adjusts this same
            // view.
            getSubHeaderText(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getSubHeaderText(DeviceDialogViewBuilder.this).setText(text);
            getBodyLayout(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            return this;
        }

        DialogStepView showDetail(String text) {
            // Hides the description text; a later showMessage with null text or with
            // redundantSpace shows it again.
            getDetailText(DeviceDialogViewBuilder.this).setText(text);
            getDetailText(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getDescriptionText(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
            getBodyLayout(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            return this;
        }

        DialogStepView showTipTitle(String text) {
            // Sets the tip subtitle, not the tip title; only when the tip title is GONE is the
            // subtitle's top margin set from UiHelper.getDimenPixelSize with a fixed resource id,
            // and only if its parent uses LinearLayout parameters.
            if (getTipTitle(DeviceDialogViewBuilder.this).getVisibility() == View.GONE) {
                ViewGroup.LayoutParams params =
                        getTipSubtitle(DeviceDialogViewBuilder.this).getLayoutParams();
                if (params instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams typedParams = (LinearLayout.LayoutParams) params;
                    typedParams.topMargin = UiHelper.getDimenPixelSize(mContext, 33620171);
                    getTipSubtitle(DeviceDialogViewBuilder.this).setLayoutParams(typedParams);
                }
            }
            getTipSubtitle(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getTipSubtitle(DeviceDialogViewBuilder.this).setText(text);
            getBodyLayout(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getMessageLayout(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            return this;

        }

        DialogStepView showTipDetail(String text) {
            // Shows the tip detail and hides the description text, then shows the body and message
            // layouts.
            getTipDetail(DeviceDialogViewBuilder.this).setText(text);
            getTipDetail(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getDescriptionText(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
            getBodyLayout(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getMessageLayout(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            return this;
        }

        DialogStepView showTipTitleNoButton(String text, boolean redundantSpace) {
            // Shows the tip title but hides the body layout that most other show methods make
            // visible, so calling a body-showing method afterwards brings it back.
            getTipTitle(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            getTipTitle(DeviceDialogViewBuilder.this).setText(text);
            getBodyLayout(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
            getMessageLayout(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            return this;

        }

        DialogStepView showHeader(String text, boolean redundantSpace) {
            // Same three-way choice as showTopText, but the image-free branch uses the title text
            // instead of the header text.
            if (text == null) {
                getExtraText(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
                getTitleText(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
            } else if (redundantSpace) {
                getExtraText(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
                getTitleText(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
                getTitleText(DeviceDialogViewBuilder.this).setText(text);
                getBodyLayout(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
            } else {
                getTitleText(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
                getExtraText(DeviceDialogViewBuilder.this).setVisibility(View.VISIBLE);
                getExtraText(DeviceDialogViewBuilder.this).setText(text);
            }
            return this;
        }

        View getView() {
            // Returns the builder's shared root view, the same object for every step view.
            return getContentView(DeviceDialogViewBuilder.this);
        }

        public DeviceInfo getDeviceInfo() {
            return mDeviceInfo;
        }

        DialogStepView hideContentContainer() {
            // Hides the container found under pin_code_view; nothing in the step view shows it
            // again.
            getContentContainer(DeviceDialogViewBuilder.this).setVisibility(View.GONE);
            return this;
        }

        DialogStepView setRightButtonEnabled(boolean enable) {
            // Sets the enabled state directly, whether or not the button is visible, unlike
            // updateAuthCodeButton.
            getRightButton(DeviceDialogViewBuilder.this).setEnabled(enable);
            return this;
        }
    }

}
