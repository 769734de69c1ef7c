/*
 * Mirrors app card lifecycle events into the scene metadata manager and turns click commands from
 * the car into card or button actions. After initDataChannel registers the listener with the card
 * data center, each card create, update and remove is applied to the manager by card id. App
 * disconnect and uninstall are applied by package. sendCurrentDataToCar pushes everything the
 * manager holds. releaseDataChannel unregisters the listener and clears the manager.
 */
package app.cardata.share;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.ISceneMetaDataOper;

import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;

public class SceneMetaDataChannel implements ISceneMetaDataOper, ICarDataChannel {
    private static final String TAG = ":SceneMetaDataShareImpl: ";

    /**
     * Guards registration so repeated initDataChannel calls add the listener once, and release
     * removes it only if it was added.
     */
    private boolean registered = false;

    /**
     * Disconnect and uninstall both drop every metadata entry of the package, while the card
     * callbacks act on a single card id.
     */
    private DrasaFenListener cardListener = new DrasaFenListener() {
        @Override
        public void appDisconnect(String pkg, int[] cardTypes) {
            SceneMetaDataMgr.getInstance().removeMetaDataByPkg(pkg);
        }

        @Override
        public void onCreateCard(int cardId, String pkg,
                AbstractDrasaFenDataClient cardClient) {
            SceneMetaDataMgr.getInstance().createMetaData(cardId, pkg,
                    cardClient.getCardData(false));

        }

        @Override
        public void onUpdateCard(int cardId, AbstractDrasaFenDataClient cardClient) {
            SceneMetaDataMgr.getInstance().updateMetaData(cardId, cardClient);
        }

        @Override
        public void onRemoveCard(int cardId, String pkg) {
            SceneMetaDataMgr.getInstance().removeMetaData(cardId);
        }

        @Override
        public boolean isNeedCardData() {
            return true;
        }

        @Override
        public void appUninstall(String pkgName) {
            SceneMetaDataMgr.getInstance().removeMetaDataByPkg(pkgName);
        }
    };

    @Override
    public void initDataChannel() {
        if (!registered) {
            CardDataCenter.getInstance().addCardListener(cardListener);
            registered = true;
        }
    }

    @Override
    public void sendCurrentDataToCar() {
        SceneMetaDataMgr.getInstance().sendAllDataToCar();
    }

    public void onDataReceive(DMSDPDevice device, int type, byte[] data) {
        // Only payloads tagged with this channel's own type, 530 from getDataChannelType, are
        // handled.
        if (device == null || type != getDataChannelType()) {
            DraleRiaLog.warn(TAG, "device is null or type is not SCENE_META_DATA");
            return;
        }
        // A failed byte conversion becomes an empty string, so it is rejected by the check below
        // instead of reaching the parser.
        String sceneData = CommonUtil.bytesToString(data).orElse("");
        if (TextUtils.isEmpty(sceneData)) {
            DraleRiaLog.warn(TAG, "empty command");
            return;
        }
        try {
            // Expects a wrapper object such as {"ScenceDataResp":{"Id":3,"CardClick":true}};
            // missing Id, CardClick or Button1 keys read as 0 or false.
            JSONObject scene = JSON.parseObject(sceneData).getJSONObject("ScenceDataResp");
            if (scene == null) {
                DraleRiaLog.warn(TAG, "scene data is null");
                return;
            }
            int cardId = scene.getIntValue("Id");
            boolean cardClick = scene.getBooleanValue("CardClick");
            boolean buttonClick = scene.getBooleanValue("Button1");
            // CardClick wins when both flags are true; if neither is set the message is ignored.
            if (cardClick) {
                SceneMetaDataMgr.getInstance().doCardClick(cardId);
            } else if (buttonClick) {
                SceneMetaDataMgr.getInstance().doButtonClick(cardId);
            }
        } catch (JSONException err) {
            DraleRiaLog.error(TAG, "get calender data status exception");
        }
    }

    @Override
    public void releaseDataChannel() {
        DraleRiaLog.info(TAG, "release scene meta data channel");
        // Clearing the flag lets a later initDataChannel register again.
        if (registered) {
            CardDataCenter.getInstance().removeCardListener(cardListener);
            registered = false;
        }
        // The manager is cleared even when the listener was never registered.
        SceneMetaDataMgr.getInstance().clearAll();
    }

    @Override
    public int getDataChannelType() {
        return 530;
    }
}
