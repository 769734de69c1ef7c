/*
 * Draws a strip of eight vertices through three attributes taken from two GPU buffers. The first
 * buffer interleaves position with mask coordinates, and the second holds plain texture
 * coordinates. bindLocations must supply the handles before draw. reload swaps in new geometry by
 * deleting and rebuilding both buffers, while keeping the handles.
 */
package render.ball;

import android.opengl.GLES20;

import app.graphics.NativeFloatBuffer;
import app.util2.LogUtil;
import app.quamezo.gl.ListeningMaskProgram;

public class ListeningMaskModel {

    /**
     * Eight vertices of x, y, z, u, v in strip order. They form left/right pairs at y -0.4, -0.2,
     * 0.2 and 0.4, giving three stacked bands. The mask v values 0, 0.25, 0.75 and 1 make the
     * middle band cover half of the mask.
     */
    public static final float[] DEFAULT_COORDS = {-0.2f, -0.4f, 0.0f, 0.0f, 0.0f, 0.2f, -0.4f, 0.0f, 1.0f, 0.0f, -0.2f, -0.2f, 0.0f, 0.0f, 0.25f, 0.2f, -0.2f, 0.0f, 1.0f, 0.25f, -0.2f, 0.2f, 0.0f, 0.0f, 0.75f, 0.2f, 0.2f, 0.0f, 1.0f, 0.75f, -0.2f, 0.4f, 0.0f, 0.0f, 1.0f, 0.2f, 0.4f, 0.0f, 1.0f, 1.0f};

    /**
     * Two floats per vertex for the same eight vertices, matching the u, v already in
     * DEFAULT_COORDS.
     */
    public static final float[] DEFAULT_TEXTURE_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 0.25f, 1.0f, 0.25f, 0.0f, 0.75f, 1.0f, 0.75f, 0.0f, 1.0f, 1.0f, 1.0f};

    public int positionHandle;

    public int maskTexCoordHandle;

    public int texCoordHandle;

    public int[] bufferIds = new int[2];

    public ListeningMaskModel() {
        this(DEFAULT_COORDS, DEFAULT_TEXTURE_COORDS);
    }

    public ListeningMaskModel(float[] coords) {
        this(coords, DEFAULT_TEXTURE_COORDS);
    }

    public ListeningMaskModel(float[] coords, float[] textureCoords) {
        LogUtil.debug("ListeningMaskModel", "ListeningMaskModel");
        createBuffers(coords, textureCoords);
    }

    public void draw() {
        GLES20.glEnable(GLES20.GL_BLEND);
        // Standard alpha blending is used here, so colors are expected not to be premultiplied.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDepthMask(false);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bufferIds[0]);
        GLES20.glVertexAttribPointer(this.positionHandle, 3, GLES20.GL_FLOAT, false, 20, 0);
        // The u, v interleaved in the coordinate buffer feed the mask coordinate, starting at byte
        // 12 of each 20-byte vertex.
        GLES20.glVertexAttribPointer(this.maskTexCoordHandle, 2, GLES20.GL_FLOAT, false, 20, 12);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bufferIds[1]);
        // The second buffer is tightly packed at two floats, or 8 bytes, per vertex.
        GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, 8, 0);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        GLES20.glEnableVertexAttribArray(this.maskTexCoordHandle);
        GLES20.glEnableVertexAttribArray(this.texCoordHandle);
        // The count is always eight, so coords need at least 40 floats and textureCoords at least
        // 16.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 8);
        GLES20.glDisableVertexAttribArray(this.positionHandle);
        GLES20.glDisableVertexAttribArray(this.maskTexCoordHandle);
        GLES20.glDisableVertexAttribArray(this.texCoordHandle);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * A null program leaves all three handles as they were.
     */
    public void bindLocations(ListeningMaskProgram listeningMaskProgram) {
        if (listeningMaskProgram != null) {
            this.positionHandle = listeningMaskProgram.getPositionHandle();
            this.maskTexCoordHandle = listeningMaskProgram.getMaskTexCoordHandle();
            this.texCoordHandle = listeningMaskProgram.getTexCoordHandle();
        }
    }

    /**
     * This needs a current GL context. Both ids are generated together, each buffer is filled in
     * turn, and the target is then unbound.
     */
    public final void createBuffers(float[] coords, float[] textureCoords) {
        NativeFloatBuffer coordBuffer = new NativeFloatBuffer(coords);
        GLES20.glGenBuffers(2, this.bufferIds, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bufferIds[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, coordBuffer.getFloatBuffer().capacity() * 4, coordBuffer.getFloatBuffer(), GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bufferIds[1]);
        NativeFloatBuffer textureBuffer = new NativeFloatBuffer(textureCoords);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, textureBuffer.getFloatBuffer().capacity() * 4, textureBuffer.getFloatBuffer(), GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void reload(float[] coords, float[] textureCoords) {
        // Frees the old buffers first. The ids GL returns next replace them in bufferIds, and the
        // attribute handles carry over unchanged.
        GLES20.glDeleteBuffers(2, this.bufferIds, 0);
        createBuffers(coords, textureCoords);
    }
}
