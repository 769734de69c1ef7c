package com.huawei.dis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The dis server binds DisReceiverService and sends a message through its messenger: the registered
 * receiver gets the session and call parameters, and its response goes back to the server with the
 * request id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisReceiverServiceTest {
    @Test
    public void messageReachesReceiverAndResponseGoesBack() throws RemoteException {
        List<String> received = new ArrayList<>();
        DisReceiverManager.getInstance().registerReceiver(2, new DisCallback() {
            @Override
            public void onResult(int messageType, int code, String data) {
                received.add(messageType + ":" + data);
                DisReceiverManager.getInstance().sendResponse("s1", 0, "done");
            }
        });
        List<Bundle> replies = new ArrayList<>();
        Messenger server = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.getData());
            }
        });

        DisReceiverService service = Robolectric.buildService(DisReceiverService.class).create().get();
        Messenger messenger = new Messenger(service.onBind(new Intent()));
        Message message = Message.obtain();
        Bundle data = new Bundle();
        data.putString("requestId", "r7");
        data.putString("session", "{\"id\":\"s1\"}");
        data.putString("callParams", "{\"cmd\":\"play\"}");
        message.setData(data);
        message.replyTo = server;
        messenger.send(message);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        assertTrue(received.get(0).startsWith("2:"));
        assertTrue(received.get(0).contains("\"cmd\":\"play\""));
        assertEquals(1, replies.size());
        assertEquals("r7", replies.get(0).getString("requestId"));
        assertEquals("done", replies.get(0).getString("serviceReply"));
    }
}
