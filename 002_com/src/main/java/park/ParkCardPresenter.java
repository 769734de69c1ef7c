/*
 * Presents the parking card. It stores a ParkController once one is delivered, loads the current
 * park record and a ParkClient in initPresenter, and turns debounced clicks into reports,
 * permission requests and controller actions. Database events, network changes and permission
 * results feed back into it. Those paths update the cached ParkInfo, notify listeners on the main
 * thread, or retry the address lookup. destoryPresenter undoes the registrations made in
 * initPresenter.
 */
package park;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import app.park.LocationHelper;
import app.park.ParkInfoManager;
import app.park.ParkUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.client.bean.park.ParkDatabaseEvent;
import com.huawei.draleria.client.control.park.ParkClient;
import com.huawei.draleria.client.control.park.ParkController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.common.util.network.NetWorkManager;
import com.huawei.hicar.mobile.split.cardview.BaseCardPresenter;
import com.huawei.draleria.mobile.split.cardview.ViewChangeListener;
import com.huawei.draleria.mobile.split.cardview.park.IParkPresenter;
import com.huawei.draleria.mobile.utils.ConstantUtils.CardType;
import com.huawei.draleria.mobile.utils.PermissionReqUtils;
import com.huawei.draleria.services.provider.ParkInfo;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import app.mobile.SettingsHelper;
import app.crypto.CryptUtils;
import app.card.park.ParkCard;
import proxy.CommonFeatureProxy;

import java.util.concurrent.atomic.AtomicLong;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.huawei.hicar.common.CommonUtil;

/**
 * 停车卡片展示
 *
 */
public class ParkCardPresenter extends BaseCardPresenter implements NetWorkManager.NetConnectedCallBack, IParkPresenter {
    private static final String TAG = "ParkPhoneCardPresenter ";

    /**
     * Minimum gap in milliseconds between accepted clicks.
     */
    private static final int CLICK_INTERVAL = 1000;

    private ParkInfo parkInfo;

    /**
     * Chooses between a first shot and a retake when the location permission result arrives in
     * onPermissionAgree.
     */
    private boolean restartTakePhoto = false;

    private ParkController parkController;

    private CommonUtil.EventRegistrar eventHelper = new CommonUtil.EventRegistrar();

    private ParkClient parkModel;

    /**
     * Created only in initPresenter, so clicks before initialization are ignored.
     */
    private AtomicLong lastClickTime;

    /**
     * Requests a controller for the park card type. initPresenter and the click handlers do
     * nothing until onControllerInit has stored a ParkController.
     */
    public ParkCardPresenter() {
        IBaseController.create(this, CardType.PARK);
    }

    @Override
    public void clickEvent(String id) {
        DraleRiaLog.debug(TAG, "clickEvent: " + id);
        if (parkController == null) {
            DraleRiaLog.warn(TAG, "ParkController null");
            return;
        }
        if (lastClickTime == null) {
            DraleRiaLog.warn(TAG, "LastClickTime null");
            return;
        }
        // Debounce example: after an accepted click at 5000 ms, a click at 5800 ms (gap 800) is
        // dropped and one at 6001 ms (gap 1001) passes. A dropped click does not move the
        // timestamp. The first click passes because the counter starts at 0.
        if (System.currentTimeMillis() - lastClickTime.get() <= CLICK_INTERVAL) {
            DraleRiaLog.warn(TAG, "multi click return");
            return;
        }
        lastClickTime.set(System.currentTimeMillis());
        switch (id) {
            case "layout_no_data":
                CardOperationReporterHelper.reportCardAction(3, " ", 10);
                restartTakePhoto = false;
                // Request code 4 must match the check in onPermissionAgree. restartTakePhoto false
                // there means a first shot.
                requestPermission(PermissionReqUtils.Type.LOCATION, 4);
                break;
            case "detail_take_picture":
                // 用户点击重写拍照图标或缩略图重写拍照
                CardOperationReporterHelper.reportCardAction(3, " ", 10);
                restartTakePhoto = true;
                requestPermission(PermissionReqUtils.Type.LOCATION, 4);
                break;
            case "navigate_btn":
                // 用户点击导航
                CardOperationReporterHelper.reportCardAction(3, " ", 11);
                parkController.onStartNavigate();
                break;
            case "clear_btn":
                // 用户点击清除停车位置信息
                CardOperationReporterHelper.reportCardAction(3, " ", 12);
                // Clears the cached info and refreshes listeners before the controller clears the
                // stored location, so the card shows its empty state at once.
                refreshViews(null);
                parkController.onClearLocationInfo();
                break;
            default:
                break;
        }

    }

