/*
 * Drives an animated circle shader that samples a fixed drawable texture loaded in the
 * constructor. Each draw derives the animation time from the construction moment and clamps a
 * scale taken from the given ratio. It then uploads time, scale, rotation flag, matrix, texture,
 * alpha and the optional screen size. Only uniforms are set; the caller makes the program current,
 * binds vertex attributes through the handles and issues the draw.
 */
package app.quamezo.gl;

import android.content.Context;
import android.opengl.GLES20;

import app.graphics.NativeFloatBuffer;
import app.util2.CountTable;
import app.util2.LogUtil;
import app.util2.TextureUtils;

import com.huawei.voiceball.R;

public class IdleCircleProgram extends BaseProgram {
    public int positionHandle;
    public int matrixHandle;
    public int textureUnitHandle;

    public int texCoordHandle;

    public int screenSizeHandle;
    public int timeOffset;

    public int timeHandle;
    public int scaleHandle;
    public int rotateHandle;

    /**
     * Stays 0 when texture loading returns null or an empty array, which leaves texture name 0
     * bound in draw.
     */
    public int textureId;
    public float rotation;
    /**
     * Set once at construction, so the shader time keeps growing for the life of the object and
     * never resets.
     */
    public long startTime;

    public IdleCircleProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId, CountTable countTable) {
        super(context, vertexShaderResourceId, fragmentShaderResourceId, countTable);

        positionHandle = GLES20.glGetAttribLocation(programHandle, "a_Position");
        matrixHandle = GLES20.glGetUniformLocation(programHandle, "u_Matrix");

        texCoordHandle = GLES20.glGetAttribLocation(programHandle, "a_TextureCoordinates");
        textureUnitHandle = GLES20.glGetUniformLocation(programHandle, "u_TextureUnit");

        alphaHandle = GLES20.glGetUniformLocation(programHandle, "u_Alpha");

        screenSizeHandle = GLES20.glGetUniformLocation(programHandle, "u_ScreenSize");
        timeHandle = GLES20.glGetUniformLocation(programHandle, "u_Time");
        scaleHandle = GLES20.glGetUniformLocation(programHandle, "u_Scale");
        rotateHandle = GLES20.glGetUniformLocation(programHandle, "u_Rotate");

        startTime = System.nanoTime();

        final int[] textureIds = TextureUtils.loadTextures(context,
                new int[]{R.drawable.honor_idle});
        if (textureIds != null && textureIds.length > 0) {
            textureId = textureIds[0];
        }

    }

    public void setRotating(boolean isRotating) {
        if (isRotating) {
            rotation = 1.0f;
        } else {
            rotation = 0.0f;
        }
    }

    public void draw(float[] matrix, NativeFloatBuffer screenSizeBuffer, float alpha, float ratio) {
        if (matrix == null) {
            LogUtil.warn("IdleCircleProgram", "setUniform null");
            return;
        }
        // elapsed time in seconds
        float time = (System.nanoTime() - startTime) / 1.0E9f;
        // timeOffset is whole seconds added after conversion; for example, 2.5 s elapsed with an
        // offset of 3 gives 5.5.
        GLES20.glUniform1f(timeHandle, time + timeOffset);

        // The scale is the reciprocal of ratio: ratio 2 gives 0.5, while ratio 4 gives 0.25, which
        // is under 0.31 and becomes 3.2258065, the value of 1/0.31.
        float actuallyRatio = 1.0f / ratio;
        if (actuallyRatio < 0.31f) {
            actuallyRatio = 3.2258065f;
        }
        GLES20.glUniform1f(scaleHandle, actuallyRatio);
        GLES20.glUniform1f(rotateHandle, rotation);

        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, matrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureUnitHandle, 0);

        GLES20.glUniform1f(alphaHandle, alpha);
        // A null buffer leaves the screen-size uniform at whatever value the program last held.
        if (screenSizeBuffer != null) {
            GLES20.glUniform2fv(screenSizeHandle, 1, screenSizeBuffer.getFloatBuffer());
        }
    }

    public void setTimeOffset(int offset) {
        this.timeOffset = offset;
    }

    public int getTexCoordHandle() {
        return texCoordHandle;
    }


    public int getPositionHandle() {
        return positionHandle;
    }
}
