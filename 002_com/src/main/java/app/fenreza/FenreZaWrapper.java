/*
 * Wraps HiTrace so callers can begin, reapply and end a trace per business name, storing each
 * active HiTraceId in a map. Support is detected once in the constructor by loading both classes
 * by name; setTraceId, beginTrace and endTrace return early when unsupported, while getTraceId
 * reads the map without that check. beginTrace stores an id only when none exists for the key,
 * setTraceId makes a stored id active again through HiTrace.setId, and endTrace removes and ends
 * it. clearTraceIds nulls the map and clears the flag, after which every method is a no-op until
 * release and getInstance build a fresh instance.
 */
package app.fenreza;

import android.text.TextUtils;

import com.huawei.android.app.HiTrace;
import com.huawei.android.app.HiTraceId;

import app.util3.DraleRiaLog;
import app.util3.LocalFileUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * Keeps one HiTraceId per business name, keyed by the package name, "_" and the name. For example,
 * "call" becomes "com.huawei.draleria_call".
 */
public class FenreZaWrapper {
    private static final String TAG = "FenreZaWrapper ";

    private static final String DRALERIA_PKG_NAME = "com.huawei.draleria";

    private static final String BIT_INTENT_DIVIDER = "_";

    private static FenreZaWrapper instance;

    /**
     * Null after clearTraceIds, which is why every access checks it first.
     */
    private Map<String, HiTraceId> traceIds;

    private boolean supported;

    {
        // The instance initializer runs before the constructor body, so the map exists before
        // detectSupport.
        traceIds = new HashMap<>(1);
    }

    private FenreZaWrapper() {
        detectSupport();
    }

    /**
     * If either class is missing, supported stays false and no HiTrace method is ever called by
     * this instance.
     */
    private void detectSupport() {
        try {
            Class.forName("com.huawei.android.app.HiTrace");
            Class.forName("com.huawei.android.app.HiTraceId");
            supported = true;
        } catch (ClassNotFoundException e) {
            supported = false;
            DraleRiaLog.error(TAG, "not support api");
        }
    }

    public static synchronized FenreZaWrapper getInstance() {
        if (instance == null) {
            DraleRiaLog.info(TAG, "init");
            instance = new FenreZaWrapper();
        }
        return instance;
    }

    /**
     * Drops the singleton so the next getInstance builds a new map and re-runs detection; callers
     * holding the old reference keep the old instance.
     */
    public static synchronized void release() {
        instance = null;
    }

    /**
     * Returns the stored id's bytes as hex; a missing key, a null entry or null bytes all give
     * empty.
     */
    public Optional<String> getTraceId(String bizName) {
        if (TextUtils.isEmpty(bizName)) {
            return Optional.empty();
        }
        String id = DRALERIA_PKG_NAME + BIT_INTENT_DIVIDER + bizName;
        if (Objects.nonNull(traceIds) && traceIds.containsKey(id)) {
            HiTraceId traceId = traceIds.get(id);
            if (Objects.isNull(traceId)) {
                // A null value under an existing key is pruned so later lookups miss it cleanly.
                traceIds.remove(id);
                return Optional.empty();
            }
            byte[] bytes = traceId.toBytes();
            if (bytes == null) {
                return Optional.empty();
            }
            DraleRiaLog.info(TAG, "trace id length = " + bytes.length);
            return LocalFileUtils.bytesToHex(bytes);
        }
        return Optional.empty();
    }

    /**
     * Clears entries before dropping the map and turns support off, leaving the wrapper inert.
     */
    public void clearTraceIds() {
        if (Objects.nonNull(traceIds)) {
            traceIds.clear();
        }
        traceIds = null;
        supported = false;
    }

    /**
     * The argument is a business name, prefixed exactly as in beginTrace; an unknown name does
     * nothing and logs nothing.
     */
    public void setTraceId(String traceId) {
        if (TextUtils.isEmpty(traceId)) {
            return;
        }
        if (!supported) {
            DraleRiaLog.info(TAG, "not support");
            return;
        }
        String id = DRALERIA_PKG_NAME + BIT_INTENT_DIVIDER + traceId;
        if (Objects.nonNull(traceIds) && traceIds.containsKey(id)) {
            HiTraceId trace = traceIds.get(id);
            if (Objects.isNull(trace)) {
                traceIds.remove(id);
                return;
            }
            DraleRiaLog.info(TAG, "set trace id " + traceId);
            HiTrace.setId(trace);
        }
    }

    public void beginTrace(String traceId) {
        if (TextUtils.isEmpty(traceId)) {
            return;
        }
        if (!supported) {
            DraleRiaLog.info(TAG, "not support");
            return;
        }
        String id = DRALERIA_PKG_NAME + BIT_INTENT_DIVIDER + traceId;
        // An existing entry is kept, so a second beginTrace for the same name starts no new trace
        // until endTrace removes it.
        if (Objects.nonNull(traceIds) && !traceIds.containsKey(id)) {
            DraleRiaLog.info(TAG, "begin " + traceId);
            // A null result is not stored, so a later beginTrace for that name can try again.
            HiTraceId trace = HiTrace.begin(id, 0);
            if (Objects.isNull(trace)) {
                DraleRiaLog.warn(TAG, "hi trace error");
                return;
            }
            traceIds.put(id, trace);
        } else {
            DraleRiaLog.info(TAG, "already in trace");
        }
    }

    public void endTrace(String traceId) {
        if (TextUtils.isEmpty(traceId)) {
            return;
        }
        if (!supported) {
            DraleRiaLog.info(TAG, "not support");
            return;
        }
        String id = DRALERIA_PKG_NAME + BIT_INTENT_DIVIDER + traceId;
        if (Objects.nonNull(traceIds) && traceIds.containsKey(id)) {
            // The entry is removed even when its value is null, but only a non-null id is passed
            // to HiTrace.end.
            HiTraceId trace = traceIds.remove(id);
            if (Objects.nonNull(trace)) {
                DraleRiaLog.info(TAG, "end " + traceId);
                HiTrace.end(trace);
            }
        } else {
            // Repeated endTrace calls for the same name only log here.
            DraleRiaLog.info(TAG, "already end trace");
        }
    }
}
