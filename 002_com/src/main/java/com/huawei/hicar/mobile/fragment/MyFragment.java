/*
 * Shows the "me" page: an optional account panel above a vertical list of ME cards. Card callbacks
 * filter to ME cards and reuse the merge in BaseFragment, and deletes remove one row from both the
 * list and the adapter. The account controller exists only when the permission checker reports
 * accounts enabled; it logs in silently, registers for account changes when the view is built,
 * receives activity results and unregisters when the view is destroyed.
 */
package com.huawei.hicar.mobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.account.IHwAccountViewController;
import app.util3.DraleRiaLog;
import com.huawei.hicar.client.bean.CardBean;
import com.huawei.hicar.common.DeviceUtils;
import com.huawei.hicar.mobile.adapter.FragmentAdapter;
import com.huawei.hicar.mobile.decoration.BaseItemDecoration;
import com.huawei.draleria.mobile.utils.ConstantUtils.PageType;
import com.huawei.hicar.permission.CallPermissionChecker;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

/**
 * 我的 Fragment
 *
 */
public class MyFragment extends BaseFragment {
    private static final String TAG = "MyFragment ";
    private IHwAccountViewController accountController = null;

    @Override
    public void createCard(CardBean data) {
        DraleRiaLog.info(TAG, "createCard");
        if (data == null) {
            DraleRiaLog.warn(TAG, "createCard fail");
            return;
        }
        // Cards for other pages are ignored, so only ME cards reach this list.
        if (data.getPageType() != PageType.ME) {
            return;
        }
        refreshCard(data);
    }

    @Override
    public void deleteCard(CardBean data) {
        if (data == null || adapter == null) {
            return;
        }
        if (data.getPageType() != PageType.ME) {
            return;
        }
        // The card is looked up in cards as the object its client handed in, and cards and adapter
        // drop the same index so they stay aligned. Missing cards are ignored.
        int position = cards.indexOf(data);
        if (position < 0 || position >= cards.size()) {
            return;
        }
        cards.remove(position);
        adapter.removeItem(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DraleRiaLog.info(TAG, "onActivityResult: " + requestCode);
        if (accountController != null) {
            // Activity results reach the controller only when setupAccount created one.
            accountController.checkIsLoginSuccess(requestCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_me_layout, null);
        // The account panel is set up before the list, so a disabled account leaves the controller
        // null and the panel at its layout default.
        setupAccount(view);
        recyclerView = view.findViewById(R.id.me_recycler_view);
        //Improve efficiency
        recyclerView.setHasFixedSize(true);

        // Without a context the view is returned with no layout manager or adapter; adapter then
        // stays null, and the card methods update only the list.
        if (getContext() == null) {
            return view;
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        setupDecoration();

        adapter = new FragmentAdapter(cards);
        // The adapter reads the shared cards list, so cards merged earlier show at once.
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void updateCardData(CardBean data) {
        // Updates reuse createCard, so the same page filter and merge apply.
        createCard(data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (accountController != null) {
            // Pairs with the registration in setupAccount; with no controller there is nothing to
            // unregister.
            accountController.unRegisterAccountChangeReceiver();
        }
    }

    private void setupAccount(View view) {
        if (!CallPermissionChecker.getInstance().isAccountEnabled()) {
            DraleRiaLog.warn(TAG, "account is not enable.");
            return;
        }
        view.findViewById(R.id.rl_huawei_account_view).setVisibility(View.VISIBLE);
        accountController = IHwAccountViewController.create(getContext(), view);
        if (accountController != null) {
            // Silent login runs before the receiver is registered, and both are skipped when
            // create returns null.
            accountController.silentLoginAccount();
            accountController.registerAccountChangeReciver();
        }
    }

    private void setupDecoration() {
        if (recyclerView == null) {
            return;
        }
        int margin = getResources().getDimensionPixelSize(R.dimen.max_minor_row_height);
        int gutter = getResources().getDimensionPixelSize(R.dimen.general_letter_size);
        HwColumnSystem hwColumnSystem = new HwColumnSystem(CarApplication.getAppContext());
        hwColumnSystem.setColumnType(3);
        // Unlike the drive page, the default here is a BaseItemDecoration built from gutter and
        // margin.
        BaseItemDecoration decoration = new BaseItemDecoration(gutter, margin);
        if (DeviceUtils.isLargeScreen()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isInMultiWindowMode()) {
                int carWidth = getResources().getDimensionPixelSize(R.dimen.first_and_zoom_view_width);
                // Same sum as the drive page: for example, carWidth 100, margin 16, gutter 24 and
                // a column width of 300.7 truncated to 300 give 440.
                int totalWidth = carWidth + hwColumnSystem.getMargin() + hwColumnSystem.getGutter() + (int) hwColumnSystem.getSingleColumnWidth();
                decoration = new BaseItemDecoration(totalWidth, margin);
            }
        }
        recyclerView.addItemDecoration(decoration);
    }
}
