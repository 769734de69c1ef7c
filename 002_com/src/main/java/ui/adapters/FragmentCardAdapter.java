/*
 * Shows cards in a RecyclerView from the adapter's own list of card data. Each row's view type is
 * its card type's value. onCreateViewHolder maps that value back to a card and inflates the layout
 * resource held in the card's sub-position. It then hands the view the fragment and, where the
 * view asks for it, the activity. Binding tags each view with its card and sets the card's
 * priority to its row index. setFragment should be called before rows are created, since views
 * otherwise receive a null fragment.
 */
package ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

import com.huawei.draleria.client.view.CardViewPerRequester;
import com.huawei.draleria.client.view.CardViewProvider;
import com.huawei.draleria.client.view.PerReqProvider;

import notification.data.CardItemData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Adapter of the fragment card.
 *
 */
public class FragmentCardAdapter extends RecyclerView.Adapter<FragmentCardAdapter.CardViewHolder> {
    /**
     * Filled by addAll, so later changes to the caller's list do not change the rows.
     */
    private List<CardItemData> cacheList = new ArrayList<>(5);

    private Fragment fragment;

    /**
     * 构造器.
     *
     * @param preferences list of card data
     */
    public FragmentCardAdapter(List<CardItemData> preferences) {
        cacheList.addAll(preferences);
    }

    /**
     * Cards sharing a type share a view type, so the first match decides the layout for all of
     * them. Null cards and cards without a type are skipped.
     */
    private Optional<CardItemData> findCardItemDataByView(int viewType) {
        for (CardItemData item : cacheList) {
            if (item == null || item.getCardType() == null) {
                continue;
            }
            if (item.getCardType().getValue() == viewType) {
                return Optional.ofNullable(item);
            }
        }
        return Optional.empty();
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int i) {
        if (i < 0 || i >= cacheList.size()) {
            DraleRiaLog.warn("FragmentAdapter", "onBindViewHolder position error");
            return;
        }
        if (holder != null && holder.itemView != null) {
            holder.itemView.setTag(cacheList.get(i));
            Object tag = holder.itemView.getTag();
            // A null card leaves a null tag, so its priority is not set. Example: the card at row
            // 2 gets priority 2.
            if (tag instanceof CardItemData) {
                ((CardItemData) tag).setPriority(i);
            }
            if (holder.itemView instanceof CardViewProvider) {
                ((CardViewProvider) holder.itemView).onBindViewHolder(holder.itemView, fragment);
            }
        }
    }

    /**
     * Creates new views.
     *
     * @param viewGroup parent view
     * @param viewType  view type of the item
     * @return CardViewHolder instance of ViewHolder
     */
    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        Optional<CardItemData> itemData = findCardItemDataByView(viewType);
        if (!itemData.isPresent()) {
            DraleRiaLog.warn("FragmentAdapter", "onCreateViewHolder no viewType");
            return new CardViewHolder(viewGroup);
        }
        // The view type is swapped for the layout resource id from getSubPosition. attachToRoot is
        // false because RecyclerView attaches the view itself.
        viewType = itemData.get().getSubPosition();
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
                viewType, viewGroup, false);
        CardViewHolder holder = new CardViewHolder(itemView);
        if (itemView instanceof CardViewProvider) {
            ((CardViewProvider) itemView).onViewCreated(itemView, fragment);
        }
        Fragment perReqFragment = fragment;
        if (perReqFragment != null) {
            FragmentActivity activity = perReqFragment.getActivity();
            // The activity is passed in a WeakReference, so the card view does not keep it
            // reachable.
            if (itemView instanceof CardViewPerRequester
                && activity instanceof PerReqProvider) {
                ((CardViewPerRequester) itemView).setPerReqProvider(
                    new WeakReference<>((PerReqProvider) activity));
            }
        }
        return holder;
    }

    /**
     * Removes an element at a specified position from the cache list.
     *
     * @param position index of a element
     */
    public void removeItem(int position) {
        if (position < 0 || position >= cacheList.size()) {
            return;
        }
        cacheList.remove(position);
        notifyItemRemoved(position);
        // Later rows shift down one place, and the range change rebinds them so each priority
        // matches its new index. Example: removing row 1 of 5 rebinds rows 1 to 3.
        notifyItemRangeChanged(position, cacheList.size() - position);
    }

    /**
     * Replaces the Content of the cache list and notifies the observer to refresh.
     *
     * @param list list of card data
     */
    public void replaceItems(List<CardItemData> list) {
        cacheList.clear();
        cacheList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // An out-of-range position yields type 0. Valid types are the card type values that
        // findCardItemDataByView matches.
        if (position < 0 || position >= cacheList.size()) {
            DraleRiaLog.warn("FragmentAdapter", "getItemViewType position error");
            return 0;
        }
        return cacheList.get(position).getCardType().getValue();
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return cacheList.size();
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        CardViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
