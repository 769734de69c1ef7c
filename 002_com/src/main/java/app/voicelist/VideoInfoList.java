package app.voicelist;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.intent.video.bean.VideoInfo;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Singleton list of video results in the voice overlay. It uses dialParent as its container and
 * switches the shared mask window's background on and off.
 */
public class VideoInfoList extends BaseInfoList {
    private static VideoInfoList instance;

    private List<VideoInfo> videoInfos;

    private VideoInfoList() {
        videoInfos = new ArrayList<>(3);
    }

    /**
     * Get instance of the video info list
     *
     * @return Instance of the video info list
     */
    public static synchronized VideoInfoList getInstance() {
        if (instance == null) {
            instance = new VideoInfoList();
        }
        return instance;
    }

    /**
     * Undoes showVideoList. It hides dialParent but keeps its space, clears both backgrounds and
     * the mask alpha, and clears ready so the list can be shown again. It touches views, so
     * callers post it to the main thread.
     */
    private void resetVoiceMask() {
        if (dialParent.getVisibility() == View.VISIBLE) {
            dialParent.setVisibility(View.INVISIBLE);
        }

        rootView.setBackground(null);
        maskView.setAlpha(0.0f);
        VoiceMaskBackgroundWindow.getInstance().setMaskBackground(false);
        ready = false;
    }

    /**
     * release this instance
     */
    public static synchronized void release() {
        DraleRiaLog.info("VideoInfoList ", "release");
        instance = null;
    }

    /**
     * Returns the 1-based position of the first item on the current page, or -1 when the list is empty.
     *
     * @return position of the first item on the current page
     */
    public int getPageCount2() {
        if (videoInfos == null || videoInfos.size() == 0) {
            return -1;
        }
        // Pages step by itemsInPage - 1 items. With itemsInPage 4, page 2 starts at (2 - 1) * 3 +
        // 1 = 4.
        return (getCurrentPageNumber() - 1) * (itemsInPage - 1) + 1;
    }

    protected void refreshList() {
        initList();
        setupRecyclerView(getListView());
    }

    public void recycleDataList() {
        DraleRiaLog.info("VideoInfoList ", " recycleDataList");
        if (rootView != null) {
            // The view reset runs later on the main thread. The page helper is reset right away,
            // before it.
            TaskExecutor.getInstance().getMainHandler().post(() -> resetVoiceMask());
        }
        scrollManager.resetPageHelper();
    }

    public void clearDataList() {
        scrollManager.recycle();
        context = null;
        // videoInfos may be the list passed to setDataList, so the caller's list is emptied too.
        if (videoInfos != null && videoInfos.size() > 0) {
            videoInfos.clear();
        }
    }

    public void setDataList(List<VideoInfo> dataList) {
        // The caller's list is kept by reference, not copied, so padding is appended to it.
        videoInfos = dataList;
        // With itemsInPage 0 or a null list nothing is rendered, but the new list, even null, is
        // already stored.
        if (itemsInPage == 0 || videoInfos == null) {
            DraleRiaLog.warn("VideoInfoList ", "setDataList: null");
            return;
        }

        visibleRows = videoInfos.size();
        DraleRiaLog.info("VideoInfoList ", "  mValidSize  " + visibleRows + " mItemInpage " + itemsInPage);
        // pad the list with empty entries so that the last page is filled
        if (itemsInPage > 1 && visibleRows >= itemsInPage) {
            // With itemsInPage 4 (step 3), 5 items leave 5 % 3 = 2, so 4 - 2 - 1 = 1 entry is
            // added for 6. 6 items leave 0, so 1 is added for 7. Lists shorter than itemsInPage
            // are not padded.
            int num = (visibleRows % (itemsInPage - 1) == 0)
                    ? 1
                    : ((itemsInPage - visibleRows % (itemsInPage - 1)) - 1);
            while (num-- > 0) {
                videoInfos.add(new VideoInfo());
            }
        }

        VideoInfoAdapter adapter = new VideoInfoAdapter(videoInfos);
        recyclerView.setAdapter(adapter);
        // visibleRows was taken before padding, so this size counts only the real entries.
        scrollManager.updateListRealSize(visibleRows);
        scrollManager.refreshData();
    }

    public void showVideoList() {
        DraleRiaLog.info("VideoInfoList ", " showVideoList ready = " + ready);
        if (!Settings.canDrawOverlays(AppContext.getAppContext())) {
            DraleRiaLog.warn("VideoInfoList ", " showVideoList fail, no drawOverlays permission");
            return;
        }
        // Repeated calls do nothing until resetVoiceMask clears ready.
        if (ready || rootView == null) {
            return;
        }
        navParent.setVisibility(View.GONE);
        videoParent.setVisibility(View.GONE);
        dialParent.setVisibility(View.VISIBLE);
        maskView.setAlpha(0.5f);
        DraleRiaLog.info("VideoInfoList ", " setVisibility dia info ");
        // Falls back to the application context when no car mode context is available.
        Context context = ExternalFeatureProxy2.getInstance()
                .getCarModeContext(ExternalFeatureProxy2.getInstance().getThemeMode(),
                        ExternalFeatureProxy2.getInstance().isDark())
                .orElseGet(AppContext::getAppContext);
        recyclerView.setBackground(context.getDrawable(R.color.emui_color_subbg));
        dialParent.setBackground(context.getDrawable(R.color.emui_color_subbg));
        rootView.setBackground(context.getDrawable(R.drawable.shape_voice_mask_all_black));
        VoiceMaskBackgroundWindow.getInstance().setMaskBackground(true);
        ready = true;
    }

    private Optional<BaseListRecyclerView> getListView() {
        if (rootView != null) {
            // Empty when the layout has no infoListVideo view.
            return Optional.ofNullable(rootView.findViewById(R.id.infoListVideo));
        } else {
            return Optional.empty();
        }
    }

    /**
     * get data
     *
     * @return data
     */
    public List<VideoInfo> getDataList() {
        return videoInfos;
    }
}
