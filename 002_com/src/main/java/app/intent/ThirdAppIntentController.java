/*
 * A CardController that also serves as an IIntentController: it launches the package named by
 * AppConstants.THIRD_APP_PKG through MobileAppUtils and ignores requests to start the device AI.
 */
package app.intent;

import com.huawei.draleria.client.control.IIntentController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.constants.AppConstants;
import mobile.app.MobileAppUtils;

import client.control.CardController;

public class ThirdAppIntentController extends CardController implements IIntentController {

    public ThirdAppIntentController(IBaseControllerInitListener listener, ConstantUtils.CardType cardType) {
        super(listener, cardType);
    }

    @Override
    public void startThirdApp() {
        MobileAppUtils.startThirdApp(AppConstants.THIRD_APP_PKG);
    }

    @Override
    public void startDeviceAi(String deviceDeviceAiInfo) {
        //DO Nothing
    }
}
