/*
 * Searches and filters an IoT product's tree of services, characteristics and values, and turns
 * the results into bundles for a car display card. Lookups go from product to service by id, then
 * to characteristic by id, then to the selected value by its selectPos index. Each step returns an
 * empty Optional or an empty list on null, empty or out-of-range input instead of throwing.
 * Per-layout level numbers from each characteristic's show list decide which characteristics a
 * card shows and in what order, and alarm visibility depends on switch characteristics elsewhere
 * in the same product. The card methods fill Bundles with titles, texts, colors and two-style
 * button bitmaps and hand them to CardDataCenter, while openMall launches a VIEW intent for a mall
 * entry.
 */
package app.zalrivex;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.graphics.drawable.DrawableCompat;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.entity.CardTypeEnum;
import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.mdmp.iot.IotConstant;
import com.huawei.draleria.mdmp.iot.IotDeviceCarCard;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexCharacteristicBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexDescBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexMallBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexProductBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexServiceBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexShowBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexValueBean;
import com.huawei.draleria.mdmp.iot.interfaces.AbstractIotDeviceCard;

import app.util3.ComponentUtils2;
import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import com.huawei.hicar.common.CommonUtil;

/**
 * Has only static methods and no fields, so each call works on its arguments and the beans they
 * reach; the one lasting side effect is the service id written onto characteristics by
 * collectCharacteristics.
 */
public class ZalriVexUtil {
    /**
     * Returns the first non-null service whose id equals serviceId. An empty id, a null product or
     * a product without services is logged and gives empty. A later service with the same id is
     * never reached.
     */
    public static Optional<ZalriVexServiceBean> findService(ZalriVexProductBean zalriVexProductBean,
            String serviceId) {
        if (TextUtils.isEmpty(serviceId) || zalriVexProductBean == null) {
            DraleRiaLog.warn("ZalriVexUtil ", "get ServiceBean fail, Parameter serviceId or productsBean is empty.");
            return Optional.empty();
        }
        List<ZalriVexServiceBean> servicesListBean = zalriVexProductBean.getServices();
        if (CommonUtil.isCollectionEmpty(servicesListBean)) {
            DraleRiaLog.warn("ZalriVexUtil ", "get ServiceBean fail,service list of productsBean is empty.");
            return Optional.empty();
        }
        for (ZalriVexServiceBean serviceBean : servicesListBean) {
            // Calling equals on serviceId, which is known to be non-empty, lets a service with a
            // null id simply not match.
            if (serviceBean != null && serviceId.equals(serviceBean.getId())) {
                return Optional.of(serviceBean);
            }
        }
        return Optional.empty();
    }

    /**
     * Runs the same first-match search as findService, but on a bare list, for callers that hold
     * the service list without its product.
     */
    public static Optional<ZalriVexServiceBean> findServiceById(String serviceId, List<ZalriVexServiceBean> servicesListBean) {
        if (TextUtils.isEmpty(serviceId) || CommonUtil.isCollectionEmpty(servicesListBean)) {
            DraleRiaLog.warn("ZalriVexUtil ", "get ServiceBean fail,Parameter serviceId or servicesBeanList is empty.");
            return Optional.empty();
        }

        for (ZalriVexServiceBean serviceBean : servicesListBean) {
            if (serviceBean == null || !serviceId.equals(serviceBean.getId())) {
                continue;
            }
            return Optional.of(serviceBean);
        }
        return Optional.empty();
    }

    /**
     * Picks the filter by device type. "0DE" only drops nulls and applies the spin-mode rule, and
     * any other non-empty type goes through the alarm filter. An empty type, an empty list or a
     * null product gives a new empty list, and the caller's list is left unchanged in both
     * branches.
     */
    public static List<ZalriVexCharacteristicBean> getValidCharacteristics(String deviceType,
            List<ZalriVexCharacteristicBean> characteristicList, boolean isSupportSpin, ZalriVexProductBean productsBean) {
        if (TextUtils.isEmpty(deviceType) || CommonUtil.isCollectionEmpty(characteristicList)
                || productsBean == null) {
            return new ArrayList<>(0);
        }
        // The same type code selects priority 1 in pushZalriVex and the battery text in
        // fillCardTexts.
        if ("0DE".equals(deviceType)) {
            return filterCharacteristics(characteristicList, isSupportSpin);
        } else {
            return filterAlarms(characteristicList, productsBean);
        }
    }

