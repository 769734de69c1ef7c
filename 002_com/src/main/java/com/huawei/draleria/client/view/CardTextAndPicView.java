/*
 * Card layout with a body image in a padded body container and a container of chip buttons, all
 * bound in onFinishInflate. Callers build chips with createChipButton or createClickableChip, pass
 * them in through setChipsList, and each call re-adds them to the container. The body's top
 * padding is set in two steps: updateBodyPadding stores an offset, and getBodyImgRealPadding turns
 * that offset into the padding actually applied.
 */
package com.huawei.draleria.client.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.huawei.draleria.deviceai.R;
import com.huawei.uikit.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 包含text及Pictures的卡片布局
 *
 */
public class CardTextAndPicView extends LinearLayout {
    private LinearLayout chipsContainer;

    private LinearLayout bodyContainer;

    private ImageView bodyImage;

    /**
     * Upper limit for the body top padding in pixels. It is read in onFinishInflate and stays 0
     * until then.
     */
    private int maxBodyImgPadding;

    /**
     * setChipsList replaces this with the caller's own list object. getChipsList returns that same
     * object, and changes made to it are not laid out until setChipsList runs again.
     */
    private List<HwButton> chips = new ArrayList<>(5);

    /**
     * bodyImg偏移量
     */
    private int bodyImgOffset = 0;

    public CardTextAndPicView(Context context) {
        super(context);
    }

    public CardTextAndPicView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CardTextAndPicView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void clearChips() {
        if (chipsContainer == null) {
            return;
        }
        chipsContainer.removeAllViews();
    }

    private void addChips() {
        if (chipsContainer == null) {
            return;
        }
        for (int i = 0; i < chips.size(); i++) {
            LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
            // Each chip after the first gets a top gap. The first chip sits flush because
            // clearChips has just emptied the container.
            if (chipsContainer.getChildCount() != 0) {
                buttonLp.setMargins(0,
                        getResources().getDimensionPixelSize(R.dimen.draleria_size_25dp), 0, 0);
            }
            chipsContainer.addView(chips.get(i), buttonLp);
        }
    }

    public HwButton createChipButton(String text) {
        HwButton chip = new HwButton(getContext());
        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.draleria_size_10dp);
        // set text
        chip.setText("\"" + text + "\"");
        chip.setBackground(getResources().getDrawable(R.drawable.button_chip_bg));
        chip.setTypeface(Typeface.SANS_SERIF);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.emui_text_size_body1));
        chip.setPadding(paddingHorizontal, 0, paddingHorizontal, 0);
        chip.setTextColor(getResources().getColor(R.color.emui_color_fg));
        return chip;
    }

    public HwButton createClickableChip(String text, View.OnClickListener listener) {
        HwButton button = createChipButton(text);
        if (listener != null) {
            button.setOnClickListener(listener);
        }
        return button;
    }

    public void updateBodyPadding(int padding, boolean isShow) {
        if (bodyContainer == null) {
            return;
        }

        if (isShow) {
            // With maxBodyImgPadding 200: padding 50 gives offset 50 and an applied padding of
            // 150. Padding 300 gives offset (300+200)*0.5 = 250, which is above the limit, so the
            // applied padding is 0. Any padding above the limit gives an offset of at least the
            // limit, so the applied padding is 0.
            if (padding <= maxBodyImgPadding) {
                bodyImgOffset = padding;
            } else {
                bodyImgOffset = (int) ((padding + maxBodyImgPadding) * 0.5F);
            }
            bodyContainer.setPadding(0, getBodyImgRealPadding(), 0, 0);
        } else {
            bodyContainer.setPadding(0, 0, 0, 0);
        }
    }

    public void resetBodyPadding() {
        if (bodyContainer == null) {
            return;
        }
        bodyContainer.setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        maxBodyImgPadding = getResources().getDimensionPixelSize(R.dimen.draleria_size_73dp);
        bodyContainer = findViewById(R.id.body_container);
        chipsContainer = findViewById(R.id.chip_layout);
        bodyImage = findViewById(R.id.body_image);
    }

    public void setBodyImg(Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (bodyImage != null) {
            bodyImage.setImageDrawable(drawable);
        }
    }

    /**
     * Clearing first means buttons from the previous list are not left in the container beside the
     * new ones.
     */
    public void setChipsList(List<HwButton> chips) {
        this.chips = chips;
        clearChips();
        addChips();
    }

    public int getBodyImgRealPadding() {
        // The applied padding shrinks as the offset grows: limit minus offset. It bottoms out at 0
        // once the offset reaches or passes the limit.
        if (bodyImgOffset <= maxBodyImgPadding) {
            return maxBodyImgPadding - bodyImgOffset;
        } else {
            return 0;
        }

    }

    public List<HwButton> getChipsList() {
        return chips;
    }
}
