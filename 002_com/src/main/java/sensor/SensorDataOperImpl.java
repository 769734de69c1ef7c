/*
 * Carries sensor data between apps and the car over data channel 510. Each app sets a four-bit
 * ability mask; the masks are OR-ed together and sent to the car as a JSON request in which every
 * requested sensor is marked 1 and every other one -1. Incoming channel-510 messages are parsed
 * into the shared SensorSnapshot, and when a message has command 1 with the expected service and
 * subService, its sensor data goes to every registered callback. initDataChannel and
 * releaseDataChannel reset the snapshot and callback list but keep the stored masks.
 */
package sensor;

import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.mdmp.cardata.sensordata.interfaces.ISensorDataOper;
import com.huawei.hicar.mdmp.cardata.sensordata.interfaces.SensorDataCallback;

import app.util3.DraleRiaLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import sensor2.SensorBeanData;
import sensor2.SensorSnapshot;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

/**
 * 实现车机传感器数据相关操作的业务逻辑
 */
public class SensorDataOperImpl implements ISensorDataOper, ICarDataChannel {
    private static final String TAG = "SensorDataOperImpl ";

    /**
     * 各App需要的能力类型(按包名保存，只有四位)
     */
    private HashMap<String, Integer> needAbilityTypes = new HashMap<>(10);
    /**
     * Copy-on-write, so callbacks can register or unregister while notifyCallbacks is iterating.
     */
    private CopyOnWriteArrayList<SensorDataCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * 最近一次收到的车机传感器数据消息
     */
    private SensorSnapshot engineData;

