/*
 * Stand-in for the maker's projection manager (com.huawei.android.pc.HwPCManagerEx). Tasks come
 * from the platform's activity manager and input goes to its input manager; the screen captures
 * and window moves of the projected display are the device's and are not rebuilt.
 */
package com.huawei.android.pc;

import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.InputEvent;

import com.huawei.android.app.HwRecentTaskInfoEx;

public class HwPCManagerEx {
    private static final String TAG = "HwPCManagerEx";

    private static volatile Messenger sSystemUiController;
    private static volatile Bundle sDockBarInfo = new Bundle();

    private HwPCManagerEx() {
    }

    /** Returns the recent task of the id, or null when there is none. */
    public static HwRecentTaskInfoEx getHwRecentTaskInfo(int taskId) throws RemoteException {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo info : am.getRunningTasks(Integer.MAX_VALUE)) {
            if (info.taskId == taskId) {
                return new HwRecentTaskInfoEx(info.taskId, info.topActivity, info.origActivity,
                        info.realActivity, info.displayId,
                        info.configuration.windowConfiguration.getWindowingMode(), info.baseIntent);
            }
        }
        return null;
    }

    /** Shows the home screen. */
    public static void toggleHome() throws RemoteException {
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return;
        }
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        app.startActivity(home);
    }

    /** Registers the messenger that controls the projected screen's system UI. */
    public static void registHwSystemUIController(Messenger messenger) throws RemoteException {
        sSystemUiController = messenger;
    }

    /**
     * The platform tells the registered system UI controller of a task event on the projected screen, as its
     * activity manager does (18: the task came to the top; 17, 20: back to the launcher; 7: the screen was touched).
     *
     * @return false when no controller is registered
     */
    public static boolean notifyTaskEvent(int what, int taskId) throws RemoteException {
        Messenger controller = sSystemUiController;
        if (controller == null) {
            return false;
        }
        controller.send(Message.obtain(null, what, taskId, 0));
        return true;
    }

    /** Injects the input event. */
    public static boolean injectInputEventExternal(InputEvent event, int mode) throws RemoteException {
        return event != null && InputManager.getInstance().injectInputEvent(event, mode);
    }

    /**
     * Returns a capture of the display. Capturing a screen is the device's: this stand-in gives an
     * empty bitmap of the size.
     */
    public static Bitmap getDisplayBitmap(int displayId, int width, int height) throws RemoteException {
        if (width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** Returns the thumbnail of the task: none, as thumbnails are the device's. */
    public static Bitmap getTaskThumbnailEx(int taskId) throws RemoteException {
        return null;
    }

    /** Sets the dock bar's info of the type. */
    public static void setDockBarInfo(int type, Bundle info) {
        Bundle copy = new Bundle();
        if (info != null) {
            copy.putAll(info);
        }
        copy.putInt("type", type);
        sDockBarInfo = copy;
    }

    /** Moves the task into the bounds; window moves are the device's: logged only. */
    public static void hwResizeTask(int taskId, Rect bounds) throws RemoteException {
        Log.i(TAG, "hwResizeTask " + taskId + " " + bounds);
    }

    /** Restores the task's bounds; window moves are the device's: logged only. */
    public static void hwRestoreTask(int taskId, float x, float y) throws RemoteException {
        Log.i(TAG, "hwRestoreTask " + taskId);
    }
}
