/*
 * Base for the seek-car screens. Each instance registers itself with SeekCarConfig as a listener
 * and as the current activity in onCreate, and undoes both in onDestroy. On foldable devices it
 * also builds a fold-state listener once, registers it and unregisters it on destroy. A fold state
 * of 2 and the get-in-car callback both finish the task on the UI thread.
 */
package com.huawei.hicar.seekcar.view;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.hicar.R;
import com.huawei.draleria.base.app.SafeFragmentActivity;
import com.huawei.hicar.seekcar.manager.SeekCarListener;

import app.display4.FoldScreenUtils;
import app.util3.DraleRiaLog;
import unnamed.SeekCarConfig;
import unnamed.ToastUtils;
import app.util3.BundleUtils2;

/**
 * 寻车页面的基类
 *
 */
public abstract class SeekBaseActivity extends SafeFragmentActivity implements SeekCarListener {
    /**
     * Stays null on non-foldable devices; onDestroy unregisters only when it was created.
     */
    private HwFoldScreenManagerEx.FoldableStateListener mFoldingStateListener;

    /**
     * 获取页面日志tag
     *
     * @return 具体页面日志tag
     */
    protected abstract String getTag();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SeekCarConfig.getInstance().addSeekCarListener(this);
        SeekCarConfig.getInstance().setCurrentActivity(this);

        // Non-foldable devices return here, so no fold listener is built or registered.
        if (!FoldScreenUtils.isFoldable()) {
            return;
        }

        // 监听合盖事件
        initPocketFoldListener();
        HwFoldScreenManagerEx.registerFoldableState(mFoldingStateListener, 1);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        SeekCarConfig.removeSeekCarListener(this);
        SeekCarConfig.clearCurrentActivity(this);

        if (mFoldingStateListener != null) {
            HwFoldScreenManagerEx.unregisterFoldableState(mFoldingStateListener);
        }
    }

    /**
     * Builds the listener only once, so registration and unregistration see the same object.
     */
    private void initPocketFoldListener() {
        if (mFoldingStateListener != null) {
            return;
        }

        mFoldingStateListener = new HwFoldScreenManagerEx.FoldableStateListener() {
            @Override
            public void onFoldableStateChanged(Bundle bundle) {
                if (bundle == null) {
                    DraleRiaLog.warn(getTag(), "FoldingStateListener bundle extra is null");
                    return;
                }

                // Reads the fold_state value; only the value 2 closes the page, and any other
                // value is just logged.
                final int currentFoldingState = BundleUtils2.getInt(bundle, "fold_state");
                DraleRiaLog.debug(getTag(),
                        "FoldingStateListener currentFoldingState = " + currentFoldingState);
                if (currentFoldingState == 2) {
                    onPocketFolded();
                }
            }
        };
    }

    /**
     * Queues finishAndRemoveTask through runOnUiThread, so the finish runs on the main thread
     * whichever thread delivers the callback.
     */
    @Override
    public void onGetInCar() {
        runOnUiThread(this::finishAndRemoveTask);
    }

    /**
     * 合盖退出当前页面
     */
    public void onPocketFolded() {
        runOnUiThread(this::finishAndRemoveTask);
        ToastUtils.showToast(R.string.seek_car_exit_by_pocket_folded);
    }
}
