/*
 * Shows the drive page's cards as a vertical list over the inherited cardList, acting only on
 * items whose page type is DRIVE. createCard and updateCardData both go through the inherited
 * merge in updateCard. deleteCard removes by object match from the list and from the adapter at
 * the same index. onCreateView builds the recycler view, its spacing decoration and the adapter,
 * so callbacks that arrive earlier only change the list. Being shown or hidden pauses or resumes
 * MobileChipsStrategy.
 */
package app.cardfragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import app.util3.DraleRiaLog;

import ui.adapters.FragmentCardAdapter;

import app.display4.FoldScreenUtils;

import chips.MobileChipsStrategy;

import notification.data.CardItemData;

import decoration.BaseItemDecoration;
import decoration.DriverItemDecoration;

public class DriveCardFragment extends BaseCardFragment {
    /**
     * Needs recyclerView assigned, so onCreateView calls this after finding it. Normally the side
     * gap goes to DriverItemDecoration. In half-folded mode outside multi-window, the left offset
     * instead adds one column width: gutter 24 plus margin 16 plus column width 100.7 truncated to
     * 100 plus list offset 8 gives 148.
     */
    private void addColumnDecoration() {
        if (recyclerView == null) {
            return;
        }

        int topOffset = getResources().getDimensionPixelSize(R.dimen.mobile_card_gap_top);
        int leftOffset = getResources().getDimensionPixelSize(R.dimen.mobile_card_gap_side);
        int rightOffset = leftOffset;

        HwColumnSystem columnSystem = new HwColumnSystem(CarApplication.getAppContext());
        columnSystem.setColumnType(3);

        BaseItemDecoration itemDecor = new DriverItemDecoration(rightOffset, topOffset);
        if (FoldScreenUtils.isHalfFoldedMode()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isInMultiWindowMode()) {
                int listTopOffset = getResources()
                    .getDimensionPixelSize(R.dimen.mobile_card_list_offset);
                int totoalLeftOffset =
                    columnSystem.getGutter() + columnSystem.getMargin() + (int) columnSystem
                        .getSingleColumnWidth() + listTopOffset;
                itemDecor = new BaseItemDecoration(totoalLeftOffset, topOffset);
            }
        }
        recyclerView.addItemDecoration(itemDecor);
    }

    @Override
    public void createCard(CardItemData carditem) {
        DraleRiaLog.info("DriveFragment ", "createCard");
        if (carditem == null) {
            DraleRiaLog.warn("DriveFragment ", "createCard fail");
            return;
        }
        // Items for other pages are ignored without logging.
        if (carditem.getPageType() != ConstantUtils.PageType.DRIVE) {
            return;
        }
        updateCard(carditem);
    }

    @Override
    public void deleteCard(CardItemData carditem) {
        if (carditem == null || adapter == null) {
            return;
        }
        if (carditem.getPageType() != ConstantUtils.PageType.DRIVE) {
            return;
        }
        // The card is looked up in the list as the object its client handed in. Missing cards are
        // dropped, and the list and adapter are changed at the same index so they stay in step.
        int position = cardList.indexOf(carditem);
        if (position < 0 || position >= cardList.size()) {
            return;
        }
        cardList.remove(position);
        adapter.removeItem(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.mobile_card_list_fragment, null);
        recyclerView = root.findViewById(R.id.card_recycler_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        addColumnDecoration();
        // The adapter is given the same list object that the merge and delete paths rewrite.
        adapter = new FragmentCardAdapter(cardList);
        adapter.setFragment(this);
        recyclerView.setAdapter(adapter);
        return root;
    }

    @Override
    public void updateCardData(CardItemData carditem) {
        // Same path as createCard, including the null and DRIVE checks.
        createCard(carditem);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Paused whenever the fragment is not visible to the user.
        MobileChipsStrategy.getInstance().setPaused(!isVisibleToUser);
    }
}
