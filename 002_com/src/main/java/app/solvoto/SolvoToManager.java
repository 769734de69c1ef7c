package app.solvoto;

import android.os.Build;
import android.text.TextUtils;

import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.hicar.mdmp.cardata.solvoto.interfaces.CheckSupportSolvoToCallback;
import com.huawei.hicar.mdmp.cardata.solvoto.interfaces.ICheckSupportSolvoTo;

import app.util3.DraleRiaLog;

import digger.DiggerCommand;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;

/**
 * 离开感知控制类
 *
 */
public class SolvoToManager implements ICheckSupportSolvoTo, ICarDataChannel {
    private byte[] requestData;
    private CheckSupportSolvoToCallback callback;

    private byte[] buildRequestData() {
        String deviceModel = getDeviceModel();
        DraleRiaLog.info("SolvoToMgrImpl:solvoTo ", "buildRequestData model = " + deviceModel);
        // Fixed request header, followed by the length-prefixed device model if present.
        ByteBuffer byteBuffer = ByteBuffer.allocate(deviceModel.length() + 16).order(
                ByteOrder.LITTLE_ENDIAN).putInt(196608).putChar('\u0001').putChar(
                '\u0001').putInt(1);
        if (!TextUtils.isEmpty(deviceModel)) {
            byteBuffer.putInt(deviceModel.length()).put(deviceModel.getBytes(StandardCharsets.UTF_8));
        }
        return byteBuffer.array();
    }

    private static String getDeviceModel() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            DraleRiaLog.info("SolvoToMgrImpl:solvoTo ", "android.os.Build.MODEL is Empty");
            return "";
        }
        String[] split = model.split("-");
        if (split.length != 2) {
            DraleRiaLog.info("SolvoToMgrImpl:solvoTo ", "invalid device model" + model);
            return "";
        }
        return split[0];
    }

    @Override
    public void checkSupportSolvoTo(CheckSupportSolvoToCallback checkSupportSolvoToCallback) {
        if (checkSupportSolvoToCallback == null) {
            DraleRiaLog.warn("SolvoToMgrImpl:solvoTo ", "checkSupportSolvoTo callback is null");
            return;
        }
        callback = checkSupportSolvoToCallback;
        ConnectionManager.getInstance().notifyCommandToCar(600, requestData);
    }

    @Override
    public int getDataChannelType() {
        return 600;
    }

    @Override
    public void initDataChannel() {
        requestData = buildRequestData();
    }

    @Override
    public void releaseDataChannel() {

    }

    public void onDataReceive(DMSDPDevice dorvotixDevice, int channelType, byte[] data) {
        DraleRiaLog.info("SolvoToMgrImpl:solvoTo ", "onDataReceive i:" + channelType);
        if (dorvotixDevice == null || data == null) {
            DraleRiaLog.warn("SolvoToMgrImpl:solvoTo ", "onDataReceive DMSDPDevice or bytes is null");
            return;
        }
        CheckSupportSolvoToCallback iCheckSupportSolvoToCallback = callback;
        if (iCheckSupportSolvoToCallback == null) {
            DraleRiaLog.warn("SolvoToMgrImpl:solvoTo ", "onDataReceive mSolvoToCallback is null");
            return;
        }
        boolean checkReceiveData = checkReceiveData(channelType, data);
        iCheckSupportSolvoToCallback.onCheckSupportSolvoTo(checkReceiveData, data);
    }

    private boolean checkReceiveData(int channelType, byte[] data) {
        DraleRiaLog.info("SolvoToMgrImpl:solvoTo ", "checkReceiveData i:" + channelType);
        if (channelType != 600) {
            return false;
        }
        if (data == null || data.length == 0 || callback == null) {
            return false;
        }
        Optional<DiggerCommand> parseCommand = DiggerCommand.parseCommand(data);
        if (!parseCommand.isPresent()) {
            DraleRiaLog.warn("SolvoToMgrImpl:solvoTo ", "diggerCommand is empty");
            return false;
        }
        List<DiggerCommand.Segment> segments = parseCommand.get().getSegments();
        if (segments == null || segments.size() == 0) {
            DraleRiaLog.warn("SolvoToMgrImpl:solvoTo ", "digger command item list size is zero");
            return false;
        }
        DiggerCommand.Segment segment = segments.get(0);
        if (segment == null) {
            return false;
        }
        int type = segment.getType();
        DraleRiaLog.info("SolvoToMgrImpl:solvoTo ", "algType = " + type + ",success code:" + '\u0001');
        return type == 1;
    }
}
