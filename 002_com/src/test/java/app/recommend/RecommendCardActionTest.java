package app.recommend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.provider.Settings;

import app.location.LocationManager2;
import app.rule.engine.ActionConfig;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.huawei.draleria.ruleengine.actions.clients.ActionClientEnum;
import com.huawei.draleria.ruleengine.actions.clients.RuleActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * A rule asks for a card of hotels nearby: when the location client finds no location, the action reports a
 * failure and no card is asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendCardActionTest {
    @Test
    public void nearbyCardWithoutALocationFails() throws Exception {
        Settings.Secure.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
            Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        RecommendCardAction action = new RecommendCardAction();
        List<Bundle> cards = new CopyOnWriteArrayList<>();
        action.addListener(new RuleActionListener() {
            @Override
            public void onActionExecute(Bundle bundle) {
                cards.add(bundle);
            }

            @Override
            public ActionClientEnum getActionType() {
                return ActionClientEnum.RECOMMEND_CARD_CLIENT;
            }
        });
        ActionConfig nearby = new Gson().fromJson("{\"actionId\":\"recommend_card_action_client\",\"input\":\"nearby\"}",
            ActionConfig.class);
        LocationManager2 locations = LocationManager2.getInstance();
        List<?> waiting = ReflectionHelpers.getField(locations, "batterySavingCallbacks");

        // The rule engine runs its actions on its task pool; the location client answers later, with no fix.
        CompletableFuture<Boolean> executed = CompletableFuture.supplyAsync(() -> action.executeAction("rule1", nearby));
        while (!executed.isDone() && waiting.isEmpty()) {
            Thread.sleep(10);
        }
        AMapLocation noFix = new AMapLocation("");
        noFix.setErrorCode(12);
        AMapLocationListener client = ReflectionHelpers.getField(locations, "batterySavingListener");
        client.onLocationChanged(noFix);

        assertFalse(executed.get(5, TimeUnit.SECONDS));
        assertTrue(cards.isEmpty());
    }
}
