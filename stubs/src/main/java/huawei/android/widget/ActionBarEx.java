/*
 * Stand-in for the maker platform's action bar helpers (huawei.android.widget.ActionBarEx): the
 * start icon is the toolbar's navigation icon, the end icon is kept on the toolbar.
 */
package huawei.android.widget;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toolbar;

public class ActionBarEx {
    private ActionBarEx() {
    }

    /** Shows or hides the start icon of the toolbar, with the click listener. */
    public static void setStartIcon(ActionBar actionBar, Toolbar toolbar, boolean isVisible, Drawable icon,
            View.OnClickListener listener) {
        if (toolbar == null) {
            return;
        }
        toolbar.setNavigationIcon(isVisible ? icon : null);
        toolbar.setNavigationOnClickListener(isVisible ? listener : null);
    }

    /** Shows or hides the end icon of the toolbar, with the click listener. */
    public static void setEndIcon(ActionBar actionBar, Toolbar toolbar, boolean isVisible, Drawable icon,
            View.OnClickListener listener) {
        if (toolbar instanceof HwToolbar) {
            ((HwToolbar) toolbar).setEndIcon(isVisible ? icon : null, isVisible ? listener : null);
        }
    }
}
