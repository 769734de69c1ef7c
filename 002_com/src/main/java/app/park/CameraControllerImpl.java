/*
 * Starts photo capture for the parking feature and remembers which file each capture writes to.
 * The no-argument takePicture opens PictureFetchActivity from the application context. The
 * Activity and Fragment overloads send a system image-capture intent through takePictureInternal
 * and, on success, record the file name under the request code. When the caller later passes that
 * request code to onPictureTaken, the stored name and the result code go into a ParkEventCamera
 * posted on the default EventBus. When split screen is supported, the launch paths also switch the
 * drive state.
 */
package app.park;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.client.bean.park.ParkEventCamera;
import com.huawei.draleria.client.control.park.CameraController;
import com.huawei.draleria.client.control.park.PictureFetchActivity;
import com.huawei.draleria.mobile.split.constant.DriveConstant;

import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.LocalFileUtils;
import mobile.app.MobileAppUtils;
import drivemode2.DriveModeContext;
import id.SplitStartHelper;
import splitscreen.AutoSplitScreenModeManager;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import com.huawei.draleria.common.UserActionsEnum$CurrentCardType;

public class CameraControllerImpl implements CameraController {
    private static final String FILE_PICTURE_NAME = "temp_picture.jpg";
    private static final String TAG = "CameraControllerImpl ";
    private static CameraControllerImpl instance;
    /**
     * Read once in the constructor, so it stays fixed for the lifetime of the singleton.
     */
    private boolean isSupportSpiltScreen;
    /**
     * Maps a request code to the file name handed to the camera; entries are added after a
     * successful launch and are not removed in this class.
     */
    private SparseArray<String> picturePaths = new SparseArray<>();

    private CameraControllerImpl() {
        this.isSupportSpiltScreen = AutoSplitScreenModeManager.getInstance().isSupportSplit();
    }

    public static synchronized CameraControllerImpl getInstance() {
        if (instance == null) {
            instance = new CameraControllerImpl();
        }
        return instance;
    }

    @Override // com.huawei.draleria.client.control.park.CameraController
    public ParkEventCamera onPictureTaken(int requestCode, int resultCode) {
        ParkEventCamera cameraEvent = new ParkEventCamera(1);
        cameraEvent.setResult(resultCode);
        cameraEvent.setFileName(getPicturePath(requestCode));
        EventBus.getDefault().post(cameraEvent);
        return cameraEvent;
    }

    @Override // com.huawei.draleria.client.control.park.CameraController
    public boolean takePicture() {
        DraleRiaLog.info(TAG, "park takePicture");
        Context context = CarApplication.getAppContext();
        Intent intent = new Intent(context, PictureFetchActivity.class);
        intent.putExtra("action", 101);
        // A new task is required when starting from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        IntentExEx.addHwFlags(intent, 16);
        // The drive state change happens before the launch and is not undone if the launch fails.
        if (this.isSupportSpiltScreen) {
            MobileAppUtils.restoreDriveState(DriveConstant.DriveState.JUMP_EXTERNAL_STATE);
        }
        // A non-zero status from startActivitySafely is treated as failure; the report below is
        // sent only after a successful start.
        if (ComponentUtils2.startActivitySafely(context, intent) != 0) {
            DraleRiaLog.warn(TAG, "camera fail");
            Toast.makeText(context, context.getString(R.string.camera_unavailable), Toast.LENGTH_LONG).show();
            return false;
        }
        BdReporter.reportRecordParkingPosition(UserActionsEnum$CurrentCardType.ENTER_PARKING_RECORD_POSITION.getValue());
        return true;
    }

    @Override // com.huawei.draleria.client.control.park.CameraController
    public boolean takePicture(Activity activity, int requestCode) {
        return takePictureInternal(activity, null, requestCode);
    }

    @Override // com.huawei.draleria.client.control.park.CameraController
    public boolean takePicture(Fragment fragment, int requestCode) {
        return takePictureInternal(null, fragment, requestCode);
    }

    private boolean takePictureInternal(Activity activity, Fragment fragment, int requestCode) {
        if (activity == null && fragment == null) {
            return false;
        }
        DraleRiaLog.info(TAG, " takePicture activity: " + activity + ", fragment: " + fragment + ", requestCode: " + requestCode);
        String fileName = getPictureFileName();
        // For the fragment overload, a fragment not attached to an activity gives null here, and
        // the method returns false without showing a toast.
        Activity realActiviy = fragment != null ? fragment.getActivity() : activity;
        if (realActiviy == null) {
            return false;
        }
        boolean isSuccess = false;
        // Stays -1 when getUriForFile throws, so that case falls through to the failure branch and
        // its toast.
        int startStatus = -1;
        try {
            File file = LocalFileUtils.getPrivateFile(realActiviy, fileName);
            if (file == null) {
                return false;
            }
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The "output" extra is the capture intent's output location; FileProvider throws
            // IllegalArgumentException when the file lies outside the provider's configured paths.
            intent.putExtra("output", FileProvider.getUriForFile(realActiviy, "com.huawei.draleria", file));
            if (fragment != null) {
                startStatus = ComponentUtils2.startFragmentActivityForResultSafely(fragment, intent, requestCode);
            } else {
                startStatus = ComponentUtils2.startActivityForResultSafely(activity, intent, requestCode);
            }
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, " maybe Failed to find configured root that contains");
        }
        if (startStatus == 0) {
            isSuccess = true;
        }
        if (isSuccess) {
            // Only the name is stored, and every capture uses the same name, so different request
            // codes all map to the same file name.
            savePicturePath(requestCode, fileName);
            if (this.isSupportSpiltScreen) {
                // The dock state switch is posted to the main thread 500 ms after the camera
                // launch rather than run at once.
                TaskExecutor.getInstance().getMainHandler().postDelayed(() -> enterMoreDockState(), 500L);
            }
        } else {
            if (this.isSupportSpiltScreen) {
                // On failure the map intent, when one is present, is used to switch to the card
                // split state.
                SplitStartHelper.getInstance().getMapIntent().ifPresent(intent -> broadcastCardSplit(intent));
            }
            Toast.makeText(realActiviy, realActiviy.getString(R.string.camera_unavailable), Toast.LENGTH_LONG).show();
        }
        return isSuccess;
    }

    private static void enterMoreDockState() {
        DriveModeContext.getInstance().setCurrentState(DriveConstant.DriveState.MORE_DOCK_STATE);
        DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.WINDOW_CHANGE);
    }

    private String getPictureFileName() {
        return FILE_PICTURE_NAME;
    }

    private static void broadcastCardSplit(Intent intent) {
        MobileAppUtils.switchToDriveState(intent, DriveConstant.DriveState.CARD_SPLIT_STATE);
    }

    private void savePicturePath(int requestCode, String path) {
        this.picturePaths.put(requestCode, path);
    }

    public String getPicturePath(int requestCode) {
        return this.picturePaths.get(requestCode);
    }
}
