/*
 * Builds and holds up to four tab fragments for the media home pager, one per recommended tab, and
 * routes data and play-state updates to them. The constructor sets the page count and fills
 * mFragmentList in tab order. Index i therefore refers to the same tab in that list, in
 * mRecommendedInfoList and in the pager, and the update methods rely on this to find a fragment by
 * tab id. Each fragment receives the tab's pattern style, tab id and package name as arguments.
 * The style decides between an album grid fragment and a track list fragment.
 */
package com.huawei.draleria.externalapps.media.ui.layout.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.draleria.externalapps.media.core.control.IMediaServlet;
import com.huawei.draleria.externalapps.media.ui.status.StatusCacheManager;

import app.mediadata.RecommendedInfo;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import media.list.MediaAlbumFragment;
import media.list.MediaBaseFragment;
import media.list.MediaListFragment;
import com.huawei.hicar.common.CommonUtil;

/**
 * 专辑列表的fragmentPagerAdapter
 *
 */
public class MediaFragmentPagerAdapter extends FragmentPagerAdapter {
    /**
     * Caps the pager at four tabs and ignores further recommended tabs; for example, six tabs give
     * mPageCount 4.
     */
    private final static int MAX_COUNT = 4;

    /**
     * Stays 1 when the constructor returns early. In that case the list is empty and getItem
     * returns a blank Fragment.
     */
    private int mPageCount = 1;
    /**
     * A copy-on-write list, so the for-each loops below iterate over a snapshot even if fragments
     * are added during the loop.
     */
    private List<MediaBaseFragment> mFragmentList = new CopyOnWriteArrayList<>();

    private String mPackageName = "";

    private List<RecommendedInfo> mRecommendedInfoList;

    /**
     * MediaFragmentPagerAdapter，参数：
     *
     * @param fm              type FragmentManager
     * @param packageName     参数：包名
     * @param recommendedInfo 封装的list的tabId，一个tab的所有信息
     */
    public MediaFragmentPagerAdapter(FragmentManager fm, String packageName,
                                     List<RecommendedInfo> recommendedInfo) {
        super(fm);
        // An empty package name or tab list leaves the adapter with one page and no fragments.
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(":MediaFragPager ", "package name is null");
            return;
        }

        if (CommonUtil.isCollectionEmpty(recommendedInfo)) {
            return;
        }
        mPackageName = packageName;

