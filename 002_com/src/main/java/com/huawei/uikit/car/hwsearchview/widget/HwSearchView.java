/*
 * Car version of the search view that, after the parent constructor returns, reads icon size, icon
 * offset and outline width attributes, then finds the voice, close and back buttons, the search
 * plate and the text field. It wraps each found button's background in a focused outline drawable,
 * and puts one on the plate as a foreground, so focus is visible when navigating without touch.
 * The attributes must be read before initViews, because the outline sizes come from them. When not
 * in touch mode, focus is sent to the plate. Clicking the plate hands the text field and
 * InputMethodManager kept here to SearchPlateClickListener.
 */
package com.huawei.uikit.car.hwsearchview.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.huawei.uikit.car.hwsearchview.R;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;
import com.huawei.uikit.hwcommon.drawable.HwOutlineDrawable;

/**
 * The HwSearchView for Car.
 */
public class HwSearchView extends com.huawei.uikit.hwsearchview.widget.HwSearchView {
    /**
     * Divides icon height to get the outline corner radius: an icon height of 48 px gives a radius
     * of 24 px, a fully rounded ring.
     */
    private static final float OUTLINE_SCALE = 2.0f;

    private View backButton;
    private View closeButton;
    private View voiceButton;
    private View mSearchPlate;
    /**
     * Package-private so SearchPlateClickListener can show the keyboard; stays null if the system
     * service is not an InputMethodManager.
     */
    InputMethodManager inputMethodManager;
    /**
     * Package-private for SearchPlateClickListener; null when no view with that id exists.
     */
    HwSearchAutoComplete mSearchSrcTextView;
    /**
     * Pixel sizes read from style attributes, each 0 when unset; applyFocusDrawable turns them
     * into the outline's offset rect and radius.
     */
    private int iconWidth;
    private int iconHeight;
    private int iconWidthOffset;
    private int iconHeightOffset;
    private int focusedPathWidth;

    public HwSearchView(@NonNull Context context) {
        this(context, null);
    }

