package com.huawei.draleria.base.router;

import com.huawei.draleria.base.entity.seekcar.PdrResult;
import com.huawei.draleria.base.entity.seekcar.TrackPoint;
import com.huawei.draleria.base.listener.seekcar.ElevationListener;
import com.huawei.draleria.base.listener.seekcar.PdrDataListener;

import java.util.List;

/**
 * pdr航迹查询提供者
 *
 */
public interface ISeekCarRouterProvider {
    /**
     * 启动pdr航迹
     *
     * @param x x坐标
     * @param y y坐标
     * @param start true代表开始
     * @param trackPoints 航迹点
     */
    void startPdrRecording(double x, double y, boolean start, List<TrackPoint> trackPoints);

    /**
     * 停止pdr航迹
     */
    void stopPdrRecording();

    /**
     * AR楼层切换通知
     *
     * @param lastFloor 上一个楼层
     * @param currentFloor 当前楼层
     * @param floorRecords 楼层记录
     */
    void onFloorChange(int lastFloor, int currentFloor, List<TrackPoint> floorRecords);

    /**
     * 启动楼层检测
     *
     * @param listener ElevationListener
     */
    void startElevationDetect(ElevationListener listener);

    /**
     * 停止楼层监听
     *
     * @param listener ElevationListener
     */
    void stopElevationDetect(ElevationListener listener);

    /**
     * 注册pdr数据监听
     *
     * @param dataListener PdrDataListener
     */
    void registerPdrDataListener(PdrDataListener dataListener);

    /**
     * 移除pdr数据监听
     *
     * @param dataListener PdrDataListener
     */
    void unRegisterPdrDataListener(PdrDataListener dataListener);

    /**
     * 获取最近的航迹数据
     * @return 最近航迹数据
     */
    List<PdrResult> getLatestPdrResultList();
}
