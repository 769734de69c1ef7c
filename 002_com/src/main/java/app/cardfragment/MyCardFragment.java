/*
 * Shows the cards of the ME page in a vertical list, with an optional account area. onCreateView
 * sets up the account controller when CommonFeatureProxy reports support, then builds the
 * RecyclerView with spacing and a FragmentCardAdapter over the inherited cardList. createCard and
 * updateCardData pass ME-page cards to the inherited updateCard, and deleteCard removes a matching
 * card from both cardList and the adapter. The account controller receives activity results and is
 * unregistered in onDestroyView.
 */
package app.cardfragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.account.IHwAccountViewController;
import com.huawei.draleria.mobile.utils.ConstantUtils.PageType;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import app.util3.DraleRiaLog;

import proxy.CommonFeatureProxy;

import notification.data.CardItemData;

import ui.adapters.FragmentCardAdapter;

import decoration.BaseItemDecoration;

import app.display4.FoldScreenUtils;

/**
 * 我的卡片fragment
 *
 */
public class MyCardFragment extends BaseCardFragment {
    private static final String TAG = "MyFragment ";

    // 华为帐号控制器对象
    private IHwAccountViewController accountController;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root parameters are not resolved against the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_my_card, null);
        setupAccount(rootView);

        recyclerView = rootView.findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        // Without a context the view is returned with no layout manager, decoration or adapter.
        if (getContext() == null) {
            return rootView;
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // 设置列表项间距
        setupItemDecoration();

        adapter = new FragmentCardAdapter(cardList);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    private void setupAccount(View view) {
        // Without support the account view keeps its layout visibility and accountController stays
        // null, so the later null checks skip all account work.
        if (!CommonFeatureProxy.getInstance().isSupported()) {
            DraleRiaLog.warn(TAG, "account is not enable.");
            return;
        }
        // 设置账号展示,将account_id布局控件显示
        view.findViewById(R.id.account_id).setVisibility(View.VISIBLE);

        // 华为帐号控制器
        accountController = IHwAccountViewController.create(getContext(), view);
        // Logs in silently and starts listening for account changes; that listener is removed in
        // onDestroyView.
        if (accountController != null) {
            accountController.silentLoginAccount();
            accountController.registerAccountChangeReciver();
        }
    }


    private void setupItemDecoration() {
        if (recyclerView == null) {
            return;
        }
        // normalSpace is replaced only in half-folded, single-window mode; extensionSpace is used
        // in every case.
        final int normalSpace = getResources().getDimensionPixelSize(R.dimen.gutter);
        final int extensionSpace = getResources().getDimensionPixelSize(R.dimen.card_space);
        HwColumnSystem columnSystem = new HwColumnSystem(CarApplication.getAppContext());
        // 默认栅格布局为3
        final int gridColumnNum = 3;
        columnSystem.setColumnType(gridColumnNum);
        BaseItemDecoration itemDecoration = new BaseItemDecoration(normalSpace, extensionSpace);
        if (FoldScreenUtils.isHalfFoldedMode()) {
            Activity activity = this.getActivity();
            if (activity != null && !activity.isInMultiWindowMode()) {
                int extraSpace = getResources().getDimensionPixelSize(R.dimen.fold_card_space);
                // 留白为一个栅格宽度加上栅格间距、边距和额外间距
                int decoration = (int) columnSystem.getSingleColumnWidth() + columnSystem.getGutter()
                        + columnSystem.getMargin() + extraSpace;
                itemDecoration = new BaseItemDecoration(decoration, extensionSpace);
            }
        }
        recyclerView.addItemDecoration(itemDecoration);
    }

    /**
     * 根据传入的card数据创建对应的卡片
     *
     * @param data 新建的卡片的标识
     */
    @Override
    public void createCard(CardItemData data) {
        DraleRiaLog.info(TAG, "create card");
        if (data == null) {
            DraleRiaLog.warn(TAG, "createCard fail");
            return;
        }
        // Cards for any other page are ignored.
        if (data.getPageType() != PageType.ME) {
            return;
        }
        updateCard(data);
    }

    /**
     * 删除特定的卡片
     *
     * @param data 要删除卡片的标识
     */
    @Override
    public void deleteCard(CardItemData data) {
        if (data == null || adapter == null) {
            return;
        }
        if (data.getPageType() != PageType.ME) {
            return;
        }
        // The card is looked up in the list as the object its client handed in. Missing cards are
        // ignored.
        int index = cardList.indexOf(data);
        // indexOf relies on CardItemData equality; the list and the adapter are then changed at
        // the same index so they stay aligned.
        if (index < 0 || index >= cardList.size()) {
            return;
        }
        cardList.remove(index);
        adapter.removeItem(index);
    }

    /**
     * 当更新卡片数据时，根据标识更新特定卡片
     *
     * @param data 要更新的卡片
     */
    @Override
    public void updateCardData(CardItemData data) {
        // Updates take the same path as creation, so the null check and the page check apply to
        // them as well.
        createCard(data);
    }

    /**
     * 从其他activity接收结果
     *
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 返回数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DraleRiaLog.info(TAG, "onActivityResult: " + requestCode);
        // Passes the result to the controller for its login check; it is skipped when the account
        // feature is off.
        if (accountController != null) {
            accountController.checkIsLoginSuccess(requestCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (accountController != null) {
            accountController.unRegisterAccountChangeReceiver();
        }
    }
}
