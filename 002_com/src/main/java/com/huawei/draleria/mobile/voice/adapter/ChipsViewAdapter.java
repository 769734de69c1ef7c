/*
 * Shows the chip texts of one RalroZaEntry in a RecyclerView, with margins that depend on where
 * each chip sits in the row. The entry's items are copied into the adapter's own list when it is
 * constructed, so later changes to the entry are not shown. Every row reports the entry's position
 * as its view type. An entry whose position is 2 is laid out differently: each chip gets a
 * background and only the edge spacing on both sides, and setExtraMargin is ignored. Clicks reach
 * the listener only through the String tag that binding stores on each item view.
 */
package com.huawei.draleria.mobile.voice.adapter;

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

import app.font.FontScaleUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.voice.entry.RalroZaEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for a row of tip chips taken from one RalroZaEntry. Each chip's text is passed to the
 * click listener.
 */
public class ChipsViewAdapter extends RecyclerView.Adapter<ChipsViewAdapter.ChipViewHolder> {
    /**
     * The capacity of 3 is only an initial size hint; the list grows to hold however many items
     * the entry has.
     */
    private List<String> chips = new ArrayList<>(3);
    private Context context;
    /**
     * All three spacings are in pixels. The edge and inner spacings stay 0 when the adapter is
     * built with a null context.
     */
    private int edgeSpacing;
    private int extraMargin;
    private int innerSpacing;
    private OnChipsItemClickListener itemClickListener;
    private RalroZaEntry tipsEntry;
    /**
     * Taken from entry.getPosition(), so it stays 0 when the entry is null.
     */
    private int viewType;

    public interface OnChipsItemClickListener {
        void onItemClick(View view, String content, RalroZaEntry ralroZaEntry);
    }

    public ChipsViewAdapter(Context context, RalroZaEntry entry) {
        this.context = context;
        if (context != null) {
            this.innerSpacing = context.getResources().getDimensionPixelSize(R.dimen.chips_view_adapter_inner_spacing);
            this.edgeSpacing = context.getResources().getDimensionPixelSize(R.dimen.chips_view_adapter_edge_spacing);
        }
        if (entry != null) {
            this.tipsEntry = entry;
            this.viewType = entry.getPosition();
            this.chips.clear();
            this.chips.addAll(entry.getItems());
        }
    }

    private void dispatchItemClick(View view) {
        Object item;
        // The tag is a String only for chips with non-empty text, so clicking an empty chip or a
        // view without a tag does nothing.
        if (this.itemClickListener != null && view != null && (item = view.getTag()) instanceof String) {
            this.itemClickListener.onItemClick(view, (String) item, this.tipsEntry);
        }
    }

    private void setStartMargin(ChipViewHolder holder, int startMarginValue) {
        // If the container's parent does not use RelativeLayout params, the margin is silently
        // left unchanged.
        ViewGroup.LayoutParams params = holder.container.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).setMarginStart(startMarginValue);
            holder.container.setLayoutParams(params);
        }
    }

    private void setEndMargin(ChipViewHolder holder, int endMarginValue) {
        ViewGroup.LayoutParams params = holder.container.getLayoutParams();
        if (params instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) params).setMarginEnd(endMarginValue);
            holder.container.setLayoutParams(params);
        }
    }

    @Override
    public void onBindViewHolder(ChipViewHolder holder, int position) {
        // Binding stops early if the list is empty or a view is missing, which leaves the holder
        // showing whatever it was last bound to.
        if (holder == null || this.chips.size() == 0 || holder.label == null || holder.container == null) {
            DraleRiaLog.error("ChipsViewAdapter ", "onBindViewHolder holder is null or data size is 0");
            return;
        }
        // The holder's layout position is used instead of the position argument.
        int currentPosition = getItemPosition(holder);
        // Outer chips get the edge spacing plus extra margin, inner sides the spacing between chips.
        if (this.chips.size() == 1) {
            setStartMargin(holder, this.edgeSpacing + this.extraMargin);
            setEndMargin(holder, this.edgeSpacing + this.extraMargin);
        } else if (currentPosition == 0) {
            setStartMargin(holder, this.edgeSpacing + this.extraMargin);
            setEndMargin(holder, this.innerSpacing);
        } else if (currentPosition == this.chips.size() - 1) {
            setStartMargin(holder, this.innerSpacing);
            setEndMargin(holder, this.edgeSpacing + this.extraMargin);
        } else {
            setStartMargin(holder, this.innerSpacing);
            setEndMargin(holder, this.innerSpacing);
        }
        holder.container.setVisibility(View.VISIBLE);
        // For an entry at position 2, this replaces the margins set above with edgeSpacing on both
        // sides and adds the chip background.
        if (!(this.tipsEntry == null || this.tipsEntry.getPosition() != 2)) {
            holder.container.setBackgroundResource(R.drawable.chips_view_adapter_drawable);
            setStartMargin(holder, this.edgeSpacing);
            setEndMargin(holder, this.edgeSpacing);
        }
        String content = this.chips.get(currentPosition);
        // Null or empty text is still set on the label, and the tag is cleared so a recycled view
        // cannot report the previous chip's text when clicked.
        if (TextUtils.isEmpty(content)) {
            holder.label.setText(content);
            holder.itemView.setTag(null);
            return;
        }
        // Removes any compound drawables and their padding from the label before showing non-empty
        // text.
        holder.label.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
        holder.label.setCompoundDrawablePadding(0);
        holder.label.setText(content);
        holder.itemView.setTag(content);
    }

    @Override
    @NonNull
    public ChipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.chips_view_adapter_layout, parent, false);
        ChipViewHolder chipViewHolder = new ChipViewHolder(view);
        // The listener is attached once per created view and reads the tag when the click happens,
        // so it follows whatever chip the view is currently bound to.
        view.setOnClickListener(clickedView -> dispatchItemClick(clickedView));
        return chipViewHolder;
    }

    /**
     * Takes effect at the next bind. For an entry at position 2, the value is forced to 0.
     */
    public void setExtraMargin(int extraMargin) {
        RalroZaEntry ralroZaEntry = this.tipsEntry;
        if (ralroZaEntry == null || ralroZaEntry.getPosition() != 2) {
            this.extraMargin = extraMargin;
        } else {
            this.extraMargin = 0;
        }
    }

    private int getItemPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();
    }

    public RalroZaEntry getTipsEntry() {
        return this.tipsEntry;
    }

    @Override
    public int getItemCount() {
        return this.chips.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every item returns the same type, so all chips in one adapter share one kind of view.
        return this.viewType;
    }

    public void setOnItemClickListener(OnChipsItemClickListener listener) {
        this.itemClickListener = listener;
    }

    static class ChipViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        TextView label;

        ChipViewHolder(View itemView) {
            super(itemView);
            this.container = (LinearLayout) itemView.findViewById(R.id.chips_view_adapter_container);
            this.label = (TextView) itemView.findViewById(R.id.chips_view_adapter_label);
            // When the system font scale is above 1.75, the label's text is scaled at 1.75
            // instead.
            if (FontScaleUtils.getFontScale() > 1.75f) {
                FontScaleUtils.setScaledTextSize(this.label, 1.75f);
            }
        }
    }
}
