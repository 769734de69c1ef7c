/*
 * Sends string payloads from the phone to the car over a direct TCP connection in which the phone
 * is the server, and falls back to ConnectionManager.sendDataToCar when the new channel is not
 * enabled. Every socket step runs on one background HandlerThread. A send made while unconnected
 * is queued and starts server init, which binds a random port on the phone IP and announces it to
 * the car. The car's reply with its own port, passed to requestAccept, leads to acceptConnection,
 * which waits for a peer with the car IP and that port. Once a peer matches, the socket is tuned,
 * a MsgCryptTool is built from the session key, and queued messages are reposted to be sent as
 * encrypted frames.
 */
package app.socketlog;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.hicar.mdmp.ConnectionManager;

import app.cardata.CarDataChannelManager;
import app.exception.CarChannelNotFoundException;
import securechannel.MsgCryptTool;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

/**
 * socket通道实现逻辑
 */
public class SocketDataChannel {
    private static final String TAG = "SocketDataChannel ";

    /**
     * cmdId value used both in the port announcement sent from here and in the reply that
     * decodePort accepts.
     */
    private static final String CMD_ID_PORT = "5";

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes; packed payloads above this are dropped, not split.
     */
    private static final int PACKAGE_DATA_MAX_LENGTH = 1024 * 1024 * 10;

    /**
     * Message codes handled by MessageHandler, all processed on the handler thread in arrival
     * order.
     */
    private static final int MSG_INIT_SOCKET = 1;

    private static final int MSG_ACCEPT_CONNECTION = 2;

    private static final int MSG_SEND_CONTENT = 3;

    /**
     * Data type given to ConnectionManager.sendDataToCar for the port announcement.
     */
    private static final int CAR_PHONE_SOCKET_CHANNEL = 17;

    /**
     * Volatile for the double-checked locking in getInstance; release sets it back to null under
     * the same class monitor.
     */
    private static volatile SocketDataChannel instance;

    /**
     * Upper bound on random bind attempts in bindServerPort.
     */
    private static final int MAX_ATTEMPT_TIMES = 1000;

    /**
     * Non-null from initServer until a failed bind or destroy. While it is non-null,
     * sendDataToRemote takes init as already under way and posts no more MSG_INIT_SOCKET.
     * acceptConnection closes it after a match but keeps the reference.
     */
    private volatile ServerSocket serverSocket;

    /**
     * The accepted connection, replaced each time a peer is rejected during accept.
     */
    private volatile Socket socket;

    private BufferedOutputStream outputStream;

    /**
     * Send messages waiting for a connection. flushPendingMessages drains it, and destroy sets it
     * to null; destroy runs only from release, which also drops the instance.
     */
    private Queue<Message> messageQueue = new ConcurrentLinkedQueue<>();

    /**
     * Built only after a matching connection with a non-empty session key; sendData drops every
     * payload while it is null.
     */
    private MsgCryptTool cryptor;

    private String carIp;

    private String phoneIp;

    private HandlerThread handlerThread;

    private Handler handler;

    private final Object lock = new Object();

    /**
     * When false, sendDataToRemote skips the socket entirely.
     */
    private boolean supportNewChannel = false;

    /**
     * Set when initServer finds an IP missing; requestInitServer uses it to post one retry.
     */
    private boolean needInitServer = false;

