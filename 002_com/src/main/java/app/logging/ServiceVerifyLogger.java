package app.logging;

import com.huawei.appgallery.log.LogAdaptor;

/**
 * 记录LOG
 */
public class ServiceVerifyLogger extends LogAdaptor {
    /**
     * instance
     */
    public static final ServiceVerifyLogger instance = new ServiceVerifyLogger();

    /**
     * Private, so the shared instance is the only one.
     */
    private ServiceVerifyLogger() {
        super("ServiceVerifyKit", 1);
    }
}
