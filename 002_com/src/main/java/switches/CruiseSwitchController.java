package switches;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * The switch of the cruise mode: the cruise helper starts or stops locating when it changes.
 */
public class CruiseSwitchController extends BaseSwitchController {
    public CruiseSwitchController() {
        super("setting_cruise_mode_title");
    }

    @Override
    protected void onSwitched(@NonNull Context context, boolean newStatus) {
        Intent intent = new Intent("com.huawei.draleria.LOCAL_ACTION_CRUISE_SETTING_SWITCH_STATUS");
        intent.putExtra("cruise_is_enable", newStatus);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
