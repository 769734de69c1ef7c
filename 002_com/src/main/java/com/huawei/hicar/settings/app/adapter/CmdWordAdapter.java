/*
 * Adapts the word list of a CmdWordConfig to a RecyclerView, one chip per word, using the opt or
 * plain item layout depending on isOpt. The words are copied once in the constructor, so later
 * changes to the config do not appear. Binding sets each chip's start and end margins from its
 * position: the row gets edgeMargin plus startPadding at its outer ends and innerMargin between
 * chips. Configs of type 2 instead get a distinct background, plain edgeMargin on both sides and
 * no extra padding.
 */
package com.huawei.hicar.settings.app.adapter;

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

import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.hicar.settings.app.model.CmdWordConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 命令词适配器
 *
 */
public class CmdWordAdapter extends RecyclerView.Adapter<CmdWordAdapter.WordViewHolder> {
    private List<String> words = new ArrayList(3);
    private Context context;
    private boolean isOpt;
    /**
     * innerMargin and edgeMargin stay 0 when the constructor gets a null context.
     */
    private int innerMargin;
    private int edgeMargin;
    /**
     * Set only through setExtraOffset and added to the outer edge margins; it is 0 until that
     * call.
     */
    private int startPadding;
    private CmdWordConfig cmdWordConfig;
    /**
     * Taken from the config and returned for every position, so all rows share one view type.
     */
    private int viewType;

    public CmdWordAdapter(Context context, CmdWordConfig config, boolean isOpt) {
        this.context = context;
        this.isOpt = isOpt;
        if (context != null) {
            this.innerMargin = context.getResources().getDimensionPixelSize(R.dimen.setting_dp6);
            this.edgeMargin = context.getResources().getDimensionPixelSize(R.dimen.setting_dp10);
        }
        if (config != null) {
            this.cmdWordConfig = config;
            // With a null config, the word list stays empty and getItemCount returns 0.
            this.viewType = config.getType();
            this.words.clear();
            this.words.addAll(config.getWords());
        }
    }

    private void checkStartMargin(WordViewHolder holder, int offset) {
        ViewGroup.LayoutParams layoutParams = holder.itemLayout.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            params.setMarginStart(offset);
            holder.itemLayout.setLayoutParams(params);
        }
    }

    /**
     * For example, with edgeMargin 20, innerMargin 12 and padding 8, three words get start/end
     * margins of 28/12, 12/12 and 12/28. A single word gets 28/28.
     */
    private void updateItemMargins(WordViewHolder holder, int itemPosition) {
        if (this.words.size() == 1) {
            checkStartMargin(holder, this.edgeMargin + this.startPadding);
            checkEndMargin(holder, this.edgeMargin + this.startPadding);
        } else if (itemPosition == 0) {
            checkStartMargin(holder, this.edgeMargin + this.startPadding);
            checkEndMargin(holder, this.innerMargin);
        } else if (itemPosition == this.words.size() - 1) {
            checkStartMargin(holder, this.innerMargin);
            checkEndMargin(holder, this.edgeMargin + this.startPadding);
        } else {
            checkStartMargin(holder, this.innerMargin);
            checkEndMargin(holder, this.innerMargin);
        }
    }

    private void checkEndMargin(WordViewHolder holder, int offset) {
        ViewGroup.LayoutParams layoutParams = holder.itemLayout.getLayoutParams();
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layoutParams;
            params.setMarginEnd(offset);
            holder.itemLayout.setLayoutParams(params);
        }
    }

    @Override
    public void onBindViewHolder(WordViewHolder wordViewHolder, int i) {
        // Rejects a missing holder, an empty list, or an item layout that lacks either view, so
        // the lookups below cannot hit null.
        if (wordViewHolder == null || this.words.size() == 0
                || wordViewHolder.wordText == null || wordViewHolder.itemLayout == null) {
            DraleRiaLog.error("CmdWordAdapter ", "onBindViewHolder holder is null or data size is 0");
            return;
        }
        // Uses the holder's layout position rather than the index passed in.
        int adapterPosition = getHolderPosition(wordViewHolder);
        updateItemMargins(wordViewHolder, adapterPosition);
        wordViewHolder.itemLayout.setVisibility(0);
        // Type 2 overrides the margins just computed with plain edgeMargin on both sides.
        if (this.cmdWordConfig != null && this.cmdWordConfig.getType() == 2) {
            wordViewHolder.itemLayout.setBackgroundResource(R.drawable.settings_cmd_word_bg_third);
            checkStartMargin(wordViewHolder, this.edgeMargin);
            checkEndMargin(wordViewHolder, this.edgeMargin);
        }
        if (adapterPosition < this.words.size()) {
            String str = this.words.get(adapterPosition);
            // An empty word leaves the holder's previous text and tag unchanged, which can carry
            // over text from a recycled view.
            if (!TextUtils.isEmpty(str)) {
                // Removes any compound drawable and its padding, so the chip shows text only.
                wordViewHolder.wordText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
                wordViewHolder.wordText.setCompoundDrawablePadding(0);
                wordViewHolder.wordText.setText(str);
                // The word is stored as the item view's tag.
                wordViewHolder.itemView.setTag(str);
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.words.size();
    }

    @Override
    public int getItemViewType(int position) {
        return this.viewType;
    }

    @NonNull
    @Override
    public WordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        View view = LayoutInflater.from(this.context).inflate(this.isOpt
                ? R.layout.settings_app_cmdword_item_opt : R.layout.settings_app_cmdword_item, parent, false);
        return new WordViewHolder(view);
    }

    private int getHolderPosition(RecyclerView.ViewHolder holder) {
        return holder.getLayoutPosition();
    }

    /**
     * Must run before rows are bound, because no notify call follows. For type 2 configs the
     * padding is forced to 0, matching the plain edgeMargin those rows use.
     */
    public void setExtraOffset(int padding) {
        if (this.cmdWordConfig == null || this.cmdWordConfig.getType() != 2) {
            this.startPadding = padding;
        } else {
            this.startPadding = 0;
        }
    }

    /**
     * Both views are looked up by id and may be null if the inflated layout lacks them;
     * onBindViewHolder checks for that.
     */
    static class WordViewHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        TextView wordText;

        WordViewHolder(View itemView) {
            super(itemView);
            this.itemLayout = (LinearLayout) itemView.findViewById(R.id.cmd_word_layout);
            this.wordText = (TextView) itemView.findViewById(R.id.cmd_word);
        }
    }
}
