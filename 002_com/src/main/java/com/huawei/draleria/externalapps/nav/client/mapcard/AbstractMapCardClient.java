/*
 * Base class for map card clients: subclasses implement initClient, push data through
 * notificationUpdate and may claim packages through canCreateCard.
 */
package com.huawei.draleria.externalapps.nav.client.mapcard;

import android.os.Bundle;

import com.huawei.draleria.externalapps.nav.client.CarMapController;
import app.util3.BundleUtils2;


// 接入地图的基类，所有地图卡片对象均需要继承此基类
public abstract class AbstractMapCardClient {
    // 接入方初始化
    abstract public void initClient();

    // 接入方调用更新数据
    public void notificationUpdate(Bundle bundle) {
        // A new bundle is always passed on, left empty when BundleUtils2 reports the input empty.
        Bundle updateBundle = new Bundle();
        if (!BundleUtils2.isEmpty(bundle)) {
            updateBundle.putAll(bundle);
        }
        CarMapController.getInstance().updateClientData(updateBundle);
    }

    // 外部应用用于判断是否适配某些应用类型
    public boolean canCreateCard(String packageName) {
        // By default no package is claimed.
        return false;
    }

    public void destroy() {
    }
}