    /**
     * 将能力类型值转换为能力JSON
     *
     * @param code 能力类型值
     * @return 能力JSON
     */
    private JSONObject toAbilityJson(int code) {
        JSONObject jsonObject = new JSONObject();
        String beanString = Integer.toBinaryString(code);
        // Any code above 15, or a negative one whose binary form is 32 characters, gives an empty
        // object; buildNeedDataPayload then falls back to the default payload.
        if (beanString.length() > 4) {
            DraleRiaLog.warn(TAG, "the length of beanString is longer then ABILITY_DATA_SIZE");
            return jsonObject;
        }
        StringBuffer supportBean = new StringBuffer();
        if (beanString.length() <= 4) {
            int differ = 4 - beanString.length();
            for (int i = 0; i < differ; i++) {
                supportBean.append("0");
            }
        }
        // Left-padding to four characters puts the 8 bit first; e.g. 5 becomes "101", then "0101":
        // illumination off, speed on, acc off, gry on.
        supportBean.append(beanString);
        char[] beanArray = supportBean.toString().toCharArray();
        try {
            jsonObject.put("illumination", charToBit(beanArray[0]) == 0 ? new JSONArray(
                    new int[]{
                        -1, -1
                    }) : new JSONArray(new int[]{1, 1}));

            jsonObject.put("speed", charToBit(beanArray[1]) == 0 ? -1
                    : 1);

            jsonObject.put("acc", charToBit(beanArray[2]) == 0 ? new JSONArray(new float[]{
                -1.0F, -1.0F,
                -1.0F
            }) : new JSONArray(new float[]{
                1.0F, 1.0F, 1.0F
            }));

            jsonObject.put("gry", charToBit(beanArray[3]) == 0 ? new JSONArray(new float[]{
                -1.0F, -1.0F,
                -1.0F
            }) : new JSONArray(new float[]{
                1.0F, 1.0F, 1.0F
            }));
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "beanBin To SensorBeanData exception");
        }
        return jsonObject;
    }

    /**
     * 构建App所需传感器数据类型的消息
     */
    private JSONObject buildAppNeedDataJson() {
        JSONObject appJson = new JSONObject();
        try {
            appJson.put("service", "sensorData");
            appJson.put("subService", "transmission");
            // Outgoing requests use command 0; parseEngineData only forwards messages with command
            // 1.
            appJson.put("command", 0);
            appJson.put("data", buildNeedDataPayload(needAbilityTypes.isEmpty()));
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "get app need data json exception");
        }
        return appJson;
    }

    @Override
    public void initDataChannel() {
        engineData = new SensorSnapshot();
        callbacks.clear();
    }

    @Override
    public String getPackageAbility(String packgeName) {
        if (TextUtils.isEmpty(packgeName) || needAbilityTypes.isEmpty()) {
            DraleRiaLog.warn(TAG, "packgeName is null or mNeedAbilityType is empty");
        }
        // Unknown or empty package names fall back to 0, so the result is "0000".
        int needBean = needAbilityTypes.containsKey(packgeName) ? needAbilityTypes.get(packgeName) : 0x0000;

        String beanString = Integer.toBinaryString(needBean);

        StringBuffer supportBean = new StringBuffer();
        // Pads to four binary digits, e.g. mask 3 gives "0011" and 12 gives "1100".
        if (beanString.length() < 4) {
            int differ = 4 - beanString.length();
            for (int i = 0; i < differ; i++) {
                supportBean.append("0");
            }
        }
        return supportBean.append(beanString).toString();
    }

    @Override
    public int getDataChannelType() {
        return 510;
    }

    @Override
    public SensorBeanData getSensorData() {
        return engineData.getSensorData();
    }

    @Override
    public void releaseDataChannel() {
        // Only the snapshot and callbacks are reset; needAbilityTypes keeps every app's mask, so
        // the next sendAppNeedData still includes them.
        initDataChannel();
    }

    /**
     * 解析车机传感器数据到Bean对象中
     *
     * @param command 传感器数据消息
     */
    private void parseEngineData(String command) {
        if (TextUtils.isEmpty(command)) {
            DraleRiaLog.warn(TAG, "parseEngineData command null");
            return;
        }
        try {
            JSONObject enginJson = new JSONObject(command);

            // opt methods return defaults for missing keys, so a message missing a field leaves an
            // empty string or 0 in the snapshot, not an exception.
            engineData.setName(enginJson.optString("service"));

            engineData.setValue(enginJson.optString("subService"));

            engineData.setCode(enginJson.optInt("command"));

            engineData.setSensorData(parseSensorData(enginJson.optJSONObject("data")));

            engineData.setTimestamp(enginJson.optLong("timeStamp"));
        } catch (JSONException exception) {
            DraleRiaLog.error(TAG, "onDataReceive sensor data exception");
        }

        // The snapshot is written even when this check fails, so getSensorData returns the last
        // parsed message whether or not it was forwarded.
        if (engineData.getCode() == 1
                && "sensorData".equals(engineData.getName())
                && "transmission".equals(engineData.getValue())) {
            notifyCallbacks(engineData.getSensorData());
        } else {
            DraleRiaLog.warn(TAG, "data is not for sensor data");
        }
    }

    /**
     * 将JSON数据转换成传感器数据对象
     *
     * @param dataJson 传感器数据包
     * @return 传感器数据对象
     */
    private SensorBeanData parseSensorData(JSONObject dataJson) {
        SensorBeanData beanData = new SensorBeanData();
        if (dataJson == null) {
            DraleRiaLog.warn(TAG, "dataJson is null");
            return beanData;
        }

        // A missing speed is stored as 999, not 0.
        beanData.setSpeed(dataJson.optInt("speed", 999));

        beanData.setIllumination(toIntArray(dataJson.optJSONArray("illumination")));

        beanData.setAcc(toFloatArray(dataJson.optJSONArray("acc")));

        beanData.setGry(toFloatArray(dataJson.optJSONArray("gry")));

        return beanData;
    }

    /**
     * 构建所有App需要的数据消息体，如果needAbilityTypes为空，则返回默认数据
     *
     * @param firstNeed 是否还没有App设置需要的能力类型
     */
    private JSONObject buildNeedDataPayload(Boolean firstNeed) {
        JSONObject payload = new SensorBeanData().toJson();
        // Before any app has set a mask the car is sent SensorBeanData's default JSON.
        if (firstNeed) {
            return payload;
        }
        List<Integer> abilityList = new ArrayList<>(needAbilityTypes.values());
        int ability = 0x0000;
        for (int i = 0, size = abilityList.size(); i < size; i++) {
            // OR of every app's mask; e.g. masks 8 and 3 give 11, "1011", so illumination, acc and
            // gry are requested and speed is not.
            ability |= abilityList.get(i);
        }
        JSONObject jsonObject = toAbilityJson(ability);
        // toAbilityJson returns an empty object for codes it rejects, so a missing "illumination"
        // key means keep the default payload.
        if (jsonObject.opt("illumination") != null) {
            payload = jsonObject;
        }
        return payload;
    }

    /**
     * jsonArray数组转float数组
     *
     * @param jsonArray 传感器数据
     * @return float数组
     */
    private float[] toFloatArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            DraleRiaLog.warn(TAG, "jsonArrayToFloatArray array is null");
            return new float[0];
        }
        int length = jsonArray.length();
        // Arrays longer than three are rejected as a whole; shorter ones fill from the start and
        // leave the remaining slots 0.
        if (length > 3) {
            DraleRiaLog.warn(TAG, "jsonArrayToFloatArray the size of array is long then ACC_OR_GRY_SIZE");
            return new float[0];
        }
        float[] result = new float[3];
        try {
            // Locale.ROOT keeps the decimal separator a dot, so Float.parseFloat can read the
            // formatted text on any device locale; e.g. 9.876 becomes "9.88" and then 9.88f.
            DecimalFormat fnum = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
            for (int i = 0; i < length; i++) {
                result[i] = Float.parseFloat(fnum.format(Double.valueOf(jsonArray.optString(i,
                        String.valueOf(-1)))));
            }
        } catch (NumberFormatException e) {
            DraleRiaLog.error(TAG, "jsonArrayToFloatArray float format exception");
        }
        return result;
    }

    /**
     * jsonArray数组转int数组
     *
     * @param jsonArray 传感器数据
     * @return int数组
     */
    private int[] toIntArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            DraleRiaLog.warn(TAG, "jsonArrayToIntArray array is null");
            return new int[0];
        }
        int length = jsonArray.length();
        // Same rule as toFloatArray with size two: longer arrays give an empty result, missing
        // slots are 0, and an entry that is not an int becomes -1.
        if (length > 2) {
            DraleRiaLog.warn(TAG, "jsonArrayToIntArray the size of array is long then ILLUMINATION_SIZE");
            return new int[0];
        }
        int[] result = new int[2];
        for (int i = 0; i < length; i++) {
            result[i] = jsonArray.optInt(i, -1);
        }
        return result;
    }

    /**
     * 通知状态变化的回调
     *
     * @param sensorData 传感器数据对象
     */
    private void notifyCallbacks(SensorBeanData sensorData) {
        for (SensorDataCallback callback : callbacks) {
            callback.getSensorData(sensorData);
        }
    }

    /**
     * 向车机发送App需要的传感器数据类型，每次App设置需要的类型时发送一次
     */
    public void sendAppNeedData() {
        JSONObject needData = buildAppNeedDataJson();
        // Sent on the same channel 510 that getDataChannelType reports and onDataReceive filters
        // on.
        ConnectionManager.getInstance().notifyCommandToCar(510, needData.toString()
                .getBytes(CommonUtil.UTF8));
    }

    public void onDataReceive(DMSDPDevice dorvotixDevice, int command, byte[] messageData) {
        // Messages from a null device or on any other command are dropped.
        if (dorvotixDevice == null || command != 510) {
            return;
        }
        // An empty Optional means the bytes could not be turned into text, and the message is
        // dropped.
        Optional<String> optional = CommonUtil.bytesToString(messageData);
        if (!optional.isPresent()) {
            return;
        }
        parseEngineData(optional.get());
    }

    @Override
    public void registerCallback(SensorDataCallback callback) {
        // The contains check keeps each callback registered once, so it is not notified twice per
        // message.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    @Override
    public void setAppNeedDataType(String packageName, int abilityType) {
        // Masks outside 0..15 are ignored, so toAbilityJson never sees more than four bits from a
        // single app.
        if (abilityType > 15 || abilityType < 0) {
            return;
        }
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        // Replaces any earlier mask for the package, and the combined request is re-sent on every
        // accepted call, even if nothing changed.
        needAbilityTypes.put(packageName, abilityType);
        sendAppNeedData();
    }

    /**
     * 将char转为数字的Bit算法器
     */
    private int charToBit(char in) {
        // Maps '0' to 0 and '1' to 1; callers only pass characters from a binary string.
        return in - '0';
    }

    @Override
    public void unRegisterCallback(SensorDataCallback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }
}
