package com.huawei.draleria.base.router;

import com.huawei.draleria.base.listener.IRecognitionCallback;
import com.huawei.draleria.base.listener.NavigationHoppingListener;

import java.util.List;

/**
 * IPerceptionRouterProvider: what the router hands out for this feature; PerceptionRouterImpl implements it.
 *
 */
public interface IPerceptionRouterProvider {
    void startRecognitionAddress(IRecognitionCallback callBack);

    void endRecognitionAddress();

    List<String> getSupportAppList();

    void closeNavigationHopping(NavigationHoppingListener listener);

    boolean isAgreeNavigationHopping(NavigationHoppingListener listener);

    boolean isAllowNavigationHopping(String brand);

    void openNavigationHopping(NavigationHoppingListener listener);

    void registerListener(NavigationHoppingListener listener, String channel);

    void unregisterListener(NavigationHoppingListener listener);
}
