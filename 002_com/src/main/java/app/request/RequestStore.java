/*
 * Caches pending `JobTaskData` by request id in a static concurrent map. `addRequest` stores an
 * entry and, for a timeout of 1 or more, posts a delayed timeout on the background handler. Both
 * `takeConsumer` and the timeout remove the entry, so whichever runs first wins. A request taken
 * before its deadline leaves the timeout nothing to do, and one that timed out makes a later
 * `takeConsumer` return empty.
 */
package app.request;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.entity.JobTaskData;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * 请求管理
 */
public class RequestStore {
    private static final String CLASS_NAME = "RequestStore ";

    // 请求的缓存
    private static Map<String, JobTaskData> requests = new ConcurrentHashMap<>(128);

    /**
     * 添加任务
     *
     * @param requestId 请求id
     * @param obj       任务
     */
    public static void addRequest(String requestId, JobTaskData obj) {
        if (TextUtils.isEmpty(requestId)) {
            DraleRiaLog.warn(CLASS_NAME, "addRequest, requestId is null");
            return;
        }
        if(obj == null){
            DraleRiaLog.warn(CLASS_NAME, "addRequest, jobTask is null");
            return;
        }
        // A repeated id replaces the stored entry. A timeout posted for the earlier entry still
        // fires on this id and removes whatever is stored then.
        requests.put(requestId, obj);
        // timeout<1 不需要处理超时问题
        if(obj.getTimeout() < 1){
            return;
        }
        // 处理超时后没有回调的问题
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(() -> runTimeoutTask(requestId), obj.getTimeout());
    }

    private static void handleTimeout(String requestId){
        // 处理超时，如果后面有回调，需要调用超时函数
        JobTaskData data = requests.remove(requestId);
        if(data != null){
            Consumer<Bundle> callback = data.getTimeoutCallback();
            // The timeout callback receives an empty Bundle, not a result.
            if(callback != null) {
                callback.accept(new Bundle());
            }
        }
        requests.remove(requestId);
    }

    /**
     * 根据任务id，获取任务回调
     * @param requestId 任务id
     * @return 回调体
     */
    public static Optional<Consumer<Bundle>> takeConsumer(String requestId){
        if(TextUtils.isEmpty(requestId)){
            return Optional.empty();
        }
        // 取出并移除任务
        JobTaskData obj = requests.remove(requestId);
        if(obj == null){
            return Optional.empty();
        }
        // An entry without a consumer also yields empty, though the entry is still removed.
        return Optional.ofNullable(obj.getConsumer());
    }

    private static void runTimeoutTask(String requestId) {
        // Renames the background handler's thread, and the name persists for later tasks on that
        // thread.
        Thread.currentThread().setName(CLASS_NAME);
        handleTimeout(requestId);
    }

    /**
     * 清理所有任务
     */
    public static void clearRequests() {
        // Posted timeouts are not cancelled; they later find no entry and call nothing.
        requests.clear();
    }
}
