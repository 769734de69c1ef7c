/*
 * Exposes the map card window capability to external apps. converParams turns an incoming Bundle
 * into a CardWindowRequest, and the request then goes to post for commands that change the card
 * window or to query for reading its data. Both paths use the MapFreeFormCardManager singleton and
 * answer through the callback. The answer is an ErrorResponse with a code and message, or a
 * CardWindowResponse for a successful query. No resources are held, so the init and destroy hooks
 * are empty.
 */
package app.cardwindow;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.ecoservices.opencapability.client.AbstractCapabilityClient;
import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;

import app.capability.callback.ErrorResponse;
import app.capability.callback.ResponseCallback2;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 车机端该类继承了AbstractCapabilityClient是卡片服务管理类。
 *
 */
public class CardWindowClient extends AbstractCapabilityClient<ErrorResponse, CardWindowRequest> {
    @Override
    public CapabilityEnum getCapability() {
        return CapabilityEnum.MAP_CARD_WINDOW;
    }

    @Override
    public ThirdPermissionEnum getPermission() {
        return ThirdPermissionEnum.CARD_WINDOW_CAPABILITY_PERMISSION;
    }

    @Override
    public boolean isInnerClient() {
        return false;
    }

    @Override
    public void initResource() {
    }

    @Override
    public void destroyResource() {
    }

    @Override
    public CardWindowRequest converParams(Bundle bundle) {
        CardWindowRequest request = new CardWindowRequest();
        // initRequest reads the method name and, only for a status notification, the shown flag.
        request.initRequest(bundle);
        return request;
    }

    @Override
    public void post(CardWindowRequest request, ResponseCallback2<CapabilityResponse> callback, String packageName) {
        // All three arguments are required; if any is missing the method logs and returns without
        // calling the callback.
        if (request == null || callback == null || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("CardWindowClient ", "request or callback null");
            return;
        }
        // A request holds one method name, so only one branch runs: notification is checked first,
        // then full screen, and any other or missing name falls to the 401 "car not support"
        // reply.
        if (request.isNotifyActivityStatus()) {
            DraleRiaLog.info("CardWindowClient ", "notify app activity status");
            boolean isShow = request.isActivityShown();
            MapFreeFormCardManager.getInstance().onCardWindowShow(packageName, isShow);
            callback.onResponse(new ErrorResponse(0, "success"));
        } else if (request.isChangeToFullScreen()) {
            DraleRiaLog.info("CardWindowClient ", "app request to change to full screen : " + packageName);
            Optional<AppInfo> optional = CarDefaultAppManager.getInstance().getAppByPackageName(packageName);
            AppInfo app = optional.orElse(null);
            // An app unknown to the default app manager cannot be shown full screen, so it gets
            // the same 401 reply as an unsupported command.
            if (app == null) {
                DraleRiaLog.warn("CardWindowClient ", "app not found : " + packageName);
                callback.onResponse(new ErrorResponse(401, "car not support"));
                return;
            }
            // If the app has no intent, null is passed on to showFreeForm.
            MapFreeFormCardManager.getInstance()
                    .showFreeForm(true, app.getIntent().orElse(null));
            callback.onResponse(new ErrorResponse(0, "success"));
        } else {
            callback.onResponse(new ErrorResponse(401, "car not support"));
        }
    }

    @Override
    public void query(CardWindowRequest request, ResponseCallback2<CapabilityResponse> callback) {
        if (request == null || callback == null) {
            DraleRiaLog.warn("CardWindowClient ", "params or callback null");
            return;
        }
        // query serves only queryCardWindowInfo; any other method, for example changeToFullScreen,
        // gets code 500.
        if (!request.isQueryCardWindowInfo()) {
            DraleRiaLog.warn("CardWindowClient ", "query cmd not query card window info!");
            callback.onResponse(
                    new ErrorResponse(500, "params is error"));
            return;
        }
        // The card data is looked up for the package reported by the callback, not for one carried
        // in the request.
        Bundle resultBundle = MapFreeFormCardManager.getInstance().getCardBundle(callback.getPackageName());
        // Floating window support and a non-empty card bundle are both needed; if either is
        // missing the reply is 401.
        if (!MapFreeFormCardManager.getInstance().isFloatSupported() || BundleUtils2.isEmpty(resultBundle)) {
            callback.onResponse(new ErrorResponse(401, "car not support"));
            return;
        }
        CapabilityResponse response = new CardWindowResponse(resultBundle);
        callback.onResponse(response);
    }
}
