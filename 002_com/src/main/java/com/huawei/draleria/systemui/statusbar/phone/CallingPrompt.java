package com.huawei.draleria.systemui.statusbar.phone;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import app.util3.DraleRiaLog;
import com.huawei.draleria.R;

/**
 * Calling prompt
 *
 */
public class CallingPrompt {

    private static final String TAG = "CallingPrompt ";

    private Context context;

    private CallingPromptView promptView;

    private Bundle extras;

    /**
     * Construct with context
     *
     * @param context CallingPrompt context
     */
    public CallingPrompt(Context context) {
        this.context = context;
    }

    public CallingPromptView getPromptView() {
        return promptView;
    }

    /**
     * create the call phone prompt view if needed and refresh it
     */
    public void showPrompt() {
        // The view is inflated lazily and only once. If the inflated root is not a
        // CallingPromptView, promptView stays null and the next call inflates again.
        if (promptView == null) {
            if (context == null) {
                DraleRiaLog.warn(TAG, "context is null");
                return;
            }
            // calling prompt layout
            View view =
                    LayoutInflater.from(context)
                            .inflate(R.layout.calling_prompt_layout_2, null, false);
            if (view instanceof CallingPromptView) {
                promptView = (CallingPromptView) view;
            }
        }
        refreshPrompt();
    }

    /**
     * Set the data Bundle
     *
     * @param extras the data Bundle
     */
    public void setExtras(Bundle extras) {
        // Does not refresh by itself. Call showPrompt or refreshPrompt to apply the new data.
        this.extras = extras;
    }

    /**
     * refresh the prompt
     */
    public void refreshPrompt() {
        // No-op until both the view and the data exist.
        if (promptView == null || extras == null) {
            return;
        }
        promptView.updateData(extras);
    }

    /**
     * Construct with context and Bundle
     *
     * @param context CallingPrompt context
     * @param extras the data Bundle
     */
    public CallingPrompt(Context context, Bundle extras) {
        this(context);
        this.extras = extras;
    }
}
