/*
 * Binds launcher app entries to icon tiles in a RecyclerView and routes tile clicks. Each bind
 * sizes the name and icon from the shared layout attributes and picks a badge by app type. It
 * greys type 6 icons while the driving status is 0 and stores the item's intent and info on the
 * holder, which is also the view's tag that onClick reads back. A click is tried first as an inner
 * app, then as an entertainment app, and otherwise launched from the stored intent, with
 * default-app and component updates for some actions. init registers for dynamic icon changes and
 * reads the driving status, and detaching from the RecyclerView unregisters.
 */
package com.huawei.hicar.launcher.app.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.android.content.res.ResourcesEx;
import com.huawei.hicar.AppStateReporter;
import com.huawei.hicar.R;
import com.huawei.draleria.base.entity.ApplicationType;
import com.huawei.hicar.base.exception.HiCarException;
import com.huawei.hicar.base.util.ClickFilter;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.CarDefaultAppManager;
import com.huawei.draleria.common.animation.SpringMotion;
import com.huawei.hicar.common.auth.AppAuthManager;
import com.huawei.draleria.common.layout.CarAppLayoutAttr;
import com.huawei.draleria.common.reporthelper.ReportHelperForApps;
import com.huawei.hicar.common.util.AppLaunchUtils;
import com.huawei.draleria.launcher.app.dynamic.DynamicIconUpdaterManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.extraapp.controller.IDownloadAppController;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.drivingmode.DrivingModeManager;
import com.huawei.hicar.mdmp.drivingmode.check.PackageStateChecker;
import com.huawei.draleria.mdmp.ui.PromptActivity;
import com.huawei.hicar.theme.conf.ThemeContextHelper;
import com.huawei.draleria.theme.logic.component.ComponentManager;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * icon adapter
 *
 */
