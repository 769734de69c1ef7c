/*
 * Draws one colored circle layer as a quad whose texture coordinates come from two GPU buffers.
 * The constructor picks the quad and mask vertices by color and uploads them. bindLocations copies
 * the program's attribute handles, and draw binds both buffers to those handles and renders a
 * four-vertex fan with premultiplied-alpha blending and no depth writes.
 */
package render.ball;

import android.opengl.GLES20;

import app.graphics.NativeFloatBuffer;
import app.util2.LogUtil;
import app.quamezo.gl.MaskedIdleProgram;
import com.huawei.voiceball.util.ShaderUtil;

public class IdleCircleRenderer {

    /**
     * The three color quads differ only in z: blue -1e-6, purple 0 and yellow 1e-6. This places
     * the layers at slightly different depths.
     */
    public static float[] blueVertices = {-1.0f, 1.0f, -1.0E-6f, 0.0f, 0.0f, 1.0f, 1.0f, -1.0E-6f, 1.0f, 0.0f, 1.0f, -1.0f, -1.0E-6f, 1.0f, 1.0f, -1.0f, -1.0f, -1.0E-6f, 0.0f, 1.0f};

    public static float[] purpleVertices = {-1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 1.0f, -1.0f, -1.0f, 0.0f, 0.0f, 1.0f};

    public static float[] yellowVertices = {-1.0f, 1.0f, 1.0E-6f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0E-6f, 1.0f, 0.0f, 1.0f, -1.0f, 1.0E-6f, 1.0f, 1.0f, -1.0f, -1.0f, 1.0E-6f, 0.0f, 1.0f};

    public int[] bufferIds = new int[2];

    public int positionHandle;

    public int texCoordHandle;

    public int maskTexCoordHandle;

    public IdleCircleRenderer(ShaderUtil.BallColor color) {
        LogUtil.debug("IdleCircle", "IdleCircle");
        NativeFloatBuffer vertexBuffer = null;
        NativeFloatBuffer maskBuffer = null;
        // Each color also gets its own mask inset and mask z.
        switch (color) {
            case BLUE:
                vertexBuffer = new NativeFloatBuffer(blueVertices);
                maskBuffer = new NativeFloatBuffer(buildMaskVertices(0.1f, 0.1f, 2.0E-6f));
                break;
            case YELLOW:
                vertexBuffer = new NativeFloatBuffer(yellowVertices);
                maskBuffer = new NativeFloatBuffer(buildMaskVertices(0.0f, 0.0f, 4.0E-6f));
                break;
            case PURPLE:
                vertexBuffer = new NativeFloatBuffer(purpleVertices);
                maskBuffer = new NativeFloatBuffer(buildMaskVertices(0.1f, 0.1f, 3.0E-6f));
                break;
        }
        // Buffers are created only when one of the color cases matched. Otherwise bufferIds stay 0
        // and draw binds no buffer.
        if (vertexBuffer != null && maskBuffer != null) {
            GLES20.glGenBuffers(2, this.bufferIds, 0);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bufferIds[0]);
            // The byte size is the float count times 4.
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.getFloatBuffer().capacity() * 4, vertexBuffer.getFloatBuffer(), GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bufferIds[1]);
            GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, maskBuffer.getFloatBuffer().capacity() * 4, maskBuffer.getFloatBuffer(), GLES20.GL_STATIC_DRAW);
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        }
    }

    public void draw() {
        GLES20.glEnable(GLES20.GL_BLEND);
        // A source factor of GL_ONE expects colors already multiplied by alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // Depth writes are off, so this translucent quad does not block quads drawn after it.
        GLES20.glDepthMask(false);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bufferIds[0]);
        // A 20-byte stride is five floats. Position is the first three floats, and u, v start at
        // byte 12.
        GLES20.glVertexAttribPointer(this.positionHandle, 3, GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, 20, 12);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bufferIds[1]);
        // Mask coordinates come from the second buffer with the same layout, u, v at byte 12.
        GLES20.glVertexAttribPointer(this.maskTexCoordHandle, 2, GLES20.GL_FLOAT, false, 20, 12);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        GLES20.glEnableVertexAttribArray(this.texCoordHandle);
        GLES20.glEnableVertexAttribArray(this.maskTexCoordHandle);
        // Four vertices as a fan make the quad's two triangles.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionHandle);
        GLES20.glDisableVertexAttribArray(this.texCoordHandle);
        GLES20.glDisableVertexAttribArray(this.maskTexCoordHandle);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // Restores depth writes and blending so later draws start from the default state.
        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Handles are copied only for a non-null program; until then all three stay 0.
     */
    public void bindLocations(MaskedIdleProgram maskedIdleProgram) {
        if (maskedIdleProgram != null) {
            this.positionHandle = maskedIdleProgram.getPositionHandle();
            this.texCoordHandle = maskedIdleProgram.getTexCoordHandle();
            this.maskTexCoordHandle = maskedIdleProgram.getMaskTexCoordHandle();
        }
    }

    // Interleaved quad (x, y, z, u, v per vertex) with inset texture coordinates.
    public final float[] buildMaskVertices(float x0, float y0, float z) {
        // Example with x0 = y0 = 0.1: the corners get u, v of (0.1,0.1), (0.9,0.1), (0.9,0.9) and
        // (0.1,0.9), so the mask samples only its inner 80 percent.
        return new float[]{-1.0f, 1.0f, z, x0, y0, 1.0f, 1.0f, z, 1.0f - y0, y0, 1.0f, -1.0f, z, 1.0f - y0, 1.0f - x0, -1.0f, -1.0f, z, x0, 1.0f - x0};
    }
}
