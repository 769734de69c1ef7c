/*
 * Reads a log stream from a socket and writes its decrypted contents to a file sink chosen by log
 * type. The stream is a series of packages, each an 8-byte head (a 4-byte flag, then a 4-byte
 * length) followed by an encrypted body of that length, which MsgCryptTool unpacks. startReceive
 * appends each read to buf and drives a phase machine, using phase, length, flag, leftHead and
 * leftBody to join heads and bodies that were split across reads. An end flag, a bad head, the
 * size cap or a cleared receiving mark ends reception.
 */
package securechannel;

import app.log.file.BaseFileOperate;
import app.log.file.FileOperateFactory;
import app.log.file.ZipOperateTool;
import app.socketlog.DataSocketManager;
import app.util3.DraleRiaLog;

import com.huawei.hicar.mdmp.datasocket.enums.LogType;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import com.huawei.hicar.common.CommonUtil;

/**
 * unpack Tlv package
 */
public class TlvUnpackTool {
    private static final String TAG = "TlvUnpackTool ";
    private static final int MIN_VALUE = 0;
    /**
     * 53 * 60 = 3180 bytes per socket read. buf is twice that size (6360), leaving room for
     * carried-over bytes plus a full read.
     */
    private static final int BUF_SIZE = 53 * 60;
    /**
     * Head flags: 2 marks a log body, 4 a file name body and 3 the end of the stream. readFlag
     * ends receiving on any other value.
     */
    private static final int FLAG_INFO_END = 3;
    private static final int FLAG_LOG = 2;
    private static final int FLAG_FILE_NAME = 4;
    /**
     * Size of one head: a 4-byte flag plus a 4-byte length.
     */
    private static final int LOG_BUF_MIN = 8;
    private static final int HEAD_FIELD_LENGTH = 4;
    /**
     * Largest accepted body length. A larger or a negative value ends receiving.
     */
    private static final int MAX_PACKAGE_LENGTH = 1060;
    private static final int IV_LENGTH = 12;
    private static final int GCM_TAG_BYTES = 16;
    /**
     * Cap of 40 MiB on bytes received since the last reset. Once it is reached, pending bytes are
     * skipped and startReceive returns.
     */
    private static final int LOG_MAX_SIZE = 40 * 1024 * 1024;
    private static final int BUF_LENGTH = 6360;
    /**
     * Phase 0 expects a head at bufPos. Phase 1 means 1 to 7 head bytes are parked in leftHead.
     * Phase 2 means a partial body is parked in leftBody and length counts its missing bytes.
     * Phase 3 means a full head ended the last buffer and its body starts at the next read.
     */
    private static final int MAGIC_HEAD = 0;
    private static final int MAGIC_BODY = 1;
    private static final int MAGIC_REST = 2;
    private static final int MAGIC_LEFT = 3;

    private Socket socket;

    private int phase = MAGIC_HEAD;

    /**
     * Body length of the current package. While phase is 2, it holds only the number of bytes
     * still missing.
     */
    private int length = MIN_VALUE;

    private int flag;

    private byte[] recvBuf;

    private byte[] buf;

    /**
     * bufLen counts the valid bytes in buf, and bufPos is the next unread index. startReceive sets
     * bufPos to 0 on every read.
     */
    private int bufLen = MIN_VALUE;

    private int bufPos = MIN_VALUE;

    private InputStream inputStream;

    /**
     * Compared against LOG_MAX_SIZE after each processed buffer.
     */
    private long totalReceived;

    private byte[] leftHead = null;

    private byte[] leftBody = null;

    private BaseFileOperate sink;

    private MsgCryptTool cryptTool;

    private LogType logType = LogType.HILOG;

    /**
     * A single MsgCryptTool decrypts every package on this socket, and the sink is created from
     * the log type before reset runs.
     */
    public TlvUnpackTool(Socket socket, LogType type, MsgCryptTool tool) {
        this.socket = socket;
        this.logType = type;
        sink = FileOperateFactory.create(logType);
        this.cryptTool = tool;
        reset();
    }

