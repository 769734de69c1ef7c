/*
 * Translate animation holding a start point and an offset of zero, with timing from BaseAnimation.
 */
package app.animation;

public class TranslateAnimation2 extends BaseAnimation {
    public float startX;
    public float startY;
    public float offset=0;
    public TranslateAnimation2(float startX, float startY) {
        this.startX = startX;
        this.startY = startY;
    }
}