    /**
     * 获取单例
     *
     * @return SocketDataChannel
     */
    public static SocketDataChannel getInstance() {
        if (instance == null) {
            synchronized (SocketDataChannel.class) {
                if (instance == null) {
                    instance = new SocketDataChannel();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the thread and handler once. It is called lazily by the first sendDataToRemote on
     * the new channel, so requestAccept and requestInitServer do nothing before then.
     */
    private void initHandler() {
        if (handlerThread != null || handler != null) {
            DraleRiaLog.warn(TAG, "handler thread already init");
            return;
        }
        handlerThread = new HandlerThread("serverHandlerThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        handler = new MessageHandler(looper);
    }

    /**
     * 释放资源
     */
    public static synchronized void release() {
        // Static synchronized uses the same class monitor as the creation step in getInstance, so
        // release cannot interleave with it.
        DraleRiaLog.info(TAG, "release resources");
        if (instance != null) {
            instance.destroy();
            instance = null;
        }
    }

    /**
     * 设置是否支持新的socket通道
     *
     * @param supportNewSocket true表示支持新socket通道
     */
    public void setSupportNewChannel(boolean supportNewSocket) {
        supportNewChannel = supportNewSocket;
        DraleRiaLog.info(TAG, "set support new socket channel: " + supportNewChannel);
    }

    /**
     * 获取是否支持新的socket通道
     *
     * @return true: 支持
     */
    public boolean isSupportNewChannel() {
        return supportNewChannel;
    }

    /**
     * 获取IP失败而延后初始化时，重新请求初始化socket服务
     */
    public void requestInitServer() {
        // Posts at most one retry per deferral, since the flag is cleared here, and the handler
        // must already exist.
        if (!needInitServer) {
            DraleRiaLog.warn(TAG, "no need to init");
            return;
        }
        if (handler == null) {
            DraleRiaLog.warn(TAG, "handler is null");
            return;
        }
        DraleRiaLog.info(TAG, "send msg init server");
        handler.sendEmptyMessage(MSG_INIT_SOCKET);
        needInitServer = false;
    }

    /**
     * 收到远端设备socket连接的port信息后，接受连接
     *
     * @param command 端口信息
     */
    public void requestAccept(String command) {
        if (TextUtils.isEmpty(command)) {
            return;
        }
        if (handler == null) {
            return;
        }
        // The raw command string is passed on; the port is decoded later on the handler thread in
        // handleAcceptMessage.
        Message msg = Message.obtain();
        msg.what = MSG_ACCEPT_CONNECTION;
        Bundle bundle = new Bundle();
        bundle.putString("command", command);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * 发送数据给远端设备
     *
     * @param dataType    数据类型
     * @param dataContent 数据内容
     */
    public synchronized void sendDataToRemote(int dataType, String dataContent) {
        // Synchronized on the same instance as flushPendingMessages, so deciding whether to queue
        // a message or post it runs atomically with a flush.
        if (dataType <= 0 || TextUtils.isEmpty(dataContent)) {
            DraleRiaLog.warn(TAG, "invalid data");
            return;
        }
        // The fallback sends the content's UTF-8 bytes through ConnectionManager with the same
        // dataType.
        if (!isSupportNewChannel()) {
            DraleRiaLog.warn(TAG, "not support new socket channel, send with DORVOTIX channel");
            ConnectionManager.getInstance().sendDataToCar(dataType, dataContent.getBytes(CommonUtil.UTF8));
            return;
        }
        if (handler == null) {
            initHandler();
        }
        Message msg = Message.obtain();
        msg.what = MSG_SEND_CONTENT;
        Bundle bundle = new Bundle();
        bundle.putInt("dataType", dataType);
        bundle.putString("dataContent", dataContent);
        msg.setData(bundle);
        // While unconnected the message is kept for later. Init is requested only when no server
        // socket exists, so repeated sends during setup are queued without posting more init
        // messages.
        if (!isClientConnected()) {
            DraleRiaLog.warn(TAG, "socket not connected, add message to queue");
            messageQueue.add(msg);
            if (serverSocket != null) {
                DraleRiaLog.warn(TAG, "server already initialized");
                return;
            }
            handler.sendEmptyMessage(MSG_INIT_SOCKET);
            return;
        }
        handler.sendMessage(msg);
    }

    private void initServer() {
        if (serverSocket != null) {
            DraleRiaLog.warn(TAG, "server already initialized");
            return;
        }
        DraleRiaLog.info(TAG, "init server");
        try {
            carIp = CarDataChannelManager.getInstance().getHardwareDataMgr().getCarIp();
            phoneIp = CarDataChannelManager.getInstance().getHardwareDataMgr().getPhoneIp();
            // Empty IPs leave serverSocket null, so a later sendDataToRemote also posts init
            // again.
            if (TextUtils.isEmpty(carIp) || TextUtils.isEmpty(phoneIp)) {
                DraleRiaLog.warn(TAG, "ip is empty, init later");
                needInitServer = true;
                return;
            }
            // 服务端初始化
            serverSocket = new ServerSocket();
            // serverSocket is created unbound so bindServerPort can try ports. A result of 0 means
            // no bind; no port is announced and serverSocket is dropped so a later send inits again.
            int port = bindServerPort();
            // serverSocket is set to null before close, so it ends up null even if close throws.
            if (port <= 0) {
                ServerSocket unbound = serverSocket;
                serverSocket = null;
                unbound.close();
            }
            notifyPort(port);
        } catch (IOException ex) {
            DraleRiaLog.error(TAG, "initServer IOException");
        } catch (CarChannelNotFoundException ex) {
            DraleRiaLog.error(TAG, "initServer CarChannelNotFoundException");
        }
    }

    private void notifyPort(int port) {
        if (port <= 0) {
            DraleRiaLog.warn(TAG, "invalid port");
            return;
        }
        // The announcement is a JSON object with cmdId "5" and the numeric port.
        JSONObject json = new JSONObject();
        try {
            json.put("cmdId", CMD_ID_PORT);
            json.put("port", port);
        } catch (JSONException ex) {
            DraleRiaLog.error(TAG, "notifyPort JSONException");
        }
        String msg = json.toString();
        if (!TextUtils.isEmpty(msg)) {
            DraleRiaLog.info(TAG, "notify port to remote device");
            ConnectionManager.getInstance().sendDataToCar(CAR_PHONE_SOCKET_CHANNEL, msg.getBytes(CommonUtil.UTF8));
        }
    }

    private int bindServerPort() {
        // An already bound socket gives 0, the same value as a failed bind.
        if (isServerBound()) {
            DraleRiaLog.warn(TAG, "server already bound");
            return 0;
        }
        if (serverSocket == null) {
            return 0;
        }
        if (TextUtils.isEmpty(phoneIp)) {
            return 0;
        }
        SecureRandom random = new SecureRandom();
        // Tries up to 1000 random ports and stops at the first successful bind.
        for (int attemptCount = 0; attemptCount < MAX_ATTEMPT_TIMES; ++attemptCount) {
            // 端口范围 [30000, 60000)
            int bindPort = random.nextInt(30000) + 30000;
            try {
                // Binds to the phone IP only, not to all interfaces; a failed bind is logged and
                // another random port is tried.
                serverSocket.bind(new InetSocketAddress(phoneIp, bindPort));
                if (serverSocket.isBound()) {
                    DraleRiaLog.info(TAG, "bind success");
                    return bindPort;
                }
            } catch (IOException ex) {
                DraleRiaLog.error(TAG, "bind port IOException");
            }
        }
        DraleRiaLog.warn(TAG, "bind failed");
        return 0;
    }

    private boolean isServerBound() {
        return serverSocket != null && serverSocket.isBound();
    }

    private void acceptConnection(int remotePort) {
        // The remote port comes from the car's reply, and both IPs must have been set by
        // initServer.
        if (remotePort <= 0 || TextUtils.isEmpty(carIp) || TextUtils.isEmpty(phoneIp)) {
            return;
        }
        if (isClientConnected()) {
            DraleRiaLog.warn(TAG, "server already connected");
            return;
        }
        if (!isServerBound()) {
            DraleRiaLog.warn(TAG, "server not init");
            return;
        }
        try {
            // Blocks the handler thread until a peer with the car IP and the announced port
            // connects, or accept throws. A rejected peer is closed at the top of the next pass;
            // for example, with announced port 40000, a peer on port 40001 is closed and accept
            // runs again. Init and send messages wait behind this loop.
            while (true) {
                if (socket != null) {
                    socket.close();
                }
                DraleRiaLog.info(TAG, "waiting for connection...");
                socket = serverSocket.accept();
                DraleRiaLog.info(TAG, "connect to client");
                // 接收到客户端的连接请求，进行校验
                String acceptIp = socket.getInetAddress()
                    .getHostAddress();
                int acceptPort = socket.getPort();
                if (checkClientMatch(carIp, remotePort, acceptIp, acceptPort)) {
                    break;
                }
            }
            if (!isClientConnected()) {
                return;
            }

            // 连接成功后，不再接收其他连接
            serverSocket.close();
            // 关闭时丢弃暂存的数据
            socket.setSoLinger(true, 0);
            // 关闭Nagle优化，降低延时
            socket.setTcpNoDelay(true);
            // 开启Keepalive机制，检测通道状态
            socket.setKeepAlive(true);
            // 设置socket性能偏好，低延迟
            socket.setPerformancePreferences(0, 1, 0);
            // 设置流量方式，低延迟
            socket.setTrafficClass(0x14);
            // The stream is set before the session key check, so a missing key leaves a connected
            // socket and stream but no cryptor, and queued messages stay queued.
            outputStream = new BufferedOutputStream(socket.getOutputStream());

            DeviceInfo device = ConnectionManager.getInstance().getCurrentDevice();
            byte[] sessionKey = device == null ? null : device.getSessionKey();

            // 构造加密实例，用于加解密
            if (sessionKey == null || sessionKey.length == 0) {
                DraleRiaLog.warn(TAG, "session key is empty");
                return;
            }
            cryptor = new MsgCryptTool(sessionKey);
            // This runs on the handler thread, so reposted messages are handled only after this
            // accept message finishes.
            flushPendingMessages();
        } catch (IOException ex) {
            DraleRiaLog.error(TAG, "accept IOException");
        }
    }

    private void sendData(int dataType, String dataContent) {
        if (dataType <= 0 || TextUtils.isEmpty(dataContent)) {
            DraleRiaLog.warn(TAG, "invalid params");
            return;
        }
        // lock serialises frame writes, so the two headers and body of one frame are not
        // interleaved with another frame.
        synchronized (lock) {
            if (outputStream == null) {
                DraleRiaLog.warn(TAG, "BufferedOutputStream is null");
                return;
            }
            if (!isClientConnected()) {
                return;
            }
            if (cryptor == null) {
                DraleRiaLog.warn(TAG, "crypt tool is null");
                return;
            }
            // Packs the UTF-8 bytes with the crypt tool; a null, empty or oversized result drops
            // the message without a retry.
            byte[] msg = cryptor.pack(dataContent.getBytes(CommonUtil.UTF8));
            if (msg == null || msg.length == 0 || msg.length > PACKAGE_DATA_MAX_LENGTH) {
                DraleRiaLog.warn(TAG, "msg is null or illegal data length");
                return;
            }
            DraleRiaLog.info(TAG, "send data type: " + dataType + ", len: " + msg.length);
            try {
                // Frame layout: dataType, then the packed length, each through
                // CommonUtil.intToBytes, then the packed bytes.
                outputStream.write(CommonUtil.intToBytes(dataType));
                // For example, dataType 3 with a 100-byte packed message writes the bytes for 3,
                // then those for 100, then the 100 bytes; the length is that of the packed output,
                // not of the plain text.
                outputStream.write(CommonUtil.intToBytes(msg.length));
                outputStream.write(msg);
                outputStream.flush();
            } catch (IOException ex) {
                // A write failure is only logged; the socket stays open and the message is lost.
                DraleRiaLog.error(TAG, "sendData IOException");
            }
        }
    }

    private boolean checkClientMatch(String targetIp, int targetPort, String otherIp, int otherPort) {
        // True only when both IPs are non-empty, both ports are non-zero, the IPs are equal as
        // text from getHostAddress, and the ports are equal.
        return !TextUtils.isEmpty(targetIp) && !TextUtils.isEmpty(otherIp) && targetPort != 0
            && otherPort != 0 && targetIp.equals(otherIp) && (targetPort == otherPort);
    }

    private boolean isClientConnected() {
        return socket != null && !socket.isClosed() && socket.isConnected();
    }

    private void closeStream() {
        try {
            // Fields are set to null only when close succeeds; the same holds in closeSocket.
            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "close stream IOException");
        }
    }

    private void closeSocket() {
        try {
            if (socket != null && !socket.isClosed()) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "close socket IOException");
        }
    }

    private void releaseHandler() {
        if (handler != null) {
            // All pending messages, queued sends included, are removed before the looper quits, so
            // none of them is processed.
            handler.removeCallbacksAndMessages(null);
            handler.getLooper()
                .quitSafely();
            handler = null;
        }
        if (handlerThread != null) {
            handlerThread.interrupt();
            handlerThread = null;
        }
    }

    /**
     * Returns the port only for a JSON object with cmdId "5"; any other cmdId, a missing key or
     * malformed text gives 0, which handleAcceptMessage rejects.
     */
    private int decodePort(String command) {
        if (TextUtils.isEmpty(command)) {
            return 0;
        }
        try {
            JSONObject jsonObject = new JSONObject(command);
            String cmdId = jsonObject.getString("cmdId");
            if (CMD_ID_PORT.equals(cmdId)) {
                return jsonObject.getInt("port");
            }
        } catch (JSONException ex) {
            DraleRiaLog.error(TAG, "decodePort JSONException");
        }
        DraleRiaLog.warn(TAG, "invalid port");
        return 0;
    }

    private synchronized void flushPendingMessages() {
        // Reposts queued messages to the handler in FIFO order; after destroy the queue is null,
        // and with no handler they stay unsent.
        if (messageQueue == null || handler == null) {
            return;
        }
        DraleRiaLog.info(TAG, "size of messages: " + messageQueue.size());
        while (!messageQueue.isEmpty()) {
            Message msg = messageQueue.poll();
            if (msg != null) {
                handler.sendMessage(msg);
            }
        }
    }

    private void destroy() {
        DraleRiaLog.info(TAG, "destroy");
        // Socket, stream and server socket are closed before the handler is released; closing the
        // server socket makes a blocked accept on the handler thread throw.
        closeSocket();
        closeStream();
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                DraleRiaLog.error(TAG, "close server socket IOException");
            }
        }
        releaseHandler();
        serverSocket = null;
        phoneIp = null;
        carIp = null;
        messageQueue.clear();
        // release also drops the singleton, so a later getInstance builds a fresh instance with a
        // new queue.
        messageQueue = null;
        cryptor = null;
        supportNewChannel = false;
        needInitServer = false;
    }

    private void handleSendMessage(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // sendData itself rejects a non-positive type or empty content.
        int dataType = BundleUtils2.getInt(bundle, "dataType");
        String dataContent = BundleUtils2.getString(bundle, "dataContent");
        sendData(dataType, dataContent);
    }

    private void handleAcceptMessage(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        String msg = BundleUtils2.getString(bundle, "command");
        int remotePort = decodePort(msg);
        if (remotePort <= 0) {
            DraleRiaLog.warn(TAG, "invalid client port");
            return;
        }
        acceptConnection(remotePort);
    }

    /**
     * Dispatches the three message codes on the looper of serverHandlerThread, so server init,
     * accept and sends run one at a time; unknown codes are logged and ignored.
     */
    private class MessageHandler extends Handler {
        MessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg == null) {
                DraleRiaLog.warn(TAG, "msg is null");
                return;
            }
            switch (msg.what) {
                case MSG_INIT_SOCKET:
                    DraleRiaLog.info(TAG, "receive msg init server");
                    initServer();
                    break;
                case MSG_ACCEPT_CONNECTION:
                    DraleRiaLog.info(TAG, "receive msg accept connection");
                    handleAcceptMessage(msg.getData());
                    break;
                case MSG_SEND_CONTENT:
                    DraleRiaLog.info(TAG, "receive msg send data");
                    handleSendMessage(msg.getData());
                    break;
                default:
                    DraleRiaLog.info(TAG, "unknown msg: " + msg.what);
                    break;
            }
        }
    }
}
