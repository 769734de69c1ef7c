/*
 * Shows a list of playback rates placed above a given play-control view, and asks a listener to
 * dismiss it when the covered control area is tapped. showRateChangeList reads the control view's
 * position in the window, sizes the cutout mask to it, and records two rectangles: the whole
 * control area and its right bar. It then fills, selects and positions the rate list. onTouchEvent
 * uses those rectangles on each ACTION_DOWN, so it does nothing special until a successful
 * showRateChangeList call. setRateChangeListener must be called first, because showRateChangeList
 * returns without showing anything while no rate listener is set.
 */
package com.huawei.draleria.externalapps.media.ui;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.deviceai.R;

import java.util.List;
import java.util.Optional;

/**
 * Mask controller
 *
 */
public class RateMaskLayoutView extends RelativeLayout {
    /**
     * Fixed log tag passed to every DraleRiaLog call in this class.
     */
    private static final String TAG = " : RateMaskLayoutVIew ";

    /**
     * Filled from the inflated layout; stays null when the constructor gets a null context, which
     * makes showRateChangeList return early.
     */
    private RateChangeLayoutView mRateChangeLayout;

    private RateChangeLayoutView.RateChangeListener mRateChangeListener;

    private CutoutMaskView mCutoutMaskView;

    private DismissRateMaskLayoutListener mDismissListener;

    /**
     * Window-coordinate bounds of the control layout from the last successful showRateChangeList;
     * while null, onTouchEvent never calls the dismiss listener.
     */
    private RectF mMaskRect;

    /**
     * Window-coordinate bounds of the right bar inside the control layout; if that bar was never
     * found this stays null and onTouchEvent returns the superclass result for every touch, even
     * inside mMaskRect.
     */
    private RectF mRightLayoutRect;

    /**
     * RateMaskLayoutView
     *
     * @param context context
     */
    public RateMaskLayoutView(Context context) {
        this(context, null);
    }

