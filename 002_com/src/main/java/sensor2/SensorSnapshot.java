/*
 * Mutable holder for one sensor event: a name, code, value and timestamp, plus a SensorBeanData
 * that starts with its defaults.
 */
package sensor2;

public class SensorSnapshot {
    private String name;
    private int code;
    /**
     * Starts as a default instance, so getSensorData returns non-null unless null is passed to
     * setSensorData.
     */
    private SensorBeanData sensorData = new SensorBeanData();
    private String value;
    private long timestamp;

    public int getCode() {
        return code;
    }

    public SensorBeanData getSensorData() {
        return sensorData;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Keeps the given reference without copying it.
     */
    public void setSensorData(SensorBeanData sensorData) {
        this.sensorData = sensorData;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
