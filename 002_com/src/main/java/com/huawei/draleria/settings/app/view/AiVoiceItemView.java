/*
 * Builds a list row for voice settings: it inflates a layout with title, content and right-hand
 * text views into itself, gives the row a knob focus outline, and forwards row clicks to one
 * listener. Each text setter does nothing if its view is missing from the layout.
 */
package com.huawei.draleria.settings.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.common.carfocus.CarKnobUtils;

public class AiVoiceItemView extends LinearLayout {
    private TextView titleView;

    private TextView contentView;

    private TextView rightTextView;

    private OnClickListener itemClickListener;
    
    public AiVoiceItemView(Context context) {
        this(context, null);
    }

    public AiVoiceItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other constructors chain here, so the layout is inflated once per instance.
     */
    public AiVoiceItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With this as the root, inflate attaches the layout and returns this view, so the outline
        // and click listener apply to the whole row.
        View view = layoutInflater.inflate(R.layout.draleria_ai_voice_item_layout, this);
        titleView = findViewById(R.id.ai_voice_title);
        contentView = findViewById(R.id.ai_voice_content);
        rightTextView = findViewById(R.id.ai_voice_right_text);
        CarKnobUtils.applyFocusedOutline(view);
        view.setOnClickListener(v -> dispatchClick(view, v));
    }

    /**
     * Passes the row view to the listener; it is the same object as v here. While no listener is
     * set, clicks are ignored.
     */
    private void dispatchClick(View view, View v) {
        if (itemClickListener != null) {
            itemClickListener.onClick(view);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // The listener is dropped on detach, so a re-attached row needs setOnItemClickListener
        // again.
        itemClickListener = null;
    }

    public void setContentText(String text) {
        if (contentView != null) {
            contentView.setText(text);
        }
    }

    public void setContentTextRes(@StringRes int textRes) {
        if (contentView != null) {
            contentView.setText(textRes);
        }
    }

    public void setRightText(String text) {
        if (rightTextView != null) {
            rightTextView.setText(text);
        }
    }

    public void setRightTextRes(@StringRes int textRes) {
        if (rightTextView != null) {
            rightTextView.setText(textRes);
        }
    }

    public void setTitleText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }

    public void setTitleTextRes(@StringRes int textRes) {
        if (titleView != null) {
            titleView.setText(textRes);
        }
    }

    public void setOnItemClickListener(OnClickListener listener) {
        this.itemClickListener = listener;
    }
}
