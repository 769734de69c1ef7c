package app.audio;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.audio.AudioDeviceChangeCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.AudioDeviceInfoBuilder;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.thread.TaskExecutor;

/**
 * The audio controller hands the phone's audio device changes to the components that registered
 * for them.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {
    @After
    public void tearDown() {
        AudioController.release();
    }

    @Test
    public void callbackRegisteredBeforeTheFirstLookupHearsARemovedDevice() {
        List<Boolean> heard = new CopyOnWriteArrayList<>();
        AudioController.getInstance().registerCallback(new AudioDeviceChangeCallback() {
            @Override
            public void onChange(AudioInfo audioInfo, boolean needNotify) {
                heard.add(needNotify);
            }

            @Override
            public String getCurrentName() {
                return "AudioControllerTest";
            }
        });
        // The first lookup gets the audio manager and starts listening to it.
        AudioController.getInstance().getAudioInfo(false);

        AudioManager audioManager = CarApplication.getAppContext().getSystemService(AudioManager.class);
        AudioDeviceInfo headset = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build();
        shadowOf(audioManager).addOutputDevice(headset, false);
        shadowOf(audioManager).removeOutputDevice(headset, true);
        shadowOf(TaskExecutor.getInstance().getBackgroundHandler().getLooper()).idle();

        assertEquals(Collections.singletonList(false), heard);
    }
}
