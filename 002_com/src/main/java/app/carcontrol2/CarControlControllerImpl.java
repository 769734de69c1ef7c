/*
 * Backs the car-control card. It holds the latest vehicle state parsed from messages sent by the
 * selected car-control app and forwards user actions back to that app. queryToApp selects the app,
 * saves it as the default and sends a query; parseParams then resets the per-message fields and
 * fills the header fields, shortcut switches and vehicle status from the reply bundle. Taps on the
 * card body and on its four shortcut slots are sent through ThirdAppControllerUtil.callBack under
 * the car-control permission. initial() creates an inner CarControlAppsChangedControllerImpl whose
 * events are relayed to a single registered listener.
 */
package app.carcontrol2;

import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.client.control.carcontrol.ICarControlController;
import com.huawei.draleria.client.model.IBaseControllerInitListener;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import car.bundle.BundleBox;
import car.bundle.BundleCarrier;
import car.bundle.BundleCase;
import car.bundle.BundleHolder;
import car.bundle.CardInfo;
import car.bundle.FuelInfo;
import car.bundle.TirePressureInfo;
import car.bundle.VehicleInfoReader;
import client.control.CardController;
import mobile.app.MobileAppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

/**
 * 车控 atom 控制器
 *
 */
public class CarControlControllerImpl extends CardController implements ICarControlController {
    private IAppsChangedController appsController;
    /**
     * Holds at most one external listener; registering another one replaces it.
     */
    private IAppsChangedController.IAppsListener appsListener = null;

    /**
     * The initial capacities of these vectors are sizing hints, not limits. Only indexes 0 to 3 of
     * shortcutSwitches can be triggered, one per click method.
     */
    private Vector<CardInfo> shortcutSwitches = new Vector<>(4);
    private Vector<BundleCarrier> alarmCodes = new Vector<>(5);
    private Vector<BundleBox> locks = new Vector<>(6);
    private TirePressureInfo tirePressure = null;
    private BundleCase temperature = null;
    private BundleHolder airConditioner = null;
    private FuelInfo oil = null;

    /**
     * Target of every callback. While it is empty, no app has been selected and all click methods
     * do nothing.
     */
    private volatile String packageName = "";
    private volatile String from = "";
    private volatile String version = "";
    /**
     * A value of -1 marks a field that was not received; the CarControlUtils formatters render any
     * negative value as "--".
     */
    private volatile int switchNum = -1;
    private volatile int range = -1;
    private volatile int lifeSpan = -1;
    private volatile int battery = -1;
    private volatile int carResId = -1;
    private volatile long updateTime = -1L;

    /**
     * Both stay null until a status has been parsed, and resetState sets them back to null.
     * hasCarInfo treats a null URL together with carResId -1 as having no car picture.
     */
    private volatile String carUrl;
    private volatile String blankAction;

    /**
     * 构造函数。
     *
     * @param listener   初始化监听
     * @param cardType 卡片类型
     */
    public CarControlControllerImpl(IBaseControllerInitListener listener, ConstantUtils.CardType cardType) {
        super(listener, cardType);
    }

    /**
     * For an index outside 0 to 3, an empty bundle is returned. Otherwise the bundle carries that
     * switch's single-click action and marks the request as coming from the phone.
     */
    private Bundle createSwitchBundle(int index) {
        Bundle bundle = new Bundle();
        if (index >= 0 && index < 4) {
            bundle.putString("atomCapabilityAction", shortcutSwitches.get(index).getSingleClickAction());
            bundle.putString("requestFrom", "phone");
        }
        return bundle;
    }

    /**
     * The relay reads appsListener when each event arrives, so registering or unregistering later
     * takes effect without recreating the inner controller.
     */
    private void initAppsController() {
        appsController = new CarControlAppsChangedControllerImpl();
        appsController.updateApps();
        appsController.addChangeListener(new IAppsChangedController.IAppsListener() {
            @Override
            public void onAppsLoaded() {
                if (appsListener != null) {
                    appsListener.onAppsLoaded();
                }
            }

            @Override
            public void onAppsChanged(IAppsChangedController.ChangeEventType eventType, String pkgName) {
                if (appsListener != null) {
                    appsListener.onAppsChanged(eventType, pkgName);
                }
            }
        });
    }

