/*
 * Wraps window, activity and service calls so that null arguments and the exceptions each call is
 * known to throw are logged instead of propagated. Launch and bind helpers return SUCCESS (0) or
 * ERROR (-1); window helpers return nothing. addWindowView delegates to
 * addWindowViewWithInsetsFit, which may first clear inset fitting by reflection.
 * addInvisibleWindow builds a 1x1 transparent overlay, adds it and removes it at once through
 * removeViewSafely, and removeViewSafely can in turn schedule addInvisibleWindow again 500 ms
 * later on the main handler via recreateInvisibleWindow. The remaining helpers build settings
 * intents, size views by a fixed 0.8 ratio and look up a task's top package.
 */
package app.util3;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.thread.TaskExecutor;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.draleria.base.AppContext;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 获取组件对象工具类
 */
public class ComponentUtils2 {
    /**
     * Log tag, also set as the title of the overlay window that addInvisibleWindow creates.
     */
    private static final String TAG = "ComponentUtils ";

    /**
     * Return code of the launch and bind helpers when the framework call ran without throwing.
     */
    private static final int SUCCESS = 0;

    /**
     * Return code for a null argument, a caught exception, or bindService returning false.
     */
    private static final int ERROR = -1;

    /**
     * Extra window flag added through WindowManagerEx.LayoutParamsEx, by addHwFlag only before
     * Android S and by addInvisibleWindow on every version.
     */
    private static final int FLAG_SIMULATE_SECONDARY_DISPLAY = 128;

    /**
     * Boolean extra that startWirelessSettings puts on its intent, always set to true.
     */
    private static final String SETTINGS_USE_EMUI_UI = "use_emui_ui";

    /**
     * Package the wireless settings intent is pinned to, so only that package can resolve it.
     */
    private static final String SETTINGS_PACKAGE_NAME = "com.android.settings";