    public HwSearchView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.hwSearchViewStyle);
    }

    public HwSearchView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HwSearchView, defStyleAttr,
                R.style.Widget_Emui_HwSearchView);
        iconWidth = typedArray.getDimensionPixelSize(R.styleable.HwSearchView_hwSearchIconWidth, 0);
        iconHeight = typedArray.getDimensionPixelSize(R.styleable.HwSearchView_hwSearchIconHeight, 0);
        iconWidthOffset = typedArray.getDimensionPixelSize(R.styleable.HwSearchView_hwSearchIconWidthOffset, 0);
        iconHeightOffset = typedArray.getDimensionPixelSize(R.styleable.HwSearchView_hwSearchIconHeightOffset, 0);
        focusedPathWidth = typedArray.getDimensionPixelSize(R.styleable.HwSearchView_hwSearchFocusedPathWidth, 0);
        // The fields are filled before initViews runs, because applyFocusDrawable reads them.
        typedArray.recycle();
        // Runs after super(...), so the lookups see whatever children the parent constructor has
        // added.
        initViews(super.getContext());
    }

    private void initViews(Context context) {
        // Any of these lookups may return null; every later use checks the view first.
        closeButton = findViewById(R.id.search_close_btn);
        voiceButton = findViewById(R.id.hwsearchview_voice_button);
        backButton = findViewById(R.id.hwsearchview_back_button);
        mSearchPlate = findViewById(R.id.search_plate);
        // A null result casts without error, but a view of another type under this id would throw
        // ClassCastException.
        mSearchSrcTextView = (HwSearchAutoComplete) findViewById(R.id.search_src_text);

        Object inputMethodService = getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodService instanceof InputMethodManager) {
            inputMethodManager = (InputMethodManager) inputMethodService;
        }

        // The same mode value SearchPlateClickListener requires before it opens the keyboard.
        setFocusMode(1);
        applyFocusDrawables(context);
        setSearchPlateFocusDrawable(context);
    }

    private void applyFocusDrawables(Context context) {
        if (voiceButton != null) {
            applyFocusDrawable(context, voiceButton);
        }
        if (closeButton != null) {
            applyFocusDrawable(context, closeButton);
        }
        if (backButton != null) {
            applyFocusDrawable(context, backButton);
        }
    }

    /**
     * With iconWidth 48, iconHeight 48 and offsets 4 and 4, the rect is (4, 4, 44, 44). The back
     * button instead uses its width and height as read at this call.
     */
    private void applyFocusDrawable(Context context, View button) {
        Rect offsetRect = new Rect(iconWidthOffset, iconHeightOffset, iconWidth - iconWidthOffset,
                iconHeight - iconHeightOffset);
        if (button == backButton) {
            offsetRect = new Rect(0, 0, button.getWidth(), button.getHeight());
        }
        int focusedPathColor = getFocusPathColor();
        // The button's current background is given to the outline drawable before setBackground
        // replaces it.
        HwOutlineDrawable focusedOutlineDrawable = new HwFocusedOutlineDrawable(context, button.getBackground(),
                button, button, false);
        focusedOutlineDrawable.setOutlineWidth(focusedPathWidth);
        focusedOutlineDrawable.setOutlineColor(focusedPathColor);
        focusedOutlineDrawable.setOffsetRect(offsetRect);
        // back btn outline follow button diameter, else use size
        if (button != backButton) {
            // Only the voice and close buttons get the radius of iconHeight / 2.
            focusedOutlineDrawable.setOutlineRadius(iconHeight / OUTLINE_SCALE);
        }

        // Turns off the platform focus highlight so only the outline drawable marks focus.
        button.setDefaultFocusHighlightEnabled(false);
        button.setBackground(focusedOutlineDrawable);
        button.setFocusable(true);
        button.setClickable(true);
    }

    /**
     * The plate uses a foreground with no base drawable, so its own background stays. No offset
     * rect or radius is set here.
     */
    private void setSearchPlateFocusDrawable(Context context) {
        if (mSearchPlate == null) {
            return;
        }
        HwOutlineDrawable focusedOutlineDrawable = new HwFocusedOutlineDrawable(context, null, mSearchPlate,
                mSearchPlate, false);
        focusedOutlineDrawable.setOutlineWidth(focusedPathWidth);
        focusedOutlineDrawable.setOutlineColor(getFocusPathColor());
        mSearchPlate.setForeground(focusedOutlineDrawable);
        mSearchPlate.setFocusable(true);
        mSearchPlate.setClickable(true);
        mSearchPlate.setOnClickListener(new SearchPlateClickListener(this));
    }

    /**
     * set search view to request focus
     *
     * @param direction direction
     * @param mostPrev mostPrev
     * @return boolean
     */
    @Override
    public boolean requestFocus(int direction, Rect mostPrev) {
        // The parent runs first. When not in touch mode and the view is expanded, focus moves on
        // to the plate, and the plate's result replaces the parent's.
        boolean ret = super.requestFocus(direction, mostPrev);
        if (!isInTouchMode() && !isIconified()) {
            if (mSearchPlate != null) {
                ret = mSearchPlate.requestFocus();
            }
        }
        return ret;
    }

    @Override
    public void setFocusPathColor(int focusPathColor) {
        // The parent call comes first, because updateFocusColor reads getFocusPathColor() rather
        // than the argument.
        super.setFocusPathColor(focusPathColor);
        if (mSearchPlate != null) {
            // Reads the foreground for the plate and the background for the buttons, matching
            // where each outline drawable was installed.
            updateFocusColor(mSearchPlate.getForeground());
        }
        if (voiceButton != null) {
            updateFocusColor(voiceButton.getBackground());
        }
        if (closeButton != null) {
            updateFocusColor(closeButton.getBackground());
        }
        if (backButton != null) {
            updateFocusColor(backButton.getBackground());
        }
    }

    /**
     * Any drawable that is not a HwFocusedOutlineDrawable, such as one swapped in later, is left
     * unchanged.
     */
    private void updateFocusColor(Drawable drawable) {
        if (drawable instanceof HwFocusedOutlineDrawable) {
            ((HwFocusedOutlineDrawable) drawable).setOutlineColor(getFocusPathColor());
        }
    }
}
