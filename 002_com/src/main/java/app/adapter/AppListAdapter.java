/*
 * Shows up to four apps in a RecyclerView, built from a list of package names whose first entry is
 * left out, with each name resolved to an AppInfo through CarDefaultAppManager. A click only
 * records the holder's position, marks a click as pending and closes AppListWindow.
 * handleItemClick then launches the recorded app, moves its package to the front of the package
 * list, reports the switch and rebuilds the items. The list given to the constructor is kept and
 * changed in place, so it must support add and remove. calculateItemWidth sizes the list from the
 * widest title, measured with one reused text view.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.R;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.report.helper.ReportHelperForApps;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.display6.CarDisplayUtils;

public class AppListAdapter
    extends RecyclerView.Adapter<AppListAdapter.AppViewHolder>
    implements View.OnClickListener {
  private Context context;

  private List<String> packageNames;

  private List<AppInfo> apps;

  /**
   * Created on the first call to measureTextWidth and reused for every later measurement, together
   * with measureSpec.
   */
  private TextView measureView;

  private int measureSpec;

  /**
   * Written by onClick and read by handleItemClick only while clickPending is true.
   */
  private int selectedPosition;

  public class AppViewHolder extends RecyclerView.ViewHolder {
    private TextView title;
    private ImageView icon;
    private View divider;

    public AppViewHolder(View view){
      super(view);
      // Draws a rounded focus outline over the item as its foreground, with the radius taken from
      // a dimension resource.
      HwOutlineDrawable mOutline =
          new HwFocusedOutlineDrawable(context, null, view, view, false);
      mOutline.setOutlineRadius(
          context.getResources().getDimensionPixelOffset(R.dimen.car_palette_other_app_radius));
      view.setForeground(mOutline);
      icon = view.findViewById((R.id.view_other_app_icon));
      title = view.findViewById(R.id.txt_other_appname);
      divider = view.findViewById(R.id.zero_screen_other_app_divider);
    }

    public ImageView getIcon() {
      return icon;
    }

    public TextView getTitle() {
      return title;
    }

    public View getDivider() {
      return divider;
    }
  }

  public List<String> getPackageNames() {
    return packageNames;
  }

  /**
   * Set by onClick and cleared only in the launch branch of handleItemClick.
   */
  private boolean clickPending = false;
  private int launchSource;

  public AppListAdapter(Context context, List<String> packages, int launchSource){
    this.context = context;
    this.packageNames = packages;
    this.launchSource = launchSource;
    updateApps(packages);
  }

  /**
   * Measures with an UNSPECIFIED spec in both directions, so the view reports the text's natural
   * width rather than a width limited by a parent.
   */
  private int measureTextWidth(String text) {
    if (measureView == null) {
      measureView = new HwTextView(context);
      measureView.setLayoutParams(
          new LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      measureView.setTextSize(
          TypedValue.COMPLEX_UNIT_PX,
          context.getResources().getDimensionPixelSize(R.dimen.dock_style_left_tv_startup_size));
      measureSpec =
          View.MeasureSpec.makeMeasureSpec(
              0, View.MeasureSpec.UNSPECIFIED);
    }
    measureView.setText(text);
    measureView.measure(measureSpec, measureSpec);
    return (int) Math.ceil(measureView.getMeasuredWidth());
  }

  /**
   * Dock state 2 reports with mode 0 and state 3 with mode 1; any other state reports nothing.
   */
  private void reportLaunch(String fromPkg, String toPkg, int success) {
    if (DockStateManager.getInstance().getCurrentDockState().getDockStateValue()
        == 2) {
      ReportHelperForApps.reportAppChange(fromPkg, toPkg, 0, success);
    }
    if (DockStateManager.getInstance().getCurrentDockState().getDockStateValue()
        == 3) {
      ReportHelperForApps.reportAppChange(fromPkg, toPkg, 1, success);
    }
  }

  /**
   * A null list changes nothing. For [cur, a, b, c, d, e], maxCount is min(4, 5) = 4, so a to d
   * are resolved and e is dropped. One entry gives 0 and an empty list gives -1, and either way no
   * items result. Names that do not resolve are skipped, so item positions need not match package
   * indexes.
   */
  private void updateApps(List<String> targetApps) {
    if (targetApps == null) {
      return;
    }
    packageNames = targetApps;
    if (apps != null) {
      apps.clear();
    }
    List<AppInfo> list = new ArrayList<>(targetApps.size());
    // the first entry is the current app, so listing starts at index 1
    int maxCount = Math.min(4, targetApps.size() - 1);
    for (int i = 1; i <= maxCount; ++i) {
      Optional<AppInfo> appInfo =
          CarDefaultAppManager.getInstance().getAppByPackageName(targetApps.get(i));
      if (appInfo.isPresent()) {
        list.add(appInfo.get());
      }
    }
    apps = list;
    // Rebinds every item, because the whole list may have changed.
    notifyDataSetChanged();
  }

  /**
   * Example: if the widest title is 180 and the cap is 160, width becomes 160. With divider height
   * 1 and divider weight 2, (1 + 2) * 2 = 6; adding margin 8 and padding 4 gives 178. The sum is
   * taken as a double and cast to int once.
   */
  public int calculateItemWidth() {
    int width = 0;
    for (AppInfo appInfo : apps) {
      // skip null entries
      if (appInfo == null) {
        continue;
      }
      int currentWidth = measureTextWidth(appInfo.getmName());
      if (width < currentWidth) {
        width = currentWidth;
      }
    }
    int textMaxWidth = context.getResources().getDimensionPixelSize(R.dimen.other_app_title_width);
    if (width >= textMaxWidth) {
      width = textMaxWidth;
    }

    width =
        width
            + (int)
                ((Math.ceil(context.getResources().getDimension(R.dimen.dividing_line_height_new))
                            + Math.ceil(
                                context
                                    .getResources()
                                    .getDimension(R.dimen.dock_app_list_divider_layout_weight)))
                        * 2
                    + Math.ceil(context.getResources().getDimension(R.dimen.zero_screen_other_column_item_margin_top))
                    + Math.ceil(context.getResources().getDimension(R.dimen.top_title_padding_top)));
    return width;
  }

  public void handleItemClick() {
    // if find this item, then do default open;
    if (clickPending && selectedPosition >= 0 && selectedPosition < getItemCount()) {
      AppInfo app = apps.get(selectedPosition);
      // An app without an intent passes null on to the animation extras and to
      // startActivitySafely.
      Intent keyIntent = app.getIntent().orElse(null);
      AnimManager.getInstance().putDockAnimExtras(keyIntent, launchSource, app.getPackageName());
      int handleResult = CarDisplayUtils.startActivitySafely(context, keyIntent);
      String publishPackageName = app.getPackageName();
      // The clicked package is removed from the entries after index 0, the current app. After the
      // move to the front, the previous current app sits at index 1.
      packageNames.subList(1, packageNames.size()).remove(publishPackageName);
      packageNames.add(0, publishPackageName);
      if (packageNames.size() > 1) {
        reportLaunch(
            packageNames.get(1),
            publishPackageName,
            handleResult == 0 ? 0 : 1);
      }
      // Rebuilding from the new order drops the launched app, now at index 0, and puts the
      // previous current app first.
      updateApps(packageNames);
      clickPending = false;
    } else {
      DraleRiaLog.warn(
          "AppListAdapter ", "not click to close or position is not valid." );
      if (clickPending) {
        // A pending click with no valid position is reported as a failed launch with no packages.
        reportLaunch(null, null, 1);
      }
    }
  }

  @Override
  public void onBindViewHolder(AppViewHolder holder, int position) {
    if (position >= getItemCount()) {
      DraleRiaLog.warn(
          "AppListAdapter ", "position is not valid.");
      return;
    }
    AppInfo mainApp = apps.get(position);
    holder.getTitle().setText(mainApp.getmName());
    holder.getIcon().setScaleType(ImageView.ScaleType.CENTER_CROP);
    final Bitmap bitmap = DrawableUtil.drawableToBitmap(mainApp.getmIcon());
    holder.getIcon().setImageBitmap(bitmap);
    // INVISIBLE rather than GONE keeps the last item the same size as the others.
    if (position == getItemCount() - 1) {
      holder.getDivider().setVisibility(View.INVISIBLE);
    } else {
      holder.getDivider().setVisibility(View.VISIBLE);
    }
  }

  @Override
  public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view =
        LayoutInflater.from(context).inflate(R.layout.draleria_other_app_container, parent, false);

    AppViewHolder viewHolder = new AppViewHolder(view);
    // One listener serves every item; the holder stored as the tag lets onClick find the position.
    view.setOnClickListener(this);
    view.setTag(viewHolder);
    return viewHolder;
  }

  @Override
  public void onClick(View v) {
    if (v == null) {
      DraleRiaLog.warn(
          "AppListAdapter ", " view is null");
      return;
    }
    Object tag = v.getTag();
    DraleRiaLog.info(
        "AppListAdapter ", "onClick tag=" + tag);
    if (!(tag instanceof AppViewHolder)) {
      return;
    }
    AppViewHolder holder = (AppViewHolder) tag;
    // Nothing is launched here; the launch waits for handleItemClick.
    selectedPosition = holder.getAdapterPosition();
    clickPending = true;
    AppListWindow.getInstance().close();
  }

  @Override
  public int getItemCount() {
    return apps == null ? 0 : apps.size();
  }
}
