package app.cardata.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;

import com.huawei.draleria.R;
import com.huawei.hicar.services.StandInCarSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/**
 * The call data authorization dialog on the car's screen: the user leaves "don't show again" unchecked and
 * confirms, and the car may be sent call data.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallMetaDataAuthManagerTest {
    private final StandInCarSession car = new StandInCarSession();

    @After
    public void tearDown() {
        car.disconnect();
    }

    @Test
    public void confirmWithoutNotShowAgainAllowsCallData() {
        ShadowSettings.setCanDrawOverlays(true);
        car.connect();
        InCallMetaDataAuthManager.getInstance().checkAndShowDialog();
        StandInCarSession.idleLoopers();
        View confirm = StandInCarSession.carViewWithText("Media confirm");
        CheckBox notShowAgain = confirm.getRootView().findViewById(R.id.checkbox);
        if (notShowAgain.isChecked()) {
            notShowAgain.performClick();
        }
        assertFalse(InCallMetaDataAuthManager.getInstance().isCanSendMetadata());

        confirm.performClick();
        StandInCarSession.idleLoopers();
        assertTrue(InCallMetaDataAuthManager.getInstance().isCanSendMetadata());
    }
}
