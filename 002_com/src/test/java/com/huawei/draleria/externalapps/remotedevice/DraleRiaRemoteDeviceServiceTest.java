package com.huawei.draleria.externalapps.remotedevice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;

import com.huawei.draleria.IRemoteDeviceService;
import com.huawei.draleria.callback.IRemoteDeviceCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.thread.TaskExecutor;

/**
 * A remote device asks, through the bound service, to play music in a car app; the service
 * answers through the caller's callback, here that the app is not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class DraleRiaRemoteDeviceServiceTest {
    @Test
    public void answersThatTheRequestedAppIsNotInstalled() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraleRiaRemoteDeviceService.class);
        IRemoteDeviceService service = (IRemoteDeviceService) Robolectric
                .buildService(DraleRiaRemoteDeviceService.class, intent).create().get().onBind(intent);
        List<String> answers = new ArrayList<>();
        Bundle request = new Bundle();
        request.putString("sendPkgName", "com.example.absent.music");
        request.putString("draleRiaAction", "com.huawei.draleria.playmusic.fromsearch");
        request.putString("gsonData", "{\"action\":\"PLAY_SEARCH_SONG\"}");

        service.sendEvent(request, new IRemoteDeviceCallBack.Stub() {
            @Override
            public void onResult(int code, String message) {
                answers.add(code + " " + message);
            }
        });
        shadowOf(TaskExecutor.getInstance().getBackgroundHandler().getLooper()).idle();

        assertEquals(List.of("2 app is not install"), answers);
    }
}
