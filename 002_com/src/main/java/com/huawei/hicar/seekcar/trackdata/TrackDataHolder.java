package com.huawei.hicar.seekcar.trackdata;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.huawei.draleria.base.entity.seekcar.TrackPoint;

import java.util.ArrayList;
import java.util.List;

import unnamed.FloorInfo;

/**
 * 寻车轨迹数据，保存当前的PDR状态、录制的轨迹点、停车楼层、换层方式和位置
 *
 */
public class TrackDataHolder {
    /**
     * PDR状态
     */
    public enum PdrStatus {
        /**
         * 没有录制记录
         */
        IDLE,

        /**
         * 正在录制轨迹
         */
        RECORDING,

        /**
         * 录制已结束，记录可用于回溯
         */
        RECORDED,

        /**
         * 正在沿记录回溯
         */
        BACKTRACK
    }

    /**
     * 离开停车楼层的方式
     */
    public enum ElevationType {
        /**
         * 未检测到换层
         */
        UNKNOWN,

        /**
         * 乘电梯
         */
        ELEVATOR,

        /**
         * 乘扶梯
         */
        ESCALATOR
    }

    private volatile PdrStatus pdrStatus = PdrStatus.IDLE;

    private final List<TrackPoint> trackPoints = new ArrayList<>();

    private volatile ElevationType elevationType = ElevationType.UNKNOWN;

    private volatile FloorInfo parkFloor = new FloorInfo();

    private volatile FloorInfo escalatorFloor = new FloorInfo();

    private volatile LatLng lastUserLatLng;

    private volatile Location carLocation;

    /**
     * 获取当前PDR状态
     *
     * @return PDR状态
     */
    public PdrStatus getPdrStatus() {
        return pdrStatus;
    }

    /**
     * 设置当前PDR状态
     *
     * @param pdrStatus PDR状态
     */
    public void setPdrStatus(PdrStatus pdrStatus) {
        this.pdrStatus = pdrStatus;
    }

    /**
     * 追加一个录制的轨迹点
     *
     * @param trackPoint 轨迹点
     */
    public synchronized void addTrackPoint(TrackPoint trackPoint) {
        trackPoints.add(trackPoint);
    }

    /**
     * 获取录制的轨迹点
     *
     * @return 轨迹点的副本
     */
    public synchronized List<TrackPoint> getTrackPoints() {
        return new ArrayList<>(trackPoints);
    }

    /**
     * 清除录制记录：轨迹点、楼层、换层方式和位置
     */
    public synchronized void clear() {
        trackPoints.clear();
        elevationType = ElevationType.UNKNOWN;
        parkFloor = new FloorInfo();
        escalatorFloor = new FloorInfo();
        lastUserLatLng = null;
        carLocation = null;
    }

    public ElevationType getElevationType() {
        return elevationType;
    }

    public void setElevationType(ElevationType elevationType) {
        this.elevationType = elevationType;
    }

    public FloorInfo getParkFloor() {
        return parkFloor;
    }

    public void setParkFloor(FloorInfo parkFloor) {
        this.parkFloor = parkFloor;
    }

    public FloorInfo getEscalatorFloor() {
        return escalatorFloor;
    }

    public void setEscalatorFloor(FloorInfo escalatorFloor) {
        this.escalatorFloor = escalatorFloor;
    }

    /**
     * 停车楼层是否未知
     *
     * @return true表示没有停车楼层
     */
    public boolean isFloorUnknown() {
        return parkFloor.getFloorNumber() == Integer.MIN_VALUE;
    }

    public LatLng getLastUserLatLng() {
        return lastUserLatLng;
    }

    public void setLastUserLatLng(LatLng lastUserLatLng) {
        this.lastUserLatLng = lastUserLatLng;
    }

    public Location getCarLocation() {
        return carLocation;
    }

    public void setCarLocation(Location carLocation) {
        this.carLocation = carLocation;
    }
}
