/*
 * Controls the singleton overlay panel that shows navigation results, on top of shared state from
 * BaseInfoList such as rootView, recyclerView, scrollManager, itemsInPage and ready. setPlaces
 * takes the results, pads them to fill whole pages, builds a NavInformationAdapter and tells the
 * scroll manager the real count. showNavInformationLists reveals the panel and mask, and
 * recycleDataList later hides them on the main thread. reset drops the held results and context.
 */
package app.voicelist;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.R;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class NavInformationList extends BaseInfoList {
    private static final String TAG = "NavInformationList ";

    /**
     * Created lazily under the class lock. release only clears the reference, so the next
     * getInstance builds a fresh object.
     */
    private static NavInformationList instance;
    /**
     * Holds the list passed to setPlaces itself, not a copy, so padding and reset both change the
     * caller's list.
     */
    private List<NavigationFindResultPayload> places = new ArrayList<>(3);

    private NavInformationList() {
    }

    /**
     * 获取单例
     *
     * @return NavInformationList
     */
    public static synchronized NavInformationList getInstance() {
        if (instance == null) {
            instance = new NavInformationList();
        }
        return instance;
    }

    /**
     * 释放单例
     */
    public static synchronized void release() {
        DraleRiaLog.info(TAG, " release");
        instance = null;
    }

    /**
     * 根据当前页码计算编号
     *
     * @return 当前最大的编号，无数据时为-1
     */
    public int getMaxPageIndex() {
        if (places == null || places.size() == 0) {
            return -1;
        }

        // Each page after the first moves on by itemsInPage minus one rows. With itemsInPage 4,
        // page 1 gives 1 and page 2 gives (2-1)*3+1 = 4.
        return ((getCurrentPageNumber() - 1) * (itemsInPage - 1) + 1);
    }

    /**
     * Re-initialises the list and then sets up the RecyclerView found under rootView, which is
     * empty if there is no root view.
     */
    protected void refreshLayout() {
        initList();
        setupRecyclerView(findResultList());
    }

    public void recycleDataList() {
        DraleRiaLog.info(TAG, " recycleDataList");
        if (rootView != null) {
            // The hiding is posted to the main handler so that the view changes run on the UI
            // thread, whichever thread calls this method.
            TaskExecutor.getInstance().getMainHandler().post(() -> NavInformationList.this.hideMask());
        }
        scrollManager.resetPageHelper();
    }

    /**
     * Clears the held list in place. Any adapter already built keeps its own copy of the entries.
     */
    public void reset() {
        scrollManager.recycle();
        context = null;
        if (places != null && places.size() > 0) {
            places.clear();
        }
    }

    /**
     * The list is stored before the checks, so even a null or an unknown page size replaces the
     * current results without building an adapter.
     */
    public void setPlaces(List<NavigationFindResultPayload> places) {
        this.places = places;
        if (this.itemsInPage == 0 || places == null) {
            return;
        }
        // The real count is taken before padding, and scrollManager receives it rather than the
        // padded size.
        this.visibleRows = places.size();
        DraleRiaLog.info(TAG, "  places  " + this.places.size() + " mItemInpage " + this.itemsInPage
                + " realSize:" + places.size());
        // Padding uses steps of itemsInPage minus one. With itemsInPage 4, five places need
        // 4-(5%3)-1 = 1 extra, six places (6%3 = 0) need 1, and fewer than four places need none.
        if (this.itemsInPage > 1 && this.places.size() >= this.itemsInPage) {
            // 用空项补齐，使最后一页填满
            int needMoreCount = this.places.size() % (this.itemsInPage - 1) == 0 ? 1 : (
                    this.itemsInPage - this.places.size() % (this.itemsInPage - 1) - 1);
            while (needMoreCount-- > 0) {
                NavigationFindResultPayload currentPoiInfo = new NavigationFindResultPayload();
                this.places.add(currentPoiInfo);
            }
        }
        // The adapter is built after padding, so it copies the blank entries too.
        NavInformationAdapter adapter = new NavInformationAdapter(places);
        recyclerView.setAdapter(adapter);
        scrollManager.updateListRealSize(this.visibleRows);
        scrollManager.refreshData();
    }

    public void showNavInformationLists() {
        DraleRiaLog.info(TAG, " showNavInformationLists isShow = " + ready);
        // Without overlay permission the panel is not shown and ready stays false.
        if (!Settings.canDrawOverlays(AppContext.getAppContext())) {
            DraleRiaLog.warn(TAG, " navi showNavInformationLists fail, no drawOverlays permission");
            return;
        }
        // The ready flag stops a second show while the panel is already up, and nothing happens
        // before the root view exists.
        if (ready || rootView == null) {
            return;
        }
        // Only the navigation panel is shown; the video and dial panels that share the root view
        // are hidden.
        videoParent.setVisibility(View.GONE);
        dialParent.setVisibility(View.GONE);
        navParent.setVisibility(View.VISIBLE);
        maskView.setAlpha(0.5f);
        DraleRiaLog.info(TAG, " setVisibility nav info ");
        Context context = ExternalFeatureProxy2.getInstance()
                .getCarModeContext(ExternalFeatureProxy2.getInstance().getThemeMode(),
                        ExternalFeatureProxy2.getInstance().isDark())
                .orElseGet(AppContext::getAppContext);
        recyclerView.setBackground(context.getDrawable(R.color.emui_color_subbg));
        navParent.setBackground(context.getDrawable(R.color.emui_color_subbg));
        rootView.setBackground(context.getDrawable(R.drawable.shape_voice_mask_all_black));
        // Marks the shared mask window as active; hideMask sets it back to false.
        VoiceMaskBackgroundWindow.getInstance().setMaskBackground(true);
        ready = true;
    }

    /**
     * Undoes showNavInformationLists and clears ready so the panel can be shown again. It expects
     * rootView to be set.
     */
    private void hideMask() {
        if (navParent.getVisibility() == View.VISIBLE) {
            navParent.setVisibility(View.INVISIBLE);
        }
        rootView.setBackground(null);
        maskView.setAlpha(0.0f);
        VoiceMaskBackgroundWindow.getInstance().setMaskBackground(false);
        ready = false;
    }

    /**
     * Returns empty when there is no root view or when the layout has no infoListNav view.
     */
    private Optional<BaseListRecyclerView> findResultList() {
        View view = rootView;
        if (view != null) {
            return Optional.ofNullable((BaseListRecyclerView) view.findViewById(
                    R.id.infoListNav));
        }
        return Optional.empty();
    }

    public List<NavigationFindResultPayload> getPlaces() {
        return places;
    }
}
