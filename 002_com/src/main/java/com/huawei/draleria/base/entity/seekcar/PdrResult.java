/*
 * A PDR track sample that adds velocity, azimuth, accuracy, an error code, a direction flag,
 * correction coordinates cx/cy, a reference id, a rotation, a motion status and a time step to a
 * Position. head() and toString() write it as one CSV row with sixteen matching columns. equals
 * and hashCode cover the same field set. clone returns a shallow copy wrapped in an Optional, and
 * dist2D measures the planar distance to another sample.
 */
package com.huawei.draleria.base.entity.seekcar;

import java.util.Arrays;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * PDR航迹实体类，用于PDR数据记录
 *
 */
public class PdrResult extends Position implements Cloneable {
    /**
     * Column names in the exact order toString writes values; head() joins them with commas, so a
     * new column must go in at the same position in both places or rows shift under the wrong
     * headings.
     */
    private final String[] header = new String[]{"timestamp", "boottime", "x", "y", "z", "cx", "cy", "vx", "vy", "vz",
        "azimuth", "accuracy", "errorCode", "directionInitialized", "refId", "rotationTheta"};

    private double vx = 0;
    private double vy = 0;
    private double vz = 0;
    private double azimuth = 0;
    private double accuracy = 0;
    private int errorCode = 0;
    private boolean isDirectionInitialized = false;
    private String refId;
    private double rotationTheta;

    /**
     * cx and cy default to Double.MIN_VALUE, the smallest positive double (about 4.9E-324), not a
     * negative number, so an unset value prints as 4.9E-324 and compares unequal to 0.
     */
    private double cx = Double.MIN_VALUE;
    private double cy = Double.MIN_VALUE;
    /**
     * New samples start as STAY; motionStatus takes part in equals and hashCode but is not written
     * by toString.
     */
    private MotionStatus motionStatus = MotionStatus.STAY;
    /**
     * deltaT is outside equals, hashCode and the CSV row, so two results differing only in it
     * compare equal.
     */
    private double deltaT = 0;

    public double getVx() {
        return vx;
    }

    public void setVx(double vx) {
        this.vx = vx;
    }

    public double getVy() {
        return vy;
    }

    public void setVy(double vy) {
        this.vy = vy;
    }

    public double getVz() {
        return vz;
    }

    public void setVz(double vz) {
        this.vz = vz;
    }

    public double getAzimuth() {
        return azimuth;
    }

    public void setAzimuth(double azimuth) {
        this.azimuth = azimuth;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isDirectionInitialized() {
        return isDirectionInitialized;
    }

    public void setDirectionInitialized(boolean directionInitialized) {
        isDirectionInitialized = directionInitialized;
    }

    public double getCx() {
        return cx;
    }

    public void setCx(double cx) {
        this.cx = cx;
    }

    public double getCy() {
        return cy;
    }

    public void setCy(double cy) {
        this.cy = cy;
    }

    public MotionStatus getMotionStatus() {
        return motionStatus;
    }

    public void setMotionStatus(MotionStatus motionStatus) {
        this.motionStatus = motionStatus;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PdrResult)) {
            return false;
        }
        PdrResult result = (PdrResult) o;
        // Double.compare makes NaN equal NaN and keeps 0.0 and -0.0 apart, matching the Double
        // hashes Objects.hash uses below; Objects.equals lets refId be null on either side.
        return timestamp == result.timestamp &&
                bootTime == result.bootTime &&
                Double.compare(pX, result.pX) == 0 &&
                Double.compare(pY, result.pY) == 0 &&
                Double.compare(cx, result.cx) == 0 &&
                Double.compare(cy, result.cy) == 0 &&
                Double.compare(pZ, result.pZ) == 0 &&
                Double.compare(vx, result.vx) == 0 &&
                Double.compare(vy, result.vy) == 0 &&
                Double.compare(vz, result.vz) == 0 &&
                Double.compare(azimuth, result.azimuth) == 0 &&
                Double.compare(accuracy, result.accuracy) == 0 &&
                errorCode == result.errorCode &&
                isDirectionInitialized == result.isDirectionInitialized &&
                Objects.equals(refId, result.refId) &&
                Double.compare(rotationTheta, result.rotationTheta) == 0 &&
                motionStatus == result.motionStatus;
    }

    @Override
    public int hashCode() {
        return Objects.hash(timestamp, bootTime, pX, pY, pZ, cx, cy, vx, vy, vz, azimuth, accuracy,
            errorCode, isDirectionInitialized, refId, rotationTheta, motionStatus);
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public double getRotationTheta() {
        return rotationTheta;
    }

    public void setRotationTheta(double rotationTheta) {
        this.rotationTheta = rotationTheta;
    }

    public double getDeltaT() {
        return deltaT;
    }

    public void setDeltaT(double deltaT) {
        this.deltaT = deltaT;
    }

    @Override
    public String head() {
        return Arrays.stream(header).collect(Collectors.joining(","));
    }

    @Override
    public String toString() {
        // Writes sixteen values in header order; a null refId prints as the text null, and doubles
        // use Java's shortest form, unlike Position.toString.
        return timestamp + "," + bootTime + "," + pX + "," + pY + "," + pZ
                + "," + cx + "," + cy + "," + vx + "," + vy + "," + vz + "," + azimuth
                + "," + accuracy + "," + errorCode + "," + isDirectionInitialized + "," + refId + "," + rotationTheta;
    }

    @Override
    public Optional<PdrResult> clone() {
        Object clone;
        try {
            // Object.clone copies field by field, so primitives are duplicated while refId and the
            // header array are shared with the original.
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            // Failure is reported as an empty Optional rather than an exception.
            return Optional.empty();
        }
        if (!(clone instanceof PdrResult)) {
            return Optional.empty();
        }
        return Optional.of((PdrResult) clone);
    }

    /**
     * 2D欧氏距离
     *
     * @param other 另一个点
     * @return 距离，other为空时返回空
     */
    public Optional<Double> dist2D(PdrResult other) {
        if (other == null) {
            return Optional.empty();
        }
        // Only x and y enter the distance and pZ is ignored; for example (0,0) and (3,4) give
        // sqrt(9 + 16) = 5.0.
        return Optional.of(Math.sqrt(Math.pow(pX - other.getpX(), 2) + Math.pow(pY - other.getpY(), 2)));
    }

    /**
     * 运动状态枚举
     */
    public enum MotionStatus {
        // 行走状态
        MOVE,
        // 站立状态
        STAY,
        // 磁强计数据异常状态
        MAGS_ABNORMAL,
        // 非正常轨迹
        OFF_TRAJECTORY
    }
}
