/*
 * Mirrors one ongoing-navigation card to the car as JSON messages and handles the car's requests
 * to open a navigation app. Once initDataChannel registers cardListener with CardDataCenter and
 * fetches the metadata ability, card create, update and remove events flow through onCardCreated,
 * updateNavCard and removeNavCard. Each of these builds a typed JSON object with buildNavData and
 * passes it to sendNavMetaDataToCar. The tracked card is held in cardId, cardPkgName and
 * navActive, which are reset to -1, empty and false when the card is removed or the channel is
 * released. Incoming bytes reach onDataReceive, where an "open" command is either answered at once
 * or launches the app and waits for a TopAppCallback to see it on top before the feedback is sent.
 */
package app.cardata.share;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.huawei.dmsdpsdk2.DMSDPDevice;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;
import com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.IMetaDataAbilityOper;
import com.huawei.draleria.mdmp.cardata.metadata.interfaces.INavigationMetaDataOper;
import com.huawei.draleria.mdmp.cardata.metadata.metadatabean.NavigationMetaDataBean;

import app.cardata.CarDataChannelManager;
import app.display6.CarDisplayUtils;
import app.exception.CarChannelNotFoundException;
import app.socketlog.SocketDataChannel;
import app.status.ThirdPartyAppStatusManager;
import app.util3.BundleUtils2;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.hicar.common.CommonUtil;

public class NavDataShareImpl implements INavigationMetaDataOper, ICarDataChannel {
    private static final String KEY_NAVI_DATA = "navData";

    private static final String KEY_OPEN_UUID = "openNavUUID";

    private static final String KEY_PKG_NAME = "packageName";

    private static final String TAG = ":NavDataShareImpl: ";

    private static final String TYPE_UPDATE = "update";

    /**
     * True from the time onCardCreated accepts an ongoing-navigation card until removeNavCard or
     * releaseDataChannel clears it; updateNavCard ignores updates while this is false.
     */
    private AtomicBoolean navActive = new AtomicBoolean(Boolean.FALSE);

    /**
     * -1 means no card is tracked; removeNavCard and sendCurrentDataToCar both test against it.
     */
    private int cardId = -1;

    /**
     * Package of the tracked card. The listener compares the package in each disconnect, uninstall
     * and remove event against it, so only events for this package touch the tracked card.
     */
    private String cardPkgName = "";

    /**
     * Keeps cardListener from being added twice when initDataChannel runs more than once, and lets
     * releaseDataChannel remove it only when it was added.
     */
    private boolean listenerRegistered = false;

    /**
     * Callbacks registered with ThirdPartyAppStatusManager whose app has not yet reached the top,
     * kept so releaseDataChannel can unregister them. A copy-on-write list means a callback can
     * remove itself while another thread iterates the list.
     */
    private final List<TopAppCallback> pendingTopAppCallbacks = new CopyOnWriteArrayList<>();
    
    private IMetaDataAbilityOper metaDataAbility;

    /**
     * Last handler obtained from the metadata ability; sendNavMetaDataToCar refreshes it before
     * each send.
     */
    private Optional<Handler> metaDataHandler = Optional.empty();

    /**
     * Forwards card framework events. Disconnect and uninstall drop the tracked card only when the
     * package matches. A remove event passes its own card id, and removeNavCard rejects any id
     * other than cardId.
     */
    private DrasaFenListener cardListener = new DrasaFenListener() {
        @Override
        public void appDisconnect(String name, int[] ids) {
            if (getCardPkgName(NavDataShareImpl.this).equals(name)) {
                removeNavCard(getCardId(NavDataShareImpl.this));
            }
        }

        @Override
        public void appUninstall(String pkgName) {
            if (getCardPkgName(NavDataShareImpl.this).equals(pkgName)) {
                removeNavCard(getCardId(NavDataShareImpl.this));
            }
        }

        @Override
        public void onRemoveCard(int cardId, final String pkgName) {
            DraleRiaLog.debug(TAG, "remove pkgName is: " + pkgName + " save name is: " + getCardPkgName(NavDataShareImpl.this));
            if (getCardPkgName(NavDataShareImpl.this).equals(pkgName)) {
                removeNavCard(cardId);
            }
        }

        @Override
        public boolean isNeedCardData() {
            return true;
        }

        @Override
        public void onCreateCard(int cardId, final String pkgName, AbstractDrasaFenDataClient dataClient) {
            // getCardData(false) is the same form that updateNavCard reads in mode 0.
            Bundle bundle = dataClient.getCardData(false);
            onCardCreated(cardId, pkgName, bundle);
        }

        @Override
        public void onUpdateCard(int cardId, AbstractDrasaFenDataClient dataClient) {
            // Mode 0 makes updateNavCard read getCardData(false).
            updateNavCard(cardId, dataClient, 0);
        }
    };