    /**
     * Gathers, from every service, the characteristics with a level of 0 or more for the given
     * layout and key, then returns them sorted ascending by that level. A null product or a
     * product without services is logged and gives a new empty list.
     */
    public static List<ZalriVexCharacteristicBean> getLevelCharacteristics(ZalriVexProductBean productsBean, String cardLayoutType,
            String twoLevelkey) {
        if (productsBean == null || CommonUtil.isCollectionEmpty(productsBean.getServices())) {
            DraleRiaLog.warn("ZalriVexUtil ", "get Characteristics list fail, Parameter productsBean or service list is empty.");
            return new ArrayList<>(0);
        }
        List<ZalriVexServiceBean> services = productsBean.getServices();
        List<ZalriVexCharacteristicBean> characteristicsList = new ArrayList<>(services.size());
        Iterator<ZalriVexServiceBean> it = services.iterator();
        while (it.hasNext()) {
            // Each call also stamps the parent service id onto the characteristics it visits, so
            // this pass has to run before anything that filters by getServiceId.
            collectCharacteristics(characteristicsList, it.next(), cardLayoutType, twoLevelkey);
        }
        // sortByLevel sorts a copy, so the list returned is never the working list built here.
        return sortByLevel(characteristicsList, cardLayoutType, twoLevelkey);
    }

    /**
     * Copies the non-null entries into a new list in their original order, then trims that copy by
     * mode.
     */
    private static List<ZalriVexCharacteristicBean> filterCharacteristics(List<ZalriVexCharacteristicBean> characteristicsList,
            boolean isSupportSpin) {
        List<ZalriVexCharacteristicBean> validCharacteristics = new ArrayList<>(characteristicsList.size());
        for (ZalriVexCharacteristicBean characteristic : characteristicsList) {
            if (characteristic == null) {
                continue;
            }
            validCharacteristics.add(characteristic);
        }
        // filterByMode removes entries through the iterator, so it runs on this fresh ArrayList
        // and never on the caller's list.
        filterByMode(validCharacteristics, isSupportSpin);
        return validCharacteristics;
    }

    /**
     * Drops nulls and any characteristic whose alarm switch is off. Alarm-type entries are kept
     * only when their selected value is 1, and all other types are kept. For example, a
     * "beltAlarm" of type "characteristic.alarm" with selected value 1 is kept while the belt
     * switch reads non-zero, and dropped when its own value is 0.
     */
    private static List<ZalriVexCharacteristicBean> filterAlarms(List<ZalriVexCharacteristicBean> characteristicsList,
            ZalriVexProductBean productsBean) {
        List<ZalriVexCharacteristicBean> tempList = new ArrayList<>(characteristicsList.size());
        for (ZalriVexCharacteristicBean characteristic : characteristicsList) {
            if (characteristic == null) {
                continue;
            }
            if (!isAlarmEnabled(productsBean, characteristic.getId())) {
                continue;
            }
            // addActiveAlarm has already added the entry when it qualified, and true means it
            // handled the entry, so continue keeps the entry from being added twice.
            if (addActiveAlarm(characteristic, tempList)) {
                continue;
            }
            tempList.add(characteristic);
        }
        return tempList;
    }

    /**
     * Returns true for every characteristic of type "characteristic.alarm", whether or not it was
     * added. An alarm with no readable selected value is therefore dropped, since orElse(true)
     * still reports it handled. A non-alarm returns false and is left for the caller to add.
     */
    private static boolean addActiveAlarm(ZalriVexCharacteristicBean characteristic,
            List<ZalriVexCharacteristicBean> tempList) {
        if (Objects.equals("characteristic.alarm", characteristic.getType())) {
            return getSelectedValue(characteristic).map(bean -> {
                if (bean.getValue() == 1) {
                    tempList.add(characteristic);
                }
                return true;
            }).orElse(true);
        }
        return false;
    }

    /**
     * Only the two alarm ids below are gated by a switch. Any other id, null included, counts as
     * enabled because the literal is the receiver of equals.
     */
    public static boolean isAlarmEnabled(ZalriVexProductBean productsBean, String alarmId) {
        if ("ISOFIXAlarm".equals(alarmId)) {
            return isSwitchOn(productsBean, "ISOFIXAlarmSwitch",
                    "ISOFIXAlarmOn");
        }
        if ("beltAlarm".equals(alarmId)) {
            return isSwitchOn(productsBean, "beltSwitch",
                    "beltOn");
        }
        return true;
    }

    /**
     * Treats the switch as on when the switch service, its characteristic or its selected value is
     * missing, so missing switch data never hides an alarm. Otherwise on means a non-zero selected
     * value, so 0 gives false and 2 gives true.
     */
    private static boolean isSwitchOn(ZalriVexProductBean productsBean, String switchId,
            String switchOnCharacteristicId) {
        Optional<ZalriVexCharacteristicBean> characteristicOpt = findCharacteristic(productsBean, switchId, switchOnCharacteristicId);
        if (!characteristicOpt.isPresent()) {
            return true;
        }
        Optional<ZalriVexValueBean> valueBeanOpt = getSelectedValue(characteristicOpt.get());
        return valueBeanOpt.map(valueBean -> valueBean.getValue() != 0).orElse(true);
    }

