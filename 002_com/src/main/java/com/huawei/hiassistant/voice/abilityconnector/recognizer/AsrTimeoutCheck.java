/*
 * Runs two countdowns per ASR interaction, one at waitTimeout and one at twice that, and can probe
 * the server with a heartbeat GET before the first one fires. start records the session's ids and
 * starts both countdowns. When hiTimeout is positive and smaller than waitTimeout, it also
 * schedules the probe at waitTimeout minus hiTimeout. The probe runs on the weak-net detection
 * thread, sends the GET on the shared pool and waits at most hiTimeout for it; a successful reply
 * calls onAvailable and stops all countdowns. setWaitTimeout, setHiTimeout and setAddress must be
 * called before start, since start and the probe read them then.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer;

import com.huawei.hiassistant.platform.base.bean.InteractionIdInfo;
import com.huawei.hiassistant.platform.base.bean.recognize.Session;
import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.IassistantThreadPool;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.OkClientMgr;
import com.huawei.hiassistant.voice.common.util.CountDown;
import com.huawei.hms.network.httpclient.Response;

import java.io.IOException;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class AsrTimeoutCheck {
    private static final String TAG = "AsrTimeoutCheck";

    /**
     * Base duration for both countdowns; it is read only when start runs, so a change applies from
     * the next start.
     */
    private int waitTimeout;

    /**
     * Ids of the interaction being timed, or null when idle; cancelForSession compares against it
     * without taking the lock.
     */
    private volatile InteractionIdInfo interactionIdInfo;

    /**
     * Guards start, cancelCountDown and setActive so the flag, the ids and the countdowns change
     * together.
     */
    private final Object lock = new Object();

    /**
     * Volatile so isActive can read it without the lock, including from the heartbeat thread.
     */
    private volatile boolean active = false;

    private CountDown asrCountDown = new CountDown();
    private CountDown timeoutCountDown = new CountDown();

    private NetworkChecker2 networkChecker = new NetworkChecker2();

    public interface HeartBeatCallBack {
        void onAvailable();
    }

    /**
     * The method starts asr timeout check.
     *
     * @param session the session
     * @param asrListener the listener of asr
     * @param timeoutListener the listener of timeout
     * @param heartBeatCallBack the call back of heart beat
     */
    public void start(final Session session,
                      final CountDown.CountDownFinishListener asrListener,
                      final CountDown.CountDownFinishListener timeoutListener,
                      final HeartBeatCallBack heartBeatCallBack) {
        synchronized (lock) {
            active = true;

            interactionIdInfo = InteractionIdInfo.build(session.getSessionId(), session.getInteractionId());
            KitLog.info(TAG, "startAsrTimeoutCheck, id = "
                    + KitLog.getSecurityString(interactionIdInfo.getSessionId()
                    + "_" + interactionIdInfo.getInteractionId()));

            // Example: waitTimeout 3000 makes the ASR listener fire at 3000 and the timeout
            // listener at 6000.
            asrCountDown.start(asrListener, waitTimeout);
            timeoutCountDown.start(timeoutListener, waitTimeout * 2);

            // Does nothing unless 0 < hiTimeout < waitTimeout; see scheduleRetry.
            networkChecker.scheduleRetry(heartBeatCallBack);
        }
    }

    /**
     * Check Asr manager is active.
     *
     * @return true if Asr manager is active, false otherwise
     */
    public boolean isActive() {
        return active;
    }

    public void setHiTimeout(int hiTimeout) {
        this.networkChecker.hiTimeout = hiTimeout;
        KitLog.info(TAG, "hiTimeout is " + hiTimeout);
    }

    /**
     * The method cancel count down.
     */
    public void cancelCountDown() {
        KitLog.info(TAG, "cancelCountDown");
        synchronized (lock) {
            active = false;
            interactionIdInfo = null;

            asrCountDown.stop();
            timeoutCountDown.stop();

            // Stops a pending probe and asks the HTTP client to cancel requests tagged with the
            // heartbeat URL, so an in-flight heartbeat is abandoned too.
            networkChecker.cancelRetry();
            OkClientMgr.getInstance().cancelWithTag(networkChecker.getHeartbeatUrl());
        }
    }

    /**
     * The method cancel count down with the session.
     *
     * @param session the session
     */
    public void cancelForSession(Session session) {
        // Reads the volatile field once so the null check and the comparison use the same value.
        InteractionIdInfo currentInfo = interactionIdInfo;
        // A null session or an idle checker cancels unconditionally; only a different
        // session/interaction pair is ignored, so a cancel carrying an old interaction's ids
        // cannot stop the current one.
        if (session == null || currentInfo == null || currentInfo.equals(
                InteractionIdInfo.build(session.getSessionId(), session.getInteractionId()))) {
            cancelCountDown();
        } else {
            KitLog.debug(TAG, "cancelCountDown ignore, id not equal");
        }
    }

    public void setWaitTimeout(int waitTimeout) {
        this.waitTimeout = waitTimeout;
        KitLog.info(TAG, "waitTimeout is " + waitTimeout);
    }

    /**
     * Set active of Asr manger.
     *
     * @param active the status of Asr manager
     */
    public void setActive(boolean active) {
        synchronized (lock) {
            this.active = active;
        }
    }

    public void setAddress(String v2Address) {
        this.networkChecker.address = v2Address;
    }

    /**
     * Holds the heartbeat settings and the retry countdown; as an inner class it reads waitTimeout
     * and calls the outer isActive, cancelCountDown and setActive.
     */
    private class NetworkChecker2 {
        private CountDown retryCountDown = new CountDown();
        private String address;
        /**
         * heartbeat request timeout in milliseconds
         */
        private int hiTimeout;

        private void checkNetworkState(final HeartBeatCallBack callBack) {
            // Released only by a successful heartbeat, so a failed or throwing request makes the
            // wait run for the full hiTimeout.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            IassistantThreadPool.getInstance().execute(() -> {
                requestHeartbeat(countDownLatch, callBack);
            });
            try {
                // Blocks this detection thread for up to hiTimeout milliseconds; a non-zero count
                // afterwards means no successful reply arrived in time.
                countDownLatch.await(hiTimeout, TimeUnit.MILLISECONDS);
                if (countDownLatch.getCount() != 0L) {
                    KitLog.warn(TAG, "checkNetworkState heartbeat timeout");
                    OkClientMgr.getInstance().cancelWithTag(getHeartbeatUrl());
                }
            } catch (InterruptedException e) {
                KitLog.error(TAG, "checkNetworkState countDownLatch InterruptedException");
            }
        }

        private void retryCheck(final HeartBeatCallBack callBack) {
            postNetworkCheck(callBack);
        }

        private void postNetworkCheck(final HeartBeatCallBack callBack) {
            // Moves the blocking check off the countdown callback onto the weak-net detection
            // thread.
            AbilityConnectorThread.WeakNetDetection.THREAD.post(
                () -> checkNetworkState(callBack));
        }

        private String getHeartbeatUrl() {
            // Doubles as the cancel tag passed to OkClientMgr.cancelWithTag by both the timeout
            // path and cancelCountDown.
            return address + "/hivoice/v3/hi";
        }

        private void cancelRetry() {
            retryCountDown.stop();
        }

        private void scheduleRetry(final HeartBeatCallBack callBack) {
            // Example: waitTimeout 3000 and hiTimeout 1000 start the retry after 2000, so the
            // probe's wait of at most 1000 ends about when the ASR countdown fires at 3000;
            // hiTimeout 0 or 3000 schedules nothing.
            if (hiTimeout > 0 && waitTimeout > hiTimeout) {
                retryCountDown.start(() -> retryCheck(callBack), waitTimeout - hiTimeout);
            }
        }

        private void requestHeartbeat(final CountDownLatch countDownLatch,
            final HeartBeatCallBack callBack) {
            long getTime = System.currentTimeMillis();
            try {
                Optional<Response> response =
                    OkClientMgr.getInstance().doGet(getHeartbeatUrl());
                final long lastTime = System.currentTimeMillis();
                KitLog.info(TAG, "hi cost time is " + (lastTime - getTime));
                if (response.isPresent() && response.get().isSuccessful()) {
                    // Counted down before the callback so the waiting detection thread is released
                    // at once.
                    countDownLatch.countDown();
                    callBack.onAvailable();
                    // cancelCountDown clears active; setting it again keeps an active checker
                    // reported as active after its countdowns stop, while an inactive one stays
                    // inactive.
                    if (isActive()) {
                        cancelCountDown();
                        setActive(true);
                    } else {
                        cancelCountDown();
                    }
                }
            } catch (IOException e) {
                // Errors are only logged; the latch stays up, so checkNetworkState waits out
                // hiTimeout and then cancels by tag.
                KitLog.error(TAG, "checkNetworkState IOException");
                BaseUtils.printExceptionInfo(e);
            } catch (IllegalArgumentException e) {
                KitLog.error(TAG, "checkNetworkState IllegalArgumentException");
            }
        }
    }
}
