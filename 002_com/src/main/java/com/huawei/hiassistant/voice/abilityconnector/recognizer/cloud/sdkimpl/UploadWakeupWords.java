/*
 * Uploads a JSON array of wakeup-word entries through a StreamRequestBody on a background thread.
 * upload rejects a null body or empty text and queues runUpload. encodeSoundFields then parses the
 * array and, for each entry whose "encode" is "opus", replaces the Base64 PCM in "sound" with
 * Base64 Opus data. writeChunks streams the resulting JSON as UTF-8 in 64-byte pieces, and the
 * body is closed on every path, including a parse failure.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkimpl;

import android.text.TextUtils;

import com.huawei.hiassistant.platform.base.util.IassistantThreadPool;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.StreamRequestBody;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.sdkinterface.SdkFactory;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadWakeupWords {
    private static final String TAG = "UploadWakeupWords";
    private static final String CONSTANT_VALUE_SOUND = "sound";
    private static final String CONSTANT_VALUE_ENCODE = "encode";
    private static final String CONSTANT_VALUE_OPUS = "opus";
    /**
     * Size of each PCM slice given to the encoder, the same frame size SdkFactoryImpl.writeAudio
     * requires in Opus mode.
     */
    private static final int UNIT_LENGTH = 640;

    public static void upload(final StreamRequestBody requestBody,
            final String wordsField, final SdkFactory sdkFactory) {
        if (requestBody == null) {
            return;
        }

        if (TextUtils.isEmpty(wordsField)) {
            return;
        }

        IassistantThreadPool.getInstance().execute(() ->
                runUpload(requestBody, wordsField, sdkFactory));
    }

    private static void convertAndSend(StreamRequestBody requestBody,
            String wordsField, SdkFactory sdkFactory) {
        try {
            // A parse failure yields an empty result, so nothing is sent, and the finally block
            // still closes the body.
            encodeSoundFields(wordsField, sdkFactory).ifPresent(jsonArray -> {
                sendJsonArray(requestBody, jsonArray);
            });
        } finally {
            if (!requestBody.isClosed()) {
                requestBody.close();
            }
        }
    }

    private static void sendJsonArray(StreamRequestBody requestBody, JSONArray jsonArray) {
        writeChunks(requestBody, jsonArray);
    }

    private static void writeChunks(StreamRequestBody requestBody, JSONArray jsonArray) {
        try {
            byte[] jsonBytes = jsonArray.toString().getBytes(StandardCharsets.UTF_8);
            int byteLen = jsonBytes.length;
            int index = 0;

            while (index < byteLen) {
                // Example: 150 bytes go out as pieces of 64, 64 and 22.
                int endIndex = index + 64;
                if (byteLen < endIndex) {
                    requestBody.appendData(Arrays.copyOfRange(jsonBytes, index, byteLen));
                } else {
                    requestBody.appendData(Arrays.copyOfRange(jsonBytes, index, endIndex));
                }
                index += 64;
            }

            // Poll the request body for up to 10 seconds before closing it
            boolean notClosed = true;
            long expireTime = System.currentTimeMillis() + 10000L;
            while (notClosed && System.currentTimeMillis() < expireTime) {
                notClosed = requestBody.isClosed();
            }
        } finally {
            // Closed unconditionally here, so convertAndSend's later isClosed check sees it closed
            // and does not close it again.
            requestBody.close();
        }
    }

    private static Optional<JSONArray> encodeSoundFields(String wordsField, SdkFactory sdkFactory) {
        try {
            JSONArray jsonArray = new JSONArray(wordsField);
            JSONArray convertedArray = new JSONArray();

            for (int i = 0, n = jsonArray.length(); i < n; i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                // getJSONObject throws for null or non-object elements, so one bad element fails
                // the whole array and nothing is sent.
                if (object == null) {
                    continue;
                }

                // Entries without opus encoding are copied unchanged, and so is every entry when
                // sdkFactory is null.
                if (sdkFactory != null
                        && CONSTANT_VALUE_OPUS.equals(object.optString(CONSTANT_VALUE_ENCODE))) {
                    String source = encodeBase64Audio(sdkFactory, object.optString(CONSTANT_VALUE_SOUND));
                    object.put(CONSTANT_VALUE_SOUND, source);
                }

                convertedArray.put(object);
            }

            return Optional.of(convertedArray);
        } catch (JSONException e) {
            KitLog.error(TAG, "JSONException");
        }

        return Optional.empty();
    }

    private static String encodeBase64Audio(SdkFactory sdkFactory, String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            KitLog.warn(TAG, "filePath is empty");
            return "";
        }

        if (sdkFactory == null) {
            return "";
        }

        // The value is read as Base64 text; invalid input throws IllegalArgumentException, which
        // the JSONException handler does not catch, though convertAndSend still closes the body.
        byte[] decodePcm = Base64.getDecoder().decode(filePath);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int decodePcmLen = decodePcm.length;

        int start = 0;
        while (start < decodePcmLen) {
            // Example: 1500 decoded bytes are encoded as slices of 640, 640 and 220, and any slice
            // whose encoding returns null is left out of the output.
            int end = start + UNIT_LENGTH;
            byte[] outData;
            if (decodePcmLen < end) {
                outData = sdkFactory.encodeOpus(Arrays.copyOfRange(
                        decodePcm, start, decodePcmLen));
            } else {
                outData = sdkFactory.encodeOpus(Arrays.copyOfRange(
                        decodePcm, start, end));
            }
            if (outData != null) {
                byteArrayOutputStream.write(outData, 0, outData.length);
            }
            start += UNIT_LENGTH;
        }

        return Base64.getEncoder().encodeToString(byteArrayOutputStream.toByteArray());
    }

    private static void runUpload(StreamRequestBody requestBody,
            String wordsField, SdkFactory sdkFactory) {
        convertAndSend(requestBody, wordsField, sdkFactory);
    }

}
