/*
 * Manages two TCP sockets, one for logs and one for events, that pull diagnostic data from the car
 * while remote log diagnosis is switched on. When the diagnosis listener turns on, startClients
 * reads the car and phone addresses and starts a background handler thread for each socket. Each
 * socket is then bound to a random local port, and that port is announced to the car on channel
 * 17. The car's reply, passed to connectLog or connectEvent, carries the server port; the socket
 * connects to it and a SocketClient is prepared for that socket. Turning off stops both clients,
 * then closes each socket and quits each thread on that socket's own handler, so every step for
 * one socket runs in posting order.
 */
package app.socketlog;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.huawei.hicar.common.app.remotelogdiagnose.RemoteLogDiagnoseManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.datasocket.enums.LogType;
import com.huawei.draleria.mdmp.device.DeviceInfo;

import app.cardata.CarDataChannelManager;
import app.exception.CarChannelNotFoundException;
import app.util3.DraleRiaLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.SecureRandom;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

/**
 * 维测socket连接管理
 *
 */
public class DataSocketManager implements RemoteLogDiagnoseManager.RemoteDiagnoseStatusListener {
    private static final String LOG_TAG = "DataSocketMgr ";

    /**
     * Sent as cmdId when announcing the log port, and also picks prepareHiLog in connectSocket;
     * "4" plays the same role for events.
     */
    private static final String COMMAND_ID_LOG = "3";

    private static final String COMMAND_ID_EVENT = "4";

    private static final String COMMAND_ID = "cmdId";

    private static final String COMMAND_VERSION = "version";

    private static final String COMMAND_VERSION_STR = "2.0";

    private static final String COMMAND_INFO = "info";

    private static final String COMMAND_PORT = "port";

    /**
     * The car's reply may spell this flag with either capitalization; if either key is true, the
     * log client uses the zipped log type.
     */
    private static final String HIVIEW_ABILITY_NEW = "HiviewAbility";

    private static final String HIVIEW_ABILITY_OLD = "hiviewAbility";

    private static final String LOG_THREAD_NAME = "mdmp-HiLog";

    private static final String EVENT_THREAD_NAME = "mdmp-HiEvent";

    private static final int DATA_SOCKET_CHANNEL = 17;

    /**
     * Number of random ports bindSocket tries before it gives up and returns 0.
     */
    private static final int MAX_BIND_TIMES = 1000;

    /**
     * bindSocket picks nextInt(PORT_MAX) + PORT_BASE, so ports fall in 30000..59999; for example,
     * a draw of 11234 gives port 41234.
     */
    private static final int PORT_BASE = 30000;

    private static final int PORT_MAX = 30000;

    /**
     * Milliseconds allowed for connect before it throws.
     */
    private static final int CONNECT_TIMEOUT = 2000;

    /**
     * Delay between log commands once scheduleTimeout runs; the event client uses THIRTY_MINUTES
     * instead.
     */
    private static final long THIRTY_SECONDS = 30000L;

    private static final long THIRTY_MINUTES = 1800000L;

    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static DataSocketManager instance;

    private Socket logSocket;

    private Socket eventSocket;

    private String carIp;

    private String phoneIp;

    /**
     * Both sockets share this field, and each server reply overwrites it. handleServerInfo parses
     * the value and connects inside the same synchronized call, so each connect uses the port it
     * just read.
     */
    private int serverPort;

    /**
     * Taken from the current device in startClients and passed to both clients; SocketClient
     * copies it only when it is exactly 16 bytes long.
     */
    private byte[] sessionKey;

    /**
     * Holds 0 when bindSocket fails; sendLogPort sends whatever value is stored here.
     */
    private int logPort = 0;

    private int eventPort = 0;

    private SocketClient logClient;

    private SocketClient eventClient;

    private Handler logHandler = null;

    private Handler eventHandler = null;

    private HandlerThread logThread;

    private HandlerThread eventThread;

    private boolean hiviewEnabled;

    private DataSocketManager() {
    }

    public static synchronized DataSocketManager getInstance() {
        if (instance == null) {
            instance = new DataSocketManager();
        }
        return instance;
    }

    private void openLogSocket() {
        if (logSocket == null) {
            logSocket = new Socket();
        }
        // An already bound socket is reused with its existing port, because binding a bound socket
        // throws; a repeated start therefore announces the same port again.
        logPort = logSocket.isBound() ? logSocket.getLocalPort() : bindSocket(logSocket);
        sendLogPort();
    }

