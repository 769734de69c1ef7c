/*
 * Runs a non-blocking TCP server that accepts one peer and exchanges length-prefixed UTF-8 strings
 * with it. initServer opens a selector and a listening channel and binds a random port on the
 * phone IP. It sends that port with the command id over the car connection, then starts a thread
 * that polls the selector under mSelectorLock. Once a client connects, the listener is closed and
 * readable and writable events go to the subclass's onRead and onWrite. Outgoing strings wait in a
 * queue until write interest is set. closeChannel stops the thread, closes the selector and
 * channels, and empties the queue.
 */
package com.huawei.draleria.mdmp.fileshare;

import android.os.Process;
import android.text.TextUtils;

import com.alibaba.fastjson2.JSONObject;
import app.util3.DraleRiaLog;
import com.huawei.hicar.mdmp.ConnectionManager;

import app.exception.CarChannelNotFoundException;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.IllegalBlockingModeException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import app.cardata.CarDataChannelManager;
import com.huawei.hicar.common.CommonUtil;

public abstract class BaseNioSocket {
    /**
     * Returned by readString for a rejected length or a short payload, so callers can tell a bad
     * frame from the null returned when not connected.
     */
    private static final String EMPTY_STRING = "";

    /**
     * IP type-of-service bits combined into the client socket's traffic class: 4 | 16 = 20.
     */
    private static final int IPTOS_LOWDELAY = 16;

    private static final int IPTOS_RELIABILITY = 4;

    /**
     * Exclusive upper bound on a frame length that readString will allocate and read.
     */
    private static final int MAX_READ_LENGTH = 5242880;

    private static final String SELECTOR_EVENT_THREAD_NAME = "selector_event_thread";

    /**
     * Milliseconds each select waits, which bounds how long the loop goes before it rechecks for
     * interruption.
     */
    private static final int SELECTOR_TIMEOUT = 1000;

    private static final String TAG = "BaseNioSocket ";

    /**
     * Thread running handleSelectorEvent; the loop ends once this field is null or the thread is
     * interrupted.
     */
    protected Thread mHandlerThread;

    protected AtomicBoolean mIsCanceled = new AtomicBoolean(true);

    protected Selector mSelector;

    protected ServerSocketChannel mServerSocketChannel;

    protected SocketChannel mSocketChannel;

    /**
     * When false, switchToReadMode does nothing, so the channel keeps write interest after the
     * queue drains.
     */
    private AtomicBoolean mCanSwitchMode = new AtomicBoolean(true);

    /**
     * Command id sent to the remote side together with the bound port.
     */
    private String mPortCmdId;

    /**
     * Pending outgoing messages, filled by addWriteMessage callers and polled on the selector
     * thread, hence a concurrent queue.
     */
    private Queue<String> mWriteMessageQueue = new ConcurrentLinkedQueue<>();

    /**
     * Held by the selector thread for each select pass and by closeSocketChannel while closing the
     * selector, so the selector is never closed in the middle of a pass.
     */
    private final Object mSelectorLock = new Object();

    public BaseNioSocket(String cmdId) {
        mPortCmdId = cmdId;
    }

