/*
 * Holds the geometry of a row or column of indicator dots and answers position queries against it.
 * Callers set sizes, insets, spacing, count and direction, then call initHorizontalLayout or
 * initVerticalLayout. These fill per-dot tables of three positions and three bounds. The getters
 * then map a dot index (mirrored when reversed) and the selected index onto one stored value, and
 * return 0 when a table is missing or the index falls outside it. StateInterpolator rewrites the
 * inner and outer bounds and dot sizes of its output state each frame. copy() snapshots a state so
 * it can serve as an animation endpoint.
 */
package com.huawei.uikit.hwdotspageindicator.widget;

import android.graphics.RectF;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Dots layout state
 */
class DotLayoutState {
    private static final int MODE_NONE = 0;
    private static final int MODE_PRIMARY = 1;
    private static final int MODE_SECONDARY = 2;

    private static final int STATE_ZERO = 0;
    private static final int STATE_ONE = 1;
    private static final int STATE_TWO = 2;
    private static final float ZERO_OFFSET = 0f;
    private static final int INVALID_INDEX = -1;

    /**
     * Starts at -1, so no dot counts as selected until setSelectedIndex is called.
     */
    private int selectedIndex = INVALID_INDEX;
    private int dotSize;
    private int spacing;
    private boolean reversed;
    private int dotCount;
    private int contentWidth;
    private int contentHeight;
    /**
     * Per-dot animated values keyed by dot index. The map is created lazily by the first
     * putAnimatedValue, so every reader here allows null.
     */
    private ConcurrentHashMap<Integer, Float> animatedValues;
    private float radius;
    private float horizontalInset;
    private float verticalInset;
    private float dotWidth;
    private float dotHeight;
    private float spacingX;
    private float[] dotSizes;
    private int dotSpacing;
    private int secondarySpacing;
    private boolean interactive;
    /**
     * One row per dot with three entries. [0] is the dot's centre when it is the selected one. [1]
     * and [2] are where it sits when it lies before or after the selection, and these two swap
     * roles when reversed. initHorizontalLayout fills this table.
     */
    private float[][] horizontalPositions;
    /**
     * Same three-entry layout as horizontalPositions, for the vertical axis, filled by
     * initVerticalLayout.
     */
    private float[][] verticalPositions;
    /**
     * One row per dot: [0] is the start edge, [1] the end edge and [2] the centre of the dot's
     * slot. The start and end getters swap [0] and [1] when reversed.
     */
    private float[][] horizontalBounds;
    private float[][] verticalBounds;
    /**
     * Created eagerly, yet setOuterBounds and setOuterBoundsValues recreate it if it is null, and
     * copy() null-checks both sides.
     */
    private RectF outerBounds = new RectF();
    private RectF innerBounds = new RectF();
    private static final int VALUES_PER_POSITION = 3;
    private static final int VALUES_PER_BOUNDS = 3;
    private static final float HALF_FACTOR = 2.0f;
    private static final float TOLERANCE_DIVISOR = 8.0f;

    /**
     * Restores innerBounds before a single-edge setter writes to it; the getters instead fall back
     * to 0 when it is null.
     */
    private void ensureInnerBounds() {
        if (this.innerBounds == null) {
            this.innerBounds = new RectF();
        }
    }

    /**
     * Stores the caller's array itself, so later setSizeAt calls write into that same array.
     */
    public void setDotSizes(@NonNull float[] dotSizes) {
        this.dotSizes = dotSizes;
    }

