/*
 * Loads per-algorithm parameters from a JSON config file once, when the object is constructed, and
 * serves them by algorithm name. The file is located through HwCfgFilePolicy and read into a
 * string. Gson then parses it as an array of objects, each with algName and params, and these fill
 * a map. A missing file, a read error or invalid JSON leaves the map empty. After clearParams,
 * getParams returns empty for every name.
 */
package solvoto;

import android.text.TextUtils;

import app.util3.DraleRiaLog;

import com.huawei.cust.HwCfgFilePolicy;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * 存储感知算法参数变量
 *
 */
public class SpatialAwareParams {

    private static final String TAG = "ParamContainer: ";

    private static final String KEY_ALG_NAME = "algName";
    private static final String KEY_PARAMS = "params";

    /**
     * Maps an algName string to its params object. When a name appears twice in the file, the
     * later entry overwrites the earlier one.
     */
    private Map<String, JsonObject> paramsByAlgorithm = new HashMap<>(10);

    public SpatialAwareParams() {
        loadConfigFile();
    }

    private void loadConfigFile() {
        String jsonStr = "";
        File file = HwCfgFilePolicy.getCfgFile("/msdpSpatialAware/SpatialAwareConfig.json", 0);
        // With no file the map stays empty, so getParams returns empty for every name.
        if (file == null || !file.exists()) {
            DraleRiaLog.warn(TAG, "parseJsonFromFile file is null or file not exists");
            return;
        }

        try (FileInputStream inputStreamReader = new FileInputStream(file);
             BufferedInputStream inputStream = new BufferedInputStream(inputStreamReader)) {
            StringBuilder sb = new StringBuilder();
            int buffer;
            while ((buffer = inputStream.read()) != -1) {
                sb.append((char) buffer);
            }
            // jsonStr is assigned only after the whole file has been read. On an IOException it
            // stays empty and parseJson returns at once.
            jsonStr = sb.toString();
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "parse Param from file wrong");
        }
        parseJson(jsonStr);
    }

    private void parseJson(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            DraleRiaLog.warn(TAG, "parseJsonFromString jsonStr is empty");
            return;
        }

        try {
            // The top level must be a JSON array. Invalid or non-array text throws a
            // JsonParseException subclass, which is caught below.
            JsonArray jsonArray = new Gson().fromJson(jsonStr, JsonArray.class);
            if (jsonArray == null) {
                DraleRiaLog.error(TAG, "parse jsonArray is null");
                return;
            }

            for (JsonElement jsonElement : jsonArray) {
                JsonObject originJsonObject = jsonElement.getAsJsonObject();
                // 解析algName字段, 算法的名称
                JsonElement algNameElement = originJsonObject.get(KEY_ALG_NAME);
                // 解析params字段, 并放入到paramsByAlgorithm容器中
                JsonElement algParamElement = originJsonObject.get(KEY_PARAMS);
                // Entries missing either key are skipped; for example, {"algName":"a"} with no
                // params adds nothing.
                if (algNameElement == null || algParamElement == null || paramsByAlgorithm == null) {
                    continue;
                }
                paramsByAlgorithm.put(algNameElement.getAsString(), algParamElement.getAsJsonObject());
            }
        } catch (JsonParseException e) {
            DraleRiaLog.error(TAG, "parse param from str wrong");
        }
    }

    /**
     * 通过算法的名称取到对应的算法参数
     *
     * @param algAbilityName 算法的能力名称
     * @return 算法的参数
     */
    public Optional<JsonObject> getParams(String algAbilityName) {
        // The map is null only after clearParams.
        if (paramsByAlgorithm == null) {
            DraleRiaLog.warn(TAG, "getParamsWithAbility json map is null");
            return Optional.empty();
        }
        return Optional.ofNullable(paramsByAlgorithm.get(algAbilityName));
    }

    /**
     * 清理
     */
    public void clearParams() {
        // The file is loaded only in the constructor, so once cleared the parameters cannot be
        // reloaded on this instance.
        if (paramsByAlgorithm == null) {
            return;
        }
        paramsByAlgorithm.clear();
        paramsByAlgorithm = null;
    }
}
