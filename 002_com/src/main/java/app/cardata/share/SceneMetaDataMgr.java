/*
 * Keeps a per-card registry of scene metadata for calendar, weather, intelligent (flight and
 * today-reminder) and IoT cards, and sends each entry to the car as JSON. createMetaData maps a
 * package to a card type through the app config. It then either builds a SceneMetaDataBean and
 * sends it, or records the card with a null bean when the car does not want that type yet, so
 * sendAllDataToCar can build it later. Three maps keyed by card id hold the bean, package and type
 * and change together; fillMetaData stores an entry on status 0 and drops it on status 1 before
 * sending. Click handlers read the stored bean to start its pending intent, request an app start,
 * or call the app back with a button action.
 */
package app.cardata.share;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMetaDataAbilityOper;
import com.huawei.draleria.mdmp.cardata.metadata.metadatabean.SceneMetaDataBean;

import app.cardata.CarDataChannelManager;
import app.display6.CarDisplayUtils;
import app.exception.CarChannelNotFoundException;
import app.drasafen.DrasaFenUtil;
import app.socketlog.SocketDataChannel;
import app.transfer.CarAppStartManager;
import app.util3.CommonWrapperUtil;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.json.JSONException;
import org.json.JSONObject;
import com.huawei.hicar.common.CommonUtil;

public class SceneMetaDataMgr {
    private static final String KEY_REMOTE_SCENE_DATA = "ScenceData";

    private static final String TAG = ":SceneMetaDataMgr: ";

    private static SceneMetaDataMgr instance;

    /**
     * Card id to the internal type 1 to 4 used by isNeedMetaData, kept so pending cards can be
     * built later.
     */
    private Map<Integer, Integer> cardTypeById;

    /**
     * Card id to its bean. A null value marks a card recorded while the car did not want its type.
     */
    private Map<Integer, SceneMetaDataBean> metaDataById;

    private IMetaDataAbilityOper metaDataAbility;

    /**
     * Package name to the card type names from DrasaFenUtil.loadAppConfig; getCardType uses only
     * the first name.
     */
    private Map<String, List<String>> pkgCardTypes;

    private Map<Integer, String> pkgNameById;

