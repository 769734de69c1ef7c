/*
 * A serializable planar track point with a boot time, a motion status and an optional picture
 * path; only the picture path can change after construction.
 */
package com.huawei.draleria.base.entity.seekcar;

import java.io.Serializable;

/**
 * 用于表示一个点的数据结构
 */
public class TrackPoint implements Serializable {
    /**
     * Fixed serialization id; changing it makes previously serialized points fail to deserialize.
     */
    private static final long serialVersionUID = 7099066174697298996L;

    private double mX;

    private double mY;

    private long mBootTime;

    private String mPicturePath;

    private PdrResult.MotionStatus mMotionStatus;

    public TrackPoint(TrackPoint point) {
        // A null source leaves the point at (0,0) with boot time 0 and status STAY; a copy takes
        // coordinates, boot time and status, and its picture path stays null.
        mMotionStatus = PdrResult.MotionStatus.STAY;
        if (point == null) {
            return;
        }
        mX = point.mX;
        mY = point.mY;
        mBootTime = point.mBootTime;
        mMotionStatus = point.mMotionStatus;
    }

    public TrackPoint(double x, double y) {
        // The shorter constructors default boot time to 0 and status to STAY.
        this(x, y, 0);
    }

    public TrackPoint(double x, double y, long bootTime) {
        this(x, y, bootTime, PdrResult.MotionStatus.STAY);
    }

    public TrackPoint(double x, double y, long bootTime, PdrResult.MotionStatus motionStatus) {
        mMotionStatus = PdrResult.MotionStatus.MOVE;
        mX = x;
        mY = y;
        mBootTime = bootTime;
        mMotionStatus = motionStatus;
    }

    public long getBootTime() {
        return mBootTime;
    }

    public PdrResult.MotionStatus getMotionStatus() {
        return mMotionStatus;
    }

    public String getPicturePath() {
        return mPicturePath;
    }

    public double getX() {
        return mX;
    }

    public double getY() {
        return mY;
    }

    public void setPicturePath(String picturePath) {
        mPicturePath = picturePath;
    }

    @Override
    public String toString() {
        return "TrackPoint{ x = " + mX + ", y = " + mY + ", bootTime = " + mBootTime + " }";
    }
}
