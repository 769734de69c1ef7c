package com.huawei.draleria.mdmp.fileshare;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.alibaba.fastjson2.JSONObject;
import com.huawei.draleria.mdmp.fileshare.constant.FileInfoBean;
import com.huawei.draleria.mdmp.fileshare.constant.FileShareConstant;
import com.huawei.hicar.mdmp.fileshare.FileShareOperator;

import app.util3.DraleRiaLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Speaks the file-share protocol with the car over the control channel (ControlNioSocket): it
 * sends the commands of FileShareConstant, sends a file's bytes in chunks (command 106, base64 in
 * the content) and hands the car's answers to the DataProcessorListener.
 */
public class FileShareManager implements FileShareOperator, ControlNioSocket.ControlListener {
    /**
     * The cmdId under which the control channel's port is announced to the car on channel 17.
     */
    public static final String CONTROL_CMD_ID = "7";

    private static final String TAG = "FileShareManager ";

    private static final int CHUNK_SIZE = 256 * 1024;

    private static final FileShareManager INSTANCE = new FileShareManager();

    private ControlNioSocket controlSocket;

    private DataProcessorListener processorListener;

    private volatile boolean isSendCanceled;

    private volatile boolean isReceiveCanceled;

    private long sentBytes;

    private Bitmap previewBitmap;

    private FileShareManager() {
    }

    public static FileShareManager getInstance() {
        return INSTANCE;
    }

    /**
     * Sets who gets the car's answers and the send progress.
     *
     * @param listener the listener
     */
    public void setDataProcessorListener(DataProcessorListener listener) {
        this.processorListener = listener;
    }

    /**
     * The picture shown in the share dialog: the first shared picture, or null.
     *
     * @return the preview, may be null
     */
    public Bitmap getPreviewBitmap() {
        return previewBitmap;
    }

    /**
     * Takes the preview from the thumbnail of the first file offered to the car.
     *
     * @param fileInfo the first file, may be null
     */
    public void setPreviewFile(FileInfoBean fileInfo) {
        byte[] thumbnail = fileInfo == null ? null : fileInfo.getThumbnail();
        previewBitmap = (thumbnail == null || thumbnail.length == 0) ? null
                : BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
    }

    @Override
    public synchronized void sendCmd(int cmdType, String cmdValue) {
        if (controlSocket == null) {
            controlSocket = new ControlNioSocket(CONTROL_CMD_ID);
            controlSocket.setControlListener(this);
        }
        DraleRiaLog.info(TAG, "sendCmd " + cmdType);
        controlSocket.sendControlCommand(cmdType, cmdValue);
    }

    /**
     * Closes the control channel; the next command opens a new one.
     */
    public synchronized void closeControlChannel() {
        if (controlSocket != null) {
            controlSocket.destroy();
            controlSocket = null;
        }
    }

    @Override
    public void sendFile(String path) {
        DataProcessorListener listener = processorListener;
        if (TextUtils.isEmpty(path) || listener == null) {
            DraleRiaLog.warn(TAG, "sendFile invalid params");
            return;
        }
        FileInfoBean fileInfo = listener.getSendFileInfo(path);
        long totalSize = listener.getTotalFileSize();
        if (fileInfo == null) {
            DraleRiaLog.warn(TAG, "sendFile file is not offered");
            return;
        }
        try (InputStream input = new FileInputStream(path)) {
            byte[] buffer = new byte[CHUNK_SIZE];
            long offset = 0;
            int read;
            while ((read = input.read(buffer)) > 0) {
                if (isSendCanceled) {
                    DraleRiaLog.info(TAG, "send canceled");
                    listener.onSendCancel();
                    return;
                }
                JSONObject chunk = new JSONObject();
                chunk.put("fileName", fileInfo.getFileName());
                chunk.put("offset", offset);
                chunk.put("data", Base64.encodeToString(Arrays.copyOf(buffer, read), Base64.NO_WRAP));
                sendCmd(FileShareConstant.ACTION_PHONE_SEND_START, chunk.toJSONString());
                offset += read;
                sentBytes += read;
                if (totalSize > 0) {
                    listener.onProgressUpdate((int) (sentBytes * FileShareConstant.PERCENTAGE / totalSize));
                }
            }
            listener.onSendSingleFileCompleted();
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "sendFile IOException");
            listener.onSocketChannelException(FileShareConstant.ACTION_PHONE_TO_CAR_FAILURE);
        }
    }

    @Override
    public void cancelSendFile() {
        isSendCanceled = true;
    }

    @Override
    public void cancelReceiveFile() {
        isReceiveCanceled = true;
        DataProcessorListener listener = processorListener;
        if (listener != null) {
            listener.onReceiveCancel();
        }
    }

    @Override
    public void resetCalculatedNum() {
        sentBytes = 0;
        isSendCanceled = false;
        isReceiveCanceled = false;
    }

    @Override
    public void onCmdReceive(int cmdType, String content) {
        DataProcessorListener listener = processorListener;
        DraleRiaLog.info(TAG, "onCmdReceive " + cmdType);
        if (listener == null) {
            return;
        }
        switch (cmdType) {
            case FileShareConstant.ACTION_PHONE_TO_CAR_REQUEST_ACCEPT:
                listener.onPeerDeviceAcceptRequest(content);
                break;
            case FileShareConstant.ACTION_PHONE_TO_CAR_REQUEST_LOW_STORAGE_REJECT:
            case FileShareConstant.ACTION_PHONE_TO_CAR_REQUEST_USER_REJECT:
            case FileShareConstant.ACTION_PHONE_REQUEST_TIME_OUT:
                listener.onPeerDeviceRejectRequest();
                break;
            case FileShareConstant.ACTION_PHONE_TO_CAR_CANCEL_RECEIVE:
                listener.onPeerDeviceCancelReceive();
                break;
            case FileShareConstant.ACTION_PHONE_SEND_FILE_SUCCESS:
                listener.onSendAllFileCompleted();
                break;
            case FileShareConstant.ACTION_PHONE_TO_CAR_FAILURE:
                listener.onSocketChannelException(cmdType);
                break;
            case FileShareConstant.ACTION_CAR_SEND_CANCEL:
                if (!isReceiveCanceled) {
                    listener.onReceivePeerDeviceSendCancel();
                }
                break;
            default:
                DraleRiaLog.warn(TAG, "unhandled command " + cmdType);
                break;
        }
    }
}
