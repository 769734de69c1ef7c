package com.huawei.hicar.mdmp.fileshare;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.alibaba.fastjson2.JSON;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mdmp.fileshare.DataProcessorListener;
import com.huawei.draleria.mdmp.fileshare.FileShareManager;
import com.huawei.draleria.mdmp.fileshare.constant.FileInfoBean;
import com.huawei.draleria.mdmp.fileshare.constant.FileShareConstant;

import app.util3.DraleRiaLog;

import executor.BackgroundExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs one file transfer between the phone and the car: it checks and offers the shared files,
 * sends them once the car accepts, and tells the share screens (FileShareUiListener) each status
 * (the codes of FileShareConstant) and the progress.
 */
public class CmdDataHandler implements DataProcessorListener {
    private static final String TAG = "CmdDataHandler ";

    private static final String SHARE_CACHE_DIR = "fileshare";

    private static final CmdDataHandler INSTANCE = new CmdDataHandler();

    private final List<FileShareUiListener> uiListeners = new CopyOnWriteArrayList<>();

    private final Map<String, FileInfoBean> sendFiles = new ConcurrentHashMap<>();

    private final List<String> sendPaths = new CopyOnWriteArrayList<>();

    private volatile int runningStatus = FileShareConstant.FILE_SHARE_RUNNING_STATUS_IDLE;

    private volatile int transmissionType;

    private volatile boolean isForeground;

    private volatile boolean isSendCanceled;

    private int sendFailedCount;

    private int receiveFailedCount;

    private long receiveFileSize;

    private CmdDataHandler() {
        FileShareManager.getInstance().setDataProcessorListener(this);
    }

    public static CmdDataHandler getInstance() {
        return INSTANCE;
    }

    public void addUiListener(FileShareUiListener listener) {
        if (listener != null && !uiListeners.contains(listener)) {
            uiListeners.add(listener);
        }
    }

    public void removeUiListener(FileShareUiListener listener) {
        uiListeners.remove(listener);
    }

    /**
     * A new transfer can start only while none runs.
     *
     * @return true when idle
     */
    public boolean canStartTransmission() {
        return runningStatus == FileShareConstant.FILE_SHARE_RUNNING_STATUS_IDLE;
    }

    public void setTransmissionType(int type) {
        this.transmissionType = type;
    }

    public void setForeground(boolean isForeground) {
        this.isForeground = isForeground;
    }

    public void setSendCanceled(boolean isSendCanceled) {
        this.isSendCanceled = isSendCanceled;
    }

    public int getSendFailedCount() {
        return sendFailedCount;
    }

    public int getReceiveFailedCount() {
        return receiveFailedCount;
    }

    public long getReceiveFileSize() {
        return receiveFileSize;
    }

    /**
     * Ends the transfer after its final status (success or failure) reached the screen.
     *
     * @param status the final status
     */
    public void handleTransferFailure(int status) {
        DraleRiaLog.info(TAG, "transfer ended with " + status + ", type " + transmissionType);
        finishTransfer();
    }

    /**
     * Stops the running send or receive and tells the car.
     *
     * @param isSend true for a send to the car
     */
    public void stopTransmission(boolean isSend) {
        if (isSend) {
            FileShareManager.getInstance().cancelSendFile();
            FileShareManager.getInstance().sendCmd(FileShareConstant.ACTION_PHONE_SEND_CANCEL, "");
        } else {
            FileShareManager.getInstance().cancelReceiveFile();
            FileShareManager.getInstance().sendCmd(FileShareConstant.ACTION_CAR_TO_PHONE_CANCEL_RECEIVE, "");
        }
        finishTransfer();
    }

    @Override
    public int sendFileToCarRequest(List<Uri> uris) {
        if (!canStartTransmission()) {
            return FileShareConstant.ERROR_CODE_BUSY;
        }
        if (uris == null || uris.isEmpty() || uris.size() > FileShareConstant.MAX_TRANS_COUNT) {
            return FileShareConstant.ERROR_CODE_INVALID_DATA;
        }
        List<FileInfoBean> offered = new ArrayList<>(uris.size());
        long totalSize = 0;
        for (Uri uri : uris) {
            File file = toFile(uri);
            if (file == null || !file.isFile()) {
                DraleRiaLog.warn(TAG, "shared file can't be read");
                return FileShareConstant.ERROR_CODE_INVALID_DATA;
            }
            FileInfoBean info = FileInfoBean.generateFromFile(file);
            if (info.getFilePath() == null || info.getFileType() == FileShareConstant.SEND_FILE_INVALID_TYPE) {
                return FileShareConstant.ERROR_CODE_INVALID_DATA;
            }
            offered.add(info);
            totalSize += info.getFileSize();
        }
        if (totalSize > FileShareConstant.MAX_TRANS_SIZE) {
            return FileShareConstant.ERROR_CODE_INVALID_SIZE;
        }
        sendFiles.clear();
        sendPaths.clear();
        for (FileInfoBean info : offered) {
            sendFiles.put(info.getFilePath(), info);
            sendPaths.add(info.getFilePath());
        }
        runningStatus = FileShareConstant.FILE_SHARE_RUNNING_STATUS_SENDING;
        sendFailedCount = 0;
        FileShareManager.getInstance().resetCalculatedNum();
        FileShareManager.getInstance().setPreviewFile(offered.get(0));
        FileShareManager.getInstance().sendCmd(FileShareConstant.ACTION_PHONE_SEND_FILE_REQUEST,
                JSON.toJSONString(offered));
        return FileShareConstant.ERROR_CODE_OK;
    }

