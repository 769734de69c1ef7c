package unnamed;

import android.hardware.SensorEvent;

import java.util.StringJoiner;

/**
 * 楼层检测的一个传感器采样：传感器类型、时间戳（纳秒）和读数；类型5000为已知的换层标记，读数为层数变化
 *
 */
public class SensorSample {
    private final int type;

    private final long timestamp;

    private final float[] values;

    public SensorSample(SensorEvent sensorEvent) {
        this.type = sensorEvent.sensor.getType();
        this.timestamp = sensorEvent.timestamp;
        this.values = sensorEvent.values.clone();
    }

    public SensorSample(int type, long timestamp, float value) {
        this.type = type;
        this.timestamp = timestamp;
        this.values = new float[]{value};
    }

    /**
     * CSV文件的表头
     *
     * @return 表头，以换行结尾
     */
    public static String getCsvHeader() {
        return "type,timestamp[ns],values" + System.lineSeparator();
    }

    public int getType() {
        return type;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float[] getValues() {
        return values.clone();
    }

    @Override
    public String toString() {
        StringJoiner joiner = new StringJoiner(",");
        joiner.add(String.valueOf(type)).add(String.valueOf(timestamp));
        for (float value : values) {
            joiner.add(String.valueOf(value));
        }
        return joiner.toString();
    }
}
