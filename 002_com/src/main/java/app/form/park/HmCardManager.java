/*
 * Sends the current parking record, or its removal, to the form service through one
 * FormAbilityConnector. Both send methods check ParkInfoManager first: sendParkInfo falls back to
 * sendParkInfoDeleted when there is no record, and sendParkInfoDeleted does nothing while a record
 * exists. Delivery goes through runWhenConnected, which calls at once when bound and otherwise
 * queues the call and starts a bind.
 */
package app.form.park;

import android.os.Bundle;

import app.park.ParkInfoManager;
import app.park.ParkUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.services.provider.ParkInfo;

import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;

/**
 * HM card manager
 */

public class HmCardManager {
    private static HmCardManager hmCardManager;
    private FormAbilityConnector connector;

    private HmCardManager() {
        connector = new FormAbilityConnector();
    }

    /**
     * Synchronized lazy singleton, so all sends share one connector and its queue.
     */
    public static synchronized HmCardManager getInstance() {
        if (hmCardManager == null) {
            hmCardManager = new HmCardManager();
        }
        return hmCardManager;
    }

    /**
     * Send park card information
     */
    public void sendParkInfo() {
        DraleRiaLog.debug("HmCardManager ", "onParkInfoChanged: ");
        ParkInfo parkInfo = ParkInfoManager.getInstance().getCurrentParkInfo();
        if (parkInfo == null) {
            sendParkInfoDeleted();
            DraleRiaLog.warn("HmCardManager ", "onParkInfoChanged:parkInfo is null");
            return;
        }

        Bundle parkTextInfo = new Bundle();
        parkTextInfo.putLong("park_time", parkInfo.getParkTime());
        parkTextInfo.putString("park_location",
                ParkUtils.getLocationText(parkInfo, true));
        // The picture is loaded at the parking_picture_width dimension and converted to bytes now,
        // and the lambda captures it together with the text bundle.
        byte[] picture = CommonUtil.bitmapToBytes(
                ParkUtils.loadParkPicture(parkInfo, CarApplication.getAppContext()
                        .getResources().getDimensionPixelSize(
                                com.huawei.hicar.base.R.dimen.parking_picture_width)));
        // 如果ability断连，则重连，重连成功后，发送停车信息
        runWhenConnected(() -> forwardParkInfo(parkTextInfo, picture));
    }

    /**
     * Send park delete information
     */
    public void sendParkInfoDeleted() {
        DraleRiaLog.debug("HmCardManager ", "notifyParkInfoDeleted: ");
        ParkInfo parkInfo = ParkInfoManager.getInstance().getCurrentParkInfo();
        if (parkInfo != null) {
            DraleRiaLog.warn("HmCardManager ", "notifyParkInfoDeleted : parkInfo is not null");
            return;
        }
        // 如果ability断连，则重连，重连成功后，发送清除停车信息
        runWhenConnected(this::forwardParkInfoDeleted);
    }

    /**
     * The request is posted before connect, so it is in the queue when onServiceConnected drains
     * it. The connector unbinds after each drain, so a later send usually starts a new bind.
     */
    private void runWhenConnected(Runnable runnable) {
        if (connector.isConnected()) {
            runnable.run();
            return;
        }
        // 未连接时先缓存请求，再发起连接
        connector.postRequest(runnable);
        connector.connect();
    }

    private void forwardParkInfo(Bundle parkTextInfo, byte[] picture) {
        connector.notifyParkInfoChanged(parkTextInfo, picture);
    }

    private void forwardParkInfoDeleted() {
        connector.notifyParkInfoCleared();
    }

    /**
     * 断开ability
     */
    public void disconnect() {
        connector.disconnect();
    }
}