    /**
     * Create a copy of the current layout state
     *
     * @return DotLayoutState
     */
    public DotLayoutState copy() {
        // Scalars and the inner and outer rectangles are copied by value. dotSizes and the four
        // position and bound tables are shared by reference, so setSizeAt on either state changes
        // both. dotSize, dotSpacing, interactive and the animated-value map are not carried over
        // and keep their defaults in the copy.
        DotLayoutState state = new DotLayoutState();
        state.setContentWidth(getContentWidth());
        state.setContentHeight(getContentHeight());
        state.setDotSizes(getDotSizes());
        state.setRadius(getRadius());
        state.setHorizontalInset(getHorizontalInset());
        state.setSpacingX(getSpacingX());
        state.setSelectedIndex(getSelectedIndex());
        state.setReversed(isReversed());
        state.setDotCount(getDotCount());
        state.setDotWidth(getDotWidth());
        state.setVerticalInset(getVerticalInset());
        state.setSecondarySpacing(getSecondarySpacing());
        state.setSpacing(getSpacing());
        state.setHorizontalPositions(getHorizontalPositions());
        state.setVerticalPositions(getVerticalPositions());
        state.setHorizontalBounds(getHorizontalBounds());
        state.setVerticalBounds(getVerticalBounds());
        state.setDotHeight(getDotHeight());
        // Copied field by field into the new state's own RectF, so later edits to this state's
        // rectangles do not move the copy.
        if (getOuterBounds() != null && state.getOuterBounds() != null) {
            state.getOuterBounds().left = getOuterBounds().left;
            state.getOuterBounds().top = getOuterBounds().top;
            state.getOuterBounds().right = getOuterBounds().right;
            state.getOuterBounds().bottom = getOuterBounds().bottom;
        }
        if (getInnerBounds() != null && state.getInnerBounds() != null) {
            state.getInnerBounds().left = getInnerBounds().left;
            state.getInnerBounds().top = getInnerBounds().top;
            state.getInnerBounds().right = getInnerBounds().right;
            state.getInnerBounds().bottom = getInnerBounds().bottom;
        }

        return state;
    }

    public void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    public float[] getDotSizes() {
        return dotSizes;
    }

    public void setVerticalInset(float verticalInset) {
        this.verticalInset = verticalInset;
    }

    public float getHorizontalInset() {
        return horizontalInset;
    }

    public float getVerticalInset() {
        return verticalInset;
    }

    public void setTop(float top) {
        ensureInnerBounds();
        this.innerBounds.top = top;
    }

    public void setDotWidth(float dotWidth) {
        this.dotWidth = dotWidth;
    }

    public void setDotHeight(float dotHeight) {
        this.dotHeight = dotHeight;
    }

    /**
     * Gets the X coordinate of the ending position
     *
     * @return ending position
     */
    public float getEndX() {
        // Logical end edge: the right side normally and the left side when reversed, or 0 if no
        // inner bounds exist.
        if (this.innerBounds != null) {
            return this.reversed ? this.innerBounds.left : this.innerBounds.right;
        } else {
            return ZERO_OFFSET;
        }
    }

