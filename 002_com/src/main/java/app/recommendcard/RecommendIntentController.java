/*
 * Handles taps on the recommendation card. It records the click time, then opens a URI from a
 * string resource in the fast-app package as a new task.
 */
package app.recommendcard;

import android.content.Intent;
import android.net.Uri;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.client.control.IIntentController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import client.control.CardController;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

public class RecommendIntentController extends CardController implements IIntentController {
    private static final String TAG = "--module_RecommendService ControllerImpl ";

    public RecommendIntentController(IBaseControllerInitListener iBaseControllerInitListener, ConstantUtils.CardType cardType) {
        super(iBaseControllerInitListener, cardType);
    }

    @Override
    public void startThirdApp() {
        DraleRiaLog.info(TAG, "user click card.");
        // The timestamp is stored before launching, so it is recorded even when the launch does
        // not happen.
        DraleRiaSettings.getInstance().putLong("preference_last_click_time", System.currentTimeMillis());
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setPackage("com.huawei.fastapp");
        intent.setData(Uri.parse(CarApplication.getAppContext().getResources().getString(R.string.recommend_service_intent_pkg)));
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    @Override
    public void startDeviceAi(String cardId) {
    }
}
