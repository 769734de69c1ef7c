package com.huawei.draleria.seekcar.pdr;

import android.content.Context;
import android.content.Intent;

import com.huawei.draleria.base.entity.seekcar.PdrResult;
import com.huawei.draleria.base.entity.seekcar.TrackPoint;
import com.huawei.draleria.seekcar.pdr.providers.IPdrProvider;
import com.huawei.draleria.seekcar.pdr.providers.PdrProvider;
import com.huawei.draleria.seekcar.pdr.sensor.SensorForegroundService;
import com.huawei.draleria.seekcar.pdr.sensor.SensorProvider;
import com.huawei.hicar.seekcar.trackdata.TrackDataHolder;

import java.util.List;

import app.util3.DraleRiaLog;
import unnamed.NineAxisItem;
import unnamed.SensorData;

/**
 * 录制停车后的行走轨迹：传感器服务的读数送入PDR推算，每个推算结果成为轨迹数据中的一个轨迹点
 *
 */
public class PdrRecorder implements SensorProvider.SensorProviderListener, IPdrProvider.PdrListener {
    private static final String TAG = "SeekCar: PdrRecorder ";

    private final TrackDataHolder trackDataHolder;

    private IPdrProvider pdrProvider;

    public PdrRecorder(TrackDataHolder trackDataHolder) {
        this.trackDataHolder = trackDataHolder;
    }

    /**
     * 开始录制：启动PDR推算和传感器服务（加速度、陀螺仪、游戏旋转矢量）
     *
     * @param context 上下文
     */
    public void start(Context context) {
        synchronized (this) {
            if (pdrProvider != null) {
                DraleRiaLog.warn(TAG, "start already recording");
                return;
            }
            pdrProvider = new PdrProvider(context);
            pdrProvider.setPdrListener(this);
            pdrProvider.start();
        }
        // The service calls its listeners under its own lock, so the listener list is changed
        // outside this recorder's lock.
        SensorForegroundService.addListener(this);
        context.startService(new Intent(context, SensorForegroundService.class));
    }

    /**
     * 结束录制：停止传感器服务和PDR推算
     *
     * @param context 上下文
     */
    public void stop(Context context) {
        SensorForegroundService.removeListener(this);
        IPdrProvider provider;
        synchronized (this) {
            provider = pdrProvider;
            pdrProvider = null;
        }
        if (provider == null) {
            return;
        }
        context.stopService(new Intent(context, SensorForegroundService.class));
        provider.stop();
    }

    private synchronized void update(SensorData sensorData, int sensorType) {
        if (pdrProvider == null || sensorData == null) {
            return;
        }
        NineAxisItem item = new NineAxisItem(sensorData);
        switch (sensorType) {
            case 1:
                pdrProvider.updateAcc(item);
                break;
            case 2:
                pdrProvider.updateMag(item);
                break;
            case 4:
                pdrProvider.updateGyro(item);
                break;
            case 11:
                pdrProvider.updateRotationVec(item);
                break;
            default:
                pdrProvider.updateGameRotationVec(item);
                break;
        }
    }

    @Override
    public void onAccChanged(SensorData sensorData) {
        update(sensorData, 1);
    }

    @Override
    public void onMagChanged(SensorData sensorData) {
        update(sensorData, 2);
    }

    @Override
    public void onGyroChanged(SensorData sensorData) {
        update(sensorData, 4);
    }

    @Override
    public void onRotationVecChanged(SensorData sensorData) {
        update(sensorData, 11);
    }

    @Override
    public void onGameRotationVecChanged(SensorData sensorData) {
        update(sensorData, 15);
    }

    @Override
    public void onMessageChanged(String message) {
        DraleRiaLog.info(TAG, "sensor message: " + message);
    }

    @Override
    public void messageChanged(String message) {
        DraleRiaLog.info(TAG, "pdr message: " + message);
    }

    @Override
    public void pdrChanged(PdrResult pdrResult) {
        trackDataHolder.addTrackPoint(new TrackPoint(pdrResult.getpX(), pdrResult.getpY(), pdrResult.getBootTime(),
                pdrResult.getMotionStatus()));
    }

    @Override
    public void directionInitialized(double x, double y) {
        DraleRiaLog.debug(TAG, "directionInitialized");
    }

    @Override
    public void pdrHistoryRefreshed(List<PdrResult> pdrResults) {
        DraleRiaLog.debug(TAG, "pdrHistoryRefreshed " + pdrResults.size());
    }
}
