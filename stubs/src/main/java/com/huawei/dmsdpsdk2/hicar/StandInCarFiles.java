/*
 * Stand-in for the car's side of file sharing (the car is a device, not rebuilt). When the app
 * announces its file-share control port on data channel 17, the stand-in car connects to it at
 * the phone address that it reported to the app, accepts an offer when it has room for it, keeps
 * the bytes that the phone sends and answers success once every offered file is complete. Frames
 * are a 4-byte little-endian length and a UTF-8 JSON object {"cmdType", "cmdContent"}.
 */
package com.huawei.dmsdpsdk2.hicar;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in car's file receiver.
 */
public final class StandInCarFiles {
    /** The cmdId under which the app announces its file-share control port. */
    public static final String FILE_SHARE_CMD_ID = "7";

    static final int DATA_CHANNEL = 17;

    private static final String TAG = "StandInCarFiles";

    private static final int OFFER = 101;

    private static final int ACCEPT = 102;

    private static final int LOW_STORAGE = 103;

    private static final int CHUNK = 106;

    private static final int PHONE_CANCEL = 107;

    private static final int SUCCESS = 111;

    private static final Map<String, byte[]> RECEIVED = new ConcurrentHashMap<>();

    private static volatile String phoneAddress;

    private static volatile long freeSpace = Long.MAX_VALUE;

    private StandInCarFiles() {
    }

    /**
     * The car reports its network to the app (cmdId 2 on channel 17), as a car does once the
     * projection runs; the phone address is where it will reach the phone's sockets.
     *
     * @param carIp the car's address
     * @param phoneIp the phone's address
     * @return true when the app listens on channel 17
     */
    public static boolean reportNetwork(String carIp, String phoneIp) {
        phoneAddress = phoneIp;
        try {
            JSONObject info = new JSONObject().put("carIp", carIp).put("phoneIp", phoneIp);
            JSONObject message = new JSONObject().put("cmdId", "2").put("info", info);
            return StandInCar.send(DATA_CHANNEL, message.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Sets how many bytes the car can still store; an offer above it is refused for low storage.
     *
     * @param bytes free bytes
     */
    public static void setFreeSpace(long bytes) {
        freeSpace = bytes;
    }

    /**
     * A file that the car has received completely.
     *
     * @param fileName its name
     * @return its bytes, null when none such came
     */
    public static byte[] receivedFile(String fileName) {
        byte[] data = RECEIVED.get(fileName);
        return data == null ? null : data.clone();
    }

    /**
     * Called with what the app sends on channel 17: a file-share port announcement makes the car
     * connect.
     */
    static void onChannelData(byte[] data) {
        try {
            JSONObject message = new JSONObject(new String(data, StandardCharsets.UTF_8));
            if (FILE_SHARE_CMD_ID.equals(message.optString("cmdId")) && message.has("port")) {
                int port = message.getInt("port");
                Thread peer = new Thread(() -> serve(port), "stand-in-car-files");
                peer.setDaemon(true);
                peer.start();
            }
        } catch (JSONException e) {
            // Not a JSON message: other channel-17 traffic.
        }
    }

    private static void serve(int port) {
        Map<String, Long> expected = new HashMap<>();
        Map<String, ByteArrayOutputStream> partial = new HashMap<>();
        try (Socket socket = new Socket(phoneAddress, port)) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            while (true) {
                byte[] lengthBytes = new byte[4];
                in.readFully(lengthBytes);
                int length = (lengthBytes[0] & 0xff) | (lengthBytes[1] & 0xff) << 8
                        | (lengthBytes[2] & 0xff) << 16 | (lengthBytes[3] & 0xff) << 24;
                byte[] payload = new byte[length];
                in.readFully(payload);
                JSONObject frame = new JSONObject(new String(payload, StandardCharsets.UTF_8));
                handle(frame.getInt("cmdType"), frame.optString("cmdContent"), expected, partial, out);
            }
        } catch (EOFException e) {
            Log.i(TAG, "phone closed the file-share channel");
        } catch (IOException | JSONException e) {
            Log.w(TAG, "file-share channel ended: " + e);
        }
    }

    private static void handle(int cmdType, String content, Map<String, Long> expected,
            Map<String, ByteArrayOutputStream> partial, OutputStream out) throws IOException, JSONException {
        switch (cmdType) {
            case OFFER:
                expected.clear();
                partial.clear();
                long total = 0;
                JSONArray files = new JSONArray(content);
                for (int i = 0; i < files.length(); i++) {
                    JSONObject file = files.getJSONObject(i);
                    expected.put(file.getString("fileName"), file.getLong("fileSize"));
                    partial.put(file.getString("fileName"), new ByteArrayOutputStream());
                    total += file.getLong("fileSize");
                }
                reply(out, total <= freeSpace ? ACCEPT : LOW_STORAGE);
                break;
            case CHUNK:
                JSONObject chunk = new JSONObject(content);
                ByteArrayOutputStream file = partial.get(chunk.getString("fileName"));
                if (file == null || file.size() != chunk.getLong("offset")) {
                    Log.w(TAG, "chunk out of order or of no offered file");
                    return;
                }
                file.write(Base64.getDecoder().decode(chunk.getString("data")));
                if (isComplete(expected, partial)) {
                    for (Map.Entry<String, ByteArrayOutputStream> done : partial.entrySet()) {
                        RECEIVED.put(done.getKey(), done.getValue().toByteArray());
                    }
                    partial.clear();
                    reply(out, SUCCESS);
                }
                break;
            case PHONE_CANCEL:
                partial.clear();
                expected.clear();
                break;
            default:
                Log.i(TAG, "command " + cmdType);
                break;
        }
    }

    private static boolean isComplete(Map<String, Long> expected, Map<String, ByteArrayOutputStream> partial) {
        for (Map.Entry<String, Long> file : expected.entrySet()) {
            ByteArrayOutputStream received = partial.get(file.getKey());
            if (received == null || received.size() != file.getValue()) {
                return false;
            }
        }
        return !expected.isEmpty();
    }

    private static void reply(OutputStream out, int cmdType) throws IOException, JSONException {
        byte[] payload = new JSONObject().put("cmdType", cmdType).put("cmdContent", "").toString()
                .getBytes(StandardCharsets.UTF_8);
        int length = payload.length;
        out.write(new byte[] {(byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24)});
        out.write(payload);
        out.flush();
    }
}
