package app.display5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemProperties;

import app.capability.callback.ResponseCallback2;

import capability.CapabilityCenter;

import com.huawei.draleria.ecoservices.opencapability.client.CapabilityEnum;
import com.huawei.draleria.ecoservices.opencapability.response.CapabilityResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplayManager;

/**
 * An external app asks the car display capability for the car screen's geometry: the answer holds the screen
 * size and the status bar height under the keys the app reads.
 */
@RunWith(RobolectricTestRunner.class)
public class CarDisplayClientTest {
    @Test
    @SuppressWarnings("unchecked")
    public void displayInfoQueryAnswersSizeAndStatusBarHeight() {
        RuntimeEnvironment.getApplication();
        // The platform casts the car's screen as a display of its own and names it in this property.
        int carDisplayId = ShadowDisplayManager.addDisplay("w1920dp-h720dp");
        SystemProperties.set("hw.pc.casting.displayid", String.valueOf(carDisplayId));
        Bundle[] answer = new Bundle[1];
        ResponseCallback2<CapabilityResponse> callback = new ResponseCallback2<CapabilityResponse>(
                "com.example.carapp", "1", "10.0.0.1") {
            @Override
            public void accept(Bundle bundle) {
                answer[0] = bundle;
            }
        };

        CapabilityCenter.getInstance().getClient(CapabilityEnum.CAR_DISPLAY).get()
                .query(new DisplayRequest(), callback);

        assertEquals(0, answer[0].getInt("errorCode", -1));
        assertTrue(answer[0].getInt("widthPixels") > 0);
        assertTrue(answer[0].containsKey("statusBarHeightPixels"));
    }
}
