/*
 * Shows a timed overlay card on the car display about cruise mode, and opens the cruise settings
 * page when the card or its text is tapped. showCruiseNotification checks the package and its
 * cruising state, then shows the card at once or after a delay. showCruiseNotificationView gets
 * the window manager, places the window from the card rect in updateLayoutParams, fills the view
 * in initCruiseView, adds it and schedules hideTask after 5000 ms. hideCruiseNotification removes
 * the view on the main thread and cancels that task. The window manager, view and layout params
 * are created once per instance and reused on later shows.
 */
package com.huawei.draleria.externalapps.nav.cruise;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import app.display6.CarDisplayUtils;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import column.ColumnLayoutHelper;

import com.huawei.android.view.ViewEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.settings.carsetting.home.SettingHomeActivity;
import com.huawei.draleria.systemui.dock.DockSizeManager;

import java.util.Locale;

public class CarCruiseNotificationManager {
    private static final String TAG = "CarCruiseNotificationManager ";

    /**
     * Held in one field so the same Runnable reference is both posted and removed; removeCallbacks
     * matches by reference, so a new lambda at each call would never cancel the pending hide.
     */
    private final Runnable hideTask = this::hideCruiseNotification;

    private WindowManager windowManager;

    private View cruiseView;

    private LayoutParams layoutParams;

    private CarCruiseNotificationManager() { }

    /**
     * Inflates the view only on the first call, then rebinds text, colors, listeners and font size
     * on every call, so a reused view follows the current locale, area and card size. Returns
     * early with cruiseView unchanged when context or cardSize is null or inflation gives null.
     */
    private void initCruiseView(int area, Context context, Rect cardSize) {
        // 初始化UI
        if (context == null || cardSize == null) {
            DraleRiaLog.warn(TAG, "init view context or cardSize is null");
            return;
        }
        if (cruiseView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.layout_car_cruise_notification_window, null);
            if (view == null) {
                DraleRiaLog.warn(TAG, "cruiseNotificationView null");
                return;
            }
            cruiseView = view;
        }
        updateLayoutDirection();
        TextView title = cruiseView.findViewById(R.id.title);
        title.setTextColor(context.getColor(R.color.emui_color_text_primary));
        title.setText(context.getResources().getString(R.string.cruise_notifition_title));

        TextView text = cruiseView.findViewById(R.id.text);
        text.setTextColor(context.getColor(R.color.emui_color_text_secondary));
        Drawable backgroundDrawable = context.getResources().getDrawable(R.drawable.bg_car_window, null);
        cruiseView.setBackground(backgroundDrawable);

