/*
 * Lists recent apps in the dock's app switch window and switches to the app the user taps. The
 * package list puts the current app first, and reloadItems turns up to four of the packages after
 * it into AppInfo rows. A tap only records the position and hides the window. moveToFront later
 * launches the recorded app, moves its package to the front, reports the switch for dock states 2
 * and 3, and rebuilds the rows. getMaxItemWidth gives the widest row width the app names need,
 * capped by a dimension.
 */
package com.huawei.hicar.systemui.dock.switchapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hicar.R;
import com.huawei.hicar.base.util.BitmapUtils;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.app.AppLaunchUtils;
import com.huawei.draleria.common.reporthelper.ReportHelperForApps;
import com.huawei.draleria.common.view.CircleImageView;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppListViewHolder> implements View.OnClickListener {
    /**
     * Adapter position of the last tapped row. It means something only while clickPending is true.
     */
    private int clickedPosition;
    /**
     * Set by onClick. moveToFront launches an app only while this is set.
     */
    private boolean clickPending = false;
    private Context context;
    /**
     * Off-screen text view reused to measure app names. It is created on the first measurement.
     */
    private TextView measureView;
    private int measureSpec;
    private List<AppInfo> items;
    private List<String> packageNames;

    public AppListAdapter(Context context2, List<String> packageNames2) {
        this.context = context2;
        this.packageNames = packageNames2;
        // Builds the rows at once. The list is kept by reference, and moveToFront later edits it
        // in place.
        reloadItems(packageNames2);
    }

    /**
     * Adds the widest app name, capped at top_app_text_max_width, to fixed parts. The fixed parts
     * are twice the rounded-up switch margin plus right padding, then the rounded-up item width
     * and align width. Example: names of 80 and 120 px, a cap of 100, margin 4, padding 6, item 40
     * and align 10 give 100 + 2*(4+6) + 40 + 10 = 170. Null entries are skipped.
     */
    public int getMaxItemWidth() {
        int maxTextWidth = 0;
        for (AppInfo info : this.items) {
            if (info != null) {
                int textWidth = measureTextWidth(info.getmName());
                if (maxTextWidth < textWidth) {
                    maxTextWidth = textWidth;
                }
            }
        }
        return (Math.min(maxTextWidth, this.context.getResources().getDimensionPixelSize(R.dimen.top_app_text_max_width)) + ((int) ((2.0d * (Math.ceil(this.context.getResources().getDimension(R.dimen.dock_app_switch_margin)) + Math.ceil(this.context.getResources().getDimension(R.dimen.dock_app_switch_layout_padding_right)))) + Math.ceil(this.context.getResources().getDimension(R.dimen.dock_app_switch_item_width)) + Math.ceil(this.context.getResources().getDimension(R.dimen.dock_app_switch_item_align_width)))));
    }

    public void moveToFront() {
        // The launch runs only for a pending tap whose position still lies inside the current
        // rows; getAdapterPosition gives -1 for a row that is no longer bound. A pending tap with
        // a bad position is cleared and reported with null packages and status 1. With no pending
        // tap, nothing but logging happens.
        if (!this.clickPending || this.clickedPosition < 0 || this.clickedPosition >= getItemCount()) {
            DraleRiaLog.error("AppListAdapter ", "not click to close or position is not valid.");
            if (this.clickPending) {
                this.clickPending = false;
                reportSwitch(null, null, 1);
                return;
            }
            return;
        }
        // Rows skip packages that have no AppInfo, so a row position need not match its package
        // index minus one. That is why the package name is read from the AppInfo itself.
        AppInfo currentApp = this.items.get(this.clickedPosition);
        int ret = AppLaunchUtils.launchApp(this.context, currentApp.getIntent());
        String appPackageName = currentApp.getPackageName();
        // The launched package is removed from the entries after entry 0, the current app.
        this.packageNames.subList(1, this.packageNames.size()).remove(appPackageName);
        // Example: [A, B, C, D] with a tap on C becomes [A, B, D], then [C, A, B, D]. A, the
        // previous current app, moves to index 1 and is reported as the source.
        this.packageNames.add(0, appPackageName);
        // The new entry was just added, so this checks that a previous app exists. Status is 0
        // when launchApp returned 0, and 1 otherwise.
        if (this.packageNames.size() > 1) {
            reportSwitch(this.packageNames.get(1), appPackageName, ret == 0 ? 0 : 1);
        }
        // Rebuilds the rows from the reordered list, so the previous app now shows first.
        reloadItems(this.packageNames);
        // Cleared after every handled click, so a later call without a new click does nothing.
        this.clickPending = false;
    }

    @Override
    public int getItemCount() {
        List<AppInfo> list = this.items;
        // Null until reloadItems has built rows, which never happens when the constructor got a
        // null list.
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.error("AppListAdapter ", " view is null");
            return;
        }
        Object tag = view.getTag();
        DraleRiaLog.info("AppListAdapter ", "onClick tag=" + tag);
        // Only row views tagged in onCreateViewHolder carry a holder; views with any other tag are
        // ignored.
        if (!(tag instanceof AppListViewHolder)) {
            return;
        }
        // Only records the tap. The launch happens in moveToFront, not here.
        this.clickedPosition = ((AppListViewHolder) tag).getAdapterPosition();
        this.clickPending = true;
        AppSwitchWindowController.getInstance().hide();
    }

    private int measureTextWidth(String text) {
        if (this.measureView == null) {
            this.measureView = new HwTextView(this.context);
            this.measureView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
            // Unit 0 is pixels, which matches the pixel size read from the dimension.
            this.measureView.setTextSize(0, this.context.getResources().getDimensionPixelSize(R.dimen.activity_text_content_size));
            // Size 0 with mode 0 is an unspecified spec, so the view reports the text's full width
            // with no limit.
            this.measureSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
        }
        this.measureView.setText(text);
        this.measureView.measure(this.measureSpec, this.measureSpec);
        return (int) Math.ceil(this.measureView.getMeasuredWidth());
    }

    @Override
    public AppListViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.dock_app_switch_list_item, viewGroup, false);
        AppListViewHolder holder = new AppListViewHolder(itemView);
        // The adapter is the click listener for every row. The tag lets onClick find the tapped
        // row's holder.
        itemView.setOnClickListener(this);
        itemView.setTag(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(AppListViewHolder holder, int position) {
        if (position >= getItemCount()) {
            DraleRiaLog.error("AppListAdapter ", "position is not valid.");
            return;
        }
        AppInfo info = this.items.get(position);
        holder.mAppText.setText(info.getmName());
        holder.mAppIcon.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.mAppIcon.setImageBitmap(BitmapUtils.clipBitmap(BitmapUtils.toBitmap(info.getmIcon()), 0.06f, 0.88f));
        // The last row's divider is made invisible (4) rather than gone, so it still takes up its
        // space.
        if (position == getItemCount() - 1) {
            holder.mDivider.setVisibility(4);
        } else {
            holder.mDivider.setVisibility(0);
        }
    }

    /**
     * Returns the live list, which moveToFront reorders.
     */
    public List<String> getPackageNames() {
        return this.packageNames;
    }

    private void reloadItems(List<String> list) {
        if (list == null) {
            return;
        }
        this.packageNames = list;
        List<AppInfo> list2 = this.items;
        if (list2 != null) {
            list2.clear();
        }
        List<AppInfo> items2 = new ArrayList<>(list.size());
        // The first package is the current app; up to four of the following ones are listed.
        int minSize = Math.min(4, list.size() - 1);
        // Example: six packages give minSize 4 and rows from indexes 1 to 4. One package gives 0
        // and no rows, and an empty list gives -1 and no rows.
        for (int i = 1; i <= minSize; i++) {
            Optional<AppInfo> appInfo = DockStateManager.getInstance().getAppInfo(list.get(i));
            // Packages without an AppInfo are skipped, so fewer rows than minSize can result.
            if (appInfo.isPresent()) {
                items2.add(appInfo.get());
            }
        }
        this.items = items2;
        notifyDataSetChanged();
    }

    private void reportSwitch(String fromPackage, String toPackage, int statusCode) {
        // Dock state 2 reports with type 0 and state 3 with type 1. Any other state reports
        // nothing.
        if (DockStateManager.getInstance().getCurrentDockState().getDockStateValue() == 2) {
            ReportHelperForApps.reportAppSwitch(fromPackage, toPackage, 0, statusCode);
        }
        if (DockStateManager.getInstance().getCurrentDockState().getDockStateValue() == 3) {
            ReportHelperForApps.reportAppSwitch(fromPackage, toPackage, 1, statusCode);
        }
    }

    /**
     * An inner class, so it can use the adapter's context for its focus outline and dimensions.
     */
    public class AppListViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView mAppIcon;
        private TextView mAppText;
        private View mDivider;

        public AppListViewHolder(View itemView) {
            super(itemView);
            HwOutlineDrawable outlineDrawable = new HwFocusedOutlineDrawable(AppListAdapter.this.context, null, itemView, itemView, false);
            // The focus outline uses the card's default corner radius.
            outlineDrawable.setOutlineRadius(AppListAdapter.this.context.getResources().getDimensionPixelOffset(R.dimen.card_default_radius));
            itemView.setForeground(outlineDrawable);
            this.mAppIcon = (CircleImageView) itemView.findViewById(R.id.app_image);
            this.mAppText = (TextView) itemView.findViewById(R.id.app_text);
            this.mDivider = itemView.findViewById(R.id.divider);
        }
    }
}
