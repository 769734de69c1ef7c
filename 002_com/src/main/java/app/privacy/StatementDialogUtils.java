/*
 * Decides whether the join-plan option applies and reports the welcome dialog outcome. canJoinPlan
 * gates both reporting paths. agreeAndReport enables the statement flag, broadcasts the agreement
 * locally, stores the smart-mobility agreement when allowed, and then reports. reportJoinPlanState
 * only reports the state already stored.
 */
package app.privacy;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.hicar.common.hag.RecommendCardMgr;
import com.huawei.draleria.settings.notice.StatementManager;

import app.util3.ProductFlavorChecker;

import splitscreen.AutoSplitScreenModeManager;

import report.PhoneEventReporter;

public class StatementDialogUtils {
    /**
     * The result is false unless both the build check and the recommend-card check pass. When they
     * pass and the box is unchecked, the result is true. When checked, the result is true only
     * where split screen is not supported. For example, allowed, checked and split supported gives
     * false.
     */
    public static boolean canJoinPlan(boolean isSmartMobilityChecked) {
        boolean allowJoin = ProductFlavorChecker.isSuperHwMarketBuild()
                && RecommendCardMgr.isHagEnabled();
        if (!allowJoin || !isSmartMobilityChecked) {
            return allowJoin;
        }

        return !AutoSplitScreenModeManager.getInstance().isSupportSplit();
    }

    /**
     * The LorveDor flag is set before the broadcast goes out, and the is_checked extra is always
     * true.
     */
    private static void sendAgreeBroadcast() {
        StatementManager.getInstance().setLorveDorEnabled(true);
        BdReporter.reportDialogJoinImPlanClick(BdReporter.CheckboxState.CHECKED);
        Intent intent = new Intent("com.huawei.draleria.noticedialog.agree");
        intent.putExtra("is_checked", true);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).sendBroadcast(intent);
    }

    public static void reportJoinPlanState(boolean isSmartMobilityChecked) {
        BdReporter.CheckboxState checkboxState = StatementManager.getInstance().isLorveDorEnabled()
                ? BdReporter.CheckboxState.CHECKED
                : BdReporter.CheckboxState.UNCHECKED;
        BdReporter.reportDialogJoinImPlanClick(checkboxState);

        BdReporter.CheckboxState smartMobility = BdReporter.CheckboxState.UNCHECKED;
        // Smart mobility is reported as checked only when the plan is joinable and the car switch
        // is on.
        if (canJoinPlan(isSmartMobilityChecked) && StatementManager.getInstance().isCarSwitchOn()) {
            smartMobility = BdReporter.CheckboxState.CHECKED;
        }

        // The first argument is 1 in both report calls of this class.
        PhoneEventReporter.reportWelcomeDialog(
                1, checkboxState, smartMobility);
    }

    public static void agreeAndReport(boolean isSmartMobilityChecked) {
        sendAgreeBroadcast();
        BdReporter.CheckboxState smartMobilityCard = BdReporter.CheckboxState.UNCHECKED;
        // The smart-mobility agreement is stored only when canJoinPlan allows it; otherwise the
        // card is reported unchecked.
        if (canJoinPlan(isSmartMobilityChecked)) {
            StatementManager.getInstance().setSmartMobilityAgreed(true);
            smartMobilityCard = BdReporter.CheckboxState.CHECKED;
        }
        // The statement checkbox is reported CHECKED unconditionally, because this path is the
        // agree action.
        PhoneEventReporter.reportWelcomeDialog(
                1, BdReporter.CheckboxState.CHECKED,
                smartMobilityCard);
    }
}
