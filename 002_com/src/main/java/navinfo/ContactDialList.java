/*
 * Drives a contact list overlay on top of BaseInfoList. The constructor runs the base layout setup
 * and attaches the RecyclerView found in the root view; updateContactList copies new results into
 * the adapter and paging helper; showContactList makes the container visible and sizes pages from
 * its measured height. resetContactList hides the list on the main thread and clears paging and
 * data. mIsShow keeps page sizing and helper initialisation to once per show.
 */
package navinfo;

import android.provider.Settings;
import android.view.View;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.draleria.deviceai.R;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Contact info list
 *
 */
public class ContactDialList extends BaseInfoList {
    /**
     * Replaced by a fresh copy on each update, so the list handed in by a caller is never held.
     */
    private List<ContactShowResult> contactList = new ArrayList<>(3);

    private ContactDialAdapter adapter;

    /**
     * ContactDialList
     *
     * @param rootView root view
     */
    public ContactDialList(View rootView) {
        initLayout(rootView);
        // findListView gives an empty Optional when the root or the list view is missing, and
        // initRecycleView then does nothing.
        initRecycleView(findListView(rootView));
    }

    /**
     * Hide contact list
     */
    private void hideContactList() {
        if (mListContainer.getVisibility() == View.VISIBLE) {
            // INVISIBLE rather than GONE, so the container keeps its space in the layout.
            mListContainer.setVisibility(View.INVISIBLE);
        }
        mIsShow = false;
    }

    /**
     * clear contact data
     */
    private void clearContactData() {
        // Recycles the helper, drops the context reference and empties the stored list.
        mHelper.recycle();
        mContext = null;
        if (contactList != null && contactList.size() > 0) {
            contactList.clear();
        }
    }

    /**
     * Get first index of current page
     *
     * @return index of contact list
     */
    public int getPageFirstIndex() {
        if (contactList == null || contactList.size() == 0) {
            DraleRiaLog.warn("PhoneDialInfoList ", "getPageFirstIdx contact list is null.");
            // -1 signals that no contacts are loaded.
            return -1;
        }
        // For example page 2 with mItemsInPage 5 gives (2 - 1) * (5 - 1) + 1 = 5, and page 1
        // always gives 1.
        return (getCurrentPageNumber() - 1) * (mItemsInPage - 1) + 1;
    }

    /**
     * Hide list and reset
     */
    public void resetContactList() {
        if (mRootView != null && mIsShow) {
            // Hiding touches views, so it is posted to the main handler and runs later, while the
            // helper reset and data clearing below happen at once on the calling thread.
            TaskExecutor.getInstance().getMainHandler().post(this::hideContactList);
        }
        mHelper.resetPageHelper();
        clearContactData();
    }

    /**
     * Update contact lists info data
     *
     * @param contacts contacts
     */
    public void updateContactList(List<ContactShowResult> contacts) {
        if (contacts == null) {
            DraleRiaLog.warn("PhoneDialInfoList ", "setDataList contacts is null.");
            return;
        }
        List<ContactShowResult> listResult = new ArrayList<>(contacts);
        this.contactList = listResult;
        // An existing adapter gets the new data and the list scrolls back to the top; on the first
        // call a new adapter is created and attached. An empty list leaves the adapter's rows
        // unchanged, because setData ignores it, while contactList becomes empty.
        if (this.adapter != null) {
            this.adapter.setData(listResult);
            mRecyclerView.scrollToPosition(0);
        } else {
            this.adapter = new ContactDialAdapter(listResult);
            mRecyclerView.setAdapter(this.adapter);
        }
        mHelper.updateListRealSize(contacts.size());
        mHelper.refreshData();
    }

    /**
     * Show contact lists
     */
    public void showContactList() {
        DraleRiaLog.info("PhoneDialInfoList ", "showContactLists isShow = " + mIsShow);

        // Without overlay permission nothing changes and mIsShow stays false.
        if (!Settings.canDrawOverlays(CarApplication.getAppContext())) {
            DraleRiaLog.warn("PhoneDialInfoList ", "showContactLists failed for no draw overlays permission.");
            return;
        }
        if (!mIsShow) {
            mHeaderLayout.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
            // Integer division counts whole rows, e.g. a 400 px container with 68 px rows gives 5;
            // a container not yet laid out reports height 0 and gives 0.
            mItemsInPage = mListContainer.getHeight() / mItemHeight;
            DraleRiaLog.info("PhoneDialInfoList ", "showContactLists mItemInPage = " + mItemsInPage);
            mHelper.init(mRecyclerView, mLayoutManager, mItemsInPage);
            mHelper.refreshData();
            mIsShow = true;
        }
    }

    private Optional<BaseListRecyclerView> findListView(View rootView) {
        return rootView != null
                ? Optional.ofNullable(rootView.findViewById(R.id.voice_trip_list_trip_info))
                : Optional.empty();
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<ContactShowResult> getContactList() {
        return contactList;
    }
}
