/*
 * Lays out one page of a paged launcher icon grid in a RecyclerView, binding AppInfo entries from
 * a list that holds every page's entries. Each adapter always reports rows × columns cells and
 * maps a cell to list index position + itemOffset. Cells past the end of the list are
 * placeholders: their drag handle is hidden and they get no long-click listener. onBindViewHolder
 * sizes each cell from CarAppLayoutAttr, then fills the name, icon and play badge, swapping in the
 * back-to-car name and icon when they are set. moveItem reorders the held list in place, so
 * setGridData must have supplied that list first.
 */
package app.launcher.grid;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.router.UiHelper;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.ApplicationType;
import com.huawei.draleria.common.layout.CarAppLayoutAttr;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.settings.car.app.view.OnItemLongClickListener;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.display6.CarDisplayUtils;

public class DraggableIconAdapter extends RecyclerView.Adapter<DraggableIconAdapter.IconViewHolder> {
    /**
     * Index in the list of this page's first cell; for example, 4 rows × 6 columns on page 2 gives
     * 2 × 24 = 48.
     */
    private int itemOffset;

    private int pageIndex;

    /**
     * Replaced by the caller's list in setGridData; moveItem edits whichever list is held here, so
     * the caller's list changes as well.
     */
    private List<AppInfo> items = new ArrayList<>(128);

    private OnItemLongClickListener longClickListener;

    private CarAppLayoutAttr layoutAttr;

    /**
     * When present, these replace the stored name and icon of the back-to-car entry during
     * binding; they are set through setBackToCarInfo.
     */
    private Optional<String> backToCarName = Optional.empty();

    private Optional<Drawable> backToCarIcon = Optional.empty();

