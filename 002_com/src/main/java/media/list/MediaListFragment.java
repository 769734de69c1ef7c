/*
 * Shows the media home page as a vertical list that sits inside a view pager, using fields shared
 * from MediaBaseFragment. onCreateView refreshes parameters and inflates the layout, and
 * setupRecyclerView wires the list. updateProgressBar refreshes only the row of the selected queue
 * item.
 */
package media.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import app.layout.ScreenCalculators;
import app.list.ListItemDecoration;
import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import com.huawei.draleria.externalapps.media.ui.layout.adapter.MediaListAdapter;

/**
 * 车机横屏媒体音乐管理
 *
 */
public class MediaListFragment extends MediaBaseFragment {
    private static final String TAG = ":MediaListFrag ";

    public void updateProgressBar() {
        if (mediaHomeAdapter == null || queueItems == null || queueItems.isEmpty()) {
            DraleRiaLog.warn(TAG, "updateProgressbar, this adapter is not exist or data is null");
            return;
        }
        // The style string must be exactly five characters long; a first character of '0' means no
        // progress refresh is done.
        if (TextUtils.isEmpty(recyclerViewStyle) || recyclerViewStyle.length() != 5) {
            DraleRiaLog.warn(TAG, "this fragment is not init");
            return;
        }
        if ("0".equals(String.valueOf(recyclerViewStyle.charAt(0)))) {
            DraleRiaLog.info(TAG, "it is music style");
            return;
        }
        // Stops at the first selected non-null item, so at most one row is updated per call; null
        // entries are skipped.
        for (int i = 0; i < queueItems.size(); i++) {
            if (queueItems.get(i) == null) {
                DraleRiaLog.warn(TAG, "updateProgressbar, item is null");
                continue;
            }
            if (queueItems.get(i).isSelected()) {
                mediaHomeAdapter.updatePositionItem(i, "updateProgressbar");
                break;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater root, ViewGroup container, Bundle savedInstanceState) {
        // With a null inflater no view is created and null is returned.
        if (root == null) {
            DraleRiaLog.warn(TAG, "onCreateView, inflater is null");
            return null;
        }
        // init param
        updateParams();
        rootView = root.inflate(R.layout.car_media_homepage_list, container, false);
        return rootView;
    }

    @Override
    protected void setupRecyclerView() {
        // recycler view setup Layout Manager
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        // The layout manager and adapter are assigned before calling the base setup, so they are
        // in place when it runs.
        mediaHomeAdapter = new MediaListAdapter(getContext(), packageName, recyclerViewStyle, mediaClient, "");
        super.setupRecyclerView();
        // Rows are spaced using the screen offset and half of the suggested width.
        ListItemDecoration itemDecoration = new ListItemDecoration(
            ScreenCalculators.getInstance().getOffset(),
            ScreenCalculators.getInstance().getSuggestWidth() / 2);
        recyclerView.addItemDecoration(itemDecoration);
        // Marks the list as having a view pager parent, but only when the recycler view is a
        // BaseListRecyclerView.
        if (recyclerView instanceof BaseListRecyclerView) {
            BaseListRecyclerView listRecyclerView = (BaseListRecyclerView) recyclerView;
            listRecyclerView.setHasViewPagerParent(true);
        }
    }
}
