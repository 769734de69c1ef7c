package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

/**
 * 一次传感器读数：开机时间、时间戳、读数和附加值，可写成一行CSV
 *
 */
public class SensorData {
    private final long bootTime;
    private final float[] values;
    private final Map<String, Float> extras = new LinkedHashMap<>();
    private long timestamp;

    /**
     * 单值传感器的读数
     *
     * @param bootTime 开机以来的毫秒数
     * @param value 读数
     */
    public SensorData(long bootTime, float value) {
        this.bootTime = bootTime;
        this.values = new float[]{value};
    }

    /**
     * 三轴传感器的读数
     *
     * @param bootTime 开机以来的毫秒数
     * @param x x轴读数
     * @param y y轴读数
     * @param z z轴读数
     */
    public SensorData(long bootTime, float x, float y, float z) {
        this.bootTime = bootTime;
        this.values = new float[]{x, y, z};
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * 添加附加值，按添加顺序写在读数之后
     *
     * @param key 名称
     * @param value 值
     */
    public void putExtra(String key, float value) {
        extras.put(key, value);
    }

    public long getBootTime() {
        return bootTime;
    }

    public float[] getValues() {
        return values.clone();
    }

    public Map<String, Float> getExtras() {
        return new LinkedHashMap<>(extras);
    }

    /**
     * 按“时间戳,开机时间,读数...,附加值...”的顺序写成一行CSV
     *
     * @return CSV行，不带换行
     */
    public String toCsvLine() {
        StringJoiner joiner = new StringJoiner(",");
        joiner.add(String.valueOf(timestamp)).add(String.valueOf(bootTime));
        for (float value : values) {
            joiner.add(String.valueOf(value));
        }
        for (float extra : extras.values()) {
            joiner.add(String.valueOf(extra));
        }
        return joiner.toString();
    }
}
