package app.display4;

import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.util.NoExtAPIException;

/**
 * Folded screen tool
 *
 */
public class FoldScreenUtils {
    // -1: not checked yet
    // 0: No Folding Screen APIs
    // 1: Folding screen APIs
    private static int foldScreenApiState = -1;

    /**
     * Whether it is in the folding state
     *
     * @return The value is {@code true}. Otherwise, the value is {@code false}.
     */
    public static boolean isFoldedState() {
        // The class-presence check comes first, so a build without the fold API returns false
        // before any HwFoldScreenManagerEx call is made.
        if (!isFoldScreenApiAvailable()) {
            return false;
        }

        try {
            // A foldable state of 1 is treated as folded here, and isExpandedState treats 2 as
            // expanded.
            if (HwFoldScreenManagerEx.isFoldable()
                    && HwFoldScreenManagerEx.getFoldableState() == 1) {
                return true;
            }
        } catch (NoExtAPIException e) {
            return false;
        }
        return false;
    }

    /**
     * Whether it is in the unfolded state
     *
     * @return The value is {@code true}. Otherwise, the value is {@code false}.
     */
    public static boolean isExpandedState() {
        if (!isFoldScreenApiAvailable()) {
            return false;
        }

        try {
            if (HwFoldScreenManagerEx.isFoldable() && HwFoldScreenManagerEx.getFoldableState() == 2) {
                return true;
            }
        } catch (NoExtAPIException e) {
            return false;
        }
        return false;
    }

    /**
     * Obtains the fold state.
     *
     * @return The value of the folded screen is {@code true}; other values are {@code false}.
     */
    public static boolean isFoldable() {
        if (!isFoldScreenApiAvailable()) {
            return false;
        }
        try {
            if (HwFoldScreenManagerEx.isFoldable()) {
                return true;
            }
        } catch (NoExtAPIException e) {
            return false;
        }
        return false;
    }

    /**
     * Whether it is in folding half state
     *
     * @return The value is {@code true}. Otherwise, the value is {@code false}.
     */
    public static boolean isHalfFoldedMode() {
        if (!isFoldScreenApiAvailable()) {
            return false;
        }

        try {
            // This uses getDisplayMode(), not getFoldableState(). A mode of 1 is treated as half
            // folded.
            if (HwFoldScreenManagerEx.isFoldable() && HwFoldScreenManagerEx.getDisplayMode() == 1) {
                return true;
            }
        } catch (NoExtAPIException e) {
            return false;
        }

        return false;
    }

    /**
     * Whether the fold screen API is available
     *
     * @return The value is {@code true}. Otherwise, the value is {@code false}.
     */
    public static boolean isFoldScreenApiAvailable() {
        // The lookup result is stored in foldScreenApiState. Later calls return the cached state
        // without another Class.forName.
        if (foldScreenApiState == -1)  {
            try {
                Class.forName("com.huawei.android.fsm.HwFoldScreenManagerEx");
            } catch (ClassNotFoundException exception) {
                foldScreenApiState = 0;
                return false;
            }
            foldScreenApiState = 1;
            return true;
        }
        return foldScreenApiState != 0;
    }
}
