/*
 * Feeds a RecyclerView with rows built from SpinnerAdapterData, each showing an icon, an optional
 * title and an action button whose label depends on the item's button type. The adapter keeps its
 * own copy of the items, filled by the constructor or replaced wholesale by setItems, which then
 * asks every row to rebind. Each inflated row carries its holder as a view tag and the adapter as
 * its click listener, so onClick can recover the holder's current adapter position and hand it to
 * the registered item listener.
 */
package app.eldafen;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.view.OnRecyclerViewItemClickListener;
import com.huawei.uikit.car.hwbutton.widget.HwButton;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Appicon adapter for RecyclerView.
 */
public class AppIconAdapter extends RecyclerView.Adapter<AppIconAdapter.AppIconViewHolder> implements View.OnClickListener {
    /**
     * Private copy of the caller's list: elements are copied in, so later changes to the caller's
     * list do not appear until setItems is called again.
     */
    private List<SpinnerAdapterData> items = new ArrayList<>(5);

    /**
     * Receives the position of a clicked row; while null, clicks are only logged.
     */
    private OnRecyclerViewItemClickListener itemClickListener;

    /**
     * constructor for app icon adapter.
     *
     * @param items list data set for app icon adapter.
     */
    public AppIconAdapter(List<SpinnerAdapterData> items) {
        // A null list leaves the adapter empty, with getItemCount returning 0, instead of failing.
        if (items == null) {
            return;
        }

        this.items.addAll(items);
    }

    /**
     * USE_TYPE and DOWNLOAD_TYPE show the button with their own string; any other type hides it
     * with GONE so it takes no layout space.
     */
    private void updateActionButton(AppIconViewHolder holder, SpinnerAdapterData data) {
        switch (data.getButtonType()) {
            case USE_TYPE:
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.iot_card_use);
                break;
            case DOWNLOAD_TYPE:
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(R.string.iot_card_download);
                break;
            default:
                holder.actionButton.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AppIconViewHolder holder, int position) {
        if (holder == null) {
            DraleRiaLog.warn("AppIconAdapter ", "viewHolder is null");
            return;
        }
        // Accepts only 0..size-1; with 3 items, position 3 is rejected and the row keeps whatever
        // it showed before.
        if (position < 0 || position > items.size() - 1) {
            DraleRiaLog.warn("AppIconAdapter ", "onBindViewHolder, the position is out of index, position: " + position);
            return;
        }

        SpinnerAdapterData data = items.get(position);
        if (data == null) {
            return;
        }
        holder.bindData(data);

        Drawable icon = data.getIcon();
        // The drawable is cleared when null because a recycled holder would otherwise keep the
        // icon of the item it showed earlier.
        if (icon != null) {
            holder.icon.setImageDrawable(icon);
        } else {
            holder.icon.setImageDrawable(null);
        }
        String text = data.getTitle();
        // Null or empty titles hide the label; the other branch sets VISIBLE again because a
        // recycled row may have been hidden.
        if (TextUtils.isEmpty(text)) {
            holder.label.setVisibility(View.GONE);
        } else {
            holder.label.setVisibility(View.VISIBLE);
            holder.label.setText(text);
        }

        updateActionButton(holder, data);
    }

    @NonNull
    @Override
    public AppIconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (parent == null) {
            DraleRiaLog.warn("AppIconAdapter ", "creat view holder failed, illegal params.");
            return null;
        }
        // attachToRoot is false because RecyclerView attaches row views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_button_item, parent, false);
        view.setOnClickListener(this);
        AppIconViewHolder holder = new AppIconViewHolder(view);
        // onClick relies on this tag to find the holder behind the clicked view.
        view.setTag(holder);
        return holder;
    }

    /**
     * Clears first so a null argument empties the adapter, then rebinds all rows.
     */
    public void setItems(List<SpinnerAdapterData> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn("AppIconAdapter ", " view is null");
            return;
        }
        Object tag = view.getTag();
        DraleRiaLog.info("AppIconAdapter ", "onClick tag=" + tag);
        if (!(tag instanceof AppIconViewHolder)) {
            return;
        }
        // getAdapterPosition can be -1 while a row is being removed; the range check below rejects
        // it as well as positions past the list end.
        int position = ((AppIconViewHolder) tag).getAdapterPosition();
        if (itemClickListener != null && position < items.size() && position >= 0) {
            itemClickListener.onItemClick(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Looks up the row's child views once at creation so binding does not search the view tree
     * again; data keeps the item last bound.
     */
    static class AppIconViewHolder extends RecyclerView.ViewHolder {
        ImageView icon = null;
        TextView label = null;
        HwButton actionButton = null;
        SpinnerAdapterData data = null;

        AppIconViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            label = itemView.findViewById(R.id.label);
            actionButton = itemView.findViewById(R.id.action_button);
        }

        void bindData(SpinnerAdapterData data) {
            this.data = data;
        }
    }
}
