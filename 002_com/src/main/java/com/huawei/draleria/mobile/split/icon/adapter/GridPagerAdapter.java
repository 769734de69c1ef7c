/*
 * Supplies the pages of a drive-mode phone icon grid, where each page is a RecyclerView adapter of
 * app icons that the base paging adapter gets from generateItemAdapter. Binding fills each cell
 * from the app list. On page 0 the first two cells are fixed exit and settings entries, and the
 * last cell of the last page is an add button. Every other cell shows an installed app's name and
 * icon. Clicks exit drive mode, open settings, open the add-app page, or launch an app either
 * directly or through a mask into split screen. A long click on an ordinary icon starts a drag and
 * shows a remove popup; picking from it unchecks the app in the database and drops it from the
 * page.
 */
package com.huawei.draleria.mobile.split.icon.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import mobile.app.MobileAppUtils;

import drivemode.CodeBean;
import drivemode.ValueBean;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.mobile.floatingwindow.FloatingBoxManager;
import com.huawei.draleria.mobile.settings.DrivingSettingActivity;
import com.huawei.draleria.mobile.split.constant.DriveConstant.DriveAction;
import com.huawei.draleria.mobile.split.constant.DriveConstant.DriveState;
import com.huawei.draleria.mobile.split.icon.DragListenerDispatcher;
import com.huawei.draleria.mobile.split.icon.IconAppDbHelper;
import com.huawei.draleria.mobile.split.icon.PhoneWhiteConfigManager;
import com.huawei.draleria.mobile.split.icon.info.AppIconInfo;
import com.huawei.draleria.mobile.split.icon.view.AddAppActivity;
import com.huawei.hicar.mobile.split.icon.view.RemoveDialogManager;
import com.huawei.hicar.mobile.split.mask.MaskViewManager;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.phone.hwadvancedcardview.widget.HwAdvancedCardView;
import com.huawei.uikit.phone.hwviewpager.widget.HwViewPager;

import app.display3.DensityUtils;
import app.display6.DisplayMetricsUtils;
import drivemode2.DriveModeContext;
import app.mobile.MobileCommonManager;
import app.mobile.PhoneWallpaperHelper;
import report.PhoneEventReporter;
import splitscreen.AutoSplitScreenModeManager;
import id.SplitStartHelper;
import app.theme.ThemeManager;
import app.touchstate.IntTriple;
import app.touchstate.TouchRecord;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.view.ViewUtils;
import app.wallpaper.TextColorStyle;

import java.util.List;
import java.util.Optional;

import org.greenrobot.eventbus.EventBus;
import com.huawei.hicar.common.CommonUtil;

/**
 * 分页适配器
 */
public class GridPagerAdapter extends BaseDragPageAdapter {
    /**
     * Shared by every page adapter: each IconDragAdapter constructor overwrites it with the factor
     * from the real display size, and every pixel adjustment in this file reads the latest value.
     */
    private static float scale = 1.0f;

    /**
     * Passes everything to the base paging adapter; the per-page item adapters are created later
     * through generateItemAdapter.
     */
    public GridPagerAdapter(Context context, List<AppIconInfo> list,
            DragListenerDispatcher<HwViewPager, TouchRecord> dragListenerDispatcher,
            IntTriple intTriple) {
        super(context, list, dragListenerDispatcher, intTriple);
    }

