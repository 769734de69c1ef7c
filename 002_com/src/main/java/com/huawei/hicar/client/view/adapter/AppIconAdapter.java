/*
 * Shows a list of SpinnerAdapterData in a RecyclerView, with each row holding an icon, a title and
 * an optional button. The adapter keeps its own copy of the list, and updateData replaces the
 * whole copy and redraws every row. Each row view created here uses the adapter as its click
 * listener and carries its holder as the view tag. onClick uses that tag to turn a tapped view
 * back into an adapter position, which it passes to the listener registered through
 * setOnItemClickListener.
 */
package com.huawei.hicar.client.view.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.view.OnRecyclerViewItemClickListener;
import com.huawei.uikit.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.List;

public class AppIconAdapter extends RecyclerView.Adapter<AppIconAdapter.AppViewHolder> implements View.OnClickListener {
    private OnRecyclerViewItemClickListener listener;
    /**
     * Holds the adapter's own copy of the items, so later changes to the caller's list show up
     * only after updateData. The capacity of 5 is only a sizing hint.
     */
    private List<SpinnerAdapterData> items = new ArrayList<>(5);

    public AppIconAdapter(List<SpinnerAdapterData> appDataList) {
        // A null list leaves the adapter empty.
        if (appDataList == null) {
            return;
        }
        this.items.addAll(appDataList);
    }

    public void updateData(List<SpinnerAdapterData> dataList) {
        // Clearing before the null check means updateData(null) empties the adapter instead of
        // keeping the old items.
        this.items.clear();
        if (dataList != null) {
            this.items.addAll(dataList);
        }
        notifyDataSetChanged();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.items.size();
    }

    static class AppViewHolder extends RecyclerView.ViewHolder {
        HwButton button;
        SpinnerAdapterData data;
        ImageView icon;
        TextView title;

        AppViewHolder(@NonNull View itemView) {
            super(itemView);
            this.icon = null;
            this.title = null;
            this.button = null;
            this.data = null;
            this.icon = (ImageView) itemView.findViewById(R.id.app_icon);
            this.title = (TextView) itemView.findViewById(R.id.app_title);
            this.button = (HwButton) itemView.findViewById(R.id.download_btn);
        }

        void setData(SpinnerAdapterData bean) {
            this.data = bean;
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.error("AppIconAdapter ", " view is null");
            return;
        }
        Object tag = view.getTag();
        DraleRiaLog.info("AppIconAdapter ", "onClick tag=" + tag);
        // onCreateViewHolder puts the holder in this tag. Views with any other tag are ignored.
        if (!(tag instanceof AppViewHolder)) {
            return;
        }
        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a holder's item is being
        // removed or the data change is not yet laid out. The pos >= 0 check drops such clicks.
        int pos = ((AppViewHolder) tag).getAdapterPosition();
        OnRecyclerViewItemClickListener onRecyclerViewItemClickListener = this.listener;
        if (onRecyclerViewItemClickListener != null && pos < this.items.size() && pos >= 0) {
            onRecyclerViewItemClickListener.onItemClick(pos);
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    @NonNull
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup group, int viewType) {
        View view = LayoutInflater.from(group.getContext()).inflate(R.layout.app_icon_item, group, false);
        // All rows share this one adapter as their click listener, and the holder set as the tag
        // tells them apart.
        view.setOnClickListener(this);
        AppViewHolder holder = new AppViewHolder(view);
        view.setTag(holder);
        return holder;
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(@NonNull AppViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            DraleRiaLog.error("AppIconAdapter ", "viewHolder is null");
            return;
        }
        // This is the same as position >= size. With an empty list, size - 1 is -1, so every
        // position is rejected.
        if (position < 0 || position > this.items.size() - 1) {
            DraleRiaLog.error("AppIconAdapter ", "onBindViewHolder, the position is out of index, position: " + position);
            return;
        }
        SpinnerAdapterData appData = this.items.get(position);
        if (appData == null) {
            return;
        }
        viewHolder.setData(appData);
        Drawable image = appData.getIcon();
        // A null icon clears the recycled holder's previous drawable.
        if (image != null) {
            viewHolder.icon.setImageDrawable(image);
        } else {
            viewHolder.icon.setImageDrawable(null);
        }
        String title = appData.getTitle();
        // TextUtils.isEmpty treats null and "" the same way. VISIBLE has to be set again in the
        // else branch because a recycled holder may have been hidden by an earlier bind.
        if (TextUtils.isEmpty(title)) {
            viewHolder.title.setVisibility(View.GONE);
        } else {
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.title.setText(title);
        }
        updateButton(viewHolder, appData);
    }

    /**
     * Only USE_TYPE and DOWNLOAD_TYPE show the button, with different labels. Every other type
     * hides it, and the visibility is always set because holders are reused.
     */
    private void updateButton(AppViewHolder viewHolder, SpinnerAdapterData appData) {
        switch (appData.getButtonType()) {
            case USE_TYPE:
                viewHolder.button.setVisibility(View.VISIBLE);
                viewHolder.button.setText(R.string.is_enabled);
                break;
            case DOWNLOAD_TYPE:
                viewHolder.button.setVisibility(View.VISIBLE);
                viewHolder.button.setText(R.string.download);
                break;
            default:
                viewHolder.button.setVisibility(View.GONE);
                break;
        }
    }
}
