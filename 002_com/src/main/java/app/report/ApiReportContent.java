package app.report;

import org.json.JSONException;
import org.json.JSONObject;

import app.util3.DraleRiaLog;

/**
 * 开放能力调用打点内容：调用方、能力名、接口名、结果码与耗时
 */
public class ApiReportContent {
    private static final String TAG = "ApiReportContent ";

    private final String packageName;

    private final String serviceName;

    private final String apiName;

    private final int resultCode;

    private final long costTime;

    private String version = "";

    /**
     * 构造函数
     *
     * @param packageName 调用方包名
     * @param serviceName 能力名
     * @param apiName 接口名
     * @param resultCode 结果码
     * @param costTime 耗时（毫秒）
     */
    public ApiReportContent(String packageName, String serviceName, String apiName, int resultCode, long costTime) {
        this.packageName = packageName;
        this.serviceName = serviceName;
        this.apiName = apiName;
        this.resultCode = resultCode;
        this.costTime = costTime;
    }

    /**
     * 设置调用方版本
     *
     * @param version 版本
     */
    public void setVersion(String version) {
        this.version = version == null ? "" : version;
    }

    /**
     * 转为打点用的json
     *
     * @return json对象
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("app", packageName == null ? "" : packageName);
            json.put("service", serviceName);
            json.put("api", apiName);
            json.put("result", resultCode);
            json.put("costTime", costTime);
            json.put("appVer", version);
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "toJsonObject JSONException");
        }
        return json;
    }
}
