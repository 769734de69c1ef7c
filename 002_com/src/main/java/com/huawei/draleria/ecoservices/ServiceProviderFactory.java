/*
 * Routes an event id and request bundle to a service provider and returns its result bundle to the
 * requesting app. dispatchEvent picks the provider through getServiceProvider and runs doJob. When
 * the request names a package and a serialized id, it sends the result back through
 * ThirdAppControllerUtil, tagged with that id. The two static bundles are the shared failure and
 * success results that providers return.
 */
package com.huawei.draleria.ecoservices;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;

import app.serviceprovider.CallbackServiceProvider;
import app.serviceprovider.LaunchActivityServiceProvider;

import java.util.Optional;
import app.util3.BundleUtils2;

/**
 * ServiceProviderFactory
 *
 */
public abstract class ServiceProviderFactory {
    /**
     * RESULT_TEXT
     */
    private static final String RESULT_TEXT = "errCode";

    /**
     * PKG_NAME
     */
    private static final String PKG_NAME = "pkgName";

    /**
     * SERIALIZED_ID
     */
    private static final String SERIALIZED_ID = "serializedId";

    /**
     * Every caller shares these: errCode is -1 here and 0 in SUCCESS_RESULT. Adding keys to a
     * returned bundle changes it for all later callers.
     */
    private static final Bundle DEFAULT_RESULT = new Bundle();

    private static final Bundle SUCCESS_RESULT = new Bundle();

    static {
        DEFAULT_RESULT.putInt(RESULT_TEXT, -1);
        SUCCESS_RESULT.putInt(RESULT_TEXT, 0);
    }

    /**
     * dispatchEvent
     *
     * @param eventId event Id
     * @param params  input data
     */
    public static void dispatchEvent(int eventId, Bundle params) {
        Optional<BaseServiceProvider> serviceOpt = getServiceProvider(eventId);
        // A null bundle or an unknown event id gives DEFAULT_RESULT without running any provider.
        Bundle result =
                (params != null && serviceOpt.isPresent())
                        ? (serviceOpt.get().doJob(params))
                        : DEFAULT_RESULT;
        String pkgName = BundleUtils2.getString(params, PKG_NAME);
        String id = BundleUtils2.getString(params, SERIALIZED_ID);
        if (!TextUtils.isEmpty(pkgName)
                && !TextUtils.isEmpty(id)
                && !BundleUtils2.isEmpty(result)) {
            // A new bundle is built so the shared result bundles stay unchanged. putAll runs after
            // the id is set, so a serializedId key in the result would replace it.
            Bundle bundle = new Bundle();
            bundle.putString(SERIALIZED_ID, id);
            bundle.putAll(result);
            ThirdAppControllerUtil.callBack(pkgName, bundle, "DraleRiaEventResult");
        }
    }

    /**
     * getServiceProvider
     *
     * @param eventId event Id
     * @return ServiceProvider
     */
    public static Optional<BaseServiceProvider> getServiceProvider(int eventId) {
        Optional<BaseServiceProvider> baseServiceOpt = Optional.empty();
        // For example, 201000 returns MapServiceProvider, whose doJob handles navigation. Any id
        // other than 100001, 300000 or 201000 gives an empty Optional.
        switch (eventId) {
            case 100001:
                baseServiceOpt = Optional.ofNullable(LaunchActivityServiceProvider.getInstance());
                break;
            case 300000:
                baseServiceOpt = Optional.ofNullable(CallbackServiceProvider.getInstance());
                break;
            case 201000:
                baseServiceOpt = Optional.ofNullable(MapServiceProvider.getInstance());
                break;
            default:
                break;
        }
        return baseServiceOpt;
    }

    /**
     * get default execution result
     *
     * @return Bundle
     */
    public static Bundle getDefaultResult() {
        return DEFAULT_RESULT;
    }

    /**
     * get default success result
     *
     * @return Bundle
     */
    public static Bundle getSuccessResult() {
        return SUCCESS_RESULT;
    }
}
