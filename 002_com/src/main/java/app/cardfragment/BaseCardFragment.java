/*
 * Keeps a fragment's cards in a copy-on-write list and shows changes through a FragmentCardAdapter
 * once one is set. Incoming items go through updateCard, which merges them by id and card type, or
 * else inserts them and re-sorts by provider index, position and recency. deleteCard by type drops
 * one matching card. Each edit copies the list, changes the copy, then clears and refills the same
 * list object. The base class never creates the adapter or recycler view, so both stay null unless
 * a subclass assigns them, and until then edits change only the list.
 */
package app.cardfragment;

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
import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.draleria.mobile.views.CustomRecyclerView;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import card.CardProvider;

import notification.data.CardItemData;

import ui.adapters.FragmentCardAdapter;

public class BaseCardFragment extends Fragment implements BaseCardClient.CardClientListener {
    /**
     * Never reassigned; every edit clears and refills this object, so holders of the reference see
     * the new contents.
     */
    protected CopyOnWriteArrayList<CardItemData> cardList = new CopyOnWriteArrayList<>();

    protected FragmentCardAdapter adapter;

    protected CustomRecyclerView recyclerView;

    /**
     * Removes only the first card whose inner card has the given type; later matches and items
     * with a null card stay in the list.
     */
    private void removeCardByType(int cardType) {
        List<CardItemData> cardsTemp = new ArrayList<>(5);
        cardsTemp.addAll(cardList);
        CardItemData deleteCard = null;
        for (CardItemData cardItem : cardsTemp) {
            if (cardItem != null && cardItem.getCard() != null
                && cardItem.getCard().getCardType() == cardType) {
                deleteCard = cardItem;
                break;
            }
        }

        if (deleteCard != null) {
            cardsTemp.remove(deleteCard);
        }
        cardList.clear();
        cardList.addAll(cardsTemp);
    }

    /**
     * Orders by the provider's index for the item's card type, then by position ascending, then
     * newest first: with equal index and position, timestamps 100 and 200 put the 200 item first.
     */
    private static int compareCards(CardItemData o1, CardItemData o2) {
        int cardIndex1 = CardProvider.getInstance().getCardIndex(o1.getCardType().toString());
        int cardIndex2 = CardProvider.getInstance().getCardIndex(o2.getCardType().toString());
        if (cardIndex1 != cardIndex2) {
            return cardIndex1 - cardIndex2;
        }
        if (o1.getPosition() != o2.getPosition()) {
            return o1.getPosition() - o2.getPosition();
        }
        return Long.compare(o2.getTimestamp(), o1.getTimestamp());
    }

    /**
     * BaseCardFragment instance
     *
     * @param text text
     * @param pageType pageType
     * @return BaseCardFragment
     */
    public static BaseCardFragment newInstance(String text, ConstantUtils.PageType pageType) {
        Bundle args = new Bundle();
        BaseCardFragment fragment;
        args.putString("text", TextUtils.isEmpty(text) ? "" : text);
        fragment = new BaseCardFragment();
        // With no page type the base fragment is returned with no arguments set, so onCreateView
        // shows an empty string.
        if (pageType == null) {
            return fragment;
        }
        // Only DRIVE and ME pick a subclass; any other type keeps the base fragment built above,
        // which then gets the arguments.
        switch (pageType) {
            case DRIVE:
                fragment = new DriveCardFragment();
                break;
            case ME:
                fragment = new MyCardFragment();
                break;
            default:
                break;
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A match needs a non-empty id equal to the new item's id and the same card type; the existing
     * item takes the new card and sub position, keeps its place and is returned. Otherwise the new
     * item is appended, the whole list is re-sorted with compareCards, and the result is empty.
     */
    private Optional<CardItemData> mergeCard(CardItemData newCardItem) {
        List<CardItemData> cardsTemp = new ArrayList<>(5);
        cardsTemp.addAll(cardList);
        Optional<CardItemData> updateCard = Optional.empty();
        for (CardItemData cardItem : cardsTemp) {
            if (cardItem != null && !TextUtils.isEmpty(cardItem.getId()) && cardItem.getId()
                .equals(newCardItem.getId()) && cardItem.getCardType() == newCardItem
                .getCardType()) {
                cardItem.setCard(newCardItem.getCard());
                cardItem.setSubPosition(newCardItem.getSubPosition());
                updateCard = Optional.ofNullable(cardItem);
                break;
            }
        }
        if (!updateCard.isPresent()) {
            cardsTemp.add(newCardItem);
            cardsTemp.sort((o1, o2) -> compareCards(o1, o2));
        }
        cardList.clear();
        cardList.addAll(cardsTemp);
        return updateCard;
    }

    /**
     * Empty in the base class; DriveCardFragment overrides it.
     */
    @Override
    public void createCard(CardItemData carditem) {
    }

    @Override
    public void deleteCard(int cardType) {
        removeCardByType(cardType);
        // The list has already changed at this point, so an early callback still alters the data;
        // only the view refresh is skipped.
        if (adapter == null) {
            DraleRiaLog.warn("BaseFragment ", "Callback too fast, ignore......");
            return;
        }
        adapter.replaceItems(cardList);
    }

    @Override
    public void deleteCard(CardItemData carditem) {
    }

    protected void updateCard(CardItemData itemData) {
        if (itemData == null) {
            DraleRiaLog.warn("BaseFragment ", "Carddata if null");
            return;
        }
        Optional<CardItemData> updateCard = mergeCard(itemData);
        if (adapter == null) {
            DraleRiaLog.warn("BaseFragment ", "Callback too fast, ignore......");
            return;
        }
        // An in-place merge keeps the order, so refreshing one item with itself as payload is
        // enough; an insert can shift every position, so all items are handed over.
        if (updateCard.isPresent()) {
            // The item's index in cardList is used as the adapter position.
            adapter.notifyItemChanged(cardList.indexOf(updateCard.get()), updateCard.get());
        } else {
            adapter.replaceItems(cardList);
        }
    }

    @Override
    public void updateCardData(CardItemData cardData) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
        String text = getArguments() == null ? "" : getArguments().getString("text");
        // Shows the text argument, and a tap on it repeats that text in a short toast.
        View root = inflater.inflate(R.layout.mobile_fragment, null);
        TextView textView = root.findViewById(R.id.text);
        textView.setText(text);
        textView.setOnClickListener(view -> onTextClicked(text, view));
        return root;
    }

    private void onTextClicked(String text, View view) {
        Toast.makeText(getContext(), " Click " + text, Toast.LENGTH_SHORT).show();
    }
}
