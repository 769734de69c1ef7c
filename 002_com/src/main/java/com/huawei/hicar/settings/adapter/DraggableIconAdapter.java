/*
 * Fills one page of a paged, draggable app grid. Each adapter always shows rows × columns cells
 * and reads its apps from a list starting at pageIndex × cells per page. Cells past the end of the
 * list become invisible placeholders with no long-click. onItemMove reorders that list in place
 * during a drag. setBackToCarInfo can replace the name and icon of one inner entry. setRecycleData
 * keeps the caller's list reference, so moves change the same list any other holder of that
 * reference sees.
 */
package com.huawei.hicar.settings.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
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

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.base.entity.ApplicationType;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.util.AppLaunchUtils;
import com.huawei.draleria.common.layout.CarAppLayoutAttr;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.settings.car.app.view.OnItemLongClickListener;
import com.huawei.hicar.theme.conf.ThemeContextHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 展示可拖拽图标的适配器类
 *
 */
public class DraggableIconAdapter extends RecyclerView.Adapter<DraggableIconAdapter.MyViewHolder> {
    private static final String TAG = "DraggableIconAdapter ";

    /**
     * Starts as an empty list until setRecycleData replaces it, so every cell is a placeholder
     * until data arrives.
     */
    private List<AppInfo> apps = new ArrayList<>(128);

    private OnItemLongClickListener onItemLongClickListener;

    private CarAppLayoutAttr layoutAttr;

    private int pageIndex;

    /**
     * Index in apps of this page's first cell.
     */
    private int itemOffset;

    private Optional<String> backToCarName = Optional.empty();

    private Optional<Drawable> backToCarIcon = Optional.empty();

    public DraggableIconAdapter(CarAppLayoutAttr attr, int index) {
        layoutAttr = attr;
        pageIndex = index;
        // Example: 4 rows, 5 columns and page 2 give an offset of 2 × 20 = 40.
        itemOffset = pageIndex * (layoutAttr.getRowNum() * layoutAttr.getColumnNum());
    }