    /**
     * Clears the inset types a window fits by calling setFitInsetsTypes(0) through reflection, so
     * it works with any params class; it does nothing below Android S and logs instead of
     * throwing.
     */
    private static void resetFitInsetsTypes(ViewGroup.LayoutParams params) {
        if (params == null) {
            DraleRiaLog.warn(TAG, "param is null");
            return;
        }

        try {
            if (!CommonWrapperUtil.isAndroidSOrLater()) {
                return;
            }
            // getMethod finds public methods only and throws NoSuchMethodException rather than
            // returning null when the params class, such as a plain ViewGroup.LayoutParams, lacks
            // the method; that case lands in the catch below.
            final Method method = params.getClass().getMethod("setFitInsetsTypes", int.class);
            if (method != null) {
                method.invoke(params, 0);
            }
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException
                | InvocationTargetException | IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "invoke setFitInsetsTypes method fail");
        }
    }

    /**
     * 设置虚拟窗口
     *
     * @param layoutParams layoutParams
     */
    public static void addHwFlag(WindowManager.LayoutParams layoutParams) {
        // The flag is applied only before Android S; from S on, and for null params, the call just
        // logs and returns.
        if (layoutParams == null || CommonWrapperUtil.isAndroidSOrLater()) {
            DraleRiaLog.warn(TAG, "params is null or version is greater than s");
            return;
        }
        // The flag is added through a wrapper around the given params; the wrapper is not kept
        // after this call.
        WindowManagerEx.LayoutParamsEx linkParams = new WindowManagerEx.LayoutParamsEx(layoutParams);
        linkParams.addHwFlags(FLAG_SIMULATE_SECONDARY_DISPLAY);
    }

    /**
     * add window
     *
     * @param windowManager windowManager
     * @param view view to be added
     * @param layoutParams layoutParams
     * @param isNeedToSetFitInsetsType isNeedToSetFitInsetsType
     */
    public static void addWindowViewWithInsetsFit(WindowManager windowManager, View view, ViewGroup.LayoutParams layoutParams, boolean isNeedToSetFitInsetsType) {
        // Null arguments only log, and callers get no result, so a failed add can be seen only in
        // the log.
        if (windowManager == null || view == null || layoutParams == null) {
            DraleRiaLog.warn(TAG, "addWindowView, param is null");
            return;
        }

        try {
            // Inset types are cleared before addView because the params are read when the window
            // is added.
            if (isNeedToSetFitInsetsType) {
                resetFitInsetsTypes(layoutParams);
            }
            // A bad token, an invalid display, a view that is already added, or a missing overlay
            // permission surfaces as one of the exceptions below and is only logged.
            windowManager.addView(view, layoutParams);
        } catch (WindowManager.InvalidDisplayException e) {
            DraleRiaLog.error(TAG, "addWindowView, InvalidDisplayException");
        } catch (WindowManager.BadTokenException e) {
            DraleRiaLog.error(TAG, "addWindowView, BadTokenException");
        } catch (IllegalArgumentException | IllegalStateException e) {
            DraleRiaLog.error(TAG, "addWindowView, IllegalArgumentException or IllegalStateException");
        }
    }

    /**
     * add window
     *
     * @param windowManager windowManager
     * @param view view to be added
     * @param layoutParams layoutParams
     */
    public static void addWindowView(WindowManager windowManager, View view, ViewGroup.LayoutParams layoutParams) {
        // Same as addWindowViewWithInsetsFit without touching inset fitting, which is the form
        // addInvisibleWindow uses.
        addWindowViewWithInsetsFit(windowManager, view, layoutParams, false);
    }

    /**
     * update window view
     *
     * @param windowManager windowManager
     * @param view view to be updated
     * @param layoutParams layoutParams
     */
    public static void updateViewLayoutSafely(WindowManager windowManager, View view, ViewGroup.LayoutParams layoutParams) {
        // The view must already be attached to this window manager; otherwise updateViewLayout
        // throws IllegalArgumentException, which is logged here.
        if (windowManager == null || view == null || layoutParams == null) {
            DraleRiaLog.warn(TAG, "updateViewLayoutSafely, param is null");
            return;
        }

        try {
            windowManager.updateViewLayout(view, layoutParams);
        } catch (WindowManager.InvalidDisplayException e) {
            DraleRiaLog.error(TAG, "updateViewLayoutSafely, InvalidDisplayException");
        } catch (WindowManager.BadTokenException e) {
            DraleRiaLog.error(TAG, "updateViewLayoutSafely, BadTokenException");
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "updateViewLayoutSafely, IllegalArgumentException");
        }
    }

    /**
     * 设置不同设备上控件宽高的长度比例
     *
     * @param view            view
     * @param viewImage       viewImage
     * @param isMatchHeight   isMatchHeight
     * @param viewInitLength  viewInitLength
     */
    public static void setViewSizeRatio(View view, View viewImage, boolean isMatchHeight, int viewInitLength) {
        // Both views must already carry layout params, since they are changed in place. Lengths
        // are truncated to int: viewInitLength 100 gives 80, and 99 gives 79 because 99 * 0.8 =
        // 79.2.
        if (view == null || viewImage == null) {
            return;
        }
        ViewGroup.LayoutParams viewLayoutParams = view.getLayoutParams();
        final double ratio = 0.8;
        // Match-height case: for viewInitLength 100 the image becomes an 80x80 square while the
        // container keeps width 100 and fills the parent's height; the other case shrinks the
        // container itself to 80x80 and leaves viewImage alone.
        if (isMatchHeight) {
            int viewLength = (int) (viewInitLength * ratio);
            viewImage.getLayoutParams().width = viewLength;
            viewImage.getLayoutParams().height = viewLength;
            viewLayoutParams.width = viewInitLength;
            viewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(viewLayoutParams);
        } else {
            int viewLength = (int) (viewInitLength * ratio);
            viewLayoutParams.width = viewLength;
            viewLayoutParams.height = viewLength;
            view.setLayoutParams(viewLayoutParams);
        }
    }

    /**
     * <P>可以捕获异常的安全方法
     * <P>Start a new activity from an Activity Context.
     *
     * @param activity    activity
     * @param intent      a valid intent
     * @param requestCode a valid request code
     * @return 0:成功，-1:失败
     */
    public static int startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        // The result arrives in the activity's onActivityResult under requestCode; ERROR means the
        // launch call threw or was never made.
        if (activity == null || intent == null) {
            DraleRiaLog.warn(TAG, "startActivityForResultSafely fail activity null or intent null");
            return ERROR;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            DraleRiaLog.error(TAG, "ActivityNotFoundException from activity");
            return ERROR;
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG, "Activity does not have the permission to launch from activity");
            return ERROR;
        }
        return SUCCESS;
    }

    /**
     * <P>Start a new activity from an fragment Activity Context.
     * <p>
     * <P>可以捕获异常的安全方法
     *
     * @param fragment   fragment
     * @param intent     a valid intent
     * @param requestCode a valid request code
     * @return 0:成功，-1:失败
     */
    public static int startFragmentActivityForResultSafely(Fragment fragment, Intent intent, int requestCode) {
        // Unlike the activity variant, IllegalStateException is caught too, which Fragment throws
        // when it is not attached to an activity; the result goes to the fragment's
        // onActivityResult.
        if (fragment == null || intent == null) {
            DraleRiaLog.warn(TAG, "startActivityForResultSafely fail activity null or intent null");
            return ERROR;
        }
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            DraleRiaLog.error(TAG, "ActivityNotFoundException from activity");
            return ERROR;
        } catch (IllegalStateException e) {
            DraleRiaLog.error(TAG, "get IllegalStateException from activity");
            return ERROR;
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG, "Activity does not have the permission to launch from activity");
            return ERROR;
        }
        return SUCCESS;
    }

    /**
     * <P>Start a new activity from an Context.
     *
     * <P>可以捕获异常的安全方法
     *
     * @param context context
     * @param intent  a valid intent
     * @return 0:成功，-1:失败
     */
    public static int startActivitySafely(Context context, Intent intent) {
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK on the intent, as
        // startWirelessSettings adds; setting it is the caller's job.
        if (context == null || intent == null) {
            DraleRiaLog.warn(TAG, "startActivitySafely fail context null or intent null");
            return ERROR;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            DraleRiaLog.error(TAG, "ActivityNotFoundException from context");
            return ERROR;
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG, "Activity does not have the permission to launch from context");
            return ERROR;
        }
        return SUCCESS;
    }

    /**
     * <P>Start a new activity from an Application Context.
     *
     * <P>可以捕获异常的安全方法
     *
     * @param context         context
     * @param intent          a valid intent
     * @param activityOptions a valid activityOptions
     * @return 0:成功，-1:失败
     */
    public static int startActivityWithOptionsSafely(Context context, Intent intent, ActivityOptions activityOptions) {
        // Unlike startActivityWithBundleSafely, null options are rejected with ERROR instead of
        // falling back to a plain launch.
        if (context == null || intent == null || activityOptions == null) {
            DraleRiaLog.warn(TAG, "startActivitySafely fail context null or intent null or activityOptions null");
            return ERROR;
        }
        try {
            context.startActivity(intent, activityOptions.toBundle());
        } catch (ActivityNotFoundException e) {
            DraleRiaLog.error(TAG, "ActivityNotFoundException from context");
            return ERROR;
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG, "Activity does not have the permission to launch from context");
            return ERROR;
        }
        return SUCCESS;
    }

    /**
     * <P>Start a new activity from an Context.
     *
     * <P>可以捕获异常的安全方法
     *
     * @param context      context
     * @param intent       a valid intent
     * @param activityOptions a valid ActionOptions
     * @return 0:成功，-1:失败
     */
    public static int startActivityWithBundleSafely(Context context, Intent intent, Bundle activityOptions) {
        if (context == null || intent == null) {
            DraleRiaLog.warn(TAG, "startActivitySafely fail context null or intent null");
            return ERROR;
        }
        try {
            // Null options fall back to the one-argument startActivity, so callers may pass null
            // for a plain launch.
            if (activityOptions == null) {
                context.startActivity(intent);
            } else {
                context.startActivity(intent, activityOptions);
            }
        } catch (ActivityNotFoundException e) {
            DraleRiaLog.error(TAG, "ActivityNotFoundException from context");
            return ERROR;
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG, "Activity does not have the permission to launch from context");
            return ERROR;
        }
        return SUCCESS;
    }

    /**
     * <P>安全的绑定service方法
     *
     * @param context           context 上下文
     * @param intent            intent 包含所要绑定的service参数的意图
     * @param serviceConnection serviceConnection  ServiceConnection 可以捕获异常的服务的连接器
     * @param bindService       bindService 绑定service的标志位
     * @return 0:成功，-1:失败
     */
    public static int bindServiceSafely(Context context, Intent intent, ServiceConnection serviceConnection,
                                        int bindService) {
        // SUCCESS means the framework accepted the binding; a false from bindService is ERROR.
        if (context == null || intent == null || serviceConnection == null) {
            DraleRiaLog.warn(TAG, "bindServiceSafely fail context or intent or serviceConnection null");
            return ERROR;
        }
        try {
            // The int is passed as bindService's flags, for example Context.BIND_AUTO_CREATE; a
            // false return gives ERROR without a log line, unlike the null and exception cases.
            if (!context.bindService(intent, serviceConnection, bindService)) {
                return ERROR;
            }
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "IllegalArgumentException bindService exception");
            return ERROR;
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG, "SecurityException bindService exception");
            return ERROR;
        }
        return SUCCESS;
    }

    /**
     * addInvisibleWindow
     *
     * @param windowManager windowManager
     * @param context context
     */
    public static synchronized void addInvisibleWindow(WindowManager windowManager, Context context) {
        // Synchronized on the class so two callers never interleave each other's add and remove;
        // windowManager is not checked here, and the add and remove helpers each log and return
        // for null.
        if (context == null) {
            return;
        }
        WindowManager.LayoutParams leftTopParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY needs the overlay permission that createOverlayPermissionIntent
        // leads the user to grant; without it addView throws BadTokenException, which
        // addWindowView only logs.
        leftTopParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it, and
        // FLAG_WATCH_OUTSIDE_TOUCH still reports them to this window as ACTION_OUTSIDE.
        final int flag = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        leftTopParams.flags = flag;
        leftTopParams.x = 0;
        leftTopParams.y = 0;
        // A 1x1 window at (0, 0) with TOP|LEFT gravity covers one pixel in the top-left corner,
        // and alpha 0 on the view keeps that pixel invisible.
        leftTopParams.height = 1;
        leftTopParams.width = 1;
        // A fresh Binder serves as the window token, so each call adds its window under a new
        // token.
        leftTopParams.token = new Binder();
        leftTopParams.format = PixelFormat.RGBA_8888;
        leftTopParams.setTitle(TAG);
        leftTopParams.gravity = Gravity.TOP | Gravity.LEFT;
        WindowManagerEx.LayoutParamsEx linkParams = new WindowManagerEx.LayoutParamsEx(leftTopParams);
        linkParams.addHwFlags(FLAG_SIMULATE_SECONDARY_DISPLAY);
        View leftTopView = new View(context);
        leftTopView.setLayoutParams(new LinearLayout.LayoutParams(1, 1));
        leftTopView.setAlpha(0);
        // The window is added and then removed immediately with recreation off, so a recreate
        // started by removeViewSafely runs this once and does not schedule itself again.
        addWindowView(windowManager, leftTopView, leftTopParams);
        removeViewSafely(windowManager, leftTopView, true, false);
    }

    /**
     * create overlay intent
     *
     * @return Intent
     */
    public static Intent createOverlayPermissionIntent() {
        // The package: URI opens the overlay setting for this app's own entry; no
        // FLAG_ACTIVITY_NEW_TASK is set, so a caller starting it from a non-Activity context must
        // add it.
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        String pkgName = AppContext.getAppContext().getPackageName();
        intent.setData(Uri.parse("package:" + pkgName));
        return intent;
    }

    /**
     * get top packageName
     *
     * @param topActivityId topActivityId
     * @return top packageName
     */
    public static String getTopPackageName(int topActivityId) {
        // Searches the list returned by ActivityManagerEx.getTasks(10) for the task whose id
        // equals topActivityId and returns its top activity's package; an empty list, no match, a
        // null topActivity or a caught error all yield an empty string, never null.
        DraleRiaLog.info(TAG, "taskId: " + topActivityId);
        String packageName = "";
        try {
            List<ActivityManager.RunningTaskInfo> taskInfoList = ActivityManagerEx.getTasks(10);
            if (taskInfoList == null || taskInfoList.size() == 0) {
                DraleRiaLog.warn(TAG, "getTopPackageName failed");
            } else {
                for (ActivityManager.RunningTaskInfo task : taskInfoList) {
                    if (task != null && task.id == topActivityId && task.topActivity != null) {
                        packageName = task.topActivity.getPackageName();
                        break;
                    }
                }
            }
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG, "SecurityException");
        } catch (NoSuchMethodError e) {
            DraleRiaLog.error(TAG, "NoSuchMethodError");
        }
        return packageName;
    }

    /**
     * 打开无线设置界面
     *
     * @param context context
     */
    public static void startWirelessSettings(Context context) {
        if (context == null) {
            DraleRiaLog.warn(TAG, "context is null");
            return;
        }
        // Setting the package restricts resolution to that settings package, so a device without
        // it ends in ActivityNotFoundException, which startActivitySafely logs.
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        intent.putExtra(SETTINGS_USE_EMUI_UI, true);
        intent.setPackage(SETTINGS_PACKAGE_NAME);
        // 非activity上下文启动需要添加new task标识
        if (!(context instanceof Activity)) {
            // Together with FLAG_ACTIVITY_NEW_TASK, FLAG_ACTIVITY_CLEAR_TASK clears any existing
            // task of the settings activity first, so it opens fresh instead of on an old screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        // The SUCCESS or ERROR result is dropped, so this method gives the caller no feedback.
        startActivitySafely(context, intent);
    }

    /**
     * remove window
     *
     * @param windowManager windowManager
     * @param view view to be removed
     * @param isImmediate isImmediate
     * @param isNeedToRecreate isNeedToRecreate
     */
    public static void removeViewSafely(WindowManager windowManager, View view, boolean isImmediate, boolean isNeedToRecreate) {
        if (windowManager == null || view == null) {
            DraleRiaLog.warn(TAG, "removeViewSafely, param is null");
            return;
        }

        try {
            // removeViewImmediate tears the view down before returning, whereas removeView may
            // finish it later; addInvisibleWindow uses the immediate form.
            if (isImmediate) {
                windowManager.removeViewImmediate(view);
            } else {
                windowManager.removeView(view);
            }

            // Recreation is scheduled only when removal did not throw. After 500 ms on the main
            // handler, recreateInvisibleWindow calls addInvisibleWindow, which removes its new
            // window with recreation off, so the cycle runs once and the window manager and view
            // are held until then.
            if (isNeedToRecreate) {
                TaskExecutor.getInstance().getMainHandler().postDelayed(
                        () -> recreateInvisibleWindow(windowManager, view), 500);
            }
        } catch (WindowManager.InvalidDisplayException e) {
            DraleRiaLog.error(TAG, "removeViewSafely, InvalidDisplayException");
        } catch (WindowManager.BadTokenException e) {
            DraleRiaLog.error(TAG, "removeViewSafely, BadTokenException");
        } catch (IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "removeViewSafely, IllegalArgumentException");
        } catch (IllegalStateException e) {
            DraleRiaLog.error(TAG, "removeViewSafely, IllegalStateException");
        }
    }

    /**
     * The removed view is used only for its context; addInvisibleWindow creates a new view.
     */
    private static void recreateInvisibleWindow(WindowManager windowManager, View view) {
        addInvisibleWindow(windowManager, view.getContext());
    }
}
