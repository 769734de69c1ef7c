/*
 * Builds one page fragment for each media tab, up to four, and passes data and play-state updates
 * from the media side into those fragments. The constructor fills fragmentList in tab order, so
 * entry i of fragmentList belongs to entry i of mediaTabInfos. updateAllData and
 * updateRecyclerData rely on that pairing to find the fragment for a tab id, while play-state and
 * queue-item updates go to every fragment. Each fragment gets a Bundle holding the five-character
 * pattern style, the tab id and the package name. When a new fragment is made, the first three
 * style characters decide between an album fragment and a list fragment.
 */
package com.huawei.hicar.externalapps.media.ui.layout.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.util3.DraleRiaLog;
import com.huawei.draleria.R;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.hicar.externalapps.media.core.bean.MediaTabInfo;
import com.huawei.draleria.externalapps.media.core.control.IMediaServlet;
import com.huawei.hicar.externalapps.media.ui.layout.fragment.MediaHomeAlbumFragment;
import com.huawei.hicar.externalapps.media.ui.layout.fragment.MediaHomeBaseFragment;
import com.huawei.hicar.externalapps.media.ui.layout.fragment.MediaHomeListFragment;
import com.huawei.hicar.externalapps.media.ui.status.MediaStatusManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MediaHomeFragmentPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = ":MediaFragPager ";

    /**
     * Stays 0 when the constructor returns early on an empty package name. In that case
     * fragmentList stays empty and the pager shows no pages.
     */
    private int count = 0;

    /**
     * Copy-on-write list, so loops over it run on a snapshot even if an entry is added meanwhile.
     * It holds at most count entries, in tab order.
     */
    private List<MediaHomeBaseFragment> fragmentList = new CopyOnWriteArrayList<>();

    /**
     * Holds the caller's list itself, not a copy. It stays null when the constructor returns
     * early, and updateAllData and updateRecyclerData check for that before indexing.
     */
    private List<MediaTabInfo> mediaTabInfos;

    private String packageName = "";

    /**
     * Constructor
     *
     * @param fm the FragmentManager instance
     * @param packageName the packageName
     * @param mediaTabInfos the MediaTabInfo list
     */
    public MediaHomeFragmentPagerAdapter(
            FragmentManager fm, String packageName, List<MediaTabInfo> mediaTabInfos) {
        super(fm);
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.e(TAG, "package name is null");
            return;
        }
        this.packageName = packageName;
        // The page count is the tab count cut to four. For example, six tabs give count 4, and
        // tabs 4 and 5 get no page and no fragment.
        count = mediaTabInfos.size();
        // adjust number of tabs to a maximum of 4
        if (count > 4) {
            count = 4;
        }
        this.mediaTabInfos = mediaTabInfos;
        for (int i = 0; i < count; i++) {
            String patternStyle = mediaTabInfos.get(i).getPatternStyle();
            String tabId = mediaTabInfos.get(i).getTabId();
            DraleRiaLog.i(TAG, "add i: " + i + " tabId: " + tabId + " style: " + patternStyle);

            // Any style that is not exactly five characters becomes "00000", so createFragment and
            // the adapters can read characters 0 to 4 without going out of range. For example,
            // "010" becomes "00000", which createFragment maps to a list fragment.
            if (TextUtils.isEmpty(patternStyle) || patternStyle.length() != 5) {
                patternStyle = "00000";
            }
            Bundle bundle = new Bundle();
            bundle.putString("recyclerViewStyle", patternStyle);
            bundle.putString("tabId", tabId);
            bundle.putString("packageName", this.packageName);

            Fragment fragment = null;
            if (fm != null) {
                // reuse a fragment already restored by the FragmentManager for this position
                fragment = fm.findFragmentByTag("android:switcher:R.id.media_home_fragment_pager_adapter_fragment:" + i);
            }
            // A fragment the FragmentManager already holds is reused with the new Bundle. It keeps
            // its current type even if the new style would pick the other type.
            if (fragment instanceof MediaHomeBaseFragment) {
                DraleRiaLog.i(TAG, "fragment exist, tag: " + fragment.getTag());
                fragment.setArguments(bundle);
                fragmentList.add((MediaHomeBaseFragment) fragment);
            } else {
                createFragment(patternStyle, bundle);
            }
        }
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions outside 0..count-1 give null. With count 0, every position is rejected.
        if (position < 0 || position > count - 1) {
            DraleRiaLog.e(TAG, "getItem error, wrong position");
            return null;
        }
        // The constructor adds one fragment for each page, so the list is not expected to be
        // shorter than count.
        int size = fragmentList.size();
        // The constructor adds one fragment per page, so the list is not expected to be shorter than count.
        if (fragmentList.isEmpty() || position >= size) {
            DraleRiaLog.e(TAG, "getItem, the fragmentList is null or position is out of size");
            return null;
        }
        return fragmentList.get(position);
    }

    /**
     * Update All Data
     *
     * @param tabId Tab ID
     */
    public void updateAllData(String tabId) {
        DraleRiaLog.i(TAG, "updateAllData, tabId: " + tabId);
        if (TextUtils.isEmpty(tabId)) {
            DraleRiaLog.e(TAG, "updateAllData, tabId is null");
            return;
        }
        int size = fragmentList.size();
        for (int i = 0; i < size; i++) {
            MediaHomeBaseFragment fragment = fragmentList.get(i);
            if (fragment == null) {
                DraleRiaLog.e(TAG, "updateAllData, fragment is null");
                return;
            }
            // The loop runs up to the fragment count, so mediaTabInfos must have at least that
            // many entries before get(i). This check runs again on every pass.
            if (mediaTabInfos == null || mediaTabInfos.size() < size) {
                DraleRiaLog.e(TAG, "updateAllData, wrong list");
                return;
            }
            // Every fragment whose tab id matches is refreshed, not only the first one.
            // updateRecyclerData, by contrast, stops at the first match.
            if (tabId.equals(mediaTabInfos.get(i).getTabId())) {
                fragment.updateAllData();
            }
        }
    }

    /**
     * Update play status
     *
     * @param parentMediaId parent media id
     * @param mediaId media id
     */
    public void updatePlayState(String parentMediaId, String mediaId) {
        DraleRiaLog.i(TAG, "updatePlayState parentId: " + parentMediaId);
        // An empty media id clears the play mark in every fragment instead of setting a new one.
        if (TextUtils.isEmpty(mediaId)) {
            DraleRiaLog.i(TAG, "queueId is null");
            cleanPlayState();
            return;
        }
        // The update goes to every fragment, not only the one for the shown tab. Null entries are
        // skipped.
        for (MediaHomeBaseFragment fragment : fragmentList) {
            if (fragment == null) {
                DraleRiaLog.e(TAG, "updatePlayState, fragment is null");
                continue;
            }
            fragment.updateQueueState(parentMediaId, mediaId, "updatePlayState");
        }
    }

    /**
     * Update QueueItem
     *
     * @param parentId parent media id
     * @param mediaId media id
     * @param mediaQueueItem MediaQueueItem
     */
    public void updateQueueItem(
            String parentId, String mediaId, MediaQueueItem mediaQueueItem) {
        if (TextUtils.isEmpty(parentId)) {
            DraleRiaLog.e(TAG, "parentId is null");
            return;
        }
        if (TextUtils.isEmpty(mediaId)) {
            DraleRiaLog.e(TAG, "mediaId is null");
            return;
        }
        if (mediaQueueItem == null) {
            DraleRiaLog.e(TAG, "mediaQueueItem is null");
            return;
        }
        // The loop below passes the same queue item to each non-null fragment, and the fragments
        // are not filtered by tab.
        if (fragmentList == null || fragmentList.isEmpty()) {
            DraleRiaLog.e(TAG, "mediaQueueItem, mFragmentList is null");
            return;
        }
        for (MediaHomeBaseFragment fragment : fragmentList) {
            if (fragment == null) {
                DraleRiaLog.e(TAG, "updatePlayState, fragment is null");
                continue;
            }
            fragment.updateQueueItem(parentId, mediaId, mediaQueueItem);
        }
    }

    /**
     * Update Recycler ViewData
     *
     * @param tabId Tab ID
     * @param mediaQueueItemList MediaQueueItem list
     * @param total total count data
     * @param offset Offset number
     * @param limit Limit number
     */
    public void updateRecyclerData(String tabId,
            List<MediaQueueItem> mediaQueueItemList, int total, int offset, int limit) {
        if (mediaQueueItemList == null || TextUtils.isEmpty(tabId)) {
            DraleRiaLog.e(TAG, "updateRecyclerData error, mediaQueueItemList is null or tabId is null");
            return;
        }
        DraleRiaLog.i(TAG, "updateRecyclerData, size: " + fragmentList.size());
        int mediaCount;
        // The page size comes from the servlet in this package's status cache model, and is 25
        // when there is no servlet. For example, 40 items with a page size of 25 keep the first
        // 25, while total, offset and limit are passed on unchanged.
        IMediaServlet mediaServlet = MediaStatusManager.getInstance().getStatusCacheModel(packageName).getMediaServlet();
        if (mediaServlet != null) {
            mediaCount = mediaServlet.getMediaUiData().getPageSize();
        } else {
            // default page size
            mediaCount = 25;
        }
        if (mediaQueueItemList.size() > mediaCount) {
            List<MediaQueueItem> tempList = new ArrayList<>(mediaCount);
            for (int i = 0; i < mediaCount; i++) {
                tempList.add(mediaQueueItemList.get(i));
            }
            mediaQueueItemList = tempList;
        }
        // The size must be at least count so that get(i) below stays in range for every i below
        // count.
        if (mediaTabInfos == null || mediaTabInfos.size() < count) {
            DraleRiaLog.e(TAG, "updateRecyclerData, wrong recommendedInfoList");
            return;
        }
        // Only the first tab with a matching id gets the items, and then the method returns. If no
        // tab matches, the items are dropped.
        for (int i = 0; i < count; i++) {
            if (mediaTabInfos.get(i) != null && tabId.equals(mediaTabInfos.get(i).getTabId())) {
                fragmentList.get(i).updateRecyclerData(mediaQueueItemList, total, offset, limit);
                return;
            }
        }
    }

    /**
     * Get Fragments
     *
     * @return List MediaHomeBaseFragment
     */
    public List<MediaHomeBaseFragment> getFragments() {
        return fragmentList;
    }

    /**
     * Picks an album fragment when the style starts with "01", or when the first and third
     * characters are both '1'. For example, "01000" and "10100" give album fragments, while
     * "11000" and "00000" give list fragments. The Bundle is both set as arguments and passed to
     * updateArguments.
     */
    private void createFragment(String patternStyle, Bundle bundle) {
        String firstStyle = String.valueOf(patternStyle.charAt(0));
        String secondStyle = String.valueOf(patternStyle.charAt(1));
        String thirdStyle = String.valueOf(patternStyle.charAt(2));
        MediaHomeBaseFragment fragment;

        if (("0".equals(firstStyle) && "1".equals(secondStyle))
                || ("1".equals(firstStyle) && "1".equals(thirdStyle))) {
            fragment = new MediaHomeAlbumFragment();
        } else {
            fragment = new MediaHomeListFragment();
        }
        fragment.setArguments(bundle);
        fragment.updateArguments(bundle);
        // Appending keeps the fragment at the same index as its tab, which getItem and the tab-id
        // lookups rely on.
        fragmentList.add(fragment);
    }

    private void cleanPlayState() {
        for (MediaHomeBaseFragment fragment : fragmentList) {
            if (fragment == null) {
                DraleRiaLog.e(TAG, "cleanPlayState, fragment is null");
                continue;
            }
            fragment.cleanQueueState("updatePlayState");
        }
    }

    /**
     * Refresh list fragments
     */
    public void refreshListFragments() {
        // Only list fragments load more data here; album fragments are skipped.
        for (MediaHomeBaseFragment fragment : fragmentList) {
            if (fragment instanceof MediaHomeListFragment) {
                ((MediaHomeListFragment) fragment).loadMoreData();
            }
        }
    }
}