    /**
     * Launches the app for packageName. It returns after a warning if the package name is empty,
     * the view is null, or SplitStartHelper finds no launch intent. The view is only null-checked
     * here and is not used further.
     */
    private void jumpToThirdPartyApp(String packageName, View view, Drawable icon) {
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("GridPagerAdapter ", "jumpThird packageName is null. ");
            return;
        }
        if (view == null) {
            DraleRiaLog.warn("GridPagerAdapter ", "jumpThird view is null. ");
            return;
        }
        // The Optional is captured by the mask callback below, which reads it only after the mask
        // is shown.
        Optional<Intent> intent = SplitStartHelper.getInstance().getIntentForPackage(packageName);
        if (!intent.isPresent()) {
            DraleRiaLog.warn("GridPagerAdapter ", "jumpThird intent is null. ");
            return;
        }
        // Apps on the split-screen list are not started here. The launch type, recent package and
        // drive state are recorded first, then the mask is shown with the icon, and the actual
        // split launch runs as the mask's callback.
        if (PhoneWhiteConfigManager.getInstance().isSplitScreenApp(packageName)) {
            SplitStartHelper.getInstance().updateLaunchTypeAsync(packageName);
            SplitStartHelper.getInstance().setRecentPackage(packageName);
            DriveModeContext.getInstance().setCurrentState(DriveState.APP_SPLIT_STATE);
            MaskViewManager.getInstance().showMask(
                    icon, () -> launchSplitApp(intent), MaskViewManager.LiveTime.MASK_TYPE_DEFAULT);
        } else {
            // Any other app is started directly; the call UI package also records itself as the
            // recent package and posts a CodeBean on the EventBus before the start.
            if (TextUtils.equals("com.android.incallui", packageName)) {
                SplitStartHelper.getInstance().setRecentPackage(packageName);
                EventBus.getDefault().post(new CodeBean(3));
            }
            ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent.get());
        }
    }

    /**
     * Runs as the mask callback, and intent.get() relies on jumpToThirdPartyApp having returned
     * earlier when the Optional was empty. The drive context handles INIT before the split-screen
     * manager switches to the split state with this intent.
     */
    private static void launchSplitApp(Optional<Intent> intent) {
        DriveModeContext.getInstance().handleAction(DriveAction.INIT);
        AutoSplitScreenModeManager.getInstance().updateSplitScreenState(
                CarApplication.getAppContext(), intent.get(), DriveState.APP_SPLIT_STATE);
    }

    /**
     * If mContextRef yields null, the add page is silently not opened.
     */
    private void openAddAppPage() {
        Context context = mContextRef.get();
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, AddAppActivity.class);
        ComponentUtils2.startActivitySafely(context, intent);
    }

    /**
     * Called by the base adapter for each page; bottomOffset is added to the bottom padding of
     * every cell on that page.
     */
    @Override
    public BaseDragPageAdapter.DragAdapter generateItemAdapter(@NonNull List<AppIconInfo> list, int pageIndex,
            int bottomOffset) {
        return new IconDragAdapter(list, pageIndex, bottomOffset);
    }

    /**
     * Adapter for one page. Sizes are computed once in the constructor and reused for every bound
     * cell. removeDialogManager exists only after a long click and is replaced on each later one.
     */
    private class IconDragAdapter extends BaseDragPageAdapter.DragAdapter<ItemViewHolder> {

        private final int bottomPadding;

        private final int topMargin;

        private final TextColorStyle iconSizeSpec;

        private final int iconHeight;

        private final int horizontalPadding;

        private final float density;

        private RemoveDialogManager removeDialogManager;

        private IconDragAdapter(List<AppIconInfo> list, int pageIndex, int bottomOffset) {
            super(list, pageIndex);
            Context context = CarApplication.getAppContext();
            // Overwrites the shared scale before the three sizes below are adjusted, so adapters
            // built later also use this value.
            GridPagerAdapter.scale = DensityUtils.getScaleFactor(DisplayMetricsUtils.getRealDisplaySize(context));
            density = context.getResources().getDisplayMetrics().density;
            horizontalPadding = DensityUtils.adjustPixels(
                    context.getResources().getDimensionPixelSize(R.dimen.icon_margin_y), density, scale);
            // For example, an adjusted padding of 12 px with bottomOffset 30 gives a bottom
            // padding of 42 px, while left and right stay at 12 px.
            bottomPadding = horizontalPadding + bottomOffset;
            // Text color, shadow and outline for titles, read once from the wallpaper helper and
            // applied in onBindViewHolder.
            iconSizeSpec = PhoneWallpaperHelper.getInstance().getWallpaperColor(-1, -1);
            topMargin =
                    DensityUtils.adjustPixels(context.getResources().getDimensionPixelSize(R.dimen.text_margin_top),
                            density, scale);
            iconHeight =
                    DensityUtils.adjustPixels(context.getResources().getDimensionPixelSize(R.dimen.icon_title_height),
                            density, scale);
        }

        /**
         * Type 0 marks the add button and is returned only for the last item of the whole list,
         * and only when that item falls on this page.
         */
        @Override
        public int getItemViewType(int position) {
            // If the list runs past the end of this page, this is not the last page, so every cell
            // is an app. For example, with 20 cells per page and 45 items, pages 0 and 1 (45 > 20,
            // 45 > 40) return only 1.
            if (getAllData().size() > (mPageIndex + 1) * getPageContentSize()) {
                return 1;
            }
            // the last item of the last page is the add button
            if (position == getAllData().size() - mPageIndex * getPageContentSize() - 1) {
                // On page 2 of that example the add button is at 45 - 2 * 20 - 1 = 4, the page's
                // fifth cell.
                return 0;
            }
            return 1;
        }

        /**
         * Linear search that mirrors getItemId. Ids are item hash codes, so the first item with a
         * matching hash wins, and -1 means no item on this page has it.
         */
        @Override
        public int getPositionForId(long id) {
            for (int position = 0; position < getData().size(); position++) {
                if (getData().get(position).hashCode() == id) {
                    return position;
                }
            }
            return -1;
        }

        /**
         * Every bind resets the common styling (title color and shadow, cell and title sizes,
         * paddings and margins) before the type-specific content, since holders are recycled
         * between positions.
         */
        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position, int pageIndex) {
            if (holder == null) {
                return;
            }
            getTitleView(holder).setTextColor(iconSizeSpec.getColor());
            getTitleView(holder).setShadowLayer(iconSizeSpec.getShadowRadius(),
                    iconSizeSpec.getShadowDx(), iconSizeSpec.getShadowDy(),
                    iconSizeSpec.getOutlineColor());
            // icon resize
            ViewUtils.setViewSizeFromResources(getBackgroundLayout(holder), R.dimen.phone_circle_icon_width,
                    R.dimen.phone_circle_icon_width, density, scale);
            // process content
            getCardView(holder).getBackground().setAlpha(0);
            // Left and right use horizontalPadding, the top is zero, and the bottom includes this
            // page's offset.
            getContentLayout(holder)
                    .setPadding(horizontalPadding, 0, horizontalPadding, bottomPadding);
            ViewGroup.LayoutParams layoutParams = getTitleView(holder).getLayoutParams();
            layoutParams.height = iconHeight;
            getTitleView(holder).setLayoutParams(layoutParams);
            ViewUtils.setViewMargins(getTitleView(holder), 0, topMargin, 0, 0);
            // The add-button holder already got its fixed image when it was built, so here only
            // its size is set and its click is wired to the add-app page; every other type gets
            // app content.
            if (getViewType(holder) == 0) {
                // set icon size
                ViewUtils.setViewSizeFromResources(getIconView(holder), R.dimen.left_top_icon_width,
                    R.dimen.left_top_icon_width, density, scale);
                // add click event for add button
                getBackgroundLayout(holder).setOnClickListener(this::onAddButtonClick);
            } else {
                setIconContent(holder, position, pageIndex);
            }
        }

        /**
         * Fills the title and background of a non-add cell. Page 0 positions 0 and 1 are fixed
         * entries with local text and drawables; every other cell uses its stored package name. If
         * the name or icon lookup comes back empty, that part of the recycled cell is not
         * overwritten.
         */
        private void setIconContent(ItemViewHolder holder, int position, int pageIndex) {
            if (data == null) {
                DraleRiaLog.warn("GridPagerAdapter ", "setIconContent data is null.");
                return;
            }
            // True for every cell except the first two cells of page 0.
            if (pageIndex != 0 || (position != 0 && position != 1)) {
                String packageName = data.get(position).getPackageName();
                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                MobileAppUtils.getAppName(packageName).ifPresent(name -> setTitleText(holder, name));
                MobileAppUtils.getAppIcon(packageName).ifPresent(getBackgroundLayout(holder)::setBackground);
                return;
            }
            Context context = CarApplication.getAppContext();
            if (position == 0) {
                getTitleView(holder).setText(context.getResources().getString(R.string.exit_mobile_ui));
                // Uses the optimized drawable when CommonUtil returns one, otherwise the raw
                // drawable.
                Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_drive_mode_launcher);
                getBackgroundLayout(holder).setBackground(CommonUtil.getOptimizedDrawable(drawable).orElse(drawable));
            }

            if (position == 1) {
                getTitleView(holder).setText(context.getResources().getString(R.string.settings));
                // The settings cell borrows the system settings app's icon; if that icon is not
                // found, the background is left unchanged.
                MobileAppUtils.getAppIcon("com.android.settings").ifPresent(
                    getBackgroundLayout(holder)::setBackground);
            }
        }

        /**
         * When the parent or its context is missing, a bare View is wrapped instead of returning
         * null, so lookups on it find no child views.
         */
        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType, int pageIndex) {
            if (viewGroup == null || viewGroup.getContext() == null) {
                DraleRiaLog.warn("GridPagerAdapter ", "onCreateViewHolder viewGroup or context is null");
                return new ItemViewHolder(new View(CarApplication.getAppContext()), pageIndex, viewType);
            }
            View view = View.inflate(viewGroup.getContext(), R.layout.phone_icon_layout, null);
            return new ItemViewHolder(view, pageIndex, viewType);
        }

        /**
         * Shows the remove tip again when a drag ends, since onDragStart hid it. The null check
         * covers the case where no long click has created the manager yet.
         */
        @Override
        public void onDragEnd(int fromPos, View holderView) {
            if (removeDialogManager != null) {
                removeDialogManager.setTipVisibility(View.VISIBLE);
            }
            super.onDragEnd(fromPos, holderView);
        }

        @Override
        public void onDragStart(int fromPos, View holderView) {
            if (removeDialogManager != null) {
                removeDialogManager.setTipVisibility(View.INVISIBLE);
            }
            super.onDragStart(fromPos, holderView);
        }

        /**
         * Dispatches by position within this page. Every item, the fixed ones included, needs a
         * non-empty name or the click is ignored.
         */
        @Override
        public void onItemClick(RecyclerView.ViewHolder holder) {
            if (holder == null) {
                return;
            }
            int position = holder.getAbsoluteAdapterPosition();
            if (data == null || data.get(position) == null) {
                return;
            }
            String name = data.get(position).getName();
            if (TextUtils.isEmpty(name)) {
                DraleRiaLog.warn("GridPagerAdapter ", "onItemClick getName is null. ");
                return;
            }
            // the first icon of the first page exits drive mode
            if (mPageIndex == 0 && position == 0) {
                // Exit sequence: start the home launcher, broadcast the finish action locally with
                // the icon-button exit type, schedule removal of the floating box, then report the
                // action.
                Context context = CarApplication.getAppContext();
                MobileCommonManager.launchUniHomeLauncher(context);
                Intent intent = new Intent("com.huawei.draleria.activity.finish")
                        .putExtra("exit_drive_mode_type",
                                DrivingModeReportHelper.ExitUser.ICON_BUTTON);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                FloatingBoxManager.getInstance().scheduleRemoveFloatingBox();
                PhoneEventReporter.reportAppAction(1, name, 0);
                return;
            }

            // The second cell of page 0 opens drive-mode settings, using the adapter's own context
            // rather than the application context.
            if (mPageIndex == 0 && position == 1) {
                Context context = mContextRef.get();
                if (context == null) {
                    return;
                }
                Intent intent = new Intent(context, DrivingSettingActivity.class);
                ComponentUtils2.startActivitySafely(context, intent);
                PhoneEventReporter.reportAppAction(1, name, 0);
                return;
            }

            String packageName = data.get(position).getPackageName();
            if (TextUtils.isEmpty(packageName)) {
                DraleRiaLog.warn("GridPagerAdapter ", "onItemClick packageName is null. ");
                return;
            }
            PhoneEventReporter.reportAppAction(1, packageName, 0);
            DraleRiaLog.info("GridPagerAdapter ",
                    "onItemClick reportAppActionClick is packageName. " + packageName);
            // If no icon is found for the package, the app is not launched, although the click has
            // already been reported.
            MobileAppUtils.getAppIcon(packageName)
                    .ifPresent(icon -> launchThirdPartyApp(packageName, holder, icon));
        }

        /**
         * A long click starts a drag only for ordinary app cells. The exit and settings cells of
         * page 0 and the add-button position are rejected before any drag state is set.
         */
        @Override
        public void onItemLongClick(RecyclerView.ViewHolder holder) {
            if (holder == null) {
                return;
            }
            int position = holder.getAbsoluteAdapterPosition();
            if (mPageIndex == 0 && (position == 0 || position == 1)) {
                DraleRiaLog.warn("GridPagerAdapter ", "onItemLongClick Drag and drop the exit button.");
                return;
            }

            // Uses the same position formula that getItemViewType uses to place the add button.
            if (position == getAllData().size() - mPageIndex * getPageContentSize() - 1) {
                DraleRiaLog.warn("GridPagerAdapter ", "onItemLongClick Drag and drop to add button.");
                return;
            }
            setLongClickDrag(holder.itemView);
            // A new manager is made for each long click, tied to the cell's context; the drag
            // callbacks and removeIcon use this latest one.
            removeDialogManager = new RemoveDialogManager(holder.itemView.getContext());
            AppIconInfo appIconBean = data.get(position);
            // The drag has already started above, so an empty package name leaves it running but
            // shows no popup and sets no listener.
            if (TextUtils.isEmpty(appIconBean.getPackageName())) {
                DraleRiaLog.warn("GridPagerAdapter ", "onItemLongClick getName is null. ");
                return;
            }
            MobileAppUtils.getAppIcon(appIconBean.getPackageName())
                    .ifPresent(icon -> showRemoveDialog(holder, appIconBean, icon));
            // The listener is set even when no icon was found and the popup was not shown.
            setPopupClickListener(appIconBean);
        }

        private void setPopupClickListener(AppIconInfo appIconBean) {
            if (removeDialogManager == null) {
                DraleRiaLog.warn("GridPagerAdapter ", "popupBlurViewOnClick mPopupBlurView is null");
                return;
            }
            removeDialogManager.setOnItemClickListener(item -> removeIcon(appIconBean, item));
        }

        /**
         * remove is the item handed back by the popup: it is unchecked and written to the
         * database. appIconBean, the long-pressed item, is then removed from the page and
         * reported. A null remove skips all of this.
         */
        private void removeIcon(AppIconInfo appIconBean, AppIconInfo remove) {
            if (remove == null) {
                DraleRiaLog.warn("GridPagerAdapter ", "hintPopupWindow onClick is appIconBean null. ");
                return;
            }
            removeDialogManager.dismissPopupWindow();
            remove.setChecked(false);
            // The ValueBean event is posted only when the database update reports success; the
            // page removal and the report below run either way.
            if (IconAppDbHelper.updateAppIconInfo2(remove)) {
                ValueBean valueBean = new ValueBean();
                valueBean.setValue(3);
                EventBus.getDefault().post(valueBean);
            }
            removePageData(appIconBean);

            PhoneEventReporter.reportAppAction(1, appIconBean.getPackageName(), 1);
        }

        /**
         * Ids are the item's hashCode, which getPositionForId matches back to a position.
         */
        @Override
        public long getItemId(int position) {
            return getData().get(position).hashCode();
        }

        private TextView getTitleView(ItemViewHolder holder) {
            return holder.titleView;
        }

        private LinearLayout getBackgroundLayout(ItemViewHolder holder) {
            return holder.backgroundLayout;
        }

        private void onAddButtonClick(View view) {
            openAddAppPage();
        }

        private void launchThirdPartyApp(String packageName, RecyclerView.ViewHolder holder, Drawable icon) {
            jumpToThirdPartyApp(packageName, holder.itemView, icon);
        }

        private void showRemoveDialog(RecyclerView.ViewHolder holder, AppIconInfo appIconBean, Drawable icon) {
            removeDialogManager.showPopupWindow(holder.itemView, icon, appIconBean);
        }

        private void setTitleText(ItemViewHolder holder, String name) {
            TextView textView = getTitleView(holder);
            textView.setText(name);
        }

        private HwImageView getIconView(ItemViewHolder holder) {
            return holder.iconView;
        }

        private HwAdvancedCardView getCardView(ItemViewHolder holder) {
            return holder.cardView;
        }

        private LinearLayout getContentLayout(ItemViewHolder holder) {
            return holder.contentLayout;
        }

        private int getViewType(ItemViewHolder holder) {
            return holder.viewType;
        }
    }

    /**
     * Caches the child views of phone_icon_layout together with the view type. Type 0 holders show
     * the exit image inside the background layout; other types hide it.
     */
    private static class ItemViewHolder extends BaseGridPagerAdapter.BaseViewHolder {

        private int viewType;

        private TextView titleView;

        private HwImageView iconView;

        private HwAdvancedCardView cardView;

        private LinearLayout backgroundLayout;

        private LinearLayout contentLayout;

        ItemViewHolder(View view, int pageIndex, int viewType) {
            super(view, pageIndex);
            if (view == null) {
                DraleRiaLog.warn("GridPagerAdapter ", "ItemViewHolder itemView is null. ");
                return;
            }

            Context context = CarApplication.getAppContext();
            this.viewType = viewType;
            contentLayout = view.findViewById(R.id.content_layout);
            titleView = view.findViewById(R.id.icon_title);
            backgroundLayout = view.findViewById(R.id.icon_view);
            iconView = view.findViewById(R.id.app_exit_img);
            cardView = view.findViewById(R.id.hw_adv_card_view);
            if (viewType != 0) {
                iconView.setVisibility(View.GONE);
                return;
            }
            if (iconView == null || backgroundLayout == null) {
                return;
            }
            iconView.setVisibility(View.VISIBLE);
            // The background drawable depends on dark mode, while the image drawable is the same
            // in both branches.
            if (ThemeManager.getInstance().isDarkMode()) {
                backgroundLayout.setBackground(context.getDrawable(R.mipmap.background_icon_white));
                iconView.setImageDrawable(
                        context.getDrawable(R.drawable.ic_mobile_exit_icon_drive_mode));
            } else {
                backgroundLayout.setBackground(
                        context.getDrawable(R.mipmap.background_icon_white_dark));
                iconView.setImageDrawable(
                        context.getDrawable(R.drawable.ic_mobile_exit_icon_drive_mode));
            }
        }
    }
}