    /**
     * Appends to the caller's list the characteristics of one service that have a level for this
     * layout and key. A null service, a null target list or a service without characteristics adds
     * nothing.
     */
    private static void collectCharacteristics(List<ZalriVexCharacteristicBean> characteristicsList, ZalriVexServiceBean service,
            String cardLayoutType, String twoLevelkey) {
        if (service == null || characteristicsList == null) {
            return;
        }
        List<ZalriVexCharacteristicBean> characteristicList = service.getCharacteristics();
        if (CommonUtil.isCollectionEmpty(characteristicList)) {
            return;
        }
        for (ZalriVexCharacteristicBean characteristic : characteristicList) {
            if (characteristic == null) {
                continue;
            }
            // This overwrites the field on the shared bean objects, and the value stays there for
            // the later getServiceId reads in filterByMode and buildButtonParcels.
            characteristic.setServiceId(service.getId());
            // -1 stands for no show list, no entry for this layout or an unknown key, so only
            // characteristics shown at this level pass. Level 0 is kept.
            if (getLevelValue(characteristic, cardLayoutType, twoLevelkey) >= 0) {
                characteristicsList.add(characteristic);
            }
        }
    }

    /**
     * Returns the first non-null entry whose type is "characteristic.gear" and whose id is "gear".
     * Both must match, and an empty list gives empty.
     */
    private static Optional<ZalriVexCharacteristicBean> findGearCharacteristic(List<ZalriVexCharacteristicBean> twoLevelList) {
        if (CommonUtil.isCollectionEmpty(twoLevelList)) {
            return Optional.empty();
        }

        for (ZalriVexCharacteristicBean characteristic2 : twoLevelList) {
            if (characteristic2 == null) {
                continue;
            }
            if ("characteristic.gear".equals(characteristic2.getType())
                    && "gear".equals(characteristic2.getId())) {
                return Optional.of(characteristic2);
            }
        }
        return Optional.empty();
    }

    // The cycle count is kept only in mode 1 and the duration only in mode 2, when spin is supported.
    private static void filterByMode(List<ZalriVexCharacteristicBean> validCharacteristics, boolean isSupportSpin) {
        Iterator<ZalriVexCharacteristicBean> it = validCharacteristics.iterator();
        // Starts at 0, which is neither 1 nor 2, so a cycle count or duration entry met before any
        // mode entry is always removed. Mode is read during the same pass, which makes the result
        // depend on order. With spin supported, [number, mode=1] removes number, while [mode=1,
        // number] keeps it.
        int mode = 0;
        while (it.hasNext()) {
            ZalriVexCharacteristicBean characteristic = it.next();
            String serviceId = characteristic.getServiceId();
            String characteristicId = characteristic.getId();
            if (TextUtils.equals("mode", serviceId)
                    && TextUtils.equals("mode", characteristicId)) {
                // When the selected position can't be read, orElse(mode) keeps the mode seen so
                // far.
                mode = getValueAt(characteristic.getValue(), characteristic.getSelectPos())
                        .map(ZalriVexValueBean::getValue).orElse(mode);
            }
            // An entry can't match both this test and the next one because they need different
            // service ids, so remove runs at most once per next() call, as Iterator requires.
            if (TextUtils.equals("numberofcycles", serviceId)
                    && TextUtils.equals("number", characteristicId)
                    && (!isSupportSpin || mode != 1)) {
                it.remove();
            }
            if (TextUtils.equals("durationtime", serviceId)
                    && TextUtils.equals("time", characteristicId)
                    && (!isSupportSpin || mode != 2)) {
                it.remove();
            }
        }
    }

    /**
     * Returns a sorted copy and leaves the input untouched. An empty layout or key, or an empty
     * list, gives a new empty list. Collections.sort is stable, so characteristics with equal
     * levels keep their input order.
     */
    public static List<ZalriVexCharacteristicBean> sortByLevel(List<ZalriVexCharacteristicBean> characteristicsList,
            String cardLayoutType, String twoLevelkey) {
        if (TextUtils.isEmpty(cardLayoutType) || TextUtils.isEmpty(twoLevelkey)) {
            return new ArrayList<>(0);
        }
        List<ZalriVexCharacteristicBean> validCharacteristics;
        validCharacteristics = new ArrayList<>(characteristicsList);
        if (CommonUtil.isCollectionEmpty(validCharacteristics)) {
            return new ArrayList<>(0);
        }
        Collections.sort(validCharacteristics, (a, b) -> compareByLevel(cardLayoutType, twoLevelkey, a, b));
        return validCharacteristics;
    }

    /**
     * Orders by ascending level, with nulls comparing equal. A characteristic with no level (-1)
     * sorts before every real level. For levels 3 and 1 the result is 2, so the level-1 entry
     * comes first.
     */
    private static int compareByLevel(String cardLayoutType, String twoLevelkey, ZalriVexCharacteristicBean oneBean,
            ZalriVexCharacteristicBean twoBean) {
        if (oneBean == null || twoBean == null) {
            return 0;
        }

        int one = getLevelValue(oneBean, cardLayoutType, twoLevelkey);
        int two = getLevelValue(twoBean, cardLayoutType, twoLevelkey);
        return one - two;
    }