    public void setSpacingX(float spacingX) {
        this.spacingX = spacingX;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setDotSpacing(int dotSpacing) {
        this.dotSpacing = dotSpacing;
    }

    public void setDotSize(int dotSize) {
        this.dotSize = dotSize;
    }

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    /**
     * Non-positive counts are ignored and the previous count is kept, so dotCount stays 0 only if
     * no positive value was ever set.
     */
    public void setDotCount(int count) {
        if (count > 0) {
            this.dotCount = count;
        }
    }

    public RectF getOuterBounds() {
        return outerBounds;
    }

    public int getDotSpacing() {
        return dotSpacing;
    }

    public int getDotSize() {
        return dotSize;
    }

    /**
     * Mirrors a logical index when reversed; for example, with 5 dots target 1 maps to stored row
     * 3.
     */
    private int resolveIndex(int target) {
        return this.reversed ? this.dotCount - 1 - target : target;
    }

    /**
     * Keeps the given RectF itself, unlike setOuterBounds, which copies its values.
     */
    public void setInnerBounds(@NonNull RectF innerBounds) {
        this.innerBounds = innerBounds;
    }

    public float getRadius() {
        return radius;
    }

    public void setHorizontalInset(float horizontalInset) {
        this.horizontalInset = horizontalInset;
    }

    public float[][] getHorizontalPositions() {
        return horizontalPositions;
    }

    /**
     * Takes the logical end edge. It writes innerBounds.right normally and innerBounds.left when
     * reversed, matching getEndX.
     */
    public void setLeft(float left) {
        ensureInnerBounds();
        if (this.reversed) {
            this.innerBounds.left = left;
        } else {
            this.innerBounds.right = left;
        }
    }

    /**
     * Takes the logical start edge. It writes innerBounds.left normally and innerBounds.right when
     * reversed, matching getStartX.
     */
    public void setRight(float right) {
        ensureInnerBounds();
        if (this.reversed) {
            this.innerBounds.right = right;
        } else {
            this.innerBounds.left = right;
        }
    }

    public float[][] getVerticalBounds() {
        return verticalBounds;
    }

    public float getBottom() {
        if (this.innerBounds != null) {
            return this.innerBounds.bottom;
        } else {
            return ZERO_OFFSET;
        }
    }

    public RectF getInnerBounds() {
        return innerBounds;
    }

    /**
     * Get the X coordinate of the start position
     *
     * @return start position X coordinate
     */
    public float getStartX() {
        if (this.innerBounds != null) {
            return this.reversed ? this.innerBounds.right : this.innerBounds.left;
        } else {
            return ZERO_OFFSET;
        }
    }

    public float getTop() {
        if (this.innerBounds != null) {
            return this.innerBounds.top;
        } else {
            return ZERO_OFFSET;
        }
    }

    public float getDotWidth() {
        return dotWidth;
    }

    public float getDotHeight() {
        return dotHeight;
    }

    public float[][] getHorizontalBounds() {
        return horizontalBounds;
    }

    public int getSpacing() {
        return spacing;
    }

    public void setSecondarySpacing(int secondarySpacing) {
        this.secondarySpacing = secondarySpacing;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Arguments are logical start and end: left goes through setRight to the start edge, and right
     * goes through setLeft to the end edge. With reversed set, setBounds(10, 0, 50, 8) stores
     * innerBounds.right = 10 and innerBounds.left = 50.
     */
    public void setBounds(float left, float top, float right, float bottom) {
        setRight(left);
        setTop(top);
        setLeft(right);
        setBottom(bottom);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setHorizontalBounds(float[][] horizontalBounds) {
        this.horizontalBounds = horizontalBounds;
    }

    /**
     * Gives the same result as getPositionsFor: one entry per dot, each picked by
     * getHorizontalPositionFor or getVerticalPositionFor against the given selected index.
     */
    public float[] computeDotPositions(boolean isPrimary, final int index) {
        int count = this.dotCount;
        float[] positions = new float[count];
        for (int i = 0; i < count; i++) {
            positions[i] = isPrimary
                ? getHorizontalPositionFor(i, index) : getVerticalPositionFor(i, index);
        }
        return positions;
    }

    public float[][] getVerticalPositions() {
        return verticalPositions;
    }

    public float getVerticalBoundStart(int target) {
        int index = resolveIndex(target);
        if (isOutOfRange(verticalBounds, index)) {
            return ZERO_OFFSET;
        }
        // Reversed layouts read the end edge [1] as the start, since start means the side the
        // sequence begins from.
        return this.verticalBounds[index][this.reversed ? STATE_ONE : STATE_ZERO];
    }

    public void setBottom(float bottom) {
        ensureInnerBounds();
        this.innerBounds.bottom = bottom;
    }

    /**
     * Does nothing before the first putAnimatedValue has created the map.
     */
    public void removeAnimatedValue(int index) {
        if (this.animatedValues != null) {
            this.animatedValues.remove(index);
        }
    }

    public void setVerticalBounds(float[][] verticalBounds) {
        this.verticalBounds = verticalBounds;
    }

    public float getHorizontalBoundCenter(int target) {
        int index = resolveIndex(target);
        if (isOutOfRange(horizontalBounds, index)) {
            return ZERO_OFFSET;
        }
        // The centre entry [2] does not depend on direction, so only the row index is mirrored.
        return this.horizontalBounds[index][STATE_TWO];
    }

    public float getVerticalBoundEnd(int target) {
        int index = resolveIndex(target);
        if (isOutOfRange(verticalBounds, index)) {
            return ZERO_OFFSET;
        }
        return this.verticalBounds[index][!this.reversed ? STATE_ONE : STATE_ZERO];
    }

    /**
     * Gets the horizontal layout position
     *
     * @param selectedIndex currently selected page index
     * @return float[]
     */
    public float[] getHorizontalPositionsFor(final int selectedIndex) {
        // The array has one slot per dot, and its length follows dotCount rather than the length
        // of the position table.
        int count = this.dotCount;
        float[] dotOffsets = new float[this.dotCount];

        for (int i = 0; i < count; i++) {
            dotOffsets[i] = getHorizontalPositionFor(i, selectedIndex);
        }

        return dotOffsets;
    }

    public float getVerticalPosition(int target) {
        int index = resolveIndex(target);
        if (isOutOfRange(verticalPositions, index)) {
            return ZERO_OFFSET;
        }
        // Returns the before-selection entry [1] normally and entry [2] when reversed.
        return this.verticalPositions[index][this.reversed ? STATE_TWO : STATE_ONE];
    }

    /**
     * Gets the vertical layout position
     *
     * @param selectedIndex currently selected page index
     * @return float[]
     */
    public float[] getVerticalPositionsFor(final int selectedIndex) {
        int count = this.dotCount;
        float[] dotPositions = new float[count];

        for (int i = 0; i < count; i++) {
            dotPositions[i] = getVerticalPositionFor(i, selectedIndex);
        }

        return dotPositions;
    }

    public float getVerticalBoundCenter(int target) {
        int index = resolveIndex(target);
        if (isOutOfRange(verticalBounds, index)) {
            return ZERO_OFFSET;
        }
        return this.verticalBounds[index][STATE_TWO];
    }

    public float getHorizontalBoundStart(int target) {
        int index = resolveIndex(target);
        if (isOutOfRange(horizontalBounds, index)) {
            return ZERO_OFFSET;
        }
        return this.horizontalBounds[index][this.reversed ? STATE_ONE : STATE_ZERO];
    }

    public void setHorizontalPositions(float[][] horizontalPositions) {
        this.horizontalPositions = horizontalPositions;
    }

    public float getBoundStart(boolean isPrimary, int target) {
        return isPrimary ? getHorizontalBoundStart(target) : getVerticalBoundStart(target);
    }

    public float getHorizontalBoundEnd(int target) {
        int index = resolveIndex(target);
        if (isOutOfRange(horizontalBounds, index)) {
            return ZERO_OFFSET;
        }
        return this.horizontalBounds[index][!this.reversed ? STATE_ONE : STATE_ZERO];
    }

    public float getBoundEnd(boolean isPrimary, int target) {
        return isPrimary ? getHorizontalBoundEnd(target) : getVerticalBoundEnd(target);
    }

    public float getBoundCenter(boolean isPrimary, int target) {
        return isPrimary ? getHorizontalBoundCenter(target) : getVerticalBoundCenter(target);
    }

    /**
     * Creates the map on first use. Writing the same dot index again replaces its earlier value.
     */
    public void putAnimatedValue(int target, float value) {
        if (this.animatedValues == null) {
            this.animatedValues = new ConcurrentHashMap<>();
        }
        this.animatedValues.put(target, value);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public ConcurrentHashMap<Integer, Float> getAnimatedValues() {
        return animatedValues;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void clearAnimatedValues() {
        if (this.animatedValues != null) {
            this.animatedValues.clear();
        }
    }

    /**
     * Initialize the horizontal layout
     *
     * @param layoutStart Start position of content layout
     */
    public void initHorizontalLayout(float layoutStart) {
        // init the center point X.
        this.horizontalPositions = new float[this.dotCount][VALUES_PER_POSITION];
        this.horizontalBounds = new float[this.dotCount][VALUES_PER_BOUNDS];
        // Dot 0's slot spans layoutStart to layoutStart + dotWidth, with its centre midway. Each
        // later row is built from this row. This requires a dotCount of at least one: with zero,
        // the writes to row 0 throw ArrayIndexOutOfBoundsException.
        this.horizontalBounds[STATE_ZERO][STATE_ZERO] = layoutStart;
        this.horizontalBounds[STATE_ZERO][STATE_ONE] = layoutStart + this.dotWidth;
        this.horizontalBounds[STATE_ZERO][STATE_TWO] =
            (this.horizontalBounds[STATE_ZERO][STATE_ZERO] + this.horizontalBounds[STATE_ZERO][STATE_ONE]) / HALF_FACTOR;
        // The before-selection position of dot 0 is its start plus one inset. Its selected and
        // after-selection positions both equal the slot centre.
        this.horizontalPositions[STATE_ZERO][STATE_ONE] = layoutStart + this.horizontalInset;
        this.horizontalPositions[STATE_ZERO][STATE_ZERO] = layoutStart + this.dotWidth / HALF_FACTOR;
        this.horizontalPositions[STATE_ZERO][STATE_TWO] = this.horizontalPositions[STATE_ZERO][STATE_ZERO];

        // Neighbouring slots are one spacing plus twice the horizontal inset apart. Example:
        // layoutStart 0, dotWidth 20, horizontalInset 4, spacing 10 and three dots give a step of
        // 18. The bounds rows are {0,20,10}, {18,38,28}, {36,56,46}, and the position rows are
        // {10,4,10}, {28,22,34}, {46,46,52}.
        float inset = this.horizontalInset * HALF_FACTOR;
        for (int i = STATE_ONE; i < this.dotCount; i++) {
            this.horizontalBounds[i][STATE_ZERO] =
                    this.horizontalBounds[i - 1][STATE_ZERO] + this.spacing + inset;
            this.horizontalBounds[i][STATE_ONE] =
                    this.horizontalBounds[i - 1][STATE_ONE] + this.spacing + inset;
            this.horizontalBounds[i][STATE_TWO] =
                    this.horizontalBounds[i - 1][STATE_TWO] + this.spacing + inset;

            this.horizontalPositions[i][STATE_ONE] =
                    this.horizontalPositions[i - 1][STATE_ONE] + this.spacing + inset;
            // Computed directly rather than from the previous row, it always equals the slot
            // centre stored in horizontalBounds[i][2].
            this.horizontalPositions[i][STATE_ZERO] =
                    layoutStart + this.spacing * i + i * inset + this.dotWidth / HALF_FACTOR;
            // After-selection position: for dot 1 this is layoutStart + spacing + dotWidth +
            // horizontalInset, and each later dot adds one spacing plus one doubled inset.
            this.horizontalPositions[i][STATE_TWO] =
                    layoutStart + this.spacing * i + this.dotWidth + this.horizontalInset + (i - 1) * inset;

            // The last dot has no later neighbour, so its before-selection position collapses to
            // its centre.
            if (i == this.dotCount - 1) {
                this.horizontalPositions[i][STATE_ONE] = this.horizontalPositions[i][STATE_ZERO];
            }
        }
    }

    /**
     * Shared guard: a missing table or an index outside it makes the caller return 0 instead of
     * throwing.
     */
    private boolean isOutOfRange(float[][] bounds, int index) {
        return bounds == null || index < 0 || index >= bounds.length;
    }

    /**
     * Sets the outer boundary
     *
     * @param outerBounds outer boundary of the dots
     */
    public void setOuterBounds(RectF outerBounds) {
        // Null is ignored. Otherwise the four edges are copied, so the caller's RectF is not
        // retained.
        if (outerBounds == null) {
            return;
        }
        if (this.outerBounds == null) {
            this.outerBounds = new RectF();
        }
        this.outerBounds.left = outerBounds.left;
        this.outerBounds.top = outerBounds.top;
        this.outerBounds.right = outerBounds.right;
        this.outerBounds.bottom = outerBounds.bottom;
    }

    public void setOuterBoundsValues(float left, float top, float right, float bottom) {
        if (this.outerBounds == null) {
            this.outerBounds = new RectF();
        }
        this.outerBounds.left = left;
        this.outerBounds.top = top;
        this.outerBounds.right = right;
        this.outerBounds.bottom = bottom;
    }

    public float[] getPositionsFor(boolean isPrimary, int selectedIndex) {
        return isPrimary ? getHorizontalPositionsFor(selectedIndex) : getVerticalPositionsFor(selectedIndex);
    }

    /**
     * Compares the logical target with the selected index, while the table row comes from the
     * mirrored index. Example, not reversed, with selected 1: dot 0 reads [1], dot 1 reads [0] and
     * dot 2 reads [2]. When reversed, the [1] and [2] choices swap.
     */
    public float getHorizontalPositionFor(int target, int selectedIndex) {
        int index = resolveIndex(target);
        if (isOutOfRange(horizontalPositions, index)) {
            return ZERO_OFFSET;
        }
        if (target > selectedIndex) {
            return this.horizontalPositions[index][!this.reversed ? STATE_TWO : STATE_ONE];
        } else if (target < selectedIndex) {
            return this.horizontalPositions[index][this.reversed ? STATE_TWO : STATE_ONE];
        } else {
            return this.horizontalPositions[index][STATE_ZERO];
        }
    }

    /**
     * Out-of-range targets and a missing array are ignored. The index is used as given, without
     * mirroring.
     */
    public void setSizeAt(int target, float size) {
        if (this.dotSizes != null && target >= 0 && target < this.dotSizes.length) {
            this.dotSizes[target] = size;
        }
    }

    /**
     * Returns the selected-dot centre [0], which is the same in both directions.
     */
    public float getVerticalPositionStart(int target) {
        int index = resolveIndex(target);
        if (isOutOfRange(verticalPositions, index)) {
            return ZERO_OFFSET;
        }
        return this.verticalPositions[index][STATE_ZERO];
    }

    public void setVerticalPositions(float[][] verticalPositions) {
        this.verticalPositions = verticalPositions;
    }

    /**
     * Horizontal takes half the width minus the full inset, while vertical halves the difference.
     * For example, dotWidth 20 with inset 4 gives 6, and dotHeight 20 with verticalInset 4 gives
     * 8.
     */
    public float getCenterOffset(boolean isPrimary) {
        return isPrimary ? this.dotWidth / HALF_FACTOR - this.horizontalInset
            : (this.dotHeight - this.verticalInset) / HALF_FACTOR;
    }

    /**
     * Initialize the vertical layout
     *
     * @param layoutStart Start position of content layout
     */
    public void initVerticalLayout(float layoutStart) {
        // init the center point Y.
        this.verticalPositions = new float[this.dotCount][VALUES_PER_POSITION];
        this.verticalBounds = new float[this.dotCount][VALUES_PER_BOUNDS];
        this.verticalBounds[STATE_ZERO][STATE_ZERO] = layoutStart;
        this.verticalBounds[STATE_ZERO][STATE_ONE] = layoutStart + this.dotHeight;
        this.verticalBounds[STATE_ZERO][STATE_TWO] = this.verticalBounds[STATE_ZERO][STATE_ZERO] + this.dotHeight / 2f;
        // Dot 0's before-selection position adds half the vertical inset, whereas the horizontal
        // layout adds a full inset.
        this.verticalPositions[STATE_ZERO][STATE_ONE] = layoutStart + this.verticalInset / 2f;
        this.verticalPositions[STATE_ZERO][STATE_ZERO] = layoutStart + this.dotHeight / HALF_FACTOR;
        this.verticalPositions[STATE_ZERO][STATE_TWO] = this.verticalPositions[STATE_ZERO][STATE_ZERO];

        // Vertical slots step by secondarySpacing plus one vertical inset, not twice the inset as
        // horizontally. Example: layoutStart 0, dotHeight 10, verticalInset 2 and secondarySpacing
        // 6 give a step of 8 and centres 5, 13 and 21.
        for (int i = 1; i < this.dotCount; i++) {
            this.verticalBounds[i][STATE_ZERO] =
                this.verticalBounds[i - 1][STATE_ZERO] + this.secondarySpacing + this.verticalInset;

            this.verticalBounds[i][STATE_ONE] =
                this.verticalBounds[i - 1][STATE_ONE] + this.secondarySpacing + this.verticalInset;

            this.verticalBounds[i][STATE_TWO] =
                this.verticalBounds[i - 1][STATE_TWO] + this.secondarySpacing + this.verticalInset;

            this.verticalPositions[i][STATE_ONE] = this.verticalPositions[i - 1][STATE_ONE]
                + this.secondarySpacing + this.verticalInset;

            this.verticalPositions[i][STATE_ZERO] = layoutStart + this.secondarySpacing * i
                + i * this.verticalInset + this.dotHeight / HALF_FACTOR;

            // After-selection position: for dot 1 this is layoutStart + secondarySpacing +
            // dotHeight + verticalInset / 2, which is 17 in the example above, and it grows by one
            // step for each later dot.
            this.verticalPositions[i][STATE_TWO] = layoutStart + this.secondarySpacing * i
                + this.dotHeight + this.verticalInset / HALF_FACTOR + (i - 1) * this.verticalInset;
            if (i == this.dotCount - 1) {
                this.verticalPositions[i][STATE_ONE] = this.verticalPositions[i][STATE_ZERO];
            }
        }
    }

    /**
     * Tells whether a position array agrees with the stored layout for the given selection, within
     * one unit per dot.
     */
    public boolean matchesPositions(boolean isPrimary, int selectedIndex, float[] positions) {
        // Missing tables, a null array or a length different from dotCount all count as a match,
        // so false comes only from an actual per-dot gap. Both tables must exist even when only
        // one axis is queried.
        if (this.horizontalPositions == null || this.verticalPositions == null || positions == null) {
            return true;
        }
        if (positions.length != this.dotCount) {
            return true;
        }
        for (int i = 0; i < this.dotCount; i++) {
            // The selected dot itself is not checked.
            if (selectedIndex == i) {
                continue;
            }
            float expected = isPrimary ? getHorizontalPositionFor(i, selectedIndex)
                : getVerticalPositionFor(i, selectedIndex);
            float factor = Math.abs(expected - positions[i]);
            // A difference of exactly 1.0 still passes; only a gap above 1.0 fails.
            if (factor > 1.0f) {
                return false;
            }
        }
        return true;
    }

    public float getVerticalPositionFor(int target, int selectedIndex) {
        int index = resolveIndex(target);
        if (isOutOfRange(verticalPositions, index)) {
            return ZERO_OFFSET;
        }
        if (target > selectedIndex) {
            return this.verticalPositions[index][!this.reversed ? STATE_TWO : STATE_ONE];
        } else if (target < selectedIndex) {
            return this.verticalPositions[index][this.reversed ? STATE_TWO : STATE_ONE];
        } else {
            return this.verticalPositions[index][STATE_ZERO];
        }
    }

    /**
     * Returns the after-selection entry [2] normally and entry [1] when reversed, the opposite
     * pick to getVerticalPosition.
     */
    public float getVerticalPositionEnd(int target) {
        int index = resolveIndex(target);
        if (isOutOfRange(verticalPositions, index)) {
            return ZERO_OFFSET;
        }
        return this.verticalPositions[index][this.reversed ? STATE_ONE : STATE_TWO];
    }

    /**
     *  Quick identification
     *  @param isPrimary dot location
     *  @param selectedIndex Selected index
     *  @param x position compared with the start bound
     *  @param y position compared with the end bound
     *  @return whether both positions are within an eighth of the bound range
     */
    public boolean isNearPosition(boolean isPrimary, int selectedIndex, float x, float y) {
        // Compares x with the selected dot's start edge and y with its end edge. Example: start 10
        // and end 50 give a tolerance of 40 / 8 = 5, so x 12 and y 47 pass. x 15 fails because the
        // test is strictly less than.
        float left = getBoundStart(isPrimary, selectedIndex);
        float right = getBoundEnd(isPrimary, selectedIndex);
        float distanceX = Math.abs(left - x);
        float distanceY = Math.abs(right - y);
        float range = Math.abs(right - left);
        float tolerance = range / TOLERANCE_DIVISOR;

        boolean near = Float.compare(distanceX, tolerance) < 0;
        boolean enough = Float.compare(distanceY, tolerance) < 0;
        return near && enough;
    }

    public boolean isInteractive() {
        return this.interactive;
    }

    public boolean isReversed() {
        return this.reversed;
    }

    /**
     * True when the map was never created or holds no entries.
     */
    public boolean isAnimatedValuesEmpty() {
        return this.animatedValues == null || this.animatedValues.size() == 0;
    }

    public int getContentHeight() {
        return contentHeight;
    }

    public int getContentWidth() {
        return contentWidth;
    }

    public int getDotCount() {
        return dotCount;
    }

    public float getSpacingX() {
        return spacingX;
    }

    public int getSecondarySpacing() {
        return secondarySpacing;
    }
}