    /**
     * Ignores an index beyond the parsed switches. For example, with two switches parsed,
     * onClickThird (index 2) does nothing. A null switch or an unselected app also sends nothing.
     */
    private void triggerShortcut(int index) {
        if (shortcutSwitches == null || shortcutSwitches.size() <= index) {
            return;
        }
        if (shortcutSwitches.get(index) != null && !TextUtils.isEmpty(packageName)) {
            ThirdAppControllerUtil.callBack(packageName, createSwitchBundle(index),
                    "DraleRiaCallBack", null,
                    ThirdPermissionEnum.CAR_CONTROL_PERMISSION);
        }
    }

    /**
     * Called from parseParams while the same lock is held; synchronized locks are reentrant, so
     * this does not block. The alarm and lock lists keep only array elements that are Bundles, and
     * the status objects are rebuilt on each call.
     */
    private synchronized void parseStatus(Bundle bundle) {
        if (bundle == null) {
            DraleRiaLog.warn("CarControlControllerImpl ", "Invalid status params");
            return;
        }
        // Clearing first stops alarms from an earlier message from surviving when the new status
        // has none.
        alarmCodes.clear();
        Parcelable[] parcelables = VehicleInfoReader.getAlarmCodes(bundle);
        if (parcelables != null) {
            for (int i = 0; i < parcelables.length; i++) {
                if (parcelables[i] instanceof Bundle) {
                    Bundle b = (Bundle) parcelables[i];
                    alarmCodes.add(new BundleCarrier(b));
                }
            }
        }
        tirePressure = new TirePressureInfo(VehicleInfoReader.getTirePressure(bundle));
        temperature = new BundleCase(VehicleInfoReader.getWaterTemperature(bundle));
        range = VehicleInfoReader.getRange(bundle);
        locks.clear();
        Parcelable[] lockParcelables = VehicleInfoReader.getLockList(bundle);
        if (lockParcelables != null) {
            for (int i = 0; i < lockParcelables.length; i++) {
                if (lockParcelables[i] instanceof Bundle) {
                    Bundle b = (Bundle) lockParcelables[i];
                    locks.add(new BundleBox(b));
                }
            }
        }
        airConditioner = new BundleHolder(VehicleInfoReader.getAirList(bundle));
        battery = VehicleInfoReader.getBattery(bundle);
        oil = new FuelInfo(VehicleInfoReader.getOil(bundle));
        carUrl = VehicleInfoReader.getCarPictureUrl(bundle);
        carResId = VehicleInfoReader.getCarPictureRes(bundle);
        blankAction = VehicleInfoReader.getCardOnclickAction(bundle);
    }

    /**
     * Resets only the switch, picture, tap-action and update-time fields. Range, battery, alarms
     * and the other status values keep their old values until parseStatus overwrites them.
     */
    private void resetState() {
        shortcutSwitches.clear();
        carUrl = null;
        blankAction = null;
        carResId = -1;
        updateTime = -1L;
        switchNum = -1;
    }

    /**
     * The field is nulled so a later initial() builds a fresh inner controller.
     */
    @Override
    public void destroy() {
        if (appsController != null) {
            appsController.destroy();
            appsController = null;
        }
    }

    @Override
    public void initial() {
        if (appsController == null) {
            initAppsController();
        }
    }

    @Override
    public void onClickBlank() {
        // Sends the card-tap action taken from the last parsed status to the selected app.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("atomCapabilityAction", blankAction);
        bundle.putString("requestFrom", "phone");
        ThirdAppControllerUtil.callBack(packageName, bundle,
                "DraleRiaCallBack", null,
                ThirdPermissionEnum.CAR_CONTROL_PERMISSION);
    }

    @Override
    public synchronized void parseParams(Bundle params) {
        if (params == null) {
            DraleRiaLog.warn("CarControlControllerImpl ", "Invalid params");
            return;
        }
        // Resetting comes before the content check, so a message without content still leaves the
        // switches cleared and the reset fields at -1 or null.
        resetState();
        Optional<Bundle> content = CarControlBundleParser.getContentBundle(params);
        if (!content.isPresent()) {
            DraleRiaLog.warn("CarControlControllerImpl ", "empty content");
            return;
        }
        // The header fields come from the outer params; the update time, switches and status come
        // from the nested content bundle.
        from = CarControlBundleParser.getFromPackage(params).get();
        version = CarControlBundleParser.getVersionText(params).get();
        lifeSpan = CarControlBundleParser.getLifespan(params);
        Bundle contentBundle = content.get();
        updateTime = VehicleInfoReader.getUpdateTime(contentBundle);
        List<Parcelable> switchList = VehicleInfoReader.getShortcutSwitch(contentBundle);
        if (switchList != null) {
            // switchNum counts every list element, including ones that are not Bundles, so it can
            // exceed the number of stored switches. For example, three elements with one
            // non-Bundle give switchNum 3 but two switches.
            switchNum = switchList.size();
            for (Parcelable parcelable : switchList) {
                if (!(parcelable instanceof Bundle)) {
                    continue;
                }
                Bundle bundle = (Bundle) parcelable;
                shortcutSwitches.add(new CardInfo(bundle));
            }
        }
        parseStatus(contentBundle);
    }

