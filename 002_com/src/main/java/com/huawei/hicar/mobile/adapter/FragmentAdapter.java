/*
 * Feeds a RecyclerView from a list of card beans, where each bean's card type value serves as its
 * view type and the bean supplies the layout to inflate. onCreateViewHolder finds a bean with the
 * requested type and inflates its layout. When the view implements the card interfaces, it
 * receives the fragment given to setFragment and the host activity as a PerReqProvider.
 * onBindViewHolder stores the bean in the view's tag and records its position on it. setFragment
 * must be called before views are created to reach every card.
 */
package com.huawei.hicar.mobile.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;
import com.huawei.hicar.client.bean.CardItemBean;
import com.huawei.draleria.client.view.CardViewPerRequester;
import com.huawei.draleria.client.view.CardViewProvider;
import com.huawei.draleria.client.view.PerReqProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class FragmentAdapter extends RecyclerView.Adapter<FragmentAdapter.ItemViewHolder> {
    /**
     * Holds the adapter's own list; the constructor and setItems copy elements in, so later edits
     * to the caller's list are not seen.
     */
    private List<CardItemBean> items = new ArrayList<>(5);

    /**
     * Passed to each card view on create and bind; while it is null the PerReqProvider hookup is
     * skipped.
     */
    private Fragment fragment;

    /**
     * 带参构造方法 动态传入fragment数据
     *
     * @param data fragment数据列表
     */
    public FragmentAdapter(List<CardItemBean> data) {
        items.addAll(data);
    }

    /**
     * Linear scan that returns the first bean whose type value equals viewType, skipping null
     * beans and beans without a type; when two beans share a type, the earlier bean's layout
     * serves both.
     */
    private Optional<CardItemBean> findItemByViewType(int viewType) {
        for (CardItemBean item : items) {
            if (item == null || item.getCardType() == null) {
                continue;
            }
            if (item.getCardType().getValue() == viewType) {
                return Optional.ofNullable(item);
            }
        }
        return Optional.empty();
    }

    /**
     * 设置fragment实例
     *
     * @param fragment fragment实例
     */
    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions are logged and fall back to view type 0.
        if (position < 0 || position >= items.size()) {
            DraleRiaLog.error("FragmentAdapter", "getItemViewType position error");
            return 0;
        }
        return items.get(position).getCardType().getValue();
    }

    /**
     * 更新列表并刷新
     *
     * @param data 新的列表
     */
    public void setItems(List<CardItemBean> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Optional<CardItemBean> optionalItem = findItemByViewType(viewType);
        // With no bean of this type, the holder wraps the parent itself instead of an inflated
        // layout, and no card callbacks run.
        if (!optionalItem.isPresent()) {
            DraleRiaLog.error("FragmentAdapter", "onCreateViewHolder no viewType");
            return new ItemViewHolder(parent);
        }
        int layoutId = optionalItem.get().getLayoutId();
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        ItemViewHolder holder = new ItemViewHolder(itemView);
        if (itemView instanceof CardViewProvider) {
            ((CardViewProvider) itemView).onViewCreated(itemView, fragment);
        }
        if (null != fragment) {
            FragmentActivity fragmentActivity = fragment.getActivity();
            if (itemView instanceof CardViewPerRequester && fragmentActivity instanceof PerReqProvider) {
                ((CardViewPerRequester) itemView)
                        .setPerReqProvider((PerReqProvider) fragmentActivity);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        if (position < 0 || position >= items.size()) {
            DraleRiaLog.error("FragmentAdapter", "onBindViewHolder position error");
            return;
        }
        if (holder != null && holder.itemView != null) {
            // The tag holds the bean from items itself, so setPosition updates that bean; for
            // example, the bean bound at index 2 gets position 2.
            holder.itemView.setTag(items.get(position));
            Object object = holder.itemView.getTag();
            if (object instanceof CardItemBean) {
                ((CardItemBean) object).setPosition(position);
            }
            if (holder.itemView instanceof CardViewProvider) {
                ((CardViewProvider) holder.itemView).onBindViewHolder(holder.itemView, fragment);
            }
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * 从列表中删除指定位置的元素 并刷新该位置
     *
     * @param position 指定位置
     */
    public void removeItem(int position) {
        if (position < 0 || position >= items.size()) {
            return;
        }
        items.remove(position);
        notifyItemRemoved(position);
        // Later items shift down by one, so their positions are refreshed; removing index 1 from
        // five items leaves four and refreshes indexes 1 to 3 (count 4 - 1 = 3).
        notifyItemRangeChanged(position, items.size() - position);
    }
}
