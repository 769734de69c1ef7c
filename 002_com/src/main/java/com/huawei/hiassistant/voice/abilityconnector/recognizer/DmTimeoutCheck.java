/*
 * Keeps one dialog-manager timeout countdown per session and interaction pair, held in a
 * FixedLinkedHashMap of capacity 5 keyed by InteractionIdInfo. start builds the key, stores a
 * fresh countdown and runs it for twice dmTimeout. cancel stops the countdown found for one
 * session, and cancelAll stops every stored countdown and empties the map.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.util.FixedLinkedHashMap;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.common.util.CountDown;

import java.util.Optional;

public class DmTimeoutCheck {
    private static final String TAG = "DmTimeoutCheck";

    private int dmTimeout;

    private FixedLinkedHashMap<InteractionIdInfo, CountDown> countDowns = new FixedLinkedHashMap<>(5);

    /**
     * The method start dm timeout check.
     *
     * @param session              session of the current recognize
     * @param timeoutListener the listener of timeout for dm
     */
    public void start(Session session, CountDown.CountDownFinishListener timeoutListener) {
        final InteractionIdInfo interactionIdInfo = InteractionIdInfo.build(session.getSessionId(), session.getInteractionId());
        KitLog.info(TAG, "startDmTimeoutCheck, id = "
                + KitLog.getSecurityString(interactionIdInfo.getSessionId()
                + "_" + interactionIdInfo.getInteractionId()));
        CountDown countDown = new CountDown();
        countDowns.put(interactionIdInfo, countDown);
        // Example: setTimeout(4000) makes the listener fire after 8000; a second start for the
        // same ids replaces the map entry, so cancel reaches only the newest countdown.
        countDown.start(timeoutListener, dmTimeout * 2);
    }

    /**
     * The method cancel count down.
     */
    public void cancel(Session session) {
        // A null session or ids with no entry do nothing; a found countdown is stopped but stays
        // in the map until cancelAll.
        Optional.ofNullable(session)
            .map(DmTimeoutCheck::toInteractionId)
            .filter(countDowns::containsKey)
            .map(countDowns::get)
            .ifPresent(countDown -> cancelOne(session, countDown));
    }

    private static void cancelOne(Session session, CountDown countDown) {
        KitLog.debug(TAG, "cancelCountDown, session={}", session.getSecureInfo());
        countDown.stop();
    }

    /**
     * The method cancel count down.
     */
    public void cancelAll() {
        KitLog.info(TAG, "cancelCountDown");
        for (CountDown countDown : countDowns.values()) {
            countDown.stop();
        }
        countDowns.clear();
    }

    /**
     * Read at each start, so it must be set before start is called.
     */
    public void setTimeout(int timeout) {
        this.dmTimeout = timeout;
    }

    private static InteractionIdInfo toInteractionId(Session session) {
        return InteractionIdInfo.build(session.getSessionId(), session.getInteractionId());
    }
}
