/*
 * Shows a short list of suggestion strings in a RecyclerView, copied once from the entry passed to
 * the constructor. Each row is inflated from one of two layouts, chosen by the compact flag. Each
 * row's container then gets start and end margins from its place in the list: the outer edges get
 * the edge margin plus the selected offset, and inner gaps get the start margin. When the entry's
 * position value is 2, rows get a gray background, both margins become the plain edge margin, and
 * setSelectedPosition stores zero.
 */
package app.ralroza;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.voice.entry.RalroZaEntry;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助建议适配器
 *
 */
public class RalroZaAdapter extends RecyclerView.Adapter<RalroZaAdapter.RalroZaViewHolder> {

    private Context context;
    /**
     * Stays empty when the constructor gets a null entry, so getItemCount then returns 0.
     */
    private List<String> items = new ArrayList<>(3);
    private boolean compactLayout;
    private RalroZaEntry tipsEntry;
    /**
     * Pixel gap between neighbouring rows; stays 0 when the context is null.
     */
    private int leftMargin;
    /**
     * Pixel gap at the list's outer edges; also 0 with a null context.
     */
    private int edgeMargin;

    /**
     * Added to the outer edge margin of the first and last rows; starts at 0 and changes only
     * through setSelectedPosition.
     */
    private int selectedPosition;
    /**
     * Returned as the view type for every row, so all rows share one type.
     */
    private int entryType;

    /**
     * RalroZaAdapter
     * @param context 上下文
     * @param tipsEntry 实体
     * @param compactLayout compactLayout
     */
    public RalroZaAdapter(Context context, RalroZaEntry tipsEntry,
                           boolean compactLayout) {
        this.context = context;
        this.compactLayout = compactLayout;
        if (context != null) {
            leftMargin = context.getResources().getDimensionPixelSize(R.dimen.mobile_cool_touch_margin_start);
            edgeMargin = context.getResources().getDimensionPixelSize(R.dimen.mobile_cool_touch_edge_dimen);
        }
        if (tipsEntry != null) {
            this.tipsEntry = tipsEntry;
            entryType = tipsEntry.getPosition();
            items.clear();
            // The strings are copied into this adapter's own list.
            items.addAll(tipsEntry.getItems());
        }
    }

    @NonNull
    @Override
    public RalroZaViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup,
                                                 int i) {
        // Compact mode uses the half-screen row layout; otherwise the floating row layout is used.
        int layoutId = compactLayout ? R.layout.half_screen_user_command_item : R.layout.float_user_command_item;
        View v = LayoutInflater.from(context)
                .inflate(layoutId, viewGroup, false);
        return new RalroZaViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RalroZaViewHolder holder, int position) {
        // Binding is skipped when the holder lacks its container or text view, or when there is
        // nothing to show.
        if (holder == null || items.size() == 0 || holder.textView == null || holder.container == null) {
            DraleRiaLog.error("CmdWordAdapter ", "onBindViewHolder holder is null or data size is 0");
            return;
        }
        // The holder's layout position, not the position argument, drives both the margins and the
        // text.
        final int realPosition = getPosition(holder);
        applyMargins(holder, realPosition);
        holder.container.setVisibility(View.VISIBLE);
        // For entry position 2 this replaces the margins just applied: both sides become the plain
        // edge margin, with no selected offset.
        if (tipsEntry != null && tipsEntry.getPosition() == 2) {
            holder.container.setBackgroundResource(R.drawable.float_command_background_gray);
            setStartMargin(holder, this.edgeMargin);
            setEndMargin(holder, this.edgeMargin);
        }
        if (realPosition >= items.size()) {
            return;
        }
        final String data = items.get(realPosition);
        // An empty string leaves the row visible without setting its text or tag.
        if (TextUtils.isEmpty(data)) {
            return;
        }
        // Clears any compound drawables and their padding before the text is set.
        holder.textView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        holder.textView.setCompoundDrawablePadding(0);
        holder.textView.setText(data);
        holder.itemView.setTag(data);
    }

    private int getPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();
    }

    /**
     * Example with three items, edgeMargin 16 and selectedPosition 4: row 0 gets start 20 and end
     * leftMargin; row 1 gets leftMargin on both sides; row 2 gets start leftMargin and end 20. A
     * single item gets 20 on both sides.
     */
    private void applyMargins(RalroZaViewHolder holder, int position) {
        // 根据位置设置不同的边距
        if (items.size() == 1) {
            setStartMargin(holder, edgeMargin + selectedPosition);
            setEndMargin(holder, edgeMargin + selectedPosition);
        } else if (position == 0) {
            setStartMargin(holder, edgeMargin + selectedPosition);
            setEndMargin(holder, leftMargin);
        } else if (position == items.size() - 1) {
            setStartMargin(holder, leftMargin);
            setEndMargin(holder, edgeMargin + selectedPosition);
        } else {
            setStartMargin(holder, leftMargin);
            setEndMargin(holder, leftMargin);
        }
    }

    /**
     * Has no effect unless the container's layout params are RelativeLayout params. The params are
     * set again so the new margin is applied.
     */
    private void setStartMargin(RalroZaViewHolder holder, int marginStart) {
        ViewGroup.LayoutParams params = holder.container.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).setMarginStart(marginStart);
            holder.container.setLayoutParams(params);
        }
    }

    private void setEndMargin(RalroZaViewHolder holder, int marginEnd) {
        ViewGroup.LayoutParams params = holder.container.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).setMarginEnd(marginEnd);
            holder.container.setLayoutParams(params);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return entryType;
    }

    /**
     * 设置选中位置
     * @param position 选中位置
     */
    public void setSelectedPosition(int position) {
        // For entry position 2 the offset is held at 0, matching the fixed margins used when
        // binding. The stored value only takes effect on the next bind.
        if (tipsEntry != null && tipsEntry.getPosition() == 2) {
            selectedPosition = 0;
            return;
        }
        selectedPosition = position;
    }

    /**
     * Caches the row's container and text view. Both stay null when the view is null or lacks
     * those ids, which onBindViewHolder checks.
     */
    static class RalroZaViewHolder extends RecyclerView.ViewHolder {

        LinearLayout container;
        TextView textView;

        RalroZaViewHolder(View itemView) {
            super(itemView);
            if (itemView == null) {
                return;
            }
            container = itemView.findViewById(R.id.command_container);
            textView = itemView.findViewById(R.id.command_word);
        }
    }
}
