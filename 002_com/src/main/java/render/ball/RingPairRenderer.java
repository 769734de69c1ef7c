/*
 * Pairs two accent rings built from the same context and inputs: one fixed at time offset 0, and
 * one rotating with time offset 5. Size and draw calls are forwarded to both.
 */
package render.ball;

import android.content.Context;

import app.util2.CountTable;

public class RingPairRenderer {

    public AccentRingRenderer baseRing;

    public AccentRingRenderer rotatingRing;

    public RingPairRenderer(Context context, CountTable percent) {
        this.baseRing = new AccentRingRenderer(context, 0, false, percent);
        this.rotatingRing = new AccentRingRenderer(context, 5, true, percent);
    }

    public void setSize(int width, int height) {
        this.baseRing.setSize(width, height);
        this.rotatingRing.setSize(width, height);
    }

    public void draw(float[] mvpMatrix, float percent, float deg) {
        // The rotating ring is drawn first, so the base ring is blended over it.
        this.rotatingRing.draw(mvpMatrix, percent, deg);
        this.baseRing.draw(mvpMatrix, percent, deg);
    }
}
