package com.huawei.draleria.common.carfocus;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;

import car.input.ViewInfo2;

import com.huawei.android.os.BuildEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.layout.DateTimeView;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.launcher.card.DrasaFenView;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;

import app.display6.CarDisplayUtils;
import app.focus.highlight.FocusHighlightDrawable;
import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * Car knob utils
 */
public class CarKnobUtils {
    private static final String TAG = ":Focus CarKnobUtils ";
    /**
     * Only throttles logging: one log line per 15 checks. Resetting to 0 on each log keeps the
     * count from growing.
     */
    private static int sKnobCheckCounter = 0;
    private static final int PERIOD_LOG_KNOB_CHECK = 15;

    /**
     * Focus view
     *
     * @param view view need focus
     */
    private static void focusView(View view) {
        // In knob mode requestFocusFromTouch is used so focus is taken even while the view is in
        // touch mode.
        if (isNeedSetKnobInputType()) {
            view.requestFocusFromTouch();
        } else {
            view.requestFocus();
        }
    }

    /**
     * Get car service device info value by key
     */
    public static String getDeviceInfoValue(String detailKey) {
        // An empty key or no connected device gives "0".
        if (TextUtils.isEmpty(detailKey)) {
            return "0";
        }
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "getInputType, device info is null");
            return "0";
        }
        return deviceInfo.getDetail(detailKey);
    }

    /**
     * Check whether the knob input type needs to be set for the connected device
     *
     * @return true if the primary input or the input features of the device call for knob input, false otherwise
     */
    public static boolean isNeedSetKnobInputType() {
        // Below EMUI SDK 25 this is false without reading device info.
        if (!isKnobSupported()) {
            DraleRiaLog.info(TAG, "isNeedSetKnobInputType, not support knob");
            return false;
        }
        DeviceInfo deviceInfo = ConnectionManager.getInstance().getCurrentDevice();
        if (deviceInfo == null) {
            DraleRiaLog.warn(TAG, "isNeedSetKnobInputType, device info is null");
            return false;
        }
        String inputFeatures = deviceInfo.getDetail("INPUT_FEATURES");
        String primaryInput = deviceInfo.getDetail("PRIMARY_INPUT");
        ++sKnobCheckCounter;
        if (sKnobCheckCounter % PERIOD_LOG_KNOB_CHECK == 0) {
            DraleRiaLog.info(TAG, "isNeedSetKnobInputType, inputFeatures: " + inputFeatures + " primaryInput: "
                    + primaryInput);
            sKnobCheckCounter = 0;
        }
        // PRIMARY_INPUT is decided first: "1" is always false, "2" or "3" always true. Only other
        // values fall through to INPUT_FEATURES, where "2", "4" and "6" give true.
        if ("1".equals(primaryInput)) {
            return false;
        }
        if ("2".equals(primaryInput)
                || "3".equals(primaryInput)) {
            return true;
        }
        switch (inputFeatures) {
            case "2":
            case "4":
            case "6":
                return true;
            default:
                return false;
        }
    }

    private static boolean isViewOutOfScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Only the top-left corner is tested against the raw display size. A view whose origin is
        // on screen counts as on screen even if it extends past the edge.
        if (location[0] < 0 || location[1] < 0 || location[0] >= CarDisplayUtils.getRawWidth()
                || location[1] >= CarDisplayUtils.getRawHeight()) {
            return true;
        }
        return false;
    }

    /**
     * Focus a delayed view if the window is focused.
     *
     * @param view view used to focus
     */
    private static void focusViewIfWindowFocused(View view) {
        // Runs from a posted runnable, so window focus is checked again at run time. No focus is
        // requested if the window lost it meanwhile.
        if (view == null) {
            DraleRiaLog.warn(TAG, "setViewFocus delay, view is null");
        } else if (!view.hasWindowFocus()) {
            DraleRiaLog.warn(TAG, "setViewFocus delay, view is not hasWindowFocus");
        } else {
            focusView(view);
        }
    }

    public static void applyFocusedOutline(View view) {
        if (view == null) {
            return;
        }
        // Not window-focus sensitive, and the default highlight is disabled so only this outline
        // shows.
        HwFocusedOutlineDrawable foregroundOutline = new HwFocusedOutlineDrawable(view.getContext(),
                null, view, view, false);
        int radius = view.getContext()
                .getResources()
                .getDimensionPixelSize(R.dimen.car_corner_radius_mediums);
        foregroundOutline.setOutlineRadius(radius);
        foregroundOutline.setWindowFocusSensitive(false);
        view.setDefaultFocusHighlightEnabled(false);
        view.setForeground(foregroundOutline);
    }

    /**
     * Set view focus
     *
     * @param view view used to focus
     * @param delay view will focused after milliseconds, 0 means immediate
     */
    public static void setViewFocus(View view, long delay) {
        if (view == null) {
            DraleRiaLog.warn(TAG, "setViewFocus, view is null");
            return;
        }
        // With delay <= 0 the view is focused now and once more when the posted runnable runs.
        if (delay <= 0) {
            // If don't need delay, focus directly
            focusView(view);
        }
        view.postDelayed(() -> {
            // delay to focus the view
            focusViewIfWindowFocused(view);
        }, delay);
    }

    /**
     * Apply Custom FocusHighlightDrawable
     *
     * @param context context
     * @param view target view
     * @param outlineRadius highlight border radius
     * @param isApplyToForegournd true highlight applied to foreground
     * @param isUseViewSize false set the corner radius of the view to outlineRadius
     */
    public static void applyCustomFocusDrawable(Context context, View view, float outlineRadius,
            boolean isApplyToForegournd, boolean isUseViewSize) {
        if (context == null || view == null) {
            return;
        }
        view.setDefaultFocusHighlightEnabled(false);
        FocusHighlightDrawable outlineDrawable = new FocusHighlightDrawable(
                context, null, view, isApplyToForegournd);
        // When isUseViewSize is true, outlineRadius is ignored.
        if (!isUseViewSize) {
            outlineDrawable.setCornerRadius(outlineRadius);
        }
        outlineDrawable.setUseViewSize(isUseViewSize);
        view.setForeground(outlineDrawable);
    }

    /**
     * Check if knob input type is supported
     *
     * @return If emui api level >= 25 return true, otherwise false
     */
    public static boolean isKnobSupported() {
        return BuildEx.VERSION.EMUI_SDK_INT >= 25;
    }

    /**
     * Unified encapsulation method of recovering/clearing view focus
     */
    private static void operateViewFocused(View focusedView, OperateType operateType, Context context,
            Drawable focusIcon) {
        // DrasaFenView and DateTimeView are left unchanged. Context falls back to the car
        // display context, then the app context. CLEAR uses the icon colour, RESET the accent
        // colour.
        if (focusedView == null) {
            DraleRiaLog.warn(TAG, "operateViewFocused focusedView is null");
            return;
        }
        if (focusedView instanceof DrasaFenView || focusedView instanceof DateTimeView) {
            return;
        }
        if (context == null) {
            Optional<Context> optional = CarDisplayUtils.getCarDisplayContext();
            if (optional.isPresent()) {
                context = optional.get();
            }
        }
        if (context == null) {
            context = CarApplication.getAppContext();
        }
        int outlineColor = context.getColor(OperateType.CLEAR == operateType
                ? R.color.emui_appbar_emui_icon_color : R.color.emui_accent);
        HwOutlineDrawable outlineDrawable = null;
        // If both foreground and background hold an outline, the background one is recoloured. An
        // existing outline is only recoloured, never replaced.
        if (focusedView.getForeground() instanceof HwFocusedOutlineDrawable) {
            outlineDrawable = (HwFocusedOutlineDrawable) focusedView.getForeground();
        }
        if (focusedView.getBackground() instanceof HwFocusedOutlineDrawable) {
            outlineDrawable = (HwFocusedOutlineDrawable) focusedView.getBackground();
        }
        if (outlineDrawable != null) {
            outlineDrawable.setOutlineColor(outlineColor);
            focusedView.invalidate();
            return;
        }
        if (OperateType.CLEAR == operateType) {
            focusedView.setForeground(null);
        } else {
            // RESET with no icon gives the list item background, except a CheckBox, which gets the
            // null icon.
            if (focusIcon == null && !(focusedView instanceof CheckBox)) {
                focusedView.setForeground(context.getDrawable(R.drawable.car_list_item_background_color));
            } else {
                focusedView.setForeground(focusIcon);
            }
        }
    }

    /**
     * Handle window focus and icon changes
     *
     * @param context context
     * @param logTag TAG
     * @param info view info
     * @return true if the window has focus and the content view was reset, otherwise false
     */
    public static boolean onWindowFocusChanged(Context context, String logTag, ViewInfo2 info) {
        // Returns true only when info is visible and has a content view. Visible without a content
        // view focuses the anchor if it lacks focus and returns false. Not visible while the
        // anchor holds focus clears the content view's highlight.
        if (info == null) {
            return false;
        }
        boolean hasFocus = info.isVisible();
        DraleRiaLog.info(logTag, "onWindowFocusChanged hasFocus: " + hasFocus);
        View anchorView = info.getAnchorView();
        final View voiceRootView = info.getContentView();
        Drawable icon = info.getIcon();
        if (anchorView == null) {
            return false;
        }
        if (hasFocus || !anchorView.hasFocus()) {
            if (hasFocus && voiceRootView != null) {
                operateViewFocused(voiceRootView, OperateType.RESET, context, icon);
                DraleRiaLog.info(logTag, "onWindowFocusChanged resetViewFocused");
                // The content view takes focus only if its origin is on screen and it is shown.
                // Otherwise the anchor does.
                if (!isViewOutOfScreen(voiceRootView) && voiceRootView.isShown()) {
                    if (voiceRootView.hasFocus()) {
                        return true;
                    }
                    setViewFocus(voiceRootView, 0);
                    return true;
                }
                setViewFocus(anchorView, 0);
                return true;
            } else if (!hasFocus || anchorView.hasFocus()) {
                DraleRiaLog.info(logTag, "onWindowFocusChanged voiceRootView.hasFocus");
                return false;
            } else {
                setViewFocus(anchorView, 0);
                return false;
            }
        } else {
            if (voiceRootView != null) {
                operateViewFocused(voiceRootView, OperateType.CLEAR, context, icon);
                DraleRiaLog.info(logTag, "onWindowFocusChanged clearViewFocused");
            }
            return false;
        }
    }

    /**
     * Operate type.
     */
    public enum OperateType {
        CLEAR("clear"),
        RESET("reset");

        private String mValue;

        OperateType(String value) {
            this.mValue = value;
        }

        /**
         * getValue
         *
         * @return the string
         */
        public String getValue() {
            return mValue;
        }
    }
}
