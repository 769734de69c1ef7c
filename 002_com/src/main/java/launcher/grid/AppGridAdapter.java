/*
 * Binds a list of AppInfo entries into fixed-size launcher tiles for a RecyclerView and turns tile
 * clicks into app launches. onCreateViewHolder sizes each tile from CarAppLayoutAttr and stores
 * the holder in the view tag. onBindViewHolder fills in the name, text colour, icon, badge, intent
 * and AppInfo. onClick reads that holder back and picks one of three routes: an inner-app route,
 * an entertainment prompt route or a plain intent launch. Icon binding and click handling share
 * driving-mode state, which registerCallback reads and setDrivingMode updates. registerCallback
 * pairs with detaching from the RecyclerView, which removes the dynamic icon callback again.
 */
package launcher.grid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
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

import app.cardata.CarDataChannelManager;
import app.display6.CarDisplayUtils;
import app.exception.CarChannelNotFoundException;
import app.status.ThirdPartyAppStatusManager;
import app.util3.DraleRiaLog;
import app.util3.ProductFlavorChecker;
import app.wallpaper.TextColorStyle;

import com.huawei.draleria.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.entity.ApplicationType;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.layout.CarAppLayoutAttr;
import com.huawei.draleria.common.report.helper.ReportHelperForApps;
import com.huawei.draleria.launcher.app.dynamic.DynamicIconHelper;
import com.huawei.draleria.launcher.app.dynamic.DynamicIconUpdaterManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.wallpaper.WallpaperMgr;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.drivingmode.interfaces.IDrivingModeMgr;
import com.huawei.draleria.mdmp.ui.PromptActivity;
import com.huawei.draleria.theme.logic.component.ComponentManager;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;

import drivingmode.DrivingModePreferenceMgr;

import proxy.VoiceCapabilityProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 车机端应用列表
 *
 */
