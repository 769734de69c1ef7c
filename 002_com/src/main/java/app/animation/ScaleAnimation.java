/*
 * Scale animation that records an origin point on top of BaseAnimation's timing state.
 */
package app.animation;

public class ScaleAnimation extends BaseAnimation {
    private float originX;
    private float originY;

    public ScaleAnimation(float originX, float originY, float scaleX, float scaleY, float scaleZ) {
        this.originX = originX;
        this.originY = originY;
    }
}