    /**
     * These static accessors let the anonymous listener and callback reach this instance's fields
     * and methods.
     */
    private static int getCardId(final NavDataShareImpl navDataShareImpl) {
        return navDataShareImpl.cardId;
    }

    private static String getCardPkgName(final NavDataShareImpl navDataShareImpl) {
        return navDataShareImpl.cardPkgName;
    }

    private static void feedbackOnTopApp(final NavDataShareImpl navDataShareImpl, final String openNavUUID, final TopAppCallback navCallback) {
        navDataShareImpl.feedbackAndRemoveCallback(openNavUUID, navCallback);
    }

    /**
     * Sends the open feedback for uuid, then unregisters the callback both globally and from the
     * pending list, so it is not kept once its app has opened.
     */
    private void feedbackAndRemoveCallback(@Nullable String uuid, @Nullable TopAppCallback navCallback) {
        sendOpenFeedback(uuid);
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(navCallback);
        this.pendingTopAppCallbacks.remove(navCallback);
    }

    /**
     * Unregisters every callback that is still waiting, then empties the list, so no callback
     * outlives the channel.
     */
    private void removePendingTopAppCallbacks() {
        for (TopAppCallback callback : this.pendingTopAppCallbacks) {
            ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(callback);
        }
        this.pendingTopAppCallbacks.clear();
    }

    /**
     * The result is always a present Optional holding at least "type". navData is added only when
     * the bundle has a "cardLayout" sub-bundle that parses into a NavigationMetaDataBean. On a
     * JSON error, the object built so far is still returned.
     */
    private Optional<com.alibaba.fastjson.JSONObject> buildNavData(String type, Bundle bundle) {
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        try {
            jsonObject.put("type", type);
            Bundle layoutBundle = BundleUtils2.getBundle(bundle, "cardLayout");
            if (layoutBundle == null) {
                return Optional.of(jsonObject);
            }
            // cardPkgName is read here, so it must already be set; onCardCreated assigns it before
            // building the create message.
            Optional<NavigationMetaDataBean> metaDataBeanOptional = NavigationMetaDataBean.fromBundle(layoutBundle, cardPkgName);
            if (!metaDataBeanOptional.isPresent()) {
                return Optional.of(jsonObject);
            }
            putNavData(jsonObject, metaDataBeanOptional.get());
        } catch (com.alibaba.fastjson.JSONException e) {
            DraleRiaLog.error(TAG, "set nav state exception");
        }
        return Optional.of(jsonObject);
    }

    /**
     * Returns empty when no ability is set. While no handler is cached, it returns the ability's
     * handler without storing it; sendNavMetaDataToCar stores the result. Once a handler is
     * cached, the ability's current Optional replaces it unless it is the same object.
     */
    private Optional<Handler> getMetaDataHandler() {
        if (this.metaDataAbility == null) {
            DraleRiaLog.warn(TAG, "mMetaDataAlibityOper is null");
            return Optional.empty();
        }
        Optional<Handler> handler = this.metaDataAbility.provideMetaDataHandler();
        if (!this.metaDataHandler.isPresent()) {
            DraleRiaLog.debug(TAG, "getHandler Navigation");
            return handler;
        } else if (this.metaDataHandler == handler) {
            return this.metaDataHandler;
        } else {
            this.metaDataHandler = handler;
            return this.metaDataHandler;
        }
    }

