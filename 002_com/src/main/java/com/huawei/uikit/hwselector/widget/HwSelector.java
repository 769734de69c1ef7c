/*
 * Shows a row of tabs built from a list of HwSelectorTab entries and draws a rounded indicator
 * behind the selected one. setTabData copies the entries, and notifyDataSetChanged inflates one
 * child per entry, tagging each child with its index so the touch, click and focus listeners can
 * map a view back to a position. Clicks, drags across the row and direct calls all change the
 * selection through setCurrentTab. That method restyles the titles and icons, then either starts
 * indicatorAnimator or redraws at once. Each animation frame interpolates the indicator edges and
 * the previous and current tabs' colors. onDraw paints the background, the indicator and, while a
 * tab holds focus, a stroked ring around it.
 */
package com.huawei.uikit.hwselector.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.huawei.dynamicanimation.interpolator.PhysicalInterpolatorBase;
import com.huawei.uikit.hwclickanimation.anim.HwClickAnimationUtils;
import com.huawei.uikit.hwcommon.anim.HwCubicBezierInterpolator;
import com.huawei.uikit.hwselector.R;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * selector is a component that supports switching the display style of multiple sets of views.
 *
 * <p> HwSelector provides the following attributes
 * {@code hwselector:hwIndicatorAnimEnable}: controls whether to enable the animation effect.
 * {@code hwselector:hwIndicatorAnimDuration}: animation duration.
 * {@code hwselector:hwIndicatorColor}: color of the {@code HwSelector} box.
 * {@code hwselector:hwIndicatorCornerRadius}: corner radius of the select box.
 * {@code hwselector:hwIndicatorMarginLeft}: left spacing of a selected label.
 * {@code hwselector:hwIndicatorMarginRight}: right spacing of a selected label.
 * {@code hwselector:hwIndicatorMarginTop}: top spacing of a selected label.
 * {@code hwselector:hwIndicatorMarginBottom}: bottom spacing of a selected label.
 * {@code hwselector:hwIndicatorHeight}: {@code selector} height.
 * {@code hwselector:hwTabSpaceEqual}: spaces occupied by {@code selector }of each item are equal.
 * {@code hwselector:hwTextSize}: size of the selector label.
 * {@code hwselector:hwTextSelectColor}: title color of a selected tab.
 * {@code hwselector:hwTextUnSelectColor}: title color of an unselected tab.
 */