    /**
     * 重新尝试获取地址
     */
    private void getLocationMessageAgain() {
        // Asks for an address again only when a parked record exists, its encrypted coordinates
        // are present, and no address text has been saved yet.
        ParkInfo firstRecord = ParkInfoManager.getInstance().getCurrentParkInfo();
        if (firstRecord == null || !firstRecord.hasParkTime()) {
            DraleRiaLog.warn(TAG, "getLocationMessageAgain::null firstRecord");
            return;
        }

        String latitude = firstRecord.getLatitude();
        String longitude = firstRecord.getLongitude();
        if (TextUtils.isEmpty(latitude) || TextUtils.isEmpty(longitude)) {
            return;
        }

        if (!TextUtils.isEmpty(firstRecord.getLocation())) {
            return;
        }

        if (parkController == null) {
            DraleRiaLog.warn(TAG, "getLocationMessageAgain::ParkController null");
            return;
        }

        // Coordinates are stored encrypted, each with its own IV. An empty decryption result stops
        // the lookup.
        String realLatitude = CryptUtils.decryptData(latitude, firstRecord.getLatitudeIv());
        String realLongitude = CryptUtils.decryptData(longitude, firstRecord.getLongitudeIv());
        if (TextUtils.isEmpty(realLatitude) || TextUtils.isEmpty(realLongitude)) {
            DraleRiaLog.warn(TAG, "getLocationMessageAgain::get park info error");
            return;
        }
        parkController.startLocationAddressFromAmapAgain(realLatitude, realLongitude);
    }

    /**
     * 停车信息有更新的时候用于适配卡片显示
     *
     * @param card  停车卡片数据
     */
    private void refreshViews(ParkCard card) {
        // Updates the cached info before checking listeners, so getParkInfo reflects the new data
        // even when no view is attached.
        parkInfo = card == null ? null : card.getParkInfo();
        if (CommonUtil.isCollectionEmpty(listeners)) {
            return;
        }

        for (final ViewChangeListener item : listeners) {
            // Each listener is posted to the main thread separately, because callers may arrive
            // from other threads.
            TaskExecutor.runOnMainThread(() -> notifyListener(item));
        }
    }

    private static void notifyListener(final ViewChangeListener item) {
        item.updateView();
    }

    @Override
    public void destoryPresenter() {
        // Reverses initPresenter's registrations. The network callback, the ParkClient and the
        // event subscription are each released.
        DraleRiaLog.debug(TAG, "destoryPresenter");
        NetWorkManager.getInstance().removeCallback(this);
        if (parkModel != null) {
            parkModel.onDestroy();
        }
        if (eventHelper != null) {
            eventHelper.unregister(this);
        }
    }

    @Override
    public void destroy(ViewChangeListener listener) {
        DraleRiaLog.debug(TAG, "destroy");
        super.destroy(listener);
    }

    @Override
    public void init(ViewChangeListener listener) {
        DraleRiaLog.debug(TAG, "init");
        super.init(listener);
    }

