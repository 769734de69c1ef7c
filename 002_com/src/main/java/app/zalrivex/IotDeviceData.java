/*
 * Loads each device's control definitions from bundled JSON assets, caches them per device, and
 * keeps their button and selection state in step with reported device data. getProductBean
 * resolves and caches a product the first time a device is seen. updateIot and updateDeviceState
 * then either apply reported values and recompute button states for a connected device, or reset
 * every control for a disconnected one. findTopLevelCharacteristic separately picks which
 * switched-on control a card should show. All mutable state lives in productCache, so
 * updateDeviceState does nothing until getProductBean has cached the device, and destroy or
 * removeProduct force a fresh asset read on the next lookup.
 */
package app.zalrivex;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.huawei.ailife.service.kit.model.HiLinkDevice;
import com.huawei.ailife.service.kit.model.HiLinkDeviceInfo;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mdmp.iot.IotConstant;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexCharacteristicBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexDataBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexProductBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexServiceBean;
import com.huawei.draleria.mdmp.iot.bean.ZalriVexValueBean;
import com.huawei.draleria.mdmp.iot.interfaces.AbstractIotDeviceCard;
import com.huawei.draleria.mdmp.iot.interfaces.IotServiceData;

import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import com.huawei.hicar.common.CommonUtil;

/**
 * Iot设备数据类
 *
 */
public class IotDeviceData {
    /**
     * Keyed by HiLink device id, not product id, so two devices of the same product each hold
     * their own bean and their own control state; the initial capacity 4 only sizes the table.
     */
    private Map<String, ZalriVexProductBean> productCache = new ConcurrentHashMap<>(4);

    public void destroy() {
        DraleRiaLog.info("IotDeviceData ", "iot destroy");
        productCache.clear();
    }

    /**
     * Returns true only when a product bean can be resolved, loading and caching it if needed; the
     * state update then runs with a null data list, which initProductState treats as empty and so
     * only recomputes button states from the current selections.
     */
    public boolean updateIot(CarIotDevice carIotDevice) {
        if (carIotDevice == null) {
            DraleRiaLog.warn("IotDeviceData ", "update iot fail,carIotDevice is null");
            return false;
        }
        if (carIotDevice.getDevice() == null) {
            DraleRiaLog.warn("IotDeviceData ", "update iot fail,hiLinkDevice is null");
            return false;
        }
        if (getProductBean(carIotDevice).isPresent()) {
            updateDeviceState(carIotDevice, null);
            return true;
        }
        return false;
    }

    /**
     * 获取层级数据集
     */
    public Optional<ZalriVexProductBean> getProductBean(CarIotDevice carIotDevice) {
        // All three ids are needed: the device id keys the cache, the device type picks the asset
        // file, and the product id selects the product inside that file.
        if (carIotDevice == null || carIotDevice.getDevice() == null) {
            return Optional.empty();
        }

        HiLinkDeviceInfo hiLinkDeviceInfo = carIotDevice.getDevice();
        String hiLinkDeviceId = hiLinkDeviceInfo.getDeviceId();
        String hiLinkDeviceType = hiLinkDeviceInfo.getDeviceType();
        String productId = hiLinkDeviceInfo.getProductId();
        if (TextUtils.isEmpty(hiLinkDeviceId) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(hiLinkDeviceType)) {
            return Optional.empty();
        }

        ZalriVexProductBean productBean = null;
        // Lock-free fast path for devices already cached.
        if (productCache.containsKey(hiLinkDeviceId)) {
            productBean = productCache.get(hiLinkDeviceId);
        }
        if (productBean != null) {
            return Optional.of(productBean);
        }

        // The lookup is repeated under the lock so two callers holding the same CarIotDevice
        // object do not both parse the asset; the lock is the device object, not the map.
        synchronized (carIotDevice) {
            if (productCache.containsKey(hiLinkDeviceId)) {
                productBean = productCache.get(hiLinkDeviceId);
            }
            if (productBean != null) {
                return Optional.of(productBean);
            }
            // A device type with no asset mapping makes readFunctionJson return at once without
            // opening any file.
            String json = readFunctionJson(hiLinkDeviceType); //获取iot json文件内容
            Optional<?> dataOpt = GsonWrapperUtils.fromJsonStringWithType(json
                    , new TypeToken<ZalriVexDataBean>() {
                    }.getType());
            // A parse failure becomes null here and ends in an empty result with nothing cached.
            ZalriVexDataBean zalriVexDataBean = (ZalriVexDataBean) dataOpt.orElse(null);
            if (zalriVexDataBean == null || CommonUtil.isCollectionEmpty(zalriVexDataBean.getProducts())) {
                return Optional.empty();
            }
            // The first product whose id matches wins; if none matches, nothing is cached and the
            // next call reads and parses the file again.
            for (ZalriVexProductBean product : zalriVexDataBean.getProducts()) {
                if (product != null && TextUtils.equals(productId, product.getProductId())) {
                    productBean = product;
                    productCache.put(hiLinkDeviceId, productBean);
                    DraleRiaLog.info("IotDeviceData ", "add product success");
                    break;
                }
            }
        }

        return Optional.ofNullable(productBean);
    }

