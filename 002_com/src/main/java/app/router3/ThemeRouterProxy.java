/*
 * A router-store proxy whose newInstance creates a new ThemeRouterProvider each time and ignores
 * the context. Its callMethod always throws IRouterProxy.a_2 instead of dispatching.
 */
package app.router3;

import android.content.Context;

import com.didi.drouter.store.IRouterProxy;
import com.huawei.draleria.theme.ThemeRouterProvider;

public class ThemeRouterProxy implements IRouterProxy {
    @Override
    public Object callMethod(Object service, String identify, Object[] parameters) throws IRouterProxy.a_2 {
        throw new IRouterProxy.a_2();
    }

    @Override
    public Object newInstance(Context context) {
        return new ThemeRouterProvider();
    }
}
