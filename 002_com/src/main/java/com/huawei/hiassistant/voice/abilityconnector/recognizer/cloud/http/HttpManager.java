/*
 * Turns each RequestCall into an HttpCommand and runs it on one pool shared by every HttpManager
 * instance. Results come back on a pool thread through notifyResponse or notifyFailure, which post
 * the user callback to the main looper. Cancellation by tag has two routes. Plain commands are
 * found by scanning the shared work queue while they still wait there. Commands tagged
 * "startSolleDor" are wrapped before submission, so they are tracked in this instance's
 * cachedCommands instead. They can then be cancelled even while running.
 */
package com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http;

import android.os.Handler;
import android.os.Looper;

import com.huawei.hiassistant.platform.base.util.KitLog;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.builder.GetRequestBuilder;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.builder.PostFormBuilder;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.callback.HiVoiceCallback;
import com.huawei.hiassistant.voice.abilityconnector.recognizer.cloud.http.request.RequestCall;
import com.huawei.hms.network.httpclient.Response;
import com.huawei.hms.network.httpclient.ResponseBody;
import com.huawei.hms.network.httpclient.Submit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs RequestCalls as HttpCommands and posts their results to the main thread. Commands tagged
 * "startSolleDor" are remembered so cancelTag can reach them.
 */
public class HttpManager {
    /**
     * Static and directly referenced so cancelTag can scan commands that no pool thread has taken
     * yet. No capacity is set.
     */
    private static LinkedBlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<>();

    /**
     * Five fixed threads that never time out. With an unbounded queue, submissions wait in
     * workQueue rather than being discarded while the pool is running.
     */
    private static final Executor executor = new ThreadPoolExecutor(5, 5, 0L,
            TimeUnit.MILLISECONDS, workQueue, new ThreadPoolExecutor.DiscardPolicy());

    private ManagerCallbackDispatcher callbackDispatcher;

    /**
     * Per instance. Structural changes happen under lock, which cancelTag also needs for safe
     * iteration.
     */
    private List<HttpCommand> cachedCommands;

    private final Object lock = new Object();

    public HttpManager() {
        callbackDispatcher = new ManagerCallbackDispatcher();
        cachedCommands = Collections.synchronizedList(new ArrayList<HttpCommand>());
    }

    public PostFormBuilder newPostBuilder() {
        return new PostFormBuilder();
    }

    public GetRequestBuilder newGetBuilder() {
        return new GetRequestBuilder();
    }

    /**
     * execute
     * @param requestCall requestCall
     * @param callback callback
     */
    public void execute(RequestCall requestCall, HiVoiceCallback callback) {
        if (requestCall == null) {
            KitLog.warn("HttpManager", "execute requestCall is null");
            return;
        }
        // A null callback is swapped for the default, so HttpCommand and the notify methods always
        // receive a non-null one here.
        if (callback == null) {
            callback = HiVoiceCallback.BACK_DEFAULT_CALLBACK;
        }
        if (requestCall.getOkHttpRequest() != null) {
            KitLog.debug("HttpManager", "id = " + requestCall.getOkHttpRequest().getId()
                + ", event: " + requestCall.getOkHttpRequest().getEvent());
        }
        // The tag stays null if the request is absent or throws, and such a command can never be
        // matched by cancelTag.
        Object tag = null;
        try {
            if (requestCall.getSubmit() != null && requestCall.getSubmit().request() != null
                && requestCall.getSubmit().request().getTag() != null) {
                tag = requestCall.getSubmit().request().getTag();
            }
        } catch (IOException e) {
            KitLog.error("HttpManager", "IOException");
        }
        HttpCommand command = new HttpCommand(this, requestCall, callback, tag);
        synchronized (lock) {
            if ("startSolleDor".equals(tag)) {
                // Entries leave this list through cancelTag or when the command finishes running.
                cachedCommands.add(command);
            }
        }
        if ("startSolleDor".equals(tag)) {
            // The queued runnable is this lambda, not the HttpCommand. The workQueue scan in
            // cancelTag therefore cannot see it, and cachedCommands is its only cancel path.
            executor.execute(() -> {
                try {
                    command.run();
                } finally {
                    synchronized (lock) {
                        // Runs even if run throws. If cancelTag already removed the entry, this
                        // remove is a no-op.
                        cachedCommands.remove(command);
                    }
                }
            });
            return;
        }
        executor.execute(command);
    }

    /**
     * notifyFailure
     * @param submit submit
     * @param exception exception
     * @param callback callback
     * @param id id
     * @param event event
     */
    void notifyFailure(Submit<ResponseBody> submit, final Exception exception,
                              final HiVoiceCallback callback, final int id, final String event) {
        if (callback == null) {
            return;
        }
        // Only posts; onError runs later on the main thread.
        callbackDispatcher.postError(submit, exception, callback, id, event);
    }

    /**
     * notifyResponse
     * @param response response
     * @param callback callback
     * @param id id
     * @param event event
     */
    void notifyResponse(final Response<ResponseBody> response, final HiVoiceCallback callback, final int id,
                               final String event) {
        if (callback == null) {
            return;
        }
        callbackDispatcher.postResponse(response, callback, id, event);
    }

    /**
     * cancelTag
     * @param tag tag
     */
    void cancelTag(Object tag) {
        // Both tag comparisons call tag.equals, so a null tag is rejected up front.
        if (tag == null) {
            KitLog.warn("HttpManager", "cancelTag tag is null");
            return;
        }
        KitLog.debug("HttpManager", "cancelTag " + tag);
        // Only commands still waiting are found here. Cancelling only sets their flag, so they
        // stay queued and return at once when a thread picks them up.
        for (Runnable runnable : workQueue) {
            if (runnable instanceof HttpCommand) {
                HttpCommand command = (HttpCommand) runnable;
                if (tag.equals(command.getTag())) {
                    KitLog.info("HttpManager", "cancel workQueue HttpCommand " + tag);
                    command.cancel2();
                }
            }
        }
        synchronized (lock) {
            // cancel2 also cancels the Submit of a command that is already executing, and the
            // entry is dropped so the later finally-remove finds nothing.
            for (Iterator<HttpCommand> iterator = cachedCommands.iterator(); iterator.hasNext();) {
                HttpCommand command = iterator.next();
                if (command != null && tag.equals(command.getTag())) {
                    KitLog.info("HttpManager", "cancel cachedCommand " + tag);
                    command.cancel2();
                    iterator.remove();
                }
            }
        }
    }


    /**
     * Uses a Handler on the main looper, so every onResponse and onError runs on the main thread
     * in the order posted.
     */
    private static final class ManagerCallbackDispatcher  {

        private final Handler mainHandler = new Handler(Looper.getMainLooper());


        private static void deliverResponse(HiVoiceCallback userCallback, Response response, int id, String event) {
            userCallback.onResponse(response, id, event);
        }

        private void postResponse(final Response<ResponseBody>  response, final HiVoiceCallback userCallback,
                                  final int id, final String event) {

            mainHandler.post(() -> deliverResponse(userCallback, response, id, event));
        }

        private static void deliverError(HiVoiceCallback userCallback, Submit<ResponseBody> submit, Exception exception,
                                         int id, String event) {
            userCallback.onError(submit, exception, id, event);
        }

        private void postError(final Submit<ResponseBody> submit, final Exception exception,
                               final HiVoiceCallback userCallback, final int id, final String event) {

            mainHandler.post(() -> deliverError(userCallback, submit, exception, id, event));
        }
    }
}
