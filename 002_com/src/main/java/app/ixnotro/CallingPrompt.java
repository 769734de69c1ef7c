/*
 * Holds the data bundle for a call prompt, inflates the prompt view from a layout when it is first
 * needed, and pushes the bundle into that view. Construct it with a context, and optionally a
 * bundle. Call createPromptView to inflate and fill the view, then use setBundle followed by
 * updateView to refresh it. getPromptView returns null until inflation succeeds.
 */
package app.ixnotro;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.huawei.draleria.R;
import com.huawei.draleria.systemui.statusbar.phone.CallingPromptView;

import app.util3.DraleRiaLog;

/**
 * Calling prompt.
 */
public class CallingPrompt {
    private CallingPromptView callingView;

    private Bundle bundle;

    private Context context;

    public CallingPrompt(Context context) {
        this.context = context;
    }

    public CallingPrompt(Context context, Bundle bundle) {
        this(context);
        this.bundle = bundle;
    }

    /**
     * Build calling prompt view
     */
    public void createPromptView() {
        // The view is inflated only once. Later calls skip inflation and only re-bind the current
        // bundle.
        if (callingView == null) {
            if (context == null) {
                DraleRiaLog.warn("CallingPrompt ", "context is null");
                return;
            }
            View inflateView =
                LayoutInflater.from(context).inflate(R.layout.calling_prompt_layout, null, false);
            // If the layout root is not a CallingPromptView, callingView stays null and updateView
            // does nothing. Callers detect this through getPromptView.
            if (inflateView instanceof CallingPromptView) {
                callingView = (CallingPromptView) inflateView;
            }
        }
        updateView();
    }

    /**
     * Update view
     */
    public void updateView() {
        // Both the view and the bundle must exist. With no bundle set, the view keeps whatever it
        // showed before.
        if (callingView != null && bundle != null) {
            callingView.updateData(bundle);
        }
    }

    /**
     * Get floating window view
     *
     * @return float window view
     */
    public CallingPromptView getPromptView() {
        return callingView;
    }

    /**
     * Set Bundle
     *
     * @param bundle Bundle
     */
    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
