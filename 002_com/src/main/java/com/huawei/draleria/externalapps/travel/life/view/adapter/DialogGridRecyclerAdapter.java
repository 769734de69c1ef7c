/*
 * Drives a filter dialog's grid, in which FilterOptionTitle entries render as title rows and other
 * FilterOption entries render as clickable option cells. A click is first reported to the item
 * listener and then applied by option type. Type 1 options form a range whose start and end are
 * kept in firstPosition and secondPosition; everything between the two is marked selected, and the
 * time title and the left dialog button are updated. Types 2 and 3 share one recorded choice in
 * type23Position, type 4 has its own in type4Position, and a second click on a recorded choice
 * toggles it off. getActiveOptions reads back the result, the position getters and setters let a
 * caller save and restore the click state, and binding takes colours and drawables from the car
 * display context.
 */
package com.huawei.draleria.externalapps.travel.life.view.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

import com.huawei.draleria.client.view.OnRecyclerViewItemClickListener;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.travel.life.model.bean.FilterOption;
import com.huawei.draleria.externalapps.travel.life.model.bean.FilterOptionTitle;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import app.display6.CarDisplayUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Optional;

public class DialogGridRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "--module_locationservice DialogGridRecyclerAdapter ";
    /**
     * Static, so one width is shared by every instance; it only reaches option cells created after
     * it is set.
     */
    private static int itemWidth = 0;
    private Context context;
    /**
     * -1 means no range start or end; type23Position and type4Position use -1 for never chosen and
     * -2 after the chosen option has been toggled off.
     */
    private int firstPosition = -1;
    private OnRecyclerViewItemClickListener listener;
    /**
     * Every click handler indexes this list by adapter position, so stored positions refer to the
     * list as it stood when they were recorded.
     */
    private List<FilterOption> options = new ArrayList(0);
    private int secondPosition = -1;
    private int type23Position = -1;
    private int type4Position = -1;

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        private TextView optionView;

        /**
         * Sets the width again on the inflated cell's layout params, so the item view must already
         * have layout params.
         */
        OptionViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.getLayoutParams().width = DialogGridRecyclerAdapter.itemWidth;
            this.optionView = (TextView) itemView.findViewById(R.id.filter_option_view);
        }
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        private HwTextView titleView;

        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            this.titleView = (HwTextView) itemView.findViewById(R.id.filter_title_view);
        }
    }

    public DialogGridRecyclerAdapter(@NonNull Context context) {
        if (context == null) {
            DraleRiaLog.warn("--module_locationservice DialogGridRecyclerAdapter ", "Adapter create failed, illegal params.");
        } else {
            this.context = context;
        }
    }

    /**
     * Clears both the selected and the active flag on every option of the given type. For a type 1
     * restart it also resets the title to a zero-day range and then unchecks the left time button;
     * updateTitles checks that button, so the uncheck has to come after it.
     */
    private void clearOptionsOfType(boolean isFromType1, int type) {
        for (int pos = 0; pos < this.options.size(); pos++) {
            FilterOption option = this.options.get(pos);
            if (option.getType() == type) {
                option.setSelect(false);
                option.setActive(false);
            }
        }
        if (isFromType1) {
            updateTitles(0);
            DialogWindowManager.getInstance().setLeftButtonChecked(this.context.getString(R.string.travel_life_filter_type_time), "", false);
        }
    }

    /**
     * Marks only the options strictly between the two ends, of any type; the ends get their active
     * flag from handleItemClick. Example: first 3 and second 6 select positions 4 and 5.
     */
    private void selectRange() {
        int i = this.firstPosition;
        if (i != -1 && this.secondPosition != -1) {
            for (int pos = i + 1; pos < this.secondPosition; pos++) {
                this.options.get(pos).setSelect(true);
            }
        }
    }

    /**
     * Type 1 clicks never reach this; a type outside 2 to 4 records nothing.
     */
    private void recordPosition(int position, int type) {
        if (type == 2 || type == 3) {
            this.type23Position = position;
        } else if (type == 4) {
            this.type4Position = position;
        }
    }

    // A type 1 click starts a new range, or ends it when it lies after the range start.
    private void handleType1Click(int position) {
        // Trace: with no start, a click on 3 makes 3 the start; a click on 6 then ends the range,
        // the titles show a 3-day range and 4 and 5 become selected; a further click on 8 starts
        // over at 8. A click at or before the start, such as 2 or 3 after start 3, also starts
        // over there.
        int i = this.firstPosition;
        if (i == -1 || (i > -1 && this.secondPosition > -1)) {
            this.firstPosition = position;
            this.secondPosition = -1;
            clearOptionsOfType(true, 1);
        } else if (position > i) {
            this.secondPosition = position;
            updateTitles(position - i);
        } else {
            this.firstPosition = position;
            this.secondPosition = -1;
            clearOptionsOfType(true, 1);
        }
        selectRange();
    }

    /**
     * A click on the recorded option toggles it; deactivating stores -2, so the next click on that
     * option counts as a new choice. A click on any other option first clears all options of the
     * clicked option's type, so within that type only the clicked one stays active.
     */
    private void handleOptionClick(int position, int typePosition, FilterOption option) {
        if (position == typePosition) {
            if (option.isActive()) {
                option.setActive(false);
                recordPosition(-2, option.getType());
            } else {
                option.setActive(true);
                recordPosition(position, option.getType());
            }
            notifyDataSetChanged();
            return;
        }
        clearOptionsOfType(false, option.getType());
        option.setActive(true);
        recordPosition(position, option.getType());
        notifyDataSetChanged();
    }

    /**
     * The listener hears of the click before any option state changes, and even when the option
     * entry is null.
     */
    private void handleItemClick(int position) {
        if (position < 0 || position >= this.options.size()) {
            DraleRiaLog.warn(TAG, "on click failed, illegal click position.");
            return;
        }
        DraleRiaLog.info(TAG, "onClick clickPosition = " + position);
        OnRecyclerViewItemClickListener onRecyclerViewItemClickListener = this.listener;
        if (onRecyclerViewItemClickListener != null) {
            onRecyclerViewItemClickListener.onItemClick(position);
        }
        FilterOption option = this.options.get(position);
        if (option == null) {
            DraleRiaLog.warn(TAG, "on click failed, filterOption is null.");
        } else if (option.getType() == 1) {
            // handleType1Click may clear every type 1 option, so the clicked one is set active
            // only afterwards, which leaves both range ends active.
            handleType1Click(position);
            option.setActive(true);
            notifyDataSetChanged();
        } else if (option.getType() == 4) {
            handleOptionClick(position, this.type4Position, option);
        } else {
            handleOptionClick(position, this.type23Position, option);
        }
    }

    private void updateTitles(int rangeDay) {
        // Joins today's date with a plural-aware text for rangeDay days; every FilterOptionTitle
        // in the list gets the same text.
        String timeTitle = DateUtils.formatDateTime(this.context, Calendar.getInstance().getTimeInMillis(), 52) + "(" + this.context.getResources().getQuantityString(R.plurals.travel_life_filter_time_range_select, rangeDay, Integer.valueOf(rangeDay)) + ")";
        for (FilterOption option : this.options) {
            if (option instanceof FilterOptionTitle) {
                ((FilterOptionTitle) option).setTitle(timeTitle);
            }
        }
        notifyDataSetChanged();
        // Checks and emphasizes the dialog's left time button after the titles change.
        DialogWindowManager.getInstance().setLeftButtonChecked(this.context.getString(R.string.travel_life_filter_type_time), "emphasize", true);
    }

    /**
     * Out-of-range positions give 0; title entries give 1 and all other options give 2, the two
     * types that onCreateViewHolder inflates layouts for.
     */
    @Override
    public int getItemViewType(int position) {
        if (position < 0 || position >= this.options.size()) {
            DraleRiaLog.warn(TAG, "get viewType failed, position error");
            return 0;
        } else if (this.options.get(position) instanceof FilterOptionTitle) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Type 1 options count when selected as well as when active, so a range from 3 to 6 whose
     * middle options are type 1 returns 3, 4, 5 and 6, plus any active options of other types.
     */
    public List<FilterOption> getActiveOptions() {
        List<FilterOption> activeOptions = new ArrayList<>(0);
        if (getItemCount() <= 0) {
            return activeOptions;
        }
        for (FilterOption option : this.options) {
            if (option.isActive() || (option.getType() == 1 && option.isSelect())) {
                activeOptions.add(option);
            }
        }
        return activeOptions;
    }

    /**
     * Zero is accepted; a negative width is logged and leaves the shared width unchanged.
     */
    public void setItemWidth(int width) {
        if (width < 0) {
            DraleRiaLog.warn(TAG, "invalid item width.");
        } else {
            itemWidth = width;
        }
    }

    /**
     * These setters write the click state directly, without touching option flags or notifying the
     * view, so the caller must keep them consistent with the options.
     */
    public void setSecondPosition(int position) {
        this.secondPosition = position;
    }

    public void setType23Position(int position) {
        this.type23Position = position;
    }

    public void setType4Position(int position) {
        this.type4Position = position;
    }

    public void setFirstPosition(int position) {
        this.firstPosition = position;
    }

    public int getFirstPosition() {
        return this.firstPosition;
    }

    public int getSecondPosition() {
        return this.secondPosition;
    }

    public int getType23Position() {
        return this.type23Position;
    }

    public int getType4Position() {
        return this.type4Position;
    }

    /**
     * Matches the type value that handleItemClick routes to type4Position.
     */
    public int getType4OptionType() {
        return 4;
    }

    @Override
    public int getItemCount() {
        return this.options.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A null holder or an out-of-range position is skipped.
        if (holder == null || position < 0 || position >= this.options.size()) {
            DraleRiaLog.warn(TAG, "Bind view failed, illegal params.");
            return;
        }
        // Without a car display context nothing is bound for this row.
        Optional<Context> displayContext = CarDisplayUtils.getCarDisplayContext();
        if (!displayContext.isPresent()) {
            DraleRiaLog.warn(TAG, "Bind view failed, context is null");
            return;
        }
        Context carDisplayContext = displayContext.get();
        FilterOption option = this.options.get(position);
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            // Both checks guard the casts, since the view type comes from the data while the
            // holder comes from onCreateViewHolder.
            if ((option instanceof FilterOptionTitle) && (holder instanceof TitleViewHolder)) {
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.titleView.setText(((FilterOptionTitle) option).getTitle());
                titleViewHolder.titleView.setTextColor(carDisplayContext.getColor(R.color.emui_color_text_primary));
                titleViewHolder.titleView.setBackground(carDisplayContext.getDrawable(R.color.emui_dialog_bg));
            }
        } else if (viewType == 2 && (holder instanceof OptionViewHolder)) {
            OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
            optionViewHolder.optionView.setText(option.getText());
            optionViewHolder.optionView.setTextColor(carDisplayContext.getColor(R.color.emui_color_text_primary));
            if (optionViewHolder.optionView.getParent() instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) optionViewHolder.optionView.getParent();
                linearLayout.setBackground(carDisplayContext.getDrawable(R.drawable.dialog_grid_recycler_adapter_drawable));
                // The activated and selected states on the cell's parent layout carry the option's
                // active and selected flags to its background.
                linearLayout.setActivated(option.isActive());
                linearLayout.setSelected(option.isSelect());
                // The listener captures the position at bind time; it is set again on every bind,
                // and each click path that changes state ends in notifyDataSetChanged.
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogGridRecyclerAdapter.this.handleItemClick(position);
                    }
                });
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            holder = new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_dialog_title, parent, false));
        } else if (viewType == 2) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_item_dialog_option, parent, false);
            // The width is set here and again in the holder constructor, both from the same shared
            // value.
            itemView.getLayoutParams().width = itemWidth;
            holder = new OptionViewHolder(itemView);
        }
        return holder;
    }

    /**
     * Null or empty data is ignored and the current options are kept; the stored positions are not
     * reset when the data is replaced.
     */
    public void updateData(List<FilterOption> newData) {
        if (newData == null || newData.size() == 0) {
            DraleRiaLog.warn(TAG, "Invalid data list, not update adapter.");
            return;
        }
        this.options.clear();
        this.options.addAll(newData);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }
}
