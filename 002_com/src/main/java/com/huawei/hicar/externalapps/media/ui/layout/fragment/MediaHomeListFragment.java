/*
 * List-style variant of the media home fragment. It reads its arguments and inflates the list
 * layout. Before handing over to the shared recycler setup, it builds a vertical layout manager
 * and a list adapter, then adds item spacing. updateProgressbar refreshes the progress of the item
 * currently marked as playing.
 */
package com.huawei.hicar.externalapps.media.ui.layout.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.hicar.R;
import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import app.util3.DraleRiaLog;
import com.huawei.draleria.externalapps.media.core.bean.MediaQueueItem;
import com.huawei.hicar.externalapps.media.ui.config.layout.MediaLayoutConfigManager;
import com.huawei.hicar.externalapps.media.ui.layout.adapter.MediaHomeListAdapter;
import com.huawei.hicar.externalapps.media.ui.layout.adapter.MediaListItemDecoration;
import com.huawei.uikit.car.hwrecyclerview.widget.HwRecyclerView;

import java.util.List;

public class MediaHomeListFragment extends MediaHomeBaseFragment {
    @Override // androidx.fragment.app.Fragment
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        if (layoutInflater == null) {
            DraleRiaLog.warn(":MediaListFrag ", "onCreateView, inflater is null");
            return null;
        }
        // Arguments are read before inflating, so the package, tab and client are ready when
        // onViewCreated builds the adapter.
        initParams();
        this.mView = layoutInflater.inflate(R.layout.fragment_media_list, container, false);
        return this.mView;
    }

    @Override // com.huawei.hicar.externalapps.media.ui.layout.fragment.MediaHomeBaseFragment
    protected void initRecyclerView() {
        DraleRiaLog.info(":MediaListFrag ", "initListRecyclerView");
        // Orientation 1 is vertical. The list is not reversed.
        this.mLayoutManager = new LinearLayoutManager(getContext(), 1, false);
        this.mMediaHomeAdapter = new MediaHomeListAdapter(getContext(), this.mPackageName, this.mRecyclerViewStyle, this.mMediaClient, "");
        super.initRecyclerView();
        // Spacing uses the configured decoration size and half of the configured item margin.
        this.mRecyclerView.addItemDecoration(new MediaListItemDecoration(MediaLayoutConfigManager.getInstance().getLayoutConfig().getDecorationSize(), MediaLayoutConfigManager.getInstance().getLayoutConfig().getItemMargin() / 2));
        HwRecyclerView hwRecyclerView = this.mRecyclerView;
        if (hwRecyclerView instanceof BaseListRecyclerView) {
            ((BaseListRecyclerView) hwRecyclerView).setHasViewPagerParent(true);
        }
    }

    /**
     * Notifies the adapter to redraw the progress of the first item marked as playing. A style
     * that is unset or not five characters long, or whose first character is "0", is skipped.
     */
    public void updateProgressbar() {
        String style = this.mRecyclerViewStyle;
        if (TextUtils.isEmpty(style) || style.length() != 5) {
            DraleRiaLog.warn(":MediaListFrag ", "this fragment is not init");
        } else if ("0".equals(String.valueOf(style.charAt(0)))) {
            DraleRiaLog.info(":MediaListFrag ", "it is music style");
        } else {
            List<MediaQueueItem> list = this.mMediaQueueItemLists;
            if (this.mMediaHomeAdapter == null || list == null || list.isEmpty()) {
                DraleRiaLog.warn(":MediaListFrag ", "updateProgressbar, this adapter is not exist or data is null");
                return;
            }
            int length = this.mMediaQueueItemLists.size();
            for (int i = 0; i < length; i++) {
                if (this.mMediaQueueItemLists.get(i) == null) {
                    DraleRiaLog.warn(":MediaListFrag ", "updateProgressbar, item is null");
                } else if (this.mMediaQueueItemLists.get(i).isPlaying()) {
                    this.mMediaHomeAdapter.updatePositionItem(i, "updateProgressbar");
                    return;
                }
            }
        }
    }
}
