/*
 * Brings a dialog task to the foreground, but only while app split mode is on and car mode is off.
 * handleDialogTasks reads the top two entries of a task stack, where each pair holds a class name
 * first and a package name second. When isStart is true it raises the top task. Otherwise it
 * raises the second task if that task is a recognised split dialog, or it broadcasts a request if
 * the task is the app's own DialogActivity. bringDialogFront looks up the task id from the package
 * and moves that task to the front.
 */
package id;

import android.text.TextUtils;

import broadcast.BroadcastUtil;
import com.huawei.draleria.mdmp.ui.DialogActivity;
import drivemode.StringPair;
import app.floatwindow.FloatWindowUtils;
import java.util.LinkedList;
import app.mobile.MobileCommonManager;
import splitscreen.AutoSplitScreenModeManager;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.CommonUtil;

public class DialogCheckUtil {

    private static void bringDialogFront(StringPair taskInfo) {
        // The task is looked up by package only, so the class name in the pair is used for logging
        // and nothing else. A result of -1 means no task was found, and nothing is moved.
        int dialogTaskId = CommonUtil.getTaskIdByPkg(taskInfo.getSecond());
        if (dialogTaskId == -1) {
            DraleRiaLog.info("DialogCheckUtil ", "dialogTaskId is invalid");
            return;
        }
        DraleRiaLog.info("DialogCheckUtil ", "bring dialog front:" + taskInfo.getSecond() + "/" + taskInfo.getFirst());

        CommonUtil.moveTaskToFront(dialogTaskId);
    }

    /**
     * 检查任务栈顶的两个任务，必要时将弹窗任务移至前台
     *
     * @param taskStack 任务栈
     * @param isStart   为true时处理栈顶任务，否则处理第二个任务
     */
    public static void handleDialogTasks(LinkedList<StringPair> taskStack, boolean isStart) {
        if (MobileCommonManager.isCarModeActive()) {
            return;
        }
        if (!AutoSplitScreenModeManager.getInstance().isAppSplitMode()) {
            return;
        }
        // The stack needs at least three entries even though only two are read, so stacks with one
        // or two entries return without any action.
        if (CommonUtil.isCollectionEmpty(taskStack) || taskStack.size() < 3) {
            return;
        }
        StringPair top = taskStack.getFirst();
        StringPair second = taskStack.get(1);
        // Both pairs must have a non-empty class name and a non-empty package name. If either does
        // not, the method logs and stops.
        if (!isValidDialog(top) || !isValidDialog(second)) {
            DraleRiaLog.warn("DialogCheckUtil ", "activity is invalid");
            return;
        }
        if (isStart) {
            // If the top package is already in front, it is not moved again.
            if (!isCurrentPackage(top.getSecond())) {
                bringDialogFront(top);
            }
        } else {
            // A split dialog is moved only when it is not already in front. The DialogActivity
            // case does not move a task itself; it only sends the broadcast.
            if (isSplitActivity(second.getFirst(), second.getSecond()) && !isCurrentPackage(second.getSecond())) {
                bringDialogFront(second);
            } else if (isDialogActivity(second)) {
                BroadcastUtil.sendBringDialogFrontBroadcast();
            }
        }
    }

    private static boolean isCurrentPackage(String second) {
        String topPackage = FloatWindowUtils.getTopPackageName();
        return !TextUtils.isEmpty(topPackage) && topPackage.equals(second);
    }

    private static boolean isValidDialog(StringPair pair) {
        return pair != null && !TextUtils.isEmpty(pair.getFirst()) && !TextUtils.isEmpty(pair.getSecond());
    }

    /**
     * isSplitActivity
     *
     * @param className   className
     * @param pkgName pkgName
     * @return boolean
     */
    public static boolean isSplitActivity(String className, String pkgName) {
        boolean res = false;
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(pkgName)) {
            return res;
        }
        // An allow-list of two kinds is checked here: alert dialogs of the connect package, and
        // one app-store package whose class name ends with the update activity suffix.
        if (MobileCommonManager.isIConnectPackage(pkgName) && MobileCommonManager.isIConnectAlertDialog(className)) {
            return true;
        }
        if ("com.huawei.appmarket".equals(pkgName) && className.endsWith("ThirdUpdateActivity")) {
            return true;
        }
        return res;
    }

    private static boolean isDialogActivity(StringPair activity) {
        // The class name is compared exactly with the fully qualified name of DialogActivity, so
        // subclasses and other packages do not match.
        return TextUtils.equals(activity.getFirst(), DialogActivity.class.getName());
    }
}
