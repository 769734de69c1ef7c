/*
 * Supplies the shared card-list behaviour for the page fragments. newInstance picks the subclass
 * for a page type, and card callbacks from the client listener are folded into a
 * CopyOnWriteArrayList that each subclass hands to its FragmentAdapter. refreshCard merges an
 * incoming card into that list, updating a matching card in place or inserting and re-sorting,
 * then redraws one row or resets the adapter's items. Callbacks that arrive before a subclass has
 * built its adapter still change the list, so the adapter made later starts from it.
 */
package com.huawei.hicar.mobile.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.hicar.client.bean.CardBean;
import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.hicar.mobile.adapter.FragmentAdapter;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.draleria.mobile.views.CustomRecyclerView;
import com.huawei.hicar.sort.SortOrderHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 基础Frgament类
 *
 */
public class BaseFragment extends Fragment implements BaseCardClient.CardClientListener {
    /**
     * Built by subclasses in onCreateView and null until then; the card methods here check for
     * null before using it.
     */
    protected FragmentAdapter adapter;
    protected CustomRecyclerView recyclerView;
    /**
     * Backing list given to the adapter; the merge and remove helpers rebuild it from a copy, and
     * its iterators walk a snapshot.
     */
    protected CopyOnWriteArrayList<CardBean> cards = new CopyOnWriteArrayList<>();

    /**
     * BaseFragment构造器
     *
     * @param text fragment名称
     * @param type 页面类型
     * @return fragment
     */
    public static BaseFragment newInstance(String text, ConstantUtils.PageType type) {
        Bundle args = new Bundle();
        args.putString("text", TextUtils.isEmpty(text) ? "" : text);
        BaseFragment fragment = new BaseFragment();
        // A null type returns a plain BaseFragment before the arguments are attached, so its label
        // falls back to empty; other types not listed below also give a BaseFragment, but with
        // arguments.
        if (type == null) {
            return fragment;
        }
        switch (type) {
            case DRIVE:
                fragment = new DriveFragment();
                break;
            case ME:
                fragment = new MyFragment();
                break;
            default:
                break;
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * createCard, deleteCard(CardBean) and updateCardData do nothing here; DriveFragment and
     * MyFragment override them to accept only cards for their own page.
     */
    @Override
    public void createCard(CardBean data) {
    }

    @Override
    public void deleteCard(CardBean data) {
    }

    @Override
    public void deleteCard(int appId) {
        // The list changes even when no adapter exists yet, so the removal still shows once the
        // view is built.
        removeCardById(appId);
        if (adapter == null) {
            DraleRiaLog.warn("BaseFragment ", "Callback too fast, ignore......");
            return;
        }
        // The whole list is handed over because removeCardById does not report which index it
        // dropped.
        adapter.setItems(cards);
    }

    @Override
    public void updateCardData(CardBean data) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String text = getArguments() == null ? "" : getArguments().getString("text");
        View view = inflater.inflate(R.layout.item, null);
        TextView textView = view.findViewById(R.id.text);
        textView.setText(text);
        textView.setOnClickListener(v -> Toast.makeText(getContext(), " Click " + text,
                Toast.LENGTH_SHORT).show());
        return view;
    }

    protected void refreshCard(CardBean data) {
        if (data == null) {
            DraleRiaLog.warn("BaseFragment ", "Carddata if null");
            return;
        }

        Optional<CardBean> isCardExist = mergeCard(data);

        if (adapter == null) {
            DraleRiaLog.warn("BaseFragment ", "Callback too fast, ignore......");
            return;
        }
        if (isCardExist.isPresent()) {
            // A matched card was edited in place, so only its row is redrawn, at the position the
            // card itself carries and with the card as payload; a new card can change the order,
            // so the adapter gets the whole list.
            adapter.notifyItemChanged(isCardExist.get().getPosition(), isCardExist.get());
        } else {
            adapter.setItems(cards);
        }
    }

    /**
     * A card matches when its key is non-empty and equal to the incoming key and its card type is
     * the same object; the first match takes the incoming card data and content, keeps its other
     * fields and is returned. Without a match the incoming card is added, the copy is sorted and
     * an empty Optional is returned.
     */
    private Optional<CardBean> mergeCard(CardBean data) {
        List<CardBean> temp = new ArrayList<>(5);
        temp.addAll(cards);
        Optional<CardBean> optional = Optional.empty();

        for (CardBean cardBean : temp) {
            if (cardBean != null
                && !TextUtils.isEmpty(cardBean.getKey())
                && cardBean.getKey().equals(data.getKey())
                && cardBean.getCardType() == data.getCardType()) {
                cardBean.setCardData(data.getCardData());
                cardBean.setContent(data.getContent());
                optional = Optional.ofNullable(cardBean);
                break;
            }
        }
        if (!optional.isPresent()) {
            temp.add(data);
            // order by card type, then sort index, then newest first
            temp.sort((a, b) -> {
                // Example: sort orders 1 and 2 put the first card ahead; equal orders fall to
                // sortIndex, and with sortIndex also equal, createTime 200 comes before createTime
                // 100.
                int aSortType = SortOrderHelper.getInstance().getSortOrder(a.getCardType().toString());
                int bSortType = SortOrderHelper.getInstance().getSortOrder(b.getCardType().toString());

                if (aSortType != bSortType) {
                    return aSortType - bSortType;
                }

                int aSortIndex = a.getSortIndex();
                int bSortIndex = b.getSortIndex();

                if (aSortIndex != bSortIndex) {
                    return aSortIndex - bSortIndex;
                }

                long aCreateTime = a.getCreateTime();
                long bCreateTime = b.getCreateTime();
                return Long.compare(bCreateTime, aCreateTime);
            });
        }
        cards.clear();
        cards.addAll(temp);
        return optional;
    }

    /**
     * Drops only the first card whose card data has a card id equal to appId; cards without card
     * data never match, and with no match the list is written back unchanged.
     */
    private void removeCardById(int appId) {
        List<CardBean> temp = new ArrayList<>(5);
        temp.addAll(cards);
        CardBean currentCardBean = null;

        for (CardBean cardBean : temp) {
            if (cardBean != null && cardBean.getCardData() != null && cardBean.getCardData().getCardId() == appId) {
                currentCardBean = cardBean;
                break;
            }
        }
        if (currentCardBean != null) {
            temp.remove(currentCardBean);
        }
        cards.clear();
        cards.addAll(temp);
    }

}