    public DraggableIconAdapter(CarAppLayoutAttr attr, int pageIdx) {
        layoutAttr = attr;
        pageIndex = pageIdx;
        itemOffset = pageIdx * (layoutAttr.getRowNum() * layoutAttr.getColumnNum());
    }

    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent the holder wraps a plain View built from the application context,
        // which has none of the item_app child views.
        View view;
        if (parent != null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false);
        } else {
            view = new View(CarApplication.getAppContext());
        }
        IconViewHolder holder = new IconViewHolder(view, pageIndex);
        // The holder is kept as the view's tag so code that holds only the view can reach it.
        view.setTag(holder);

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
        int gutter = layoutAttr.getGutterSize();

        View dragHandle = holder.dragHandle;
        // Only grids with more than one row get the row gap as bottom space; the handle is
        // enlarged by the gutter and the gap and padded by the same amounts, so the content inside
        // keeps the item size.
        int paddingTop = layoutAttr.getRowNum() > 1
                ? layoutAttr.getRowGap() : 0;
        UiHelper.setSize(dragHandle, layoutAttr.getItemWidth() + gutter, layoutAttr.getItemHeight() + paddingTop);
        dragHandle.setPadding(0, 0, gutter, paddingTop);

        TextView tv = holder.nameView;
        int topDelta = layoutAttr.getAppNameTextMarginTop();
        UiHelper.setMargins(tv, 0, topDelta, 0, 0);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, layoutAttr.getAppNameTextSize());
        Paint textPaint = tv.getPaint();
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // Line height comes from the font metrics plus the name view's vertical padding; the icon
        // gets what is left of the item height after this and the name's top margin, e.g. 120 - 30
        // - 6 = 84.
        int textHeight = (int) (fontMetrics.descent - fontMetrics.ascent
                + fontMetrics.leading + fontMetrics.bottom);
        textHeight += holder.nameView.getPaddingTop();
        textHeight += holder.nameView.getPaddingBottom();
        int iconSize = layoutAttr.getItemHeight() - textHeight - topDelta;

        ImageView badgeView = holder.badgeView;
        UiHelper.setSize(badgeView, iconSize, iconSize);

        // isPlaceholder adds itemOffset itself, so it is called with the page-local position
        // before position is shifted to a list index on the next line.
        boolean isPlace = isPlaceholder(position);
        position += itemOffset;
        if (isPlace || position >= items.size()) {
            dragHandle.setVisibility(View.GONE);
        } else {
            AppInfo info = items.get(position);

            Drawable icon = resolveIcon(info);
            badgeView.setImageDrawable(icon);
            tv.setText(resolveName(info));
            dragHandle.setVisibility(View.VISIBLE);
            bindIcon(holder, info, iconSize);
        }
        holder.itemView.setTag(-121, holder);
        // Holders are recycled, so the listener is cleared explicitly on placeholders; otherwise a
        // placeholder could keep the listener from an earlier binding.
        if (longClickListener != null && !isPlace) {
            holder.itemView.setOnLongClickListener(longClickListener);
        } else {
            holder.itemView.setOnLongClickListener(null);
        }
    }

    /**
     * The back-to-car icon is used whenever it is present, while resolveName also requires the
     * substitute name to be non-empty, so an empty name keeps the stored one.
     */
    private Drawable resolveIcon(AppInfo appInfo) {
        Drawable icon = appInfo.getmIcon();
        if (isBackToCarItem(appInfo) && backToCarIcon.isPresent()) {
            icon = backToCarIcon.get();
        }
        return icon;
    }

    private String resolveName(AppInfo appInfo) {
        String name = appInfo.getmName();
        if (isBackToCarItem(appInfo) && backToCarName.isPresent() &&
                !TextUtils.isEmpty(backToCarName.get())) {
            name = backToCarName.get();
        }
        return name;
    }

    private void bindIcon(IconViewHolder holder, AppInfo info, int iconHeight) {
        ViewGroup.LayoutParams lp = holder.iconContainer.getLayoutParams();
        lp.height = lp.width = layoutAttr.getIconSize();
        holder.iconContainer.setLayoutParams(lp);
        // The multiplication runs first in integer math: an icon height of 96 gives 96 × 40 / 128
        // = 30 px for the play badge.
        int playIconSize = iconHeight * 40 / 128;
        ImageView appIconView = holder.iconView;
        appIconView.getLayoutParams().height = playIconSize;
        appIconView.getLayoutParams().width = playIconSize;
        Optional<Context> displayCtx = CarDisplayUtils.getCarDisplayContext();
        // Uses the car display's drawable when a display context exists and falls back to the
        // application context's arrow drawable otherwise.
        Drawable drawable = !displayCtx.isPresent()
                ? CarApplication.getAppContext().getDrawable(R.drawable.ic_function_playing_arrow_left)
                : displayCtx.get().getDrawable(R.drawable.brop_icon_play);
        // 类型6的条目显示播放图标
        if (info.getType() == 6) {
            appIconView.setVisibility(View.VISIBLE);
            appIconView.setImageDrawable(drawable);
        } else {
            appIconView.setImageDrawable(null);
            appIconView.setVisibility(View.GONE);
        }
    }

    /**
     * Matches only an inner app of type 1 whose package name is exactly "BackToCarPackage".
     */
    private boolean isBackToCarItem(AppInfo info) {
        return (info.getType() == 1
                && info.getBuilderState() == ApplicationType.INNER_APP
                && "BackToCarPackage".equals(info.getPackageName()));
    }

    /**
     * True for page-local positions whose list index (position + itemOffset) lies past the end of
     * items.
     */
    public boolean isPlaceholder(int position) {
        int doubleOffset = position + itemOffset;
        return doubleOffset >= items.size();
    }

    @Override
    public int getItemCount() {
        // Fixed cell count per page, independent of the list size, so the last page is filled out
        // with placeholders.
        return (layoutAttr.getColumnNum() * layoutAttr.getRowNum());
    }

    /**
     * 移动item
     *
     * @param fromPos 起始位置
     * @param toPos 目标位置
     *
     * @return true or false
     */
    public boolean moveItem(int fromPos, int toPos) {
        // Positions are checked first against the page size and then, after the offset, against
        // the list size; either failure logs and returns false without touching the list.
        int fromIndex = fromPos + itemOffset;
        int toIndex = toPos + itemOffset;

        if (fromPos >= getItemCount() || toPos >= getItemCount()) {
            DraleRiaLog.error("DraggableIconAdapter ",
                    "move pos overflow,, fromPos=" + fromPos + "toPos=" + toPos + ",pageIdx=" + pageIndex);
            return false;
        }
        if (fromIndex >= items.size() || toIndex >= items.size()) {
            DraleRiaLog.error("DraggableIconAdapter ",  "move from/to place holder, fromPos=" + fromPos + "toPos=" + toPos + ",pageIdx=" + pageIndex + ",itemOffset=" + itemOffset + "appSize=" + items.size());
            return false;
        }
        // Shifts the entries between the two indices one step toward fromIndex and puts the moved
        // entry into the gap. For fromIndex 2 and toIndex 5, entries 3–5 move to 2–4 and the old
        // entry 2 lands at 5. The adapter is then notified with the page-local positions.
        AppInfo temp = items.get(fromIndex);
        if (fromIndex > toIndex) {
            for (int k = fromIndex; k > toIndex; --k) {
                items.set(k, items.get(k - 1));
            }
        } else {
            for (int k = fromIndex; k < toIndex; ++k) {
                items.set(k, items.get(k + 1));
            }
        }
        items.set(toIndex, temp);

        notifyItemMoved(fromPos, toPos);
        return true;
    }

    /**
     * 设置回车Icon
     *
     * @param name 回车name
     * @param icon 回车Icon
     */
    public void setBackToCarInfo(Optional<String> name, Optional<Drawable> icon) {
        backToCarName = name;
        backToCarIcon = icon;
        // A full rebind lets visible back-to-car cells pick up the new name and icon.
        notifyDataSetChanged();
    }

    /**
     * 设置事件数据
     *
     * @param objects 数据
     */
    public void setGridData(List<AppInfo> objects) {
        // A null list is logged and ignored, leaving the previous list bound.
        if (objects == null) {
            DraleRiaLog.warn("DraggableIconAdapter ", "setGridData objects null");
            return;
        }
        this.items = objects;
        notifyDataSetChanged();
    }

    /**
     * Takes effect at the next binding of each cell; cells that are already bound keep their
     * previous listener.
     */
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public class IconViewHolder extends RecyclerView.ViewHolder {
        private View dragHandle;
        private TextView nameView;

        private ImageView badgeView;
        private RelativeLayout iconContainer = null;
        private ImageView iconView = null;
        /**
         * Page the holder was created for, copied from the adapter when the holder is made.
         */
        private int pageIndex;

        IconViewHolder(View view, int pageIndex) {
            super(view);
            dragHandle = view.findViewById(R.id.drag_handle);
            nameView = view.findViewById(R.id.app_name);
            badgeView = view.findViewById(R.id.app_over_desc);
            this.pageIndex = pageIndex;
            iconContainer = view.findViewById(R.id.app_icon_container);
            iconView = view.findViewById(R.id.play_icon);
        }

        public ImageView getBadgeView() {
            return badgeView;
        }

        public int getPageIndex() {
            return pageIndex;
        }
    }
}
