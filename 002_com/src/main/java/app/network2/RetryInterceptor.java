package app.network2;

import app.util3.DraleRiaLog;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 信息重试拦截器
 *
 */
public class RetryInterceptor implements Interceptor {
    /**
     * 最大重试次数
     */
    protected int maxRetries;
    /**
     * 重试序号
     */
    protected int retryCount =  0;
    /**
     * Delay before each retry, indexed by the retry count. The first retry is immediate. With
     * maxRetries 5, six retries run, waiting 0+5+10+30+60+300 = 405 s, for seven requests in all.
     */
    private int[] retryDelaysSeconds = {0, 5, 10, 30, 60, 300};

    public RetryInterceptor(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    private void waitBeforeRetry(int count) {
        // Counts past the table reuse the last delay, 300 s.
        int index = Math.min(count, retryDelaysSeconds.length - 1);
        long sleepTime = (long) (retryDelaysSeconds[index]) * 1000;
        try {
            Thread.sleep(sleepTime);
        } catch (InterruptedException exception) {
            DraleRiaLog.e("--module_network RetryInterceptor ", "intercept InterruptedException ");
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 请求重试
     *
     * @param chain imterceptor的执行链
     * @param isWaitForRetry 是否需要等待
     * @return 返回信息的包装
     */
    protected Response proceedWithRetry(Chain chain, boolean isWaitForRetry) {
        if (chain == null || chain.request() == null) {
            return createErrorResponse(null);
        }
        Request request = chain.request();
        // The retry count is local, so each request gets its own retries.
        int count = 0;
        Response response = doRequest(chain, request);
        // Any non-2xx response is retried, including the synthetic 400 from doRequest.
        while ((response == null || !response.isSuccessful()) && count <= maxRetries
            && !Thread.currentThread().isInterrupted()) {
            if (response != null) {
                // Each failed response is closed before the next attempt so its connection is
                // released.
                response.close();
            }
            if (isWaitForRetry) {
                waitBeforeRetry(count);
            }
            count++;
            response = doRequest(chain, request);
        }
        DraleRiaLog.d("--module_network RetryInterceptor ", "total retry count : " + count);
        // Once retries run out, the last failing response is returned rather than an exception.
        return response;
    }

    /**
     * 处理请求
     *
     * @param chain 拦截器链路
     * @param request 请求
     * @return 返回信息的包装
     */
    protected Response doRequest(Chain chain, Request request) {
        Response response = null;
        try {
            response = chain.proceed(request);
        } catch (IOException exception) {
            DraleRiaLog.e("--module_network RetryInterceptor ", "doRequest: IOException");
        }
        // An IOException becomes a 400 with an empty JSON body, so this never throws and never
        // returns null.
        if (response == null) {
            response = createErrorResponse(request);
        }
        return response;
    }

    /**
     * 出错时，创建错误响应
     *
     * @param request 请求
     * @return 错误响应
     */
    protected Response createErrorResponse(Request request) {
        // Synthetic failure: status 400 with an empty message and an empty JSON body.
        return new Response.Builder()
            .code(400)
            .protocol(Protocol.HTTP_1_0)
            .body(ResponseBody.create(MediaType.parse("application/json"), ""))
            .addHeader("content-type", "application/json")
            .request(request)
            .message("")
            .build();
    }

    @Override
    public Response intercept(Chain chain) {
        return proceedWithRetry(chain, true);
    }
}
