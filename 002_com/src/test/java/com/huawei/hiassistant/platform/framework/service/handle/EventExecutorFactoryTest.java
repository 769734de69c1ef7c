package com.huawei.hiassistant.platform.framework.service.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Which executor a decision service message reaches: by the name of its first directive, with a
 * parking suggestion and an app's exit ahead of the name, no message an invalid wake-up, and an
 * unknown name none.
 */
@RunWith(RobolectricTestRunner.class)
public class EventExecutorFactoryTest {
    private static Intent message(String headerName, String extra) {
        return new Intent().putExtra("message", "{" + extra + "\"session\":{\"messageName\":\"" + headerName
                + "\"},\"content\":{\"contentDatas\":[{\"header\":{\"namespace\":\"ActiveInteraction\",\"name\":\""
                + headerName + "\"},\"payload\":{\"durationTime\":\"120\"}}]}}");
    }

    @Test
    public void messagesReachTheirExecutors() {
        assertEquals(FatigueDrivingEventExecutor.class,
                EventExecutorFactory.createExecutor(message("FatigueDriving", "")).getClass());
        assertEquals(RobotEventExecutor.class,
                EventExecutorFactory.createExecutor(message("robotActiveChat", "")).getClass());
        assertEquals(ParkingSuggestEventExecutor.class, EventExecutorFactory.createExecutor(
                message("FatigueDriving", "\"choiceInfo\":{\"choiceEventName\":\"parkingSuggest\"},")).getClass());
        assertEquals(ActionReportEventExecutor.class, EventExecutorFactory.createExecutor(
                message("FatigueDriving", "").putExtra("action", "exitApp")).getClass());
        assertEquals(NapEventExecutor.class, EventExecutorFactory.createExecutor(new Intent()).getClass());
        assertNull(EventExecutorFactory.createExecutor(message("somethingElse", "")));
    }
}
