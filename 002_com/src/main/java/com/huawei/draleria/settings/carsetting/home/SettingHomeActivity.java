/*
 * Shows the car settings home list and keeps it current. onCreate sets up the recycler view with
 * its scrollbar and an adapter. It also builds one runnable that loads the entries on the
 * background handler, hands them to the adapter on the UI thread, and scrolls to the entry named
 * by an intent extra. That runnable is posted on every resume and whenever the metadata ability
 * listener fires. The dock click callback and the metadata listener registered in onCreate are
 * removed in onDestroy, which also drops any queued reload and releases SettingHomeManager.
 */
package com.huawei.draleria.settings.carsetting.home;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.draleria.R;
import com.huawei.draleria.base.carfocus.BaseListRecyclerView;
import com.huawei.hicar.mdmp.cardata.metadata.MetaDataAbilityImpl;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMetaDataAbilityOper;
import com.huawei.draleria.settings.app.base.CarSettingBaseActivity;
import com.huawei.draleria.settings.carsetting.home.action.AbsSettingHomeAction;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarHelper;
import com.huawei.uikit.hwscrollbarview.widget.HwScrollbarView;

import app.settinghome.SettingHomeAdapter;
import app.settinghome.SettingHomeManager;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import app.cardata.CarDataChannelManager;

import app.exception.CarChannelNotFoundException;

import java.util.List;
import com.huawei.hicar.common.CommonUtil;

/**
 * 车机设置页面homeActivity
 *
 */
public class SettingHomeActivity extends CarSettingBaseActivity implements MetaDataAbilityImpl.MateDataAbilityCallBack {
    private static final String TAG = "SettingHomeActivity ";

    private SettingHomeAdapter adapter;

    /**
     * Built once in onCreate. It captures the layout manager and the start extra, so every reload
     * reapplies the same scroll target.
     */
    private Runnable scrollRunnable;

    /**
     * Kept so onDestroy unregisters from the same object; it stays null when the channel lookup
     * fails.
     */
    private IMetaDataAbilityOper metaDataAbilityOper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_home);
        initTopBar(false);
        BaseListRecyclerView homeRecycleView = findViewById(R.id.home_recycle_view);
        HwScrollbarView scrollView = findViewById(R.id.home_recycle_scroll_view);
        HwScrollbarHelper.bindRecyclerView(homeRecycleView, scrollView);
        // The list does not take focus on touch but is made the default focus target, so key
        // navigation starts in it.
        homeRecycleView.setFocusableInTouchMode(false);
        homeRecycleView.setFocusable(false);
        homeRecycleView.requestFocus();
        homeRecycleView.setFocusedByDefault(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        homeRecycleView.setLayoutManager(layoutManager);
        adapter = new SettingHomeAdapter(this);
        homeRecycleView.setAdapter(adapter);
        DockStateManager.getInstance().registerViewClickCallback(this);
        // Handler class name of the entry to scroll to; when it is null or empty, scrollToAction
        // does nothing.
        final String scrollAction = IntentWrapperUtils.getStringExtra(getIntent(), "setting_home_activity_start_action");
        scrollRunnable = () -> loadAndScroll(layoutManager, scrollAction);
        registerMetaDataListener();
        setFinishWithAnim("com.huawei.draleria.settings");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a reload still queued on the background handler before the manager is released
        // below.
        removeScrollCallback();
        SettingHomeManager.release();
        DockStateManager.unregisterViewClickCallback(this);
        unRegisterMetaDataListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guard for the field being unset; in that case there is nothing to post.
        if (scrollRunnable == null) {
            return;
        }
        // Removing before posting keeps at most one pending copy, so repeated resumes do not stack
        // reloads.
        if (TaskExecutor.getInstance().getBackgroundHandler().hasCallbacks(scrollRunnable)) {
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(scrollRunnable);
        }
        TaskExecutor.getInstance().getBackgroundHandler().post(scrollRunnable);
    }

    /**
     * Runs on the background handler; the adapter update is moved to the UI thread because
     * RecyclerView must be changed on the main thread.
     */
    private void loadAndScroll(LinearLayoutManager layoutManager, String scrollAction) {
        List<AbsSettingHomeAction> actions = SettingHomeManager.getInstance().loadActions(this);
        runOnUiThread(() -> updateAndScroll(actions, layoutManager, scrollAction));
    }

    private void updateAndScroll(List<AbsSettingHomeAction> actions, LinearLayoutManager layoutManager,
            String scrollAction) {
        adapter.setActions(actions);
        scrollToAction(layoutManager, scrollAction, actions);
    }

    private void scrollToAction(LinearLayoutManager layoutManager, String scrollAction,
            List<AbsSettingHomeAction> actions) {
        // Stops when there is no target, no layout manager or no entries.
        if (layoutManager == null || TextUtils.isEmpty(scrollAction) || CommonUtil.isCollectionEmpty(actions)) {
            return;
        }
        int size = actions.size();
        // The first match wins. For entries [A with handler null, B "x.Foo", C "x.Foo"] and target
        // "x.Foo", A is skipped and the list scrolls to position 1.
        for (int i = 0; i < size; i++) {
            AbsSettingHomeAction action = actions.get(i);
            if (action == null) {
                continue;
            }
            // TextUtils.equals treats two nulls as equal, but the empty-target check above keeps
            // null targets out.
            if (!TextUtils.equals(scrollAction, action.getHandleClass())) {
                continue;
            }
            layoutManager.scrollToPosition(i);
            return;
        }
    }

    private void removeScrollCallback() {
        if (scrollRunnable == null) {
            return;
        }
        // Nothing is queued, so there is nothing to remove.
        if (!TaskExecutor.getInstance().getBackgroundHandler().hasCallbacks(scrollRunnable)) {
            return;
        }
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(scrollRunnable);
    }

    private void registerMetaDataListener() {
        DraleRiaLog.info(TAG, "registerMetadataAbilityChangeListener");
        try {
            // On CarChannelNotFoundException the field stays null and no listener is registered,
            // so unRegisterMetaDataListener skips the call.
            metaDataAbilityOper = CarDataChannelManager.getInstance().getMetaDataAbilityOper();
            if (metaDataAbilityOper != null) {
                metaDataAbilityOper.registerMetadataAbilityListener(this);
            }
        } catch (CarChannelNotFoundException exception) {
            DraleRiaLog.error(TAG, "get media meta data ability mgr error");
        }
    }

    private void unRegisterMetaDataListener() {
        DraleRiaLog.info(TAG, "unRegisterMetadataAbilityChangeListener");
        if (metaDataAbilityOper != null) {
            metaDataAbilityOper.unRegisterMetaDataAbilityListener(this);
        }
    }

    @Override
    public void callMetaDataAbilityChanged() {
        DraleRiaLog.info(TAG, "callMetaDataAbilityChanged");
        // Reloads the entries so the list reflects the changed metadata abilities, using the same
        // runnable and handler as onResume.
        if (scrollRunnable != null) {
            TaskExecutor.getInstance().getBackgroundHandler().post(scrollRunnable);
        }
    }
}