    @Override
    public FileInfoBean getSendFileInfo(String path) {
        return path == null ? null : sendFiles.get(path);
    }

    @Override
    public long getTotalFileSize() {
        long total = 0;
        for (FileInfoBean info : sendFiles.values()) {
            total += info.getFileSize();
        }
        return total;
    }

    @Override
    public void onDraleRiaDisconnect() {
        for (FileShareUiListener listener : uiListeners) {
            listener.onDraleRiaDisconnect();
        }
        finishTransfer();
    }

    @Override
    public void onPeerDeviceAcceptRequest(String cmdId) {
        notifyStatus(FileShareConstant.ACTION_PHONE_TO_CAR_REQUEST_ACCEPT);
        BackgroundExecutor.execute(() -> {
            for (String path : sendPaths) {
                if (isSendCanceled || runningStatus != FileShareConstant.FILE_SHARE_RUNNING_STATUS_SENDING) {
                    return;
                }
                FileShareManager.getInstance().sendFile(path);
            }
        });
    }

    @Override
    public void onPeerDeviceCancelReceive() {
        notifyStatus(FileShareConstant.ACTION_PHONE_TO_CAR_CANCEL_RECEIVE);
        finishTransfer();
    }

    @Override
    public void onPeerDeviceRejectRequest() {
        notifyStatus(FileShareConstant.ACTION_PHONE_TO_CAR_REQUEST_USER_REJECT);
        finishTransfer();
    }

    @Override
    public void onProgressUpdate(int percent) {
        for (FileShareUiListener listener : uiListeners) {
            listener.onTransmissionProgressUpdate(percent);
        }
    }

    @Override
    public void onReceiveCancel() {
        runningStatus = FileShareConstant.FILE_SHARE_RUNNING_STATUS_IDLE;
    }

    @Override
    public void onReceivePeerDeviceFileDetail(FileInfoBean fileInfoBean) {
        DraleRiaLog.info(TAG, "car file detail " + fileInfoBean);
    }

    @Override
    public void onReceivePeerDeviceRequest(String cmdId) {
        DraleRiaLog.info(TAG, "car send request " + cmdId);
    }

    @Override
    public void onReceivePeerDeviceSendCancel() {
        notifyStatus(FileShareConstant.ACTION_CAR_SEND_CANCEL);
        finishTransfer();
    }

    @Override
    public void onReceivePeerDeviceSendStart() {
        runningStatus = FileShareConstant.FILE_SHARE_RUNNING_STATUS_RECEIVING;
    }

    @Override
    public void onReceiveSingFileSuccess(FileInfoBean fileInfoBean, String cmdId) {
        DraleRiaLog.info(TAG, "received " + fileInfoBean);
    }

    @Override
    public void onRemoteWallpaperSyncRequest(String cmdId) {
        DraleRiaLog.info(TAG, "wallpaper sync request " + cmdId);
    }

    @Override
    public void onSendAllFileCompleted() {
        notifyStatus(FileShareConstant.ACTION_PHONE_SEND_FILE_SUCCESS);
        finishTransfer();
    }

    @Override
    public void onSendCancel() {
        finishTransfer();
    }

    @Override
    public void onSendSingleFileCompleted() {
        DraleRiaLog.info(TAG, "one file sent, foreground " + isForeground);
    }

    @Override
    public void onSocketChannelException(int statusCode) {
        if (runningStatus == FileShareConstant.FILE_SHARE_RUNNING_STATUS_SENDING) {
            sendFailedCount = sendPaths.size();
        }
        notifyStatus(statusCode);
        finishTransfer();
    }

    private void notifyStatus(int status) {
        for (FileShareUiListener listener : uiListeners) {
            listener.onTransmissionStatusUpdate(status);
        }
    }

    private void finishTransfer() {
        runningStatus = FileShareConstant.FILE_SHARE_RUNNING_STATUS_IDLE;
        sendFiles.clear();
        sendPaths.clear();
        FileShareManager.getInstance().closeControlChannel();
    }

    /**
     * A file:// share is read in place; a content:// share is copied to the app's cache first.
     */
    private static File toFile(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || TextUtils.isEmpty(uri.getScheme())) {
            return uri.getPath() == null ? null : new File(uri.getPath());
        }
        Context context = CarApplication.getAppContext();
        File dir = new File(context.getCacheDir(), SHARE_CACHE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File copy = new File(dir, displayName(context, uri));
        try (InputStream input = context.getContentResolver().openInputStream(uri);
                OutputStream output = new FileOutputStream(copy)) {
            if (input == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) > 0) {
                output.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            DraleRiaLog.error(TAG, "copy shared file failed");
            return null;
        }
        return copy;
    }

    private static String displayName(Context context, Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))) {
                return new File(cursor.getString(0)).getName();
            }
        } catch (IllegalArgumentException | SecurityException e) {
            DraleRiaLog.warn(TAG, "no display name");
        }
        return new File(String.valueOf(uri.getLastPathSegment())).getName();
    }
}
