/*
 * Stand-in for the maker's app store SDK, an app-store service that is not rebuilt: a client never
 * connects, so each call answers NOT_CONNECTED with no response.
 */
package com.huawei.appgallery.agd.api;

import com.huawei.appmarket.framework.coreservice.Status;
import com.huawei.appmarket.service.externalservice.distribution.download.request.CancelTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.GetRecommendCardReq;
import com.huawei.appmarket.service.externalservice.distribution.download.request.PauseTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.QueryTaskIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.RegisterDownloadCallbackIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.StartDownloadV2IPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.request.UnregisterDownloadCallbackIPCRequest;
import com.huawei.appmarket.service.externalservice.distribution.download.response.GetRecommendCardResponse;
import com.huawei.appmarket.service.externalservice.distribution.download.response.QueryTaskResponse;
import com.huawei.appmarket.service.externalservice.distribution.download.response.TaskOperationResponse;

/**
 * Calls of the store service.
 */
public final class AgdApi {
    private AgdApi() {
    }

    private static <Q, R> PendingResult<Q, R> call(AgdApiClient client) {
        int code = client != null && client.isConnected() ? Status.SUCCESS : Status.NOT_CONNECTED;
        return new PendingResult<>(new Status<>(code, null));
    }

    public static PendingResult<CancelTaskIPCRequest, TaskOperationResponse> cancelTask(AgdApiClient client,
        CancelTaskIPCRequest request) {
        return call(client);
    }

    public static PendingResult<PauseTaskIPCRequest, TaskOperationResponse> pauseTask(AgdApiClient client,
        PauseTaskIPCRequest request) {
        return call(client);
    }

    public static PendingResult<QueryTaskIPCRequest, QueryTaskResponse> queryTasks(AgdApiClient client,
        QueryTaskIPCRequest request) {
        return call(client);
    }

    public static PendingResult<GetRecommendCardReq, GetRecommendCardResponse> getRecommendCardRequest(
        AgdApiClient client, GetRecommendCardReq request) {
        return call(client);
    }

    public static PendingResult<RegisterDownloadCallbackIPCRequest, TaskOperationResponse> registerDownloadCallback(
        AgdApiClient client, RegisterDownloadCallbackIPCRequest request) {
        return call(client);
    }

    public static PendingResult<UnregisterDownloadCallbackIPCRequest, TaskOperationResponse>
        unregisterDownloadCallback(AgdApiClient client, UnregisterDownloadCallbackIPCRequest request) {
        return call(client);
    }

    public static PendingResult<StartDownloadV2IPCRequest, TaskOperationResponse> startDownloadTaskV2(
        AgdApiClient client, StartDownloadV2IPCRequest request) {
        return call(client);
    }
}