    /**
     * Returns the bound port, or 0 when the socket is null or already bound, the phone IP is empty
     * or unavailable, or every try fails. It makes up to 1000 tries at a random port in
     * 30000..59999; for example, nextInt giving 12345 tries port 42345. A BindException moves on
     * to the next try, while any other IOException ends the search and reports 400 to the
     * subclass.
     */
    private int bindAvailablePort(ServerSocket socket) {
        if (socket == null) {
            DraleRiaLog.warn(TAG, "socket is null");
            return 0;
        }

        if (socket.isBound()) {
            DraleRiaLog.warn(TAG, "socket already bound");
            return 0;
        }

        try {
            String localIp = CarDataChannelManager.getInstance().getHardwareDataMgr().getPhoneIp();
            if (TextUtils.isEmpty(localIp)) {
                DraleRiaLog.warn(TAG, "ip is empty");
                return 0;
            }

            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 1000; i++) {
                int port = random.nextInt(30000) + 30000;
                try {
                    socket.bind(new InetSocketAddress(localIp, port));
                } catch (BindException e) {
                    continue;
                }
                if (socket.isBound()) {
                    DraleRiaLog.debug(TAG, "bind success");
                    return port;
                }
            }
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "get phone ip CarChannelNotFoundException");
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "bind port IOException");
            onSocketException(400);
        }

        DraleRiaLog.warn(TAG, "bind failed");
        return 0;
    }

    private void clearWriteMessages() {
        if (mWriteMessageQueue != null) {
            DraleRiaLog.debug(TAG, "clear write message queue");
            mWriteMessageQueue.clear();
        }
    }

    /**
     * Interrupts the thread without waiting for it; clearing the field also makes the loop exit at
     * its next check even if the interrupt flag was already consumed.
     */
    private void closeHandlerThread() {
        if (mHandlerThread != null) {
            DraleRiaLog.debug(TAG, "interrupt handler thread");
            mHandlerThread.interrupt();
        }

        mHandlerThread = null;
    }

    /**
     * The selector is closed under mSelectorLock. Each resource is closed and nulled only if it is
     * still open, and the first IOException skips the remaining closes.
     */
    private void closeSocketChannel() {
        try {
            synchronized (mSelectorLock) {
                if (mSelector != null && mSelector.isOpen()) {
                    DraleRiaLog.debug(TAG, "close selector");
                    mSelector.close();
                    mSelector = null;
                }
            }

            if (mServerSocketChannel != null && mServerSocketChannel.isOpen()) {
                DraleRiaLog.debug(TAG, "close server socket channel");
                mServerSocketChannel.close();
                mServerSocketChannel = null;
            }

            if (mSocketChannel != null && mSocketChannel.isOpen()) {
                DraleRiaLog.debug(TAG, "close socket channel");
                mSocketChannel.close();
                mSocketChannel = null;
            }
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "close socket channel IOException");
        }
    }

    /**
     * Serves a single client. In non-blocking mode accept may return null when no connection is
     * pending. After a successful accept the listening channel is closed, so later connection
     * attempts are refused.
     */
    private void handleAcceptable(SelectionKey key) {
        ServerSocketChannel serverSocketChannel = null;
        if (key.channel() instanceof ServerSocketChannel) {
            serverSocketChannel = (ServerSocketChannel) key.channel();
        }

        if (serverSocketChannel == null) {
            return;
        }

        DraleRiaLog.debug(TAG, "handle acceptable");
        try {
            mSocketChannel = serverSocketChannel.accept();
            if (mSocketChannel == null) {
                DraleRiaLog.warn(TAG, "socket channel is null");
                return;
            }

            DraleRiaLog.debug(TAG, "client connected " + mSocketChannel.getRemoteAddress());
            serverSocketChannel.close();
            mSocketChannel.configureBlocking(false);
            // 在close之时,直接关闭，不走TIME_WAIT流程。
            mSocketChannel.socket().setSoLinger(true, 0);
            mSocketChannel.socket().setTcpNoDelay(true);
            mSocketChannel.socket().setKeepAlive(true);
            // Arguments rank connection time, latency and bandwidth, so latency is given the
            // highest importance.
            mSocketChannel.socket().setPerformancePreferences(0, 1, 0);
            mSocketChannel.socket().setTrafficClass(IPTOS_RELIABILITY | IPTOS_LOWDELAY);

            // Messages queued before a peer connected, such as a command sent right after
            // initServer, start the client in write mode; otherwise it waits for incoming data.
            if (mWriteMessageQueue.isEmpty()) {
                DraleRiaLog.debug(TAG, "initial mode is read");
                mSocketChannel.register(key.selector(), SelectionKey.OP_READ);
            } else {
                DraleRiaLog.debug(TAG, "initial mode is write");
                mSocketChannel.register(key.selector(), SelectionKey.OP_WRITE);
            }
        } catch (IOException | IllegalBlockingModeException e) {
            DraleRiaLog.error(TAG, "handleConnectable IOException or IllegalBlockingModeException");
            onSocketException(400);
        }
    }

    /**
     * One select pass. It returns early on zero ready keys so the caller can recheck interruption.
     * A key may be both readable and writable, and validity is rechecked before each handler
     * because an earlier handler may have closed the channel.
     */
    private void handleEvent() {
        try {
            if (mSelector == null) {
                DraleRiaLog.warn(TAG, "handleEvent mSelector is null");
                return;
            }

            int length = mSelector.select(SELECTOR_TIMEOUT);
            if (length == 0) {
                return;
            }

            Iterator<SelectionKey> iterator = mSelector.selectedKeys().iterator();
            while (iterator.hasNext()) {
                SelectionKey key = iterator.next();
                iterator.remove(); // 从set中移除本次需要处理的事件，也能避免重复处理事件
                if (key.isValid() && key.isAcceptable()) {
                    // 无须检查key，此处一定是server
                    handleAcceptable(key);
                }

                if (key.isValid() && key.isReadable()) {
                    handleReadable(key);
                }

                if (key.isValid() && key.isWritable()) {
                    handleWritable(key);
                }
            }
        } catch (IOException | ClosedSelectorException | IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "handle event IOException or ClosedSelectorException");
        }
    }

    private void handleReadable(SelectionKey key) {
        DraleRiaLog.debug(TAG, "handle readable");
        onRead(key);
    }

    /**
     * Body of the handler thread, run at background priority. It copies mHandlerThread into a
     * local before testing it, because closeHandlerThread may null the field from another thread
     * between the test and its use.
     */
    private void handleSelectorEvent() {
        if (mSelector == null) {
            DraleRiaLog.warn(TAG, "handleSelectorEvent channel selector is null");
            return;
        }

        DraleRiaLog.debug(TAG, "handleSelectorEvent enter");
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            Thread handlerThread = mHandlerThread;
            if (handlerThread == null || handlerThread.isInterrupted()) {
                return;
            }
            synchronized (mSelectorLock) {
                handleEvent();
            }
        }
    }

    /**
     * Sends one queued message per writable event. After the last message it switches to read. If
     * a message was added between the poll and that switch, it switches straight back to write so
     * the message is not left stranded.
     */
    private void handleWritable(SelectionKey key) {
        if (mWriteMessageQueue == null || mWriteMessageQueue.isEmpty()) {
            return;
        }

        String message = mWriteMessageQueue.poll();
        if (TextUtils.isEmpty(message)) {
            return;
        }

        onWrite(key, message);
        if (mWriteMessageQueue.isEmpty()) {
            DraleRiaLog.debug(TAG, "no message pending, switchToReadMode");
            switchToReadMode();
            if (!mWriteMessageQueue.isEmpty()) {
                switchToWriteMode();
            }
        }
    }

    /**
     * Builds a JSON object with "cmdId" and "port" and sends it as UTF-8 over the car connection,
     * telling the peer where to connect. Empty ids and non-positive ports are dropped.
     */
    private void notifyPortToRemoteDevice(String cmdId, int port) {
        if (TextUtils.isEmpty(cmdId) || port <= 0) {
            DraleRiaLog.warn(TAG, "invalid params");
            return;
        }

        JSONObject jsonObj = new JSONObject();
        jsonObj.put("cmdId", cmdId);
        jsonObj.put("port", port);
        String jsonString = jsonObj.toString();
        if (TextUtils.isEmpty(jsonString)) {
            return;
        }

        DraleRiaLog.debug(TAG, "notify port to remote device");
        ConnectionManager.getInstance().sendDataToCar(17, jsonString.getBytes(CommonUtil.UTF8));
    }

    /**
     * 读取4字节长度数据并转换为int
     *
     * @return int 读取到的长度值
     */
    private int readFourBytesData() {
        // Returns -1 when not connected. Otherwise it reads until four bytes arrive or the stream
        // ends, then converts the buffer's bytes to an int with CommonUtil.bytesToInt.
        if (mSocketChannel == null || !mSocketChannel.isConnected()) {
            DraleRiaLog.warn(TAG, "socket not connected");
            return -1;
        }

        ByteBuffer buffer = ByteBuffer.allocate(4);
        try {
            while (buffer.hasRemaining()) {
                if (mSocketChannel.read(buffer) < 0) {
                    break;
                }
            }
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "socket channel read data IOException");
        }

        return CommonUtil.bytesToInt(buffer.array());
    }

    /**
     * A new Thread is created only when the field is null; closeHandlerThread clears it, so each
     * initServer after a close starts a fresh thread.
     */
    private void startHandlerThread() {
        DraleRiaLog.debug(TAG, "init and start handler thread");
        if (mHandlerThread == null) {
            mHandlerThread = new Thread(BaseNioSocket.this::handleSelectorEvent, SELECTOR_EVENT_THREAD_NAME);
        }

        mHandlerThread.start();
    }

    /**
     * 写入4字节长度数据
     *
     * @param length 数据长度
     */
    private void writeFourBytesData(int length) {
        // The channel is non-blocking, so a write may take fewer than four bytes; the loop repeats
        // until the whole prefix is sent.
        if (mSocketChannel == null || !mSocketChannel.isConnected()) {
            DraleRiaLog.warn(TAG, "socket not connected");
            return;
        }

        ByteBuffer buffer = ByteBuffer.wrap(CommonUtil.intToBytes(length));
        try {
            while (buffer.hasRemaining()) {
                mSocketChannel.write(buffer);
            }
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "socket channel write data IOException");
        }
    }

    /**
     * Skips empty strings and any string equal to one still pending, so the same command queued
     * twice before it is sent goes out once.
     */
    protected void addWriteMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        if (mWriteMessageQueue.contains(message)) {
            return;
        }

        mWriteMessageQueue.add(message);
    }

    /**
     * The thread is stopped first so the loop no longer touches the selector, then the channels
     * are closed, then unsent messages are discarded.
     */
    protected void closeChannel() {
        DraleRiaLog.debug(TAG, "close channel");
        closeHandlerThread();
        closeSocketChannel();
        clearWriteMessages();
    }

    /**
     * Besides closing everything, this drops the command id and the queue itself.
     */
    protected void destroy() {
        DraleRiaLog.debug(TAG, "destroy");
        closeChannel();
        mPortCmdId = null;
        mWriteMessageQueue = null;
    }

    /**
     * Does nothing while the listening channel is open or a client is connected. If no port can be
     * bound, the selector and listener are closed and no port is announced. An IOException during
     * setup is reported to the subclass as 400.
     */
    public void initServer() {
        if ((mServerSocketChannel != null && mServerSocketChannel.isOpen())
                || (mSocketChannel != null && mSocketChannel.isConnected())) {
            DraleRiaLog.warn(TAG, "server already init");
            return;
        }

        DraleRiaLog.debug(TAG, "init server");
        try {
            mSelector = Selector.open();
            mServerSocketChannel = ServerSocketChannel.open();
            mServerSocketChannel.configureBlocking(false);
            mServerSocketChannel.register(mSelector, SelectionKey.OP_ACCEPT);
            int port = bindAvailablePort(mServerSocketChannel.socket());
            if (port <= 0) {
                DraleRiaLog.warn(TAG, "invalid port");
                mSelector.close();
                mServerSocketChannel.close();
                return;
            }

            notifyPortToRemoteDevice(mPortCmdId, port);
            startHandlerThread();
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "init server IOException");
            onSocketException(400);
            return;
        }

        DraleRiaLog.debug(TAG, "init server success");
    }

    /**
     * Returns null when not connected, an empty string for a length outside 1..MAX_READ_LENGTH -
     * 1 or an incompletely read payload, and otherwise the decoded payload.
     */
    public String readString() {
        if (mSocketChannel == null || !mSocketChannel.isConnected()) {
            DraleRiaLog.warn(TAG, "socket not connected");
            return null;
        }

        int length = readFourBytesData();
        DraleRiaLog.debug(TAG, "readString len : " + length);
        // Rejects zero, negative and too-large lengths before allocating; for example, a prefix of
        // 5 reads exactly five payload bytes.
        if (length <= 0 || length >= MAX_READ_LENGTH) {
            DraleRiaLog.warn(TAG, "read invalid length.");
            return EMPTY_STRING;
        }

        ByteBuffer buffer = ByteBuffer.allocate(length);
        try {
            while (buffer.hasRemaining()) {
                if (mSocketChannel.read(buffer) < 0) {
                    break;
                }
            }
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "socket channel read data IOException");
        }

        if (buffer.hasRemaining()) {
            DraleRiaLog.warn(TAG, "read incomplete data.");
            return EMPTY_STRING;
        }

        String data = new String(buffer.array(), StandardCharsets.UTF_8);
        buffer.clear();
        return data;
    }

    protected void setCanSwitchToReadMode(boolean canSwitchMode) {
        mCanSwitchMode.set(canSwitchMode);
    }

    /**
     * Needs a connected client. Registering again with the same selector replaces the key's
     * interest set with OP_READ alone, so writable events stop.
     */
    protected void switchToReadMode() {
        if (mSocketChannel == null || !mSocketChannel.isConnected()) {
            DraleRiaLog.warn(TAG, "socket is null or not connected");
            return;
        }

        if (!mCanSwitchMode.get()) {
            DraleRiaLog.warn(TAG, "is sending file now, cannot switch to read mode");
            return;
        }

        SelectionKey key = mSocketChannel.keyFor(mSelector);
        try {
            DraleRiaLog.debug(TAG, getClass().getSimpleName() + " switch to read mode");
            mSocketChannel.register(key.selector(), SelectionKey.OP_READ);
        } catch (ClosedChannelException e) {
            DraleRiaLog.error(TAG, "switchToReadMode ClosedChannelException");
        }
    }

    /**
     * Same as switchToReadMode but sets OP_WRITE, and it ignores mCanSwitchMode.
     */
    protected void switchToWriteMode() {
        if (mSocketChannel == null || !mSocketChannel.isConnected()) {
            DraleRiaLog.warn(TAG, "socket is null or not connected");
            return;
        }

        SelectionKey key = mSocketChannel.keyFor(mSelector);
        try {
            DraleRiaLog.debug(TAG, getClass().getSimpleName() + " switch to write mode");
            mSocketChannel.register(key.selector(), SelectionKey.OP_WRITE);
        } catch (ClosedChannelException e) {
            DraleRiaLog.error(TAG, "switchToWriteMode ClosedChannelException");
        }
    }

    /**
     * Writes a frame made of a four-byte prefix holding the UTF-8 byte count, followed by those
     * bytes; "é" has one char but a prefix of 2. Both parts loop until fully written on the
     * non-blocking channel, and IOExceptions are only logged.
     */
    public void writeString(String data) {
        if (TextUtils.isEmpty(data)) {
            DraleRiaLog.warn(TAG, "invalid params");
            return;
        }

        if (mSocketChannel == null || !mSocketChannel.isConnected()) {
            DraleRiaLog.warn(TAG, "socket not connected");
            return;
        }

        byte[] rawData = data.getBytes(StandardCharsets.UTF_8);
        int length = rawData.length;
        DraleRiaLog.debug(TAG, "writeString len : " + length);
        writeFourBytesData(length);
        // 写入字符串
        ByteBuffer buffer = ByteBuffer.wrap(rawData);
        try {
            while (buffer.hasRemaining()) {
                mSocketChannel.write(buffer);
            }
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "socket channel write data IOException");
        }
    }

    /**
     * Called on the selector thread for each readable event; implementations are expected to
     * consume a frame, for example through readString.
     */
    protected abstract void onRead(SelectionKey key);

    /**
     * Receives 400 when binding, setup or accept fails with an I/O error.
     */
    protected abstract void onSocketException(int statusCode);

    /**
     * Called on the selector thread with one message taken from the queue, which it must send
     * itself.
     */
    protected abstract void onWrite(SelectionKey key, String message);
}
