package com.didi.drouter.loader.host;

import com.didi.drouter.store.b_2;
import com.huawei.draleria.base.router.ICommonPlatformRouterProvider;
import com.huawei.draleria.base.router.ICommonRouterProvider;
import com.huawei.draleria.base.router.IDeviceAiRouterProvider;
import com.huawei.draleria.base.router.IExternalAppRouterProvider;
import com.huawei.draleria.base.router.IHagRouterProvider;
import com.huawei.draleria.base.router.ILauncherRouterProvider;
import com.huawei.draleria.base.router.IMdmpRouterProvider;
import com.huawei.draleria.base.router.INavigationRouterProvider;
import com.huawei.draleria.base.router.IPerceptionRouterProvider;
import com.huawei.draleria.base.router.ISplitScreenRouterProvider;
import com.huawei.draleria.base.router.ISuperAppRouterProvider;
import com.huawei.draleria.base.router.ISystemUiRouterProvider;
import com.huawei.draleria.base.router.IThemeRouterProvider;
import com.huawei.draleria.base.router.IVoiceRouterProvider;
import com.huawei.draleria.settings.notice.NoticeLorveDorDialogActivity;

import app.router3.CommonRouterProxy;
import app.router3.DeviceAiRouterProxy;
import app.router3.ExternalAppRouterProxy;
import app.router3.HagRouterProxy;
import app.router3.LauncherRouterProxy;
import app.router3.MdmpRouterProxy;
import app.router3.MobileRouterProxy;
import app.router3.NavigationRouterProxy;
import app.router3.PerceptionRouterProxy;
import app.router3.PlatformRouterProxy;
import app.router3.SplitScreenRouterProxy;
import app.router3.SystemUiRouterProxy;
import app.router3.ThemeRouterProxy;
import app.router3.VoiceRouterProxy;

/**
 * The router table of the host app, which the router library's build step would generate: FentaViaHelper.init
 * loads it by name, and it registers the proxy that serves each router interface and the activity of each path.
 */
public class RouterLoader implements Runnable {
    @Override
    public void run() {
        b_2.registerService(ICommonRouterProvider.class, new CommonRouterProxy());
        b_2.registerService(IDeviceAiRouterProvider.class, new DeviceAiRouterProxy());
        b_2.registerService(IExternalAppRouterProvider.class, new ExternalAppRouterProxy());
        b_2.registerService(IHagRouterProvider.class, new HagRouterProxy());
        b_2.registerService(ILauncherRouterProvider.class, new LauncherRouterProxy());
        b_2.registerService(IMdmpRouterProvider.class, new MdmpRouterProxy());
        b_2.registerService(ISuperAppRouterProvider.class, new MobileRouterProxy());
        b_2.registerService(INavigationRouterProvider.class, new NavigationRouterProxy());
        b_2.registerService(IPerceptionRouterProvider.class, new PerceptionRouterProxy());
        b_2.registerService(ICommonPlatformRouterProvider.class, new PlatformRouterProxy());
        b_2.registerService(ISplitScreenRouterProvider.class, new SplitScreenRouterProxy());
        b_2.registerService(ISystemUiRouterProvider.class, new SystemUiRouterProxy());
        b_2.registerService(IThemeRouterProvider.class, new ThemeRouterProxy());
        b_2.registerService(IVoiceRouterProvider.class, new VoiceRouterProxy());
        b_2.registerRouter("/settings/noticefreewakeup", NoticeLorveDorDialogActivity.class);
    }
}
