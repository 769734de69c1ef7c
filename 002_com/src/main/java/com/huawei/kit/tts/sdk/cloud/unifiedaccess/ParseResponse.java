/*
 * Reads a multipart HTTP response from a speech service part by part, passing audio parts to a
 * callback as streams and turning JSON parts into result codes or a returned string. parseResponse
 * takes the boundary from the response content-type and wraps the body in a MultipartStream. It
 * then loops skipPreamble/readBoundary, calling handlePart once per part. handlePart parses that
 * part's headers into a lower-cased map, reads the whole body and dispatches on its content type
 * to handleJsonData or handleAudioData. The single instance is built lazily through a holder class
 * and keeps no per-call state, so calls share only constants.
 */
package com.huawei.kit.tts.sdk.cloud.unifiedaccess;

import android.text.TextUtils;

import com.huawei.kit.tts.unifiedaccess.IAsCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

import org.apache.commons.fileupload.MultipartStream;
import org.apache.commons.io.LineIterator;
import org.json.JSONException;
import org.json.JSONObject;

import util.TtsLogger;

public class ParseResponse {
    private static final String TAG = "ParseResponse";

    /**
     * Read buffer handed to MultipartStream: 160 * 1024 = 163840 bytes.
     */
    private static final int BUFFER_SIZE = 160 * 1024;

    /**
     * The JVM initializes the holder class only on the first getInstance call, and class
     * initialization is thread safe, so INSTANCE is built once.
     */
    private static final class InstanceHolder {
        private static final ParseResponse INSTANCE = new ParseResponse();
    }

    public static ParseResponse getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Only the last part's value is returned, because each part overwrites jsonResult and audio
     * parts yield "". A null response, or one whose content type names no boundary, gives "".
     */
    public String parseResponse(Response response, String url, IAsCallback callback) throws IOException {
        TtsLogger.debug(TAG, "futureAccessThread parseResponse");

        if (response == null) {
            return "";
        }
        String boundary = getBoundary(response);
        if (!TextUtils.isEmpty(boundary)) {
            MultipartStream multipartStream = new MultipartStream(response.body().byteStream(), boundary
                    .getBytes(StandardCharsets.UTF_8),
                    BUFFER_SIZE, null);
            String jsonResult = "";
            // skipPreamble returns false when no first boundary is found; the loop is then skipped
            // and "" is returned.
            boolean nextPart = multipartStream.skipPreamble();
            try {
                // handlePart must consume the whole part body before readBoundary can move on to
                // the next delimiter.
                while (nextPart) {
                    jsonResult = handlePart(multipartStream, url, callback);
                    nextPart = multipartStream.readBoundary();
                }
            } catch (StreamResetException | JSONException e) {
                TtsLogger.error(TAG, "streamResetException or json exception");
            }
            return jsonResult;
        }
        TtsLogger.debug(TAG, "return empty string");
        return "";
    }

    private String handlePart(MultipartStream multipartStream, String url, IAsCallback callback) throws IOException,
            JSONException {
        TtsLogger.debug(TAG, "handlePart");

        // Keys come back lower-cased, so getMultipartHeaderValue finds "Content-Type" in any
        // letter case.
        Map<String, String> headers = getPartHeaders(multipartStream, url);

        TtsLogger.debug(TAG, "headers: " + headers.toString());
        // A part with no headers has its body discarded and yields "".
        if (headers.isEmpty()) {
            TtsLogger.warn(TAG, "headers is null or empty");
            multipartStream.discardBodyData();
            return "";
        }

        long start = System.currentTimeMillis();
        byte[] data = new byte[0];
        try {
            // If reading fails, the I/O error is passed on to the caller.
            data = getPartBytes(multipartStream);
        } catch (IOException e) {
            TtsLogger.debug(TAG, "handlePart io error");
            throw e;
        }
        // Both checks are substring tests, so "application/json; charset=utf-8" counts as JSON.
        // The JSON test runs first.
        if (isPartJson(headers)) {
            String jsonData = null;
            try {
                // Every Java platform must support UTF-8, so jsonData is set here.
                jsonData = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                TtsLogger.debug(TAG, "handlePart error");
            }
            return handleJsonData(jsonData, url, callback);

        } else if (isPartAudio(headers)) {
            handleAudioData(data, url, callback);
        } else {
            TtsLogger.error(TAG, "unknown part.");
        }
        return "";
    }

    private byte[] getPartBytes(MultipartStream multipartStream) throws IOException {
        ByteArrayOutputStream partBodyBytes = new ByteArrayOutputStream();
        multipartStream.readBodyData(partBodyBytes);
        return partBodyBytes.toByteArray();
    }

