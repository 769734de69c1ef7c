/*
 * Backs the IoT entry on the card settings screen: it supplies the card's text, icon, type and
 * package, and saves the on/off state. When init finds no cached devices, it connects to the
 * AiLife service on a background task and asks the DeviceManager for its device list. It adds this
 * card to the activity if any returned device has product data in ZalriVexController. Every path
 * after a successful connect then goes through stopAiLifeService. That method disconnects unless
 * the current mode still needs the connection, and the shared connected flag lets it act at most
 * once per connect.
 */
package card.iot;

import android.text.TextUtils;

import com.huawei.ailife.service.kit.AiLifeServiceHelper;
import com.huawei.ailife.service.kit.callback.DataCallback;
import com.huawei.ailife.service.kit.manager.DeviceManager;
import com.huawei.ailife.service.kit.model.AiLifeServiceParamBuilder;
import com.huawei.ailife.service.kit.model.HiLinkDevice;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.hicar.common.report.helper.SettingReportHelper;
import com.huawei.draleria.mdmp.iot.ZalriVexController;
import com.huawei.draleria.settings.carsetting.cardmanager.AbstractCardDataClient;
import com.huawei.draleria.settings.carsetting.cardmanager.CardManagerSettingActivity;

import app.zalrivex.CarIotDevice;
import app.zalrivex.IotDevicesManager;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import app.cardsettings.CardSettingsManager;

import mode.ModeSwitchContext;

import java.lang.ref.WeakReference;
import java.util.List;
import com.huawei.hicar.common.CommonUtil;

/**
 * IOT设备列表管理类
 */
public class ZalriVexDataClient extends AbstractCardDataClient {
    private static final String IOT_CARD_PACKAGE = "com.huawei.draleria.iot";
    private static final String TAG = "ZalriVexDataClient ";
    /**
     * Set only by a successful connectAiLife and cleared by stopAiLifeService, so a disconnect
     * happens only after a connect.
     */
    private boolean connected = false;
    /**
     * Weak, so the background query does not keep the activity alive; assigned only in init, so it
     * stays null when devices were already cached.
     */
    private WeakReference<CardManagerSettingActivity> activityRef;

    @Override
    public int getTitleId() {
        return R.string.zalri_vex_data_client_string;
    }

    @Override
    public int getContentId() {
        return R.string.iot_driver_card_setting_description;
    }

    @Override
    public SettingReportHelper.SettingCardTypeEnum getClientType() {
        return SettingReportHelper.SettingCardTypeEnum.IOT;
    }

    @Override
    public int getDrawableId() {
        return R.drawable.icon_iot;
    }

    @Override
    public void init(CardManagerSettingActivity activity) {
        // 启动AiLife获取列表
        if (CommonUtil.isCollectionEmpty(IotDevicesManager.getInstance().getDevices())) {
            activityRef = new WeakReference<>(activity);
            // Connecting and querying run off the calling thread; the result comes back later
            // through the DeviceManager callback.
            TaskExecutor.getInstance().execute(() -> startAiLifeService());
        }
    }

    @Override
    public void onCardChecked(boolean isChecked) {
        String packageName = getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        CardSettingsManager.getInstance().setEnabled(packageName, isChecked);

        // Enabling re-evaluates the mode; disabling stops the car link before releasing the
        // devices manager.
        if (isChecked) {
            IotDevicesManager.getInstance().evaluateMode();
        } else {
            ZalriVexController.getInstance().stopCarLink();
            IotDevicesManager.release();
        }

        SettingReportHelper.reportSettingCard(getClientType(), isChecked);
    }

    @Override
    public boolean isEnable() {
        final List<CarIotDevice> devices = IotDevicesManager.getInstance().getDevices();
        // An empty or null device list means the card reports itself as disabled.
        return !CommonUtil.isCollectionEmpty(devices);
    }

    @Override
    public String getPackageName() {
        return IOT_CARD_PACKAGE;
    }