    /**
     * Called from the head readers on an end flag, a bad flag or a bad length, and from
     * startReceive's finally block. Because reset drops any parked head or body bytes, a partly
     * received package is lost.
     */
    private void finishReceive() {
        DraleRiaLog.info(TAG, logType.toString() + " receive end, receive data = " + totalReceived);
        reset();
        notifyReceive(false);
        sink.closeStream();
        if (logType == LogType.HIEVENT && (sink instanceof ZipOperateTool)) {
            DraleRiaLog.info(TAG, "notify hiview");
            ((ZipOperateTool) sink).removeEmptyFiles();
        }
        DataSocketManager.getInstance().startReceiving(logType);
    }

    /**
     * Reads the 4-byte length at lengthOffset. A value above 1060 or below 0 ends receiving and
     * yields 0, which processBuffer's loop treats as nothing to consume.
     */
    private int readLength(byte[] leftBuf, int lengthOffset) {
        if (leftBuf.length <= lengthOffset) {
            DraleRiaLog.error(TAG, "length offset bigger than buf max");
            return MIN_VALUE;
        }
        byte[] lengthBuf = new byte[HEAD_FIELD_LENGTH];
        System.arraycopy(leftBuf, lengthOffset, lengthBuf, MIN_VALUE, HEAD_FIELD_LENGTH);
        int length = CommonUtil.bytesToInt(lengthBuf);
        if (length > MAX_PACKAGE_LENGTH || length < MIN_VALUE) {
            DraleRiaLog.warn(TAG, "bad package length, data length = " + length);
            finishReceive();
            return MIN_VALUE;
        }
        return length;
    }

    /**
     * A bad flag ends receiving and reports 3, which processBuffer does not dispatch. The end flag
     * also triggers finishReceive before it is returned.
     */
    private int readFlag(byte[] leftBuf, int flagOffset) {
        if (leftBuf.length <= flagOffset) {
            DraleRiaLog.warn(TAG, "flag offset bigger than buf max");
            return MIN_VALUE;
        }
        byte[] flagBuf = new byte[HEAD_FIELD_LENGTH];
        System.arraycopy(leftBuf, flagOffset, flagBuf, MIN_VALUE, HEAD_FIELD_LENGTH);
        int flag = CommonUtil.bytesToInt(flagBuf);
        if (flag != FLAG_INFO_END && flag != FLAG_LOG && flag != FLAG_FILE_NAME) {
            DraleRiaLog.warn(TAG, "bad flag = " + flag);
            finishReceive();
            return FLAG_INFO_END;
        }
        if (flag == FLAG_INFO_END) {
            DraleRiaLog.info(TAG, "get log end flag");
            finishReceive();
        }
        return flag;
    }

    /**
     * Consumes each complete package in buf starting at the current head. Example: with bufLen 100
     * and a head at 0 giving length 60, bufPos is 8, the body ends at 68 and 32 bytes remain, so
     * the next head is read at 68 and its body starts at 76.
     */
    private void processBuffer() {
        while (length <= bufLen - bufPos && length != 0) {
            switch (flag) {
                case FLAG_FILE_NAME:
                case FLAG_LOG:
                    decryptAndDispatch(buf, bufPos, length);
                    break;
                // Any other flag, such as the end flag, stops processing with bufPos at the start
                // of that body.
                default:
                    return;
            }
            bufPos += length;
            if (bufLen - bufPos == 0) {
                phase = MAGIC_HEAD;
                flag = MIN_VALUE;
                break;
            }
            // A tail of 1 to 7 bytes is too short for a head, so it is parked and put back in
            // front of the next read.
            if (bufLen - bufPos < LOG_BUF_MIN && bufLen - bufPos > 0) {
                DraleRiaLog.info(TAG, "head left");
                phase = MAGIC_BODY;
                leftHead = new byte[bufLen - bufPos];
                System.arraycopy(buf, bufPos, leftHead, MIN_VALUE, bufLen - bufPos);
                break;
            } else {
                readHead();
            }
        }
    }

