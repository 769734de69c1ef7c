/*
 * Holds a point's timestamp, boot time and x, y, z offsets from the starting position, all
 * defaulting to 0. head() gives the five column names and toString the matching CSV values. equals
 * compares all five fields.
 */
package com.huawei.draleria.base.entity.seekcar;

import java.math.BigDecimal;
import java.util.Objects;

/**
 * 物理空间上的点
 *
 */
public class Position {
    /**
     * PDR扫描点的时间戳
     */
    protected long timestamp = 0;

    /**
     * PDR扫描点的启动时间
     */
    protected long bootTime = 0;

    /**
     * pdr相对初始位置点，x坐标
     */
    protected double pX;
    /**
     * pdr相对初始位置点，y坐标
     */
    protected double pY;

    /**
     * pdr相对初始位置点，z坐标
     */
    protected double pZ;

    public Position() {
        pX = 0;
        pY = 0;
        pZ = 0;
    }

    public Position(double pX, double pY) {
        this(pX, pY, 0);
    }

    public Position(double pX, double pY, double pZ) {
        this.pX = pX;
        this.pY = pY;
        this.pZ = pZ;
    }

    public long getBootTime() {
        return bootTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public double getpX() {
        return pX;
    }

    public double getpY() {
        return pY;
    }

    public double getpZ() {
        return pZ;
    }


    public void setBootTime(long bootTime) {
        this.bootTime = bootTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setpX(double pX) {
        this.pX = pX;
    }

    public void setpY(double pY) {
        this.pY = pY;
    }

    public void setpZ(double pZ) {
        this.pZ = pZ;
    }

    public String head() {
        return "timestamp,bootTime,pX,pY,pZ";
    }

    public String toPosString() {
        // Writes only the coordinates, in Java's shortest double form, with no time fields.
        return pX + "," + pY + "," + pZ;
    }

    @Override
    public String toString() {
        // new BigDecimal(double) prints the exact binary value, so 0.1 appears as
        // 0.1000000000000000055511151231257827021181583404541015625; the row also ends with a
        // trailing comma.
        return timestamp + "," + bootTime + "," + new BigDecimal(pX) + "," + new BigDecimal(pY)
                + "," + new BigDecimal(pZ) + ",";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Position)) {
            return false;
        }
        Position position = (Position) o;
        // Double.compare makes NaN equal NaN and keeps 0.0 and -0.0 apart, in step with the boxed
        // Double hashes in hashCode.
        return timestamp == position.timestamp &&
                bootTime == position.bootTime &&
                Double.compare(pX, position.pX) == 0 &&
                Double.compare(pY, position.pY) == 0 &&
                Double.compare(pZ, position.pZ) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(timestamp, bootTime, pX, pY, pZ);
    }
}
