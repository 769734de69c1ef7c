/*
 * A singleton service provider that passes each incoming Bundle to the callback RequestStore holds
 * for the Bundle's "requestId", then replies with an empty Bundle.
 */
package app.serviceprovider;

import android.os.Bundle;

import com.huawei.draleria.ecoservices.BaseServiceProvider;

import app.request.RequestStore;
import app.util3.BundleUtils2;

import java.util.Optional;
import java.util.function.Consumer;

public class CallbackServiceProvider extends BaseServiceProvider {
    private static CallbackServiceProvider instance;

    private CallbackServiceProvider() {
    }

    public static synchronized CallbackServiceProvider getInstance() {
        if (instance == null) {
            instance = new CallbackServiceProvider();
        }
        return instance;
    }

    @Override
    public Bundle doJob(Bundle request) {
        String requestId = BundleUtils2.getString(request, "requestId");
        // If no consumer is found for the id, the request is dropped and the reply is still an
        // empty Bundle.
        Optional<Consumer<Bundle>> consumer = RequestStore.takeConsumer(requestId);
        consumer.ifPresent(consumer1 -> consumer1.accept(request));
        return new Bundle();
    }

    @Override
    public void onDestroy() {
    }
}