    private Map<String, String> getPartHeaders(MultipartStream multipartStream, String url) throws IOException {
        // readHeaders returns the whole header block as one string, which is then walked line by
        // line.
        String headerPart = multipartStream.readHeaders();
        LineIterator it = new LineIterator(new StringReader(headerPart));
        String line;
        Map<String, String> currentRawHeaders = new HashMap<>(1);
        try {
            while (it.hasNext()) {
                line = it.next().trim();
                // The line is split at its first colon, so later colons stay in the value;
                // "Content-Type: audio/mp3" gives content-type -> audio/mp3. A repeated header
                // keeps its last value.
                if (isBlank(line) || !line.contains(":")) {
                    continue;
                }
                int pos = line.indexOf(":");
                String key = line.substring(0, pos).trim();
                String value = line.substring(pos + 1).trim();

                currentRawHeaders.put(key.toLowerCase(Locale.ENGLISH), value);
            }
        } finally {
            it.close();
        }
        return currentRawHeaders;
    }

    private String handleAudioData(byte[] data, String url, IAsCallback callback) {
        if (callback != null) {
            // The callback receives a new stream over the entire part body; handlePart ignores
            // this method's return value.
            callback.onResult(new ByteArrayInputStream(data));
        } else {
            TtsLogger.error(TAG, "call back is null");
        }
        return "";
    }

    /**
     * Reads retCode and description when the url contains "ids" and the raw text lacks
     * "errorCode"; otherwise it reads errorCode and errorMsg. With a callback, the code and raw
     * JSON go to the callback and "" is returned. Without one, the ids branch returns the
     * re-serialized JSON whatever retCode is. The other branch returns it only for errorCode 0,
     * and "" otherwise. A missing key makes getInt/getString throw JSONException, which
     * parseResponse catches.
     */
    private String handleJsonData(String data, String url, IAsCallback callback) throws JSONException {
        if (TextUtils.isEmpty(data)) {
            return "";
        }
        JSONObject response = new JSONObject(data);
        // This is a plain text search of the body, so "errorCode" appearing anywhere in it, even
        // inside a value, selects the else branch.
        if (url.contains("ids") && !data.contains("errorCode")) {
            int exceptionCode = response.getInt("retCode");
            if (callback != null) {
                callback.onResultCode(response.getInt("retCode"), response.getString("description"));
                callback.onResult(data);
            } else {
                if (callback == null && exceptionCode == 0) {
                    return response.toString();
                }
                TtsLogger.error(TAG, "json result error");
                return response.toString();
            }
        } else {
            int errorCode = response.getInt("errorCode");
            TtsLogger.debug(TAG, "error code : " + errorCode);

            if (callback != null) {
                callback.onResultCode(response.getInt("errorCode"), response.getString("errorMsg"));
                callback.onResult(data);
            } else {
                if (callback == null && errorCode == 0) {
                    return response.toString();
                }
            }
        }
        return "";
    }

    private String getBoundary(Response response) {
        return getHeaderParameter(response.header("content-type"), "boundary");
    }

    private boolean isPartJson(Map<String, String> headers) {
        String contentType = getMultipartHeaderValue(headers, "content-type");
        TtsLogger.debug(TAG, "contentType=" + contentType);
        return contains(contentType, "application/json");
    }

    private boolean isPartAudio(Map<String, String> headers) {
        String contentType = getMultipartHeaderValue(headers, "content-type");
        return contains(contentType, "audio/mp3");
    }

    private String getMultipartHeaderValue(Map<String, String> headers, String name) {
        return headers.get(name.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Returns the first ";"-separated segment that starts with expression, minus that prefix and
     * one following character, with one surrounding quote pair removed. For 'multipart/mixed;
     * boundary="abc"', 'boundary="abc"' drops 9 characters to give '"abc"' and then 'abc'. This is
     * a prefix match, so "boundaryX=..." would also match. Null input or no match gives "".
     */
    private String getHeaderParameter(String header, String expression) {
        if (header == null || expression == null) {
            return "";
        }
        String[] keyValues = header.split(";");
        for (String line : keyValues) {
            line = line.trim();
            if (line.startsWith(expression)) {
                return line.substring(expression.length() + 1).replaceAll("(^\")|(\"$)", "").trim();
            }
        }
        return "";
    }

    /**
     * True for null, empty or whitespace-only input.
     */
    private boolean isBlank(final CharSequence cs) {
        final int strLen = (cs != null) ? cs.length() : 0;
        if (cs != null && cs.length() != 0) {
            for (int i = 0; i < strLen; i++) {
                if (!Character.isWhitespace(cs.charAt(i))) {
                    return false;
                }
            }
            return true;
        }
        return true;
    }

    private boolean contains(final CharSequence cs, final CharSequence searchCharSequence) {
        return cs != null && searchCharSequence != null && indexOf(cs, searchCharSequence, 0) >= 0;
    }

    /**
     * Both arguments are converted to String and searched from start; a null argument gives -1.
     */
    private int indexOf(final CharSequence cs, final CharSequence searchChar, final int start) {
        if (cs == null || searchChar == null) {
            return -1;
        }
        return cs.toString().indexOf(searchChar.toString(), start);
    }
}
