/*
 * Shows the drive page's cards in a vertical list. Create and update callbacks for DRIVE cards go
 * through the shared merge in BaseFragment, while deletes remove one row from both the list and
 * the adapter. On a large screen outside multi-window mode, a wider item decoration replaces the
 * default one.
 */
package com.huawei.hicar.mobile.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.hicar.client.bean.CardBean;
import com.huawei.hicar.common.DeviceUtils;
import com.huawei.hicar.mobile.adapter.FragmentAdapter;
import com.huawei.hicar.mobile.decoration.BaseItemDecoration;
import com.huawei.hicar.mobile.decoration.DriverItemDecoration;
import com.huawei.hicar.mobile.helper.FragmentVisibilityHelper;
import com.huawei.draleria.mobile.utils.ConstantUtils.PageType;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

/**
 * 驾驶 Fragment
 *
 */
public class DriveFragment extends BaseFragment {
    private static final String TAG = "DriveFragment ";

    @Override
    public void createCard(CardBean data) {
        DraleRiaLog.info(TAG, "createCard");
        if (data == null) {
            DraleRiaLog.warn(TAG, "createCard fail");
            return;
        }
        // Cards meant for another page are dropped, so each page fragment keeps only its own
        // cards.
        if (data.getPageType() != PageType.DRIVE) {
            return;
        }
        refreshCard(data);
    }

    @Override
    public void deleteCard(CardBean data) {
        if (data == null || adapter == null) {
            return;
        }
        if (data.getPageType() != PageType.DRIVE) {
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
    public void updateCardData(CardBean data) {
        // An update takes the same path as a create; the merge decides whether the card is new or
        // replaces the data of a matching one.
        createCard(data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_drive_layout, null);
        recyclerView = view.findViewById(R.id.recycler_view);
        //Improve efficiency
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        setupDecoration();

        // The adapter is built over the shared cards list, so cards merged before the view existed
        // appear straight away.
        adapter = new FragmentAdapter(cards);
        adapter.setFragment(this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    private void setupDecoration() {
        if (recyclerView == null) {
            return;
        }
        // Both sizes are read in pixels, and the default decoration gets gutter first, then
        // margin.
        int margin = getResources().getDimensionPixelSize(R.dimen.max_minor_row_height);
        int gutter = getResources().getDimensionPixelSize(R.dimen.general_letter_size);
        HwColumnSystem hwColumnSystem = new HwColumnSystem(CarApplication.getAppContext());
        hwColumnSystem.setColumnType(3);
        BaseItemDecoration decoration = new DriverItemDecoration(gutter, margin);
        if (DeviceUtils.isLargeScreen()) {
            Activity activity = getActivity();
            if (activity != null && !activity.isInMultiWindowMode()) {
                int carWidth = getResources().getDimensionPixelSize(R.dimen.first_and_zoom_view_width);
                // The column width is truncated before adding; for example, a width of 300.7 with
                // gutter 24, margin 16 and carWidth 100 gives 300 + 24 + 16 + 100 = 440.
                int totalWidth = (int) hwColumnSystem.getSingleColumnWidth() + hwColumnSystem.getGutter() + hwColumnSystem.getMargin() + carWidth;
                decoration = new BaseItemDecoration(totalWidth, margin);
            }
        }
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The helper records the inverse of visibility, so becoming visible sets hidden to false.
        FragmentVisibilityHelper.getInstance().setHidden(!isVisibleToUser);
    }
}
