/*
 * Binds a list of SpinnerAdapterData entries to icon-and-title rows inflated from a layout id that
 * the caller supplies. The adapter copies the entries into its own list, can force a fixed width
 * on newly created rows, and is the click listener of every row. Each row's tag holds its holder,
 * so onClick can recover the adapter position and pass it to the registered item listener. The
 * setters for width, context and data call notifyDataSetChanged so that visible rows rebind.
 */
package com.huawei.draleria.mobile.split.cardview.applist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.view.OnRecyclerViewItemClickListener;
import com.huawei.draleria.deviceai.R;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * adapter of select app
 */
public class AppListIconAdapter extends RecyclerView.Adapter<AppListIconAdapter.AppIconHolder> implements View.OnClickListener {
    private static final String TAG = "AppListIconAdapter ";
    /**
     * The adapter's own list; the constructor and updateData copy entries into it instead of
     * keeping the caller's list.
     */
    private List<SpinnerAdapterData> dataList = new ArrayList<>(5);

    /**
     * Receives clicked positions; while it is null, clicks are logged but not forwarded.
     */
    private OnRecyclerViewItemClickListener itemClickListener;

    /**
     * Resolves the row background and the title colour; setContext can replace it.
     */
    private Context context;

    /**
     * -1 means the row keeps the width from its inflated layout; setItemWidth accepts only
     * positive values.
     */
    private int itemWidth = -1;

    @LayoutRes
    private int layoutResId;

    /**
     * view holder
     */
    static class AppIconHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        /**
         * The inflated layout must contain views with the ids icon and title, because
         * onBindViewHolder uses both fields without a null check.
         */
        AppIconHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
        }
    }

    /**
     * With a null list the adapter stays empty, but the layout id and the context are still
     * stored.
     */
    public AppListIconAdapter(List<SpinnerAdapterData> data, Context context, @LayoutRes int layoutId) {
        layoutResId = layoutId;
        this.context = context;
        if (data == null) {
            DraleRiaLog.error(TAG, "dataList null");
            return;
        }
        dataList.clear();
        dataList.addAll(data);
    }

    @Override
    public void onBindViewHolder(@NonNull AppIconHolder viewHolder, int position) {
        if (viewHolder == null) {
            DraleRiaLog.error(TAG, "onBindViewHolder::viewHolder null");
            return;
        }
        // The valid range is 0 to size-1. With an empty list the upper bound is -1, so every
        // position is rejected.
        if (position < 0 || position > dataList.size() - 1) {
            DraleRiaLog.error(TAG, "onBindViewHolder::the position is out of index, position: " + position);
            return;
        }
        SpinnerAdapterData item = dataList.get(position);
        if (item == null) {
            DraleRiaLog.error(TAG, "item null");
            return;
        }
        Drawable icon = item.getIcon();
        // If an item has no icon, the drawable of the recycled view is cleared.
        if (icon != null) {
            viewHolder.icon.setImageDrawable(icon);
        } else {
            viewHolder.icon.setImageDrawable(null);
        }
        String title = item.getTitle();
        // The colour is resolved from the current context on every bind, so a context given
        // through setContext takes effect when rows rebind.
        viewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.emui_color_text_primary));
        // An empty or null title hides the view but leaves its previous text in place.
        if (TextUtils.isEmpty(title)) {
            viewHolder.title.setVisibility(View.GONE);
        } else {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(title);
            // The alignment follows the default locale: RIGHT for right-to-left, LEFT otherwise.
            if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) {
                viewHolder.title.setGravity(Gravity.RIGHT);
            } else {
                viewHolder.title.setGravity(Gravity.LEFT);
            }
        }
    }

    @NonNull
    @Override
    public AppIconHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        if (viewGroup == null) {
            DraleRiaLog.error(TAG, "onCreateViewHolder::parent null");
            return null;
        }
        // Inflating with the parent but without attaching creates layout params, which the width
        // override below relies on.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
        view.setBackground(ContextCompat.getDrawable(context, R.drawable.selector_bg_select_apps));
        if (itemWidth != -1) {
            view.getLayoutParams().width = itemWidth;
        }
        // All rows share this adapter as their click listener; the tag set below lets onClick find
        // the row's holder.
        view.setOnClickListener(this);

        AppIconHolder iconHolder = new AppIconHolder(view);
        view.setTag(iconHolder);
        return iconHolder;
    }

    /**
     * The width is applied only in onCreateViewHolder, so rows that already exist keep their width
     * until they are created again.
     */
    public void setItemWidth(int width) {
        DraleRiaLog.d(TAG, "setItemWidth width = " + width);
        if (width <= 0) {
            DraleRiaLog.error(TAG, "error width");
            return;
        }
        itemWidth = width;
        notifyDataSetChanged();
    }

    /**
     * update list data
     */
    public void updateData(List<SpinnerAdapterData> list) {
        // The list is cleared first, so a null list leaves the adapter empty.
        dataList.clear();
        if (list != null) {
            dataList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * A null context is ignored and the previous one is kept.
     */
    public void setContext(Context context) {
        if (context == null) {
            DraleRiaLog.error(TAG, "context null");
            return;
        }
        this.context = context;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (dataList == null) {
            DraleRiaLog.error(TAG, "DataList null");
            return -1;
        }
        return dataList.size();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.error(TAG, "onClick::view is null");
            return;
        }
        Object tag = view.getTag();
        DraleRiaLog.d(TAG, "onClick::tag=" + tag);
        if (tag instanceof AppIconHolder) {
            // getAdapterPosition can return NO_POSITION (-1) while an update is pending; the range
            // check below filters that value out.
            int position = ((AppIconHolder) tag).getAdapterPosition();
            if (itemClickListener != null && position < dataList.size() && position >= 0) {
                itemClickListener.onItemClick(position);
            }

        } else {
            DraleRiaLog.error(TAG, "onClick::tag not instanceof AppIconHolder");
        }
    }

    /**
     * Returns the adapter's live list, not a copy; changes made through it are not announced to
     * the RecyclerView.
     */
    public List<SpinnerAdapterData> getDataList() {
        return dataList;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