    /**
     * Only "open" is acted on, and it needs both packageName and openNavUUID. If that package is
     * already on top, the feedback goes out at once. Otherwise the app is launched on the car
     * display, and the feedback waits until a TopAppCallback sees that package on top.
     */
    private void handleCommand(com.alibaba.fastjson.JSONObject command, String action) {
        DraleRiaLog.debug(TAG, "action is: " + action);
        if (!"open".equals(action)) {
            DraleRiaLog.warn(TAG, "unknown action");
            return;
        }
        String pkgName = command.getString(KEY_PKG_NAME);
        String openNavUUID = command.getString(KEY_OPEN_UUID);
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(openNavUUID)) {
            DraleRiaLog.warn(TAG, "invalid command!");
        } else if (isCurrentNavApp(pkgName)) {
            DraleRiaLog.debug(TAG, "directly feedback");
            sendOpenFeedback(openNavUUID);
        } else {
            Optional<AppInfo> appInfoOptional = CarDefaultAppManager.getInstance().getAppByPackageName(pkgName);
            // An app unknown to CarDefaultAppManager, or one without a launch intent, cannot be
            // opened, so no feedback is sent for it.
            if (!appInfoOptional.isPresent() || !appInfoOptional.get().getIntent().isPresent()) {
                DraleRiaLog.warn(TAG, "appInfo is null");
                return;
            }
            AppInfo appInfo = appInfoOptional.get();
            DraleRiaLog.debug(TAG, "start open " + appInfo.getmName());
            if (!CarDisplayUtils.getCarDisplayContext().isPresent()) {
                DraleRiaLog.warn(TAG, "car display context is null");
                return;
            }
            TopAppCallback topAppCallback = new TopAppCallback() {
                @Override // com.huawei.draleria.base.listener.TopAppCallback
                public void setTopActivityApp(String packageName, int taskId) {
                    // A report with taskId -1 or an empty package cannot be matched, so the
                    // callback stays registered and keeps waiting.
                    if (taskId == -1 || TextUtils.isEmpty(packageName)) {
                        DraleRiaLog.warn(NavDataShareImpl.TAG, "setTopActivityApp invalid params");
                        return;
                    }
                    DraleRiaLog.debug(NavDataShareImpl.TAG, "topPackageName: " + packageName);
                    if (TextUtils.equals(pkgName, packageName)) {
                        DraleRiaLog.debug(NavDataShareImpl.TAG, "map app is opened");
                        // Sends the feedback and unregisters this callback, so later top-app
                        // changes do not repeat it.
                        feedbackOnTopApp(NavDataShareImpl.this, openNavUUID, this);
                    }
                }
            };
            // The callback is registered before the launch, so a top-app report that arrives right
            // after the activity starts is still seen.
            this.pendingTopAppCallbacks.add(topAppCallback);
            ThirdPartyAppStatusManager.getInstance().addTopAppCallback(topAppCallback);
            CarDisplayUtils.getCarDisplayContext().ifPresent(context -> NavDataShareImpl.startAppIntent(appInfo, context));
        }
    }

    /**
     * True when packageName equals ThirdPartyAppStatusManager's top package; TextUtils.equals also
     * treats two nulls as equal.
     */
    private boolean isCurrentNavApp(String packageName) {
        return TextUtils.equals(packageName, ThirdPartyAppStatusManager.getInstance().getTopPackage());
    }

    /**
     * The card type must equal CARD_TYPE_ONGOING_NAVI. Cards from "com.huawei.draleria.nav" are
     * excluded even when the type matches.
     */
    private boolean isOngoingNaviCard(Bundle bundle, String packageName) {
        if (bundle == null || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn(TAG, "invalid nav data or package name!");
            return false;
        }
        return BundleUtils2.getInt(bundle, "cardType", -1) == CardTypeEnum.CARD_TYPE_ONGOING_NAVI.getValue() && !"com.huawei.draleria.nav".equals(packageName);
    }

    /**
     * False while no metadata ability is set, which stops the create, update and send paths.
     */
    private boolean isNaviMetaDataNeeded() {
        IMetaDataAbilityOper metaDataAbilityOper = this.metaDataAbility;
        if (metaDataAbilityOper != null) {
            return metaDataAbilityOper.isNeedNaviMetaData();
        }
        return false;
    }

    /**
     * Serialises the bean with Gson, then reparses the text with fastjson so navData nests as an
     * object and not as a string. An empty or failed serialisation leaves navData out.
     */
    private static void putNavData(com.alibaba.fastjson.JSONObject jsonObject, NavigationMetaDataBean navigationMetaDataBean) {
        Optional<String> stringOptional = GsonWrapperUtils.toJsonString(navigationMetaDataBean);
        String stringValue = stringOptional.orElse(null);
        if (!TextUtils.isEmpty(stringValue)) {
            jsonObject.put(KEY_NAVI_DATA, JSON.parseObject(stringValue));
        }
    }

    private static void startAppIntent(AppInfo appInfo, Context context) {
        CarDisplayUtils.startActivitySafely(context, appInfo.getIntent().orElse(null));
    }

    /**
     * Sends {"type":"open","openNavUUID":uuid} to the car; an empty uuid sends nothing.
     */
    private void sendOpenFeedback(final String openNavUUID) {
        if (TextUtils.isEmpty(openNavUUID)) {
            DraleRiaLog.debug(TAG, "empty data");
            return;
        }
        com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
        try {
            jsonObject.put("type", "open");
            jsonObject.put(KEY_OPEN_UUID, openNavUUID);
        } catch (com.alibaba.fastjson.JSONException e) {
            DraleRiaLog.error(TAG, "JSONException");
            return;
        }
        sendNavMetaDataToCar(jsonObject);
    }

    /**
     * Ignores card id -1 and any card that is not ongoing navigation. An accepted card becomes the
     * tracked one even when the car wants no navigation metadata, so later updates and removals
     * still match it; in that case only the create message is skipped.
     */
    public void onCardCreated(int newCardId, final String pkgName, Bundle bundle) {
        if (newCardId != -1) {
            if (!isOngoingNaviCard(bundle, pkgName)) {
                return;
            }
            this.navActive.set(Boolean.TRUE);
            this.cardId = newCardId;
            this.cardPkgName = pkgName;
            if (!isNaviMetaDataNeeded()) {
                DraleRiaLog.warn(TAG, "no need to send meta data");
                return;
            }
            DraleRiaLog.debug(TAG, "ready to send nav data to car");
            com.alibaba.fastjson.JSONObject jsonObject = buildNavData("create", bundle).orElse(null);
            if (jsonObject == null) {
                DraleRiaLog.warn(TAG, "send create failed");
            } else {
                sendNavMetaDataToCar(jsonObject);
            }
        }
    }

    @Override // com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel
    public int getDataChannelType() {
        return 527;
    }

    @Override // com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel
    public void initDataChannel() {
        if (!this.listenerRegistered) {
            CardDataCenter.getInstance().addCardListener(this.cardListener);
            this.listenerRegistered = true;
        }
        this.metaDataAbility = null;
        try {
            this.metaDataAbility = CarDataChannelManager.getInstance().getMetaDataAbilityOper();
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "get media meta data ability mgr error");
        }
    }

    /**
     * Decodes the bytes to text, parses the text with fastjson and dispatches on its "type". A
     * null device, another channel type, empty text or a parse error ends the call after logging.
     */
    public void onDataReceive(DMSDPDevice device, int dataType, byte[] data) {
        if (device == null || dataType != getDataChannelType()) {
            DraleRiaLog.warn(TAG, "device is null or wrong type");
            return;
        }
        String commandText = CommonUtil.bytesToString(data).orElse("");
        if (TextUtils.isEmpty(commandText)) {
            DraleRiaLog.warn(TAG, "empty command");
            return;
        }
        try {
            com.alibaba.fastjson.JSONObject command = JSON.parseObject(commandText);
            String action = command.getString("type");
            if (TextUtils.isEmpty(action)) {
                DraleRiaLog.warn(TAG, "empty action");
            } else {
                handleCommand(command, action);
            }
        } catch (com.alibaba.fastjson.JSONException e) {
            DraleRiaLog.error(TAG, "get nav data rcv status exception");
        }
    }

    /**
     * Accepts only the tracked card id. The state is cleared before the remove message is built
     * and sent, so a later create starts fresh. Unlike updates, removal does not check navActive.
     */
    public void removeNavCard(int id) {
        if (id != this.cardId) {
            DraleRiaLog.warn(TAG, "invalid id, can not remove");
            return;
        }
        this.navActive.set(Boolean.FALSE);
        this.cardId = -1;
        this.cardPkgName = "";
        com.alibaba.fastjson.JSONObject jsonObject = buildNavData("remove", null).orElse(null);
        if (jsonObject == null) {
            DraleRiaLog.warn(TAG, "send remove failed");
            return;
        }
        sendNavMetaDataToCar(jsonObject);
        DraleRiaLog.debug(TAG, "remove nav card on car side!");
    }

    /**
     * Mode i chooses how card data is read. Modes 0 and 1 call getCardData(i == 1), so 0 passes
     * false and 1 passes true. Any other value, such as the -1 from sendCurrentDataToCar, uses the
     * no-argument getCardData. An update goes out only for the tracked, active card, and only when
     * the car wants navigation metadata.
     */
    public void updateNavCard(int id, AbstractDrasaFenDataClient dataClient, int i) {
        if (dataClient == null) {
            return;
        }
        if (this.navActive.get() && id != -1 && id == this.cardId) {
            if (!isNaviMetaDataNeeded()) {
                return;
            }
            Bundle cardData = (i == 0 || i == 1) ? dataClient.getCardData(i == 1) : dataClient.getCardData();
            if (BundleUtils2.isEmpty(cardData)) {
                DraleRiaLog.debug(TAG, "invalid nav data, params is null!");
                return;
            }
            com.alibaba.fastjson.JSONObject jsonObject = buildNavData(TYPE_UPDATE, cardData).orElse(null);
            if (jsonObject == null) {
                DraleRiaLog.warn(TAG, "send update failed");
                return;
            }
            sendNavMetaDataToCar(jsonObject);
            DraleRiaLog.debug(TAG, "update nav card on car side!");
        }
    }

    @Override // com.huawei.hicar.mdmp.cardata.interfaces.ICarDataChannel
    public void releaseDataChannel() {
        DraleRiaLog.debug(TAG, "releaseDataChannel");
        removePendingTopAppCallbacks();
        this.navActive.set(Boolean.FALSE);
        this.cardId = -1;
        this.cardPkgName = "";
        if (this.listenerRegistered) {
            CardDataCenter.getInstance().removeCardListener(this.cardListener);
            this.listenerRegistered = false;
        }
    }

    @Override
    public void sendCurrentDataToCar() {
        if (this.cardId == -1) {
            DraleRiaLog.warn(TAG, "invalid card id");
            return;
        }
        DraleRiaLog.debug(TAG, "sendCurrentDataToCar");
        Optional<AbstractDrasaFenDataClient> dataClient = CardDataCenter.getInstance().getClientById(this.cardId);
        if (dataClient == null || !dataClient.isPresent()) {
            DraleRiaLog.warn(TAG, "card data client is empty");
        } else {
            updateNavCard(this.cardId, dataClient.get(), -1);
        }
    }

    @Override
    public void sendNavMetaDataToCar(@Nullable com.alibaba.fastjson.JSONObject jsonObject) {
        if (jsonObject == null) {
            DraleRiaLog.warn(TAG, "empty data");
            return;
        }
        this.metaDataHandler = getMetaDataHandler();
        if (!this.metaDataHandler.isPresent()) {
            DraleRiaLog.warn(TAG, "mHandler no aviliable");
        } else if (!isNaviMetaDataNeeded()) {
            DraleRiaLog.warn(TAG, "no need to send meta data");
        } else {
            SocketDataChannel.getInstance().sendDataToRemote(517, jsonObject.toString());
        }
    }
}
