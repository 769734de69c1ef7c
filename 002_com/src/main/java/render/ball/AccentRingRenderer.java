/*
 * Draws a textured quad through an IdleCircleProgram whose shaders and inputs come from the
 * constructor. Construction uploads the vertices to a GPU buffer, builds the program, and points
 * an ImageModel at the program's attribute handles. Each draw uses the program, passes it the
 * matrix, the size from the last setSize call (null before any call), the percent and the angle,
 * and then draws the ImageModel quad.
 */
package render.ball;

import android.content.Context;
import android.opengl.GLES20;

import app.graphics.NativeFloatBuffer;
import app.util2.CountTable;
import app.util2.LogUtil;
import app.quamezo.gl.IdleCircleProgram;
import com.huawei.quamezo.R$raw;

public class AccentRingRenderer {

    /**
     * Four vertices of five floats each: x, y, z and then u, v.
     */
    public static final float[] VERTICES = {-1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 0.0f, 1.0f, -1.0f, 1.0f, 1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 0.0f, 1.0f};

    public int[] bufferIds = new int[1];

    public NativeFloatBuffer sizeBuffer;

    public ImageModel imageModel = new ImageModel();

    public IdleCircleProgram program;

    public AccentRingRenderer(Context context, int timeOffset, boolean rotating, CountTable percent) {
        initBuffers(context, VERTICES, percent);
        // These calls need the program, which initBuffers has just created.
        this.program.setTimeOffset(timeOffset);
        this.program.setRotating(rotating);
    }

    public final void initBuffers(Context context, float[] vertices, CountTable percent) {
        LogUtil.debug("AccentRing", "AccentRing");
        // GL calls here need a current GL context on the calling thread.
        GLES20.glGenBuffers(1, this.bufferIds, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bufferIds[0]);
        NativeFloatBuffer nativeFloatBuffer = new NativeFloatBuffer(vertices);
        // The byte size is the float count times 4.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, nativeFloatBuffer.getFloatBuffer().capacity() * 4, nativeFloatBuffer.getFloatBuffer(), GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        this.program = new IdleCircleProgram(context, R$raw.honor_idle_vert, R$raw.honor_idle_frag, percent);
        bindLocations(this.program);
    }

    public void draw(float[] mvpMatrix, float percent, float deg) {
        this.program.useProgram();
        this.program.draw(mvpMatrix, this.sizeBuffer, percent, deg);
        // The quad drawn is the ImageModel's own default buffer, read through the handles set in
        // bindLocations.
        this.imageModel.draw();
    }

    public void setSize(int width, int height) {
        float[] size = {(float) width, (float) height};
        // Width and height reach the shader as a two-float buffer, rebuilt on each call.
        this.sizeBuffer = new NativeFloatBuffer(size);
    }

    public final void bindLocations(IdleCircleProgram idleCircleProgram) {
        this.imageModel.setLocations(idleCircleProgram.getPositionHandle(), idleCircleProgram.getTexCoordHandle());
    }
}