        int recommendedInfoSize = recommendedInfo.size();
        mPageCount = recommendedInfoSize > MAX_COUNT ? MAX_COUNT : recommendedInfoSize;
        mRecommendedInfoList = recommendedInfo;
        for (int i = 0; i < mPageCount; i++) {
            String patternStyle = recommendedInfo.get(i).getPatternStyle();
            String tabId = recommendedInfo.get(i).getMediaId();
            // An invalid style falls back to "00000", which addFragment turns into a list
            // fragment.
            if (TextUtils.isEmpty(patternStyle) || patternStyle.length() != 5) { // 检查样式合法性
                patternStyle = "00000";
            }
            Bundle bundle = new Bundle();
            bundle.putString("recyclerViewStyle", patternStyle);
            bundle.putString("tabId", tabId);
            bundle.putString("packageName", mPackageName);

            // 取出已存在的fragment
            Fragment fragment = null;
            if (fm != null) {
                // FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager
                // id>:<position>". After recreation the manager may already hold them, so they are
                // reused with fresh arguments instead of being created a second time.
                fragment = fm.findFragmentByTag("android:switcher:" + R.id.media_home_view_pager + ":" + i);
            }
            if (fragment instanceof MediaBaseFragment) {
                fragment.setArguments(bundle);
                mFragmentList.add((MediaBaseFragment) fragment);
            } else {
                addFragment(patternStyle, bundle);
            }
        }
    }

    /**
     * 获取fragment
     *
     * @param position 参数： 0到(pagecount-1)
     * @return fragment
     */
    @Override
    public Fragment getItem(int position) {
        // An out-of-range position, or a fragment list shorter than the page count, yields an
        // empty Fragment instead of throwing.
        if (position < 0 || position > mPageCount - 1) {
            DraleRiaLog.warn(":MediaFragPager ", "getItem error, wrong position");
            return new Fragment();
        }
        int size = mFragmentList.size();
        if (mFragmentList.isEmpty() || position >= size) {
            DraleRiaLog.warn(":MediaFragPager ", "getItem, the fragmentList is null or position is out of "
                    + "size");
            return new Fragment();
        }

        return mFragmentList.get(position);
    }

    /**
     * 获取fragment的数量
     *
     * @return mPageCount 最大的分页数量
     */
    @Override
    public int getCount() {
        return mPageCount;
    }

    /**
     * 对recyclerAdapter里面的数据全部刷新
     *
     * @param tabId  参数：分页号
     */
    public void updateAllData(String tabId) {
        DraleRiaLog.info(":MediaFragPager ", "updateAllData, tabId: " + tabId);
        if (TextUtils.isEmpty(tabId)) {
            DraleRiaLog.warn(":MediaFragPager ", "updateAllData, tabId is null");
            return;
        }
        // Only the fragment at the index whose tab id matches is reloaded. The scan stops early if
        // the tab list is shorter than the fragment list, and a null entry ends the whole scan.
        int size = mFragmentList.size();
        for (int i = 0; i < size; i++) {
            MediaBaseFragment fragment = mFragmentList.get(i);
            if (fragment == null) {
                return;
            }
            if (mRecommendedInfoList == null || mRecommendedInfoList.size() < size) {
                break;
            }
            if (tabId.equals(mRecommendedInfoList.get(i).getMediaId())) {
                fragment.updateData();
            }
        }
    }

    /**
     * 对recyclerAdapter中指定的mediaQueueItem中数据进行刷新
     *
     * @param parentId  参数：分页号
     * @param mediaId   媒体id
     * @param mediaQueueItem 参数：一个tab下对应的queue对象
     */
    public void notifyMediaItemUpdate(String parentId, String mediaId, MediaQueueItem mediaQueueItem) {
        if (TextUtils.isEmpty(parentId) || TextUtils.isEmpty(mediaId)) {
            DraleRiaLog.warn(":MediaFragPager ", "parentId,mediaId is null");
            return;
        }
        if (mediaQueueItem == null || mFragmentList == null || mFragmentList.isEmpty()) {
            DraleRiaLog.warn(":MediaFragPager ", "mediaQueueItem, mFragmentList is null");
            return;
        }
        // Every fragment gets the same parent id, media id and item; no tab matching is done here.
        for (MediaBaseFragment fragment : mFragmentList) {
            if (fragment == null) {
                continue;
            }
            fragment.updateQueueItem(parentId, mediaId, mediaQueueItem);
        }
    }

    /**
     * 播放状态时，更新每个适配器单个项目的数据
     *
     * @param mediaId 歌曲mediaId
     * @param parentId   当前适配器的列表id
     */
    public void updatePlayState(String parentId, String mediaId) {
        DraleRiaLog.info(":MediaFragPager ", "updatePlayState parentId: " + parentId);
        // With an empty media id every fragment clears its play state. Otherwise each fragment is
        // asked to update its entry with the "updatePlayState" payload, the same string the album
        // adapter's partial bind handles.
        if (TextUtils.isEmpty(mediaId)) {
            DraleRiaLog.info(":MediaFragPager ", "queueId is null");
            notifyPlayStateChanged();
            return;
        }
        for (MediaBaseFragment fragment : mFragmentList) {
            if (fragment == null) {
                continue;
            }
            fragment.updateQueueState(parentId, mediaId, "updatePlayState");
        }
    }

    /**
     * 刷新适配器
     */
    public void refreshFragments() {
        // Only list fragments get a progress bar refresh; album fragments are skipped.
        for (MediaBaseFragment fragment : mFragmentList) {
            if (fragment instanceof MediaListFragment) {
                ((MediaListFragment) fragment).updateProgressBar();
            }
        }
    }

    /**
     * 将获取到的音乐列表带回来的内容，传递给适配器刷新
     *
     * @param tabId    音乐列表所属的recommendId
     * @param queueList 直接获取到的音乐queue
     * @param page      页面的号码
     * @param totalPage 页面最大值
     * @param totalSize 最大条数
     */
    public void updateRecyclerData(String tabId, List<MediaQueueItem> queueList, int page,
                                   int totalPage, int totalSize) {
        // queueItem数据
        if (queueList == null || TextUtils.isEmpty(tabId)) {
            DraleRiaLog.warn(":MediaFragPager ",
                    "updateRecyclerData error, mediaQueueItemList is null or tabId is null");
            return;
        }

        DraleRiaLog.info(":MediaFragPager ", "updateRecyclerData, size: " + mFragmentList.size());
        IMediaServlet servlet = StatusCacheManager.getInstance().getStatusCacheModel(mPackageName).getMediaClient();
        // A list longer than the client's page size is cut to that many items, with 25 used when
        // no client is cached. For example, 40 items with a page size of 25 keep items 0 to 24.
        int number = 25;  // 默认值
        if (servlet != null) {
            number = servlet.getMediaUiData().getPageSize();
        }
        if (queueList.size() > number) {
            List<MediaQueueItem> subItemInfos = new ArrayList<>(number);
            for (int j = 0; j < number; j++) {
                subItemInfos.add(queueList.get(j));
            }
            queueList = subItemInfos;
        }
        // Index i is used in both lists below, so the tab list must cover every page.
        if (mRecommendedInfoList == null || mRecommendedInfoList.size() < mPageCount) {
            DraleRiaLog.warn(":MediaFragPager ", "updateRecyclerData, wrong recommendedInfoList");
            return;
        }

        // Only the first tab whose id matches receives the data; null tab entries are skipped.
        for (int i = 0; i < mPageCount; i++) {
            if (mRecommendedInfoList.get(i) == null) {
                continue;
            }
            if (tabId.equals(mRecommendedInfoList.get(i).getMediaId())) {
                mFragmentList.get(i).updateRecyclerData(queueList, page, totalPage, totalSize);
                break;
            }
        }
    }

    private void notifyPlayStateChanged() {
        for (MediaBaseFragment fragment : mFragmentList) {
            if (fragment == null) {
                continue;
            }
            fragment.cleanQueueState("updatePlayState");
        }
    }

    /**
     * 创建对应的fragment，并加载参数
     *
     * @param patternStyle 要传递的参数
     */
    private void addFragment(String patternStyle, Bundle bundle) {
        // Picks the album grid when the style starts with "01", or when it starts with '1' and its
        // third character is '1', for example "01000" or "10100". Any other style, such as "00000"
        // or "10000", gets the list fragment.
        String first = String.valueOf(patternStyle.charAt(0));
        String second = String.valueOf(patternStyle.charAt(1));
        String third = String.valueOf(patternStyle.charAt(2));
        MediaBaseFragment fragment;
        if (("0".equals(first) && "1".equals(second)) || ("1".equals(first) && "1".equals(third))) {
            fragment = new MediaAlbumFragment();
        } else {
            fragment = new MediaListFragment();
        }
        fragment.setArguments(bundle);
        fragment.loadArguments(bundle);
        mFragmentList.add(fragment);
    }

    /** 获取fragmentList列表
     * @return 返回mFragmentList
     */
    public List<MediaBaseFragment> getFragmentList() {
        // Returns the live list itself, so callers see the adapter's own fragments and any change
        // they make affects it.
        return mFragmentList;
    }
}
