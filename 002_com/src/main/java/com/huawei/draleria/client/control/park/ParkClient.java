/*
 * Keeps the park card's data in step with the stored park record and drives its refreshes.
 * Lifecycle calls start and stop a ParkTimeController and a worker HandlerThread. Provider changes
 * and timer ticks post work to that thread, which loads the park picture and then moves to the
 * main thread to update the card. There it either notifies card listeners or posts a
 * ParkDatabaseEvent. Background event subscribers save camera thumbnails and located coordinates
 * through ParkInfoManager, stamping park time and duration first. onCreate must run before the
 * worker-posting paths do anything, because they are skipped while workHandler is null.
 */
package com.huawei.draleria.client.control.park;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.draleria.R;
import notification.data.CardItemData;

import app.park.ParkInfoManager;
import app.park.ParkUtils;

import app.card.park.ParkCard;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.bean.park.ParkDatabaseEvent;
import com.huawei.draleria.client.bean.park.ParkEventCamera;
import com.huawei.draleria.client.bean.park.ParkLocationEvent;
import com.huawei.draleria.client.control.BaseCardClient;
import com.huawei.draleria.client.view.CardLayoutUtils;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.draleria.mobile.utils.ConstantUtils;
import com.huawei.draleria.services.provider.ParkInfo;
import com.huawei.draleria.services.provider.ParkListener;

import app.mobile.SettingsHelper;

import app.park2.ProviderOperations;

import splitscreen.AutoSplitScreenModeManager;

import app.thread.TaskExecutor;

import app.util3.DraleRiaLog;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.huawei.hicar.common.CommonUtil;

public class ParkClient extends BaseCardClient implements ParkTimeController.ParkTimeCallback, ParkListener {
    private ParkTimeController parkTimeController;
    /**
     * Null until onCreate and again after onDestroy; onDataChanged and onTimeTick check it, so
     * their work is silently dropped outside that window.
     */
    private Handler workHandler;
    private HandlerThread workThread;
    /**
     * Volatile because lifecycle callbacks write it while updateParkInfo reads it in a main-thread
     * runnable; while false, outside split-screen mode the card data is still replaced but
     * listeners and the sticky event are skipped.
     */
    private volatile boolean active = false;
    private CommonUtil.EventRegistrar registrar = new CommonUtil.EventRegistrar();

    public ParkClient(ParkCard parkCard) {
        this.mCardData = parkCard;
    }

    public ParkClient() {
    }

    @Override // com.huawei.draleria.client.control.BaseCardClient
    protected CardItemData createCardData() {
        // The card starts without park info and only receives the current record when that record
        // has a park time; in that case its picture is loaded first at the client's fixed pixel
        // size.
        ParkCard parkCard = new ParkCard("ParkClient ", ConstantUtils.CardType.PARK, CardLayoutUtils.getLayoutIdByCardType(ConstantUtils.CardType.PARK));
        Context appContext = CarApplication.getAppContext();
        ParkInfo currentParkInfo = ParkInfoManager.getInstance().getCurrentParkInfo();
        if (isParkInfoValid(currentParkInfo)) {
            ParkUtils.loadParkPicture(currentParkInfo, appContext.getResources().getDimensionPixelSize(R.dimen.dimen_park_client_1938));
            parkCard.setParkInfo(currentParkInfo);
        }
        return parkCard;
    }

    @Override
    public void createCard(DrasaFenData drasaFenData) {
        DraleRiaLog.info("ParkClient ", "createCard do no thing now.");
    }

    @Override
    public void updateCardData(DrasaFenData drasaFenData) {
        DraleRiaLog.info("ParkClient ", "updateCardData do no thing now.");
    }

    @Override
    public void deleteCardData(int cardId) {
        DraleRiaLog.info("ParkClient ", "deleteCardData do no thing now.");
    }

    @Override
    public void createResidentCard() {
        createBusinessCard();
    }

