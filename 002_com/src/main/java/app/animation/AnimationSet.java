/*
 * Groups child animations and gives the set a duration and end time taken from them, unless a
 * duration is set on the set itself. A bit-flag field records which properties were set directly
 * on the set, and whether any added child asks to be applied at start or end. shouldApplyStart and
 * shouldApplyEnd report that second kind of flag. addAnimation updates endTime and duration child
 * by child, so the result depends on whether setDuration came first. clone deep-copies the child
 * list.
 */
package app.animation;

import com.amap.api.maps.model.animation.Animation;

import java.util.ArrayList;

public class AnimationSet extends BaseAnimation {
    /**
     * Bits of flags: the first five mark properties set on the set itself, and the last two are
     * set once any added child needs start or end application.
     */
    private static final int PROPERTY_FILL_BEFORE_MASK=0x00000001;
    private static final int PROPERTY_FILL_AFTER_MASK =0x00000002;
    private static final int PROPERTY_REPEAT_MODE_MASK=0x00000004;
    private static final int PROPERTY_SHARE_INTERPOLATOR_MASK =0x00000010;
    private static final int PROPERTY_DURATION_MASK=0x00000020;
    private static final int PROPERTY_MORPH_MATRIX_MASK =0x00000040;
    private static final int PROPERTY_CHANGE_BOUNDS_MASK=0x00000080;

    /**
     * Absolute end of the set, kept as startTime plus duration by setDuration and addAnimation.
     */
    private long endTime;

    private int flags = 0;

    private boolean dirty;

    private ArrayList<BaseAnimation> children = new ArrayList<>();
    private AffineMatrix matrix2 = new AffineMatrix();

    /**
     * Unlike the base default of -1, a set always starts with a startDelay of 0.
     */
    public AnimationSet(boolean shareInterpolator) {
        setFlag(PROPERTY_SHARE_INTERPOLATOR_MASK, shareInterpolator);
        resetStartDelay();
    }

    private void setFlag(int mask, boolean value) {
        if (value) {
            this.flags |= mask;
        } else {
            this.flags &= ~mask;
        }
    }

    @Override
    public long getDuration() {
        ArrayList<BaseAnimation> animations = this.children;
        int size = animations.size();
        // An explicit duration wins. Otherwise the result is the longest child duration, ignoring
        // child start times, or 0 with no children; for example, children of 300 and 500 give 500.
        boolean durationSet = (this.flags & PROPERTY_DURATION_MASK) == PROPERTY_DURATION_MASK;
        long maxDuration = 0;
        if (durationSet) {
            return this.duration;
        }
        for (int i = 0; i < size; i++) {
            maxDuration = Math.max(maxDuration, (animations.get(i)).getDuration());
        }
        return maxDuration;
    }

    @Override
    public void setDuration(long durationMillis) {
        // The flag is set before super clamps a negative value to 0, and endTime is then rebuilt
        // from the current startTime.
        this.flags |= PROPERTY_DURATION_MASK;
        super.setDuration(durationMillis);
        this.endTime = this.startTime + this.duration;
    }

    @Override
    public void setFillBefore(boolean value) {
        // Marks the fill-before property as set on the set itself before storing the value.
        this.flags |= PROPERTY_FILL_BEFORE_MASK;
        super.setFillBefore(value);
    }

    @Override
    public void setFillAfter(boolean value) {
        this.flags |= PROPERTY_FILL_AFTER_MASK;
        super.setFillAfter(value);
    }

    @Override
    public void setRepeatMode(int mode) {
        this.flags |= PROPERTY_REPEAT_MODE_MASK;
        super.setRepeatMode(mode);
    }


    /**
     * Reads the wrapped glAnimation of the given animation, so that field must be non-null.
     */
    public void addAnimation(Animation animation) {
        this.children.add(animation.glAnimation);
        boolean durationSet = false;
        // These two flags are sticky: once any child needs end or start application they stay set,
        // even after clearAnimations.
        if (!((this.flags & PROPERTY_MORPH_MATRIX_MASK) == PROPERTY_MORPH_MATRIX_MASK) && animation.glAnimation.shouldApplyEnd()) {
            this.flags |= PROPERTY_MORPH_MATRIX_MASK;
        }
        if (!((this.flags & PROPERTY_CHANGE_BOUNDS_MASK) == PROPERTY_CHANGE_BOUNDS_MASK) && animation.glAnimation.shouldApplyStart()) {
            this.flags |= PROPERTY_CHANGE_BOUNDS_MASK;
        }
        if ((this.flags & PROPERTY_DURATION_MASK) == PROPERTY_DURATION_MASK) {
            durationSet = true;
        }
        // With an explicit duration, children never change it and only endTime is refreshed.
        if (durationSet) {
            this.endTime = this.startTime + this.duration;
        } else if (this.children.size() == 1) {
            this.duration = animation.glAnimation.getStartTime() + animation.glAnimation.getDuration();
            this.endTime = this.startTime + this.duration;
        } else {
            // Later children can only extend endTime. For example, with startTime 100, endTime 600
            // and a child ending at 800 within the set gives 900, and duration becomes 800.
            this.endTime = Math.max(this.endTime, this.startTime + animation.glAnimation.getStartTime() + animation.glAnimation.getDuration());
            this.duration = this.endTime - this.startTime;
        }
        this.dirty = true;
    }

    @Override
    public AnimationSet clone() throws CloneNotSupportedException {
        // super.clone copies the children reference, so the list is replaced and each child
        // cloned, or the two sets would share and mutate the same children.
        AnimationSet clone = (AnimationSet) super.clone();
        clone.matrix2 = new AffineMatrix();
        clone.children = new ArrayList<>();
        int size = this.children.size();
        ArrayList<BaseAnimation> animations = this.children;
        for (int i = 0; i < size; i++) {
            clone.children.add(animations.get(i).clone());
        }
        return clone;
    }

    private void resetStartDelay() {
        this.startDelay = 0;
    }

    @Override
    public boolean shouldApplyStart() {
        return (this.flags & PROPERTY_CHANGE_BOUNDS_MASK) == PROPERTY_CHANGE_BOUNDS_MASK;
    }

    @Override
    public boolean shouldApplyEnd() {
        return (this.flags & PROPERTY_MORPH_MATRIX_MASK) == PROPERTY_MORPH_MATRIX_MASK;
    }

    /**
     * Only the list is emptied; flags, duration and endTime keep their values.
     */
    public void clearAnimations() {
        this.children.clear();
    }
}
