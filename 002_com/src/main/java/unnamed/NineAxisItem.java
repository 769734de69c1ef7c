package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * PDR算法的一个三轴传感器采样：开机时间（毫秒）、x、y、z和附加值
 *
 */
public class NineAxisItem implements Cloneable {
    private final long timestamp;

    private final float x;

    private final float y;

    private final float z;

    private Map<String, Object> extras = new HashMap<>();

    private boolean isShared;

    public NineAxisItem(long timestamp, float x, float y, float z) {
        this.timestamp = timestamp;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * 由传感器读数生成采样，读数的附加值（如旋转矢量的w）一并带上
     *
     * @param sensorData 三轴传感器读数
     */
    public NineAxisItem(SensorData sensorData) {
        this(sensorData.getBootTime(), sensorData.getValues()[0], sensorData.getValues()[1],
                sensorData.getValues()[2]);
        extras.putAll(sensorData.getExtras());
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * 标记为已放入共享队列
     */
    public void markShared() {
        isShared = true;
    }

    @Override
    public NineAxisItem clone() {
        try {
            NineAxisItem item = (NineAxisItem) super.clone();
            item.extras = new HashMap<>(extras);
            return item;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
