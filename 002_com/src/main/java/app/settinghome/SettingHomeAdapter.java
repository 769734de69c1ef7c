/*
 * RecyclerView adapter for the vehicle settings home list, which shows AbsSettingHomeAction
 * entries as header rows (view type 0) or action rows (type 1). setActions copies the caller's
 * list and refreshes. onBindViewHolder moves each action's own card view into an outline
 * container, detaching the card from any old parent first, and wires clicks so they record the
 * selected position before running the action. That position later restores focus when the same
 * row is bound again. Row side margins come from three width bands of the content area.
 */
package app.settinghome;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.settings.carsetting.home.action.AbsSettingHomeAction;
import com.huawei.uikit.hwcommon.widget.HwOutLineLayout;
import com.huawei.uikit.hwsubheader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆设置主界面Adapter
 *
 */
public class SettingHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // 设置XML列表默认大小
    private static final int SETTING_HOME_XML_LIST_SIZE = 10;

    private static final String TAG = "SettingHomeAdapter ";

    // 记录被点击模块的位置
    private int selectedPosition = -1;

    /**
     * Passed to each action's doAction when its card is clicked.
     */
    private Context context;

    // 存放XML中设置项以及对应的属性
    private List<AbsSettingHomeAction> actions = new ArrayList<>(SETTING_HOME_XML_LIST_SIZE);


    /**
     * The adapter starts with an empty list; rows appear only after setActions.
     */
    public SettingHomeAdapter(Context context) {
        this.context = context;
    }

    /**
     * Clamps a stale selection to the last index after the list has shrunk; -1 (nothing clicked
     * yet) stays -1, and an empty list also gives -1.
     */
    private int getSelectedPosition() {
        if (selectedPosition > actions.size() - 1) {
            selectedPosition = actions.size() - 1;
        }
        return selectedPosition;
    }

    /**
     * Records the clicked row so a later bind of that row requests focus, then runs the action
     * with the adapter's context.
     */
    private void onActionClicked(int position, AbsSettingHomeAction action, View view) {
        selectedPosition = position;
        action.doAction(this.context);
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list show
     * only after another setActions call; a null list is logged and the current rows stay.
     */
    public void setActions(List<AbsSettingHomeAction> actions) {
        if (actions == null) {
            DraleRiaLog.warn(TAG, "list is null");
            return;
        }
        this.actions.clear();
        this.actions.addAll(actions);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions fall back to the header type 0.
        if (position < 0 || position >= actions.size()) {
            return 0;
        }
        return actions.get(position).isHeader() ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (position < 0 || position >= actions.size()) {
            return;
        }
        AbsSettingHomeAction action = actions.get(position);
        if (action == null) {
            return;
        }
        if (viewHolder instanceof HeaderViewHolder) {
            TextView titleView = ((HeaderViewHolder) viewHolder).titleView;
            if (titleView != null) {
                titleView.setText(action.getHeader());
            }
        } else if (viewHolder instanceof ActionViewHolder) {
            ActionViewHolder actionViewHolder = ((ActionViewHolder) viewHolder);
            View view = actionViewHolder.itemView;
            // Only the outline container made in onCreateViewHolder is filled; any other item view
            // is left unchanged.
            if (view instanceof HwOutLineLayout) {
                HwOutLineLayout begin = (HwOutLineLayout) view;
                begin.setVisibility(View.VISIBLE);
                // Empties the container, because a recycled holder may still hold the card of the
                // row it showed before.
                begin.removeAllViews();
                actionViewHolder.setFirstItem(action.isFirst());
                LinearLayout seCard = action.getActionView();
                // The action keeps one card view across binds, so the card may still sit in
                // another container; a View can have only one parent, so it is detached before
                // addView.
                ViewParent viewParent = seCard.getParent();
                if (viewParent instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) viewParent;
                    viewGroup.removeView(seCard);
                }
                // Restores focus to the last clicked row when it is bound again.
                if (position == getSelectedPosition()) {
                    seCard.requestFocus();
                }
                begin.addView(seCard);
                //注册点击事件
                View.OnClickListener listener = clickedView -> onActionClicked(position, action, clickedView);
                seCard.setOnClickListener(listener);
                View checkBox = seCard.findViewById(com.huawei.draleria.R.id.item_switcher);
                if (checkBox != null) {
                    checkBox.setOnClickListener(listener);
                }
            }
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Fallback holder on a bare View: looking up the header title finds nothing, so titleView
        // is null, which onBindViewHolder checks before use.
        if (viewGroup == null || viewGroup.getContext() == null) {
            DraleRiaLog.warn(TAG, "onCreateViewHolder viewGroup or context is null");
            return new HeaderViewHolder(new View(CarApplication.getAppContext()));
        }
        // Type 0 inflates the library's single-title subheader layout against the parent without
        // attaching it.
        if (viewType == 0) {
            View headerView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.hwsubheader_title_single_list, viewGroup, false);
            //去除标题栏焦点
            headerView.setFocusable(false);
            return new HeaderViewHolder(headerView);
        } else {
            // Action rows start as an empty outline container, and the card is inserted on each
            // bind.
            FrameLayout itemView = new HwOutLineLayout(viewGroup.getContext());
            itemView.setFocusable(false);
            return new ActionViewHolder(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return actions.size();
    }

    /**
     * Keeps the side padding picked at creation and applies full-width layout params, with a top
     * gap unless the row is the first item under a header.
     */
    private static class ActionViewHolder extends RecyclerView.ViewHolder {
        private int itemPadding;

        private RecyclerView.LayoutParams layoutParams;

        ActionViewHolder(View view) {
            super(view);
            updatePadding();
        }

        /**
         * Picks side padding from three content-width bands: below the _330 width dimen it uses
         * the _24 padding, below _500 it uses _36, otherwise _48; e.g. a width between the two
         * thresholds gets _36.
         */
        private void updatePadding() {
            int contentWidth = CarDisplayUtils.getContentWidth();
            Resources resource = this.itemView.getContext().getResources();
            if (contentWidth < resource.getDimensionPixelSize(com.huawei.draleria.R.dimen.settting_home_seekbar_seamless_width_330)) {
                this.itemPadding = resource.getDimensionPixelSize(com.huawei.draleria.R.dimen.settting_home_seekbar_padding_size_24);
            } else if (contentWidth < resource.getDimensionPixelSize(com.huawei.draleria.R.dimen.settting_home_seekbar_seamless_width_500)) {
                this.itemPadding = resource.getDimensionPixelSize(com.huawei.draleria.R.dimen.settting_home_seekbar_padding_size_36);
            } else {
                this.itemPadding = resource.getDimensionPixelSize(com.huawei.draleria.R.dimen.settting_home_seekbar_padding_size_48);
            }

            // Params are kept only if the view already carries RecyclerView params; a newly
            // constructed view has none, so setFirstItem then creates them.
            ViewGroup.LayoutParams item = this.itemView.getLayoutParams();
            if (!(item instanceof RecyclerView.LayoutParams)) {
                return;
            }
            this.layoutParams = (RecyclerView.LayoutParams) item;
        }

        /**
         * -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row fills the width and wraps its
         * height.
         */
        void setFirstItem(boolean isFirst) {
            if (this.layoutParams == null) {
                this.layoutParams = new RecyclerView.LayoutParams(-1, -2);
            }
            this.layoutParams.width = -1;
            this.itemView.setLayoutParams(this.layoutParams);
            Resources resource = this.itemView.getContext().getResources();
            // The margins are written into the same params object the view now holds; first items
            // get no top margin, and the rest get setting_item_padding above them.
            layoutParams.setMargins(itemPadding, isFirst ? 0 : resource.getDimensionPixelSize(com.huawei.draleria.R.dimen.setting_item_padding), itemPadding, 0);
        }
    }

    /**
     * Header rows are inert: they are not focusable or clickable and have no background.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        HeaderViewHolder(View view) {
            super(view);
            this.itemView.setFocusable(false);
            this.itemView.setClickable(false);
            this.itemView.setBackground(null);
            this.titleView = itemView.findViewById(R.id.hwsubheader_title_left);
            updateMargin();
        }

        /**
         * Uses the same width bands as ActionViewHolder.updatePadding, but the margins are applied
         * only when the view already carries RecyclerView params, which a header inflated against
         * the RecyclerView parent does; otherwise nothing changes.
         */
        private void updateMargin() {
            int contentWidth = CarDisplayUtils.getContentWidth();
            Resources resource = this.itemView.getContext().getResources();
            int padding;
            if (contentWidth < resource.getDimensionPixelSize(com.huawei.draleria.R.dimen.settting_home_seekbar_seamless_width_330)) {
                padding = resource.getDimensionPixelSize(com.huawei.draleria.R.dimen.settting_home_seekbar_padding_size_24);
            } else if (contentWidth < resource.getDimensionPixelSize(com.huawei.draleria.R.dimen.settting_home_seekbar_seamless_width_500)) {
                padding = resource.getDimensionPixelSize(com.huawei.draleria.R.dimen.settting_home_seekbar_padding_size_36);
            } else {
                padding = resource.getDimensionPixelSize(com.huawei.draleria.R.dimen.settting_home_seekbar_padding_size_48);
            }

            ViewGroup.LayoutParams layoutParams = this.itemView.getLayoutParams();
            if (!(layoutParams instanceof RecyclerView.LayoutParams)) {
                return;
            }
            RecyclerView.LayoutParams newLayout = (RecyclerView.LayoutParams) layoutParams;
            newLayout.setMargins(padding, 0, padding, 0);
        }
    }
}