    /**
     * After removal the next getProductBean reloads the asset, so the device's control state
     * starts again from the file's defaults.
     */
    public void removeProduct(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return;
        }
        if (productCache.containsKey(deviceId)) {
            productCache.remove(deviceId);
        }
    }

    /**
     * 更新设备状态
     */
    public void updateDeviceState(CarIotDevice carIotDevice, List<IotServiceData> serviceDataList) {
        if (carIotDevice == null || carIotDevice.getDevice() == null) {
            DraleRiaLog.warn("IotDeviceData ", "update iot fail,carIotDevice is null");
            return;
        }
        HiLinkDevice hiLinkDevice = carIotDevice.getDevice();
        String deviceId = hiLinkDevice.getDeviceId();
        // updateDeviceState never loads a product itself; a device must first have been cached
        // through getProductBean or updateIot.
        if (TextUtils.isEmpty(deviceId) || !productCache.containsKey(deviceId)) {
            DraleRiaLog.warn("IotDeviceData ", "This device is not added.");
            return;
        }
        ZalriVexProductBean productBean = productCache.get(deviceId);
        if (productBean == null) {
            return;
        }
        // 如果连接，初始化控件和数据，如果未连接修改连接状态
        if (carIotDevice.isConnected()) {
            // A connected device gets reported values applied and button states recomputed; a
            // disconnected one has every control reset.
            initProductState(hiLinkDevice, productBean, serviceDataList);
        } else {
            resetDisconnectedState(productBean);
        }
    }

    /**
     * 读取控件的json文件
     */
    private String readFunctionJson(String deviceType) {
        // Lines are appended without separators; on a read error whatever was read so far is
        // returned and the parser decides whether it is usable.
        StringBuilder buttonTemplateJson = new StringBuilder();
        String fileName = "";
        switch (deviceType) {
            case "0DE": // 香薰
                fileName = "aromatherapy_function.json";
                break;
            case "0DF": // 儿童安全座椅
                fileName = "child_seat_function.json";
                break;
            default:
                DraleRiaLog.info("IotDeviceData ", "This iot device type has no definition.");
                return "";
        }
        // The asset is opened through the application context, decoded as UTF-8, and both streams
        // are closed by try-with-resources.
        try (InputStream is = CarApplication.getAppContext().getAssets().open(fileName);
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"))) {
            String line;
            while ((line = br.readLine()) != null) {
                buttonTemplateJson.append(line);
            }
        } catch (IOException e) {
            DraleRiaLog.error("IotDeviceData ", " open button file fail");
        }
        return buttonTemplateJson.toString();
    }

    /**
     * 根据层级数据返回大卡片级数据
     */
    public Optional<ZalriVexCharacteristicBean> findTopLevelCharacteristic(AbstractIotDeviceCard abstractIotDeviceCard,
            List<IotServiceData> dataList) {
        if (abstractIotDeviceCard == null) {
            return Optional.empty();
        }
        List<ZalriVexCharacteristicBean> topLevelList = abstractIotDeviceCard.getTopLevelList();
        // Every pair of reported service entry and top-level characteristic is tested; a pair
        // counts only when its resolved value is numerically 1.
        if (CommonUtil.isCollectionEmpty(topLevelList) || CommonUtil.isCollectionEmpty(dataList)) {
            return Optional.empty();
        }

        ZalriVexCharacteristicBean tarCharacteristicBean = null;
        // -1 means no candidate chosen yet.
        int tarReportTime = -1;
        ZalriVexProductBean productBean = abstractIotDeviceCard.getProductsBean();
        for (IotServiceData serviceData : dataList) {
            if (serviceData == null) {
                continue;
            }
            for (ZalriVexCharacteristicBean characteristic : topLevelList) {
                if (characteristic == null) {
                    continue;
                }
                String cardCharacteristicId = characteristic.getId();
                // The result is used below as the data key of a gating switch; an empty id means
                // the characteristic is not gated.
                String switchOnId = ZalriVexUtil.getSwitchOnValue(serviceData.getServiceId(), cardCharacteristicId);
                if (shouldSkipCharacteristic(switchOnId, serviceData, characteristic, productBean)) {
                    continue;
                }
                // 获取需要判断的数值 从而判断卡片的显示情况
                Object value = resolveValue(serviceData, switchOnId, cardCharacteristicId);
                if (!(value instanceof Number) || ((Number) value).doubleValue() != 1) {
                    // 控件没有打开
                    continue;
                }
                int reportTime = ZalriVexUtil.getLevelValue(characteristic, "carLink", "toplevel");
                // 选取toplevel值最小的控件
                if (tarReportTime == -1 || (reportTime != -1 && reportTime <= tarReportTime)) {
                    tarCharacteristicBean = characteristic;
                    tarReportTime = reportTime;
                }
            }
        }
        return Optional.ofNullable(tarCharacteristicBean);
    }

    /**
     * 判断该控件是否需要跳过，不需要处理
     */
    private boolean shouldSkipCharacteristic(String switchOnId, IotServiceData serviceData,
            ZalriVexCharacteristicBean characteristic, ZalriVexProductBean productBean) {
        // A gated characteristic is never skipped here because resolveValue checks its switch; an
        // ungated one is skipped unless this report carries its id and ZalriVexUtil.isAlarmEnabled
        // accepts it for the product.
        String characteristicId = characteristic.getId();
        // 有开关id时，不跳过
        if (!TextUtils.isEmpty(switchOnId)) {
            return false;
        }
        // 报文中没有进行上报，或该控件没有levelTop身份，不需要进行处理
        return !serviceData.hasData(characteristicId)
                || !ZalriVexUtil.isAlarmEnabled(productBean, characteristic.getId());
    }

    /**
     * 获取控件的上报值，开关未打开时返回0
     */
    private Object resolveValue(IotServiceData serviceData, String switchOnId, String cardCharaterId) {
        // A plain Object is not a Number, so the caller treats this case as switched off.
        if (serviceData == null || TextUtils.isEmpty(cardCharaterId)) {
            return new Object();
        }
        if (!TextUtils.isEmpty(switchOnId)) {
            Object switchValue = serviceData.getDataValue(switchOnId);
            // The switch must read exactly numeric 1; a value of 0 or a missing switch returns 0,
            // so the card's own value is never read.
            if (!(switchValue instanceof Number) || ((Number) switchValue).doubleValue() != 1) {
                return 0;
            }
        }
        // An unreported id gives whatever getDataValue returns, and the caller skips it unless it
        // is a Number equal to 1.
        return serviceData.getDataValue(cardCharaterId);
    }

    private void initProductState(HiLinkDevice hiLinkDevice, ZalriVexProductBean productBean,
            List<IotServiceData> dataList) {
        String deviceType = hiLinkDevice.getDeviceType();
        List<ZalriVexServiceBean> serviceBeanList = productBean.getServices();
        // A product without services keeps its current state untouched.
        if (CommonUtil.isCollectionEmpty(serviceBeanList)) {
            DraleRiaLog.warn("IotDeviceData ", "init product state fail");
            return;
        }

        // Null or empty reports only recompute button states from the selections already stored.
        if (CommonUtil.isCollectionEmpty(dataList)) {
            // 为空，初始化成默认值
            updateSwitchState(deviceType, productBean);
            return;
        }

        // 不为空，根据上报的值更新控件状态
        filterDevices(dataList, serviceBeanList);
        updateSwitchState(deviceType, productBean);
    }

    private void filterDevices(List<IotServiceData> dataList, List<ZalriVexServiceBean> serviceBeanList) {
        Iterator<IotServiceData> iterator = dataList.iterator();
        while (iterator.hasNext()) {
            IotServiceData iotServiceData = iterator.next();
            if (iotServiceData == null) {
                continue;
            }
            String serviceId = iotServiceData.getServiceId();
            Optional<ZalriVexServiceBean> serviceOpt = ZalriVexUtil.findServiceById(serviceId, serviceBeanList);
            if (!serviceOpt.isPresent()) {
                iterator.remove();
                continue;
            }
            ZalriVexServiceBean serviceBean = serviceOpt.get();
            if (applyDeviceValues(serviceBean, iotServiceData)) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns true when no characteristic changed; report keys with no matching characteristic are
     * ignored and do not affect the result.
     */
    private boolean applyDeviceValues(ZalriVexServiceBean serviceBean, IotServiceData iotServiceData) {
        boolean allIdentical = true; // 如果不需要修改，返回true
        for (String key : iotServiceData.getData().keySet()) {
            Optional<ZalriVexCharacteristicBean> optional = ZalriVexUtil.findCharacteristicById(key,
                    serviceBean.getCharacteristics());
            if (!optional.isPresent()) {
                continue;
            }
            ZalriVexCharacteristicBean characteristicBean = optional.get();
            Object dataValue = iotServiceData.getDataValue(key);
            if (isValueChanged(characteristicBean, dataValue)) {
                allIdentical = false;
                // The bean's own value list is passed so the new selection position is an index
                // into it.
                setSelectedValue(characteristicBean, dataValue, characteristicBean.getValue());
            }
        }
        return allIdentical;
    }

    private void setSelectedValue(ZalriVexCharacteristicBean characteristicBean, Object dataValue,
            List<ZalriVexValueBean> characteristicValues) {
        if (CommonUtil.isCollectionEmpty(characteristicValues)) {
            return;
        }
        if (!(dataValue instanceof Number)) {
            return;
        }
        // Fractional values are truncated, for example 2.7 becomes code 2; when no value bean has
        // that code, selectPos is left as it was.
        int value = (int) ((Number) dataValue).doubleValue();
        Optional<ZalriVexValueBean> finded = ZalriVexUtil.findValueByCode(characteristicBean.getValue(), value);
        if (finded.isPresent()) {
            characteristicBean.setSelectPos(characteristicValues.indexOf(finded.get()));
        }
    }

    /**
     * For format "int" the number is stored with setValueInt as a side effect and always counts as
     * changed. Otherwise the selected code is compared: with codes [0, 1] and selectPos 0, a
     * report of 1 is a change and a report of 0 is not. An out-of-range selectPos counts as
     * unchanged, so setSelectedValue is never reached for it.
     */
    private boolean isValueChanged(ZalriVexCharacteristicBean characteristicBean, Object dataValue) {
        if (!(dataValue instanceof Number)) {
            return false;
        }
        boolean isChanged = false;
        double number = ((Number) dataValue).doubleValue();
        if ("int".equals(characteristicBean.getFormat())) {
            int value = (int) number;
            characteristicBean.setValueInt(value);
            isChanged = true;
        } else {
            List<ZalriVexValueBean> values = characteristicBean.getValue();
            if (CommonUtil.isCollectionEmpty(values)) {
                return false;
            }
            int selectPos = characteristicBean.getSelectPos();
            isChanged = selectPos >= 0
                    && selectPos < values.size()
                    && values.get(selectPos).getValue() != (int) number;
        }
        return isChanged;
    }

    private void updateSwitchState(String deviceType, ZalriVexProductBean productBean) {
        if (productBean == null) {
            return;
        }
        // 修改总开关的状态
        int switchValue = 1;
        String targetId = "on";
        String serviceId = "switch";
        Optional<ZalriVexCharacteristicBean> optional = ZalriVexUtil.findCharacteristic(productBean, serviceId,
                targetId);
        if (optional.isPresent()) {
            ZalriVexCharacteristicBean characteristicBean = optional.get();
            Optional<ZalriVexValueBean> valueOpt = ZalriVexUtil.getSelectedValue(characteristicBean);
            if (valueOpt.isPresent()) {
                ZalriVexValueBean valueBean = valueOpt.get();
                switchValue = valueBean.getValue();
            }
            // The master switch shows closed only when its selected code is 0.
            characteristicBean.setButtonState(switchValue == 0 ? IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_CLOSE.getValue()
                    : IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_OPEN.getValue());
        }
        // 更新其他控件的状态
        List<ZalriVexServiceBean> services = productBean.getServices();
        if (CommonUtil.isCollectionEmpty(services)) {
            return;
        }
        for (ZalriVexServiceBean zalriVexServiceBean : services) {
            if (zalriVexServiceBean == null || CommonUtil.isCollectionEmpty(zalriVexServiceBean.getCharacteristics())) {
                continue;
            }
            for (ZalriVexCharacteristicBean characteristic : zalriVexServiceBean.getCharacteristics()) {
                if (characteristic == null) {
                    continue;
                }
                // The master switch is skipped so it keeps the state set above.
                if (serviceId.equals(zalriVexServiceBean.getId()) && targetId.equals(characteristic.getId())) {
                    continue;
                }
                // With the master switch off, every other control becomes unclickable regardless
                // of its own selection.
                if (switchValue == 0) {
                    characteristic.setButtonState(
                            IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_NOT_CLICK.getValue());
                } else {
                    int value = 0;
                    int selectPos = characteristic.getSelectPos();
                    List<ZalriVexValueBean> valueBeanList = characteristic.getValue();
                    if (!CommonUtil.isCollectionEmpty(valueBeanList)
                            && selectPos >= 0 && selectPos < valueBeanList.size()) {
                        value = valueBeanList.get(selectPos).getValue();
                    }
                    // Type "0DE" always shows open; other types open when the selected code is
                    // nonzero, and a missing or out-of-range selection counts as 0 and shows
                    // closed.
                    characteristic.setButtonState((value != 0 || "0DE".equals(deviceType))
                            ? IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_OPEN.getValue()
                            : IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_CLOSE.getValue());
                }
            }
        }
    }

    /**
     * Every control becomes unclickable and its selection returns to index 0, so values from
     * before the disconnect are not shown; a later connected update with data applies reported
     * values again.
     */
    private void resetDisconnectedState(ZalriVexProductBean productBean) {
        DraleRiaLog.info("IotDeviceData ", "init device disconnect state");
        List<ZalriVexServiceBean> serviceBeanList = productBean.getServices();
        if (CommonUtil.isCollectionEmpty(serviceBeanList)) {
            return;
        }
        for (ZalriVexServiceBean service : serviceBeanList) {
            if (service == null || CommonUtil.isCollectionEmpty(service.getCharacteristics())) {
                continue;
            }
            for (ZalriVexCharacteristicBean characteristic : service.getCharacteristics()) {
                if (characteristic == null) {
                    return;
                }
                characteristic.setButtonState(IotConstant.ZalriVexButtonState.IOT_CARD_BUTTON_STATE_NOT_CLICK.getValue());
                characteristic.setSelectPos(0);
            }
        }
    }
}
