/*
 * Pings the network gateway on the supplied executor and records the outcome as a result code in
 * the DetectContext. It probes only when the current network type is 1 and the gateway address is
 * a valid IPv4 or IPv6 address that is not one of the special addresses. It waits at most
 * PING_TIMEOUT_MS for the ping, then compares the rounded delay with delayThreshold. Only when
 * that delay is within the threshold is the inherited detectResult marked successful.
 */
package com.huawei.hms.network.embedded;

import com.huawei.hms.framework.common.CheckParamUtils;
import com.huawei.hms.framework.common.ContextHolder;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.NetworkUtil;
import com.huawei.hms.networkkit.embedded.R;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class PingDetectTask extends BaseDetectTask {
    public static final String TAG = "PingDetectQuery";

    /**
     * Upper bound on waiting for the ping future; a ping still running after this is cancelled
     * with interruption.
     */
    public static final int PING_TIMEOUT_MS = 6000;

    public int pingCount = 3;

    /**
     * Limit in milliseconds, compared with the rounded delay and also passed to Pinger.
     */
    public int delayThreshold = 30;

    public PingDetectTask(ExecutorService executor) {
        this.executor = executor;
    }

    // Whether the address is one of the special addresses defined in the resources
    private boolean isSpecIp(String ip) {
        return ip.equals(ContextHolder.getResourceContext().getString(R.string.spec_ip_0))
                || ip.equals(ContextHolder.getResourceContext().getString(R.string.spec_ip_1))
                || ip.equals(ContextHolder.getResourceContext().getString(R.string.spec_ip_2));
    }

    // Parses a delay such as "12.3ms" and rounds it to whole milliseconds
    private long parseDelay(String delay) {
        // Rounds half up: "12.6ms" gives 12.6 + 0.5 = 13.1, truncated to 13, while "12.4 ms" gives
        // 12.9, truncated to 12.
        delay = delay.replace("ms", "");
        delay = delay.trim();
        float delayFloat = Float.parseFloat(delay);
        float decimalValue = 0.5F;
        return (long)(delayFloat + decimalValue);
    }

    @Override
    public DetectResult detect(DetectContext detectContext) {
        // The state is reset before any early return, so every path leaves it at 0.
        detectContext.setDetectState(0);
        // On other network types the result is returned without setting a result code or success.
        if (NetworkUtil.getCurrentNetworkType() != 1) {
            return this.detectResult;
        }
        String wifiGatewayIp = NetworkUtil.getWifiGatewayIp(ContextHolder.getResourceContext());
        boolean isIpV4 = CheckParamUtils.isIpV4(wifiGatewayIp);
        boolean isIpV6 = CheckParamUtils.isIpV6(wifiGatewayIp);
        if (!isIpV4 && !isIpV6) {
            detectContext.setResultCode(10030003);
            return this.detectResult;
        } else if (isSpecIp(wifiGatewayIp)) {
            detectContext.setResultCode(10030004);
            return this.detectResult;
        } else {
            PingResult pingResult = null;
            // The ping runs as a separate task so its wait can be bounded by a timeout.
            Future<PingResult> submit = executor.submit(new Callable<PingResult>() {
                @Override
                public PingResult call() {
                    return new Pinger().ping(wifiGatewayIp, pingCount, delayThreshold, new StringBuffer());
                }
            });
            try {
                // A failure, an interruption and a timeout all record 10030000 and leave
                // pingResult null.
                pingResult = submit.get((long) PING_TIMEOUT_MS, TimeUnit.MILLISECONDS);
            } catch (ExecutionException | InterruptedException e) {
                detectContext.setResultCode(10030000);
            } catch (TimeoutException e2) {
                detectContext.setResultCode(10030000);
            } finally {
                // Runs on every path; it interrupts a ping that is still running and has no effect
                // on one that has finished.
                submit.cancel(true);
            }
            if (pingResult == null || !pingResult.isSuccess()) {
                Logger.v(TAG, "the ping is failed,and exit detect this time");
                detectContext.setResultCode(10030000);
            } else {
                // 204 is written first and may be overwritten below. If the delay is null, the
                // code stays 204 but success is never set.
                detectContext.setResultCode(204);
                if (pingResult.getDelay() != null) {
                    // With the threshold at 30, "30.4ms" rounds to 30 and succeeds, while "30.5ms"
                    // rounds to 31 and records 10030005.
                    if (parseDelay(pingResult.getDelay()) > (long) delayThreshold) {
                        detectContext.setResultCode(10030005);
                    } else {
                        this.detectResult.setSuccess(true);
                    }
                }
            }
            // Every path returns the same inherited detectResult instance.
            return this.detectResult;
        }
    }
}
