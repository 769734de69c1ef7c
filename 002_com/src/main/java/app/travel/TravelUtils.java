/*
 * Computes pixel sizes for grid items, either across the full car screen or inside a dialog. The
 * screen-based pair subtracts the dock size (landscape only) and a breakpoint margin from
 * getItemMargin. It then divides the rest into a given column count, or estimates how many
 * fixed-width columns fit. The dialog-based pair does the same against DialogSizeCalculator's
 * width and a fixed inner margin. Sizing methods return -1 for a null context, a non-positive
 * column count or an unusable screen width, so callers must check.
 */
package app.travel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.draleria.R;
import com.huawei.draleria.systemui.dock.DockSizeManager;

import app.dialog.DialogSizeCalculator;
import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

public class TravelUtils {
    /**
     * Splits the remaining screen into colCount items with colCount - 1 gaps of
     * car_dialog_layout_vertical_margin. For example, a 1920 wide screen with a 120 dock, 48
     * margins and a 24 gap gives 1920 - 120 - 96 - 48 = 1656 for three columns, so 552 each.
     */
    public static int getItemWidth(int colCount, Context context) {
        if (colCount <= 0 || context == null) {
            DraleRiaLog.warn("TravelUtils ", "invalid column count or context is null");
            return -1;
        }

        int screenWidth = CarDisplayUtils.getRawWidth();
        int dockSize = CarDisplayUtils.isLandscape()
                ? DockSizeManager.getInstance().getEffectiveDockSize()
                : 0;
        int itemMargin = getItemMargin(context);
        if (itemMargin == -1) {
            DraleRiaLog.warn("TravelUtils ", "invalid margin");
            return -1;
        }
        int totalMarginWidth =
                screenWidth
                        - dockSize
                        - itemMargin * 2
                        - (colCount - 1)
                                * context
                                        .getResources()
                                        .getDimensionPixelSize(R.dimen.car_dialog_layout_vertical_margin);
        return Math.round((float) totalMarginWidth / colCount);
    }

    public static int getColumnCount(Context context) {
        if (context == null) {
            DraleRiaLog.warn("TravelUtils ", "car display context is null");
            return -1;
        }
        int screenWidth = CarDisplayUtils.getRawWidth();
        int dockSize = CarDisplayUtils.isLandscape()
                ? DockSizeManager.getInstance().getEffectiveDockSize()
                : 0;
        int itemMargin = getItemMargin(context);
        if (itemMargin == -1) {
            DraleRiaLog.warn("TravelUtils ", "invalid margin");
            return -1;
        }
        int spacing =
                context
                        .getResources()
                        .getDimensionPixelSize(R.dimen.car_dialog_layout_vertical_margin);
        // Adding one spacing means n items need n * (itemWidth + spacing). With 1704 left after
        // dock and margins, a 24 gap and a 300 item width, (1704 + 24) / 324 = 5.33, which rounds
        // to 5. Rounding is to nearest, so a quotient of 5.5 gives 6 columns, each narrower than
        // the base width.
        int availableWidth = screenWidth - dockSize - 2 * itemMargin + spacing;
        int itemWidth =
                context.getResources().getDimensionPixelSize(R.dimen.car_holo_list_item_width) + spacing;
        return Math.round(((float) availableWidth / itemWidth));
    }

    /**
     * Same estimate as getColumnCount, but inside the dialog and with no dock. A 1000 wide dialog
     * with 24 inner margins, a 16 gap and a 200 default width gives (1000 - 48 + 16) / 216 = 4.48,
     * which rounds to 4.
     */
    public static int getDefaultColumnCount(Context context) {
        if (context == null) {
            DraleRiaLog.warn("TravelUtils ", "context is null");
            return -1;
        }
        int spacing =
                context
                        .getResources()
                        .getDimensionPixelSize(R.dimen.fixed_dimens_gap);
        int defaultWidth =
                context
                        .getResources()
                        .getDimensionPixelSize(R.dimen.dialog_item_default_width);

        DialogSizeCalculator dialogSizeCalculator = new DialogSizeCalculator(context);
        int dialogWidth = dialogSizeCalculator.getDialogWidth();
        int horizontalMargin =
                context
                        .getResources()
                        .getDimensionPixelSize(R.dimen.fixed_dimens_dialog_inner_margin);
        int availableWidth = dialogWidth - horizontalMargin * 2 + spacing;
        return Math.round(((float) availableWidth / (defaultWidth + spacing)));
    }

    /**
     * Dialog counterpart of getItemWidth and the inverse of getDefaultColumnCount: with the
     * numbers above and four columns, (1000 - 48 - 48) / 4 = 226.
     */
    public static int getItemWidthByCount(int colCount, Context context) {
        if (colCount <= 0 || context == null) {
            DraleRiaLog.warn("TravelUtils ", "invalid colCount or null context");
            return -1;
        }

        int spacing =
                context
                        .getResources()
                        .getDimensionPixelSize(R.dimen.fixed_dimens_gap);
        DialogSizeCalculator dialogSizeCalculator = new DialogSizeCalculator(context);
        int dialogWidth = dialogSizeCalculator.getDialogWidth();
        int horizontalMargin =
                context
                        .getResources()
                        .getDimensionPixelSize(R.dimen.fixed_dimens_dialog_inner_margin);
        int totalSpacing = spacing * (colCount - 1);
        return Math.round(
                (float) (dialogWidth - horizontalMargin * 2 - totalSpacing) / colCount);
    }

    /**
     * Picks the outer margin from three bands of the raw screen width: 840 and up, 600 to 839, and
     * 1 to 599. A width of 0 or less gives -1, which the screen-based callers turn into their own
     * -1.
     */
    public static int getItemMargin(Context context) {
        if (context == null) {
            DraleRiaLog.warn("TravelUtils ", "context is null");
            return -1;
        }
        int screenWidth = CarDisplayUtils.getRawWidth();
        int horizontalMargin;
        if (screenWidth >= 840) {
            horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.horizontal_margin_card_spec_9);
        } else if (screenWidth >= 600) {
            horizontalMargin = context
                    .getResources()
                    .getDimensionPixelSize(R.dimen.horizontal_margin_card_spec_6);
        } else if (screenWidth > 0) {
            horizontalMargin = context.getResources().getDimensionPixelSize(R.dimen.horizontal_margin_card_spec_3);
        } else {
            DraleRiaLog.warn("TravelUtils ", "invalid car screen width");
            horizontalMargin = -1;
        }
        return horizontalMargin;
    }

    public static void setViewMargins(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            DraleRiaLog.warn("TravelUtils ", "view is null");
            return;
        }

        // Null params, or params without margin fields, fail the instanceof check, so the call
        // then does nothing. Setting the params again makes the view request a new layout with the
        // changed margins.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams =
                    (ViewGroup.MarginLayoutParams) layoutParams;
            marginParams.leftMargin = left;
            marginParams.topMargin = top;
            marginParams.rightMargin = right;
            marginParams.bottomMargin = bottom;
            view.setLayoutParams(marginParams);
        }
    }
}
