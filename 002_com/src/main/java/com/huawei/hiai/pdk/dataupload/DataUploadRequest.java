/*
 * Sends data-upload and data-delete requests as HTTP POSTs through HttpUtil and reports the
 * outcome as a boolean. uploadData builds a multipart form from the bean: a JSON "meta" part and a
 * zip "images" part holding its raw bytes, sent with a Bearer token header. deleteCloudData posts
 * the bean as plain JSON with no extra headers. Both share isUploadSuccess, which counts a
 * response as successful only when its JSON "code" field equals "200". Invalid input, a missing
 * Gson class, and IO or JSON errors are logged and yield false.
 */
package com.huawei.hiai.pdk.dataupload;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hiai.pdk.dataupload.bean.DataDeleteBean;
import com.huawei.hiai.pdk.dataupload.bean.DataUploadBean;
import com.huawei.hiai.pdk.unifiedaccess.HttpUtil;
import com.huawei.hiai.pdk.utils.GsonUtil;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request for uploading and deleting cloud data
 */
public class DataUploadRequest {
    private static final String TAG = "DataUploadRequest";

    /**
     * Response JSON field holding the result code, read with getString.
     */
    private static final String KEY_RESULT_CODE = "code";

    private static final String TOKEN_PREFIX = "Bearer ";

    /**
     * Appended to the images part's Content-Disposition so the bytes arrive as a file named
     * images.zip.
     */
    private static final String MULTIPART_FILE_NAME = "; filename=\"images.zip\"";

    private static final String META_NAME = "meta";

    private static final String IMAGE_NAME = "images";

    /**
     * Only a code equal to this string counts as success.
     */
    private static final String VALUE_RESULT_CODE_SUCCESS = "200";

    private DataUploadRequest() {
    }

    /**
     * Requires a non-null context, a non-empty uri and token, and a bean whose data bytes are
     * non-empty.
     */
    public static boolean uploadData(
            Context context, String uri, String token, DataUploadBean dataUploadBean) {
        HiAILog.i(TAG, "uploadData");
        if (context == null || TextUtils.isEmpty(uri) || TextUtils.isEmpty(token)) {
            HiAILog.e(TAG, "input params is invalid");
            return false;
        }

        if (dataUploadBean == null || dataUploadBean.getDataValue().length == 0) {
            HiAILog.e(TAG, "dataUploadBean or dataValue is invalid");
            return false;
        }

        // The fixed boundary separates the parts, and the FORM type makes the body
        // multipart/form-data.
        MultipartBody.Builder builder = new MultipartBody.Builder("hivoice-boundary").setType(MultipartBody.FORM);
        String body;
        try {
            // NoClassDefFoundError is caught because Gson may be absent at runtime; the upload
            // then fails with false instead of crashing.
            body = GsonUtil.getExposeGson().toJson(dataUploadBean);
        } catch (NoClassDefFoundError e) {
            HiAILog.e(TAG, "NoClassDefFoundError, you need implementation gson");
            return false;
        }
        // The JSON metadata goes first as the "meta" form field.
        RequestBody requestMetaBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), body);
        Headers headerForMetaField =
                Headers.of("Content-Disposition", "form-data; name=\"" + META_NAME + "\"");
        builder.addPart(headerForMetaField, requestMetaBody);

        // The raw data bytes are sent unchanged, labelled as a zip.
        RequestBody requestImageBody =
                RequestBody.create(MediaType.parse("application/x-zip-compressed"), dataUploadBean.getDataValue());
        Headers headerForImageField =
                Headers.of(
                        "Content-Disposition",
                        "form-data; name=\"" + IMAGE_NAME + "\"" + MULTIPART_FILE_NAME);
        builder.addPart(headerForImageField, requestImageBody);

        Map<String, String> headerForRequest = new HashMap<>();
        // The token travels in a header named "token", not Authorization; a token "abc" is sent as
        // "Bearer abc".
        headerForRequest.put("token", TOKEN_PREFIX + token);

        Response response = null;
        boolean isUploadSuccess = false;
        try {
            // The finally block closes the response after success parsing or an IOException,
            // releasing the connection.
            response = HttpUtil.getInstance(context).post(uri, builder.build(), headerForRequest);
            isUploadSuccess = isUploadSuccess(response);
        } catch (IOException e) {
            HiAILog.e(TAG, "uploadData occur IOException");
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return isUploadSuccess;
    }

    /**
     * Delete cloud data
     *
     * @param context Context
     * @param uri url
     * @param body delete info
     * @return true for success
     */
    public static boolean deleteCloudData(
            Context context, String uri, DataDeleteBean body) {
        HiAILog.i(TAG, "deleteCloudData");
        // No token is needed here; the delete request carries only the JSON body.
        if (context == null || TextUtils.isEmpty(uri) || body == null) {
            HiAILog.e(TAG, "input params is invalid");
            return false;
        }
        String jsonBody;
        try {
            // Uses the plain Gson instance, unlike the expose Gson on the upload path, so the two
            // paths may serialize fields differently.
            jsonBody = GsonUtil.getGson().toJson(body);
        } catch (NoClassDefFoundError e) {
            HiAILog.e(TAG, "NoClassDefFoundError, you need implementation gson");
            return false;
        }
        RequestBody requestBody =
                RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), jsonBody);
        Response response = null;
        try {
            // Returns from inside try, but the finally block still closes the response first; the
            // trailing false is reached only after an IOException.
            response = HttpUtil.getInstance(context).post(uri, requestBody, new HashMap<>());
            return isUploadSuccess(response);
        } catch (IOException e) {
            HiAILog.e(TAG, "deleteCloudData occur IOException");
        } finally {
            if (response != null) {
                response.close();
            }
        }
        return false;
    }

    /**
     * Shared by upload and delete. string() consumes the body, so each response can be checked
     * only once.
     */
    private static boolean isUploadSuccess(Response response) {
        if (response == null || response.body() == null) {
            HiAILog.e(TAG, "response is invalid");
            return false;
        }
        String body = null;
        String resultCode = null;
        try {
            body = response.body().string();
            HiAILog.i(TAG, "response body is:" + body);
            JSONObject responseBody = new JSONObject(body);
            // getString throws JSONException when "code" is missing, leaving resultCode null and
            // the result false. {"code":"200"} gives true; {"code":"500"} gives false.
            resultCode = responseBody.getString(KEY_RESULT_CODE);

        } catch (IOException e) {
            HiAILog.e(TAG, "isUploadSuccess occur IOException");
        } catch (JSONException e) {
            HiAILog.e(TAG, "isUploadSuccess occur JSONException");
        }

        return VALUE_RESULT_CODE_SUCCESS.equals(resultCode);
    }
}
