/*
 * Animates an idle effect that mixes a texture with a mask, adding a cycling time value and a
 * random factor that is redrawn each cycle. Each draw enlarges a copy of the matrix by 2 percent
 * in x and y, then uploads alpha, the optional screen size, time and the random factor. It then
 * advances time and binds the two textures to units 0 and 1. The screenSize uniform is set only
 * after setScreenSize has been called, and the caller makes the program current and supplies
 * vertex data.
 */
package app.quamezo.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.graphics.NativeFloatBuffer;
import app.util2.CountTable;
import app.util2.LogUtil;
import app.voice.constant.VoiceConstants;

import java.security.SecureRandom;

public class MaskedIdleProgram extends BaseProgram {

    public int positionHandle;
    public int matrixHandle;
    public int textureUnitHandle;

    public int texCoordHandle;
    public int maskTexCoordHandle;
    public int maskTextureUnitHandle;
    public int timeHandle;
    public int screenSizeHandle;
    public int randomHandle;

    public NativeFloatBuffer screenSize;
    public SecureRandom random = new SecureRandom();

    /**
     * Starts at a random point in [0, 0.1), so separate instances begin out of phase;
     * randomMultiplier keeps 1.0 until the first wrap.
     */
    public float time = random.nextFloat() * 0.1f;
    public float randomMultiplier = 1.0f;

    public MaskedIdleProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId, CountTable countTable) {
        super(context, vertexShaderResourceId, fragmentShaderResourceId, countTable);

        this.positionHandle = GLES20.glGetAttribLocation(this.programHandle, "a_Position");
        this.matrixHandle = GLES20.glGetUniformLocation(this.programHandle, "u_Matrix");

        this.texCoordHandle = GLES20.glGetAttribLocation(this.programHandle, "a_TextureCoordinates");
        this.textureUnitHandle = GLES20.glGetUniformLocation(this.programHandle, "u_TextureUnit");

        this.maskTexCoordHandle = GLES20.glGetAttribLocation(this.programHandle, "a_Mask_TextureCoordinates");
        this.maskTextureUnitHandle = GLES20.glGetUniformLocation(this.programHandle, "u_Mask_TextureUnit");

        timeHandle = GLES20.glGetUniformLocation(programHandle, "time");
        screenSizeHandle = GLES20.glGetUniformLocation(programHandle, "screenSize");
        randomHandle = GLES20.glGetUniformLocation(programHandle, "random");

        this.alphaHandle = GLES20.glGetUniformLocation(this.programHandle, "alpha");
    }

    public void draw(float[] modelMatrixTemp, int[] textures, float alpha) {
        if (modelMatrixTemp == null || textures == null) {
            LogUtil.warn("IdleCircleProgram", "setUniform null");
            return;
        }
        // Scaling a clone leaves the caller's matrix unchanged, so passing the same array each
        // frame does not compound the 1.02 factor.
        float[] modelMatrix = modelMatrixTemp.clone();
        Matrix.scaleM(modelMatrix, 0, 1.02f, 1.02f, 1.0f);

        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, modelMatrix, 0);

        GLES20.glUniform1f(alphaHandle, alpha);

        if (screenSize != null) {
            GLES20.glUniform2fv(screenSizeHandle, 1, screenSize.getFloatBuffer());
        }
        // The shader gets the value from before this frame's step. Starting from 0, time reaches
        // 0.22 after about 734 draws at 0.0003 per draw, or about 367 at 0.0006, so the cycle
        // length is counted in frames rather than seconds.
        GLES20.glUniform1f(timeHandle, time);

        float step = VoiceConstants.isShowIconEnabled()
                ? 0.0006f
                : 0.0003f;
        time += step;

        // restart the cycle with a new random value in [-1, 1)
        if (time >= 0.22f) {
            time = 0.0f;
            randomMultiplier = random.nextFloat() * 2.0f - 1.0f;
        }
        GLES20.glUniform1f(randomHandle, randomMultiplier);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // textures needs at least two entries: index 0 goes to the main sampler and index 1 to the
        // mask sampler.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glUniform1i(textureUnitHandle, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        GLES20.glUniform1i(maskTextureUnitHandle, 1);

    }

    public void setScreenSize(int screenWidth, int screenHeight) {
        float[] screenSizeArray = {screenWidth, screenHeight};
        screenSize = new NativeFloatBuffer(screenSizeArray);
    }

    public int getTexCoordHandle() {
        return texCoordHandle;
    }

    public int getMaskTexCoordHandle() {
        return maskTexCoordHandle;
    }

    public int getPositionHandle() {
        return positionHandle;
    }
}