    @Override
    public void onStart() {
        DraleRiaLog.info("ParkClient ", "onStart().");
        this.active = true;
    }

    @Override
    public void onStop() {
        DraleRiaLog.info("ParkClient ", "onStop().");
        this.active = false;
    }

    @Override
    public void onPause() {
        DraleRiaLog.info("ParkClient ", "onPause().");
        this.active = false;
    }

    @Override
    public void onResume() {
        DraleRiaLog.info("ParkClient ", "onResume().");
        // Running a tick at once re-checks the card on resume instead of waiting for the
        // controller's next callback.
        this.active = true;
        onTimeTick();
    }

    @Override
    public void onCreate() {
        DraleRiaLog.info("ParkClient ", "onCreate().");
        // A provider change that arrives before startWorkThread finds workHandler null and is
        // dropped, so the order of these steps matters.
        this.registrar.register(this);
        ProviderOperations.addParkListener(this);
        this.active = true;
        startTimeController();
        startWorkThread();
    }

    @Override
    public void onDestroy() {
        DraleRiaLog.info("ParkClient ", "onDestroy().");
        // Clearing active first means a refresh already queued for the main thread no longer
        // notifies listeners outside split-screen mode.
        this.active = false;
        ProviderOperations.removeParkListener(this);
        this.registrar.unregister(this);
        stopTimeController();
        stopWorkThread();
    }

    @Override // com.huawei.draleria.services.provider.ParkListener
    public void onDataChanged() {
        DraleRiaLog.info("ParkClient ", "onDataChanged");
        ParkInfo currentParkInfo = ParkInfoManager.getInstance().getCurrentParkInfo();
        if (!isParkInfoValid(currentParkInfo)) {
            // A record without park time is replaced by an empty ParkInfo rather than skipped, so
            // the worker still refreshes and the card ends up holding a record with no park time.
            currentParkInfo = null;
        }
        if (this.workHandler != null) {
            final ParkInfo parkInfo = currentParkInfo == null ? new ParkInfo() : currentParkInfo;
            this.workHandler.post(new Runnable() {
                @Override // java.lang.Runnable
                public final void run() {
                    ParkClient.this.refreshParkInfoOnWorker(parkInfo);
                }
            });
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCameraEvent(ParkEventCamera parkEventCamera) {
        DraleRiaLog.info("ParkClient ", "onEvent() onCameraEvent.");
        if (parkEventCamera == null) {
            return;
        }
        handleTakePhoto(parkEventCamera);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onGetLocationResult(ParkLocationEvent parkLocationEvent) {
        DraleRiaLog.info("ParkClient ", " onGetLocationResult EventLocation event: " + parkLocationEvent);
        if (parkLocationEvent == null) {
            return;
        }
        if (parkLocationEvent.isValid()) {
            updateLocationInfo(parkLocationEvent.getLatitude(), parkLocationEvent.getLongitude(), parkLocationEvent.getAddress());
        }
    }

    @Override // com.huawei.draleria.client.control.park.ParkTimeController.ParkTimeCallback
    public void onTimeTick() {
        if (this.workHandler != null) {
            // With a valid card record the tick saves an empty ParkInfo on the worker, whose
            // duration saveParkInfo computes from the card's park time; otherwise a non-sticky
            // ParkDatabaseEvent for the card is posted straight away on the calling thread.
            if (isParkInfoValid(getParkInfo())) {
                this.workHandler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        ParkClient.this.saveEmptyParkInfo();
                    }
                });
            } else {
                DraleRiaLog.info("ParkClient ", "send EventDbInfo 01.");
                if (this.mCardData instanceof ParkCard) {
                    EventBus.getDefault().post(new ParkDatabaseEvent((ParkCard) this.mCardData));
                }
            }
        }
    }

