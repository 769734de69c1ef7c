/*
 * Runs a process-wide singleton that bridges the PerceptionManager SDK and one
 * IRecognitionCallback. init3 stores the callback, initialises the SDK and registers this object
 * for its callbacks. startQueryAddress then starts a motion-triggered query, and results come back
 * through onResult and onIntent, which forward them to the callback. release stops a running query
 * and tears the SDK down. downloadConfig is separate: it fetches a common data zip on a background
 * thread, and this object receives the outcome as an IQueryListener.
 */
package app.directaddress;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.entity.StaticResResInfo;
import com.huawei.draleria.base.listener.IQueryListener;
import com.huawei.draleria.base.listener.IRecognitionCallback;
import com.huawei.hicar.perception.R;
import com.huawei.perception.sdk.IPerceptionCallBack;
import com.huawei.perception.sdk.PerceptionManager;
import com.huawei.perception.sdk.PerceptionResult;

import app.thread.TaskExecutor;

import app.util3.BundleUtils2;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import draleria.external.ExternalFeatureProxy2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Direct address
 *
 */
public class DirectAddressManager implements IPerceptionCallBack, IQueryListener {
    /**
     * Created lazily under the class lock in getInstance, so concurrent first calls share one
     * instance.
     */
    private static DirectAddressManager instance = null;

    /**
     * Null until init3 runs. Until then, every result and page-finished event is logged or dropped
     * instead of delivered.
     */
    private IRecognitionCallback callback;

    /**
     * Records whether startQueryAddress has been called since the last release. It lets release
     * call stopByMotion only for a query that was actually started.
     */
    private boolean startFlag;

    public static synchronized DirectAddressManager getInstance() {
        if (instance == null) {
            instance = new DirectAddressManager();
        }
        return instance;
    }

    private DirectAddressManager() {
    }

    public void downloadConfig() {
        DraleRiaLog.info("DirectAddressManager ", "down config");
        final Context context = AppContext.getAppContext();
        // The context is read on the calling thread, and the fetch itself runs on the TaskExecutor
        // so the caller is not blocked.
        TaskExecutor.getInstance().execute(() -> downloadCommonData(context));
    }

    private void downloadCommonData(Context context) {
        // The zip name and category come from string resources, and the file is saved as
        // common_data.zip in the app's files directory. onFail and onSuccess receive the outcome.
        ExternalFeatureProxy2.getInstance().fetchConfigFile(false, context.getString(R.string.common_zip_res_name),
                context.getString(R.string.common_zip_res_category), context.getFilesDir() + File.separator
                        + "common_data" + ".zip", this);
    }

    /**
     * Must run before startQueryAddress so that results have a callback to go to. A second call
     * replaces the stored callback and initialises the SDK again.
     */
    public void init3(IRecognitionCallback callback) {
        DraleRiaLog.info("DirectAddressManager ", "init direct address manager");
        this.callback = callback;
        Context context = AppContext.getAppContext();
        PerceptionManager.getInstance().init(context, null, null, 1);
        // 注册感知回调接口
        PerceptionManager.getInstance().registerPerceptionCallBack(this);
    }

    /**
     * Stops a started query first, then unregisters and destroys the SDK. After this, init3 is
     * needed again before new queries.
     */
    public void release() {
        if (startFlag) {
            PerceptionManager.getInstance().stopByMotion(2);
            startFlag = false;
        }
        PerceptionManager.getInstance().unregisterPerceptionCallBack();
        PerceptionManager.getInstance().destroy();
    }

    public void startQueryAddress() {
        DraleRiaLog.info("DirectAddressManager ", "startQueryAddress");
        startFlag = true;
        PerceptionManager.getInstance().startByMotion(2, 1);
    }

    @Override
    public void onFail(String reason, int m5RootResCode) {
        DraleRiaLog.warn("DirectAddressManager ", "onFail reason " + reason + " type " + m5RootResCode);
    }

    @Override
    public void onSuccess(StaticResResInfo staticResResInfo) {
    }

    /**
     * Forwards only when "msg_page_get_finished" is true. The package name defaults to "" when it
     * is absent.
     */
    @Override
    public void onIntent(Bundle arg0) {
        if (BundleUtils2.isEmpty(arg0)) {
            return;
        }
        boolean isFinish = BundleUtils2.getBoolean(arg0, "msg_page_get_finished", false);
        String packageName = BundleUtils2.getString(arg0, "msg_page_package_name");
        DraleRiaLog.info("DirectAddressManager ", "get finish. isPageGetFinish=" + isFinish);
        if (isFinish && callback != null) {
            callback.onGetFinish(packageName);
        }
    }

    /**
     * Every path notifies the callback, if there is one, exactly once. An empty list is sent when
     * the result, its address list or all advice addresses are missing, so listeners do not need
     * to handle null.
     */
    @Override
    public void onResult(int resultType, PerceptionResult result) {
        if (result == null) {
            DraleRiaLog.warn("DirectAddressManager ", "perception result is null");
            notifyEmptyResult(resultType);
            return;
        }
        List<PerceptionResult.AddressResult> addressResultList = result.getAddressResultList();
        if (addressResultList == null || addressResultList.size() == 0) {
            DraleRiaLog.warn("DirectAddressManager ", "perception result list is null");
            notifyEmptyResult(resultType);
            return;
        }
        // Keeps only non-empty advice addresses, in their original order. For example, entries
        // "A", "" and null yield ["A"].
        List<String> addressResults = new ArrayList<>(0);
        addressResultList.forEach((Consumer<PerceptionResult.AddressResult>) addressResult
                -> addAddressIfValid(addressResults, addressResult));

        if (CommonWrapperUtil.isListEmpty(addressResults)) {
            DraleRiaLog.warn("DirectAddressManager ", "result is null");
            notifyEmptyResult(resultType);
            return;
        }
        if (callback != null) {
            callback.onAddressResult(resultType, addressResults);
        }
    }

    private static void addAddressIfValid(List<String> addressResults, PerceptionResult.AddressResult addressResult) {
        if (addressResult == null || TextUtils.isEmpty(addressResult.getAdviceAddress())) {
            return;
        }
        addressResults.add(addressResult.getAdviceAddress());
    }

    private void notifyEmptyResult(int resultType) {
        if (callback != null) {
            callback.onAddressResult(resultType, new ArrayList<>());
        }
    }
}
