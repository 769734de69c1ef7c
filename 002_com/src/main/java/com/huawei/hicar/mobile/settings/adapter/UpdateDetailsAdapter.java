/*
 * Shows a numbered list of update notes in a RecyclerView, with one text row for each string. The
 * constructor stores the context and the list. Inflation and binding read that list later, so any
 * change to the list shows up only after the RecyclerView rebinds.
 */
package com.huawei.hicar.mobile.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hicar.R;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.List;

/**
 * Description: adapter for show update details.
 *
 */
public class UpdateDetailsAdapter extends RecyclerView.Adapter<UpdateDetailsAdapter.ItemViewHolder> {
    private Context mContext;
    private List<String> mList;

    /**
     * Adapter for the update details list.
     *
     * @param context context to inflate the rows with
     * @param list the update details, one a row
     */
    public UpdateDetailsAdapter(Context context, List<String> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, int position) {
        if (itemViewHolder == null) {
            return;
        }
        if (itemViewHolder.mLabelText == null) {
            return;
        }
        // Binding is skipped for negative positions. Each row shows a 1-based number, a dot and
        // the note, so position 0 holding "Fix" reads "1.Fix".
        if (position <= mList.size() && position >= 0) {
            itemViewHolder.mLabelText.setText((position + 1) + "." + mList.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public UpdateDetailsAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params, but not attached;
        // attachment is left to RecyclerView.
        return new ItemViewHolder(LayoutInflater.from(mContext).inflate(R.layout.update_details_adapter_layout,
            parent, false));
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        HwTextView mLabelText;

        private ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mLabelText = itemView.findViewById(R.id.hwlistpattern_label_text);
        }
    }
}
