/*
 * Process-wide singleton that runs AbsRequestTask chains, either concurrently on its own
 * five-thread pool via execute or one at a time on the shared serial thread via executeSerial.
 * createCall registers every RequestTaskRunnable in requestTasks before scheduling. Pool tasks
 * leave the list in afterExecute, and serial tasks leave it through a follow-up post. cancelTag
 * matches list entries by their event string. dispatchResponse posts onResponse to the main thread
 * and then parses the multipart body on the calling thread, feeding results through
 * BundleParserListener. dispatchError also posts its callback to the main thread.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hiassistant.platform.base.util.AbilityConnectorThread;
import com.huawei.hiassistant.platform.base.util.BaseUtils;
import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.platform.base.util.SecureIntentUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.builder.GetRequestBuilder;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.builder.PostFormBuilder;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.requesttask.AbsRequestTask;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.utils.RequestBundleUtil;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.websocket.WssManager;
import com.huawei.hms.network.httpclient.Submit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class HttpReqManager {
    /**
     * Unbounded queue for this instance's pool, so submissions wait here while all five threads
     * are busy.
     */
    private LinkedBlockingQueue<Runnable> requestQueue = new LinkedBlockingQueue<>();

    private ReqCallbackDispatcher callbackDispatcher;

    private List<RequestTaskRunnable> requestTasks;

    private final Object lock = new Object();

    /**
     * afterExecute runs on the worker thread after each task finishes, even if it threw, and
     * removes that runnable from requestTasks. execute passes the RequestTaskRunnable itself, so
     * the removed object is the one createCall added.
     */
    private final Executor executor = new ThreadPoolExecutor(5, 5,
            0L, TimeUnit.MILLISECONDS, requestQueue, new ThreadPoolExecutor.DiscardPolicy()) {
        @Override
        protected void afterExecute(Runnable runnable, Throwable throwable) {
            synchronized (lock) {
                requestTasks.remove(runnable);
                KitLog.debug("HttpReqManager", "afterExecute size =" + requestTasks.size());
            }
        }
    };


    public static GetRequestBuilder newGetBuilder() {
        return new GetRequestBuilder();
    }

    private HttpReqManager() {
        callbackDispatcher = new ReqCallbackDispatcher();
        requestTasks = new ArrayList<>();
    }

    /**
     * The holder class is loaded on the first getInstance call, giving lazy, thread-safe creation
     * of the single instance.
     */
    private static class InstanceHolder {
        private static final HttpReqManager instance = new HttpReqManager();
    }

    public static HttpReqManager getInstance() {
        return InstanceHolder.instance;
    }

    public static PostFormBuilder newPostBuilder() {
        return new PostFormBuilder();
    }

    private RequestTaskRunnable createCall(AbsRequestTask requestTask, HttpRspCallback callback, Bundle bundle,
                                           String event) {
        // A null task or bundle yields null, and both callers then schedule nothing.
        if (requestTask == null || bundle == null) {
            KitLog.error("HttpReqManager", "requestTask or bundle is null");
            return null;
        }
        if (callback == null) {
            callback = HttpRspCallback.BACK_DEFAULT_CALLBACK;
        }
        // Logs the bundle's requestEvent. The event parameter is what cancelTag later matches on.
        KitLog.debug("HttpReqManager", "execute event: "
                + SecureIntentUtil.getSecureBundleString(bundle, "requestEvent", ""));
        // The bundle is prepared in place before the task exists, so the task sees the prepared
        // values.
        RequestBundleUtil.prepare(bundle);
        RequestTaskRunnable task = new RequestTaskRunnable(requestTask, event, bundle, callback, this);
        synchronized (lock) {
            // Registered before scheduling, so cancelTag can reach the task even before it starts.
            requestTasks.add(task);
        }
        return task;
    }

    /**
     * 异步执行
     * @param requestTask requestTask
     * @param callback callback
     * @param bundle bundle
     * @param event event
     */
    public void execute(AbsRequestTask requestTask, HttpRspCallback callback, Bundle bundle, String event) {
        RequestTaskRunnable task = createCall(requestTask, callback, bundle, event);
        if (task == null) {
            return;
        }
        this.executor.execute(task);
    }

    /**
     * 串行执行
     * @param requestTask requestTask
     * @param callback callback
     * @param bundle bundle
     * @param event event
     */
    public void executeSerial(AbsRequestTask requestTask, HttpRspCallback callback, Bundle bundle, String event) {
        RequestTaskRunnable task = createCall(requestTask, callback, bundle, event);
        if (task == null) {
            return;
        }
        // Marks the task so cancelTask also removes it from the serial thread's handler.
        task.setSerial(true);
        AbilityConnectorThread.SerialRequest.THREAD.post(task);
        // Serial tasks bypass the pool's afterExecute, so a separate post on the serial thread's
        // handler removes the entry from requestTasks.
        AbilityConnectorThread.SerialRequest.THREAD.getHandler().post(() -> {
            synchronized (lock) {
                requestTasks.remove(task);
            }
        });
    }

    public void dispatchResponse(final HttpResponse response, final HttpRspCallback callback, final int id,
                                 final String event, Bundle bundle) throws IOException {
        // A null callback skips the response post, onParseBegin and the parse.
        if (callback == null) {
            KitLog.error("HttpReqManager", "rsp callback null");
            return;
        }
        // onResponse is only posted here. onParseBegin and the parser callbacks below run
        // synchronously on the calling thread, so they can run before onResponse does.
        callbackDispatcher.postResponse(response, callback, id, event, bundle);
        callback.onParseBegin(response, bundle);
        MultipartParser parser = new MultipartParser(new BundleParserListener(callback, bundle));
        parser.parseResponse(response, event);
    }

    public void dispatchError(Submit submit, Exception exception, HttpRspCallback callback, int id,
                              Bundle bundle) {
        // The exception is printed even when no callback is given.
        BaseUtils.printExceptionInfo(exception);
        if (callback == null) {
            return;
        }
        callbackDispatcher.postError(submit, exception, callback, id, bundle);
    }

    <T> void cancelTag(T tag) {
        // The tag is compared with each task's event string from execute or executeSerial. Every
        // matching entry is cancelled and removed, not just the first.
        if (tag == null) {
            KitLog.warn("HttpReqManager", "cancelTag tag is null");
            return;
        }
        KitLog.debug("HttpReqManager", "cancelTag " + tag);
        synchronized (lock) {
            for (Iterator<RequestTaskRunnable> iterator = requestTasks.iterator(); iterator.hasNext();) {
                RequestTaskRunnable runnable = iterator.next();
                if (runnable != null && tag.equals(runnable.getEvent())) {
                    KitLog.info("HttpReqManager", "cancel cachedCommand " + tag);
                    cancelTask(runnable);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * cancel marks the runnable and cancels its task chain. Pool tasks stay in requestQueue and
     * return at once when run, while serial tasks are also removed from the serial handler so they
     * never run.
     */
    private void cancelTask(RequestTaskRunnable runnable) {
        runnable.cancel();
        if (runnable.isSerial()) {
            AbilityConnectorThread.SerialRequest.THREAD.getHandler().removeCallbacks(runnable);
        }
    }

    public static WssManager getWebSocketManager() {
        return WssManager.getInstance();
    }

    /**
     * Forwards each parser event to the HttpRspCallback, adding the bundle of the request being
     * parsed.
     */
    private static class BundleParserListener implements MultipartParser.MultipartParserListener {
        private HttpRspCallback callback;

        private Bundle bundle;

        BundleParserListener(HttpRspCallback callback, Bundle bundle) {
            this.callback = callback;
            this.bundle = bundle;
        }

        @Override
        public void onParseCompleted(String event) {
            callback.onParseCompleted(event, bundle);
        }

        @Override
        public void onParseData(Map headers, JSONObject body, String event) {
            callback.onParseData(headers, body, event, bundle);
        }

        @Override
        public void onParseFailed(HttpResponse rsp, String statusDes) {
            callback.onParseFailed(rsp, statusDes, bundle);
        }
    }

    /**
     * Posts every callback to the main looper. Errors take their event from the bundle's
     * requestEvent, since postError receives no event.
     */
    private static final class ReqCallbackDispatcher  {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        private static void deliverResponse(HttpRspCallback callback, HttpResponse rsp, int id,
                                            String event, Bundle bundle) {
            callback.onResponse(rsp, id, event, bundle);
        }

        private void postResponse(final HttpResponse response, final HttpRspCallback callback, final int id,
                                  final String event, Bundle bundle) {
            mainHandler.post(() -> deliverResponse(callback, response, id, event, bundle));
        }

        private static void deliverError(Bundle bundle, HttpRspCallback callback, Submit submit,
                Exception exception, int id) {
            callback.onError(submit, exception, id, BaseUtils.getStringFromBundle(bundle, "requestEvent"), bundle);
        }

        private void postError(final Submit submit, final Exception exception,
                               final HttpRspCallback callback, final int id, final Bundle bundle) {

            mainHandler.post(() -> deliverError(bundle, callback, submit, exception, id));
        }
    }
}
