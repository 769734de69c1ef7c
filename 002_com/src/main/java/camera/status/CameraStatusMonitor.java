/*
 * Reports to a listener whether any camera on the device is currently in use, inferred from system
 * camera-availability and torch callbacks. Camera ids reported unavailable are collected in a set;
 * each new report notifies the listener with true, and the set becoming empty notifies it with
 * false. The CameraManager is looked up once in the constructor. register and unregister toggle
 * callback delivery and guard against doing so twice, and release unregisters and drops the
 * manager, after which register only logs a warning.
 */
package camera.status;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.common.app.fpscontrol.CameraStatusListener;

import app.util3.DraleRiaLog;

import java.util.HashSet;
import java.util.Set;

/**
 * 摄像头状态监听
 *
 */
public class CameraStatusMonitor {
    private static final String TAG = " CameraStatusEvent ";

    private CameraManager cameraManager;
    private CameraManager.AvailabilityCallback availabilityCallback;
    private CameraManager.TorchCallback torchCallback;
    private CameraStatusListener statusListener;
    /**
     * Ids currently treated as busy; it is reached only from callbacks delivered through the
     * handler that register creates.
     */
    private final Set<String> openCameraIds = new HashSet<>();
    /**
     * Keeps register and unregister from registering or removing the callbacks twice.
     */
    private boolean registered = false;

    public CameraStatusMonitor() {
        initCallbacks();
    }

    private void removeCameraId(@NonNull final String id) {
        // An id that is not in the set leaves its size unchanged, so no false event is sent; false
        // is sent only when a removal empties the set.
        if (openCameraIds.size() > 0) {
            openCameraIds.remove(id);
            if (statusListener != null && openCameraIds.size() == 0) {
                statusListener.cameraStatusChange(false);
            }
        }
    }

    private void addCameraId(@NonNull final String id) {
        // True is sent on every report, even for an id that is already in the set.
        if (!TextUtils.isEmpty(id)) {
            openCameraIds.add(id);
            if (statusListener != null) {
                statusListener.cameraStatusChange(true);
            }
        }
    }

    private void initCallbacks() {
        Object systemService = CarApplication.getAppContext().getSystemService(Context.CAMERA_SERVICE);
        // Without a CameraManager the callbacks stay null, and register and unregister only log a
        // warning.
        if (!(systemService instanceof CameraManager)) {
            return;
        }
        cameraManager = (CameraManager) systemService;
        availabilityCallback = new CameraManager.AvailabilityCallback() {
            @Override
            public void onCameraAvailable(@NonNull String id) {
                super.onCameraAvailable(id);
                removeCameraId(id);
            }

            @Override
            public void onCameraUnavailable(@NonNull String id) {
                super.onCameraUnavailable(id);
                addCameraId(id);
            }
        };
        // Torch events are read as camera use: unavailable marks the id busy, and any mode change
        // frees it.
        torchCallback = new CameraManager.TorchCallback() {
            /**
             * 闪光灯模式状态改变
             *
             * @param cameraId 摄像头id
             * @param enabled true，闪光灯打开。反之，关闭
             */
            @Override
            public void onTorchModeChanged(@NonNull String cameraId, boolean enabled) {
                super.onTorchModeChanged(cameraId, enabled);
                removeCameraId(cameraId);
            }

            /**
             * 闪光灯模式不可用，表示有其他module正在使用闪光灯
             *
             * @param cameraId 摄像头id
             */
            @Override
            public void onTorchModeUnavailable(@NonNull String cameraId) {
                super.onTorchModeUnavailable(cameraId);
                addCameraId(cameraId);
            }
        };
    }

    /**
     * 注册摄像头监听事件
     */
    public void register() {
        if (cameraManager == null || availabilityCallback == null) {
            DraleRiaLog.warn(TAG, "params not init");
            return;
        }
        if (registered) {
            DraleRiaLog.warn(TAG, "has registered");
            return;
        }
        registered = true;
        // Callbacks run on the looper of the calling thread, so register is expected to be called
        // on a thread that has one.
        Handler handler = new Handler(Looper.myLooper());
        cameraManager.registerAvailabilityCallback(availabilityCallback, handler);
        cameraManager.registerTorchCallback(torchCallback, handler);
    }

    /**
     * 释放监听
     */
    public void release() {
        // Unregistering has to come first, while the manager and callbacks are still set; nulling
        // them afterwards makes later register calls a no-op.
        unregister();
        statusListener = null;
        cameraManager = null;
        availabilityCallback = null;
    }

    /**
     * 注销摄像头监听事件
     */
    public void unregister() {
        if (cameraManager == null || availabilityCallback == null) {
            DraleRiaLog.warn(TAG, "params not init");
            return;
        }
        if (!registered) {
            DraleRiaLog.warn(TAG, "has unregistered");
            return;
        }
        registered = false;
        cameraManager.unregisterAvailabilityCallback(availabilityCallback);
        cameraManager.unregisterTorchCallback(torchCallback);
    }

    public void setStatusListener(CameraStatusListener listener) {
        statusListener = listener;
    }
}