    @Override
    public void initPresenter() {
        // Must run after onControllerInit; otherwise nothing, including the click debounce
        // counter, is set up.
        if (parkController == null) {
            DraleRiaLog.warn(TAG, "initPresenter::parkController null");
            return;
        }
        DraleRiaLog.debug(TAG, "initPresenter");
        lastClickTime = new AtomicLong();
        NetWorkManager.getInstance().addCallback(this);
        parkInfo = ParkInfoManager.getInstance().getCurrentParkInfo();
        ParkCard parkCard = new ParkCard(TAG, CardType.PARK);
        if (isParkInfoValid(parkInfo)) {
            int imgWidth = CarApplication.getAppContext().getResources().getDimensionPixelSize(
                    R.dimen.card_park_photo_width);
            // When no stored photo can be loaded at the card width, a default image matching the
            // special UI mode becomes the thumbnail.
            if (ParkUtils.loadParkPicture(parkInfo, imgWidth) == null) {
                int res;
                if (CommonUtil.isSpecialUiMode()) {
                    res = R.drawable.phone_park_default_of_night_mode;
                } else {
                    res = R.drawable.phone_park_default_of_normal_mode;
                }
                Bitmap thumbnail = BitmapFactory.decodeResource(
                        CarApplication.getAppContext().getResources(), res);
                parkInfo.setThumbnail(thumbnail);
            }
            parkCard.setParkInfo(parkInfo);
        }
        // The ParkClient is created once and reused on later initPresenter calls.
        if (parkModel == null) {
            parkModel = new ParkClient(parkCard);
            parkModel.onCreate();
        }
        // 尝试重新获取位置信息
        TaskExecutor.runOnMainThread(this::getLocationMessageAgain);
        if (eventHelper != null) {
            eventHelper.register(this);
        }
    }

    @Override
    public void onControllerInit(IBaseController controller) {
        // Only a ParkController is accepted; any other controller leaves the field unchanged.
        if (!(controller instanceof ParkController)) {
            DraleRiaLog.warn(TAG, "onControllerInit::Not IContactsController");
            return;
        }
        parkController = (ParkController) controller;
    }

    /**
     * Event bus delivery on the main thread. A null event is ignored, and otherwise the event's
     * card data replaces the cached info.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDataChanged(ParkDatabaseEvent event) {
        if (event == null) {
            DraleRiaLog.warn(TAG, "onDataChanged::event null");
            return;
        }
        refreshViews(event.getDatabaseInfo());
    }

    @Override
    public void onNetChange(boolean isConnected) {
        DraleRiaLog.debug(TAG, "isConnected " + isConnected);
        // Decides by querying network availability, not by the isConnected flag, before retrying
        // the address lookup.
        if (!CommonFeatureProxy.getInstance().isNetworkAvailable(CarApplication.getAppContext())) {
            DraleRiaLog.debug(TAG, "not net work");
            return;
        }
        TaskExecutor.runOnMainThread(this::getLocationMessageAgain);
    }

    @Override
    public void onPermissionAgree(int requestCode) {
        DraleRiaLog.debug(TAG, "onPermissionAgree " + restartTakePhoto);
        // Only the location request issued from clickEvent, code 4, starts a photo.
        if (requestCode != 4) {
            DraleRiaLog.warn(TAG, "requestCode error");
            return;
        }
        if (parkController == null) {
            DraleRiaLog.warn(TAG, "parkController null");
            return;
        }
        // 获取权限成功，开始拍照
        if (!LocationHelper.isLocationEnabled()) {
            DraleRiaLog.warn(TAG, "location unable");
            LocationHelper.startLocationPermissionRequest();
            return;
        }
        // Flags are saved before the photo starts. The controller receives true for a first shot
        // and false for a retake. Afterwards the flag is set to true, so a later grant with no new
        // click counts as a retake.
        ContentValues values = new ContentValues();
        values.put("onRestartTakePhoto", Boolean.valueOf(restartTakePhoto));
        values.put("new_card", true);
        DraleRiaSettings.getInstance().putAll(values);
        parkController.onStartTakePhoto(!restartTakePhoto);
        restartTakePhoto = true;
    }

    @Override
    public void startViewPicture(View view) {
        DraleRiaLog.debug(TAG, "startViewPicture");
        if (parkController == null) {
            DraleRiaLog.warn(TAG, "ParkController null");
            return;
        }
        // 用户点击查看大图
        CardOperationReporterHelper.reportCardAction(3, " ", 13);
        // A missing setting counts as true, so the viewer opens only after the setting is
        // explicitly false.
        if (SettingsHelper.getBoolean("park_location_picture_default", true)) {
            DraleRiaLog.warn(TAG, "default Picture");
            return;
        }
        parkController.onStartViewPicture(view);
    }

    private boolean isParkInfoValid(ParkInfo parkInfo) {
        // A record counts only if it has a park time; a null record is invalid.
        return parkInfo != null && parkInfo.hasParkTime();
    }

    @Override
    public ParkInfo getParkInfo() {
        return parkInfo;
    }
}
