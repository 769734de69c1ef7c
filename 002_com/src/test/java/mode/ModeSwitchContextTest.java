package mode;

import static org.junit.Assert.assertEquals;

import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The mode of the program follows the car and the phone app (as ConnectionManager and CarService report them):
 * a car connect from idle gives car mode, the phone app then joins it, and a disconnect with the app in the
 * background ends both. An action a mode does not take leaves it, and a listener of a priority outside 0 to 100
 * is never told.
 */
@RunWith(RobolectricTestRunner.class)
public class ModeSwitchContextTest {
    @Test
    public void carAndPhoneActionsMoveTheModeAndTellListeners() {
        List<String> told = new ArrayList<>();
        IModeSwitchListener listener = () -> recorder(told, "");
        IModeSwitchListener outOfRange = () -> recorder(told, "out of range ");
        ModeSwitchEventCenter.registerListener(listener, 0, false);
        ModeSwitchEventCenter.registerListener(outOfRange, 101, false);
        ModeSwitchContext context = ModeSwitchContext.getInstance();
        try {
            assertEquals(ModeName.IDLE, context.getCurrentModeName());
            context.acceptAction(UserAction.CAR_DISCONNECT);
            assertEquals(ModeName.IDLE, context.getCurrentModeName());

            context.acceptAction(UserAction.CAR_CONNECT);
            assertEquals(ModeName.CAR_ALONE, context.getCurrentModeName());
            context.acceptAction(UserAction.START_PHONE_APP);
            assertEquals(ModeName.CAR_WITH_PHONE, context.getCurrentModeName());
            context.acceptAction(UserAction.CAR_DISCONNECT);
            assertEquals(ModeName.IDLE, context.getCurrentModeName());

            assertEquals(List.of("car connected", "phone reentry", "both exit"), told);
        } finally {
            ModeSwitchEventCenter.unregister(listener);
            ModeSwitchEventCenter.unregister(outOfRange);
        }
    }

    private static IModeSwitchCallbacks recorder(List<String> told, String prefix) {
        return new IModeSwitchCallbacks() {
            @Override
            public void onCarConnected() {
                told.add(prefix + "car connected");
            }

            @Override
            public void onPhoneReentry() {
                told.add(prefix + "phone reentry");
            }

            @Override
            public void onBothExit() {
                told.add(prefix + "both exit");
            }

            @Override
            public void onCarDisconnected() {
                told.add(prefix + "car disconnected");
            }
        };
    }
}
