/*
 * A dialog that inflates the given layout and puts the message into its text_content view. It pins
 * the window to the bottom centre with a 75dp bottom margin and a custom animation. The
 * constructor stores the delay and then builds the view. onStart schedules a dismiss on a Handler,
 * so the dialog closes itself that many milliseconds after being shown.
 */
package app.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.hicar.R;

import app.display3.DensityUtils;

public class UpdateDialog extends Dialog {
    private final long mDelayTimer;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the dialog, so
     * construction must happen on a thread that has a looper.
     */
    private final Handler mHandler = new Handler();

    public UpdateDialog(Context context, int themeResId, long delay, String text, int layoutId) {
        super(context, themeResId);
        mDelayTimer = delay;
        setupView(context, text, layoutId);
    }

    private void setupView(Context context, String text, int layoutId) {
        if (context == null) {
            return;
        }
        View dialogView = getLayoutInflater().inflate(layoutId, null);
        TextView textView = dialogView.findViewById(R.id.text_content);
        if (getWindow() != null) {
            getWindow().setContentView(dialogView);
            // Only when the inflated root carries MarginLayoutParams are the text, width, margin,
            // gravity and animation applied. Otherwise the view is shown with no text set and the
            // window keeps its default placement.
            if (dialogView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) dialogView.getLayoutParams();
                textView.setText(text);
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                // The 75dp value is converted to pixels for the current screen density by
                // DensityUtils before it is used as the margin.
                params.bottomMargin = DensityUtils.dpToPx(75f);
                dialogView.setLayoutParams(params);
                getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                getWindow().setWindowAnimations(R.style.Theme_Dimapp_Animation);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The countdown starts at each onStart, not at construction, so the visible time is
        // measured from when the dialog is shown.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, mDelayTimer);
    }
}