    /**
     * If the channel manager cannot supply the metadata ability, it stays null and isNeedMetaData
     * returns false for every type for the life of this instance.
     */
    private SceneMetaDataMgr() {
        this.pkgCardTypes = new HashMap<>(1);
        this.metaDataById = new HashMap<>(1);
        this.pkgNameById = new HashMap<>(1);
        this.cardTypeById = new HashMap<>(1);
        try {
            this.metaDataAbility = CarDataChannelManager.getInstance().getMetaDataAbilityOper();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "MetaDataAbility channel not found");
        }
        if (this.pkgCardTypes.isEmpty()) {
            this.pkgCardTypes = DrasaFenUtil.loadAppConfig();
        }
    }

    /**
     * Builds the bean from the card bundle, then stores and sends it with status 0. A bundle that
     * yields no bean is only logged.
     */
    private void createSceneMetaData(int cardId, final String pkgName, Bundle bundle, int cardType) {
        DraleRiaLog.debug(TAG, "create pkgName is: " + pkgName + " cardId is: " + cardId);
        Optional<SceneMetaDataBean> sceneMetaDataBeanOptional = SceneMetaDataBean.fromBundle(pkgName, cardId, cardType, bundle);
        if (!sceneMetaDataBeanOptional.isPresent()) {
            DraleRiaLog.warn(TAG, "doCreateMetaData: sceneMetaDataBeanOptional is null");
        } else {
            fillMetaData(sceneMetaDataBeanOptional.get(), 0);
        }
    }

    /**
     * Status 0 stores the bean in all three maps. Status 1 removes its id from them, and any other
     * status leaves the maps alone. In every case the bean, carrying its status, is then sent, so
     * a removal also reaches the car.
     */
    private void fillMetaData(SceneMetaDataBean sceneMetaDataBean, int status) {
        if (sceneMetaDataBean == null) {
            DraleRiaLog.warn(TAG, "fillMetaData: meta data is null");
            return;
        }
        sceneMetaDataBean.setStatus(status);
        if (status != 0) {
            if (status == 1) {
                this.metaDataById.remove(Integer.valueOf(sceneMetaDataBean.getId()));
                this.pkgNameById.remove(Integer.valueOf(sceneMetaDataBean.getId()));
                this.cardTypeById.remove(Integer.valueOf(sceneMetaDataBean.getId()));
            }
        } else {
            this.metaDataById.put(sceneMetaDataBean.getId(), sceneMetaDataBean);
            this.pkgNameById.put(sceneMetaDataBean.getId(), sceneMetaDataBean.getAppPackage());
            this.cardTypeById.put(sceneMetaDataBean.getId(), Integer.valueOf(sceneMetaDataBean.getType()));
        }
        sendMetaDataToCar(sceneMetaDataBean);
    }

    /**
     * The config is loaded lazily if it is empty. The first entry must name a DrasaFenClientType
     * constant, or valueOf throws IllegalArgumentException.
     */
    private int getCardType(Bundle bundle, final String pkgName) {
        if (bundle == null || TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "invalid meta data or package name!");
            return CardDataCenter.DrasaFenClientType.UNKNOWN.getValue();
        }
        if (this.pkgCardTypes.isEmpty()) {
            this.pkgCardTypes = DrasaFenUtil.loadAppConfig();
        }
        List<String> list = this.pkgCardTypes.get(pkgName);
        if (CommonWrapperUtil.isListEmpty(list)) {
            return CardDataCenter.DrasaFenClientType.UNKNOWN.getValue();
        }
        // For example, if the list for pkgName starts with "WEATHER", the result is
        // DrasaFenClientType.WEATHER.getValue().
        CardDataCenter.DrasaFenClientType drasaFenClientType = CardDataCenter.DrasaFenClientType.valueOf(list.get(0));
        DraleRiaLog.debug(TAG, "cardType = " + drasaFenClientType.getValue());
        return drasaFenClientType.getValue();
    }

    /**
     * The static synchronized modifier and the inner block both lock SceneMetaDataMgr.class, so
     * only one instance is created until clearAll drops it.
     */
    public static synchronized SceneMetaDataMgr getInstance() {
        SceneMetaDataMgr sceneMetaDataMgr;
        synchronized (SceneMetaDataMgr.class) {
            if (instance == null) {
                instance = new SceneMetaDataMgr();
            }
            sceneMetaDataMgr = instance;
        }
        return sceneMetaDataMgr;
    }

    /**
     * Maps internal types to the ability's flags: 1 calendar, 2 weather, 3 intelligent and 4 IoT.
     * Any other type, or a missing ability, gives false.
     */
    private boolean isNeedMetaData(int cardType) {
        IMetaDataAbilityOper iMetaDataAbilityOper = this.metaDataAbility;
        if (iMetaDataAbilityOper == null) {
            DraleRiaLog.warn(TAG, "isNeedMetaData: mMetaDataAbilityOper is null");
            return false;
        }
        DraleRiaLog.debug(TAG, "isNeedMetaData: cardType = " + cardType);
        if (cardType == 1) {
            return iMetaDataAbilityOper.isNeedCalenderMetaData();
        }
        if (cardType == 2) {
            return iMetaDataAbilityOper.isNeedWeatherMetaData();
        }
        if (cardType == 3) {
            return iMetaDataAbilityOper.isNeedIntelligentMetaData();
        }
        if (cardType != 4) {
            return false;
        }
        return iMetaDataAbilityOper.isNeedIotMetaData();
    }

    /**
     * Drops the static reference so the next getInstance constructs a fresh manager.
     */
    private static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * Drops the id from all three maps without sending anything to the car.
     */
    private void removeCardData(int cardId) {
        this.metaDataById.remove(Integer.valueOf(cardId));
        this.pkgNameById.remove(Integer.valueOf(cardId));
        this.cardTypeById.remove(Integer.valueOf(cardId));
    }

    /**
     * A null bean keeps the card known, and its package and type are saved, so sendAllDataToCar
     * can build and send it later.
     */
    private void recordPendingCard(int cardId, final String pkgName, int cardType) {
        this.metaDataById.put(cardId, null);
        this.pkgNameById.put(cardId, pkgName);
        this.cardTypeById.put(cardId, cardType);
    }

    /**
     * Skipped when the car does not want the bean's type. The Gson string is reparsed into an
     * org.json object and wrapped under "ScenceData" so it nests as an object, then sent under
     * type 530.
     */
    private void sendMetaDataToCar(SceneMetaDataBean sceneMetaDataBean) {
        if (sceneMetaDataBean == null) {
            DraleRiaLog.warn(TAG, "sendMetaDataToCar: meta data is null");
            return;
        }
        if (!isNeedMetaData(sceneMetaDataBean.getType())) {
            DraleRiaLog.warn(TAG, "no need to send meta data");
            return;
        }
        Optional<String> stringOptional = GsonWrapperUtils.toJsonString(sceneMetaDataBean);
        if (!stringOptional.isPresent()) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_REMOTE_SCENE_DATA, new JSONObject(stringOptional.get()));
        } catch (JSONException e) {
            DraleRiaLog.error(TAG, "json exception");
            return;
        }
        SocketDataChannel.getInstance().sendDataToRemote(530, jsonObject.toString());
        DraleRiaLog.debug(TAG, "send success");
    }

    /**
     * Flight and today-reminder cards share type 3. Config types other than these five are neither
     * recorded nor sent.
     */
    public void createMetaData(int cardId, final String pkgName, Bundle bundle) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "createMetaData: pkgName is null");
        } else if (bundle == null || bundle.isEmpty()) {
            DraleRiaLog.warn(TAG, "createMetaData: cardData is null");
        } else {
            int cardType = getCardType(bundle, pkgName);
            if (cardType == CardDataCenter.DrasaFenClientType.CALENDAR.getValue()) {
                if (!isNeedMetaData(1)) {
                    recordPendingCard(cardId, pkgName, 1);
                } else {
                    createSceneMetaData(cardId, pkgName, bundle, 1);
                }
            } else if (cardType == CardDataCenter.DrasaFenClientType.WEATHER.getValue()) {
                if (!isNeedMetaData(2)) {
                    recordPendingCard(cardId, pkgName, 2);
                } else {
                    createSceneMetaData(cardId, pkgName, bundle, 2);
                }
            } else if (cardType == CardDataCenter.DrasaFenClientType.FLIGHT.getValue() || cardType == CardDataCenter.DrasaFenClientType.TODAYREMINDER.getValue()) {
                if (!isNeedMetaData(3)) {
                    recordPendingCard(cardId, pkgName, 3);
                } else {
                    createSceneMetaData(cardId, pkgName, bundle, 3);
                }
            } else if (cardType == CardDataCenter.DrasaFenClientType.IOT.getValue()) {
                if (!isNeedMetaData(4)) {
                    recordPendingCard(cardId, pkgName, 4);
                } else {
                    createSceneMetaData(cardId, pkgName, bundle, 4);
                }
            }
        }
    }

    /**
     * Only button1's action is forwarded, and only when it holds entries. A card with a null bean,
     * pending cards included, does nothing.
     */
    public void doButtonClick(int cardId) {
        SceneMetaDataBean sceneMetaDataBean = this.metaDataById.get(Integer.valueOf(cardId));
        if (sceneMetaDataBean == null) {
            DraleRiaLog.warn(TAG, "doButtonClick: no click meta data");
            return;
        }
        SceneMetaDataBean.SceneMetaDataButton button1 = sceneMetaDataBean.getButton1();
        if (button1 == null) {
            DraleRiaLog.warn(TAG, "no click button");
            return;
        }
        Bundle action = button1.getAction();
        if (action != null && !action.isEmpty()) {
            ThirdAppControllerUtil.callBack(sceneMetaDataBean.getAppPackage(), action, "DraleRiaCallBack");
        }
    }

    /**
     * A pending intent takes priority. Otherwise a start request is sent for the package, falling
     * back to "com.huawei.draleria" when CarDefaultAppManager does not know the package.
     */
    public void doCardClick(int cardId) {
        SceneMetaDataBean sceneMetaDataBean = this.metaDataById.get(Integer.valueOf(cardId));
        if (sceneMetaDataBean == null) {
            DraleRiaLog.warn(TAG, "doCardClick: no click meta data");
            return;
        }
        final String clickPkgName = this.pkgNameById.get(Integer.valueOf(cardId));
        if (TextUtils.isEmpty(clickPkgName)) {
            DraleRiaLog.warn(TAG, "package name is null");
        } else if (sceneMetaDataBean.getPendingIntent() != null) {
            // Without a car display context, the pending intent is skipped.
            CarDisplayUtils.getCarDisplayContext().ifPresent(context -> SceneMetaDataMgr.startPendingIntent(sceneMetaDataBean, context));
        } else {
            String appPackage = clickPkgName;
            if (!CarDefaultAppManager.getInstance().getAppByPackageName(clickPkgName).isPresent()) {
                appPackage = "com.huawei.draleria";
            }
            com.alibaba.fastjson.JSONObject startRequest = new com.alibaba.fastjson.JSONObject();
            startRequest.put("AppPackage", appPackage);
            try {
                // A null start manager or a missing channel is logged, and the click is dropped.
                CarAppStartManager carAppStartManager = CarDataChannelManager.getInstance().getAcServiceChannel();
                if (carAppStartManager == null) {
                    DraleRiaLog.warn(TAG, "mCarAppStartMgr is null");
                } else {
                    carAppStartManager.handleStartRequest(startRequest, "start");
                }
            } catch (CarChannelNotFoundException e) {
                DraleRiaLog.error(TAG, "CarAppStartMgr channel not found");
            }
        }
    }

    /**
     * Empties the config and every map, drops the ability, then clears the singleton. The next
     * getInstance call builds a new manager that reloads both the config and the ability.
     */
    public void clearAll() {
        this.pkgCardTypes.clear();
        this.pkgNameById.clear();
        this.metaDataById.clear();
        this.cardTypeById.clear();
        this.metaDataAbility = null;
        clearInstance();
    }

    /**
     * A pending or unknown card is only dropped locally. A built bean goes through fillMetaData
     * with status 1, which removes it and sends it to the car with that status.
     */
    public void removeMetaData(int cardId) {
        SceneMetaDataBean sceneMetaDataBean = this.metaDataById.get(Integer.valueOf(cardId));
        if (sceneMetaDataBean == null) {
            DraleRiaLog.warn(TAG, "removeMetaData: no need remove");
            removeCardData(cardId);
            return;
        }
        DraleRiaLog.debug(TAG, "removeMetaData: cardId is: " + cardId);
        fillMetaData(sceneMetaDataBean, 1);
    }

    public void removeMetaDataByPkg(final String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "removeMetaData: pkgName is null");
            return;
        }
        // Ids are collected first because removeMetaData removes entries from pkgNameById, which
        // would break an iteration over its key set.
        List<Integer> removeIdList = new ArrayList<>();
        for (int i : this.pkgNameById.keySet()) {
            if (TextUtils.equals(pkgName, this.pkgNameById.get(Integer.valueOf(i)))) {
                removeIdList.add(Integer.valueOf(i));
            }
        }
        if (CommonUtil.isCollectionEmpty(removeIdList)) {
            DraleRiaLog.warn(TAG, "removeMetaData: no need remove");
            return;
        }
        for (Integer id : removeIdList) {
            removeMetaData(id.intValue());
        }
    }

    /**
     * Built beans are resent. Pending cards are built now from their client's current data and
     * stored with status 0, but they are sent only if the car wants their type. Replacing the
     * value of an existing key does not change the map's structure, so the loop over keySet can go
     * on.
     */
    public void sendAllDataToCar() {
        DraleRiaLog.debug(TAG, "sendCurrentDataToCar");
        for (int i : this.metaDataById.keySet()) {
            if (this.metaDataById.get(Integer.valueOf(i)) != null) {
                sendMetaDataToCar(this.metaDataById.get(Integer.valueOf(i)));
            } else {
                Optional<AbstractDrasaFenDataClient> dataClient = CardDataCenter.getInstance().getClientById(i);
                if (dataClient == null || !dataClient.isPresent()) {
                    DraleRiaLog.warn(TAG, "card data client is empty");
                } else {
                    createSceneMetaData(i, this.pkgNameById.get(Integer.valueOf(i)), dataClient.get().getCardData(), this.cardTypeById.get(Integer.valueOf(i)).intValue());
                }
            }
        }
    }

    /**
     * Only cards with a built bean are updated, so pending cards and an empty registry are
     * skipped. The stored bean is merged with getCardData(false), then stored again and sent with
     * status 0.
     */
    public void updateMetaData(int cardId, AbstractDrasaFenDataClient dataClient) {
        if (dataClient == null) {
            DraleRiaLog.warn(TAG, "updateMetaData: client is null");
        } else if (!this.metaDataById.isEmpty()) {
            SceneMetaDataBean sceneMetaDataBean = this.metaDataById.get(Integer.valueOf(cardId));
            if (sceneMetaDataBean == null) {
                return;
            }
            Bundle cardData = dataClient.getCardData(false);
            if (cardData == null || cardData.isEmpty()) {
                DraleRiaLog.warn(TAG, "updateMetaData: cardData is null");
                return;
            }
            DraleRiaLog.debug(TAG, "update cardId is: " + cardId);
            Optional<SceneMetaDataBean> sceneMetaDataBeanOptional = SceneMetaDataBean.updateSceneMetaData(sceneMetaDataBean, cardData);
            if (!sceneMetaDataBeanOptional.isPresent()) {
                DraleRiaLog.warn(TAG, "updateMetaData: sceneMetaDataBeanOptional is null");
            } else {
                fillMetaData(sceneMetaDataBeanOptional.get(), 0);
            }
        }
    }

    private static void startPendingIntent(SceneMetaDataBean sceneMetaDataBean, Context context) {
        CarDisplayUtils.startActivitySafely(context, sceneMetaDataBean.getPendingIntent());
    }
}