        String linkText = context.getResources().getString(R.string.cruise_notifition_link);
        String longText = context.getResources().getString(R.string.cruise_notification_text, linkText);
        // 设置字体颜色
        int startIndex = longText.indexOf(linkText);
        int endIndex = startIndex + linkText.length();
        SpannableString spStr2Color = new SpannableString(longText);
        try {
            spStr2Color.setSpan(new ForegroundColorSpan(context.getColor(R.color.emui_color_primary)),
                startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (IndexOutOfBoundsException e) {
            DraleRiaLog.error(TAG, "index is invalid");
        }
        text.setText(spStr2Color);
        text.setOnClickListener(view -> onTextClick(context, view));

        int fontSize = context.getResources().getDimensionPixelSize(R.dimen.emui_text_size_body2);
        // Only area 1 with a card narrower than navi_center_view_width switches both title and
        // text to the smaller body3 size; every other case keeps body2.
        if (area == 1
            && cardSize.width() < context.getResources().getDimensionPixelSize(R.dimen.navi_center_view_width)) {
            fontSize = context.getResources().getDimensionPixelSize(R.dimen.emui_text_size_body3);
        }
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        cruiseView.setOnClickListener(view -> onCardClick(context, view));
        try {
            // NoSuchMethodError is caught so that where this platform extension method is absent
            // the card still shows, just without the shadow.
            ViewEx.setShadowParams(cruiseView, 20.0F, 0.0F, 0.2F, 0.0F);
        } catch (NoSuchMethodError e) {
            DraleRiaLog.error(TAG, "set shadow params error");
        }
    }

    /**
     * Sets only the fixed parts of the window: height, animation, flags, type, token and format.
     * Width, gravity, x and y are left for updateLayoutParams to set on each show.
     */
    private LayoutParams createLayoutParams(Context context) {
        LayoutParams params = new LayoutParams();
        params.height = context.getResources().getDimensionPixelSize(R.dimen.cruise_notification_height);
        // 窗口弹出关闭动画
        params.windowAnimations = R.style.car_stack_base_windows_animation;
        // 窗口外的触摸事件交给后面的窗口处理
        params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // 悬浮窗相关
        params.type = LayoutParams.TYPE_PRIVATE_PRESENTATION;
        params.token = new Binder();
        // 该属性设置窗口为透明(支持透明渲染)，否则背景色都是黑色
        params.format = PixelFormat.RGBA_8888;
        // 添加标题
        params.setTitle(TAG);
        WindowManagerEx.LayoutParamsEx layoutParamsEx = new WindowManagerEx.LayoutParamsEx(params);
        layoutParamsEx.addHwFlags(128);
        return params;
    }

    /**
     * Besides removing the view, cancels any pending hideTask so the auto-hide does not run again
     * after a manual hide.
     */
    private void hideCruiseNotificationWindow() {
        ComponentUtils2.removeViewSafely(windowManager, cruiseView, true, false);
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(hideTask);
        DraleRiaLog.info(TAG, "hideCruiseNotificationWindow");
    }

    /**
     * Logs and shows nothing when there is no car display context, no window manager, or no
     * overlay permission. The window manager is looked up once and then cached in the field.
     */
    private void showCruiseNotificationView(int area, Rect cardSize) {
        Context flutureContext = CarDisplayUtils.getCarDisplayContext().orElse(null);
        if (windowManager == null && flutureContext != null) {
            windowManager = CarDisplayUtils.getWindowManager(flutureContext).orElse(null);
        }
        if (windowManager == null || flutureContext == null || !Settings.canDrawOverlays(flutureContext)) {
            DraleRiaLog.warn(TAG, "initMapCruiseNotificationWindowParam fail");
        } else {
            // 设置弹窗参数
            updateLayoutParams(flutureContext, area, cardSize);
            initCruiseView(area, flutureContext, cardSize);
            ComponentUtils2.addWindowViewWithInsetsFit(windowManager, cruiseView, layoutParams, true);
            // Clearing the nav flag stops showCruiseNotification from showing the card again until
            // the flag is set back to true elsewhere.
            DraleRiaCruiseManager.getInstance().setNavFlag(false);
            // Removing before posting restarts the full 5000 ms timer when the card is shown again
            // while still visible, instead of keeping the earlier deadline.
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(hideTask);
            TaskExecutor.getInstance().getBackgroundHandler()
                .postDelayed(hideTask, 5000L);
            DraleRiaLog.info(TAG, "showCruiseNotificationView");
        }
    }

    /**
     * Hides the card and clears the nav flag before starting settings, so a tap also stops further
     * shows. NEW_TASK with CLEAR_TASK starts the settings home in a fresh task, and the extra
     * carries the cruise mode title key to it.
     */
    private void openCruiseSetting(Context context) {
        hideCruiseNotification();
        DraleRiaCruiseManager.getInstance().setNavFlag(false);
        Intent intent = new Intent(context, SettingHomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("setting_home_activity_start_action",
            "setting_cruise_mode_title");
        ComponentUtils2.startActivitySafely(context, intent);
    }

    /**
     * Area 2 in landscape centers the card at the top with the suggested column width, shifting x
     * by half the dock size minus 2. Otherwise width comes from the card: if
     * navi_center_view_width were 800 px, a 1000 px card gives 820, while a 600 px card with a 24
     * px margin gives 552; either is then capped to suggestWidth. In area 1, x centers the card in
     * its rect, so left 100, width 600, size 552 gives x 124; other areas center on the raw
     * display width.
     */
    private void updateLayoutParams(Context context, int area, Rect cardSize) {
        // 需要参考规格，确定弹窗样貌
        if (context == null || cardSize == null) {
            DraleRiaLog.warn(TAG, "update params context or cardSize is null");
            return;
        }
        if (layoutParams == null) {
            layoutParams = createLayoutParams(context);
        }
        int suggestWidth = ColumnLayoutHelper.getInstance().getSuggestWidth();
        if (area == 2 && CarDisplayUtils.isLandscape()) {
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            layoutParams.width = suggestWidth;
            layoutParams.x = (DockSizeManager.getInstance().getEffectiveDockSize()) / 2 - 2;
        } else {
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
            int size = cardSize.width();
            if (size >= context.getResources().getDimensionPixelSize(R.dimen.navi_center_view_width)) {
                size = (int) (size * 0.82F);
            } else {
                size = size - context.getResources().getDimensionPixelSize(R.dimen.car_cruise_margin) * 2;
            }
            if (size > suggestWidth) {
                size = suggestWidth;
            }
            layoutParams.width = size;
            // 设置偏移量，确定弹窗显示位置在我方还是主屏
            if (area == 1) {
                layoutParams.x = cardSize.left + (cardSize.width() - size) / 2;
            } else {
                layoutParams.x = (CarDisplayUtils.getRawWidth() - size) / 2;
            }
        }
        // Area 2 sits one margin below the window top; other areas sit one margin below the card's
        // top edge.
        if (area == 2) {
            layoutParams.y = context.getResources().getDimensionPixelSize(R.dimen.car_cruise_margin);
        } else {
            layoutParams.y = cardSize.top + context.getResources().getDimensionPixelSize(R.dimen.car_cruise_margin);
        }
    }

    /**
     * Reads the default Locale at each show, so a language change takes effect the next time the
     * reused view is shown.
     */
    private void updateLayoutDirection() {
        Locale locale = Locale.getDefault();
        int layoutDirection = TextUtils.getLayoutDirectionFromLocale(locale);
        if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            cruiseView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            cruiseView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }

    /**
     * Hides any visible card and returns when cardSize is null, the package is not a supported
     * cruise map app, or it is not cruising. Past that, the card shows only while the nav flag is
     * true.
     */
    public void showCruiseNotification(int area, String packageName, Rect cardSize) {
        if (cardSize == null || !MapConstant.isSupportCruiseMapApp(packageName)
            || !CarMapController.getInstance().isCruising(packageName)) {
            DraleRiaLog.info(TAG, "map app is phone app or is not current cruise map, no need showCruiseNotificationWindow");
            hideCruiseNotification();
            return;
        }
        // 基础条件已满足，如果当前状态不拦截，则不展示该弹窗
        if (DraleRiaCruiseManager.getInstance().getNavFlag()) {
            // For this one package the show is posted on the main handler 1000 ms later, with the
            // same area and cardSize; the nav flag and cruising state are not checked again when
            // it runs.
            if (TextUtils.equals(packageName, "com.baidu.BaiduMap")) {
                // baidu map下做延迟展示
                TaskExecutor.getInstance().getMainHandler()
                        .postDelayed(() -> showCruiseNotificationDelayed(area, cardSize), 1000L);
            } else {
                showCruiseNotificationView(area, cardSize);
            }
        }
    }

    /**
     * Returns a new instance on each call, so windowManager, cruiseView and layoutParams belong to
     * that instance only.
     */
    public static CarCruiseNotificationManager getInstance() {
        return new CarCruiseNotificationManager();
    }

    private void onTextClick(Context context, View view) {
        openCruiseSetting(context);
    }

    private void onCardClick(Context context, View view) {
        openCruiseSetting(context);
    }

    private void showCruiseNotificationDelayed(int area, Rect cardSize) {
        showCruiseNotificationView(area, cardSize);
    }

    /**
     * Routes removal through the main thread, so hideTask, which runs on the background handler,
     * and any other caller never touch the window from their own thread.
     */
    public void hideCruiseNotification() {
        TaskExecutor.runOnMainThread(this::hideCruiseNotificationWindow);
    }
}
