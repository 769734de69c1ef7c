/*
 * Stand-in for the maker platform's progress button (huawei.android.widget.ProgressButton): a bar with a text over it.
 */
package huawei.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.uikit.hwprogressbutton.widget.HwProgressButton;

public class ProgressButton extends HwProgressButton {
    public ProgressButton(Context context) {
        super(context);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the text over the bar. */
    public void setText(CharSequence text) {
        getPercentage().setText(text);
    }

    public CharSequence getText() {
        return getPercentage().getText();
    }

    /** Sets the colour of the text over the bar. */
    public void setTextColor(int color) {
        getPercentage().setTextColor(color);
    }
}