public class IconAdapter extends RecyclerView.Adapter<IconAdapter.ViewHolder>
        implements View.OnClickListener, DynamicIconUpdaterManager.DynamicIconCallBack {

    /**
     * Smallest width and height, in pixels, given to createBitmap when a drawable reports no
     * usable size, since zero sizes are rejected.
     */
    private static final int ICON_LEAST_DP = 1;

    private static final String TAG = "RecycleViewAdapter ";
    /**
     * Only the initial capacity of mAppInfos; the list can grow beyond it.
     */
    private static final int MAX_APPS_NUM = 128;

    protected IDownloadAppController mDownloadAppController = null;
    /**
     * The adapter keeps its own list. The constructor and setRecycleData copy entries into it, so
     * changes to the caller's list are not seen until setRecycleData runs.
     */
    private List<AppInfo> mAppInfos = new ArrayList<>(MAX_APPS_NUM);
    private CarAppLayoutAttr mCarAppLayoutAttr;

    /**
     * -1 until init or updateDataByDrivingMode sets it. Only the value 0 changes behaviour here:
     * it greys type 6 icons and consumes their clicks.
     */
    private int mCarDrivingStatus = -1;
    private Context mContext;
    private int layoutResourceId;

    public IconAdapter(Context context, int textViewResourceId, List<AppInfo> objects, CarAppLayoutAttr carAppLayoutAttr) {
        mContext = context;
        layoutResourceId = textViewResourceId;
        mAppInfos.clear();
        if (objects != null) {
            DraleRiaLog.info(TAG, "GridViewAdapter objects null");
            mAppInfos.addAll(objects);
        }
        mCarAppLayoutAttr = carAppLayoutAttr;
        mDownloadAppController = IDownloadAppController.create();
    }

    /**
     * Holds the views of one launcher icon item.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView appNameView = null;
        private ImageView iconView = null;
        /**
         * Launch intent taken from the AppInfo at bind time. When it is null and no earlier
         * handler claims the click, onClick launches nothing.
         */
        private Intent intent = null;
        private AppInfo appInfo = null;

        private RelativeLayout iconContainer = null;
        private ImageView badgeView = null;

        ViewHolder(View view, Context context) {
            super(view);
            view.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
            appNameView = view.findViewById(R.id.launcher_item_text);
            iconView = view.findViewById(R.id.launcher_item_image);
            badgeView = view.findViewById(R.id.black_gold_card_badge);
            iconContainer = view.findViewById(R.id.app_icon_image);
            // The focus outline is drawn as the view's foreground with small rounded corners and
            // does not depend on window focus.
            HwFocusedOutlineDrawable focusedDrawable = new HwFocusedOutlineDrawable(context,
                    null, view, view, false);
            focusedDrawable.setWindowFocusSensitive(false);
            focusedDrawable.setOutlineRadius(context.getResources().getDimensionPixelSize(R.dimen.common_img_corner_small));
            view.setForeground(focusedDrawable);
            // The default highlight is turned off so only the outline drawable shows focus.
            view.setDefaultFocusHighlightEnabled(false);
        }

        public AppInfo getAppInfo() {
            return appInfo;
        }

        public void setAppInfo(AppInfo info) {
            appInfo = info;
        }
    }

    /**
     * Makes the icon container square at the configured size and sets the badge from a themed car
     * context. For type 6 while the status is 0, it also greys the icon and badge. If no car or
     * theme context exists, it returns before touching the badge, so a recycled holder keeps its
     * previous badge.
     */
    private void attachParkingIcon(ViewHolder viewHolder, AppInfo appInfo, Drawable drawable) {
        ViewGroup.LayoutParams params = viewHolder.iconContainer.getLayoutParams();
        params.width = mCarAppLayoutAttr.getIconSize();
        params.height = params.width;
        viewHolder.iconContainer.setLayoutParams(params);
        Optional<Context> option = AppLaunchUtils.getCarContext();
        if (!option.isPresent()) {
            DraleRiaLog.warn(TAG, "car context is null");
            return;
        }

        Context context = ThemeContextHelper.getThemeContext(option.get());
        if (context == null) {
            DraleRiaLog.warn(TAG, "context is null");
            return;
        }
        boolean isGoldIcon = appInfo.getType() == 6;
        boolean isBlackIcon = appInfo.getType() == 7;
        if (isGoldIcon) {
            viewHolder.badgeView.setImageDrawable(context.getDrawable(R.drawable.ic_launcher_normal_list_button_gold_small));
        } else if (isBlackIcon) {
            viewHolder.badgeView.setImageDrawable(context.getDrawable(R.drawable.ic_launcher_normal_list_button_black_small));
        } else {
            // Clearing matters because holders are recycled; otherwise another item's badge would
            // remain.
            viewHolder.badgeView.setImageDrawable(null);
        }
        // Re-sets the plain icon so a grey bitmap left from a recycled holder is replaced when
        // this item is not greyed.
        viewHolder.iconView.setImageDrawable(drawable);
        // At the initial -1 or any nonzero status, type 6 icons keep their colour.
        boolean isGrayAction = mCarDrivingStatus == 0 && isGoldIcon;
        if (isGrayAction) {
            handleGreyAction(context, viewHolder.iconView, drawable);
            // The badge is greyed from a fresh gold drawable, the same image set above.
            handleGreyAction(context, viewHolder.badgeView, context.getDrawable(R.drawable.ic_launcher_normal_list_button_gold_small));
        }
    }

    /**
     * Desaturates the bitmap, passes it through getOptimizationIcon and sets the car density on
     * the result. Returns empty when that call yields null.
     */
    private Optional<Bitmap> createGrayBitMap(Context context, Bitmap bitmap) {
        Bitmap grayIcon = ResourcesEx.getOptimizationIcon(context.getResources(),
                getGrayIcon(bitmap));
        if (grayIcon == null) {
            DraleRiaLog.warn(TAG, "create gray bitmap is null");
            return Optional.empty();
        }
        grayIcon.setDensity(AppLaunchUtils.getCarDensity());
        return Optional.of(grayIcon);
    }

    /**
     * Runs after the start call for three actions. Map and media make the clicked app the default
     * and switch the component to 2 or 3. Contact passes -1 to setDefaultCallApp and switches to
     * 4. Map and contact also report a state (3 and 4), and any other action does nothing.
     */
    private void doAction(ViewHolder viewHolder, String action) {
        switch (action) {
            case "huawei.intent.action.draleria.MAP":
                CarDefaultAppManager.getInstance().setDefaultApp(viewHolder.getAppInfo());
                ComponentManager.getInstance().setCurrentComponent(2);
                AppStateReporter.getInstance().reportState(3);
                break;
            case "huawei.intent.action.draleria.MEDIA":
                CarDefaultAppManager.getInstance().setDefaultApp(viewHolder.getAppInfo());
                ComponentManager.getInstance().setCurrentComponent(3);
                break;
            case "huawei.intent.action.draleria.CONTACT":
                CarDefaultAppManager.getInstance().setDefaultCallApp(-1);
                ComponentManager.getInstance().setCurrentComponent(4);
                AppStateReporter.getInstance().reportState(4);
                break;
            default:
                break;
        }
    }

    /**
     * A BitmapDrawable yields its own bitmap, or empty if it holds none. Any other drawable is
     * rendered into a new ARGB bitmap sized from its bounds, or from its intrinsic size when the
     * bounds are empty, clamped to at least 1. For example, empty bounds with an intrinsic size of
     * -1 give a 1x1 bitmap.
     */
    private Optional<Bitmap> drawableToBitmap(@NonNull Drawable drawable) {
        if (drawable == null) {
            return Optional.empty();
        }
        if (drawable instanceof BitmapDrawable) {
            return Optional.ofNullable(((BitmapDrawable) drawable).getBitmap());
        }

        Rect bounds = drawable.getBounds();
        int width = !bounds.isEmpty() ? bounds.width() : drawable.getIntrinsicWidth();
        int height = !bounds.isEmpty() ? bounds.height() : drawable.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(width < ICON_LEAST_DP ? ICON_LEAST_DP : width,
                height < ICON_LEAST_DP ? ICON_LEAST_DP : height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable keeps these 0,0-based bounds afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return Optional.ofNullable(bitmap);
    }

    /**
     * Ignores clicks rejected by ClickFilter, then starts the activity named by the AppInfo inside
     * the fixed host package as a new task from the car context.
     */
    private void enterInnerAppPage(AppInfo appInfo) {
        if (!ClickFilter.isValidClick()) {
            return;
        }
        DraleRiaLog.info(TAG, "enter inner app");
        Optional<Context> option = AppLaunchUtils.getCarContext();
        if (!option.isPresent()) {
            DraleRiaLog.warn(TAG, "enter inner App context is null");
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.hicar", appInfo.getActivityName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppLaunchUtils.startActivity(option.get(), intent);
    }

    /**
     * Draws the source through a zero-saturation colour matrix onto a same-size bitmap, giving a
     * grayscale copy; zero saturation leaves alpha unchanged.
     */
    private Bitmap getGrayIcon(Bitmap bitmap) {
        Bitmap grayIcon = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(grayIcon);
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        paint.setColorFilter(filter);
        canvas.drawBitmap(bitmap, new Matrix(), paint);
        return grayIcon;
    }

    /**
     * Leaves the current image in place when either conversion step yields nothing.
     */
    private void handleGreyAction(Context context, ImageView imageView, Drawable drawable) {
        Optional<Bitmap> option = drawableToBitmap(drawable);
        if (option.isPresent()) {
            Optional<Bitmap> optionalBitmap = createGrayBitMap(context, option.get());
            if (optionalBitmap.isPresent()) {
                imageView.setImageBitmap(optionalBitmap.get());
            }
        }
    }

    /**
     * Returns true when the click is consumed here. Only type 6 apps and com.huawei.prilavia go
     * past the first check. A non-prilavia item with status 0 is consumed without launching
     * anything.
     */
    private boolean isHandleEntertainmentApp(ViewHolder holder) {
        if (holder == null || holder.getAppInfo() == null) {
            return false;
        }

        int appType = holder.getAppInfo().getType();
        String packageName = holder.getAppInfo().getPackageName();
        if (appType != 6 && !"com.huawei.prilavia".equals(packageName)) {
            return false;
        }
        if (mCarDrivingStatus == 0 && !"com.huawei.prilavia".equals(packageName)) {
            return true;
        }
        // A nonzero state from the checker returns false, so onClick continues to the normal
        // launch path.
        if (PackageStateChecker.getInstance().checkPackageState(packageName, 0) != 0) {
            return false;
        }
        Optional<Context> context = AppLaunchUtils.getCarContext();
        if (!context.isPresent()) {
            return false;
        }
        // Instead of the app, a prompt activity opens, carrying the app's launch intent, package
        // and name as extras; CLEAR_TASK clears the task it starts into.
        Intent intent = new Intent(context.get(), PromptActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("ENTERTAINMENT_NAME", holder.intent);
        intent.putExtra("ENTERTAINMENT_PACKAGE_NAME", packageName);
        intent.putExtra("ENTERTAINMENT_APP_NAME", holder.getAppInfo().getmName());
        AppLaunchUtils.startActivity(context.get(), intent);
        return true;
    }

    /**
     * Claims every click on an item whose builder state is INNER_APP, including unknown packages
     * and a null package name, so such items never reach the intent launch. Items that are not
     * inner apps return false.
     */
    private boolean isHandleInnerApp(ViewHolder holder) {
        if (holder.getAppInfo() == null
                || holder.getAppInfo().getBuilderState() != ApplicationType.INNER_APP) {
            return false;
        }
        String packageName = holder.getAppInfo().getPackageName();
        if (packageName == null) {
            DraleRiaLog.warn(TAG, "isHandleInnerApp, package name is null");
            return true;
        }

        switch (packageName) {
            case "BackToCarPackage":
                DraleRiaLog.info(TAG, "onClick back to car screen");
                ReportHelperForApps.reportAppClick(ReportHelperForApps.AppClickType.LAUNCHER_CONTROL,
                        holder.getAppInfo().getPackageName());
                ConnectionManager.getInstance().backToCarScreen();
                return true;
            case "DownloadPackage":
                DraleRiaLog.info(TAG, "onClick download app");
                // Without a controller the click is still consumed but does nothing.
                if (mDownloadAppController != null) {
                    ReportHelperForApps.reportAppClick(ReportHelperForApps.AppClickType.LAUNCHER_CONTROL,
                            holder.getAppInfo().getPackageName());
                    mDownloadAppController.switchLauncherType(IDownloadAppController.LauncherType.MORE_TYPE);
                }
                return true;
            case "com.huawei.hicar.gallery":
            case "com.huawei.hicar.settings":
            case "com.huawei.hicar.weather":
            case "com.huawei.hicar.appgallery":
            case "com.huawei.hicar.travel":
                DraleRiaLog.info(TAG, "onClick inner app");
                ReportHelperForApps.reportAppClick(ReportHelperForApps.AppClickType.LAUNCHER_CONTROL, packageName);
                enterInnerAppPage(holder.getAppInfo());
                return true;
            default:
                // Unlisted inner packages are consumed with no action.
                return true;
        }
    }

    /**
     * Counterpart of the registration in init; it is called only from onDetachedFromRecyclerView.
     */
    private void onDestroy() {
        DynamicIconUpdaterManager.getInstance().unregisterCallback(this);
    }

    @Override
    public void dynamicIconChanged(AppInfo appInfo) {
        DraleRiaLog.info(TAG, "dynamicIconChanged");
        // Rebinds every tile, since the changed appInfo is not used to find a single position.
        notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself; changes made through it show only after a notify call.
     */
    public List<AppInfo> getAppInfos() {
        return mAppInfos;
    }

    @Override
    public int getItemCount() {
        return mAppInfos.size();
    }

    /**
     * Without this call there are no dynamic icon updates and the status stays -1, so nothing is
     * greyed. If reading the mode throws, the callback registration still stands.
     */
    public void init() {
        DynamicIconUpdaterManager.getInstance().registerCallback(this);
        try {
            mCarDrivingStatus = DrivingModeManager.getInstance().getDrivingModeInfo().getDrivingMode();
        } catch (HiCarException e) {
            DraleRiaLog.error(TAG, "registerCallback failed.");
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, " view is null");
            return;
        }
        Object tag = view.getTag();
        DraleRiaLog.info(TAG, "onClick tag=" + tag);
        if (!(tag instanceof ViewHolder)) {
            return;
        }
        ViewHolder holder = (ViewHolder) tag;
        // Order matters: inner apps, then entertainment handling, then a plain intent launch.
        if (isHandleInnerApp(holder)) {
            return;
        }
        if (isHandleEntertainmentApp(holder)) {
            // Reported here because isHandleEntertainmentApp reports nothing itself, including
            // when it consumes a click without launching.
            ReportHelperForApps.reportAppClick(ReportHelperForApps.AppClickType.LAUNCHER_IMG,
                    holder.getAppInfo().getPackageName());
            return;
        }
        Intent intent = holder.intent;
        if (intent == null) {
            return;
        }
        // With no AppInfo the intent is still started, but nothing is checked or reported.
        if (holder.getAppInfo() != null) {
            // A type 5 item with the default app package gets currentPageIndex 1 added to its
            // launch intent.
            if (holder.getAppInfo().getType() == 5
                    && CarDefaultAppManager.DEFAULT_APP_PACKAGE.equals(holder.getAppInfo().getPackageName())) {
                intent.putExtra("currentPageIndex", 1);
            }
            String packageName = holder.getAppInfo().getPackageName();
            // An intercepted launch returns before reporting or starting anything.
            if (AppAuthManager.getInstance().isLaunchIntercepted(packageName)) {
                return;
            }
            ReportHelperForApps.reportAppClick(ReportHelperForApps.AppClickType.LAUNCHER_IMG, packageName);
        }
        AppLaunchUtils.startActivity(mContext, intent);
        // Action follow-ups run only after the start call and only for a non-empty action.
        String action = intent.getAction();
        if (action != null && !action.isEmpty()) {
            doAction(holder, action);
        }

    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        DraleRiaLog.info(TAG, "onDetachedFromRecyclerView: ");
        onDestroy();
    }

    /**
     * setRecyclerData
     *
     * @param appList used for setRecyclerData.
     */
    public void setRecycleData(List<AppInfo> appList) {
        // Null is ignored and keeps the current items; an empty list clears them.
        if (appList == null) {
            DraleRiaLog.warn(TAG, "setGridData objects null");
            return;
        }
        mAppInfos.clear();
        mAppInfos.addAll(appList);
        notifyDataSetChanged();
    }

    public void updateDataByDrivingMode(int modeStatus) {
        DraleRiaLog.info(TAG, "DrivingMode:" + modeStatus);
        // Rebinding all items applies or removes greying for the new status.
        mCarDrivingStatus = modeStatus;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // For 3 items, positions 0 to 2 bind. Any other position leaves the recycled holder
        // showing its old content.
        boolean isPositionInValid = (position < 0) || (position > (mAppInfos.size() - 1));
        if (isPositionInValid) {
            DraleRiaLog.warn(TAG, "index out of bounds app info size:" + mAppInfos.size() + " index:" + position);
            return;
        }

        if (viewHolder == null) {
            DraleRiaLog.warn(TAG, "viewHolder is null");
            return;
        }

        AppInfo appInfo = mAppInfos.get(position);
        // Text size is taken in dip from the layout attributes.
        viewHolder.appNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, mCarAppLayoutAttr.getAppNameTextSize());

        if (viewHolder.appNameView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.appNameView.getLayoutParams();
            layoutParams.topMargin = mCarAppLayoutAttr.getAppNameTextMarginTop();
            viewHolder.appNameView.setLayoutParams(layoutParams);
        }
        viewHolder.appNameView.setText(appInfo.getmName());
        ViewGroup.LayoutParams params = viewHolder.iconView.getLayoutParams();
        params.width = mCarAppLayoutAttr.getIconSize();
        params.height = params.width;

        // The icon is sized before the drawable is set; attachParkingIcon may then replace it with
        // a grey bitmap.
        Drawable drawable = appInfo.getmIcon();
        viewHolder.iconView.setLayoutParams(params);
        viewHolder.iconView.setImageDrawable(drawable);
        attachParkingIcon(viewHolder, appInfo, drawable);
        // The intent and appInfo are kept on the holder for onClick, which finds the holder
        // through the view's tag.
        viewHolder.intent = appInfo.getIntent().orElse(null);
        viewHolder.setAppInfo(appInfo);
    }

    /**
     * onCreateViewHolder
     *
     * @param parent used for onCreateViewHolder.
     * @param viewType used for onCreateViewHolder.
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // When the inflated params are RecyclerView.LayoutParams, the item size is forced from the
        // layout attributes; a null parent falls back to a bare View.
        View view = null;
        if (parent != null) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResourceId,
                        parent, false);
            if (view.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
                layoutParams.width = mCarAppLayoutAttr.getItemWidth();
                layoutParams.height = mCarAppLayoutAttr.getItemHeight();
                view.setLayoutParams(layoutParams);
            }
        }
        if (view == null) {
            view = new View(mContext);
        }
        ViewHolder holder = new ViewHolder(view, mContext);
        // The tag links the view to its holder for onClick, and this adapter is the one click
        // listener for every item.
        view.setTag(holder);
        view.setOnClickListener(this);
        return holder;
    }
}