    /**
     * A record that has location or thumbnail fields but no park time counts as invalid.
     */
    private boolean isParkInfoValid(ParkInfo parkInfo) {
        if (parkInfo == null || !parkInfo.hasParkTime()) {
            return false;
        }
        return true;
    }

    /**
     * Falls back to a fresh ParkInfo when mCardData is not a ParkCard, so callers never receive
     * null.
     */
    private ParkInfo getParkInfo() {
        if (this.mCardData instanceof ParkCard) {
            return ((ParkCard) this.mCardData).getParkInfo();
        }
        return new ParkInfo();
    }

    private void startTimeController() {
        // Idempotent: a second call while a controller exists does nothing; the controller calls
        // back onTimeTick.
        if (this.parkTimeController == null) {
            this.parkTimeController = new ParkTimeController();
            this.parkTimeController.setCallback(this);
            this.parkTimeController.start();
        }
    }

    private void startWorkThread() {
        // The guard is on workHandler, so after stopWorkThread nulls it the next call creates a
        // new thread and handler.
        if (this.workHandler == null) {
            this.workThread = new HandlerThread("ParkClient_work");
            this.workThread.start();
            this.workHandler = new Handler(this.workThread.getLooper());
        }
    }

    private void stopTimeController() {
        ParkTimeController parkTimeController = this.parkTimeController;
        if (parkTimeController != null) {
            parkTimeController.stop();
            this.parkTimeController = null;
        }
    }

    private void stopWorkThread() {
        Handler handler = this.workHandler;
        if (handler != null) {
            // Pending runnables are removed before the handler is dropped, so queued refreshes or
            // saves do not run after teardown; quitSafely then ends the looper.
            handler.removeCallbacksAndMessages(null);
            this.workHandler = null;
        }
        if (this.workThread.isAlive()) {
            this.workThread.quitSafely();
        }
    }

    /**
     * Every save path (location, thumbnail, empty) gets its time fields here, measured against the
     * card's current record, before the record goes to ParkInfoManager; the manager's success flag
     * is returned.
     */
    private boolean saveParkInfo(ParkInfo parkInfo) {
        applyRestartTakePhotoTime(getParkInfo(), parkInfo);
        return ParkInfoManager.getInstance().saveParkInfo(parkInfo);
    }

    /**
     * wasParkInfoValid is taken on the worker before the hop to the main thread. In split-screen
     * mode every update ends with a non-sticky ParkDatabaseEvent and listeners are never called. A
     * null parkInfo leaves the card data unchanged but still triggers notification.
     */
    private void updateParkInfo(ParkInfo parkInfo, boolean wasParkInfoValid) {
        if ((this.mCardData instanceof ParkCard) && parkInfo != null) {
            ((ParkCard) this.mCardData).setParkInfo(parkInfo);
        }
        if (AutoSplitScreenModeManager.getInstance().isSupportSplit()) {
            if (this.mCardData instanceof ParkCard) {
                EventBus.getDefault().post(new ParkDatabaseEvent((ParkCard) this.mCardData));
                return;
            }
            return;
        }
        boolean isParkInfoValid = isParkInfoValid(getParkInfo());
        if (this.active) {
            notifyParkInfoChanged(wasParkInfoValid && isParkInfoValid);
        }
    }

    /**
     * Only when the record was valid both before and after does the card get a sticky
     * ParkDatabaseEvent. Any other transition, such as valid to empty after a clear or empty to
     * valid after parking, pushes mCardData to every non-null card listener instead.
     */
    private void notifyParkInfoChanged(boolean isStillValid) {
        if (!isStillValid) {
            Iterator<BaseCardClient.CardClientListener> it = this.mCardClientListenerList.iterator();
            while (it.hasNext()) {
                BaseCardClient.CardClientListener next = it.next();
                if (next != null) {
                    DraleRiaLog.info("ParkClient ", " onParkInfoChanged post updateCardData.");
                    next.updateCardData(this.mCardData);
                }
            }
            return;
        }
        DraleRiaLog.info("ParkClient ", "send EventDbInfo 02.");
        if (this.mCardData instanceof ParkCard) {
            EventBus.getDefault().postSticky(new ParkDatabaseEvent((ParkCard) this.mCardData));
        }
    }

