/*
 * Applies resource type 4 to a package each time a ServiceBindEvent arrives, while registered
 * between init and destroy.
 */
package resource.client;

import android.text.TextUtils;

import com.huawei.hicar.common.app.powerkit.client.AbstractResourceClient;

import app.util3.DraleRiaLog;

import car.power.PowerKitManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.huawei.hicar.common.CommonUtil;

/**
 * 第三方服务资源客户端
 */
public class ThirdPartyServiceResourceClient extends AbstractResourceClient {
    private CommonUtil.EventRegistrar eventRegistry = new CommonUtil.EventRegistrar();

    public ThirdPartyServiceResourceClient(PowerKitManager.PowerKitFacade facade) {
        super(facade);
    }

    @Override
    public void init() {
        this.eventRegistry.register(this);
    }

    @Override
    public void destroy() {
        this.eventRegistry.unregister(this);
    }

    /**
     * Runs on a background thread. Null events and empty package names are dropped, and because no
     * package is tracked, a repeated bind applies again each time.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onServiceBind(ServiceBindEvent event) {
        if (event == null) {
            return;
        }
        String packageName = event.getPackageName();
        DraleRiaLog.debug("ThirdPartyServiceResourceClient ", "onServiceBind: " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        applyResource(packageName, 4);
    }

    /**
     * Carries one package name, set in the constructor and only read after that.
     */
    public static class ServiceBindEvent {
        private String packageName;

        public ServiceBindEvent(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return this.packageName;
        }
    }
}
