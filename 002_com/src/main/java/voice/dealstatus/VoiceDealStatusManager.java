package voice.dealstatus;

import app.util3.DraleRiaLog;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide voice state. The see-as-talk check blocks a caller until another thread reports a
 * result or the wait times out.
 */
public class VoiceDealStatusManager {

    private static VoiceDealStatusManager instance;

    private VoiceDealStatusManager() {
    }

    public static synchronized VoiceDealStatusManager getInstance() {
        if (instance == null) {
            instance = new VoiceDealStatusManager();
        }
        return instance;
    }

    /**
     * 语音通道是否有seeAsTalk
     */
    private AtomicBoolean melroToDetected = new AtomicBoolean(false);

    /**
     * 语音通道是否忙
     */
    private AtomicBoolean voiceDealBusy = new AtomicBoolean(false);

    /**
     * HiCar语音是否已经开始处理
     */
    private volatile boolean voiceDealStarted = false;

    /**
     * MelroTo 检查是否通过
     */
    private volatile boolean melroToPassed = false;

    private CountDownLatch melroToLatch = null;

    /**
     * 检查seeAsTalk完成
     */
    public void countDownMelroToLatch() {
        DraleRiaLog.debug("VoiceDealStatusManager ", "countDownCheckMelroToLatch");
        // Reads the field once, so a concurrent reset to null cannot fail between the check and
        // countDown. A call made before checkMelroTo creates a latch is lost, and that check
        // then waits the full timeout.
        CountDownLatch latch = melroToLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    /**
     * 开始检测seeAsTalk
     *
     * @return boolean 检测结果
     */
    public boolean checkMelroTo() {
        DraleRiaLog.debug("VoiceDealStatusManager ", "start check see as talk latch");
        // A fresh latch per call. The local copy keeps the wait on this latch even if
        // resetMelroToStatus clears the field.
        CountDownLatch latch = melroToLatch = new CountDownLatch(1);
        try {
            // Waits at most 100 ms. After a timeout or an interrupt, the current value is returned
            // anyway, so setMelroToPassed must run before countDownMelroToLatch to be seen.
            DraleRiaLog.debug("VoiceDealStatusManager ", "checkMelroToLatch await:"
                    + latch.await(100L, TimeUnit.MILLISECONDS));
        } catch (InterruptedException e) {
            DraleRiaLog.error("VoiceDealStatusManager ", "InterruptedException");
        }
        return melroToPassed;
    }

    /**
     * 重置语音seeAsTalk检测状态
     */
    public void resetMelroToStatus() {
        DraleRiaLog.debug("VoiceDealStatusManager ", "resetCheckMelroToStatus");
        voiceDealStarted = false;
        melroToPassed = false;
        // A check already waiting keeps its own latch and simply times out.
        melroToLatch = null;
    }

    /**
     * 重置语音状态
     */
    public void resetVoiceStatus() {
        DraleRiaLog.debug("VoiceDealStatusManager ", "resetStatus");
        voiceDealBusy.set(false);
        melroToDetected.set(false);
    }

    public boolean isMelroToDetected() {
        return melroToDetected.get();
    }

    public boolean isVoiceDealBusy() {
        return voiceDealBusy.get();
    }

    public boolean isVoiceDealStarted() {
        return voiceDealStarted;
    }

    public boolean isMelroToPassed() {
        return melroToPassed;
    }

    public void setVoiceDealStarted(boolean isVoiceDealStarted) {
        this.voiceDealStarted = isVoiceDealStarted;
    }

    public void setMelroToDetected(boolean detected) {
        this.melroToDetected.set(detected);
    }

    public void setVoiceDealBusy(boolean voiceDealBusy) {
        this.voiceDealBusy.set(voiceDealBusy);
    }

    public void setMelroToPassed(boolean melroToPassed) {
        this.melroToPassed = melroToPassed;
    }
}