    /**
     * Coordinates are stored as Double.toString text, for example 31.5 becomes "31.5"; the record
     * carries only these location fields until saveParkInfo adds time.
     */
    private void updateLocationInfo(double latitude, double longitude, String address) {
        ParkInfo parkInfo = new ParkInfo();
        parkInfo.setLatitude(Double.toString(latitude));
        parkInfo.setLongitude(Double.toString(longitude));
        parkInfo.setLocation(address);
        DraleRiaLog.info("ParkClient ", " updateLocationInfo result: " + saveParkInfo(parkInfo));
    }

    private void updateParkInfoByCameraEvent(ParkEventCamera parkEventCamera) {
        // Only the thumbnail file name is set; time fields are added by saveParkInfo.
        ParkInfo parkInfo = new ParkInfo();
        parkInfo.setThumbnailName(parkEventCamera.getFileName());
        DraleRiaLog.info("ParkClient ", " updateParkInfoByCameraEvent result: " + saveParkInfo(parkInfo));
    }

    /**
     * With the setting on, a card park time of 1000 and a current time of 61000 give a duration of
     * 60000, and the new record's park time is not set here. A card park time of 0 or less gives
     * the new record a park time of now and a duration of about 0. With no valid card record, or
     * with the setting off, timing restarts at now with duration 0. An off setting is switched
     * back on, so only one save restarts timing.
     */
    private void applyRestartTakePhotoTime(ParkInfo parkInfo, ParkInfo parkInfo2) {
        if (SettingsHelper.getBoolean("onRestartTakePhoto", true)) {
            if (!isParkInfoValid(parkInfo)) {
                parkInfo2.setParkTime(System.currentTimeMillis());
                parkInfo2.setParkDuration(0L);
            } else {
                long parkTime = parkInfo.getParkTime();
                if (parkTime <= 0) {
                    parkTime = System.currentTimeMillis();
                    parkInfo2.setParkTime(parkTime);
                }
                parkInfo2.setParkDuration(System.currentTimeMillis() - parkTime);
            }
        } else {
            SettingsHelper.putBoolean("onRestartTakePhoto", true);
            parkInfo2.setParkTime(System.currentTimeMillis());
            parkInfo2.setParkDuration(0L);
        }
    }

    private void handleTakePhoto(ParkEventCamera parkEventCamera) {
        int result = parkEventCamera.getResult();
        DraleRiaLog.info("ParkClient ", " onTakePhoto result " + result);
        // Only a result of -1 saves the thumbnail name; any other result is logged and ignored.
        if (result == -1) {
            updateParkInfoByCameraEvent(parkEventCamera);
        }
    }

    /**
     * Runs on the worker thread: it captures the card's validity before the change and loads the
     * picture off the main thread, then updates the card on the main thread.
     */
    private void refreshParkInfo(final ParkInfo parkInfo) {
        final boolean isParkInfoValid = isParkInfoValid(getParkInfo());
        if (parkInfo != null) {
            ParkUtils.loadParkPicture(parkInfo, CarApplication.getAppContext().getResources().getDimensionPixelSize(R.dimen.dimen_park_client_1938));
        }
        TaskExecutor.runOnMainThread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ParkClient.this.updateParkInfo(parkInfo, isParkInfoValid);
            }
        });
    }

    private void refreshParkInfoOnWorker(ParkInfo parkInfo) {
        refreshParkInfo(parkInfo);
    }

    private void saveEmptyParkInfo() {
        // The record has no fields of its own; saveParkInfo gives it park time and duration.
        ParkInfo parkInfo = new ParkInfo();
        saveParkInfo(parkInfo);
    }
}