    /**
     * Uses only the first non-null show entry whose form equals the layout, and later entries for
     * the same layout are ignored. It returns -1 for a null characteristic, an empty show list, no
     * matching form, or an unknown key, which is logged as an error. cardLayoutType is
     * dereferenced for every non-null entry and levelKey once a form matches, so neither may be
     * null then.
     */
    public static int getLevelValue(ZalriVexCharacteristicBean characteristic, String cardLayoutType, String levelKey) {
        if (characteristic == null) {
            return -1;
        }
        List<ZalriVexShowBean> showBeanList = characteristic.getShow();
        if (CommonUtil.isCollectionEmpty(showBeanList)) {
            DraleRiaLog.warn("ZalriVexUtil ", "showBean list is empty");
            return -1;
        }
        for (ZalriVexShowBean showBean : showBeanList) {
            if (showBean == null) {
                continue;
            }
            if (!cardLayoutType.equals(showBean.getForm())) {
                continue;
            }
            switch (levelKey) {
                case "toplevel":
                    return showBean.getToplevel();
                case "twolevel":
                    return showBean.getTwolevel();
                case "onelevel":
                    return showBean.getOnelevel();
                default:
                    DraleRiaLog.error("ZalriVexUtil ", "This level is not defined");
                    return -1;
            }
        }
        return -1;
    }

    /**
     * Registers a normal-type card for the display under a fixed card id. "0DE" gets priority 1,
     * while "0DF" and unknown types get 0, and unknown types are also logged. deviceType must be
     * non-null because it is switched on.
     */
    public static void pushZalriVex(int displayId, String deviceType) {
        Bundle bundle = new Bundle();
        bundle.putInt("cardType", CardTypeEnum.CARD_TYPE_NORMAL.getValue());
        int priority = 0;
        switch (deviceType) {
            case "0DE":
                priority = 1;
                break;
            case "0DF":
                priority = 0;
                break;
            default:
                DraleRiaLog.warn("ZalriVexUtil ", "This device type is not defined. deviceType=" + deviceType);
        }
        bundle.putInt("priority", priority);
        CardDataCenter.getInstance().postRegisterCard(displayId, "com.huawei.draleria.iot", bundle);
    }

    /**
     * Builds the dark bitmap and then the light bitmap of the same icon. If either one fails, the
     * whole result is empty, so a caller never gets a bundle with only one style. Here dark means
     * isLightStyle false.
     */
    private static Optional<Bundle> buildIconBundle(Context context, String resName, int buttonState) {
        if (context == null) {
            return Optional.empty();
        }
        Bundle iconBundle = new Bundle();
        Optional<Bitmap> darkIconOptional = createButtonIcon(context, resName, buttonState, false);
        if (!darkIconOptional.isPresent()) {
            return Optional.empty();
        }
        iconBundle.putParcelable("iconDark", darkIconOptional.get());
        Optional<Bitmap> lightIconOptional = createButtonIcon(context, resName, buttonState, true);
        if (!lightIconOptional.isPresent()) {
            return Optional.empty();
        }
        iconBundle.putParcelable("iconLight", lightIconOptional.get());
        return Optional.of(iconBundle);
    }

    /**
     * Fills the caller's bundle in place, then wraps it under "cardLayout" in a new bundle and
     * sends that as the card update. Icon and info-image keys are written only when the resource
     * name resolves to an id above 0.
     */
    public static void updateCarCard(int displayId, Bundle solidTextsBundle, ZalriVexProductBean productsBean, String cardTitle) {
        if (solidTextsBundle == null || productsBean == null) {
            DraleRiaLog.warn("ZalriVexUtil ", "update car card fail,Parameter bundle or productsBean is empty.");
            return;
        }
        ZalriVexDescBean deviceName = productsBean.getName();
        // A non-empty cardTitle wins over the product name. However, the title key is written only
        // when the product has a name bean, so a given title is dropped when the name is null.
        if (deviceName != null) {
            if (TextUtils.isEmpty(cardTitle)) {
                cardTitle = deviceName.getDescString();
            }
            solidTextsBundle.putString("cardTitle", cardTitle);
        }
        int cardIconResId = CommonUtil.getResourceId(productsBean.getPhoneicon(), "drawable");
        if (cardIconResId > 0) {
            solidTextsBundle.putInt("cardIconId", cardIconResId);
        }
        int infoImageIconId = CommonUtil.getResourceId(productsBean.getSmallIcon(), "drawable");
        if (infoImageIconId > 0) {
            // Style 1 is set together with the small icon id and never on its own.
            solidTextsBundle.putInt("infoImageStyle", 1);
            solidTextsBundle.putInt("infoImageId", infoImageIconId);
        }
        solidTextsBundle.putInt("cardType", CardTypeEnum.CARD_TYPE_NORMAL.getValue());
        Bundle carBundle = new Bundle();
        carBundle.putBundle("cardLayout", solidTextsBundle);
        CardDataCenter.getInstance().updateCard(displayId, "com.huawei.draleria.iot", carBundle);
    }


