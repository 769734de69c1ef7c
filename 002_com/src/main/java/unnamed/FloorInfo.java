package unnamed;

import java.io.Serializable;

/**
 * 楼层信息：楼层号和楼层名，楼层号为Integer.MIN_VALUE时表示没有楼层
 *
 */
public class FloorInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int floorNumber = Integer.MIN_VALUE;

    private String floorName;

    public FloorInfo() {
    }

    public FloorInfo(int floorNumber, String floorName) {
        this.floorNumber = floorNumber;
        this.floorName = floorName;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    public String getFloorName() {
        return floorName;
    }

    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    /**
     * 清除楼层
     */
    public void reset() {
        floorNumber = Integer.MIN_VALUE;
        floorName = null;
    }

    /**
     * 取另一楼层信息的值
     *
     * @param other 楼层信息
     */
    public void merge(FloorInfo other) {
        floorNumber = other.floorNumber;
        floorName = other.floorName;
    }
}