    /**
     * RateMaskLayoutView
     *
     * @param context context
     * @param attrs attrs
     */
    public RateMaskLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * RateMaskLayoutView
     *
     * @param context context
     * @param attrs attrs
     * @param defStyleAttr defStyleAttr
     */
    public RateMaskLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // With no context nothing is inflated, so both child fields stay null.
        if (context == null) {
            return;
        }
        View rootView = View.inflate(context, R.layout.layout_rate_mask_view, this);
        mRateChangeLayout = rootView.findViewById(R.id.rate_change_layout);
        mCutoutMaskView = rootView.findViewById(R.id.mask_cut_view);
    }

    /**
     * Builds the right bar's rectangle from its window offset and size, e.g. offset (600, 400) and
     * size 200x80 give (600, 400, 800, 480); when the bar is missing, any rectangle from an
     * earlier call is kept.
     */
    private void createTouchRectF(View mediaPlayControlLayout) {
        View rightBarLayout = mediaPlayControlLayout.findViewById(R.id.bottom_bar_right_layout);
        if (rightBarLayout == null) {
            DraleRiaLog.warn(TAG, "createTouchRectF, rightLayoutView is null!");
            return;
        }
        int[] using = new int[2];
        rightBarLayout.getLocationInWindow(using);
        mRightLayoutRect =
                new RectF(using[0], using[1], using[0] + rightBarLayout.getWidth(), using[1] + rightBarLayout.getHeight());
    }

    /**
     * Shows the rate change list above the play control layout
     *
     * @param extraPlayRateList rate list
     * @param activePlayRate current speed
     * @param mediaPlayControlLayout mediaPlayControlLayout view
     */
    public void showRateChangeList(List<String> extraPlayRateList, String activePlayRate, View mediaPlayControlLayout) {
        if (mRateChangeLayout == null) {
            DraleRiaLog.warn(TAG, "bottomTabItemView is null");
            return;
        }
        if (extraPlayRateList == null || extraPlayRateList.size() == 0) {
            DraleRiaLog.warn(TAG, "extraPlayRateList is null");
            return;
        }

        if (mediaPlayControlLayout == null) {
            DraleRiaLog.warn(TAG, "mediaPlayControlLayout is null");
            return;
        }

        if (mRateChangeListener == null) {
            DraleRiaLog.warn(TAG, "mRateChangeListener is null");
            return;
        }
        if (mCutoutMaskView == null) {
            DraleRiaLog.warn(TAG, "maskCutView is null");
            return;
        }
        // Colors come from the car display context when one is available, otherwise from this
        // view's own context.
        Optional<Context> displayContext = CarDisplayUtils.getCarDisplayContext();
        Context displayId = displayContext.isPresent() ? displayContext.get() : getContext();
        int[] location = new int[2];
        mediaPlayControlLayout.getLocationInWindow(location);
        mCutoutMaskView.setHeight(mediaPlayControlLayout.getHeight());
        mCutoutMaskView.setWidth(mediaPlayControlLayout.getWidth());
        // The cutout is placed by padding equal to the control view's window offset, so the
        // cut-out area lines up with that view.
        mCutoutMaskView.setPaddingLeft(location[0]);
        mCutoutMaskView.setPaddingTop(location[1]);
        mMaskRect = new RectF(location[0], location[1], location[0] + mediaPlayControlLayout.getWidth(), location[1] + mediaPlayControlLayout.getHeight());
        // Must run after the control view has been laid out, since both rectangles use its current
        // location, width and height.
        createTouchRectF(mediaPlayControlLayout);
        int selectedColor = displayId.getColor(R.color.emui_accent);
        int unSelectedColor = displayId.getColor(R.color.emui_color_primary);
        // Removes children left by an earlier call before the new rate items are added.
        mRateChangeLayout.removeAllViews();
        mRateChangeLayout.setRateItems(extraPlayRateList, selectedColor, unSelectedColor, mediaPlayControlLayout.getWidth());
        mRateChangeLayout.setOnBottomTabListener(mRateChangeListener);
        mRateChangeLayout.setItemSelected(activePlayRate);
        ViewGroup.LayoutParams layoutParams = mRateChangeLayout.getLayoutParams();
        // Darkens the control view itself, not this overlay.
        mediaPlayControlLayout.setBackgroundColor(displayId.getColor(R.color.color_black_40_alpha));
        int bottomSeekPadingTop = getResources().getDimensionPixelSize(R.dimen.page_padding_large);
        // The margins are written into the existing params object; other parent param types are
        // left unchanged.
        if (layoutParams instanceof LayoutParams) {
            LayoutParams rateParams = (LayoutParams) layoutParams;
            rateParams.width = mediaPlayControlLayout.getWidth();
            // Puts the list above the control view with a gap of two large paddings, e.g. control
            // height 120 and padding 16 give a bottom margin of 152.
            rateParams.bottomMargin = 2 * bottomSeekPadingTop + mediaPlayControlLayout.getHeight();
            rateParams.leftMargin = location[0];
        }
    }

    /**
     * Lets touches on the right bar layout pass through and dismisses the mask on touches of the covered view
     *
     * @param event touch event
     * @return whether the event was handled
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            DraleRiaLog.warn(TAG, "onTouchEvent, event is null!");
            return false;
        }
        // The superclass runs first for every event, so its result is returned in all cases where
        // this method does not override it with false.
        boolean res = super.onTouchEvent(event);
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return res;
        }
        // Nothing has been shown yet, or the right bar was not found.
        if (mRightLayoutRect == null || mMaskRect == null) {
            return res;
        }
        // getX and getY are relative to this view while both rectangles are in window coordinates,
        // so the hit tests match only when this view starts at the window origin.
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Returning false lets the down event go to views beneath, so the right bar stays usable
        // while the mask is shown.
        if (mRightLayoutRect.contains(x, y)) {
            return false;
        }
        // A tap on the rest of the covered control area asks the listener to dismiss, then also
        // passes the event on.
        if (mMaskRect.contains(x, y)) {
            if (mDismissListener != null) {
                mDismissListener.dismiss();
            }
            return false;
        }
        return res;
    }

    /**
     * setDismissRateMaskLayoutListener
     *
     * @param listener DismissRateMaskLayoutListener
     */
    public void setDismissRateMaskLayoutListener(DismissRateMaskLayoutListener listener) {
        mDismissListener = listener;
    }

    /**
     * setRateChangeListener
     *
     * @param rateChangeListener RateChangeListener
     */
    public void setRateChangeListener(RateChangeLayoutView.RateChangeListener rateChangeListener) {
        mRateChangeListener = rateChangeListener;
    }

    /**
     * Dismiss listener
     *
     */
    public interface DismissRateMaskLayoutListener {
        /**
         * Response to dismiss control
         */
        void dismiss();
    }
}