    /**
     * Maps the characteristic's selected value to a mall through that value's mall id and returns
     * the first non-null mall with an equal id. TextUtils.equals treats two nulls as equal, so a
     * value without a mall id matches a mall without an id. productsBean is dereferenced once a
     * selected value exists.
     */
    public static Optional<ZalriVexMallBean> findMall(ZalriVexProductBean productsBean,
            ZalriVexCharacteristicBean characteristicsBean) {
        Optional<ZalriVexValueBean> selectedValueOpt = getSelectedValue(characteristicsBean);
        if (!selectedValueOpt.isPresent()) {
            return Optional.empty();
        }
        String mallId = selectedValueOpt.get().getMall();
        DraleRiaLog.error("ZalriVexUtil ", "characteristicsBean mall id:" + mallId);
        List<ZalriVexMallBean> mallList = productsBean.getMalls();
        if (CommonUtil.isCollectionEmpty(mallList)) {
            return Optional.empty();
        }
        for (ZalriVexMallBean zalriVexMallBean : mallList) {
            if (zalriVexMallBean == null) {
                continue;
            }
            if (TextUtils.equals(mallId, zalriVexMallBean.getId())) {
                return Optional.of(zalriVexMallBean);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the first non-null characteristic with this id. An empty id or an empty list gives
     * empty.
     */
    public static Optional<ZalriVexCharacteristicBean> findCharacteristicById(String characteristicId,
            List<ZalriVexCharacteristicBean> characteristics) {
        if (TextUtils.isEmpty(characteristicId) || CommonUtil.isCollectionEmpty(characteristics)) {
            return Optional.empty();
        }
        for (ZalriVexCharacteristicBean item : characteristics) {
            if (item == null) {
                continue;
            }
            if (characteristicId.equals(item.getId())) {
                return Optional.of(item);
            }
        }
        return Optional.empty();
    }

    /**
     * Gives the on-state characteristic id for the same two switch/alarm pairs that isAlarmEnabled
     * checks, and the empty string otherwise. ("beltSwitch", "beltAlarm") gives "beltOn", while
     * ("beltSwitch", "ISOFIXAlarm") gives the empty string.
     */
    public static String getSwitchOnValue(String serviceId, String alarmId) {
        String onValueId = "";
        if ("ISOFIXAlarmSwitch".equals(serviceId) && "ISOFIXAlarm".equals(alarmId)) {
            onValueId = "ISOFIXAlarmOn";
        }
        if ("beltSwitch".equals(serviceId) && "beltAlarm".equals(alarmId)) {
            onValueId = "beltOn";
        }
        return onValueId;
    }

    /**
     * Looks up the service by id within the product, then the characteristic by id within that
     * service. A miss at either step, including a service without characteristics, gives empty.
     */
    public static Optional<ZalriVexCharacteristicBean> findCharacteristic(ZalriVexProductBean productsBean,
            String serviceId, String characteristicId) {
        Optional<ZalriVexServiceBean> serviceOptional = findService(productsBean, serviceId);
        if (!serviceOptional.isPresent()) {
            return Optional.empty();
        }
        return findCharacteristicById(characteristicId, serviceOptional.get().getCharacteristics());
    }

    /**
     * A bounds-checked get in which a null element also becomes empty. With three values, index 2
     * returns the third element, and index 3 or -1 returns empty.
     */
    public static Optional<ZalriVexValueBean> getValueAt(List<ZalriVexValueBean> valueList, int index) {
        if (CommonUtil.isCollectionEmpty(valueList)) {
            return Optional.empty();
        }
        if (index < 0 || index >= valueList.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(valueList.get(index));
    }

    /**
     * Matches getValueAt(characteristic.getValue(), characteristic.getSelectPos()) with an added
     * null check on the characteristic. Most other methods here read the current state through it.
     */
    public static Optional<ZalriVexValueBean> getSelectedValue(ZalriVexCharacteristicBean characteristic) {
        if (characteristic == null) {
            return Optional.empty();
        }
        List<ZalriVexValueBean> valueList = characteristic.getValue();
        if (CommonUtil.isCollectionEmpty(valueList)) {
            return Optional.empty();
        }
        if (characteristic.getSelectPos() < 0 || characteristic.getSelectPos() >= valueList.size()) {
            return Optional.empty();
        }
        return Optional.ofNullable(valueList.get(characteristic.getSelectPos()));
    }

    /**
     * Finds a value by its numeric value field rather than by position and returns the first
     * match. An empty list is logged.
     */
    public static Optional<ZalriVexValueBean> findValueByCode(List<ZalriVexValueBean> valueList, int code) {
        if (CommonUtil.isCollectionEmpty(valueList)) {
            DraleRiaLog.warn("ZalriVexUtil ", "ValueBean list is empty");
            return Optional.empty();
        }
        for (ZalriVexValueBean valueBean : valueList) {
            if (valueBean == null) {
                continue;
            }
            if (code == valueBean.getValue()) {
                return Optional.of(valueBean);
            }
        }
        return Optional.empty();
    }

    /**
     * mainText is written only when non-empty, but subText is always written, even as an empty
     * string, so a reused bundle never keeps an old subText. For types other than "0DE" and "0DF",
     * only the empty subText is written.
     */
    public static void fillCardTexts(Bundle solidTextsBundle, String deviceType, IotDeviceCarCard iotDeviceCard) {
        if (solidTextsBundle == null || TextUtils.isEmpty(deviceType) || iotDeviceCard == null) {
            return;
        }
        String mainText = "";
        String subText = "";
        switch (deviceType) {
            case "0DE":
                // Locale.ROOT keeps the formatting independent of the device locale. The percent
                // sign is appended to the number first, so a battery level of 80 is passed in as
                // "80%".
                mainText = String.format(Locale.ROOT,
                        CarApplication.getAppContext().getString(R.string.device_draleria_iot_car_card_battery_desc),
                        iotDeviceCard.getBatteryLevel() + "%");
                subText = buildConsumableText(iotDeviceCard);
                break;
            case "0DF":
                mainText = CarApplication.getAppContext().getString(R.string.device_draleria_iot_car_card_washer_desc);
                // fillSubText also writes subTextColor into the same bundle.
                subText = fillSubText(solidTextsBundle, iotDeviceCard);
                break;
            default:
                break;
        }
        if (!TextUtils.isEmpty(mainText)) {
            solidTextsBundle.putString("mainText", mainText);
        }
        solidTextsBundle.putString("subText", subText);
    }

    /**
     * Needs service "Intensity", characteristic "gear" and a readable selected value, and returns
     * an empty string if any of them is missing. These checks come before the level threshold, so
     * even a low level shows nothing without gear data. A consumable level below 15, such as 10,
     * gives the resource string formatted with "10". At 15 or above it gives "gear desc: value
     * desc".
     */
    private static String buildConsumableText(IotDeviceCarCard iotDeviceCard) {
        Optional<ZalriVexServiceBean> serviceOpt = findService(iotDeviceCard.getProductsBean(), "Intensity");
        if (!serviceOpt.isPresent()) {
            return "";
        }

        Optional<ZalriVexCharacteristicBean> characteristicOpt = findCharacteristicById("gear", serviceOpt.get().getCharacteristics());
        if (!characteristicOpt.isPresent()) {
            return "";
        }

        ZalriVexCharacteristicBean characteristic = characteristicOpt.get();
        Optional<ZalriVexValueBean> valueOpt = getValueAt(characteristic.getValue(), characteristic.getSelectPos());
        if (!valueOpt.isPresent()) {
            return "";
        }

        int consumableLevel = iotDeviceCard.getConsumableLevel();
        if (consumableLevel < 15) {
            return String.format(Locale.ROOT,
                    CarApplication.getAppContext().getString(R.string.device_draleria_iot_car_card_much_clothe),
                    String.valueOf(consumableLevel));
        }
        ZalriVexDescBean gearDesc = characteristic.getDesc();
        ZalriVexDescBean valueDesc = valueOpt.get().getDesc();
        // Both descs are checked because joinDescription dereferences the gear desc and the
        // value's desc.
        if (gearDesc == null || valueDesc == null) {
            return "";
        }

        return joinDescription(gearDesc, valueOpt.get());
    }

    /**
     * Joins the two description strings as "A: B". The value bean's desc must be non-null because
     * it is dereferenced here.
     */
    private static String joinDescription(ZalriVexDescBean gear,ZalriVexValueBean cardValueBean) {
        return gear.getDescString() + ": " + cardValueBean.getDesc().getDescString();
    }

    /**
     * An active top-level characteristic takes precedence and makes the text red, and its text is
     * empty when it has no desc. Otherwise the color is set to white before any return, even when
     * the text ends up empty.
     */
    private static String fillSubText(Bundle solidTextsBundle, IotDeviceCarCard iotDeviceCard) {
        Optional<ZalriVexCharacteristicBean> oneLevelOpt = findTopLevelCharacteristic(iotDeviceCard);
        if (oneLevelOpt.isPresent()) {
            solidTextsBundle.putInt("subTextColor", R.color.emui_badge_red);
            ZalriVexDescBean oneLevelDesc = oneLevelOpt.get().getDesc();
            return oneLevelDesc == null ? "" : oneLevelDesc.getOneTextDescString();
        }

        solidTextsBundle.putInt("subTextColor", R.color.emui_white);
        // Only the gear characteristic in the card's two-level list feeds the white subtext.
        Optional<ZalriVexCharacteristicBean> twoLevelOpt = findGearCharacteristic(iotDeviceCard.getTwoLevelList());
        if (!twoLevelOpt.isPresent()) {
            return "";
        }

        ZalriVexCharacteristicBean twoLevelBean = twoLevelOpt.get();
        ZalriVexDescBean desc = twoLevelBean.getDesc();
        // An empty gear description gives empty text even when a selected value exists.
        if (desc == null || TextUtils.isEmpty(desc.getDescString())) {
            return "";
        }

        return getSelectedValue(twoLevelBean)
                .map(valueBean -> joinDescription(desc, valueBean))
                .orElse("");
    }

    /**
     * Among top-level characteristics whose selected value is above 0 and whose alarm is enabled,
     * picks the one with the lowest "carLink" top level, and ties go to the later entry because of
     * <=. Entries with no level win only while the current best has none. For levels [-1, 4, -1,
     * 2], the best goes -1, then 4, then stays at 4, then becomes 2.
     */
    public static Optional<ZalriVexCharacteristicBean> findTopLevelCharacteristic(AbstractIotDeviceCard card) {
        if (card == null) {
            return Optional.empty();
        }
        List<ZalriVexCharacteristicBean> characteristicList = card.getTopLevelList();
        if (CommonUtil.isCollectionEmpty(characteristicList)) {
            return Optional.empty();
        }
        ZalriVexProductBean productsBean = card.getProductsBean();
        int tempLevel = -1;
        ZalriVexCharacteristicBean result = null;
        for (ZalriVexCharacteristicBean characteristic : characteristicList) {
            if (characteristic == null) {
                continue;
            }
            List<ZalriVexValueBean> characteristicValueList = characteristic.getValue();
            if (CommonUtil.isCollectionEmpty(characteristicValueList)) {
                continue;
            }
            int index = characteristic.getSelectPos();
            if (index < 0 || index >= characteristicValueList.size()) {
                DraleRiaLog.warn("ZalriVexUtil ", "select position out of bounds");
                continue;
            }
            ZalriVexValueBean valueBean = characteristicValueList.get(index);
            if (valueBean == null || valueBean.getValue() <= 0) {
                continue;
            }
            // The switch check runs only for active values, so a notification is cancelled only
            // for a characteristic that is currently raised but switched off.
            if (!isAlarmEnabled(productsBean, characteristic.getId())) {
                if (card instanceof IotDeviceCarCard) {
                    ((IotDeviceCarCard) card).cancelNotification(characteristic);
                }
                continue;
            }
            int level = getLevelValue(characteristic, "carLink", "toplevel");
            if (tempLevel == -1 || (level != -1 && level <= tempLevel)) {
                result = characteristic;
                tempLevel = level;
            }
        }
        return Optional.ofNullable(result);
    }

    /**
     * Draws a round background chosen by button state and style, with the named icon tinted on
     * top. Close uses a light or dark background with a white or black tint, open uses one bright
     * background with the surface color, and any other state uses the icon-and-text color. An
     * unknown name, a null drawable or a failed bitmap conversion gives empty.
     */
    public static Optional<Bitmap> createButtonIcon(Context context, String resName, int buttonState, boolean isLightStyle) {
        if (context == null) {
            return Optional.empty();
        }
        int resId = CommonUtil.getResourceId(resName, "drawable");
        if (resId <= 0) {
            DraleRiaLog.warn("ZalriVexUtil ", "get car button image res invalid");
            return Optional.empty();
        }
        LayerDrawable layerDrawable;
        Drawable[] drawableList = new Drawable[2];
        Drawable drawable = context.getDrawable(resId);
        if (drawable == null) {
            DraleRiaLog.warn("ZalriVexUtil ", "drawable is null");
            return Optional.empty();
        }
        // mutate gives this drawable its own state, so the tint below doesn't change other users
        // of the same resource.
        drawable = drawable.mutate();
        if (buttonState == IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_CLOSE.getValue()) {
            drawableList[0] = context.getDrawable(isLightStyle
                    ? R.drawable.iot_ic_notifiy_round_light
                    : R.drawable.iot_ic_notifiy_round);
            DrawableCompat.setTint(drawable, isLightStyle
                    ? Color.WHITE
                    : Color.BLACK);
        } else if (buttonState == IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_OPEN.getValue()) {
            drawableList[0] = context.getDrawable(R.drawable.iot_ic_notification_round_bright);
            DrawableCompat.setTint(drawable, context.getColor(R.color.draleria_surface_background));
        } else {
            drawableList[0] = context.getDrawable(isLightStyle
                    ? R.drawable.iot_ic_notification_round_start
                    : R.drawable.iot_ic_notifiy_round);
            DrawableCompat.setTint(drawable, context.getColor(R.color.draleria_icon_and_text_color));
        }
        drawableList[1] = drawable;
        layerDrawable = new LayerDrawable(drawableList);
        int size = context.getResources().getDimensionPixelOffset(R.dimen.iot_car_button_paddingHorizontal);
        // Layer 1 is the icon, and the equal inset on all four sides keeps it centered inside the
        // round background.
        layerDrawable.setLayerInset(1, size, size, size, size);
        return Optional.ofNullable(DrawableUtil.drawableToBitmap(layerDrawable));
    }

    /**
     * Returns one slot per input button, so the array length equals the list size and positions
     * stay aligned. A slot stays null when its button is null, has no selected value, or its icons
     * can't be built.
     */
    public static Parcelable[] buildButtonParcels(Context context, String deviceId, List<ZalriVexCharacteristicBean> carButtons) {
        if (context == null || TextUtils.isEmpty(deviceId)
                || CommonUtil.isCollectionEmpty(carButtons)) {
            DraleRiaLog.warn("ZalriVexUtil ", "get card button fail,Parameter deviceId or button list is empty.");
            return new Parcelable[0];
        }
        Parcelable[] buttonParcels = new Parcelable[carButtons.size()];
        for (int i = 0; i < carButtons.size(); i++) {
            ZalriVexCharacteristicBean buttonCharacteristic = carButtons.get(i);
            Optional<ZalriVexValueBean> valueOpt = ZalriVexUtil.getSelectedValue(buttonCharacteristic);
            if (!valueOpt.isPresent()) {
                continue;
            }
            ZalriVexValueBean valueBean = valueOpt.get();
            // An open button shows the value's open icon, and every other state shows the plain
            // icon.
            boolean opened = buttonCharacteristic.getButtonState() == IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_OPEN.getValue();
            String resName = opened ? valueBean.getIconOpen() : valueBean.getIcon();
            Optional<Bundle> iconBundleOptional = buildIconBundle(context, resName, buttonCharacteristic.getButtonState());
            if (!iconBundleOptional.isPresent()) {
                DraleRiaLog.warn("ZalriVexUtil ", "car card button icon null.");
                continue;
            }
            Bundle iconBundle = iconBundleOptional.get();
            // The index is 1-based, so the first button gets 1.
            iconBundle.putInt("index", i + 1);
            // The action carries the service, characteristic and device ids that identify which
            // control was pressed.
            Bundle buttonActionBundle = new Bundle();
            buttonActionBundle.putString("service_id_key", buttonCharacteristic.getServiceId());
            buttonActionBundle.putString("characteristic_id_key", buttonCharacteristic.getId());
            buttonActionBundle.putString("device_id_key", deviceId);
            iconBundle.putParcelable("action", buttonActionBundle);
            ZalriVexDescBean descBean = buttonCharacteristic.getDesc();
            if (descBean != null) {
                iconBundle.putString("contentDescription", descBean.getDescString());
            }
            buttonParcels[i] = iconBundle;
        }
        return buttonParcels;
    }

    /**
     * Prefers the deep link when it is non-empty and the mall app package is enabled. Otherwise it
     * uses the web URL, pinned to the stock browser package when that package is enabled and left
     * to any handler when it is not. It returns without starting anything when there is neither a
     * usable deep link nor a web URL.
     */
    public static void openMall(ZalriVexMallBean mallBean) {
        if (mallBean == null) {
            return;
        }
        String deepLink = mallBean.getDeeplink();
        boolean isDeepLinkValid = !TextUtils.isEmpty(deepLink) &&
                CommonUtil.isPackageEnabled(CarApplication.getAppContext(), "com.vmall.client");
        DraleRiaLog.warn("ZalriVexUtil ", "Whether to enable deep link connection." + isDeepLinkValid);
        String webUrl = mallBean.getWeb();
        if (!isDeepLinkValid && TextUtils.isEmpty(webUrl)) {
            DraleRiaLog.warn("ZalriVexUtil ", "open mall fail,web url is empty");
            return;
        }
        Intent intent = new Intent("android.intent.action.VIEW");
        if (!isDeepLinkValid && CommonUtil.isPackageEnabled(CarApplication.getAppContext(), "com.android.browser")) {
            intent.setPackage("com.android.browser");
        }
        // The intent is started from the application context rather than an activity, and Android
        // requires FLAG_ACTIVITY_NEW_TASK for that.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri = isDeepLinkValid ? Uri.parse(deepLink) : Uri.parse(webUrl);
        intent.setData(uri);
        IntentExEx.addHwFlags(intent, 16);
        ComponentUtils2.startActivitySafely(CarApplication.getAppContext(), intent);
    }

    /**
     * Checks the default locale's language code, so "zh" gives true and "en" gives false.
     */
    public static boolean isChineseLanguage() {
        return Locale.getDefault().getLanguage().endsWith("zh");
    }
}