    /**
     * Handles a head that ends exactly at the end of buf. Its body has not arrived yet, so phase 3
     * makes the next read decrypt from index 0.
     */
    private void checkLeftHead() {
        if (bufLen - bufPos == MIN_VALUE && flag != MIN_VALUE && length > MIN_VALUE){
            if (!isEnabled()) {
                return;
            }
            DraleRiaLog.info(TAG, "left com head");
            phase = MAGIC_LEFT;
        }
    }

    private void readHead() {
        flag = readFlag(buf, bufPos);
        length = readLength(buf, bufPos + HEAD_FIELD_LENGTH);
        // bufPos moves past the full 8 bytes even when one of the readers has ended receiving.
        bufPos += LOG_BUF_MIN;
    }

    /**
     * Runs after bufLen already includes the new read. Adding the fragment length makes bufLen -
     * validLength equal the index just past the fragment, which is where startReceive copies the
     * new bytes.
     */
    private void restoreHeadLeft() {
        if (phase == MAGIC_BODY && this.leftHead != null) {
            DraleRiaLog.info(TAG, "head left");
            System.arraycopy(leftHead, MIN_VALUE, buf, MIN_VALUE, leftHead.length);
            phase = MAGIC_HEAD;
            bufLen += leftHead.length;
            leftHead = null;
        }
    }

    /**
     * When some body bytes remain but fewer than the announced length, copies them into a leftBody
     * sized for the whole package and keeps only the missing count in length. Example: length 500
     * with 200 bytes left stores those 200 bytes and sets length to 300.
     */
    private void collectBody() {
        if (phase != MAGIC_BODY && bufLen - bufPos > 0) {
            if (!isEnabled()) {
                return;
            }
            if (length <= bufLen - bufPos) {
                DraleRiaLog.warn(TAG, "bad body length, data length = " + length);
                return;
            }
            leftBody = new byte[length];
            System.arraycopy(buf, bufPos, leftBody, MIN_VALUE, bufLen - bufPos);
            length -= (bufLen - bufPos);
            phase = MAGIC_REST;
        }
    }

    /**
     * With a parked body, the first length bytes of buf complete it at offset leftBody.length -
     * length. Example: a 500-byte leftBody with length 300 receives buf[0..300] at index 200. In
     * phase 3 the body starts at buf[0].
     */
    private void consumeBody() {
        if (leftBody != null) {
            System.arraycopy(buf, MIN_VALUE, leftBody, leftBody.length - length, length);
            decryptAndDispatch(leftBody, MIN_VALUE, leftBody.length);
            leftBody = null;
        } else {
            decryptAndDispatch(buf, MIN_VALUE, length);
        }
        bufPos += length;
        phase = MAGIC_HEAD;
        // A tail shorter than a head is moved to the front so the next read appends after it. A
        // longer tail is parsed by startReceive in the same pass.
        if (bufLen - bufPos < LOG_BUF_MIN) {
            System.arraycopy(buf, bufPos, buf, MIN_VALUE, bufLen - bufPos);
            bufLen = bufLen - bufPos;
        }
    }

    /**
     * Replaces the arrays, so bytes left over from an ended stream are never parsed. bufPos is set
     * by startReceive on each read.
     */
    private void reset() {
        this.recvBuf = new byte[BUF_SIZE];
        this.phase = MAGIC_HEAD;
        this.length = MIN_VALUE;
        this.flag = MIN_VALUE;
        this.bufLen = MIN_VALUE;
        this.buf = new byte[BUF_LENGTH];
        this.leftHead = null;
        this.leftBody = null;
        this.totalReceived = 0;
    }

