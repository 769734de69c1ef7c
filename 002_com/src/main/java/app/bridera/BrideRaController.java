package app.bridera;

import android.content.Context;

import com.huawei.draleria.client.control.bridera.IBrideRaController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.mdmp.ConnectionManager;

import app.util3.DraleRiaLog;

import client.control.CardController;

import mobile.app.MobileAppUtils;

/**
 * Controller of the car connection card: disconnects the car the phone is projecting to, or opens
 * the scanner to connect a car by its QR code.
 */
public class BrideRaController extends CardController implements IBrideRaController {
    private static final String TAG = "BrideRaController ";

    private static final String SCANNER_PACKAGE = "com.huawei.scanner";

    public BrideRaController(IBaseControllerInitListener listener, ConstantUtils.CardType cardType) {
        super(listener, cardType);
    }

    @Override
    public void disconnectCurrentCar(Context context) {
        DraleRiaLog.info(TAG, "disconnectCurrentCar");
        // Marked as the user's own disconnect, so no reconnect follows.
        CommonUtil.setUserActiveDisconnect();
        ConnectionManager.getInstance().notifyDisconnectCurrentDevice();
    }

    @Override
    public void startQrScan(Context context) {
        DraleRiaLog.info(TAG, "startQrScan");
        MobileAppUtils.launchPackage(SCANNER_PACKAGE);
    }
}
