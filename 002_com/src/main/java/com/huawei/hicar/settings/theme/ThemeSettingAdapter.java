/*
 * Renders ThemeOption items as rows with a title, an optional description, a radio button and a
 * divider. Each row's clicks go to a ThemeItemClickListener built with that row's position. The
 * list passed in is kept by reference, and updateItems rewrites it in place, so the caller's list
 * changes too. updateItems does not notify, so refresh must follow it. Text, checked, enabled and
 * divider states are applied again on every bind because row views are recycled.
 */
package com.huawei.hicar.settings.theme;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.CarApplication;
import app.util3.DraleRiaLog;
import com.huawei.hicar.settings.theme.model.ThemeOption;
import com.huawei.updatesdk.R;

import java.util.List;

public class ThemeSettingAdapter extends RecyclerView.Adapter<ThemeSettingAdapter.ThemeViewHolder> {
    /**
     * Holds only the listener from the latest bind; each row keeps its own instance through
     * setOnClickListener.
     */
    private View.OnClickListener clickListener;
    List<ThemeOption> items;
    /**
     * Package-private and set once in the constructor.
     */
    ThemeSelectClickListener listener;

    public interface ThemeSelectClickListener {
        void onClickRadioButton();
    }

    public ThemeSettingAdapter(List<ThemeOption> items2, ThemeSelectClickListener listener2) {
        this.items = items2;
        this.listener = listener2;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    private int getItemType(int position) {
        return position != com.huawei.hicar.R.string.theme_select_auto ? 1 : 0;
    }

    static class ThemeViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout container;
        private TextView description;
        private View divider;
        private RadioButton radioButton;
        private TextView title;

        ThemeViewHolder(@NonNull View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(34603077);
            // Multi-line title and description, so long strings wrap instead of being cut to one
            // line.
            this.title.setSingleLine(false);
            this.description = (TextView) itemView.findViewById(34603078);
            this.description.setSingleLine(false);
            this.radioButton = (RadioButton) itemView.findViewById(34603220);
            this.container = (LinearLayout) itemView.findViewById(com.huawei.hicar.R.id.theme_settings_item_container);
            this.divider = itemView.findViewById(R.id.divider);
        }
    }

    @Override
    @NonNull
    public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (parent != null) {
            // attachToRoot is false because RecyclerView attaches each row itself.
            view = LayoutInflater.from(parent.getContext()).inflate(com.huawei.hicar.R.layout.theme_setting_item, parent, false);
        } else {
            view = new View(CarApplication.getAppContext());
        }
        return new ThemeViewHolder(view);
    }

    public void updateItems(List<ThemeOption> options) {
        if (options != null) {
            this.items.clear();
            this.items.addAll(options);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ThemeViewHolder viewHolder, int position) {
        if (viewHolder == null) {
            DraleRiaLog.error(":ThemeSettingAdapter ", "viewHolder is null");
            return;
        }
        DraleRiaLog.info(":ThemeSettingAdapter ", "onBindViewHolder : " + position);
        ThemeOption item = this.items.get(position);
        viewHolder.title.setText(item.getTitle());
        bindDescription(viewHolder, item);
        bindRadioState(viewHolder, item);
        bindEnabled(viewHolder, item);
        // The last row hides its divider (8 is gone, 0 is visible). With the two theme items, only
        // the first row shows one.
        if (position == this.items.size() - 1) {
            viewHolder.divider.setVisibility(8);
        } else {
            viewHolder.divider.setVisibility(0);
        }
        // A new listener per bind captures the current position, so a recycled row reports the
        // position it now shows. The container and the radio button share the listener, so a tap
        // on either gives the same click.
        this.clickListener = new ThemeItemClickListener(this, position);
        viewHolder.container.setOnClickListener(this.clickListener);
        viewHolder.radioButton.setOnClickListener(this.clickListener);
        // Full width (-1) and wrap-content height (-2), applied again on every bind.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        viewHolder.container.setLayoutParams(layoutParams);
    }

    private void bindRadioState(ThemeViewHolder viewHolder, ThemeOption item) {
        if (item.isChecked()) {
            viewHolder.radioButton.setChecked(true);
        } else {
            viewHolder.radioButton.setChecked(false);
        }
    }

    /**
     * Text is set only when the description is shown; a hidden description keeps whatever text the
     * recycled view last had.
     */
    private void bindDescription(ThemeViewHolder viewHolder, ThemeOption item) {
        if (item.isShowDescription()) {
            viewHolder.description.setText(item.getDescription());
            viewHolder.description.setVisibility(0);
            return;
        }
        viewHolder.description.setVisibility(8);
    }

    /**
     * Title, description and radio button are disabled together, but the container keeps its click
     * listener.
     */
    private void bindEnabled(ThemeViewHolder viewHolder, ThemeOption item) {
        if (item.isEnabled()) {
            viewHolder.title.setEnabled(true);
            viewHolder.description.setEnabled(true);
            viewHolder.radioButton.setEnabled(true);
            return;
        }
        viewHolder.title.setEnabled(false);
        viewHolder.description.setEnabled(false);
        viewHolder.radioButton.setEnabled(false);
    }

    /**
     * Rebinds every row, so checked, enabled and description states are read again from the
     * ThemeOption objects.
     */
    final void refresh() {
        DraleRiaLog.info(":ThemeSettingAdapter ", "notify Changed.");
        notifyDataSetChanged();
    }
}