    @Override
    public String parseToast(Bundle params) {
        if (params == null) {
            DraleRiaLog.warn("CarControlControllerImpl ", "Invalid toast params");
            return "";
        }
        Bundle contentBundle = CarControlBundleParser.getContentBundle(params).orElse(null);
        if (contentBundle == null) {
            DraleRiaLog.warn("CarControlControllerImpl ", "The content is null");
            return "";
        }
        return BundleUtils2.getString(contentBundle, "toast");
    }

    @Override
    public void queryToApp(String pkgName) {
        if (TextUtils.isEmpty(pkgName)) {
            return;
        }
        // The package is stored before the query is sent, so the reply and all later clicks target
        // the same app. It is also saved as the default car-control app.
        packageName = pkgName;
        MobileAppUtils.setDefaultApp("mobile_default_carControl", pkgName);
        Bundle bundle = new Bundle();
        bundle.putString("atomCapabilityAction", "com.huawei.draleria.callback.atom.query");
        ArrayList<String> codes = new ArrayList<>(1);
        codes.add("1003001001");
        // The query asks for a single code, passed as a one-element list.
        bundle.putStringArrayList("codeList", codes);
        bundle.putString("requestFrom", "phone");
        ThirdAppControllerUtil.callBack(this.packageName, bundle,
                "DraleRiaCallBack", null,
                ThirdPermissionEnum.CAR_CONTROL_PERMISSION);
    }

    @Override
    public void unregisterAppChangeListener() {
        if (appsListener == null) {
            return;
        }
        appsListener = null;
    }

    @Override
    public List<SpinnerAdapterData> updateMobileCarControlAppList() {
        // Returns the inner controller's list, or an empty list before initial() and after
        // destroy().
        if (appsController != null) {
            return appsController.getApps();
        }
        return Collections.emptyList();
    }

    @Override
    public synchronized Optional<BundleHolder> getAirConditioner() {
        return Optional.ofNullable(airConditioner);
    }

    @Override
    public Vector<BundleCarrier> getAlarmCodes() {
        // Returns the field itself, which parseStatus clears and refills in place.
        return alarmCodes;
    }

    @Override
    public int getBattery() {
        return battery;
    }

    @Override
    public int getCarResId() {
        return carResId;
    }

    @Override
    public String getCarUrl() {
        return carUrl;
    }

    @Override
    public String getFrom() {
        return from;
    }

    @Override
    public int getLifeSpan() {
        return lifeSpan;
    }

    @Override
    public Vector<BundleBox> getLocks() {
        return locks;
    }

    @Override
    public synchronized Optional<FuelInfo> getOil() {
        return Optional.ofNullable(oil);
    }

    @Override
    public int getRange() {
        return range;
    }

    @Override
    public Vector<CardInfo> getShortcutSwitches() {
        return shortcutSwitches;
    }

    @Override
    public int getSwitchNum() {
        return switchNum;
    }

    @Override
    public synchronized Optional<BundleCase> getTemperature() {
        return Optional.ofNullable(temperature);
    }

    @Override
    public synchronized Optional<TirePressureInfo> getTirePressure() {
        return Optional.ofNullable(tirePressure);
    }

    @Override
    public long getUpdateTime() {
        return updateTime;
    }

    @Override
    public String getVersion() {
        return version;
    }

    @Override
    public void onClickFirst() {
        triggerShortcut(0);
    }

    @Override
    public void onClickForth() {
        triggerShortcut(3);
    }

    @Override
    public void onClickSecond() {
        triggerShortcut(1);
    }

    @Override
    public void onClickThird() {
        triggerShortcut(2);
    }

    @Override
    public void registerAppChangeListener(IAppsChangedController.IAppsListener listener) {
        if (listener == null) {
            return;
        }
        appsListener = listener;
    }
}
