/*
 * Shows a paged list of navigation search results over other apps, using the views, page helper
 * and flags of BaseInfoList. The constructor wires up the recycler view. setNavInfoList swaps data
 * into one reused NavPlaceAdapter, and showNavInfoList makes the header visible and sizes the
 * pages. reset hides the list on the main thread and drops the data and context. mIsShow stops the
 * list from being laid out twice while it is shown.
 */
package navinfo;

import android.provider.Settings;
import android.view.View;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * List view of navigation infos.
 *
 */
public class PhoneNavInfoList extends BaseInfoList {
    /**
     * After setNavInfoList this is the caller's own list, so clearData empties that same list.
     */
    private List<NavigationFindResultPayload> navInfoList = new ArrayList<>(3);

    private NavPlaceAdapter adapter;

    /**
     * Initialization method
     *
     * @param rootView Root view.
     */
    public PhoneNavInfoList(View rootView) {
        initLayout(rootView);
        // A null root view yields an empty Optional, which is still passed to initRecycleView.
        Optional<BaseListRecyclerView> listRecyclerViewOp = findListView(rootView);
        initRecycleView(listRecyclerViewOp);
    }

    private Optional<BaseListRecyclerView> findListView(View rootView) {
        return rootView == null ? Optional.empty()
                : Optional.ofNullable(rootView.findViewById(R.id.phone_place_listView));
    }

    private void hideList() {
        // Only the header becomes INVISIBLE, so its space stays reserved; mIsShow is cleared
        // either way so that the next showNavInfoList lays out again.
        if (mHeaderLayout.getVisibility() == View.VISIBLE) {
            mHeaderLayout.setVisibility(View.INVISIBLE);
        }
        mIsShow = false;
    }

    private void clearData() {
        mHelper.recycle();
        mContext = null;
        if (navInfoList != null && navInfoList.size() > 0) {
            navInfoList.clear();
        }
    }

    /**
     * Get the index of current Page.
     *
     * @return Current page index.
     */
    public int getCurrentItemIndex() {
        if (navInfoList == null || navInfoList.size() == 0) {
            return -1;
        }
        // Each page after the first moves ahead by mItemsInPage - 1 items. With 5 items per page,
        // page 1 gives 1 and page 3 gives (3-1)*4+1 = 9. An empty or null list gives -1.
        return (getCurrentPageNumber() - 1) * (mItemsInPage - 1) + 1;
    }

    /**
     * reset.
     */
    public void reset() {
        if (mRootView != null && mIsShow) {
            // The hide is posted to the main thread, so it runs after the page helper reset and
            // clearData below, which happen at once on the caller's thread.
            TaskExecutor.getInstance().getMainHandler().post(this::hideList);
        }
        mHelper.resetPageHelper();
        clearData();
    }

    /**
     * Load nav information lists.
     *
     * @param navList List of nav information.
     */
    public void setNavInfoList(List<NavigationFindResultPayload> navList) {
        navInfoList = navList;
        // A null list is stored, but the adapter and page helper are left unchanged.
        if (navInfoList == null) {
            return;
        }
        // The first list creates the adapter; later lists update it in place and scroll back to
        // the top.
        if (adapter != null) {
            adapter.updatePlaces(navList);
            mRecyclerView.scrollToPosition(0);
        } else {
            adapter = new NavPlaceAdapter(navList);
            mRecyclerView.setAdapter(adapter);
        }
        mHelper.updateListRealSize(navList.size());
        mHelper.refreshData();
    }

    /**
     * Show Nav information Lists.
     */
    public void showNavInfoList() {
        DraleRiaLog.debug("PhoneNavInfoList ", "showNavInformationLists isShow = " + mIsShow);
        // Without overlay permission nothing is shown and mIsShow keeps its value.
        if (!Settings.canDrawOverlays(CarApplication.getAppContext())) {
            DraleRiaLog.warn("PhoneNavInfoList ", "showNavInformationLists failed for no draw overlays permission.");
            return;
        }
        if (!mIsShow) {
            mListContainer.setVisibility(View.GONE);
            mHeaderLayout.setVisibility(View.VISIBLE);
            // Integer division over the header's last measured height: a 500 px header with 120 px
            // items gives 4 items per page. A zero mItemHeight would throw ArithmeticException.
            mItemsInPage = mHeaderLayout.getHeight() / mItemHeight;
            DraleRiaLog.debug("PhoneNavInfoList ", "showNavInformationLists mItemInPage = " + mItemsInPage);
            mHelper.init(mRecyclerView, mLayoutManager, mItemsInPage);
            mHelper.refreshData();
            mIsShow = true;
        }
    }

    public List<NavigationFindResultPayload> getNavInfoList() {
        return navInfoList;
    }
}
