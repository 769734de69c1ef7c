/*
 * Backtrack screen built on SeekRecordActivity; it binds the track view to the backtrack layout
 * and targets the BACKTRACK PDR status. Its lifecycle decides when the seek session ends. Leaving
 * the page while backtracking arms an auto-stop timeout through SeekCarConfig, and resuming resets
 * it. Leaving in any other status stops seeking if this page is still the current activity. An
 * isRecreating flag, set just before recreate(), makes onStop and onDestroy skip that work while
 * the page is only being rebuilt.
 */
package com.huawei.hicar.seekcar.view;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hicar.R;
import com.huawei.hicar.seekcar.trackdata.TrackDataHolder;

import app.util3.DraleRiaLog;
import unnamed.SeekCarConfig;
import unnamed.TrackViewHolder;

/**
 * 回溯页面
 *
 */
public class SeekBacktrackActivity extends SeekRecordActivity {
    /**
     * Set only right before recreate(); onStop and onDestroy of this same instance read it so a
     * rebuild neither stops seeking nor touches the timeout.
     */
    private boolean isRecreating = false;

    /**
     * Copy of the last accepted configuration; null until onCreate stores it, and replaced when
     * only a screen-size change is absorbed.
     */
    private Configuration lastConfig;
    @Override
    protected void initTrackView() {
        trackViewController = new TrackViewHolder(findViewById(R.id.seek_backtrack));
    }

    @Override
    protected TrackDataHolder.PdrStatus getTargetPdrStatus() {
        return TrackDataHolder.PdrStatus.BACKTRACK;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_seek_backtrack;
    }

    @Override
    public String getTag() {
        return "SeekCar: SeekBacktrackActivity ";
    }

    /**
     * Outside BACKTRACK, back ends the seek session before the normal back handling; while
     * backtracking, back only leaves the page and onStop then arms the timeout.
     */
    @Override
    public void onBackPressed() {
        if (SeekCarConfig.getInstance().getTrackDataHolder().getPdrStatus()
                != TrackDataHolder.PdrStatus.BACKTRACK) {
            SeekCarConfig.getInstance().stopSeekCar();
        }
        super.onBackPressed();
    }

    @Override
    public void onPdrStatusChangedWhileStopped() {
        SeekCarConfig.getInstance().stopSeekCar();
    }

    /**
     * The null guard covers calls arriving before onCreate has stored lastConfig. Only a diff
     * containing CONFIG_SCREEN_SIZE is absorbed in place, and that includes a screen-size change
     * that comes together with other fields. Any other diff rebuilds the page, and the new
     * instance stores a fresh lastConfig in its onCreate.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lastConfig == null) {
            DraleRiaLog.warn(getTag(), "onConfigurationChanged lastConfig is null");
            return;
        }
        // 屏幕宽高变化，无需重建页面
        if ((newConfig.diff(lastConfig) & ActivityInfo.CONFIG_SCREEN_SIZE) > 0) {
            DraleRiaLog.warn(getTag(), "onConfigurationChanged no need recreate if screen size changed");
            lastConfig = new Configuration(newConfig);
            return;
        }
        isRecreating = true;
        recreate();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRecreating = false;
        lastConfig = new Configuration(getResources().getConfiguration());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (isRecreating) {
            DraleRiaLog.warn(getTag(), "onDestroy by recreate");
        } else {
            // 页面退出时，停止应用未触发的定时器
            SeekCarConfig.getInstance().setAutoStopTimeout(0L);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 开始回溯后，如果退至后台需要使用定时器结束回溯，回到页面时取消定时器
        SeekCarConfig.getInstance().setAutoStopTimeout(-1L);
    }
    
    /**
     * Order matters here. The recreate check comes first and BACKTRACK takes the timeout path.
     * Only otherwise is seeking stopped, and then only if SeekCarConfig still names this instance
     * as current, so a newer seek page keeps running.
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        if (isRecreating) {
            DraleRiaLog.warn(getTag(), "onStop by recreate");
            return;
        }
        // 如果页面在回溯状态触发退后台，以下情况需要使用定时器结束回溯
        if (SeekCarConfig.getInstance().getTrackDataHolder().getPdrStatus()
                == TrackDataHolder.PdrStatus.BACKTRACK) {
            SeekCarConfig.getInstance().setAutoStopTimeout(300000L);
            return;
        }
        // 非回溯状态下，本页面仍为当前页面时停止寻车
        if (SeekCarConfig.getInstance().getCurrentActivity().orElse(null) == this) {
            SeekCarConfig.getInstance().stopSeekCar();
        }
    }
}
