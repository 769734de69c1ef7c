package sensor2;

/**
 * getName() returns this field; getCode() returns code2.
 */
public class SensorSnapshot {
    private String code;
    /**
     * Backs getCode()/setCode(); no other member reads it.
     */
    private int code2;
    /**
     * Starts as a default instance, so getSensorData() is non-null until setSensorData(null).
     */
    private SensorBeanData sensorData = new SensorBeanData();
    private String value;
    private long timestamp;

    public int getCode() {
        return code2;
    }

    public SensorBeanData getSensorData() {
        return sensorData;
    }

    public String getName() {
        return code;
    }

    public String getValue() {
        return value;
    }

    public void setCode(int code) {
        code2 = code;
    }

    public void setSensorData(SensorBeanData sensorData) {
        this.sensorData = sensorData;
    }

    public void setName(String name) {
        code = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