    private boolean connectAiLife() {
        final int result = AiLifeServiceHelper.connect(CarApplication.getAppContext());
        // The four codes 0, 1, 2 and 3 all count as connected; any other value, such as 4 or -1,
        // logs a warning, returns false and leaves connected unchanged.
        if (result != 0
                && result != 3
                && result != 1
                && result != 2) {
            DraleRiaLog.warn(TAG, "connect Result:fail,errorCode:" + result);
            return false;
        } else {
            DraleRiaLog.info(TAG, "connect Result:success");
            connected = true;
            return true;
        }
    }

    private void queryHiLinkDevices() {
        DraleRiaLog.info(TAG, "get HiLinkDevice");
        // 获取AiLife的设备管理服务
        AiLifeServiceParamBuilder builder = new AiLifeServiceParamBuilder();
        // Both scopes are added before getService so that they are part of the parameters sent
        // with the request.
        builder.addScope("com.huawei.ailife.RequestCloud");
        builder.addScope("com.huawei.ailife.CloudControl");
        final Object instance =
                AiLifeServiceHelper.getService("device_manager", builder.createParameters());
        // The instanceof test also rejects a null service; the connection made just before is then
        // released.
        if (!(instance instanceof DeviceManager)) {
            DraleRiaLog.info(TAG, "AiLifeServiceHelper getService failed");
            stopAiLifeService();
            return;
        }
        ((DeviceManager) instance).getDevices(1, new DataCallback<List<HiLinkDevice>>() {
            @Override
            public void onFailure(int errorCode, String msg) {
                // 获取设备失败的处理逻辑
                DraleRiaLog.warn(TAG, "get Devices failed:" + errorCode + ",String" + msg);
                stopAiLifeService();
            }

            @Override
            public void onSuccess(List<HiLinkDevice> result) {
                handleDevices(result);
            }
        });
    }

    private void handleDevices(List<HiLinkDevice> result) {
        if (CommonUtil.isCollectionEmpty(result)) {
            stopAiLifeService();
            return;
        }
        DraleRiaLog.info(TAG, "get HiLinkDevice Success" + result.size());
        boolean hasAddCard = false;
        // One device with product data is enough, so the loop ends at the first match.
        for (final HiLinkDevice device : result) {
            final CarIotDevice carIotDevice = new CarIotDevice(device);
            if (ZalriVexController.getInstance().getProductData(carIotDevice).isPresent()) {
                hasAddCard = true;
                break;
            }
        }

        // The weak reference may have been cleared while the query ran, or never set; either way
        // no card is added.
        final CardManagerSettingActivity activity = (activityRef != null) ? activityRef.get() : null;
        if (hasAddCard && activity != null) {
            activity.addCard(this);
        }
        stopAiLifeService();
    }

    private void startAiLifeService() {
        DraleRiaLog.info(TAG, "start AiLife Service");
        if (connectAiLife()) {
            queryHiLinkDevices();
        }
    }

    private void stopAiLifeService() {
        DraleRiaLog.info(TAG, "stop AiLife Service");
        // connected is cleared before the mode check, so a second call returns here even if the
        // disconnect below was skipped.
        if (!connected) {
            return;
        }
        connected = false;
        boolean isCarLinkMode = false;
        boolean isDriverMode = false;
        // CAR_ALONE sets only the car-link flag, PHONE_ALONE only the driver flag, CAR_WITH_PHONE
        // sets both, and any other mode sets neither.
        ModeName modeName = ModeSwitchContext.getInstance().getCurrentModeName();
        if (modeName == ModeName.CAR_ALONE) {
            isCarLinkMode = true;
        } else if (modeName == ModeName.PHONE_ALONE) {
            isDriverMode = true;
        } else if (modeName == ModeName.CAR_WITH_PHONE) {
            isDriverMode = true;
            isCarLinkMode = true;
        }
        // The connection is kept in driver mode, or in car-link mode while the IoT card is
        // enabled; for example, CAR_ALONE with the card disabled falls through and disconnects.
        if ((isCarLinkMode && CardSettingsManager.getInstance()
                .isEnabled(IOT_CARD_PACKAGE)) || isDriverMode) {
            DraleRiaLog.info(TAG, "CarLink||DriveMode has been started");
            return;
        }
        AiLifeServiceHelper.disconnect();
    }
}
