/*
 * Static pass-throughs that hand an Application, a route path or a service class to calls on the
 * drouter library's classes and return what those calls return.
 */
package app.fentavia;

import android.app.Application;

import androidx.annotation.NonNull;

import com.didi.drouter.router.g_2;
import com.didi.drouter.store.b_2;

public class FentaViaHelper {
    public static void init(Application application) {
        com.didi.drouter.utils.a_2.c(application);
        b_2.c("host", true);
    }

    @NonNull
    public static g_2 route(String path) {
        return g_2.h(path);
    }

    @NonNull
    public static <T> com.didi.drouter.service.b_2<T> service(Class<T> serviceClass) {
        return com.didi.drouter.service.b_2.a(serviceClass);
    }

    public static Application getContext() {
        return com.didi.drouter.utils.a_2.a();
    }

}
