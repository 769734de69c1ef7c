/*
 * Adapts a list of location search results to a RecyclerView, appending a blank entity as a
 * placeholder row for a trailing clear-history footer. The constructor and updateEntities fill the
 * shared entities list, getItemViewType treats the last position as the footer while showFooter is
 * set, and onBindViewHolder routes result rows to bindItemView and bindClick and the footer to
 * handleClearClick. Tapping a result stores it in the SearchHistoryManager and then notifies the
 * listener; tapping the footer clears both the history and the list. setHighlight and setKeyword
 * control keyword coloring of titles on later binds.
 */
package com.huawei.draleria.externalapps.travel.life.view.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.deviceai.R;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.externalapps.travel.life.model.bean.SearchLocationInfoEntity;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import history.SearchHistoryManager;
import utils.LogUtils2;

/**
 * 搜索列表适配器
 *
 */
public class SearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Row icon used while the footer is shown; LAST_ICON is used when it is not.
     */
    private static final int EXISTS_ICON = R.drawable.car_service_data_manager_maintenance_draleria_carservice_tit;

    private static final int LAST_ICON = R.drawable.drawable_search_list_adapter_1310;

    /**
     * View types returned by getItemViewType and dispatched on in onCreateViewHolder.
     */
    private static final int ITEM_TYPE = 0;

    private static final int FOOTER_TYPE = 1;

    /**
     * 列表数据集合
     */
    private List<SearchLocationInfoEntity> entities = new ArrayList<>(5);

    /**
     * 显示footer
     */
    private boolean showFooter = true;

    /**
     * When true, non-empty titles are colored through highlightKeyword using the current keyword.
     */
    private boolean highlight;

    private Context context;

    private SearchHistoryManager historyManager = null;

    private OnSearchItemClickListener clickListener;

    /**
     * Literal text to highlight; null or empty leaves titles uncolored even with highlight on.
     */
    private String keyword;

    /**
     * The constructor of the SearchListAdapter
     *
     * @param context the context
     * @param entities the search list item bean
     * @param listener the item click listener
     * @param historyManager the search history manager
     */
    public SearchListAdapter(Context context, List<SearchLocationInfoEntity> entities,
            OnSearchItemClickListener listener, SearchHistoryManager historyManager) {
        // If any argument is null the adapter keeps no context, listener or manager and an empty
        // list, so it reports zero rows until updateEntities is called.
        if (context == null || listener == null || historyManager == null) {
            LogUtils2.warn("SearchListAdapter ", "context or listener is null.");
            return;
        }
        this.context = context;
        clickListener = listener;
        this.historyManager = historyManager;

        // Results are copied, then a blank entity is appended as the footer slot; showFooter
        // starts true, so three results give four rows. A null or empty list adds no footer.
        if (entities != null && !entities.isEmpty()) {
            this.entities.clear();
            this.entities.addAll(entities);
            this.entities.add(new SearchLocationInfoEntity());
        }
    }

    /**
     * 刷新列表
     *
     * @param entities 刷新数据
     * @param showFooter 显示footer
     */
    public void updateEntities(List<SearchLocationInfoEntity> entities, boolean showFooter) {
        // A null list is ignored and the current rows stay; an empty list clears them.
        if (entities == null) {
            LogUtils2.debug("SearchListAdapter ", "list is null.");
            return;
        }
        this.entities.clear();
        this.entities.addAll(entities);
        this.showFooter = showFooter;

        // The placeholder is added only for a non-empty list with showFooter set, keeping
        // getItemViewType's last-position rule in step with the data.
        if (!this.entities.isEmpty() && showFooter) {
            this.entities.add(new SearchLocationInfoEntity());
        }

        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the last position only when showFooter is set; e.g. three results plus the
        // blank make four rows and position 3 is the footer. The >= also covers any position past
        // the end.
        if (!entities.isEmpty() && position >= entities.size() - 1 && showFooter) {
            return FOOTER_TYPE;
        }
        return ITEM_TYPE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each inflated row gets its own SpringMotion instance as its touch listener.
        SpringMotion springMotion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        if (viewType == ITEM_TYPE) {
            View view = LayoutInflater.from(context).inflate(
                    com.huawei.draleria.deviceai.R.layout.hwlistpattern_left_icon_small_right_text_base, parent, false);
            view.setOnTouchListener(springMotion);
            return new ItemViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.recy_list_item_clear, parent, false);
            view.setOnTouchListener(springMotion);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            bindPosition((ItemViewHolder) holder, position);
        } else if (holder instanceof FooterViewHolder) {
            // The footer's click listener is set again on every bind, just like result rows.
            FooterViewHolder.getText((FooterViewHolder) holder).setText(R.string.search_list_clear_history);
            holder.itemView.setOnClickListener(view -> handleClearClick(view));
        }
    }

    private void bindPosition(ItemViewHolder holder, int position) {
        // Guards against positions outside the list, such as a bind arriving after
        // handleClearClick emptied it.
        if (entities.isEmpty() || position < 0 || position > entities.size() - 1) {
            return;
        }
        SearchLocationInfoEntity entity = entities.get(position);
        bindItemView(holder, entity);
        bindClick(holder, entity);
    }

    private void bindItemView(ItemViewHolder holder, SearchLocationInfoEntity entity) {
        ItemViewHolder.getContainer(holder).setBackground(context.getDrawable(R.drawable.search_list_item_bg));
        // The icon follows the adapter-wide showFooter flag, so every row shows the same icon.
        int paraId = showFooter ? EXISTS_ICON : LAST_ICON;
        ItemViewHolder.getIcon(holder).setImageResource(paraId);
        String title = entity.getMTitle();
        if (!TextUtils.isEmpty(title)) {
            if (highlight) {
                int color = context.getColor(R.color.emui_activated_start);
                SpannableString content = highlightKeyword(title, keyword, color);
                ItemViewHolder.getTitle(holder).setText(content);
            } else {
                ItemViewHolder.getTitle(holder).setText(title);
            }
        } else {
            ItemViewHolder.getTitle(holder).setText("");
        }
        // Joins distance and address with a bar, e.g. "300" and "Gate 2" give "300|Gate 2"; a null
        // part is printed as "null".
        String distance = entity.getMDistance() + "|" + entity.getMAddress();
        ItemViewHolder.getSummary(holder).setText(distance);
    }

    private void bindClick(ItemViewHolder holder, SearchLocationInfoEntity entity) {
        // The lambda captures this row's entity, so a recycled holder gets a fresh listener for
        // its new entity on each bind.
        holder.itemView.setOnClickListener(view -> handleItemClick(entity, view));
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    /**
     * Colors every non-overlapping literal match of keyword in title; e.g. title "abab" with
     * keyword "ab" gets spans over 0 to 2 and 2 to 4. An empty title gives an empty string and an
     * empty keyword returns the title uncolored.
     */
    private SpannableString highlightKeyword(String title, String keyword, int color) {
        if (TextUtils.isEmpty(title)) {
            return new SpannableString("");
        }
        if (TextUtils.isEmpty(keyword)) {
            return new SpannableString(title);
        }
        SpannableString spannableString = new SpannableString(title);
        // 关键字按字面匹配
        Pattern pattern = Pattern.compile(Pattern.quote(keyword));
        Matcher matcher = pattern.matcher(title);
        while (matcher.find()) {
            // A new span object is needed per match, because setting an already attached span
            // again moves it instead of adding a second one.
            spannableString.setSpan(new ForegroundColorSpan(color), matcher.start(), matcher.end(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return spannableString;
    }

    private void handleItemClick(SearchLocationInfoEntity entity, View view) {
        // The entity is added to history first and only then passed to the click listener.
        historyManager.addHistory(entity);
        clickListener.onclick(entity);
    }

    private void handleClearClick(View view) {
        historyManager.clearHistory();
        // Emptying the list also drops the footer placeholder, so the whole list, footer included,
        // disappears.
        entities.clear();
        notifyDataSetChanged();
    }

    /**
     * Neither setter refreshes the list; the change shows only on rows bound afterwards, e.g.
     * after updateEntities.
     */
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     * 搜索结果列表项的ViewHolder
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * item 布局控件
         */
        private LinearLayout container;

        /**
         * item 图片控件
         */
        private HwImageView icon;

        /**
         * item 标题
         */
        private TextView title;

        /**
         * item 摘要
         */
        private TextView summary;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Looks up the parts of the shared list-pattern row layout; the right-hand area below
            // is hidden whenever the layout has one.
            container = itemView.findViewById(com.huawei.draleria.deviceai.R.id.hwlistpattern_linear_layout);
            icon = itemView.findViewById(com.huawei.draleria.deviceai.R.id.hwlistpattern_icon_shape);
            title = itemView.findViewById(com.huawei.draleria.deviceai.R.id.hwlistpattern_title);
            summary = itemView.findViewById(com.huawei.draleria.deviceai.R.id.hwlistpattern_summary);

            View hintView = itemView.findViewById(com.huawei.draleria.deviceai.R.id.hwlistpattern_right_area);
            if (hintView != null) {
                // 设置提示View为不可见
                hintView.setVisibility(View.GONE);
            }
        }

        /**
         * Static accessors let the enclosing adapter reach the holder's private views.
         */
        static HwImageView getIcon(ItemViewHolder holder) {
            return holder.icon;
        }

        static LinearLayout getContainer(ItemViewHolder holder) {
            return holder.container;
        }

        static TextView getSummary(ItemViewHolder holder) {
            return holder.summary;
        }

        static TextView getTitle(ItemViewHolder holder) {
            return holder.title;
        }
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        private TextView text;

        FooterViewHolder(@NonNull View itemView) {
            super(itemView);
            // Footer label, set to the clear-history string in onBindViewHolder.
            text = itemView.findViewById(R.id.recy_item_clear_text);
        }

        static TextView getText(FooterViewHolder holder) {
            return holder.text;
        }
    }

    /**
     * Callback that receives the entity of a tapped result row after it has been added to history.
     */
    public interface OnSearchItemClickListener {
        /**
         * Item click
         *
         * @param item click item data
         */
        void onclick(SearchLocationInfoEntity item);
    }
}
