package car.input;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Value holder for one item: visibility, anchor view, content view and icon, all set only by the
 * constructor.
 */
public class ViewInfo2 {
    private View anchorView;

    private View contentView;

    private Drawable icon;

    private boolean visible;

    public ViewInfo2(boolean visible, View anchorView, View contentView, Drawable icon) {
        this.visible = visible;
        this.anchorView = anchorView;
        this.contentView = contentView;
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public View getContentView() {
        return contentView;
    }

    public Drawable getIcon() {
        return icon;
    }

    public View getAnchorView() {
        return anchorView;
    }
}
