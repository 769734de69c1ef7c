/*
 * Stand-in for the maker platform toolbar (huawei.android.widget.HwToolbar): a Toolbar that also shows an
 * end icon as its last action.
 */
package huawei.android.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

public class HwToolbar extends Toolbar {
    private MenuItem endItem;

    public HwToolbar(Context context) {
        super(context);
    }

    public HwToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the icon as the toolbar's last action, calling the listener on a click; a null icon removes it. */
    public void setEndIcon(Drawable icon, View.OnClickListener listener) {
        if (endItem != null) {
            getMenu().removeItem(endItem.getItemId());
            endItem = null;
        }
        if (icon == null) {
            return;
        }
        endItem = getMenu().add(Menu.NONE, View.generateViewId(), Menu.CATEGORY_SECONDARY, "").setIcon(icon)
                .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
        endItem.setOnMenuItemClickListener(item -> {
            if (listener != null) {
                listener.onClick(this);
            }
            return true;
        });
    }
}
