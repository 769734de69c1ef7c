package com.huawei.hiassistant.platform.framework.commander.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.huawei.hiassistant.platform.framework.bus.FrameworkBus;
import com.huawei.hiassistant.platform.framework.bus.msg.MessageListenerInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * A change of the system language, broadcast to the app, is handed on to the assistant commander
 * over the framework bus; another broadcast to the same receiver is not.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemLanguageReceiverTest {
    @Test
    public void localeChangeGoesToCommander() {
        List<Integer> sent = new ArrayList<>();
        MessageListenerInterface listener = sent::add;
        FrameworkBus.msg().registerListener(listener);
        try {
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of(108007), sent);

            new SystemLanguageReceiver().onReceive(RuntimeEnvironment.getApplication(),
                    new Intent(Intent.ACTION_SCREEN_OFF));
            assertEquals(1, sent.size());
        } finally {
            FrameworkBus.msg().unregisterListener(listener);
        }
    }
}