public class HwSelector extends LinearLayout implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Serves as the fallback position when a view tag is not an Integer, and as the "unset"
     * default for several attributes. A negative indicator height, corner radius, animation
     * duration or tab width is resolved later in onDraw, updateIndicatorAnimation or addTabView.
     */
    private static final int INVALID_INDEX = -1;
    /**
     * Its only use is as the third argument of setAutoTextInfo in addTabView.
     */
    private static final int DRAG_DIRECTION_RIGHT = 1;
    /**
     * Default for the hwMinTextSize attribute, passed as the first argument of setAutoTextInfo.
     */
    private static final int DEFAULT_MIN_TEXT_SIZE = 20;
    private static final int DEFAULT_TEXT_LINES = 1;
    /**
     * Focus ring stroke width in dp; drawFocusRing converts it with dpToPx.
     */
    private static final int DEFAULT_FOCUS_STROKE = 4;
    /**
     * Values of textBold: 0 leaves every title regular, 1 fakes bold on the selected title only,
     * and 2 fakes bold on all titles.
     */
    private static final int TEXT_BOLD_NONE = 0;
    private static final int TEXT_BOLD_SELECTED = 1;
    /**
     * Replaces a negative indicatorAnimDuration the first time an indicator slide starts.
     */
    private static final int DEFAULT_ANIM_DURATION = 350;
    private static final int TEXT_BOLD_ALL = 2;
    /**
     * A drag must pass one sixth of a tab's width to change the selection; for a 120 px tab that
     * is 20 px.
     */
    private static final int DRAG_THRESHOLD_DIVISOR = 6;
    /**
     * Animation type handed to every HwClickAnimationUtils call, so press, release and spring
     * timing all use the same profile.
     */
    private static final int FOCUS_ANIM_TYPE = 2;
    private static final float HALF = 0.5f;
    /**
     * Alpha levels for setTabsEnabled: 0xFF when enabled, 102 (about 40%) for the disabled
     * background and night-mode indicator, and 0xA6 (166, about 65%) for the disabled indicator in
     * light mode.
     */
    private static final int OPAQUE_ALPHA = 0xFF;
    private static final int DISABLED_ALPHA_LIGHT = 0xA6;
    private static final int DISABLED_ALPHA = 102;
    /**
     * Control points of the cubic Bezier curve that paces the indicator slide.
     */
    private static final float BEZIER_X1 = 0.2f;
    private static final float BEZIER_Y1 = 0.0f;
    private static final float BEZIER_X2 = 0.1f;
    private static final float BEZIER_Y2 = 1.0f;
    /**
     * The indicator shrinks to 95% of a tab while the selected tab is pressed. NORMAL_SCALE
     * doubles as full title alpha in setTabsEnabled.
     */
    private static final float PRESSED_SCALE = 0.95f;
    private static final float NORMAL_SCALE = 1.0f;
    private static final String LOG_TAG = "HwSelector";
    /**
     * Bundle keys used by onSaveInstanceState and onRestoreInstanceState.
     */
    private static final String KEY_INSTANCE_STATE = "InstanceState";
    private static final String KEY_CURRENT_TAB = "mCurrentTab";
    /**
     * Default, in dp, for how far the focus ring extends past the indicator when the focused tab
     * is also the selected one.
     */
    private static final int DEFAULT_FOCUS_OFFSET = 8;
    private static final int ICON_GRAVITY_NONE = 0;
    private static final int ICON_GRAVITY_FIRST = 1;
    private static final int ICON_GRAVITY_SECOND = 2;

    /**
     * Entry i describes child view i; tabCount holds the size at the last rebuild.
     */
    private final ArrayList<HwSelectorTab> tabs = new ArrayList<>();
    /**
     * Reused end and start values for indicatorAnimator; updateIndicatorAnimation mutates them in
     * place before each slide, while the evaluator returns a new object for every frame.
     */
    private final IndicatorState targetIndicator = new IndicatorState();
    private final IndicatorState startIndicator = new IndicatorState();

    /**
     * Only left and right are ever written, so top stays 0. Both edges are in this view's child
     * coordinates, and paddingLeft and the margins are added when the indicator is drawn.
     */
    private final Rect indicatorRect;
    private final GradientDrawable indicatorDrawable;
    private final GradientDrawable backgroundDrawable;

    private final HwCubicBezierInterpolator indicatorInterpolator;

    /**
     * All three maps are keyed by tab position and filled by handleTabTouch for a tab that is not
     * selected. They hold the down x in that tab's coordinates, the net drag offset from it and
     * the last accepted x. finishTouchDrag clears them on up or cancel.
     */
    private final Map<Integer, Integer> pressDownX;
    private final Map<Integer, Integer> dragOffsets;
    private final Map<Integer, Integer> dragPositions;
    private final GradientDrawable focusDrawable;
    private final Rect focusRect;
    private final Context context;
    private final ArgbEvaluator argbEvaluator;
    private final ValueAnimator indicatorAnimator;
    /**
     * Tab width in pixels; a positive value overrides the equal-weight or wrap-content width when
     * addTabView builds the layout params.
     */
    private float tabWidth;
    private int indicatorColor;
    private float indicatorCornerRadius;
    /**
     * Negative until the first onDraw sets it to the view height minus the top and bottom margins.
     * It feeds the corner-radius clamp and the vertical press offset, not the indicator bounds.
     */
    private float indicatorHeight;
    /**
     * Current press scale of the indicator, running between PRESSED_SCALE and NORMAL_SCALE in
     * startOffsetAnimation.
     */
    private float focusScale;
    /**
     * X of the last down in this view's coordinates. onDragMove moves it to the finger each time a
     * drag switches tabs, so the next switch is measured from there.
     */
    private float touchDownX;
    /**
     * Inset of the indicator inside the tab's span. startOffsetAnimation overwrites these every
     * frame with offsets derived from the press scale.
     */
    private float indicatorMarginLeft;
    private float indicatorMarginTop;
    private float indicatorMarginRight;
    private float indicatorMarginBottom;
    private int iconWidth;
    private int iconHeight;
    private int iconMargin;
    private boolean tabSpaceEqual;
    private float textSize;
    /**
     * Negative means use DEFAULT_ANIM_DURATION, which is written back here at the first slide.
     */
    private long indicatorAnimDuration;
    private boolean indicatorAnimEnable;
    private int textSelectColor;
    private int textUnselectColor;
    private int minTextSize;
    private int textLines;
    private int textBold;
    private boolean textAllCaps;
    /**
     * Title colors for the current animation frame, computed by setEvaluateValue and applied by
     * updateAnimatedColors; the icon fields below play the same role for tints.
     */
    private int textSelectedTransition;
    private int textUnselectedTransition;
    private float tabPadding;
    private boolean iconVisible;
    private int iconGravity;
    private int iconSelectedTransition;
    private int iconUnselectedTransition;
    /**
     * Number of child tabs built by notifyDataSetChanged. The loops over children assume it
     * matches getChildCount.
     */
    private int tabCount;
    private int currentTab;
    /**
     * The tab selected before the latest change. It is the slide's start position and the tab
     * whose colors fade to unselected.
     */
    private int previousTab;
    /**
     * Tab whose view last reported a focus change or was clicked while this view had focus;
     * updateFocusRect reads its edges.
     */
    private int focusTabIndex;
    private int backgroundColor;
    private int tabBackgroundRes;
    /**
     * Target chosen from the up position when currentTab is negative, consumed by
     * selectAdjacentTab.
     */
    private int dragTab;
    /**
     * When set, setCurrentTab restyles every tab, and the next onDraw re-applies the background
     * bounds and snaps the indicator to the selected tab instead of waiting for the animator.
     * onDraw clears it.
     */
    private boolean needsRefresh;
    /**
     * Set after onDragMove has switched tabs, so that the selectTab call reached when the same
     * gesture ends does not select a second time. selectTab always clears it.
     */
    private boolean dragSelectHandled;
    private boolean showFocusRing;
    private boolean tabDraggable;
    private boolean selectorEnabled;
    private OnTabSelectListener onTabSelectListener;
    /**
     * Cleared when a down lands outside the selected tab, which blocks drag switching until the
     * next up or cancel restores it.
     */
    private boolean touchInside;
    /**
     * True between down and up on a tab that is not selected. Together with pressAnimating, it
     * stops onDragMove from switching.
     */
    private boolean touchPressed;
    /**
     * True once a down inside the selected tab has started the shrink; releaseTouch grows the
     * indicator back only when it is set.
     */
    private boolean pressAnimating;
    private int focusColor;
    /**
     * Ring offset in dp taken from attributes; focusOffset holds the value in use, either this or
     * 0.
     */
    private int focusOffsetAttr;
    private int focusStrokeWidth;
    private int focusOffset;
    private AnimatorSet pressDownAnimator;
    private AnimatorSet pressUpAnimator;
    private ValueAnimator pressScaleAnimator;

    public HwSelector(Context context) {
        this(context, null);
    }

    public HwSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes must be read before the animator exists, and the animator must exist before
     * initAnimatorListener, which returns early on null. setWillNotDraw(false) makes the
     * LinearLayout call onDraw, where the background and indicator are painted. The clip settings
     * let children draw past their bounds and this view's padding.
     */
    public HwSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        indicatorRect = new Rect();
        indicatorDrawable = new GradientDrawable();
        backgroundDrawable = new GradientDrawable();
        indicatorInterpolator = new HwCubicBezierInterpolator(BEZIER_X1, BEZIER_Y1, BEZIER_X2, BEZIER_Y2);
        pressDownX = new HashMap<>();
        dragOffsets = new HashMap<>();
        dragPositions = new HashMap<>();
        focusDrawable = new GradientDrawable();
        focusRect = new Rect();
        touchDownX = 0.0f;
        needsRefresh = true;
        dragSelectHandled = false;
        touchInside = true;
        focusScale = PRESSED_SCALE;
        pressAnimating = false;
        showFocusRing = false;
        selectorEnabled = true;
        tabDraggable = true;
        touchPressed = false;
        setWillNotDraw(false);
        setClipChildren(false);
        setClipToPadding(false);
        this.context = context;
        setClickable(true);
        initAttributes(context, attrs);
        argbEvaluator = new ArgbEvaluator();
        indicatorAnimator = ValueAnimator.ofObject(new IndicatorEvaluator(), startIndicator, targetIndicator);
        indicatorAnimator.addUpdateListener(this);
        initAnimatorListener();
    }

    /**
     * setOnTabSelectListener
     *
     * @param listener select listener
     */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.onTabSelectListener = listener;
    }

    /**
     * setCurrentTab
     *
     * @param currentTab selected item
     */
    public void setCurrentTab(int currentTab) {
        // Out-of-range positions and the already selected tab are ignored. A running slide is
        // cancelled before previousTab changes, so its cancel handler still resets the tab that
        // was fading out. When the selector is disabled, updateIndicatorAnimation returns early,
        // so needsRefresh makes the next draw snap the indicator instead.
        Log.i(LOG_TAG, "currentTab = " + currentTab + ", mCurrentTab=" + this.currentTab);
        if (currentTab == this.currentTab || currentTab < 0 || currentTab >= tabCount) {
            return;
        }
        if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
            indicatorAnimator.cancel();
        }
        if (!selectorEnabled) {
            needsRefresh = true;
        }
        previousTab = this.currentTab;
        this.currentTab = currentTab;
        // A full restyle sets colors, icons and typefaces. Otherwise only the typefaces switch
        // here, and the colors follow from the animation frames or from updateSelectionColors.
        if (needsRefresh) {
            updateTabStates(currentTab);
        } else {
            updateTabTextStyles(currentTab);
        }
        if (indicatorAnimEnable) {
            updateIndicatorAnimation();
        } else {
            // With animation off, onDraw always snaps the indicator, so one redraw moves it;
            // colors then jump straight to their final values.
            invalidate();
            updateSelectionColors();
        }
    }

    /**
     * Switches each title between the medium and regular font families; colors and icons are left
     * as they are.
     */
    private void updateTabTextStyles(int activeIndex) {
        for (int i = 0; i < tabCount; i++) {
            View tabView = getChildAt(i);
            HwTextView tabTitle = (HwTextView) tabView.findViewById(R.id.tv_tab_title);
            boolean selected = i == activeIndex;
            setTabTextBold(selected, tabTitle);
        }
    }

    /**
     * Only the previous and current tabs are recolored. Titles change only when both are visible,
     * since getTextViewAt returns null for a hidden title. Icons are tinted only when their tab
     * has both icon colors non-zero, because 0 means "no tint" throughout this class.
     */
    private void updateSelectionColors() {
        TextView tabTitleUnselect = getTextViewAt(previousTab);
        TextView tabTitleSelected = getTextViewAt(currentTab);
        if (tabTitleUnselect != null && tabTitleSelected != null) {
            tabTitleUnselect.setTextColor(textUnselectColor);
            tabTitleSelected.setTextColor(textSelectColor);
        }
        ImageView tabIconUnselect = getIconViewAt(previousTab);
        ImageView tabIconSelected = getIconViewAt(currentTab);
        if (tabIconUnselect != null && getSelectedIconColorAt(previousTab) != 0
                && getUnselectedIconColorAt(previousTab) != 0) {
            tintIcon(tabIconUnselect, getUnselectedIconColorAt(previousTab));
        }
        if (tabIconSelected != null && getSelectedIconColorAt(currentTab) != 0
                && getUnselectedIconColorAt(currentTab) != 0) {
            tintIcon(tabIconSelected, getSelectedIconColorAt(currentTab));
        }
    }

    /**
     * Reapplies every style field to all children; each public style setter calls it. It assumes
     * every child has a tv_tab_title view. Layout params are not touched here, so width changes
     * reach the layout only when notifyDataSetChanged rebuilds the tabs.
     */
    private void refreshTabViews() {
        for (int i = 0; i < tabCount; i++) {
            View tabView = getChildAt(i);
            tabView.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
            View textContainer = tabView.findViewById(R.id.hwselector_container);
            if (textContainer != null) {
                textContainer.setBackgroundResource(tabBackgroundRes);
            }
            HwTextView tabTitle = (HwTextView) tabView.findViewById(R.id.tv_tab_title);
            tabTitle.setTextColor(i == currentTab ? textSelectColor : textUnselectColor);
            tabTitle.setAutoTextSize(0, textSize);
            // Upper-cases the stored text itself with a fixed English locale, so the text stays
            // upper case on later refreshes.
            if (textAllCaps) {
                tabTitle.setText(tabTitle.getText().toString().toUpperCase(Locale.ENGLISH));
            }
            if (textBold == TEXT_BOLD_ALL) {
                TextPaint tp = tabTitle.getPaint();
                tp.setFakeBoldText(true);
            } else if (textBold == TEXT_BOLD_SELECTED && i == currentTab) {
                TextPaint tp = tabTitle.getPaint();
                tp.setFakeBoldText(true);
            } else {
                TextPaint tp = tabTitle.getPaint();
                tp.setFakeBoldText(false);
            }
            ImageView tabIcon = (ImageView) tabView.findViewById(R.id.iv_tab_icon);
            if (tabIcon == null) {
                continue;
            }
            if (iconVisible) {
                HwSelectorTab entity = tabs.get(i);
                // A tab with neither icon resource set hides its icon view; tabs with either
                // resource show it.
                if (entity.getTabSelectedIcon() == 0 && entity.getTabUnselectedIcon() == 0) {
                    tabIcon.setVisibility(View.GONE);
                } else {
                    tabIcon.setVisibility(View.VISIBLE);
                }
                tabIcon.setImageResource(i == currentTab ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
                if (tabIcon.getDrawable() != null && entity.getSelectedIconColor() != 0 && entity
                        .getUnselectedIconColor() != 0) {
                    // Tinting needs both icon colors to be non-zero and a drawable already loaded
                    // from the resource above.
                    tintIcon(tabIcon, i == currentTab ? entity.getSelectedIconColor() : entity.getUnselectedIconColor());
                }
                updateTabLayoutParams(tabIcon, tabTitle);
            } else {
                tabIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the colors computed by setEvaluateValue for the current frame. It does nothing when
     * the selection did not change or animation is off. A zero transition color is read as "not
     * computed yet", which skips that part of the update.
     */
    private void updateAnimatedColors() {
        if (currentTab < 0 || previousTab == currentTab) {
            return;
        }
        if (!indicatorAnimEnable) {
            return;
        }
        if (textUnselectColor != textSelectColor && textSelectedTransition != 0) {
            TextView title1 = getTextViewAt(previousTab);
            TextView title2 = getTextViewAt(currentTab);
            if (title1 != null && title2 != null) {
                title1.setTextColor(textUnselectedTransition);
                title2.setTextColor(textSelectedTransition);
            }
        }
        if (iconUnselectedTransition != 0) {
            ImageView tabIconPrevious = getIconViewAt(previousTab);
            ImageView tabIconCurrent = getIconViewAt(currentTab);
            if (tabIconPrevious != null && getSelectedIconColorAt(previousTab) != 0
                    && getUnselectedIconColorAt(previousTab) != 0) {
                tintIcon(tabIconPrevious, iconUnselectedTransition);
            }
            if (tabIconCurrent != null && getSelectedIconColorAt(currentTab) != 0
                    && getUnselectedIconColorAt(currentTab) != 0) {
                tintIcon(tabIconCurrent, iconSelectedTransition);
            }
        }
    }

    /**
     * On cancel, the tab that was fading out gets its final unselected title color and icon tint,
     * so a half-blended color does not stay behind. Android also calls onAnimationEnd after a
     * cancel or an end(), so the listener hears about interrupted slides as well.
     */
    private void initAnimatorListener() {
        if (indicatorAnimator == null) {
            return;
        }
        indicatorAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ImageView tabIconPrevious = getIconViewAt(previousTab);
                TextView title1 = getTextViewAt(previousTab);
                if (title1 != null) {
                    title1.setTextColor(textUnselectColor);
                }
                if (tabIconPrevious != null) {
                    if (getUnselectedIconColorAt(previousTab) != 0) {
                        tintIcon(tabIconPrevious, getUnselectedIconColorAt(previousTab));
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (onTabSelectListener != null) {
                    onTabSelectListener.onAnimationEnd();
                }
            }
        });
    }

    /**
     * get the TextView of a tab.
     *
     * @param position label index.
     * @return title view, or null if it is not visible.
     */
    public HwTextView getTextViewAt(int position) {
        // Returns null for a position with no child, which covers negative and too-large indexes,
        // and for a title hidden because its tab has no title text.
        View tabView = getChildAt(position);
        if (tabView != null) {
            HwTextView tabTitle = (HwTextView) tabView.findViewById(R.id.tv_tab_title);
            if (tabTitle.getVisibility() == View.VISIBLE) {
                return tabTitle;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * getIcon View
     *
     * @param position item index
     * @return icon view, or null if there is none
     */
    public ImageView getIconViewAt(int position) {
        // Returns null for a position with no child or a tab layout without an icon view.
        View tabView = getChildAt(position);
        if (tabView != null) {
            ImageView iconView = (ImageView) tabView.findViewById(R.id.iv_tab_icon);
            if (iconView != null) {
                return iconView;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Per frame, the interpolated edges go into indicatorRect before the redraw. setEvaluateValue
     * must run before updateAnimatedColors, because the latter only reads the colors the former
     * computes.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        Object property = animation.getAnimatedValue();
        if (!(property instanceof IndicatorState)) {
            return;
        }
        IndicatorState state = (IndicatorState) property;
        this.indicatorRect.left = (int) state.left;
        this.indicatorRect.right = (int) state.right;
        setEvaluateValue(state);
        invalidate();
        updateAnimatedColors();
    }

    /**
     * A configuration change can alter sizes, colors and night mode, so the next draw rebuilds the
     * background and snaps the indicator.
     */
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        needsRefresh = true;
    }

    /**
     * The indicator height is resolved once, from the first height seen, and the corner radius is
     * clamped to half of it. For example, a 40 px view with 4 px top and bottom margins gives a
     * height of 32 and a radius of at most 16, which makes a pill shape.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode() || tabCount <= 0) {
            return;
        }
        int height = getHeight();
        if (indicatorHeight < 0) {
            indicatorHeight = height - indicatorMarginTop - indicatorMarginBottom;
        }
        if (indicatorCornerRadius < 0 || indicatorCornerRadius > indicatorHeight / 2) {
            indicatorCornerRadius = indicatorHeight / 2;
        }
        drawBackground(canvas);
        // While animation is on, indicatorRect belongs to the animator and is snapped only on
        // refresh; with it off, the rect follows the selected child on every draw.
        if (indicatorAnimEnable) {
            if (needsRefresh) {
                updateIndicatorBounds();
            }
        } else {
            updateIndicatorBounds();
        }
        // Cleared only after drawBackground has used it to rebuild the background.
        needsRefresh = false;
        drawIndicator(canvas);
        if (showFocusRing) {
            updateFocusRect();
            drawFocusRing(canvas);
        }
    }

    /**
     * previousTab is set equal to the restored tab so no slide runs, and updateTabStates restyles
     * the tabs at once. That loop covers only the tabCount children already built.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle inState = (Bundle) state;
            currentTab = inState.getInt(KEY_CURRENT_TAB);
            previousTab = currentTab;
            updateTabStates(currentTab);
            super.onRestoreInstanceState(inState.getParcelable(KEY_INSTANCE_STATE));
        }
    }

    /**
     * Wraps the superclass state with the selected index in a Bundle, which onRestoreInstanceState
     * unpacks.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle outState = new Bundle();
        outState.putParcelable(KEY_INSTANCE_STATE, super.onSaveInstanceState());
        outState.putInt(KEY_CURRENT_TAB, currentTab);
        return outState;
    }

    /**
     * Compares the night bits of the current UI mode against the "night yes" value.
     */
    private boolean isNightMode() {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
            == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Set whether the tab icons are displayed.
     *
     * @param iconVisible Whether to display the tab icons
     */
    public void setIconVisible(boolean iconVisible) {
        // Shows or hides icons by re-running refreshTabViews over all tabs.
        this.iconVisible = iconVisible;
        refreshTabViews();
    }

    /**
     * Set whether the selection title is animated.
     *
     * @param indicatorAnimEnable enabled: Indicates that animations are supported. Disabled: Indicates that animations are not supported.
     */
    public void setIndicatorAnimEnable(boolean indicatorAnimEnable) {
        // Read by later setCurrentTab calls and by onDraw; a slide already running is not
        // affected.
        this.indicatorAnimEnable = indicatorAnimEnable;
    }

    /**
     * Set the animation duration of the select box.
     *
     * @param indicatorAnimDuration Animation duration
     */
    public void setIndicatorAnimDuration(long indicatorAnimDuration) {
        // Used at the next slide start. A negative value is replaced by DEFAULT_ANIM_DURATION
        // there.
        this.indicatorAnimDuration = indicatorAnimDuration;
    }

    /**
     * Set the color of the select box.
     *
     * @param indicatorColor Indicates the color of the select box.
     */
    public void setIndicatorColor(int indicatorColor) {
        // Takes effect when drawIndicator next sets the drawable color.
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    /**
     * Set the round corner radius of the (unit DP) select box.
     *
     * @param indicatorCornerRadius Indicates the round corner radius.
     */
    public void setIndicatorCornerRadius(float indicatorCornerRadius) {
        // Converts dp to pixels. onDraw later clamps a radius greater than half the indicator
        // height, and a negative one, to that half.
        this.indicatorCornerRadius = dpToPx(indicatorCornerRadius);
        invalidate();
    }

    /**
     * Set the height of the select box (unit: DP).
     *
     * @param indicatorHeight Indicates the height of the select box.
     */
    public void setIndicatorHeight(float indicatorHeight) {
        // Converted to pixels; this value feeds only the radius clamp and the press offsets. A
        // negative result makes onDraw keep it, since the recompute only runs once.
        this.indicatorHeight = dpToPx(indicatorHeight);
        invalidate();
    }

    /**
     * Set the width of each tab (unit: DP).
     *
     * @param tabWidth Tab width.
     */
    public void setTabWidth(float tabWidth) {
        // Stored in pixels for addTabView. Until the tabs are rebuilt, it has no effect on their
        // layout.
        this.tabWidth = dpToPx(tabWidth);
        refreshTabViews();
    }

    /**
     * Set the horizontal padding of each tab (unit DP).
     *
     * @param tabPadding Tab padding.
     */
    public void setTabPadding(float tabPadding) {
        // Applied as left and right padding on every tab by refreshTabViews.
        this.tabPadding = dpToPx(tabPadding);
        refreshTabViews();
    }

    /**
     * Indicates whether a tab supports dragging. The value {@code true} indicates that the tab supports dragging.
     * False indicates that the tab does not support dragging.
     *
     * @param tabDraggable Indicates whether the tab can be dragged.
     */
    public void setTabDraggable(boolean tabDraggable) {
        // Read by dispatchTouchEvent before each move is forwarded to onDragMove.
        this.tabDraggable = tabDraggable;
    }

    /**
     * setTextUnselectColor
     *
     * @param textUnselectColor label unselected status color
     */
    public void setTextUnselectColor(int textUnselectColor) {
        this.textUnselectColor = textUnselectColor;
        refreshTabViews();
    }

    /**
     * setTextSelectColor
     *
     * @param textSelectColor label selected status color
     */
    public void setTextSelectColor(int textSelectColor) {
        this.textSelectColor = textSelectColor;
        refreshTabViews();
    }

    /**
     * setTextSize
     *
     * @param textSize label font size
     */
    public void setTextSize(float textSize) {
        // Passed unchanged to setAutoTextSize with unit argument 0 in refreshTabViews.
        this.textSize = textSize;
        refreshTabViews();
    }

    /**
     * Sets the layout data of tab subviews.
     *
     * @param tabEntitys the data used to create tab subviews.
     */
    public void setTabData(ArrayList<HwSelectorTab> tabEntitys) {
        // Rejects null and empty lists before touching the current tabs, so a failed call leaves
        // them intact. The entries are copied into this view's own list, then all child views are
        // rebuilt.
        if (tabEntitys == null || tabEntitys.size() == 0) {
            throw new IllegalStateException("TabEntities can not be null or empty");
        }
        this.tabs.clear();
        this.tabs.addAll(tabEntitys);
        notifyDataSetChanged();
    }

    /**
     * Sets whether the selector is enabled.
     *
     * @param enable disable / enable componment
     */
    public void setSelectorEnable(boolean enable) {
        // Skips the call only when asked to disable an already disabled selector; enabling always
        // re-applies. A running slide is ended, not cancelled, so the indicator lands on its
        // target before the alphas change.
        if (selectorEnabled || enable) {
            if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
                indicatorAnimator.end();
            }
            selectorEnabled = enable;
            setTabsEnabled(enable);
        }
    }

    /**
     * Gets whether the selector is enabled.
     *
     * @return Returns a boolean value indicating whether the selector is enabled.
     */
    public boolean isSelectorEnable() {
        return selectorEnabled;
    }

    /**
     * Gets the select listener for the component
     *
     * @return the select listener of component.
     */
    public OnTabSelectListener getOnTabSelectListener() {
        return this.onTabSelectListener;
    }

    /**
     * Get the number of items for a component.
     *
     * @return Obtain the number of items for the component.
     */
    public int getTabCount() {
        return tabCount;
    }

    /**
     * Gets the text size of the labels.
     *
     * @return the text size of the labels.
     */
    public float getTextSize() {
        return textSize;
    }

    /**
     * Gets the current tab.
     *
     * @return Currently selected tab.
     */
    public int getCurrentTabPosition() {
        return currentTab;
    }

    /**
     * Obtains the drawable of the indicator.
     *
     * @return the drawable of the select box.
     */
    public GradientDrawable getIndicatorDrawable() {
        return indicatorDrawable;
    }

    /**
     * Obtain the round corner radius of the select box.
     *
     * @return a round corner radius of the select box.
     */
    public float getIndicatorCornerRadius() {
        return indicatorCornerRadius;
    }

    /**
     * Specifies whether the animation of the select box is enabled.
     *
     * @return Indicates whether the animation of the select box is enabled.
     */
    public boolean isIndicatorAnimEnable() {
        return indicatorAnimEnable;
    }

    /**
     * At fraction 0, the selected transition equals the unselected color and the unselected
     * transition equals the selected color; at 1 they are swapped. Frames with a fraction above 1
     * keep the previous colors. Icon tints are computed only for tabs whose two icon colors are
     * both non-zero.
     */
    private void setEvaluateValue(@NonNull IndicatorState startState) {
        if (Float.compare(startState.fraction, 1) > 0) {
            return;
        }
        if (argbEvaluator == null) {
            return;
        }
        if (textUnselectColor != textSelectColor) {
            textSelectedTransition = (Integer) argbEvaluator.evaluate(startState.fraction, textUnselectColor, textSelectColor);
            textUnselectedTransition = (Integer) argbEvaluator.evaluate(startState.fraction, textSelectColor, textUnselectColor);
        }
        if (getSelectedIconColorAt(currentTab) != 0 && getUnselectedIconColorAt(currentTab) != 0) {
            iconSelectedTransition = (Integer) argbEvaluator
                .evaluate(startState.fraction, getUnselectedIconColorAt(currentTab), getSelectedIconColorAt(currentTab));
        }
        if (getSelectedIconColorAt(previousTab) != 0 && getUnselectedIconColorAt(previousTab) != 0) {
            iconUnselectedTransition = (Integer) argbEvaluator
                .evaluate(startState.fraction, getSelectedIconColorAt(previousTab), getUnselectedIconColorAt(previousTab));
        }
    }

    private void setFocusOffset(int focusOffset) {
        this.focusOffset = focusOffset;
    }

    /**
     * Runs before any child sees the event, so the press and drag handling here applies to the
     * whole row. Every branch still passes the event to the superclass, so children and their
     * click listeners keep working.
     */
    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent event) {
        if (event == null) {
            return false;
        }
        View currentView;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (pressUpAnimator != null && pressUpAnimator.isRunning()) {
                    pressUpAnimator.end();
                }
                currentView = getChildAt(currentTab);
                touchDownX = event.getX();
                if (currentView != null) {
                    // A down outside the selected tab turns drag switching off for this gesture.
                    // It is only reset to true on up or cancel, or by a drag switch.
                    if ((touchDownX > currentView.getRight()) || (touchDownX < currentView.getLeft())) {
                        touchInside = false;
                    }
                }
                focusScale = PRESSED_SCALE;
                // The press shrink starts only when the selector is enabled and the down lies
                // strictly inside the selected tab; a down exactly on an edge does not start it.
                if (selectorEnabled && currentView != null && (touchDownX < currentView.getRight() && touchDownX
                    > currentView.getLeft())) {
                    if (pressScaleAnimator != null) {
                        pressScaleAnimator.cancel();
                    }
                    pressDownAnimator = HwClickAnimationUtils.getActionDownAnimation(currentView, FOCUS_ANIM_TYPE);
                    pressDownAnimator.start();
                    startOffsetAnimation(NORMAL_SCALE, focusScale);
                    pressAnimating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (tabDraggable && selectorEnabled && touchInside) {
                    onDragMove(event);
                }
                return super.dispatchTouchEvent(event);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Maps the x position to a tab index. For example, with a width of 400 and 4 tabs,
                // x = 350 gives 3, and x = 400 gives 4, which is clamped to 3. The zero-width
                // check avoids dividing by zero.
                if (currentTab < 0 && getWidth() != 0) {
                    int temp = (int) (event.getX() * tabCount / getWidth());
                    if (temp >= tabCount) {
                        temp = tabCount - 1;
                    }
                    dragTab = temp;
                }
                // Re-enables drag switching for the next gesture before the release animations
                // run.
                touchInside = true;
                releaseTouch();
                break;
            default:
                return super.dispatchTouchEvent(event);
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Plays the release animation on the selected tab, and grows the indicator from its current
     * scale back to 1 only if this gesture started the shrink.
     */
    private void releaseTouch() {
        if (pressDownAnimator != null) {
            pressDownAnimator.cancel();
        }
        View currentView = getChildAt(currentTab);
        if (currentView != null) {
            pressUpAnimator = HwClickAnimationUtils.getActionUpAnimation(currentView, FOCUS_ANIM_TYPE);
            pressUpAnimator.start();
        }
        if (pressAnimating) {
            if (pressScaleAnimator != null) {
                pressScaleAnimator.cancel();
            }
            startOffsetAnimation(focusScale, NORMAL_SCALE);
        }
        pressAnimating = false;
    }

    /**
     * Acts only on tabs other than the selected one, whose touches go to dispatchTouchEvent's
     * press and drag handling instead. Returning true when a drag ended in a selection consumes
     * the up event, so the tab's click listener does not fire as well.
     */
    private void bindTabTouchListener(View tabView) {
        if (tabView == null) {
            return;
        }
        tabView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(@NonNull final View view, @NonNull final MotionEvent event) {
                Object tag = view.getTag();
                int temPosition = (tag instanceof Integer) ? (int) tag : INVALID_INDEX;
                if (temPosition != currentTab) {
                    if (handleTabTouch(view, event, temPosition)) {
                        return true;
                    }
                }
                return false;
            }
        });
        bindTabClickListener(tabView);
    }

    /**
     * When focus lands on the selected tab, the ring uses the attribute offset; when it lands on
     * another tab, the ring hugs the indicator bounds with no offset. Losing focus hides the ring.
     */
    private void bindTabFocusListener(int index, View tabView) {
        if (tabView == null) {
            return;
        }
        tabView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(@NonNull final View view, final boolean hasFocus) {
                Object tag = view.getTag();
                if (tag instanceof Integer) {
                    focusTabIndex = (int) tag;
                }
                if (hasFocus && focusTabIndex == currentTab) {
                    updateFocusRect();
                    setFocusOffset(focusOffsetAttr);
                    showFocusRing = true;
                } else if (hasFocus && index != currentTab) {
                    updateFocusRect();
                    setFocusOffset(0);
                    showFocusRing = true;
                } else {
                    showFocusRing = false;
                }
                invalidate();
            }
        });
    }

    /**
     * Full restyle of every tab: title color, typeface, icon resource and tint. Fake bold is
     * adjusted here only in the selected-only mode; the other modes keep what refreshTabViews set.
     */
    private void updateTabStates(int selectedIndex) {
        for (int i = 0; i < tabCount; ++i) {
            View tabView = getChildAt(i);
            boolean selected = i == selectedIndex;
            HwTextView tabTitle = (HwTextView) tabView.findViewById(R.id.tv_tab_title);
            tabTitle.setTextColor(selected ? textSelectColor : textUnselectColor);
            setTabTextBold(selected, tabTitle);
            ImageView tabIcon = (ImageView) tabView.findViewById(R.id.iv_tab_icon);
            if (tabIcon != null) {
                HwSelectorTab entity = tabs.get(i);
                tabIcon.setImageResource(selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon());
                if (tabIcon.getDrawable() != null && entity.getSelectedIconColor() != 0 && entity.getUnselectedIconColor() != 0) {
                    tintIcon(tabIcon, selected ? entity.getSelectedIconColor() : entity.getUnselectedIconColor());
                }
            }
            if (textBold == TEXT_BOLD_SELECTED) {
                TextPaint tp = tabTitle.getPaint();
                tp.setFakeBoldText(selected);
            }
        }
    }

    /**
     * Rebuilds the tab views from the current tab data.
     */
    public void notifyDataSetChanged() {
        // Rebuilds every child from tabs, choosing the layout by iconGravity, whose attribute
        // default is Gravity.START. Each child's tag is its index, which the listeners rely on.
        // currentTab is not reset, so the same index stays selected when it still exists.
        removeAllViews();
        tabCount = tabs.size();

        View tabView;
        for (int i = 0; i < tabCount; i++) {
            if (iconGravity == Gravity.START) {
                tabView = View.inflate(context, R.layout.layout_tab_left, null);
            } else if (iconGravity == Gravity.END) {
                tabView = View.inflate(context, R.layout.layout_tab_right, null);
            } else if (iconGravity == Gravity.BOTTOM) {
                tabView = View.inflate(context, R.layout.layout_tab_bottom, null);
            } else if (iconGravity == Gravity.TOP) {
                tabView = View.inflate(context, R.layout.layout_tab_top, null);
            } else {
                tabView = View.inflate(context, R.layout.layout_tab_text, null);
            }
            tabView.setTag(i);
            addTabView(i, tabView);
        }
        refreshTabViews();
        updateTabTextStyles(currentTab);
    }

    /**
     * A click on the selected tab during a slide is dropped. A click on another tab ends a running
     * press spring first, so the margins reach their final values before the indicator moves. The
     * listener hears onTabSelect or onTabReselect before setCurrentTab runs; for a reselect,
     * setCurrentTab returns early because the index is unchanged.
     */
    private void bindTabClickListener(View tabView) {
        tabView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(@NonNull View v) {
                Object property = v.getTag();
                int temPosition = (property instanceof Integer) ? (int) property : INVALID_INDEX;

                if (temPosition == currentTab && indicatorAnimator != null && indicatorAnimator.isRunning()) {
                    return;
                }
                if (pressScaleAnimator != null && pressScaleAnimator.isRunning() && temPosition != currentTab) {
                    pressScaleAnimator.end();
                }
                if (currentTab < 0) {
                    needsRefresh = true;
                }
                if (currentTab != temPosition) {
                    if (onTabSelectListener != null) {
                        onTabSelectListener.onTabSelect(temPosition);
                    }
                } else {
                    if (onTabSelectListener != null) {
                        onTabSelectListener.onTabReselect(temPosition);
                    }
                }
                Log.i(LOG_TAG, "executeClickEvent position = " + temPosition);
                setCurrentTab(temPosition);
                // When the row holds focus, the focus ring follows the clicked tab and uses the
                // selected-tab offset.
                if (hasFocus()) {
                    focusTabIndex = temPosition;
                    showFocusRing = true;
                    updateFocusRect();
                    setFocusOffset(focusOffsetAttr);
                    invalidate();
                }
            }
        });
    }

    /**
     * The loop stops at the first tab missing a container or title view, leaving later tabs
     * unchanged. The shared background and indicator alphas are set on every pass but always to
     * the same value. Title colors stay the same in both modes; only their alpha drops to 0.4 when
     * disabled.
     */
    private void setTabsEnabled(boolean isEnabled) {
        for (int i = 0; i < tabCount; ++i) {
            View tabView = getChildAt(i);
            View tabContainer = tabView.findViewById(R.id.hwselector_container);
            HwTextView tabTitle = (HwTextView) tabView.findViewById(R.id.tv_tab_title);
            if (tabContainer == null || tabTitle == null) {
                break;
            }
            if (isEnabled) {
                tabContainer.setEnabled(true);
                backgroundDrawable.setAlpha(OPAQUE_ALPHA);
                indicatorDrawable.setAlpha(OPAQUE_ALPHA);
                tabTitle.setTextColor(i == currentTab ? textSelectColor : textUnselectColor);
                tabTitle.setAlpha(NORMAL_SCALE);
            } else {
                tabContainer.setEnabled(false);
                backgroundDrawable.setAlpha(DISABLED_ALPHA);
                if (isNightMode()) {
                    indicatorDrawable.setAlpha(DISABLED_ALPHA);
                } else {
                    indicatorDrawable.setAlpha(DISABLED_ALPHA_LIGHT);
                }
                tabTitle.setTextColor(i == currentTab ? textSelectColor : textUnselectColor);
                tabTitle.setAlpha(0.4f);
            }
            invalidate();
        }
    }

    /**
     * The slide runs from the previous tab's edges to the current tab's edges. If the previous
     * child is missing, the indicator snaps on the next draw. Identical edges, such as two
     * zero-width children before layout, only trigger a redraw.
     */
    private void updateIndicatorAnimation() {
        View currentTabView = getChildAt(currentTab);
        if (currentTabView == null || !selectorEnabled) {
            return;
        }
        targetIndicator.left = (currentTabView.getLeft());
        targetIndicator.right = (currentTabView.getRight());
        View previousTabView = getChildAt(previousTab);
        if (previousTabView == null) {
            needsRefresh = true;
            invalidate();
            return;
        }
        startIndicator.left = (previousTabView.getLeft());
        startIndicator.right = (previousTabView.getRight());
        if (startIndicator.left == targetIndicator.left && startIndicator.right == targetIndicator.right) {
            invalidate();
        } else {
            // The start and target objects are mutated in place, so they are passed again to make
            // the animator read their new edges.
            indicatorAnimator.setObjectValues(startIndicator, targetIndicator);
            indicatorAnimator.setInterpolator(indicatorInterpolator);
            if (indicatorAnimDuration < 0) {
                indicatorAnimDuration = DEFAULT_ANIM_DURATION;
            }
            indicatorAnimator.setDuration(indicatorAnimDuration);
            indicatorAnimator.start();
        }
    }

    /**
     * Coordinates here are in the touched tab's own space. Down records the x and plays the press,
     * returning false so a plain tap can still click. Move records offsets and always returns
     * false. Up or cancel plays the release and reports whether a drag changed the selection.
     */
    private boolean handleTabTouch(@NonNull View currentView, @NonNull MotionEvent event, int temPosition) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressDownX.put(temPosition, (int) event.getX());
                pressDownAnimator = HwClickAnimationUtils.getActionDownAnimation(currentView, FOCUS_ANIM_TYPE);
                pressDownAnimator.start();
                touchPressed = true;
                return false;
            case MotionEvent.ACTION_MOVE:
                // moves that jump by half the tab width or more are not recorded
                boolean shouldFinishDrag = false;
                if (pressDownX.containsKey(temPosition)) {
                    int pressDown = pressDownX.get(temPosition);
                    int currentMove = (int) event.getX();
                    // The step is measured from the last accepted x, or from the down x before any
                    // move. For example, with a 200 px tab and a down at 50, a move to 140 steps
                    // 90 and is accepted with offset 90, while a later jump to 260 steps 120 and
                    // is ignored.
                    int offset = Math.abs(currentMove - (dragPositions.containsKey(temPosition) ? dragPositions.get(temPosition) : pressDown));
                    if (offset < (currentView.getWidth() / 2)) {
                        dragOffsets.put(temPosition, currentMove - pressDown);
                        dragPositions.put(temPosition, currentMove);
                        shouldFinishDrag = false;
                    }
                }
                return shouldFinishDrag;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressUpAnimator = HwClickAnimationUtils.getActionUpAnimation(currentView, FOCUS_ANIM_TYPE);
                pressUpAnimator.start();
                shouldFinishDrag = finishTouchDrag(currentView);
                touchPressed = false;
                return shouldFinishDrag;
            default:
                return false;
        }
    }

    /**
     * Each recorded offset beyond one sixth of the tab width moves the selection one tab. For
     * example, with a 180 px tab the threshold is 30: an offset of 45 selects currentTab + 1, -45
     * selects currentTab - 1, and -20 does nothing and returns false, letting the click go
     * through.
     */
    private boolean finishTouchDrag(@NonNull View currentView) {
        boolean shouldFinishDrag = false;
        if (!dragOffsets.isEmpty()) {
            for (int offset : dragOffsets.values()) {
                if (offset > (currentView.getWidth() / DRAG_THRESHOLD_DIVISOR)) {
                    shouldFinishDrag = true;
                    selectAdjacentTab(true);
                }
                if (offset + currentView.getWidth() / DRAG_THRESHOLD_DIVISOR < 0) {
                    shouldFinishDrag = true;
                    selectAdjacentTab(false);
                }
            }
        }
        // The maps are cleared whether or not a selection happened, so the next gesture starts
        // fresh.
        pressDownX.clear();
        dragOffsets.clear();
        dragPositions.clear();
        return shouldFinishDrag;
    }

    /**
     * The step is taken from the selected tab, not from the tab that was dragged: true gives
     * currentTab + 1 and false gives currentTab - 1. When nothing is selected, dragTab from
     * dispatchTouchEvent is used instead.
     */
    private void selectAdjacentTab(boolean isLeftSelected) {
        if (currentTab < 0) {
            needsRefresh = true;
            selectTab(dragTab);
        } else {
            selectTab(isLeftSelected ? currentTab + 1 : currentTab - 1);
        }
    }

    /**
     * Skipped once when onDragMove already switched tabs during this gesture; the flag is cleared
     * either way. Positions outside 0 to tabCount - 1, such as a step past either end, are
     * ignored.
     */
    private void selectTab(int temPosition) {
        if (!dragSelectHandled) {
            if (temPosition < 0 || temPosition >= tabCount) {
                return;
            }
            if (onTabSelectListener != null && temPosition >= 0) {
                onTabSelectListener.onTabSelect(temPosition);
            }
            setCurrentTab(temPosition);
        }
        dragSelectHandled = false;
    }

    /**
     * Snaps the indicator edges to the selected child without animation; a missing child leaves
     * the old edges.
     */
    private void updateIndicatorBounds() {
        View currentTabView = getChildAt(currentTab);
        if (currentTabView == null) {
            return;
        }
        float left = currentTabView.getLeft();
        float right = currentTabView.getRight();
        indicatorRect.left = (int) left;
        indicatorRect.right = (int) right;
    }

    /**
     * Reads attributes with their defaults. Height, corner radius, duration and tab width default
     * to -1, which later code resolves. Focus offset and stroke are read as plain integers and
     * treated as dp when drawn. The TypedArray is recycled at the end.
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HwSelector);
        indicatorColor = typedArray
            .getColor(R.styleable.HwSelector_hwIndicatorColor, ContextCompat.getColor(context, R.color.emui_accent));
        focusColor = typedArray
            .getColor(R.styleable.HwSelector_hwFocusColor, ContextCompat.getColor(context, R.color.emui_accent));
        focusOffsetAttr = typedArray.getInteger(R.styleable.HwSelector_hwFocusOffset, DEFAULT_FOCUS_OFFSET);
        focusStrokeWidth = typedArray.getInteger(R.styleable.HwSelector_hwFocusStroke, DEFAULT_FOCUS_STROKE);
        indicatorHeight = typedArray.getDimensionPixelSize(R.styleable.HwSelector_hwIndicatorHeight, INVALID_INDEX);
        indicatorCornerRadius = typedArray
            .getDimensionPixelSize(R.styleable.HwSelector_hwIndicatorCornerRadius, INVALID_INDEX);
        indicatorMarginLeft = typedArray.getDimensionPixelSize(R.styleable.HwSelector_hwIndicatorMarginLeft,
            getResources().getDimensionPixelSize(R.dimen.hwselector_indicator_margin));
        indicatorMarginTop = typedArray.getDimensionPixelSize(R.styleable.HwSelector_hwIndicatorMarginTop,
            getResources().getDimensionPixelSize(R.dimen.hwselector_indicator_margin));
        indicatorMarginRight = typedArray.getDimensionPixelSize(R.styleable.HwSelector_hwIndicatorMarginRight,
            getResources().getDimensionPixelSize(R.dimen.hwselector_indicator_margin));
        indicatorMarginBottom = typedArray.getDimensionPixelSize(R.styleable.HwSelector_hwIndicatorMarginBottom,
            getResources().getDimensionPixelSize(R.dimen.hwselector_indicator_margin));
        indicatorAnimEnable = typedArray.getBoolean(R.styleable.HwSelector_hwIndicatorAnimEnable, false);
        indicatorAnimDuration = typedArray.getInt(R.styleable.HwSelector_hwIndicatorAnimDuration, INVALID_INDEX);
        textSize = typedArray.getDimensionPixelSize(R.styleable.HwSelector_hwTextSize,
            getResources().getDimensionPixelSize(R.dimen.hwselector_text_size));
        minTextSize = typedArray.getInteger(R.styleable.HwSelector_hwMinTextSize, DEFAULT_MIN_TEXT_SIZE);
        textLines = typedArray.getInt(R.styleable.HwSelector_hwTextLines, DEFAULT_TEXT_LINES);
        textSelectColor = typedArray.getColor(R.styleable.HwSelector_hwTextSelectColor, ContextCompat
            .getColor(context, R.color.emui_focused_color_1_dark));
        textUnselectColor = typedArray.getColor(R.styleable.HwSelector_hwTextUnSelectColor, ContextCompat
            .getColor(context, R.color.emui_color_text_primary_dark));
        textBold = typedArray.getInt(R.styleable.HwSelector_hwTextBold, TEXT_BOLD_NONE);
        textAllCaps = typedArray.getBoolean(R.styleable.HwSelector_hwTextAllCaps, false);
        tabSpaceEqual = typedArray.getBoolean(R.styleable.HwSelector_hwTabSpaceEqual, true);
        tabWidth = typedArray.getDimensionPixelSize(R.styleable.HwSelector_hwTabWidth, INVALID_INDEX);
        tabPadding = typedArray.getDimensionPixelSize(R.styleable.HwSelector_hwTabPadding,
            getResources().getDimensionPixelSize(R.dimen.hwselector_tab_padding));
        iconVisible = typedArray.getBoolean(R.styleable.HwSelector_hwIconVisible, true);
        iconGravity = typedArray.getInt(R.styleable.HwSelector_hwIconGravity, Gravity.START);
        iconWidth = typedArray.getDimensionPixelSize(R.styleable.HwSelector_hwIconWidth,
            getResources().getDimensionPixelSize(R.dimen.hwselector_icon_width));
        iconHeight = typedArray.getDimensionPixelSize(R.styleable.HwSelector_hwIconHeight,
            getResources().getDimensionPixelSize(R.dimen.hwselector_icon_height));
        iconMargin = typedArray.getDimensionPixelSize(R.styleable.HwSelector_hwIconMargin,
            getResources().getDimensionPixelSize(R.dimen.hwselector_icon_margin));
        backgroundColor = typedArray.getColor(R.styleable.HwSelector_hwBackgroundColor, Color.TRANSPARENT);
        tabBackgroundRes = typedArray.getResourceId(R.styleable.HwSelector_hwBackgroundTab, R.drawable.hwselector_item_bg_dark);
        typedArray.recycle();
    }

    /**
     * Uses the same corner radius as the indicator and fills the area inside the padding. Its
     * bounds and color are recomputed only on a draw where needsRefresh is set.
     */
    private void drawBackground(@NonNull Canvas canvas) {
        if (backgroundDrawable != null) {
            if (needsRefresh) {
                backgroundDrawable.setColor(backgroundColor);
                backgroundDrawable.setCornerRadius(indicatorCornerRadius);
                backgroundDrawable
                    .setBounds(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            }
            backgroundDrawable.draw(canvas);
        }
    }

    /**
     * Returns 0, meaning "no tint", for an out-of-range position or a null entry.
     */
    private int getUnselectedIconColorAt(int position) {
        if (position >= 0 && position < tabCount) {
            HwSelectorTab tab = tabs.get(position);
            if (tab != null) {
                return tab.getUnselectedIconColor();
            }
        }
        return 0;
    }

    /**
     * Returns 0, meaning "no tint", for an out-of-range position or a null entry.
     */
    private int getSelectedIconColorAt(int position) {
        if (position >= 0 && position < tabCount) {
            HwSelectorTab tab = tabs.get(position);
            if (tab != null) {
                return tab.getSelectedIconColor();
            }
        }
        return 0;
    }

    /**
     * Horizontal edges come from indicatorRect plus paddingLeft and the left and right margins;
     * the top is marginTop, and the bottom is the view height minus marginBottom. For example,
     * with no padding, a child spanning 0 to 100 and margins of 4 gives bounds from 4 to 96. With
     * no selection, the bounds are empty.
     */
    private void drawIndicator(@NonNull Canvas canvas) {
        if (indicatorDrawable == null) {
            return;
        }
        if (currentTab >= 0) {
            indicatorDrawable.setColor(indicatorColor);
            indicatorDrawable
                .setBounds(getPaddingLeft() + (int) indicatorMarginLeft + indicatorRect.left, (int) indicatorMarginTop + indicatorRect.top,
                    getPaddingLeft() + indicatorRect.right - (int) indicatorMarginRight, getHeight() - (int) indicatorMarginBottom);
            indicatorDrawable.setCornerRadius(indicatorCornerRadius);
        } else {
            indicatorDrawable.setBounds(0, 0, 0, 0);
        }
        indicatorDrawable.draw(canvas);
    }

    /**
     * A null title hides the title view; otherwise the title is set single-line when textLines is
     * 1, and auto-sizing is configured. The icon starts with its unselected resource until
     * refreshTabViews sets the right one. Width comes from equal weights when tabSpaceEqual is set
     * and from wrap-content otherwise; a positive tabWidth overrides both.
     */
    private void addTabView(int position, View tabView) {
        if (tabView == null) {
            return;
        }
        HwSelectorTab entity = null;
        if (position < tabs.size()) {
            entity = tabs.get(position);
        }
        if (entity != null) {
            HwTextView tabTitle = (HwTextView) tabView.findViewById(R.id.tv_tab_title);
            if (entity.getTabTitle() == null) {
                tabTitle.setVisibility(View.GONE);
            } else {
                tabTitle.setText(entity.getTabTitle());
                if (textLines == 1) {
                    tabTitle.setSingleLine();
                }
                tabTitle.setAutoTextInfo(minTextSize, DEFAULT_TEXT_LINES, DRAG_DIRECTION_RIGHT);
            }
            ImageView tabIcon = (ImageView) tabView.findViewById(R.id.iv_tab_icon);
            if (tabIcon != null) {
                tabIcon.setImageResource(entity.getTabUnselectedIcon());
            }
        }
        bindTabTouchListener(tabView);
        bindTabFocusListener(position, tabView);
        LinearLayout.LayoutParams params = null;
        params = tabSpaceEqual ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f) :
            new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        if (Float.compare(tabWidth, 0f) > 0) {
            params = new LinearLayout.LayoutParams((int) tabWidth, LayoutParams.MATCH_PARENT);
        }
        addView(tabView, position, params);
    }

    /**
     * Only the horizontal edges of the focused child are copied; drawFocusRing derives the
     * vertical edges from the margins and the view height.
     */
    private void updateFocusRect() {
        View currentTabView = getChildAt(focusTabIndex);
        if (currentTabView == null) {
            return;
        }
        float left = currentTabView.getLeft();
        float right = currentTabView.getRight();
        focusRect.left = (int) left;
        focusRect.right = (int) right;
    }

    /**
     * Non-positive icon sizes fall back to wrap-content. The icon gets a margin only when the
     * title has text, placed on the side facing the title: START gets an end margin, END a start
     * margin, BOTTOM a top margin and TOP a bottom margin.
     */
    private void updateTabLayoutParams(ImageView tabIcon, HwTextView tabTitle) {
        if (tabIcon == null) {
            return;
        }
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams((iconWidth > 0 ? iconWidth : LayoutParams.WRAP_CONTENT),
            iconHeight > 0 ? iconHeight : LayoutParams.WRAP_CONTENT);
        int margin = TextUtils.isEmpty(tabTitle.getText()) ? 0 : iconMargin;
        switch (iconGravity) {
            case Gravity.START:
                iconLayoutParams.setMarginEnd(margin);
                break;
            case Gravity.END:
                iconLayoutParams.setMarginStart(margin);
                break;
            case Gravity.BOTTOM:
                iconLayoutParams.topMargin = margin;
                break;
            case Gravity.TOP:
                iconLayoutParams.bottomMargin = margin;
                break;
            default:
                break;
        }
        tabIcon.setLayoutParams(iconLayoutParams);
    }

    /**
     * Switches between the medium and regular font families named in string resources, both with
     * normal style.
     */
    private void setTabTextBold(boolean bold, HwTextView tabTextView) {
        if (bold) {
            tabTextView.setTypeface(
                Typeface.create(getResources().getString(R.string.emui_text_font_family_medium), Typeface.NORMAL));
        } else {
            tabTextView.setTypeface(
                Typeface.create(getResources().getString(R.string.emui_text_font_family_regular), Typeface.NORMAL));
        }
    }

    /**
     * Tints the icon's current drawable; icons without a drawable are left alone.
     */
    private void tintIcon(ImageView tabIcon, int color) {
        if (tabIcon != null && tabIcon.getDrawable() != null) {
            tabIcon.getDrawable().setTint(color);
        }
    }

    /**
     * The spring interpolator also supplies the duration. The selected tab is captured at start,
     * so a later selection change does not retarget a running spring. Each frame sets the margins
     * directly from the scale. For example, a 200 px tab at 0.95 gives 10 px on the left and
     * right, and a 32 px indicator height gives 1.6, truncated to 1 px, on the top and bottom.
     */
    private void startOffsetAnimation(float start, float end) {
        pressScaleAnimator = ValueAnimator.ofFloat(start, end);
        PhysicalInterpolatorBase interpolator = HwClickAnimationUtils.getSpringInterpolatorByType(start, end, FOCUS_ANIM_TYPE);
        pressScaleAnimator.setInterpolator(interpolator);
        pressScaleAnimator.setDuration((long) interpolator.getDuration());
        final View currentView = getChildAt(currentTab);
        pressScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                if (currentView != null) {
                    float scale = (float) animation.getAnimatedValue();
                    focusScale = scale;
                    float widthOffset = currentView.getWidth() * (NORMAL_SCALE - scale);
                    float heightOffset = indicatorHeight * (NORMAL_SCALE - scale);
                    indicatorMarginLeft = (int) widthOffset;
                    indicatorMarginRight = (int) widthOffset;
                    indicatorMarginTop = (int) heightOffset;
                    indicatorMarginBottom = (int) heightOffset;
                }
                invalidate();
            }
        });
        pressScaleAnimator.start();
    }

    /**
     * Switching is blocked while the selected tab's press spring runs and a non-selected tab is
     * held. Moving right needs an offset of at least one sixth of the width, and moving left needs
     * one below minus that amount; in both cases the finger must be strictly inside the neighbor.
     * With a 120 px tab, +20 is enough for the right but the left needs -21. Resetting touchDownX
     * lets a long drag move one tab at a time.
     */
    private void onDragMove(@NonNull MotionEvent event) {
        if (pressAnimating && touchPressed) {
            return;
        }
        if (currentTab < 0 || currentTab >= tabCount) {
            return;
        }
        View currentTabView = getChildAt(currentTab);
        if (currentTabView == null) {
            return;
        }
        View nextTabView = getChildAt(currentTab + 1);
        View previousTabView = getChildAt(currentTab - 1);
        int width = currentTabView.getWidth();
        float touchMoveX = event.getX();
        int moveOffset = (int) (touchMoveX - touchDownX);
        if (moveOffset >= (width / DRAG_THRESHOLD_DIVISOR) && nextTabView != null) {
            if (touchMoveX > nextTabView.getLeft() && touchMoveX < nextTabView.getRight()) {
                dragToTab(currentTab + 1);
                touchDownX = touchMoveX;
                animateTabSwap(currentTabView, nextTabView);
            }
        }
        if (moveOffset + width / DRAG_THRESHOLD_DIVISOR < 0 && previousTabView != null) {
            if (touchMoveX < previousTabView.getRight() && touchMoveX > previousTabView.getLeft()) {
                dragToTab(currentTab - 1);
                touchDownX = touchMoveX;
                animateTabSwap(currentTabView, previousTabView);
            }
        }
    }

    /**
     * Plays the release animation on the tab being left and the press animation on the tab being
     * entered, so the pressed look follows the finger.
     */
    private void animateTabSwap(View currentTabView, View targetTabView) {
        pressUpAnimator = HwClickAnimationUtils.getActionUpAnimation(currentTabView, FOCUS_ANIM_TYPE);
        pressUpAnimator.start();
        pressDownAnimator = HwClickAnimationUtils.getActionDownAnimation(targetTabView, FOCUS_ANIM_TYPE);
        pressDownAnimator.start();
    }

    /**
     * Notifies the listener, selects the tab, and sets dragSelectHandled so the selectTab reached
     * at the end of the gesture does not move the selection a second time.
     */
    private void dragToTab(int position) {
        Log.i(LOG_TAG, "doDragMove position = " + position);
        if (onTabSelectListener != null) {
            onTabSelectListener.onTabSelect(position);
        }
        setCurrentTab(position);
        touchInside = true;
        dragSelectHandled = true;
    }

    /**
     * Grows the indicator bounds by focusOffset dp on every side and enlarges the radius by the
     * same amount, so the ring's corners follow the indicator's. At density 2, an 8 dp offset is
     * 16 px. Nothing is drawn while the selector is disabled.
     */
    private void drawFocusRing(@NonNull Canvas canvas) {
        if (focusDrawable == null || canvas == null || !selectorEnabled) {
            return;
        }
        focusDrawable
            .setBounds(getPaddingLeft() + (int) indicatorMarginLeft + focusRect.left - dpToPx(focusOffset), (int) indicatorMarginTop - (
                dpToPx(focusOffset)), getPaddingLeft() + focusRect.right - (int) indicatorMarginRight + (dpToPx(focusOffset)),
                getHeight() - (int) indicatorMarginBottom + (dpToPx(focusOffset)));
        focusDrawable.setCornerRadius(indicatorCornerRadius + (dpToPx(focusOffset)));
        focusDrawable.setStroke(dpToPx(focusStrokeWidth), focusColor);
        focusDrawable.draw(canvas);
    }

    /**
     * Rounds half up for positive values; for example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
     * Negative values round toward zero: -1 dp at density 3 gives -2.
     */
    private int dpToPx(float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        int intValue = (int) (dp * scale + HALF);
        return intValue;
    }

    /**
     * Sets the listener registered of the {@code HwSelector} item is selected.
     */
    public abstract static class OnTabSelectListener {
        /**
         * Called back when an item under the {@code HwSelector} is selected.
         *
         * @param position Location of the selected object under the component.
         */
        public void onTabSelect(int position) {
        }

        /**
         * Called back when an object under the {@code HwSelector} is selected repeatedly.
         *
         * @param position Location of the selected object under the component.
         */
        public void onTabReselect(int position) {
        }

        /**
         * On animation end on tab select end.
         */
        public void onAnimationEnd() {
        }
    }

    /**
     * Interpolates both edges linearly, using the fraction the Bezier interpolator has already
     * shaped, and records the fraction for the color blend. For example, a start of 0 to 100, an
     * end of 100 to 200 and a fraction of 0.25 give 25 to 125.
     */
    private class IndicatorEvaluator implements TypeEvaluator<IndicatorState> {
        @Override
        public IndicatorState evaluate(float fraction, @NonNull final IndicatorState startValue, @NonNull final IndicatorState endValue) {
            float left = startValue.left + (endValue.left - startValue.left) * fraction;
            float right = startValue.right + (endValue.right - startValue.right) * fraction;
            IndicatorState state = new IndicatorState();
            state.left = left;
            state.right = right;
            state.fraction = fraction;
            return state;
        }
    }

    /**
     * One animation frame's indicator edges in child coordinates, plus the fraction that produced
     * them.
     */
    private class IndicatorState {
        private float left;
        private float right;
        private float fraction;
    }
}