    private void openEventSocket() {
        if (eventSocket == null) {
            eventSocket = new Socket();
        }
        eventPort = eventSocket.isBound() ? eventSocket.getLocalPort() : bindSocket(eventSocket);
        sendEventPort();
    }

    private JSONObject buildPortJson(String cmdId, int port) {
        // Produces, for example,
        // {"cmdId":"3","version":"2.0","info":{"port":41234,"protocol":"TCP"}}.
        JSONObject msg = new JSONObject();
        JSONObject jsn = new JSONObject();
        try {
            msg.put(COMMAND_PORT, port);
            msg.put("protocol", "TCP");
            jsn.put(COMMAND_ID, cmdId);
            jsn.put(COMMAND_VERSION, COMMAND_VERSION_STR);
            jsn.put(COMMAND_INFO, msg);
        } catch (JSONException e) {
            DraleRiaLog.error(LOG_TAG, "json error");
        }
        return jsn;
    }

    private void prepareEvent() {
        DraleRiaLog.info(LOG_TAG, "prepare for event");
        eventClient = new SocketClient(eventSocket, LogType.HIEVENT, sessionKey, eventHandler);
        // Once scheduleTimeout is called, the event client resends its command every thirty
        // minutes.
        eventClient.setDelayMillis(THIRTY_MINUTES);
        eventClient.prepare();
    }

    private void prepareHiLog() {
        DraleRiaLog.info(LOG_TAG, "prepare for hi log");
        // hiviewEnabled comes from the log server's reply in handleServerInfo, which always runs
        // before this method.
        if (hiviewEnabled) {
            logClient = new SocketClient(logSocket, LogType.HILOGZIP, sessionKey, logHandler);
        } else {
            logClient = new SocketClient(logSocket, LogType.HILOG, sessionKey, logHandler);
        }
        logClient.setDelayMillis(THIRTY_SECONDS);
        logClient.prepare();
    }

    /**
     * Runs on the handler's own thread, posted there by closeClients. Removing the queued
     * callbacks stops any pending open or connect from running against the closed socket.
     */
    private void releaseResources(Handler handler, Socket socket, HandlerThread thread) {
        closeSocket(socket);
        handler.removeCallbacksAndMessages(null);
        if (thread != null) {
            thread.quitSafely();
        }
    }

    private void sendEventPort() {
        DraleRiaLog.info(LOG_TAG, "socket--send hi event port");
        byte[] reqData = buildPortJson(COMMAND_ID_EVENT, eventPort).toString().getBytes(CommonUtil.UTF8);
        ConnectionManager.getInstance().notifyCommandToCar(DATA_SOCKET_CHANNEL, reqData);
    }

    private void sendLogPort() {
        DraleRiaLog.info(LOG_TAG, "socket--send hi log port");
        byte[] reqData = buildPortJson(COMMAND_ID_LOG, logPort).toString().getBytes(CommonUtil.UTF8);
        ConnectionManager.getInstance().notifyCommandToCar(DATA_SOCKET_CHANNEL, reqData);
    }

