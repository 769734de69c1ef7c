/*
 * Keeps one interleaved quad in a GPU buffer and draws it as a four-vertex triangle fan with
 * premultiplied-alpha blending and no depth writes. The attribute handles it feeds come from
 * setLocations or bindLocations, which must be called before draw so the handles are not left at
 * 0.
 */
package render.ball;

import android.opengl.GLES20;

import app.graphics.NativeFloatBuffer;
import app.util2.LogUtil;
import app.quamezo.gl.BasicTextureProgram;

public class ImageModel {

    /**
     * Four vertices of x, y, z, u, v at z = 0, covering -1 to 1 with texture coordinates 0 to 1.
     */
    public static final float[] DEFAULT_COORDINATES = {-1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, -1.0f, 0.0f, 1.0f, 1.0f, -1.0f, -1.0f, 0.0f, 0.0f, 1.0f};

    public int positionHandle;

    public int texCoordHandle;

    public int[] bufferIds = new int[1];

    public ImageModel() {
        this(DEFAULT_COORDINATES);
        LogUtil.debug("ImageModel", "DEFAULT_COORDINATES");
    }

    public ImageModel(float[] vertices) {
        LogUtil.debug("ImageModel", "ImageModel");
        // This needs a current GL context. The buffer is filled once and then unbound so that
        // later attribute setup does not read from it by accident.
        GLES20.glGenBuffers(1, this.bufferIds, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bufferIds[0]);
        NativeFloatBuffer nativeFloatBuffer = new NativeFloatBuffer(vertices);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, nativeFloatBuffer.getFloatBuffer().capacity() * 4, nativeFloatBuffer.getFloatBuffer(), GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    public void draw() {
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glDepthMask(false);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, this.bufferIds[0]);
        // A 20-byte stride is five floats; u, v start at byte 12, after the three position floats.
        GLES20.glVertexAttribPointer(this.positionHandle, 3, GLES20.GL_FLOAT, false, 20, 0);
        GLES20.glVertexAttribPointer(this.texCoordHandle, 2, GLES20.GL_FLOAT, false, 20, 12);
        GLES20.glEnableVertexAttribArray(this.positionHandle);
        GLES20.glEnableVertexAttribArray(this.texCoordHandle);
        // Four vertices as a fan make the two triangles of the quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(this.positionHandle);
        GLES20.glDisableVertexAttribArray(this.texCoordHandle);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        // Restores depth writes and blending for whatever draws next.
        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public void setLocations(int position, int texCoord) {
        this.positionHandle = position;
        this.texCoordHandle = texCoord;
    }

    /**
     * A null program leaves the current handles unchanged.
     */
    public void bindLocations(BasicTextureProgram basicTextureProgram) {
        if (basicTextureProgram != null) {
            this.positionHandle = basicTextureProgram.getPositionHandle();
            this.texCoordHandle = basicTextureProgram.getTexCoordHandle();
        }
    }
}