public class AppGridAdapter extends RecyclerView.Adapter<AppGridAdapter.AppViewHolder>
        implements View.OnClickListener, DynamicIconUpdaterManager.DynamicIconCallBack {
    private static final String TAG = "RecycleViewAdapter ";

    /**
     * Backing list owned by the adapter. The constructor and setGridData copy entries into it
     * rather than keeping the caller's list, so later changes to that list do not reach the grid;
     * getItems hands out this same list.
     */
    private List<AppInfo> items = new ArrayList<>(128);
    private Context context;
    private int itemLayoutRes;
    /**
     * Stays -1 until registerCallback or setDrivingMode sets it. Only the value 0 is checked,
     * together with onlyParkAllowed, to restrict type 6 tiles.
     */
    private int drivingMode = -1;
    /**
     * Read only in registerCallback; stays false if the driving mode channel cannot be found.
     */
    private boolean onlyParkAllowed = false;
    /**
     * While true, setGridData updates items without notifying the RecyclerView.
     */
    private final AtomicBoolean loading = new AtomicBoolean(false);
    private CarAppLayoutAttr layoutAttr;

    /**
     * AppGridAdapter
     * @param context context
     * @param itemLayoutRes layoutRes
     * @param appInfoList app info list
     * @param layoutAttr app layout attribute
     */
    public AppGridAdapter(Context context, int itemLayoutRes,
                          List<AppInfo> appInfoList, CarAppLayoutAttr layoutAttr) {
        this.context = context;
        this.itemLayoutRes = itemLayoutRes;
        // items is freshly created here, so the clear has no effect; a null list leaves the grid
        // empty.
        items.clear();
        if (appInfoList != null) {
            DraleRiaLog.info(TAG, "GridViewAdapter objects null");
            items.addAll(appInfoList);
        }
        this.layoutAttr = layoutAttr;
    }

    private void bindIcon(AppViewHolder holder, AppInfo appInfo, Drawable appIcon) {
        // Resizes the icon container to the square icon size so the badge and icon share one
        // frame.
        ViewGroup.LayoutParams layoutParams = AppViewHolder.getContainer(holder).getLayoutParams();
        layoutParams.height = layoutAttr.getIconSize();
        layoutParams.width = layoutAttr.getIconSize();
        AppViewHolder.getContainer(holder).setLayoutParams(layoutParams);
        // update appicon
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        // Without the car display context, the badge and restricted-icon steps are skipped; the
        // plain icon already set in onBindViewHolder stays visible.
        if (!context.isPresent()) {
            DraleRiaLog.warn(TAG, "context is null");
            return;
        }
        Context applicationContext = context.orElse(null);
        boolean isDynamicApp = appInfo.getType() == 6;
        boolean isDraleRiaEntertainmentApp = appInfo.getType() == 7;
        boolean isQQMusic = "com.tencent.qqmusiccar".equals(appInfo.getPackageName());
        // Exactly one badge is chosen, checked in order: type 6, then type 7, then the single
        // package literal. Any other app gets null so a recycled holder does not keep a previous
        // tile's badge.
        if (isDynamicApp) {
            AppViewHolder.getBadgeView(holder).setImageDrawable(applicationContext.getDrawable(R.drawable.focus_badge_take_photo));
        } else if (isDraleRiaEntertainmentApp) {
            AppViewHolder.getBadgeView(holder).setImageDrawable(applicationContext.getDrawable(R.drawable.focus_badge_conference));
        } else if (isQQMusic) {
            AppViewHolder.getBadgeView(holder).setImageDrawable(applicationContext.getDrawable(
                    R.drawable.music_mark_icon));
        } else {
            AppViewHolder.getBadgeView(holder).setImageDrawable(null);
        }
        AppViewHolder.getIconView(holder).setImageDrawable(appIcon);
        // In restricted mode (onlyParkAllowed with drivingMode 0), type 6 tiles get restricted
        // versions of both icon and badge. This matches handleEntertainmentClick swallowing their
        // clicks in the same state.
        if (onlyParkAllowed && drivingMode == 0 && isDynamicApp) {
            DynamicIconHelper.applyRestrictedIcon(applicationContext, AppViewHolder.getIconView(holder), appIcon);
            DynamicIconHelper.applyRestrictedIcon(applicationContext, AppViewHolder.getBadgeView(holder),
                    applicationContext.getDrawable(R.drawable.focus_badge_take_photo));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        // Accepts only positions 0 to size-1; with an empty list every position is rejected and
        // the holder is left as it was.
        if (!(position >= 0 && position <= items.size() - 1)) {
            DraleRiaLog.warn(TAG, "index out of bounds app info size:" + items.size() + " index:" + position);
            return;
        }
        if (holder == null) {
            DraleRiaLog.warn(TAG, "viewHolder is null");
            return;
        }
        AppInfo appInfo = items.get(position);
        // Text size and top margin are read from layoutAttr on every bind, so a changed layout
        // attribute applies on the next rebind.
        AppViewHolder.getNameView(holder).setTextSize(TypedValue.COMPLEX_UNIT_DIP, layoutAttr.getAppNameTextSize());
        if (AppViewHolder.getNameView(holder).getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) AppViewHolder
                    .getNameView(holder).getLayoutParams();
            linearLayoutParams.topMargin = layoutAttr.getAppNameTextMarginTop();
            AppViewHolder.getNameView(holder).setLayoutParams(linearLayoutParams);
        }
        AppViewHolder.getNameView(holder).setText(appInfo.getmName());
        // Colour and shadow depend on the tile's cell within the page; see getTextStyle.
        TextColorStyle textColorStyle = getTextStyle(position);
        AppViewHolder.getNameView(holder).setTextColor(textColorStyle.getColor());
        AppViewHolder.getNameView(holder).setShadowLayer(textColorStyle.getShadowRadius(),
                textColorStyle.getShadowDx(), textColorStyle.getShadowDy(), textColorStyle.getOutlineColor());
        ViewGroup.LayoutParams layoutParams = AppViewHolder.getIconView(holder).getLayoutParams();
        layoutParams.height = layoutAttr.getIconSize();
        layoutParams.width = layoutAttr.getIconSize();
        // The icon is set here and again in bindIcon, so it still shows when bindIcon returns
        // early.
        Drawable appIcon = appInfo.getmIcon();
        AppViewHolder.getIconView(holder).setLayoutParams(layoutParams);
        AppViewHolder.getIconView(holder).setImageDrawable(appIcon);
        bindIcon(holder, appInfo, appIcon);
        // update intent
        AppViewHolder.setIntent(holder, appInfo.getIntent().orElse(null));
        // update appinfo
        holder.setAppInfo(appInfo);
    }

    /**
     * Maps a flat position to its column and row on a page of rowNum by columnNum cells. Example
     * with 4 columns, 3 rows and position 13: 13 % 12 = 1, row 1 / 4 = 0, column 1 % 4 = 1, giving
     * getColorInfo(1, 0), column first. A zero row or column count would divide by zero, so it
     * falls back to (-1, -1).
     */
    private TextColorStyle getTextStyle(int position) {
        int column = layoutAttr.getColumnNum();
        int row = layoutAttr.getRowNum();
        if (column == 0 || row == 0) {
            return WallpaperMgr.getInstance().getColorInfo(-1, -1);
        }
        int dim = position % (row * column);
        int closeR = dim / column;
        int closeC = dim % column;
        return WallpaperMgr.getInstance().getColorInfo(closeC, closeR);
    }

    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates the item layout and forces its RecyclerView size to the item width and height
        // from layoutAttr. With a null parent a bare View is used, and that holder's view fields
        // are null because findViewById finds nothing in it.
        View view = null;
        if (parent != null) {
            view = LayoutInflater.from(parent.getContext()).inflate(itemLayoutRes, parent, false);
            if (view.getLayoutParams() instanceof RecyclerView.LayoutParams) {
                RecyclerView.LayoutParams recyclerViewLayoutParams = (RecyclerView.LayoutParams) view
                        .getLayoutParams();
                recyclerViewLayoutParams.width = layoutAttr.getItemWidth();
                recyclerViewLayoutParams.height = layoutAttr.getItemHeight();
                view.setLayoutParams(recyclerViewLayoutParams);
            }
        }
        if (view == null) {
            view = new View(context);
        }
        AppViewHolder viewHolder = new AppViewHolder(view, context);
        // The holder is stored as the view tag because onClick receives only the view and reads
        // the holder from the tag. This one adapter instance is the click listener for every tile.
        view.setTag(viewHolder);
        view.setOnClickListener(this);
        return viewHolder;
    }

    /**
     * 设置数据
     * @param appInfoList list
     */
    public void setGridData(List<AppInfo> appInfoList) {
        // A null list is ignored and the current items are kept.
        if (appInfoList == null) {
            DraleRiaLog.warn(TAG, "setGridData objects null");
            return;
        }
        items.clear();
        items.addAll(appInfoList);
        // While loading, the new items are in place but the RecyclerView is not told. The display
        // catches up only on a later notify from dynamicIconChanged, setDrivingMode or another
        // setGridData.
        if (loading.get()) {
            return;
        }
        notifyDataSetChanged();
    }

    @Override
    public void dynamicIconChanged(AppInfo appInfo) {
        DraleRiaLog.info(TAG, "dynamicIconChanged");
        notifyDataSetChanged();
    }

    /**
     * 注册动态图标回调
     */
    public void registerCallback() {
        // Adds this adapter as a dynamic icon callback; release removes it when the adapter is
        // detached from its RecyclerView.
        DynamicIconUpdaterManager.getInstance().addCallBack(this);

        // If the driving mode channel is not found, drivingMode and onlyParkAllowed keep their
        // previous values (-1 and false at first), so no tile is restricted.
        try {
            IDrivingModeMgr drivingModeService = CarDataChannelManager.getInstance().getDrivingModeMgr();
            drivingMode = drivingModeService.getDrivingMode();
            onlyParkAllowed = drivingModeService.isOnlyParkAllow();
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error(TAG, "registerCallback failed.");
        }
    }

    /**
     * 设置行车模式
     * @param drivingMode drivingMode
     */
    public void setDrivingMode(int drivingMode) {
        DraleRiaLog.info(TAG, "DrivingMode:" + drivingMode);
        // Only drivingMode changes here; onlyParkAllowed keeps the value read in registerCallback.
        // Every tile is rebound so icons switch between normal and restricted.
        this.drivingMode = drivingMode;
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            DraleRiaLog.warn(TAG, " view is null");
            return;
        }
        Object viewTag = v.getTag();
        DraleRiaLog.info(TAG, "onClick tag=" + viewTag);
        // Only tile views carry an AppViewHolder tag; clicks on any other view are ignored.
        if (!(viewTag instanceof AppViewHolder)) {
            return;
        }
        AppViewHolder viewHolder = (AppViewHolder) viewTag;
        ImageView targetView = v.findViewById(R.id.app_icon);
        LeashAnimFactory.AnimType animType = LeashAnimFactory.AnimType.DEFAULT;
        // The icon-open animation is used only when the tile has an icon view and
        // ThirdPartyAppStatusManager reports no real package; otherwise the default animation is
        // used.
        if (targetView != null && ThirdPartyAppStatusManager.getInstance().getRealPackage() == null) {
            animType = LeashAnimFactory.AnimType.ICON_OPEN;
        }
        // Order matters: inner apps are handled first, then type 6 apps and the special package,
        // and only then the stored intent. Any handler returning true ends the click.
        if (handleInnerAppClick(viewHolder, animType)) {
            return;
        }
        // The click is reported whenever the entertainment handler consumes it, including when the
        // click is swallowed in restricted mode.
        if (handleEntertainmentClick(viewHolder, animType)) {
            ReportHelperForApps.reportAppClick(ReportHelperForApps.AppClickType.LAUNCHER_IMG,
                    viewHolder.getAppInfo().getPackageName());
            return;
        }
        // 获取holder中的intent进行启动
        Intent itemIntent = AppViewHolder.getIntent(viewHolder);
        // A tile bound from an AppInfo with no intent does nothing on click.
        if (itemIntent == null) {
            return;
        }
        if (viewHolder.getAppInfo() != null) {
            // A type 5 tile for the default contacts package opens with currentPageIndex set to 1.
            if (viewHolder.getAppInfo().getType() == 5
                    && CarDefaultAppManager.DEFAULT_CONTACTS_PACKAGE.equals(
                            viewHolder.getAppInfo().getPackageName())) {
                itemIntent.putExtra("currentPageIndex", 1);
            }
            String currentPkg = viewHolder.getAppInfo().getPackageName();
            ReportHelperForApps.reportAppClick(ReportHelperForApps.AppClickType.LAUNCHER_IMG, currentPkg);
        }
        AnimManager.getInstance().putAnimExtras(itemIntent, animType, viewHolder.getAppInfo().getPackageName());
        CarDisplayUtils.startActivitySafely(context, itemIntent);
        String curAction = itemIntent.getAction();
        // Follow-up handling runs only after the start call and only for a non-empty action; see
        // handleAction.
        if (curAction != null && !curAction.isEmpty()) {
            handleAction(viewHolder, curAction);
        }
    }

    /**
     * Maps known intent actions to follow-up state. Map and media tiles are passed to
     * setDefaultApp and set dock states 2 and 3. Contact resets the call type to -1 and sets dock
     * state 4. Map and contact also activate voice services 3 and 4. Any other action does
     * nothing.
     */
    private void handleAction(AppViewHolder viewHolder, String action) {
        switch (action) {
            case "huawei.intent.action.draleria.MAP":
                CarDefaultAppManager.getInstance().setDefaultApp(viewHolder.getAppInfo());
                ComponentManager.getInstance().setDockState(2);
                VoiceCapabilityProxy.getInstance().activeVoiceService(3);
                break;
            case "huawei.intent.action.draleria.CONTACT":
                CarDefaultAppManager.getInstance().setCallType(-1);
                ComponentManager.getInstance().setDockState(4);
                VoiceCapabilityProxy.getInstance().activeVoiceService(4);
                break;
            case "huawei.intent.action.draleria.MEDIA":
                CarDefaultAppManager.getInstance().setDefaultApp(viewHolder.getAppInfo());
                ComponentManager.getInstance().setDockState(3);
                break;
            default:
        }
    }

    /**
     * Returns true when the click has been fully handled. Only type 6 apps and the single literal
     * package take part; every other app returns false and falls through to the normal launch.
     */
    private boolean handleEntertainmentClick(AppGridAdapter.AppViewHolder viewHolder,
                                             LeashAnimFactory.AnimType animType) {
        if (viewHolder == null || viewHolder.getAppInfo() == null) {
            return false;
        }
        int appType = viewHolder.getAppInfo().getType();
        String pkgName = viewHolder.getAppInfo().getPackageName();
        if (appType != 6 && !"com.huawei.prilavia".equals(pkgName)) {
            return false;
        }
        // 限制行车模式下屏蔽点击行为（com.huawei.prilavia 除外）
        if (onlyParkAllowed && drivingMode == 0
                && !"com.huawei.prilavia".equals(pkgName)) {
            return true;
        }
        // A stored value of 0, which is also the default when nothing is stored, sends the user to
        // PromptActivity instead of the app. Any other value returns false so the normal launch
        // goes ahead.
        int agreementState = DrivingModePreferenceMgr.getInstance().getInt(pkgName, 0);
        if (agreementState == 0) {
            Optional<Context> carDisplayContext = CarDisplayUtils.getCarDisplayContext();
            // Without a display context this returns false, so onClick launches the tile's intent
            // directly with no prompt.
            if (!carDisplayContext.isPresent()) {
                return false;
            }
            Context context = carDisplayContext.get();
            Intent intent = new Intent(context, PromptActivity.class);
            // NEW_TASK lets the start work from a non-Activity context; CLEAR_TASK clears any
            // existing task for the prompt.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The tile's launch intent, package name and display name are passed to the prompt as
            // extras.
            intent.putExtra("ENTERTAINMENT_NAME", AppGridAdapter.AppViewHolder.getIntent(viewHolder));
            intent.putExtra("ENTERTAINMENT_PACKAGE_NAME", pkgName);
            intent.putExtra("ENTERTAINMENT_APP_NAME", viewHolder.getAppInfo().getmName());
            AnimManager.getInstance().putAnimExtras(intent, animType, pkgName);
            CarDisplayUtils.startActivitySafely(context, intent);
            return true;
        }
        return false;
    }

    /**
     * Consumes every click on a tile whose builder state is INNER_APP, returning true even for a
     * null or unlisted package, so such tiles never reach the intent launch. Tiles in any other
     * state return false.
     */
    private boolean handleInnerAppClick(AppGridAdapter.AppViewHolder viewHolder,
                                        LeashAnimFactory.AnimType animType) {
        if (viewHolder.getAppInfo() == null
                || viewHolder.getAppInfo().getBuilderState() != ApplicationType.INNER_APP) {
            return false;
        }
        String pkgName = viewHolder.getAppInfo().getPackageName();
        if (pkgName == null) {
            DraleRiaLog.warn(TAG, "isHandleInnerApp, package name is null");
            return true;
        }
        DraleRiaLog.info(TAG, "onClick isHandleInnerApp " + pkgName);
        // Listed packages start an activity inside this app through startInnerApp.
        // BackToCarPackage only calls ConnectionManager.notifyInCarUi.
        switch (pkgName) {
            case "com.huawei.draleria.weather":
            case "com.huawei.draleria.appgallery":
            case "com.huawei.draleria.travel":
            case "com.huawei.draleria.gallery":
            case "com.huawei.draleria.moreapp":
            case "com.huawei.draleria.settings":
                ReportHelperForApps.reportAppClick(ReportHelperForApps.AppClickType.LAUNCHER_CONTROL, pkgName);
                startInnerApp(viewHolder.getAppInfo(), animType);
                return true;
            case "BackToCarPackage":
                ReportHelperForApps.reportAppClick(ReportHelperForApps.AppClickType.LAUNCHER_CONTROL,
                        viewHolder.getAppInfo().getPackageName());
                ConnectionManager.getInstance().notifyInCarUi();
                return true;
            default:
        }
        return true;
    }

    /**
     * Does nothing unless ProductFlavorChecker reports the market build, and also needs the car
     * display context. The component is built from the fixed package literal and the activity name
     * stored in AppInfo, so that name must belong to that package.
     */
    private void startInnerApp(AppInfo appInfo, LeashAnimFactory.AnimType animType) {
        if (!ProductFlavorChecker.isSuperHwMarketBuild()) {
            DraleRiaLog.warn(TAG, "is not marketRelease");
            return;
        }
        Optional<Context> optional = CarDisplayUtils.getCarDisplayContext();
        if (!optional.isPresent()) {
            DraleRiaLog.warn(TAG, "enter inner App context is null");
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.draleria", appInfo.getActivityName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AnimManager.getInstance().putAnimExtras(intent, animType, appInfo.getPackageName());
        CarDisplayUtils.startActivitySafely(optional.get(), intent);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        release();
    }

    private void release() {
        DraleRiaLog.info(TAG, "onDestroy");
        DynamicIconUpdaterManager.getInstance().removeCallBack(this);
    }

    /**
     * Returns the live backing list, not a copy; changes made through it bypass the adapter's
     * notifications.
     */
    public List<AppInfo> getItems() {
        return this.items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public boolean isLoading() {
        return loading.get();
    }

    public void setLoading(boolean loading) {
        this.loading.set(loading);
    }

    /**
     * ViewHolder 用于为GridView缓存View
     */
    protected static class AppViewHolder extends RecyclerView.ViewHolder {
        /**
         * The four views are looked up once per holder and reused on every bind; intent and
         * appInfo are overwritten on each bind.
         */
        private TextView nameView = null;
        private ImageView iconView = null;
        private Intent intent = null;
        private AppInfo appInfo = null;
        private RelativeLayout container = null;
        private ImageView badgeView = null;

        AppViewHolder(View itemView, Context context) {
            super(itemView);
            // A light spring animation responds to touches anywhere on the tile.
            itemView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
            this.nameView = itemView.findViewById(R.id.app_name);
            this.iconView = itemView.findViewById(R.id.app_icon);
            this.badgeView = itemView.findViewById(R.id.app_icon_right_lower);
            this.container = itemView.findViewById(R.id.app_icon_container);
            // Focus is shown by an outline drawable, with the tile corner radius, set as the
            // foreground. The platform's default focus highlight is turned off so only this
            // outline appears.
            HwFocusedOutlineDrawable focusDrawable = new HwFocusedOutlineDrawable(
                    context, null, itemView, itemView, false);
            focusDrawable.setWindowFocusSensitive(false);
            focusDrawable.setOutlineRadius(context.getResources().getDimensionPixelSize(
                    R.dimen.car_tile_radius));
            itemView.setForeground(focusDrawable);
            itemView.setDefaultFocusHighlightEnabled(false);
        }

        /**
         * These static accessors let the adapter reach the private fields; none of them checks for
         * a null holder.
         */
        static TextView getNameView(AppViewHolder holder) {
            return holder.nameView;
        }

        static ImageView getIconView(AppViewHolder holder) {
            return holder.iconView;
        }

        static Intent getIntent(AppViewHolder holder) {
            return holder.intent;
        }

        static void setIntent(AppViewHolder holder, Intent intent) {
            holder.intent = intent;
        }

        static ImageView getBadgeView(AppViewHolder holder) {
            return holder.badgeView;
        }

        static RelativeLayout getContainer(AppViewHolder holder) {
            return holder.container;
        }

        public AppInfo getAppInfo() {
            return appInfo;
        }

        public void setAppInfo(AppInfo appInfo) {
            this.appInfo = appInfo;
        }
    }
}
