package app.quamezo.gl;

import android.content.Context;
import android.opengl.GLES20;

import app.graphics.NativeFloatBuffer;
import app.util2.CountTable;
import app.util2.LogUtil;

import java.nio.FloatBuffer;

/**
 * Voice Ball GL Program
 */
public class QuameZoProgram extends BaseProgram {

    /**
     * Lit, textured ball using a camera and a sun position. Alpha and blur are set separately
     * through setAlphaAndBlur.
     */
    public int matrixHandle;
    public int modelMatrixHandle;
    public int positionHandle;
    public int textureCoordHandle;
    public int textureDataHandle;
    public int blurRadiusHandle;

    public int screenSizeHandle;
    public NativeFloatBuffer screenSize;

    /**
     * construct
     *
     * @param context              context
     * @param vertexShaderHandle   vertex shader handle
     * @param fragmentShaderHandle fragment shader handle
     * @param countTable           table
     */
    public QuameZoProgram(Context context, int vertexShaderHandle, int fragmentShaderHandle, CountTable countTable) {
        super(context, vertexShaderHandle, fragmentShaderHandle, countTable);
        // init all handles from shader
        this.matrixHandle = GLES20.glGetUniformLocation(this.programHandle, "Matrix");
        this.modelMatrixHandle = GLES20.glGetUniformLocation(this.programHandle, "uMMatrix");
        this.cameraHandle = GLES20.glGetUniformLocation(this.programHandle, "uCamera");
        this.lightHandle = GLES20.glGetUniformLocation(this.programHandle, "uLightLocationSun");
        this.positionHandle = GLES20.glGetAttribLocation(this.programHandle, "aPosition");
        this.normalHandle = GLES20.glGetAttribLocation(this.programHandle, "aNormal");
        this.textureCoordHandle = GLES20.glGetAttribLocation(this.programHandle, "aTexture");
        this.textureDataHandle = GLES20.glGetUniformLocation(this.programHandle, "TextureData");
        this.alphaHandle = GLES20.glGetUniformLocation(this.programHandle, "alpha");

        this.screenSizeHandle = GLES20.glGetUniformLocation(this.programHandle, "screenSize");
        this.blurRadiusHandle = GLES20.glGetUniformLocation(this.programHandle, "blurRadius");
    }

    /**
     * set global alpha and blur
     *
     * @param alpha alpha
     * @param blurRadius blur radius
     */
    public void setAlphaAndBlur(float alpha, float blurRadius) {
        // pass alpha to the shader
        GLES20.glUniform1f(alphaHandle, alpha);
        // pass blur to the shader
        GLES20.glUniform1f(blurRadiusHandle, blurRadius);
    }

    /**
     * draw
     *
     * @param modelMatrix modelMatrix
     * @param sunBuffer sunBuffer
     * @param cameraBuffer cameraBuffer
     * @param textureId textureId
     */
    public void draw(float[] modelMatrix, FloatBuffer sunBuffer, FloatBuffer cameraBuffer, int textureId) {
        // Any null argument skips all uniforms for this call, leaving the previous values in the
        // program.
        if (modelMatrix == null || sunBuffer == null || cameraBuffer == null) {
            LogUtil.warn("QuameZoProgram", "setUniform null");
            return;
        }
        // Pass in the modelview matrix.
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, modelMatrix, 0);
        // The same matrix feeds both Matrix and uMMatrix.
        GLES20.glUniformMatrix4fv(modelMatrixHandle, 1, false, modelMatrix, 0);
        // Each buffer supplies one vec3, read from its current position.
        GLES20.glUniform3fv(cameraHandle, 1, cameraBuffer);
        GLES20.glUniform3fv(lightHandle, 1, sunBuffer);
        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(textureDataHandle, 0);

        // Skipped until setScreenSize has been called.
        if (screenSize != null) {
            GLES20.glUniform2fv(screenSizeHandle, 1, screenSize.getFloatBuffer());
        }
    }

    public void setScreenSize(int screenWidth, int screenHeight) {
        float[] screenSizeArray = {screenWidth * 1.0f, screenHeight * 1.0f};
        screenSize = new NativeFloatBuffer(screenSizeArray);
    }

    public int getPositionHandle() {
        return positionHandle;
    }


    public int getTextureCoordHandle() {
        return textureCoordHandle;
    }

}
