/*
 * Drives one car-side socket: it sends an encrypted command frame, then lets a TLV unpacker read
 * the car's log or event data into a file sink. prepare must run first, because it builds the
 * cipher and the unpack session and sends the first command. start, scheduleTimeout and
 * logRunnable later resend that same stored command on the handler's thread, and skip the send
 * while receiving is set. stop removes pending sends, closes the socket and resets the zip sink's
 * illegal-device state.
 */
package app.socketlog;

import android.os.Handler;

import com.huawei.hicar.mdmp.datasocket.enums.LogType;

import app.carmessage.CarFrame;
import app.log.file.BaseFileOperate;
import app.log.file.HiLogZipOperateTool;
import app.util3.DraleRiaLog;
import securechannel.MsgCryptTool;
import securechannel.TlvUnpackTool;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 客户端socket，接收车机发送的日志
 *
 */
public class SocketClient {
    private static final String LOG_TAG = "ClientSocket ";

    private Socket socket;

    private LogType logType = LogType.HILOG;

    /**
     * A null key, or a key of any length other than 16, is ignored, and this array keeps its
     * initial contents.
     */
    private byte[] cipherKey = new byte[16];

    private Handler handler;

    /**
     * Built once in prepare and reused for every later command send.
     */
    private byte[] commandBytes;

    private TlvUnpackTool logSession;

    private long delayMillis;

    private boolean receiving;

    public SocketClient(Socket socket, LogType logType, byte[] key, Handler handler) {
        this.socket = socket;
        this.logType = logType;
        if (key != null && key.length == 16) {
            System.arraycopy(key, 0, this.cipherKey, 0, 16);
        }
        this.handler = handler;
    }

    private void sendPendingData() {
        if (!isConnected()) {
            return;
        }
        // Reading starts only after the command has been written.
        logSession.startReceive();
    }

    private void sendCommand() {
        if (sendPacket(1, commandBytes)) {
            // 发送成功后，等待接收日志
            sendPendingData();
        }
    }

    /**
     * Returns false when the socket is not connected or the write fails; sendCommand then skips
     * the receive step. sendCommand always passes flag 1.
     */
    private boolean sendPacket(int flag, byte[] data) {
        if (!isConnected()) {
            DraleRiaLog.info(LOG_TAG, "client socket is not ready");
            return false;
        }
        try {
            OutputStream output = socket.getOutputStream();
            byte[] msg = new CarFrame(flag, data).encode();
            output.write(msg);
            DraleRiaLog.info(LOG_TAG, "send data length = " + msg.length);
            output.flush();
            return true;
        } catch (IOException e) {
            DraleRiaLog.error(LOG_TAG, "send io error");
        }
        return false;
    }

    private void zipLogFiles() {
        if (logSession == null) {
            return;
        }
        // Only zipped log sessions whose sink is the zip tool get their directory zipped.
        if (logType == LogType.HILOGZIP) {
            BaseFileOperate dest = logSession.getSink();
            if (dest instanceof HiLogZipOperateTool) {
                DraleRiaLog.info(LOG_TAG, "zip files");
                ((HiLogZipOperateTool) dest).zipLogDir();
            }
        }
    }

    public void start() {
        if (handler != null && logRunnable != null) {
            // Removing the runnable first prevents a duplicate command from being queued. The zip
            // step is posted afterwards, so it runs after the command runnable returns on the same
            // thread.
            handler.removeCallbacks(logRunnable);
            handler.post(logRunnable);
            // 压缩日志文件
            handler.post(this::zipLogFiles);
        }
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacks(logRunnable);
        }
        if (socket != null && !socket.isClosed()) {
            try {
                socket.close();
            } catch (IOException e) {
                DraleRiaLog.error(LOG_TAG, "socket close fail");
            }
        }
        if (logSession != null) {
            BaseFileOperate operate = logSession.getSink();
            if (operate instanceof HiLogZipOperateTool) {
                DraleRiaLog.info(LOG_TAG, "reset state");
                ((HiLogZipOperateTool) operate).resetIllegalDevice();
            }
        }
        receiving = false;
    }

    public void scheduleTimeout() {
        if (logSession != null) {
            BaseFileOperate dest = logSession.getSink();
            // Once the zip sink has marked the device illegal, no further commands are scheduled
            // until stop resets that mark.
            if (dest instanceof HiLogZipOperateTool && ((HiLogZipOperateTool) dest).isIllegalDevice()) {
                DraleRiaLog.warn(LOG_TAG, "illegal device");
                return;
            }
        }
        if (handler != null) {
            handler.removeCallbacks(logRunnable);
            handler.postDelayed(logRunnable, delayMillis);
        }
    }

    public void prepare() {
        MsgCryptTool cpr = new MsgCryptTool(cipherKey);
        logSession = new TlvUnpackTool(socket, logType, cpr);
        // The command payload is four bytes packed by the cipher. A null or empty result leaves
        // commandBytes unset, and nothing is sent.
        byte[] frame = cpr.pack(new byte[4]);
        if (frame == null || frame.length == 0) {
            return;
        }
        commandBytes = frame;
        sendCommand();
    }

    public void cancel() {
        // Only the sink stream is closed; the socket stays open until stop is called.
        if (logSession != null && logSession.getSink() != null) {
            logSession.getSink().closeStream();
        }
    }

    private boolean isConnected() {
        return socket != null && !socket.isClosed() && socket.isConnected();
    }

    private Runnable logRunnable = new Runnable() {
        @Override
        public void run() {
            // receiving is set from outside through setReceiving, so a delayed run while data is
            // still arriving does nothing.
            if (receiving) {
                DraleRiaLog.info(LOG_TAG, "is receiving data");
                return;
            }
            DraleRiaLog.info(LOG_TAG, "send log command");
            // 给车机发送命令数据
            sendCommand();
        }
    };

    public boolean getReceiving() {
        return receiving;
    }

    public void setDelayMillis(long delayMillis) {
        this.delayMillis = delayMillis;
    }

    public void setReceiving(boolean receiving) {
        this.receiving = receiving;
    }
}