    /**
     * Discards only the bytes that available() reports as readable without blocking. Bytes that
     * arrive later stay on the stream.
     */
    private void skipRest() {
        if (inputStream == null) {
            return;
        }
        try {
            int restLength = inputStream.available();
            if (restLength == 0) {
                return;
            }
            DraleRiaLog.info(TAG, "rest length = " + restLength + ",skip length = "
                    + inputStream.skip(restLength));
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "skip error");
        }
    }

    /**
     * Returns count on success and 0 on any failure; callers advance past the whole package
     * either way.
     */
    private int decryptAndDispatch(byte[] input, int offset, int count) {
        if (input == null || offset < MIN_VALUE || count <= MIN_VALUE) {
            DraleRiaLog.warn(TAG, "content is error");
            return MIN_VALUE;
        }
        if (this.cryptTool == null) {
            DraleRiaLog.warn(TAG, "crypt tool is null");
            return MIN_VALUE;
        }

        // Copied into its own array because unpack expects an array that holds exactly one
        // package.
        byte[] finalInput = new byte[count];
        System.arraycopy(input, offset, finalInput, MIN_VALUE, count);
        byte[] decryptContent = this.cryptTool.unpack(finalInput);
        // On success the plaintext is count minus 28 bytes, so a 1060-byte package yields 1032
        // bytes to write.
        if (decryptContent == null || decryptContent.length == 0) {
            DraleRiaLog.info(TAG, "decrypt fail");
            return MIN_VALUE;
        }
        // For event logs written to a zip sink, a file name package is passed to setFileName
        // instead of being written as data.
        if (this.flag == FLAG_FILE_NAME && this.logType == LogType.HIEVENT
            && (sink instanceof ZipOperateTool)) {
            ((ZipOperateTool) this.sink).setFileName(CommonUtil.bytesToString(decryptContent).get());
            return count;
        }
        // plain length is the package length without IV and GCM tag
        sink.writeData(decryptContent, MIN_VALUE,
            count - IV_LENGTH - GCM_TAG_BYTES);
        return count;
    }

    /**
     * Blocks on the socket until end of stream, an IO error or a stop condition. Each read is
     * appended to buf after any carried head fragment, a pending body is completed first, and then
     * every complete package in the buffer is handled in one pass.
     */
    public void startReceive() {
        if (socket == null || !socket.isConnected()) {
            return;
        }
        try {
            DraleRiaLog.info(TAG, logType.toString() + " start receive");
            sink.checkFiles();
            inputStream = socket.getInputStream();
            int validLength;
            while ((validLength = inputStream.read(recvBuf)) != -1) {
                totalReceived += validLength;
                notifyReceive(true);
                this.bufPos = 0;
                this.bufLen += validLength;
                restoreHeadLeft();
                System.arraycopy(recvBuf, 0, buf, bufLen - validLength, validLength);
                // If the bytes gathered so far are still short of length, buf keeps them and the
                // next read appends more before consumeBody runs.
                if (phase == MAGIC_REST || phase == MAGIC_LEFT) {
                    if (length > 0) {
                        if (bufLen - bufPos < length) {
                            continue;
                        }
                        consumeBody();
                    }
                }
                // Fewer than 8 unread bytes cannot hold a head, so they wait in buf for the next
                // read.
                if (bufLen - bufPos >= LOG_BUF_MIN) {
                    if (phase != MAGIC_HEAD) {
                        continue;
                    }
                    readHead();
                    processBuffer();
                    checkLeftHead();
                    collectBody();
                    // buf is replaced after each pass. Any bytes still needed were already parked
                    // in leftHead or leftBody by the steps above.
                    this.buf = new byte[BUF_LENGTH];
                    this.bufLen = 0;
                    // Stops once this log type is no longer marked as receiving or 40 MiB have
                    // been read, and skips whatever is already pending.
                    if (isEnabled() && totalReceived < LOG_MAX_SIZE) {
                        continue;
                    }
                    skipRest();
                    return;
                }
            }
            skipRest();
        } catch (IOException e) {
            DraleRiaLog.error(TAG, "receive io error");
        } finally {
            // finishReceive runs only while the type is still marked as receiving, because the
            // head readers may already have called it.
            if (isEnabled()) {
                finishReceive();
            }
        }
    }

    private boolean isEnabled() {
        return DataSocketManager.getInstance().isReceiving(this.logType);
    }

    private void notifyReceive(boolean isReceiving) {
        DataSocketManager.getInstance().setReceiving(isReceiving, this.logType);
    }

    public BaseFileOperate getSink() {
        return this.sink;
    }
}
