/*
 * Parses HTTP responses whose content-type carries a multipart boundary. It takes the boundary
 * from the header, walks the parts with commons-fileupload's MultipartStream, and sorts each part
 * by its own content-type into JSON or MP3 audio. Results go to an IAccessCallback, or come back
 * as JSON text when no callback is given. parseAuthTokenFromResponse calls parseResponse with a
 * null callback and turns the returned JSON into an AuthTokenInfo. The single instance is shared
 * through a holder class, and the only fields are static constants, so calls share no mutable
 * state.
 */
package com.huawei.hiai.pdk.unifiedaccess;

import android.text.TextUtils;

import com.huawei.hiai.cloudpdk.unifiedaccess.AuthTokenInfo;
import com.huawei.hiai.pdk.utils.HiAILog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.io.LineIterator;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseResponse {
    private static final String TAG = "ParseResponse";

    /**
     * Buffer for MultipartStream: 1024 * 160 = 163840 bytes.
     */
    private static final int BUFFER_SIZE = 1024 * 160;

    /**
     * Converts the token's expireTime from seconds to the milliseconds of
     * System.currentTimeMillis.
     */
    private static final int SECONDS_TO_MILLISECONDS = 1000;

    /**
     * 初始化只执行一次，保证由InstanceHolder.INSTANCE初始化返回
     *
     * @return ParseResponse对象
     */
    public static ParseResponse getInstance() {
        return ParseResponse.InstanceHolder.INSTANCE;
    }

    /**
     * 对象初始化
     */
    private static final class InstanceHolder {
        /**
         * The JVM creates this field when InstanceHolder is first loaded, which happens on the
         * first getInstance call.
         */
        private static final ParseResponse INSTANCE = new ParseResponse();
    }

    private String getBoundary(Response response) {
        // okhttp returns null when the header is absent, and getHeaderParameter then yields "",
        // which parseResponse treats as "not multipart".
        String contentType = response.header("content-type");
        return getHeaderParameter(contentType, "boundary");
    }

    /**
     * 获取头参数名称
     *
     * @param header        头信息
     * @param parameterName 头参数名称
     * @return 头参数值
     */
    private String getHeaderParameter(String header, String parameterName) {
        if (header == null || parameterName == null) {
            return "";
        }
        // Example: `multipart/mixed; boundary="xyz"` splits into two parts, and the trimmed second
        // part starts with "boundary". The substring skips the name plus one character (the '='),
        // which leaves "\"xyz\"". The surrounding quotes are then stripped, giving xyz.
        String[] parts = header.split(";");
        for (String part : parts) {
            part = part.trim();
            if (part.startsWith(parameterName)) {
                part = part.substring(parameterName.length() + 1);
                part = part.replaceAll("(^\")|(\"$)", "");
                return part.trim();
            }
        }
        return "";
    }

    private byte[] getPartBytes(MultipartStream multipartStream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        multipartStream.readBodyData(outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Must run before the body of the same part is read, because MultipartStream reads headers and
     * body in stream order.
     */
    private Map<String, String> getPartHeaders(MultipartStream multipartStream, String requestId)
            throws IOException {
        String headersString = multipartStream.readHeaders();
        LineIterator lineIterator = new LineIterator(new StringReader(headersString));
        Map<String, String> headers = new HashMap<>(1);
        try {
            while (lineIterator.hasNext()) {
                String basicLine = lineIterator.next();
                String line = basicLine.trim();
                if (isBlank(line)) {
                    /*
                     * empty line.
                     */
                } else {
                    /*
                     * headline.
                     */
                    if (line.contains(":")) {
                        // Splits at the first colon only, so values such as times that contain
                        // colons stay whole. Lines without a colon are dropped, and for a repeated
                        // name the later line wins.
                        int index = line.indexOf(":");
                        String headerName = line.substring(0, index).trim();
                        String headerValue = line.substring(index + 1).trim();
                        // Names are stored in lower case so getMultipartHeaderValue can look them
                        // up without regard to case.
                        headers.put(headerName.toLowerCase(Locale.ENGLISH), headerValue);
                    }
                }
            }
        } finally {
            // Runs in finally so the reader is closed even if iteration throws. A close failure is
            // only logged.
            try {
                lineIterator.close();
            } catch (IOException e) {
                HiAILog.e(TAG, "lineIterator close Exception");
            }
        }
        return headers;
    }

    private boolean isPartAudio(Map<String, String> headers) {
        String contentType = getMultipartHeaderValue(headers, "content-type");
        // Substring match, so parameters after the media type do not matter. A part with no
        // content-type gives null here, and the result is false.
        return contains(contentType, "audio/mp3");
    }

    private boolean isPartJson(Map<String, String> headers) {
        String contentType = getMultipartHeaderValue(headers, "content-type");
        HiAILog.d(TAG, "contentType=" + contentType);
        // Substring match, so "application/json; charset=utf-8" counts as JSON.
        return contains(contentType, "application/json");
    }

    private String handleAudioData(byte[] bytes, String requestId, IAccessCallback callback) {
        if (callback != null) {
            callback.onResult(new ByteArrayInputStream(bytes));
        } else {
            HiAILog.e(TAG, "call back is null");
        }
        return "";
    }

    private String handleJsonData(String jsonResult, String requestId, IAccessCallback callback)
            throws JSONException {
        JSONObject result = new JSONObject(jsonResult);
        // requestId must be non-null. optString returns "" when errorCode is missing. So an "ids"
        // request whose JSON has no errorCode is read by retCode and description; every other case
        // is read by errorCode and errorMsg. A missing key makes getInt or getString throw
        // JSONException.
        if (requestId.contains("ids") && TextUtils.isEmpty(result.optString("errorCode"))) {
            int retCode = result.getInt("retCode");
            // Without a callback the JSON is returned re-serialized whatever retCode is, for
            // example {"retCode":0,...} for requestId "ids-1". With a callback the code and
            // message are delivered first, then the raw text, and "" is returned.
            if (callback == null) {
                if (callback == null && retCode == 0) {
                    return result.toString();
                } else {
                    HiAILog.e(TAG, "json result error");
                    return result.toString();
                }
            } else {
                callback.onResultCode(result.getInt("retCode"), result.getString("description"));
                callback.onResult(jsonResult);
            }
        } else {
            int errorCode = result.getInt("errorCode");
            HiAILog.d(TAG, "error code : " + errorCode);
            // Without a callback only errorCode 0 returns the JSON. Any other code falls through
            // to "".
            if (callback == null) {
                if (callback == null && errorCode == 0) {
                    return result.toString();
                }
            } else {
                callback.onResultCode(result.getInt("errorCode"), result.getString("errorMsg"));
                callback.onResult(jsonResult);
            }
        }
        return "";
    }

    private String handlePart(MultipartStream multipartStream, String requestId, IAccessCallback callback)
            throws IOException, JSONException {
        HiAILog.d(TAG, "handlePart");
        Map<String, String> headers = getPartHeaders(multipartStream, requestId);
        HiAILog.d(TAG, "headers: " + headers.toString());
        // A part with no headers has its body discarded, yields "" and is not classified.
        if (headers.isEmpty()) {
            HiAILog.w(TAG, "headers is null or empty");
            multipartStream.discardBodyData();
            return "";
        }
        long time = System.currentTimeMillis();
        // If reading the body fails, the I/O error is passed on to the caller.
        byte[] bytes = new byte[0];
        try {
            bytes = getPartBytes(multipartStream);
        } catch (IOException e) {
            HiAILog.d(TAG, "handlePart io error");
            throw e;
        }
        // JSON is tested before audio, and a part of any other type has its body read and ignored.
        // The body is consumed in every case, so readBoundary can move on to the next part.
        if (isPartJson(headers)) {
            String json = null;
            try {
                json = new String(bytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                HiAILog.d(TAG, "handlePart error");
            }

            return handleJsonData(json, requestId, callback);
        } else {
            if (isPartAudio(headers)) {
                handleAudioData(bytes, requestId, callback);
            } else {
                HiAILog.e(TAG, "unknown part.");
            }
        }
        return "";
    }

    /**
     * 判断字符序列是否为null、空或只包含空白字符
     *
     * @param cs 源字符序列
     * @return 是否为空白
     */
    private boolean isBlank(CharSequence cs) {
        if (cs == null) {
            return true;
        }
        int length = cs.length();
        if (cs.length() == 0) {
            return true;
        }
        for (int index = 0; index < length; index++) {
            if (!Character.isWhitespace(cs.charAt(index))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 返回包含
     *
     * @param cs           源字符串
     * @param searchTarget 目标字符串
     * @return 是否包含
     */
    private boolean contains(CharSequence cs, CharSequence searchTarget) {
        return cs != null && searchTarget != null && indexOf(cs, searchTarget, 0) >= 0;
    }

    /**
     * 返回索引
     *
     * @param cs           源字符串
     * @param searchTarget 目标字符串
     * @param fromIndex    开始索引
     * @return 索引
     */
    private int indexOf(CharSequence cs, CharSequence searchTarget, int fromIndex) {
        if (cs != null && searchTarget != null) {
            // Returns -1 when either argument is null. Otherwise this is plain String.indexOf.
            return cs.toString().indexOf(searchTarget.toString(), fromIndex);
        }
        return -1;
    }

    Optional<AuthTokenInfo> parseAuthTokenFromResponse(Response response, String requestId) {
        HiAILog.i(TAG, "parseAuthTokenFromResponse");
        // The null callback makes handleJsonData return the JSON text instead of delivering it.
        String text = parseResponse(response, requestId, null);
        try {
            // An empty text, as when no part was parsed, makes this throw, and the method then
            // returns an empty Optional.
            JSONObject json = new JSONObject(text);
            // JSON without errorCode also throws here, so only responses with errorCode 0 yield a
            // token.
            if (json.getInt("errorCode") == 0) {
                HiAILog.i(TAG, "get token success");
                AuthTokenInfo authTokenInfo = new AuthTokenInfo();
                // The cast to long before multiplying avoids int overflow. Example: expireTime
                // 3600 gives 3600000 ms added to the current time, an absolute expiry instant.
                authTokenInfo.setExpiredTime(
                        SECONDS_TO_MILLISECONDS * ((long) json.getInt("expireTime"))
                                + System.currentTimeMillis());
                authTokenInfo.setToken(json.getString("accessToken"));
                return Optional.of(authTokenInfo);
            }
        } catch (JSONException e) {
            HiAILog.e(TAG, "JSONException:" + text);
        }
        return Optional.empty();
    }

    public String parseResponse(Response httpResponse, String requestId,
                                IAccessCallback callback) {
        HiAILog.d(TAG, "futureAccessThread parseResponse");
        // Each part overwrites result, so the method returns what the last part gave. For example,
        // a JSON part followed by an audio part yields "".
        String result = "";
        if (httpResponse == null) {
            return "";
        }
        String boundary = getBoundary(httpResponse);
        if (!TextUtils.isEmpty(boundary)) {
            MultipartStream multipartStream =
                    new MultipartStream(
                            httpResponse.body().byteStream(),
                            boundary.getBytes(StandardCharsets.UTF_8),
                            BUFFER_SIZE,
                            null);
            // StreamResetException is an IOException, so it is listed first. Both handlers only
            // log, and the result from parts handled earlier is still returned.
            try {
                boolean nextPart = multipartStream.skipPreamble();
                while (nextPart) {
                    result = handlePart(multipartStream, requestId, callback);

                    // readBoundary returns false at the closing boundary, which ends the loop.
                    nextPart = multipartStream.readBoundary();
                }
            } catch (StreamResetException | JSONException e) {
                HiAILog.e(TAG, "streamResetException or json exception");
            } catch (IOException e) {
                HiAILog.e(TAG, "IOException");
            }
        } else {
            HiAILog.d(TAG, "return empty string");
        }
        return result;
    }

    private String getMultipartHeaderValue(Map<String, String> headers, String name) {
        // Lower-cases the lookup name to match the keys stored by getPartHeaders. Returns null
        // when the part lacks that header.
        return headers.get(name.toLowerCase(Locale.ENGLISH));
    }
}
