/*
 * Tracks whether the car wants navigation metadata, read from the metadata ability operator, and
 * sends a clientType 4 bundle whenever that value is read or changes. initClient obtains the
 * operator, registers this as listener, reads the current need and notifies.
 * navMetaDataAbilityChanged stores each new value and notifies without checking whether it
 * differs. destroy unregisters only when an operator was obtained.
 */
package app.mapcard.client;

import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.externalapps.nav.client.mapcard.AbstractMapCardClient;
import com.huawei.hicar.mdmp.cardata.metadata.MetaDataAbilityImpl;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMetaDataAbilityOper;

import app.cardata.CarDataChannelManager;
import app.exception.CarChannelNotFoundException;
import app.util3.DraleRiaLog;

/**
 * 媒体和通知依赖的导航数据获取
 *
 */
public class NavMetaDataCardClient extends AbstractMapCardClient
        implements MetaDataAbilityImpl.MateDataAbilityCallBack {
    /**
     * Starts true, so if no operator is available, the navigation package can still create a card.
     */
    private boolean needNaviMetaData = true;

    private void notifyMetaDataUpdate() {
        DraleRiaLog.info("NavMetaDataCardClient ", "notification update meta data." + needNaviMetaData);
        Bundle bundle = new Bundle();
        // The bundle carries only the client type, not the flag itself.
        bundle.putInt("clientType", 4);
        notificationUpdate(bundle);
    }

    private IMetaDataAbilityOper mMetaDataAbilityOper;

    @Override
    public boolean canCreateCard(String packageName) {
        return needNaviMetaData && TextUtils.equals(packageName,
                CarMapController.getInstance().getNavPackageName());
    }

    @Override
    public void initClient() {
        try {
            mMetaDataAbilityOper = CarDataChannelManager.getInstance().getMetaDataAbilityOper();
            // With a null operator nothing is registered and no notification is sent, so the
            // default true stays in effect.
            if (mMetaDataAbilityOper != null) {
                mMetaDataAbilityOper.registerMetadataAbilityListener(this);
                needNaviMetaData = mMetaDataAbilityOper.isNeedNaviMetaData();
                notifyMetaDataUpdate();
            }
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error("NavMetaDataCardClient ", "get media meta data ability mgr error");
        }
    }

    @Override
    public void navMetaDataAbilityChanged(boolean ability) {
        // Notifies on every call, even when the value repeats.
        needNaviMetaData = ability;
        notifyMetaDataUpdate();
    }

    @Override
    public void destroy() {
        // Null when initClient failed or found no operator, in which case there is nothing to
        // unregister.
        if (mMetaDataAbilityOper != null) {
            mMetaDataAbilityOper.unRegisterMetaDataAbilityListener(this);
        }
    }
}