    private int bindSocket(Socket sock) {
        // A port in use makes bind throw an IOException, which is logged before the next random
        // port is tried.
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < MAX_BIND_TIMES; i++) {
            int port = random.nextInt(PORT_MAX) + PORT_BASE;
            try {
                sock.bind(new InetSocketAddress(phoneIp, port));
                if (sock.isBound()) {
                    return sock.getLocalPort();
                }
            } catch (IOException e) {
                DraleRiaLog.error(LOG_TAG, "bind error, retry");
            }
        }
        DraleRiaLog.warn(LOG_TAG, "bind fail");
        return 0;
    }

    private void closeSocket(Socket sock) {
        if (sock != null && !sock.isClosed()) {
            try {
                sock.close();
            } catch (IOException e) {
                DraleRiaLog.error(LOG_TAG, "socket close fail");
            }
        }
    }

    private void connectSocket(Socket sock, String cmdId) {
        if (sock == null || sock.isClosed()) {
            return;
        }
        try {
            DraleRiaLog.info(LOG_TAG, "socket--" + "bind = " + sock.isBound() + ",close = " + sock.isClosed());
            // A failed or timed-out connect throws, and the method returns before any client is
            // prepared.
            sock.connect(new InetSocketAddress(carIp, serverPort), CONNECT_TIMEOUT);
            if (isSocketReady(sock)) {
                DraleRiaLog.info(LOG_TAG, "socket--" + cmdId + ",connect success");
                sock.setKeepAlive(true);
            } else {
                DraleRiaLog.warn(LOG_TAG, "socket connect fail");
            }
        } catch (IOException | IllegalArgumentException e) {
            DraleRiaLog.error(LOG_TAG, cmdId + " connect error");
            return;
        }
        // The command id decides which client is created for this socket: the log client or the
        // event client.
        switch (cmdId) {
            case COMMAND_ID_LOG:
                prepareHiLog();
                break;
            case COMMAND_ID_EVENT:
                prepareEvent();
                break;
            default:
                DraleRiaLog.info(LOG_TAG, "wrong command");
        }
    }

    /**
     * Synchronized with startClients so that serverPort and hiviewEnabled are not changed during a
     * start. The reply is read as {"info":{"port":N,...}}, and the hiview flag is read only for
     * the log socket.
     */
    private synchronized void handleServerInfo(String msg, Socket sock, String cmdId) {
        if (sock == null || sock.isClosed()) {
            return;
        }
        JSONObject jsn;
        try {
            JSONObject obj = new JSONObject(msg);
            jsn = obj.optJSONObject(COMMAND_INFO);
            serverPort = jsn.optInt(COMMAND_PORT);
            if (COMMAND_ID_LOG.equals(cmdId)) {
                hiviewEnabled = jsn.optBoolean(HIVIEW_ABILITY_NEW) || jsn.optBoolean(HIVIEW_ABILITY_OLD);
                DraleRiaLog.info(LOG_TAG, "hiview = " + hiviewEnabled);
            }
        } catch (JSONException e) {
            DraleRiaLog.error(LOG_TAG, "socket decode error or get server address error");
        }
        connectSocket(sock, cmdId);
    }

    private synchronized void startClients() {
        DraleRiaLog.info(LOG_TAG, "socket--create client");
        try {
            carIp = CarDataChannelManager.getInstance().getHardwareDataMgr().getCarIp();
            phoneIp = CarDataChannelManager.getInstance().getHardwareDataMgr().getPhoneIp();
            // Both addresses are needed: the phone IP for bind and the car IP for connect. If
            // either is missing, the start is abandoned before any thread is created.
            if (TextUtils.isEmpty(carIp) || TextUtils.isEmpty(phoneIp)) {
                DraleRiaLog.warn(LOG_TAG, "get server address error");
                return;
            }
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(LOG_TAG, "get info error");
            return;
        }

        DeviceInfo device = ConnectionManager.getInstance().getCurrentDevice();
        if (device == null) {
            DraleRiaLog.warn(LOG_TAG, "cur device is null");
            return;
        }
        sessionKey = ConnectionManager.getInstance().getCurrentDevice().getSessionKey();
        ensureLogThread();
        ensureEventThread();
        // Each open runs on its own socket's thread, so that thread's later connect and prepare
        // steps queue behind the open.
        logHandler.post(this::openLogSocket);
        eventHandler.post(this::openEventSocket);
    }

    private void ensureEventThread() {
        // The thread is created only when the handler is null; the release methods reset it to
        // null, so a later start builds a fresh thread.
        if (eventHandler == null) {
            eventThread = new HandlerThread(EVENT_THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
            eventThread.start();
            eventHandler = new Handler(eventThread.getLooper());
        }
    }

    private void ensureLogThread() {
        if (logHandler == null) {
            logThread = new HandlerThread(LOG_THREAD_NAME, Process.THREAD_PRIORITY_BACKGROUND);
            logThread.start();
            logHandler = new Handler(logThread.getLooper());
        }
    }

    private void releaseLogThread() {
        // Runs on the log thread itself. The fields are cleared afterwards so that the next
        // ensureLogThread and openLogSocket create new objects.
        releaseResources(logHandler, logSocket, logThread);

        logSocket = null;
        logHandler = null;
        logThread = null;
    }

    private void releaseEventThread() {
        releaseResources(eventHandler, eventSocket, eventThread);

        eventSocket = null;
        eventHandler = null;
        eventThread = null;
    }

    /**
     * cancel only closes each client's sink stream and leaves the sockets open; the listener is
     * then removed so that diagnosis changes no longer start or close clients.
     */
    public void unregister() {
        if (logClient != null) {
            logClient.cancel();
        }
        if (eventClient != null) {
            eventClient.cancel();
        }
        RemoteLogDiagnoseManager.getInstance().removeListener(this);
    }

    /**
     * 设置接收数据状态
     *
     * @param receiving 待设置的状态
     * @param lt 待设置的log类型
     */
    public void setReceiving(boolean receiving, LogType lt) {
        if (lt == null) {
            return;
        }
        // HILOG and HILOGZIP both map to the single log client. A type whose client does not exist
        // falls through to the warning.
        if (lt == LogType.HILOG || lt == LogType.HILOGZIP) {
            if (logClient != null) {
                logClient.setReceiving(receiving);
                return;
            }
        }
        if (lt == LogType.HIEVENT) {
            if (eventClient != null) {
                eventClient.setReceiving(receiving);
                return;
            }
        }
        DraleRiaLog.warn(LOG_TAG, "set wrong receiving type");
    }

    public void closeClients() {
        DraleRiaLog.info(LOG_TAG, "close socket clients");
        // The clients are stopped and cleared first, so their pending commands are removed before
        // the socket and thread are released.
        if (logClient != null) {
            logClient.stop();
            logClient = null;
        }
        if (eventClient != null) {
            eventClient.stop();
            eventClient = null;
        }

        if (logHandler != null) {
            logHandler.post(this::releaseLogThread);
        }
        if (eventHandler != null) {
            eventHandler.post(this::releaseEventThread);
        }
    }

    /**
     * 连接事件服务端
     *
     * @param msg 服务端端口信息
     */
    public void connectEvent(String msg) {
        // The socket must already exist, which means startClients has run. A reply that arrives
        // after the socket is connected is ignored, so a repeated server message does not
        // reconnect.
        if (eventSocket != null && !TextUtils.isEmpty(msg) && !isSocketReady(eventSocket)) {
            ensureEventThread();
            DraleRiaLog.info(LOG_TAG, "socket--hievent start connect server");
            eventHandler.post(() -> connectEventServer(msg));
        }
    }

    /**
     * 连接日志服务端
     *
     * @param msg 服务端端口信息
     */
    public void connectLog(String msg) {
        if (logSocket != null && !TextUtils.isEmpty(msg) && !isSocketReady(logSocket)) {
            ensureLogThread();
            DraleRiaLog.info(LOG_TAG, "socket--hilog start connect server");
            logHandler.post(() -> connectLogServer(msg));
        }
    }

    public void receiveLogData() {
        if (!isSocketReady(logSocket)) {
            DraleRiaLog.info(LOG_TAG, "socket not establish");
            return;
        }
        // A new log command is sent only while the client is not already receiving.
        if (logClient !=null && !logClient.getReceiving()) {
            logClient.start();
        } else {
            DraleRiaLog.info(LOG_TAG, "receiving log data");
        }
    }

    public void startReceiving(LogType lt) {
        if (lt == null) {
            return;
        }
        // Replaces any pending command for the matching client with one delayed by that client's
        // interval: thirty seconds for logs, thirty minutes for events.
        if (lt == LogType.HILOG || lt == LogType.HILOGZIP) {
            if (logClient != null) {
                logClient.scheduleTimeout();
                return;
            }
        }
        if (lt == LogType.HIEVENT) {
            if (eventClient != null) {
                eventClient.scheduleTimeout();
                return;
            }
        }
        DraleRiaLog.warn(LOG_TAG, "wrong type");
    }

    @Override
    public void onStatusChange(boolean isOn) {
        if (isOn) {
            startClients();
        } else {
            closeClients();
        }
    }

    public void register() {
        RemoteLogDiagnoseManager.getInstance().addListener(this);
    }

    /**
     * 是否正在接收数据
     *
     * @param lt 待查询的类型
     * @return 是否正在接收
     */
    public boolean isReceiving(LogType lt) {
        if (lt == null) {
            return false;
        }
        // Returns false for a null type, or when the client for that type has not been created.
        if (lt == LogType.HILOG || lt == LogType.HILOGZIP) {
            if (logClient != null) {
                return logClient.getReceiving();
            }
        }
        if (lt == LogType.HIEVENT) {
            if (eventClient != null) {
                return eventClient.getReceiving();
            }
        }
        DraleRiaLog.warn(LOG_TAG, "get wrong receiving type");
        return false;
    }

    private void connectLogServer(String msg) {
        handleServerInfo(msg, logSocket, COMMAND_ID_LOG);
    }

    private void connectEventServer(String msg) {
        handleServerInfo(msg, eventSocket, COMMAND_ID_EVENT);
    }

    private boolean isSocketReady(Socket sock) {
        return sock != null && !sock.isClosed() && sock.isConnected();
    }
}
