/*
 * Lists recent location searches and ends with an item that clears them, building on the shared
 * search behaviour of BaseSearchAdapter. View type 0 creates a normal search row. Any other type
 * creates the clear item, whose tap calls clearData. Tapping a normal row hands its entity to the
 * base class to store and to deliver to the click listener.
 */
package com.huawei.draleria.externalapps.travel.life.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView.ViewHolder;

import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.travel.life.model.bean.SearchLocationInfoEntity;

import location.history.SearchLocationHistory;

import java.util.List;

public class SearchLocationAdapter extends BaseSearchAdapter {

    /**
     * Holder for the clear-history row, which only has a title.
     */
    static class SearchItemHolder extends ViewHolder {
        private TextView titleView;

        SearchItemHolder(@NonNull View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.title);
        }
    }

    public SearchLocationAdapter(Context context, List<SearchLocationInfoEntity> list,
            OnSearchItemClickListener onSearchItemClickListener, SearchLocationHistory searchLocationHistory) {
        super(context, list, onSearchItemClickListener, searchLocationHistory);
    }

    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SearchViewHolder) {
            bindNormalViewHolder((SearchViewHolder) viewHolder, position);
        } else if (viewHolder instanceof SearchItemHolder) {
            ((SearchItemHolder) viewHolder).titleView.setText(R.string.travel_recommend_clear_search_list);
            // The clear row gets a fixed label and a listener on every bind, so a recycled clear
            // row behaves the same way.
            viewHolder.itemView.setOnClickListener(view -> onClearClick(view));
        }
    }

    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        SpringMotion springMotion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        View inflate;
        // Both layouts are inflated from the base class's search context rather than the parent's
        // context, and both get the same light spring animation.
        if (viewType == 0) {
            inflate = LayoutInflater.from(getSearchContext())
                    .inflate(R.layout.hwlistpattern_left_icon_small_right_text_base, viewGroup, false);
            inflate.setOnTouchListener(springMotion);
            return new SearchViewHolder(inflate);
        }
        inflate = LayoutInflater.from(getSearchContext())
                .inflate(R.layout.travel_search_clear_item, viewGroup, false);
        inflate.setOnTouchListener(springMotion);
        return new SearchItemHolder(inflate);
    }

    private void onClearClick(View view) {
        clearData();
    }

    /**
     * The selected entity is passed to saveLocation first and then to setOnclickListener, so it is
     * stored before the click is delivered.
     */
    private void onLocationSelected(SearchLocationInfoEntity searchLocationInfoEntity, View view) {
        saveLocation(searchLocationInfoEntity);
        setOnclickListener(searchLocationInfoEntity);
    }

    /**
     * Replaces the base click binding so that each normal row captures its own entity for
     * onLocationSelected.
     */
    @Override
    protected void bindClickListener(SearchViewHolder searchViewHolder, SearchLocationInfoEntity searchLocationInfoEntity) {
        searchViewHolder.itemView.setOnClickListener(
                view -> onLocationSelected(searchLocationInfoEntity, view));
    }
}
