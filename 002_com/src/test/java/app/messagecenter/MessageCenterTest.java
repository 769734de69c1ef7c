package app.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.huawei.hms.kit.aidl.KitDataBuffer;
import com.huawei.hmskit.kit.api.ResponseEntity;

import kit.connect.KitAIDLCallback;
import kit.connect.KitConnectResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A kit's reply, as the binder callback receives it, is turned into the response type that its
 * api_name names, and reaches the client with the reply's status; a reply that is not JSON reaches it with
 * status 0 and no entity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageCenterTest {
    private int status = -100;
    private ResponseEntity entity;

    @Test
    public void replyIsParsedIntoTheTypeItsApiNameNames() throws Exception {
        KitAIDLCallback callback = new KitAIDLCallback((code, message, response) -> {
            status = code;
            entity = response;
        });

        callback.call(new KitDataBuffer("{\"header\":{\"api_name\":\"kit_connect\",\"status_code\":0,"
                + "\"session_id\":\"s1\"},\"body\":{}}"));
        assertEquals(0, status);
        assertTrue(entity instanceof KitConnectResponse);
        assertEquals("s1", ((KitConnectResponse) entity).getSessionId());

        // A connect reply may carry its session id in the header alone, with no body.
        callback.call(new KitDataBuffer("{\"header\":{\"api_name\":\"kit_connect\",\"status_code\":0,"
                + "\"session_id\":\"s2\"}}"));
        assertEquals("s2", ((KitConnectResponse) entity).getSessionId());

        callback.call(new KitDataBuffer("{\"header\":{\"api_name\":\"kit_unknown\",\"status_code\":7}}"));
        assertEquals(7, status);
        assertNull(entity);

        // A reply that is not JSON still reaches the client, as status 0 with no entity.
        callback.call(new KitDataBuffer("not json"));
        assertEquals(0, status);
        assertNull(entity);
    }
}
