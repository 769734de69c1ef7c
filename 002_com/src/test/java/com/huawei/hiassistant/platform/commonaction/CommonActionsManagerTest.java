package com.huawei.hiassistant.platform.commonaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.hicar.voicemodule.action.AppDirectiveGroup;
import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hiassistant.platform.base.util.IAssistantConfig;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.deeplink.DeeplinkActionGroup;
import com.huawei.hiassistant.platform.commonaction.abilityaction.commonaction.omt.OmtActionGroup;
import com.huawei.hiassistant.platform.commonaction.payload.command.Deeplink;
import com.huawei.hiassistant.platform.framework.intentionexecutor.AllActionsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;


/**
 * The platform finds its own command actions by name, the app's actions replacing those of the same name,
 * and the platform's Command.Deeplink action opens the app's page at the link it names. A link that no installed app opens sends the user to the
 * app market's search for the app; a link without its app is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonActionsManagerTest {
    @Test
    public void deeplinkCommandOpensTheLinkInTheNamedApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IAssistantConfig.getInstance().setAppContext(app);
        AllActionsManager actionsManager = new AllActionsManager();
        actionsManager.initActionManagers();

        // The app's own actions (VoiceDirectiveManager) replace the platform's of the same name.
        assertEquals(OmtActionGroup.class, actionsManager.getActionMethods().get("Command.Omt").getDeclaringClass());
        assertEquals(AppDirectiveGroup.class,
                actionsManager.getActionMethods().get("Command.Deeplink").getDeclaringClass());

        Deeplink deeplink = GsonUtils.toBean(
                "{\"url\":\"geo:0,0?q=parking\",\"packageName\":\"com.example.maps\",\"appName\":\"Maps\"}",
                Deeplink.class);
        assertEquals(8, new DeeplinkActionGroup().processDeeplink(deeplink));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("geo:0,0?q=parking", started.getDataString());
        assertEquals("com.example.maps", started.getPackage());
    }

    @Test
    public void deeplinkThatNoAppOpensSearchesTheMarketAndOneWithoutAppIsRefused() {
        Application app = RuntimeEnvironment.getApplication();
        IAssistantConfig.getInstance().setAppContext(app);
        shadowOf(app).checkActivities(true);
        ComponentName market = new ComponentName("com.huawei.appmarket", "com.huawei.appmarket.SearchActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(market);
        IntentFilter search = new IntentFilter("com.huawei.appmarket.appmarket.intent.action.SearchActivity");
        search.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(market, search);

        Deeplink deeplink = GsonUtils.toBean(
                "{\"url\":\"geo:0,0?q=parking\",\"packageName\":\"com.example.maps\",\"appName\":\"Maps\"}",
                Deeplink.class);
        assertEquals(16, new DeeplinkActionGroup().processDeeplink(deeplink));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.huawei.appmarket", started.getPackage());
        assertEquals("Maps", started.getStringExtra("keyWord"));

        Deeplink noApp = GsonUtils.toBean("{\"url\":\"geo:0,0?q=parking\"}", Deeplink.class);
        assertEquals(18, new DeeplinkActionGroup().processDeeplink(noApp));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
