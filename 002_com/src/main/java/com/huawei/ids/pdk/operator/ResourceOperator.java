package com.huawei.ids.pdk.operator;

import com.huawei.ids.pdk.databean.local.LocalResPackInfo;
import com.huawei.ids.pdk.databean.local.LocalSingleResInfo;
import com.huawei.ids.pdk.databean.outer.ResPackInfo;
import com.huawei.ids.pdk.service.ResourceService;
import com.huawei.ids.pdk.util.IdsLog;

import java.util.List;
import java.util.Optional;

/**
 * Operator for resource.
 *
 */
public class ResourceOperator {
    private static final String TAG = "ResourceOperator";

    private final ResourceService mResourceService;

    /**
     * The service singleton is captured once, so every operator method goes through the same
     * ResourceService.
     */
    private ResourceOperator() {
        mResourceService = ResourceService.getInstance();
    }

    /**
     * Get ResourceOperator instance.
     *
     * @return Resource Operator
     */
    public static ResourceOperator getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Set resource base path.
     *
     * @param path base path
     */
    public void setResourceBasePath(String path) {
        // The path is stored on the shared service singleton, so it applies to every later caller,
        // not just this one.
        mResourceService.setResourceBasePath(path);
    }

    /**
     * Query cloud resource package info.
     *
     * @param queryInfoList resource package info.
     * @return query result
     */
    public QueryCloudResPackResponse queryCloudResPackInfo(List<ResPackInfo> queryInfoList) {
        // A null or empty list is rejected here with code -2 and never reaches the service.
        if (queryInfoList == null || queryInfoList.size() == 0) {
            IdsLog.e(TAG, "queryInfoList is empty");
            return new QueryCloudResPackResponse(-2, "input list is empty");
        }
        // Logged only after the empty check, so size() is never called on null.
        IdsLog.i(TAG, "queryCloudResPackInfo with size: " + queryInfoList.size());
        return mResourceService.queryCloudResPackInfo(queryInfoList);
    }

    /**
     * Download resource.
     *
     * @param packName resource package name.
     * @param downloadListener download listener.
     */
    public void downloadResource(String packName, IDownloadListener downloadListener) {
        mResourceService.downloadResource(packName, downloadListener);
    }

    /**
     * Pause resource download.
     *
     * @param packName resource package name.
     */
    public void pauseDownload(String packName) {
        mResourceService.pauseDownload(packName);
    }

    /**
     * Stop resource download.
     *
     * @param packName resource package name
     */
    public void stopDownload(String packName) {
        mResourceService.stopDownload(packName);
    }

    /**
     * Query local resource package info.
     *
     * @param packName resource package name
     * @return local resource package info optional
     */
    public Optional<LocalResPackInfo> queryLocalResPackInfo(String packName) {
        // Empty Optional when nothing is stored for packName. Callers must check presence rather
        // than test for null.
        return mResourceService.queryResPackInfo(packName);
    }

    /**
     * Query single resource info.
     *
     * @param packName resource package name
     * @param resName  resource name
     * @return single resource info optional
     */
    public Optional<LocalSingleResInfo> querySingleResInfo(String packName, String resName) {
        return mResourceService.querySingleResInfo(packName, resName);
    }

    /**
     * Query single resource info list.
     *
     * @param packName resource package name.
     * @return single resource info list.
     */
    public List<LocalSingleResInfo> querySingleResInfo(String packName) {
        // This overload returns every single-resource entry of the package as a list, not an
        // Optional.
        return mResourceService.querySingleResInfo(packName);
    }

    /**
     * Update local resource package info.
     *
     * @param localResPackInfo resource package info.
     * @return update result
     */
    public int updateResPackInfo(LocalResPackInfo localResPackInfo) {
        // The int result comes straight from the service and is not interpreted here.
        return mResourceService.updateResPackInfo(localResPackInfo);
    }

    /**
     * Delete resource package info.
     *
     * @param packName resource package name.
     * @return delete result
     */
    public int deleteLocalResPackInfo(String packName) {
        return mResourceService.deleteLocalResPackInfo(packName);
    }

    /**
     * Holder idiom: the instance, and with it the ResourceService lookup, is created lazily on
     * first getInstance.
     */
    private static class SingletonHolder {
        private static final ResourceOperator INSTANCE = new ResourceOperator();
    }
}
