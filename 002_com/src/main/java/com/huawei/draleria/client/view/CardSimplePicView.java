/*
 * Two-line text block, a title and a subtitle, whose text views are looked up after inflation. The
 * setters and the color update do nothing before that, or when the layout lacks those ids.
 */
package com.huawei.draleria.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.huawei.draleria.deviceai.R;

public class CardSimplePicView extends LinearLayout {
    private TextView subTitleView;
    private TextView titleView;

    public CardSimplePicView(Context context) {
        super(context);
    }

    public CardSimplePicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardSimplePicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTitle(String data) {
        TextView textView = this.titleView;
        if (textView != null) {
            textView.setText(data);
        }
    }

    public void setSubTitle(String data) {
        TextView textView = this.subTitleView;
        if (textView != null) {
            textView.setText(data);
        }
    }

    /**
     * Switches both lines to the inverse primary and secondary text colors from resources, and
     * skips either line whose view was not found.
     */
    public void updateTextColor() {
        TextView textView = this.titleView;
        if (textView != null) {
            textView.setTextColor(getResources().getColor(R.color.emui_text_primary_inverse));
        }
        TextView subTitleTextView = this.subTitleView;
        if (subTitleTextView != null) {
            subTitleTextView.setTextColor(getResources().getColor(R.color.emui_text_secondary_inverse));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.titleView = (TextView) findViewById(R.id.simple_pic_title);
        this.subTitleView = (TextView) findViewById(R.id.simple_pic_sub_title);
    }
}
