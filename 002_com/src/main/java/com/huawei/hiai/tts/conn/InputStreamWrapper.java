/*
 * Turns OkHttp responses from the speech service into callback events and audio streams. The
 * multipart paths find the boundary in the content-type header, wrap the body in an
 * AsMultipartStream and skip the preamble. They then read parts in a fixed order: first a JSON
 * part named metadata or json, whose fields go to onData or onError, and for audio a part named
 * audio, which is returned as an InputStream. The V1 paths read the body directly, either as a raw
 * stream or as a TokenResult JSON document. Downloads push audio out in chunks through onProgress
 * and end with onFinish, and a cancel flag set by cancelDownload stops the read loop between
 * chunks.
 */
package com.huawei.hiai.tts.conn;

import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.JsonSyntaxException;
import com.huawei.hiai.tts.CostTime;
import com.huawei.hiai.tts.network.asrequest.HwTtsHttpConfig;
import com.huawei.hiai.tts.network.bean.Metadata;
import com.huawei.hiai.tts.network.bean.TokenResult;
import com.huawei.hiai.tts.utils.FileUtil;
import com.huawei.hiai.tts.utils.GsonUtil;
import com.huawei.hiai.tts.utils.TLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.apache.commons.io.LineIterator;
import org.apache.commons.io.output.AbstractByteArrayOutputStream;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class InputStreamWrapper {
    private static final String TAG = "InputStreamWrapper";

    /**
     * Default messages for the two codes that have one; sendOnErrorMessage(int) passes a null
     * message for any other code.
     */
    private static final Map<Integer, String> RESULT_MESSAGE;
    /**
     * Regex matching one double quote at the very start or the very end, used to unquote header
     * parameter values.
     */
    private static final String SPECIAL_HEADER_CHARS = "(^\")|(\"$)";
    private static final String RESPONSE_HEAD_SPLIT_COLON = ":";
    private static final String RESPONSE_HEAD_SPLIT_SEMICOLON = ";";
    /**
     * Size of the multipart stream buffer and of each full chunk the raw download hands to
     * onProgress.
     */
    private static final int BUFFER_SIZE = 1024;
    private static final int EOF = -1;

    private final InputStreamCallback inputStreamCallback;
    /**
     * Set by cancelDownload and cleared again by the read loop that sees it, so one cancel stops
     * at most one download; it is guarded by the static lock, which all instances share.
     */
    private boolean isCancelDownload;
    private static final Object CANCEL_DOWNLOAD_LOCK = new Object();

    static {
        RESULT_MESSAGE = new HashMap<Integer, String>() {{
            put(HwTtsHttpConfig.RESULT_CODE_RESPONSE_NULL, "response null");
            put(HwTtsHttpConfig.RESULT_CODE_STREAM_NULL, "stream null");
        }};
    }

    /**
     * The callback may be null; every use of it is guarded, so events are then simply dropped.
     */
    public InputStreamWrapper(InputStreamCallback inputStreamCallback) {
        this.inputStreamCallback = inputStreamCallback;
    }

    /**
     * Returns the boundary parameter of the content-type header, or an empty string when the
     * header or the parameter is missing.
     */
    private String getBoundary(Response response) {
        String contentType = response.header("content-type");
        TLog.i(TAG, "content-type = " + contentType);
        return splitContent(contentType, "boundary");
    }

    /**
     * Calls readHeaders on the multipart stream and returns the name parameter of the part's
     * content-disposition header, empty when absent. getPartHeaders lowercases the keys, so the
     * lowercase lookup matches any header casing.
     */
    private String getContentDispositionName(AsMultipartStream multipartStream) {
        String headersStr = multipartStream.readHeaders();
        Map<String, String> headers = getPartHeaders(headersStr);
        TLog.i(TAG, "headers: " + headers.toString());
        String contentDisposition = headers.get("content-disposition".toLowerCase(Locale.ENGLISH));
        TLog.i(TAG, "content-disposition = " + contentDisposition);
        return splitContent(contentDisposition, "name");
    }

    /**
     * Finds the first semicolon-separated segment that starts with splitStr and returns the rest
     * after one skipped character, with one leading and one trailing quote removed and whitespace
     * trimmed. The match is a prefix test, and the skipped character is not checked to be an
     * equals sign. For example, 'multipart/mixed; boundary="abc"' with 'boundary' selects
     * 'boundary="abc"', substring from index 9 gives '"abc"', and unquoting gives abc. Null, blank
     * or key-only input returns an empty string.
     */
    private String splitContent(String headStr, String splitStr) {
        String splitContent = "";
        if (headStr == null || TextUtils.isEmpty(headStr.trim()) || TextUtils.isEmpty(splitStr)) {
            return splitContent;
        }
        for (String i : headStr.split(RESPONSE_HEAD_SPLIT_SEMICOLON)) {
            String trimStr = i.trim();
            if (trimStr.startsWith(splitStr) && trimStr.length() > splitStr.length()) {
                splitContent = trimStr.substring(splitStr.length() + 1)
                        .replaceAll(SPECIAL_HEADER_CHARS, "");
                splitContent = splitContent.trim();
                break;
            }
        }
        return splitContent;
    }

    /**
     * Yields a multipart stream only for a 2xx response with a non-empty boundary and a body; each
     * failure gives an empty Optional, which both callers report as the stream-null code.
     */
    private Optional<AsMultipartStream> getMultipartStream(Response response) {
        TLog.i(TAG, "getMultipartStream");

        if (!response.isSuccessful()) {
            return Optional.empty();
        }
        String boundary = getBoundary(response);
        TLog.i(TAG, "boundary = " + boundary);

        if (TextUtils.isEmpty(boundary)) {
            return Optional.empty();
        }

        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return Optional.empty();
        }

        return Optional.of(new AsMultipartStream(responseBody.byteStream(),
                boundary.getBytes(StandardCharsets.UTF_8), BUFFER_SIZE));
    }

    /**
     * True for null, empty or all-whitespace text, judged by Character.isWhitespace.
     */
    private boolean isBlank(CharSequence cs) {
        int strLen;
        if (cs == null || (strLen = cs.length()) == 0) {
            return true;
        }
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Parses a part's header block into a map keyed by lowercased header name. Each line is
     * trimmed, and blank lines and lines without a colon are skipped. The split is at the first
     * colon, so values may contain colons, and a repeated name keeps its last value. Empty input
     * or an IllegalArgumentException yields an empty map, and the iterator is closed in every
     * case.
     */
    private Map<String, String> getPartHeaders(String headersInput) {
        if (TextUtils.isEmpty(headersInput)) {
            return Collections.emptyMap();
        }

        LineIterator iter = null;
        try {
            iter = new LineIterator(new StringReader(headersInput));
            final Map<String, String> headerMap = new HashMap<>();
            while (iter.hasNext()) {
                final String line = iter.next().trim();
                if (isBlank(line)) {
                    continue;
                }
                if (!line.contains(RESPONSE_HEAD_SPLIT_COLON)) {
                    continue;
                }

                int colonIndex = line.indexOf(RESPONSE_HEAD_SPLIT_COLON);
                String name = line.substring(0, colonIndex).trim();
                String value = line.substring(colonIndex + 1).trim();
                headerMap.put(name.toLowerCase(Locale.ENGLISH), value);
            }
            return headerMap;
        } catch (IllegalArgumentException e) {
            TLog.e(TAG, "getPartHeaders illegalArgumentException");
        } finally {
            if (iter != null) {
                try {
                    iter.close();
                } catch (IOException unused) {
                    TLog.e(TAG, "getPartHeaders close IOException");
                }
            }
        }
        return Collections.emptyMap();
    }

    /**
     * Reads the current part's body as JSON Metadata, but only when the part is named metadata or
     * json; for any other name this method reads no body and returns empty. The whole body is
     * buffered in memory and decoded as UTF-8, and I/O or JSON syntax errors are logged and give
     * an empty result.
     */
    private Optional<Metadata> getMetadata(AsMultipartStream multipartStream) {
        String name = getContentDispositionName(multipartStream);

        if (!TextUtils.equals(name, "metadata") && !TextUtils.equals(name, "json")) {
            return Optional.empty();
        }

        try (AbstractByteArrayOutputStream bos = new ByteArrayOutputStream()) {
            multipartStream.readBodyData(bos);
            String json = bos.toString(StandardCharsets.UTF_8.name());
            if (json == null) {
                return Optional.empty();
            }
            return Optional.ofNullable(GsonUtil.fromJson(json, Metadata.class));
        } catch (IOException | JsonSyntaxException ioException) {
            TLog.e(TAG, "getMetadata Exception: " + ioException.getMessage());
        }
        return Optional.empty();
    }

    /**
     * Reads the next part's headers and, if the part is named audio, returns a stream over its
     * body; any other name gives an empty result.
     */
    private Optional<InputStream> handleAudioData(AsMultipartStream multipartStream) {
        TLog.i(TAG, "handleAudioData");

        String name = getContentDispositionName(multipartStream);
        if (TextUtils.equals(name, "audio")) {
            return multipartStream.newInputStream();
        }

        return Optional.empty();
    }

    /**
     * Returns 0 on success, otherwise the code already reported through onError: the JSON
     * exception code when the metadata cannot be read, or the server's own nonzero errorCode with
     * its message. A success with no directives still returns 0 without calling onData. Each
     * non-null directive with a payload sends its own onData bundle, so three such directives give
     * three calls.
     */
    private int handleResultPartJsonData(AsMultipartStream multipartStream) {
        TLog.i(TAG, "handleResultPartJsonData");

        Metadata metadata = getMetadata(multipartStream).orElse(null);
        if (metadata == null) {
            TLog.w(TAG, "handleResultPartJsonData parse metadata is null");
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_JSON_EXCEPTION);
            return HwTtsHttpConfig.RESULT_CODE_JSON_EXCEPTION;
        }
        int errorCode = metadata.getErrorCode();
        String errorMsg = metadata.getErrorMsg();
        if (errorCode != 0) {
            TLog.e(TAG, "handleResultPartJsonData getMetadata errorCode: "
                    + errorCode + ", errorMsg: " + errorMsg);
            sendOnErrorMessage(errorCode, errorMsg);
            return errorCode;
        }
        List<Metadata.Directive> directives = metadata.getDirectives();
        if (directives == null || directives.isEmpty()) {
            return 0;
        }

        for (Metadata.Directive directive : directives) {
            if (directive == null) {
                continue;
            }

            Metadata.Payload payload = directive.getPayload();
            if (payload == null) {
                continue;
            }
            if (inputStreamCallback != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("bitRate", payload.getCompressRate());
                bundle.putInt("sampleRate", payload.getSampleRate());
                bundle.putInt("audioFormat", 1);
                inputStreamCallback.onData(bundle);
            }
        }

        return 0;
    }

    /**
     * Reads the token part and sends expireTime and token through onData. A missing or unreadable
     * part reports the JSON exception code, and a nonzero errorCode reports the server's code and
     * message. Nothing is returned, so callers learn the outcome only through the callback.
     */
    private void handleTokenJsonData(AsMultipartStream multipartStream) {
        TLog.i(TAG, "handleTokenJsonData");

        Metadata metadata = getMetadata(multipartStream).orElse(null);
        if (metadata == null) {
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_JSON_EXCEPTION);
            TLog.w(TAG, "handleTokenJsonData parse metadata is null");
            return;
        }
        int errorCode = metadata.getErrorCode();
        String errorMsg = metadata.getErrorMsg();
        if (errorCode != 0) {
            TLog.e(TAG, "handleTokenJsonData errorCode: "
                    + errorCode + ", errorMessage: " + errorMsg);
            sendOnErrorMessage(errorCode, errorMsg);
            return;
        }
        if (inputStreamCallback != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("expireTime", metadata.getExpireTime());
            bundle.putString("token", metadata.getAccessToken());
            inputStreamCallback.onData(bundle);
        }
        TLog.i(TAG, "handleTokenJsonData get token success "
                + "resultCode: " + errorCode + ", resultMessage: " + errorMsg);
    }

    /**
     * Looks up the default message; for codes outside RESULT_MESSAGE the message passed on is
     * null.
     */
    private void sendOnErrorMessage(int resultCode) {
        sendOnErrorMessage(resultCode, RESULT_MESSAGE.get(resultCode));
    }

    private void sendOnErrorMessage(int resultCode, String resultMessage) {
        if (inputStreamCallback != null) {
            inputStreamCallback.onError(resultCode, resultMessage);
        }
    }

    /**
     * The multipart steps must run in this order: skip the preamble, read and check the metadata
     * part, move past the next boundary, then open the audio part. Each failure reports one error
     * and returns empty, except a failed metadata step, which has already reported its own. An
     * audio part with another name gives an empty result without any onError call.
     */
    public Optional<InputStream> parseAudioResponse(Response response) {
        TLog.i(TAG, "parseAudioResponse");
        if (response == null) {
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_RESPONSE_NULL);
            return Optional.empty();
        }

        AsMultipartStream multipartStream = getMultipartStream(response).orElse(null);
        if (multipartStream == null) {
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_STREAM_NULL);
            return Optional.empty();
        }

        if (!multipartStream.skipPreamble()) {
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_STREAM_NULL);
            return Optional.empty();
        }

        if (handleResultPartJsonData(multipartStream) != 0) {
            return Optional.empty();
        }

        if (!multipartStream.readBoundary()) {
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_STREAM_NULL);
            return Optional.empty();
        }

        return handleAudioData(multipartStream);
    }

    /**
     * Skips the status and multipart checks and returns the whole body as one stream; only a null
     * response or a null body is reported.
     */
    public Optional<InputStream> parseAudioResponseV1(Response response) {
        TLog.i(TAG, "parseAudioResponseV1");
        if (response == null) {
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_RESPONSE_NULL);
            return Optional.empty();
        }

        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_STREAM_NULL);
            return Optional.empty();
        }
        return Optional.ofNullable(responseBody.byteStream());
    }

    /**
     * Token variant of the multipart path: after the preamble, the first part is read as token
     * metadata, and no further boundary is read.
     */
    public void parseTokenResponse(Response response) {
        TLog.i(TAG, "parseTokenResponse");
        if (response == null) {
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_RESPONSE_NULL);
            return;
        }

        AsMultipartStream multipartStream = getMultipartStream(response).orElse(null);
        if (multipartStream == null) {
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_STREAM_NULL);
            return;
        }

        if (!multipartStream.skipPreamble()) {
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_STREAM_NULL);
            return;
        }
        handleTokenJsonData(multipartStream);
    }

    /**
     * Reads a plain JSON body as TokenResult. A non-2xx status, an empty body, unparsable JSON, a
     * nonzero code or missing data each reports one error. A nonzero server code goes through the
     * single-argument overload, so its message comes from RESULT_MESSAGE. On success, onData gets
     * expireTime, token and asUrl.
     */
    public void parseTokenResponseV1(Response response) {
        TLog.i(TAG, "parseTokenResponseV1");

        if (response == null) {
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_RESPONSE_NULL);
            return;
        }

        if (!response.isSuccessful()) {
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_CON_SERVER_ERROR);
            return;
        }

        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_STREAM_NULL);
            return;
        }

        try {
            // string() reads the whole body into memory; an I/O failure here or a
            // JsonSyntaxException from parsing ends in the catch, which reports the JSON exception
            // code with the exception message.
            String body = responseBody.string();
            if (TextUtils.isEmpty(body)) {
                sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_STREAM_NULL);
                return;
            }
            TokenResult result = GsonUtil.fromJson(body, TokenResult.class);
            if (result == null) {
                sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_JSON_EXCEPTION);
                return;
            }
            int code = result.getCode();
            if (code != 0) {
                sendOnErrorMessage(code);
                return;
            }
            TokenResult.Data data = result.getData();
            if (data == null) {
                sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_GET_TOKEN_FAILED);
                return;
            }
            if (inputStreamCallback != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("expireTime", data.getExpire());
                bundle.putString("token", data.getToken());
                bundle.putString("asUrl", data.getUrl());
                inputStreamCallback.onData(bundle);
            }
        } catch (JsonSyntaxException | IOException exception) {
            TLog.e(TAG, "parseTokenResponseV1 json exception: " + exception.getMessage());
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_JSON_EXCEPTION, exception.getMessage());
        }
    }

    /**
     * Reads an audio stream, emits it through onProgress and then calls onFinish with the byte
     * total. Both streams are closed in every case. Any I/O or class error is reported as code
     * 10006 with the exception message, and onFinish is then not called.
     */
    public void downloadMp3Stream(InputStream inputStream, int mimeType) {
        if (inputStream == null) {
            TLog.w(TAG, "download inputStream is null");
            sendOnErrorMessage(HwTtsHttpConfig.RESULT_CODE_STREAM_NULL);
            return;
        }

        ObjectInputStream objectInputStream = null;

        try {
            // Any mimeType other than 2 takes the raw byte path; 2 selects the serialized object
            // format.
            if (mimeType != 2) {
                TLog.i(TAG, "download mimeType is audio/mp3");
                downLoad(inputStream);
                return;
            }
            TLog.i(TAG, "download mimeType is octet-stream");
            // The ObjectInputStream constructor reads the stream header at once, so a bad header
            // fails here with an IOException. Class resolution admits only byte[] descriptors and
            // rejects every proxy class, so any other serialized type fails with
            // InvalidClassException, which is caught below as an IOException.
            objectInputStream = new ObjectInputStream(inputStream) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!byte[].class.getName().equals(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unexpected class in audio stream");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException {
                    throw new InvalidClassException("proxy", "unexpected class in audio stream");
                }
            };
            readObjectInput(objectInputStream);
        } catch (IOException | ClassNotFoundException e) {
            TLog.e(TAG, "IOException while read from http inputStream: " + e.getMessage());
            sendOnErrorMessage(10006, e.getMessage());
        } finally {
            CostTime costTime = new CostTime();
            FileUtil.close(objectInputStream);
            FileUtil.close(inputStream);
            TLog.d(TAG, "close inputStream cost: " + costTime.costMillisTime());
        }
    }

    /**
     * Gathers reads into a 1024-byte buffer and emits it only when full, so every chunk except the
     * last is exactly 1024 bytes, whatever sizes read returns. At end of stream the buffer is
     * trimmed to the leftover bytes and emitted as the last chunk, which is empty when the total
     * is a multiple of 1024. For a 2500-byte stream the chunks are 1024, 1024 and 452 with indexes
     * 0 to 2, then onFinish(2500). The same array is passed for every full chunk and refilled
     * afterwards, so a callback that keeps it must copy it. A cancel seen before a read clears the
     * flag and stops, dropping any partly filled buffer, and onFinish still gets the bytes emitted
     * so far.
     */
    private void downLoad(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            return;
        }
        CostTime costTime = new CostTime();
        int index = 0;
        byte[] buffer = new byte[BUFFER_SIZE];
        int allRead = 0;
        int readOnce = 0;
        int n = 0;

        while (n != EOF) {
            if (isCancelDownload()) {
                allowDownload();
                break;
            }
            n = inputStream.read(buffer, readOnce, BUFFER_SIZE - readOnce);
            if (n == EOF) {
                buffer = Arrays.copyOf(buffer, readOnce);
            } else {
                readOnce += n;
                if (readOnce < BUFFER_SIZE) {
                    continue;
                }
            }

            allRead += readOnce;
            if (inputStreamCallback != null) {
                inputStreamCallback.onProgress(buffer, index++);
            }
            readOnce = 0;
        }
        if (inputStreamCallback != null) {
            inputStreamCallback.onFinish(allRead);
        }
        TLog.i(TAG, "read all mp3 from server length = " + allRead
                + " cost " + costTime.costMillisTime());
    }

    private boolean isCancelDownload() {
        synchronized (CANCEL_DOWNLOAD_LOCK) {
            return isCancelDownload;
        }
    }

    /**
     * Expects pairs of a byte[] object followed by a UTF string; each pair gives one onProgress
     * with the array and one onPhoneme with the string. The loop ends on a null object, a
     * non-byte[] object or a cancel, which is cleared as it is seen, and onFinish then gets the
     * total array length. Reaching end of stream inside readObject or readUTF throws instead, so
     * onFinish is skipped and the caller reports the error.
     */
    private void readObjectInput(ObjectInputStream objectInputStream)
            throws IOException, ClassNotFoundException {
        if (objectInputStream == null) {
            return;
        }
        CostTime costTime = new CostTime();
        Object o = objectInputStream.readObject();
        int index = 0;
        int allRead = 0;

        while (o != null) {
            if (isCancelDownload()) {
                allowDownload();
                break;
            }
            byte[] buffer = null;
            if (o instanceof byte[]) {
                buffer = (byte[]) o;
            }
            if (buffer == null) {
                break;
            }
            String phoneme = objectInputStream.readUTF();

            allRead += buffer.length;
            if (inputStreamCallback != null) {
                inputStreamCallback.onProgress(buffer, index++);
                inputStreamCallback.onPhoneme(phoneme);
            }
            o = objectInputStream.readObject();
        }
        if (inputStreamCallback != null) {
            inputStreamCallback.onFinish(allRead);
        }
        TLog.i(TAG, "read mp3 length = " + allRead + " cost " + costTime.costMillisTime());
    }

    /**
     * Asks this instance's running download to stop before its next read; if none is running, the
     * flag stays set and its next download stops at once with onFinish(0).
     */
    public void cancelDownload() {
        synchronized (CANCEL_DOWNLOAD_LOCK) {
            isCancelDownload = true;
            TLog.i(TAG, "cancel download mp3 data, isCancelDownload: " + isCancelDownload);
        }
    }

    /**
     * Clears a pending cancel; the read loops also call this when they honour a cancel.
     */
    public void allowDownload() {
        synchronized (CANCEL_DOWNLOAD_LOCK) {
            isCancelDownload = false;
            TLog.i(TAG, "allow download mp3 data, isCancelDownload: " + isCancelDownload);
        }
    }

    /**
     * Receives parse results and download events; only onData must be implemented, and the other
     * callbacks do nothing by default.
     */
    public interface InputStreamCallback {
        void onData(Bundle bundle);

        default void onFinish(long length) {
        }

        default void onError(int resultCode, String resultMessage) {
        }

        /**
         * index counts chunks from 0 within one download; on the raw path, full chunks reuse one
         * array.
         */
        default void onProgress(byte[] data, int index) {
        }

        default void onPhoneme(String data) {
        }
    }
}
