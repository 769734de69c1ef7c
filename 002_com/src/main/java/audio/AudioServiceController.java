/*
 * Holds one AudioExecutorProxy from start to release and passes audio requests to it. start builds
 * a fresh proxy and initializes it, and executePolicy and forceEnableAudioControl forward to that
 * proxy. release destroys the executor and drops the proxy, so later calls do nothing.
 */
package audio;

import com.huawei.dmsdpsdk2.DMSDPDeviceService;

import app.util3.DraleRiaLog;

/**
 * Audio service controller
 *
 */
public class AudioServiceController {
    private static final String TAG = "-AudioServiceController ";

    private AudioExecutorProxy mAudioExecutorProxy;

    /**
     * release
     *
     */
    public void release() {
        DraleRiaLog.info(TAG, "destroy");
        if (mAudioExecutorProxy != null) {
            mAudioExecutorProxy.destroy();
            mAudioExecutorProxy.setExecutor(null);
            mAudioExecutorProxy = null;
        }
    }

    /**
     * force enable Audio control device
     *
     */
    public void forceEnableAudioControl() {
        if (mAudioExecutorProxy == null) {
            DraleRiaLog.warn(TAG, "mAudioExecutorProxy is null");
            return;
        }
        DraleRiaLog.info(TAG, "force enableAudioControlDevice");
        // Always passes true, whatever state audio control is in.
        mAudioExecutorProxy.doAudioControlExecute(true);
    }

    /**
     * execute audio policy
     *
     * @param deviceService DMSDPDeviceService
     */
    public void executePolicy(DMSDPDeviceService deviceService) {
        DraleRiaLog.info(TAG, "execute Audio Policy");
        if (deviceService == null) {
            DraleRiaLog.warn(TAG, "onDeviceServiceUpdate deviceService is null");
            return;
        }

        // Before start or after release the proxy is null, and the service update is ignored
        // without a log.
        if (mAudioExecutorProxy != null) {
            mAudioExecutorProxy.execute(deviceService);
        }
    }

    /**
     * start
     *
     */
    public void start() {
        DraleRiaLog.info(TAG, "start");
        mAudioExecutorProxy = new AudioExecutorProxy();
        mAudioExecutorProxy.init();
    }
}
