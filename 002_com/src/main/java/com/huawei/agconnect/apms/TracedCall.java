/*
 * Wraps an OkHttp call so that each request, response and I/O failure is recorded into an
 * HttpTransaction. The constructor sets up tracing and then builds a delegate call from the
 * client. Both execute and enqueue send the request through that delegate, while cancel and the
 * state checks simply forward to it. Synchronous responses get a body wrapper tied to the
 * transaction, and asynchronous ones go through a callback wrapper.
 */
package com.huawei.agconnect.apms;

import com.huawei.agconnect.apms.collect.model.event.network.HttpEvent;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class TracedCall extends Call {

    public Call call;
    public Request request;
    public HttpTransaction transaction;

    public TracedCall(OkHttpClient client, Request originalRequest, HttpTransaction transaction) {
        super(client, originalRequest);
        configure(client, originalRequest, transaction);
        this.request = originalRequest;
        this.call = client.newCall(originalRequest);
        this.transaction = transaction;
    }

    public final void configure(OkHttpClient client, Request request, HttpTransaction transaction) {
        DeviceVersion deviceVersion = new DeviceVersion();
        boolean useInterceptor;
        // The client gets an interceptor only when the detected version is 2.6 or later within
        // major version 2; for example, 2.5 or 3.0 fall back to recording the host asynchronously.
        if (deviceVersion.majorVersion == 2 && deviceVersion.minorVersion >= 6) {
            useInterceptor = true;
        } else {
            useInterceptor = false;
        }

        if (useInterceptor) {
            OkHttpAdapter.instrument(client, transaction);
        } else {
            NetworkTraceHelper.recordHostAsync(request, transaction);
        }
    }

    public final HttpTransaction getTransaction() {
        if (this.transaction == null) {
            this.transaction = new HttpTransaction();
        }

        // Records the request on every call, so execute() and enqueue() call this once.
        NetworkTraceHelper.recordRequest(this.transaction, request);
        return transaction;
    }

    @Override
    public Response execute() throws IOException {
        getTransaction();
        transaction.call = call;
        Response response;
        try {
            response = call.execute();
        } catch (IOException ioe) {
            HttpTransaction transaction = this.transaction;
            ErrorRecorder.recordError(transaction, ioe);
            // A failed call never reaches the body wrapper. So if it is neither ignored nor
            // finished, it is completed here and its metric is queued as an event.
            if (!transaction.isIgnored() && !transaction.isFinished()) {
                transaction.complete();
                NetworkMetric metric = transaction.getMetric();
                if (metric != null) {
                    transaction.setReported(true);
                    HttpEvent httpEvent = new HttpEvent(metric, ContextProvider.getContext());
                    EventQueue.events.add(httpEvent);
                }
            }
            // The original exception is rethrown so callers see the same failure.
            throw ioe;
        }

        if (!transaction.isIgnored()) {
            NetworkTraceHelper.recordResponse(transaction, response);
        }
        return response.newBuilder().body(new TracedResponseBody(
                        response.body(), transaction)).build();
    }

    @Override
    public void enqueue(Callback callback) {
        getTransaction();
        transaction.call = call;
        // The callback wrapper gets the same transaction, so results that arrive later on the
        // client's thread update it.
        call.enqueue(new CallbackWrapper(callback, transaction));
    }

    @Override
    public void cancel() {
        call.cancel();
    }

    @Override
    public synchronized boolean isExecuted() {
        return call.isExecuted();
    }

    @Override
    public boolean isCanceled() {
        return call.isCanceled();
    }
}
