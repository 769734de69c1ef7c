/*
 * A voice-intent controller built on CardController. The constructor passes the init listener and
 * card type to the parent, and startDeviceAi forwards its parameter string to a private handler.
 */
package app.intent2;

import client.control.CardController;

import com.huawei.draleria.client.control.IIntentController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.mobile.utils.ConstantUtils;

/**
* Functional Description
* Desc: 智能语音控制管理类
*
*/
public class CarIntentController extends CardController implements IIntentController {
    public CarIntentController(IBaseControllerInitListener listener, ConstantUtils.CardType cardType) {
        super(listener, cardType);
    }

    @Override
    public void startDeviceAi(String params) {
        handleDeviceAi(params);
    }

    private void handleDeviceAi(String params) {
    }

    @Override
    public void startThirdApp() {
    }
}
