package sensor2;

import app.util3.DraleRiaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Field names do not match the accessors. acc holds illumination (two ints), and acc2 holds
 * acceleration (three floats).
 */
public class SensorBeanData {
    private float[] acc2;
    private float[] gry;

    private int[] acc;

    private int speed;
    /**
     * -1 in every slot and a speed of 999 mark values that were never set.
     */
    public SensorBeanData()
    {
        acc = new int[]{-1, -1};
        speed = 999;
        acc2 = new float[]{-1, -1, -1};
        gry = new float[]{-1, -1, -1};
    }
    /**
     * Null or wrong-length input is ignored and the previous values stay. The array is copied, so
     * later changes by the caller do not leak in.
     */
    public void setAcc(float [] data)
    {
        if(data != null && data.length == 3)
            acc2 = data.clone();
    }

    public void setGry(float [] data)
    {
        if(data != null && data.length == 3)
            gry = data.clone();
    }
    public void setIllumination(int [] data)
    {
        if(data != null && data.length == 2)
            acc = data.clone();
    }
    /**
     * On JSONException this returns the object with only the keys put before the failure.
     */
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("illumination", new JSONArray(acc));
            jsonObject.put("speed", speed);
            jsonObject.put("acc", new JSONArray(acc2));
            jsonObject.put("gry", new JSONArray(gry));
        } catch (JSONException e) {
            DraleRiaLog.error("SensorBeanData ","to json error");
        }
        return jsonObject;
    }

    /**
     * Getters return copies; editing the result does not change this object.
     */
    public float [] getAcc()
    {
        return acc2.clone();
    }
    public float [] getGry()
    {
        return gry.clone();
    }

    public int [] getIllumination()
    {
        return acc.clone();
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
