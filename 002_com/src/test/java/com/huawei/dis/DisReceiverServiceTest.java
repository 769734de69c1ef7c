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
 * request id. With no receiver the server is answered at once with an empty reply; a reply over 6 KB is refused
 * and the request stays open; a request is answered once.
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

    @Test
    public void unheardOverlongAndRepeatedRepliesFollowTheRules() throws RemoteException {
        List<Bundle> replies = new ArrayList<>();
        Messenger server = new Messenger(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.getData());
            }
        });
        Messenger messenger = new Messenger(
                Robolectric.buildService(DisReceiverService.class).create().get().onBind(new Intent()));
        DisReceiverManager manager = DisReceiverManager.getInstance();

        manager.registerReceiver(2, null);
        messenger.send(request("r1", server));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, replies.size());
        assertEquals("r1", replies.get(0).getString("requestId"));
        assertEquals("", replies.get(0).getString("serviceReply"));

        List<String> received = new ArrayList<>();
        manager.registerReceiver(3, recorder(received, null));
        manager.registerReceiver(5, recorder(received, "wrong type"));
        messenger.send(request("r2", server));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertTrue(received.get(0).startsWith("3:"));

        assertEquals(-1, manager.sendResponse("s1", 0, "x".repeat(6 * 1024 + 1)));
        assertEquals(0, manager.sendResponse("s1", 0, "ok"));
        assertEquals(-1, manager.sendResponse("s1", 0, "again"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, replies.size());
        assertEquals("r2", replies.get(1).getString("requestId"));
        assertEquals("ok", replies.get(1).getString("serviceReply"));
    }

    private static DisCallback recorder(List<String> received, String text) {
        return new DisCallback() {
            @Override
            public void onResult(int messageType, int code, String data) {
                received.add(text == null ? messageType + ":" + data : text);
            }
        };
    }

    private static Message request(String requestId, Messenger replyTo) {
        Message message = Message.obtain();
        Bundle data = new Bundle();
        data.putString("requestId", requestId);
        message.setData(data);
        message.replyTo = replyTo;
        return message;
    }
}
