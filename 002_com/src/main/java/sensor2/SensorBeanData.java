/*
 * Holds one set of sensor readings and turns it into JSON. Values that were never set keep the
 * defaults of -1, or 999 for speed. The array setters accept only arrays of the expected length
 * and store copies, and the getters return copies.
 */
package sensor2;

import app.util3.DraleRiaLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * illumination holds two ints, and acc holds acceleration (three floats).
 */
public class SensorBeanData {
    private float[] acc;
    /**
     * Three values, like acc, and -1 until a valid array is set.
     */
    private float[] gry;

    private int[] illumination;

    /**
     * 999 until setSpeed is called, and setSpeed accepts any value.
     */
    private int speed;
    public SensorBeanData()
    {
        illumination = new int[]{-1, -1};
        speed = 999;
        acc = new float[]{-1, -1, -1};
        gry = new float[]{-1, -1, -1};
    }
    public void setAcc(float [] data)
    {
        // A null array or one of the wrong length is ignored, and the earlier value is kept. For
        // example, a two-element array leaves acc unchanged.
        if(data != null && data.length == 3)
            acc = data.clone();
    }

    public void setGry(float [] data)
    {
        if(data != null && data.length == 3)
            gry = data.clone();
    }
    public void setIllumination(int [] data)
    {
        if(data != null && data.length == 2)
            illumination = data.clone();
    }
    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // If a put fails, only an error is logged, and the returned object holds just the keys
            // added before the failure.
            jsonObject.put("illumination", new JSONArray(illumination));
            jsonObject.put("speed", speed);
            jsonObject.put("acc", new JSONArray(acc));
            jsonObject.put("gry", new JSONArray(gry));
        } catch (JSONException e) {
            DraleRiaLog.error("SensorBeanData ","to json error");
        }
        return jsonObject;
    }

    public float [] getAcc()
    {
        // Returns a copy, so callers cannot change the stored array.
        return acc.clone();
    }
    public float [] getGry()
    {
        return gry.clone();
    }

    public int [] getIllumination()
    {
        return illumination.clone();
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }
}
