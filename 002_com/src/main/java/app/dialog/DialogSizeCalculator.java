/*
 * Works out a dialog width and height in pixels from the usable area of the car display, once, in
 * the constructor. loadCarDisplaySize measures the display and subtracts the dock, from the width
 * in landscape and from the height otherwise, then subtracts the status bar from the height.
 * computeDialogSize then scales that area using the dimension resources. The getters only return
 * the stored results, so they are 0 when the context was null.
 */
package app.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

import app.display6.CarDisplayUtils;
import app.statusbar.StatusBarUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.systemui.dock.DockSizeManager;

import java.util.Optional;

/**
 * 弹框尺寸计算
 *
 */
public class DialogSizeCalculator {
    private Context context;

    private Resources resources;

    private int screenWidth;

    private int screenHeight;

    private int dialogWidth;

    private int dialogHeight;

    public DialogSizeCalculator(Context context) {
        if (context == null) {
            DraleRiaLog.warn("DialogSizeCal ", "context is null");
            // Returning early leaves every size at 0 and resources null, so the getters report a 0
            // by 0 dialog.
            return;
        }
        this.context = context;
        this.resources = context.getResources();
        loadCarDisplaySize();
        computeDialogSize();
    }

    private void computeDialogSize() {
        int margin = resources.getDimensionPixelSize(R.dimen.draleria_dialog_margin);
        int dialogMax = resources.getDimensionPixelSize(R.dimen.draleria_dialog_max_width);
        int dialogMaxSecond = resources.getDimensionPixelSize(
                R.dimen.draleria_dialog_second_max_width);
        // The first branch fills the width minus both margins: with a 1920 px area, a 24 px margin
        // and a first threshold above 1920, the width is 1920 - 48 = 1872. Between the two
        // thresholds the width is 75 percent of that, and above them it is 65 percent.
        if (screenWidth < dialogMax) {
            dialogWidth = screenWidth - 2 * margin;
        } else if (screenWidth < dialogMaxSecond) {
            dialogWidth = (int) ((screenWidth - 2 * margin)
                    * 0.75F);
        } else {
            dialogWidth = (int) ((screenWidth - 2 * margin)
                    * 0.65F);
        }
        // Height is 90 percent of the usable height in landscape and 80 percent otherwise, so 720
        // px gives 648 or 576.
        if (CarDisplayUtils.isLandscape()) {
            dialogHeight = (int) (screenHeight * 0.9F);
        } else {
            dialogHeight = (int) (screenHeight * 0.8F);
        }
    }

    private void loadCarDisplaySize() {
        // Fallback size used when no car display is found; in that case the dock and status bar
        // are not subtracted.
        screenWidth = 1920;
        screenHeight = 720;
        Optional<Display> carDisplayOptional = CarDisplayUtils.getCarDisplay();
        if (carDisplayOptional.isPresent()) {
            Display carDisplay = carDisplayOptional.get();
            DraleRiaLog.warn("DialogSizeCal ", "carDisplay is normal");
            DisplayMetrics dm = new DisplayMetrics();
            carDisplay.getRealMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
            int dockSize = DockSizeManager.getInstance().getEffectiveDockSize();
            if (CarDisplayUtils.isLandscape()) {
                DraleRiaLog.info("DialogSizeCal ", "isCarDisplayLandscape");
                screenWidth = screenWidth - dockSize;
            } else {
                screenHeight = screenHeight - dockSize;
            }
            // the height also needs to exclude the status bar height
            screenHeight = screenHeight - StatusBarUtils.getStatusBarHeight(context);
        }
    }

    /**
     * get dialog width.
     * 
     * @return dialog width
     */
    public int getDialogWidth() {
        return dialogWidth;
    }

    /**
     * get dialog height.
     * 
     * @return dialog height
     */
    public int getDialogHeight() {
        return dialogHeight;
    }
}