    /**
     * 获取应用名称，回车机入口优先使用设置的名称
     *
     * @param item 应用信息
     * @return 应用名称
     */
    private String getAppName(AppInfo item) {
        // Only type-1 items can take the override. It needs an inner-app item with the
        // BackToCarPackage name and a present, non-empty name; getAppIcon only needs the icon to
        // be present.
        if (item.getType() != 1) {
            return item.getmName();
        }
        if (ApplicationType.INNER_APP == item.getBuilderState()
                && "BackToCarPackage".equals(item.getPackageName())
                && backToCarName.isPresent() && !TextUtils.isEmpty(backToCarName.get())) {
            return backToCarName.get();
        } else {
            return item.getmName();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        View rootView = holder.rootView;
        // The gutter and row gap are added to the cell size and then given back as padding, so the
        // content keeps the item size. A single-row grid gets no bottom gap.
        int marginRight = layoutAttr.getGutterSize();
        int marginBottom = 0;
        if (layoutAttr.getRowNum() > 1) {
            marginBottom = layoutAttr.getRowGap();
        }
        ViewGroup.LayoutParams rootLayoutParams = rootView.getLayoutParams();
        rootLayoutParams.width = layoutAttr.getItemWidth() + marginRight;
        rootLayoutParams.height = layoutAttr.getItemHeight() + marginBottom;
        rootView.setLayoutParams(rootLayoutParams);
        rootView.setPadding(0, 0, marginRight, marginBottom);
        TextView appNameText = holder.nameText;
        ViewGroup.LayoutParams nameLayoutParams = appNameText.getLayoutParams();
        if (nameLayoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) nameLayoutParams).topMargin = layoutAttr.getAppNameTextMarginTop();
            appNameText.setLayoutParams(nameLayoutParams);
        }
        appNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, layoutAttr.getAppNameTextSize());
        Paint.FontMetrics metrics = appNameText.getPaint().getFontMetrics();
        // The icon gets whatever item height is left after the name text and its top margin. For
        // example, item height 120, name height 30 and margin 6 leave a 84 px square icon.
        int nameTotalHeight = (int) (metrics.descent - metrics.ascent + metrics.leading + metrics.bottom)
                + holder.nameText.getPaddingTop() + holder.nameText.getPaddingBottom();
        int iconSize = layoutAttr.getItemHeight() - nameTotalHeight - layoutAttr.getAppNameTextMarginTop();
        ImageView iconImageView = holder.iconView;
        ViewGroup.LayoutParams iconLayoutParams = iconImageView.getLayoutParams();
        iconLayoutParams.width = iconSize;
        iconLayoutParams.height = iconSize;
        iconImageView.setLayoutParams(iconLayoutParams);
        boolean isPlaceholder = isPlaceholder(position);
        int currentPosition = position + itemOffset;
        // App
        if (!isPlaceholder && currentPosition < this.apps.size()) {
            AppInfo item = this.apps.get(currentPosition);
            iconImageView.setImageDrawable(getAppIcon(item));
            appNameText.setText(getAppName(item));
            rootView.setVisibility(View.VISIBLE);
            bindIconLayout(holder, item, iconSize);
        } else {
            // Placeholder
            rootView.setVisibility(View.INVISIBLE);
        }

        // The holder is stored under a fixed key on the item view, in addition to the plain tag
        // set in onCreateViewHolder.
        holder.itemView.setTag(-121, holder);
        // With no listener set, a recycled view's earlier long-click listener is left as it was.
        if (this.onItemLongClickListener != null) {
            if (isPlaceholder) {
                holder.itemView.setOnLongClickListener(null);
            } else {
                holder.itemView.setOnLongClickListener(this.onItemLongClickListener);
            }
        }
    }

    /**
     * 设置图标区域大小和角标
     *
     * @param holder 视图持有者
     * @param item 应用信息
     * @param size 图标尺寸
     */
    private void bindIconLayout(MyViewHolder holder, AppInfo item, int size) {
        ViewGroup.LayoutParams iconLayoutParams = (holder.iconContainer).getLayoutParams();
        // The icon container uses the layout's fixed icon size, not the size computed in
        // onBindViewHolder.
        iconLayoutParams.width = layoutAttr.getIconSize();
        iconLayoutParams.height = iconLayoutParams.width;
        (holder.iconContainer).setLayoutParams(iconLayoutParams);
        ImageView badgeImageView = holder.badgeView;
        // The badge is 40/128 of the icon size. Multiplying first keeps precision: size 84 gives
        // 3360/128 = 26.
        int badgeLen = 40 * size / 128;
        badgeImageView.getLayoutParams().height = badgeLen;
        badgeImageView.getLayoutParams().width = badgeLen;
        Drawable badgeIcon;
        // The badge drawable comes from the themed car context when there is one, otherwise from
        // the application resources; only type-6 items show it.
        Optional<Context> context = AppLaunchUtils.getCarContext();
        if (!context.isPresent()) {
            badgeIcon = CarApplication.e().getDrawable(R.drawable.ic_phone_missed_default);
        } else {
            badgeIcon = ThemeContextHelper.getThemeContext(context.get()).getDrawable(R.drawable.ic_phone_home);
        }
        if (item.getType() == 6) {
            badgeImageView.setImageDrawable(badgeIcon);
        } else {
            badgeImageView.setImageDrawable(null);
        }
    }

    public boolean isPlaceholder(int position) {
        // Example: 45 apps and offset 40 make position 5 a placeholder, since 45 >= 45.
        return position + itemOffset >= apps.size();
    }

    /**
     * 设置回车机入口的名称和图标
     *
     * @param name 回车机名称
     * @param icon 图标
     */
    public void setBackToCarInfo(Optional<String> name, Optional<Drawable> icon) {
        backToCarName = name;
        backToCarIcon = icon;
        notifyDataSetChanged();
    }

    /**
     * 获取应用图标，回车机入口优先使用设置的图标
     *
     * @param item 应用信息
     * @return 图标的drawable
     */
    private Drawable getAppIcon(AppInfo item) {
        if (item.getType() != 1) {
            return item.getmIcon();
        }
        if (ApplicationType.INNER_APP == item.getBuilderState()
                && "BackToCarPackage".equals(item.getPackageName()) && backToCarIcon.isPresent()) {
            return backToCarIcon.get();
        } else {
            return item.getmIcon();
        }
    }

    @Override
    public int getItemCount() {
        // Always a full page, so the last page is padded with placeholders.
        return layoutAttr.getColumnNum() * layoutAttr.getRowNum();
    }

    public boolean onItemMove(int from, int to) {
        int fromPosition = from + itemOffset;
        int toPosition = to + itemOffset;
        // Page-relative positions are checked against the page size first, then absolute positions
        // against the list, so a drag to or from a placeholder is rejected.
        if (from >= getItemCount() || to >= getItemCount()) {
            DraleRiaLog.warn(TAG, "move pos overflow,, fromPos=" + from + "toPos=" + to + ",pageIdx=" + pageIndex);
            return false;
        } else if (fromPosition >= apps.size() || toPosition >= apps.size()) {
            DraleRiaLog.warn(TAG, "move from/to place holder" + ", fromPos=" + from + "toPos=" + to + ",pageIdx=" + pageIndex
                    + ",itemOffset=" + itemOffset + "appSize=" + apps.size());
            return false;
        }
        AppInfo moveItem = this.apps.get(fromPosition);
        // Shifting the items between the two positions by one works like a remove and an insert.
        // Example with offset 0, moving 2 to 5: items 3, 4 and 5 move to 2, 3 and 4, then the
        // moved item lands at 5.
        if (fromPosition > toPosition) {
            for (int i = fromPosition; i > toPosition; i--) {
                this.apps.set(i, this.apps.get(i - 1));
            }
        } else {
            for (int i = fromPosition; i < toPosition; i++) {
                this.apps.set(i, this.apps.get(i + 1));
            }
        }
        this.apps.set(toPosition, moveItem);
        // The adapter is notified with page-relative positions, because it only knows this page's
        // cells.
        notifyItemMoved(from, to);
        return true;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.onItemLongClickListener = listener;
    }

    /**
     * 设置界面数据
     *
     * @param data 界面数据对象
     */
    public void setRecycleData(List<AppInfo> data) {
        // Null data is ignored and the previous list stays in place.
        if (data == null) {
            Log.i(TAG, "setGridData objects null");
            return;
        }
        this.apps = data;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (parent != null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hw_icon_app_item, parent, false);
        } else {
            // parent为空时使用空视图
            view = new View(CarApplication.e());
        }
        MyViewHolder myViewHolder = new MyViewHolder(view, pageIndex);
        view.setTag(myViewHolder);
        return myViewHolder;
    }

    /**
     * ViewHolder类
     *
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private View rootView;

        private TextView nameText;

        private ImageView iconView;

        private int pageIndex;

        private RelativeLayout iconContainer = null;

        private ImageView badgeView = null;

        /**
         * Looks up the cell's child views by id once, and keeps the creating adapter's page index,
         * which getPageIndex exposes.
         */
        MyViewHolder(View itemView, int pageIndex) {
            super(itemView);
            this.rootView = itemView.findViewById(R.id.app_icon_container);
            this.nameText = (TextView) itemView.findViewById(R.id.icon_app_name);
            this.iconView = (ImageView) itemView.findViewById(R.id.icon_app_icon);
            this.pageIndex = pageIndex;
            this.iconContainer = (RelativeLayout) itemView.findViewById(R.id.icon_app_icon_container);
            this.badgeView = (ImageView) itemView.findViewById(R.id.icon_app_badge);
        }

        public ImageView getIconView() {
            return iconView;
        }

        public int getPageIndex() {
            return this.pageIndex;
        }
    }
}
