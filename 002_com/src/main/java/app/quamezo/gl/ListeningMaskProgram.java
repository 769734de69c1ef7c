/*
 * Blends a colour texture with a mask texture in one shader pass. The constructor resolves
 * locations for position, both texture-coordinate attributes, both samplers, the matrix and alpha.
 * draw uploads the matrix and alpha, binds the colour texture to unit 0 and binds the mask to unit
 * 1. Callers must make this program current first and supply vertex data through the three
 * attribute handles before drawing.
 */
package app.quamezo.gl;

import android.content.Context;
import android.opengl.GLES20;

import app.util2.CountTable;
import app.util2.LogUtil;

public class ListeningMaskProgram extends BaseProgram {
    public int positionHandle;
    public int matrixHandle;
    public int textureUnitHandle;
    public int texCoordHandle;
    public int maskTexCoordHandle;
    public int maskTextureUnitHandle;

    public ListeningMaskProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId, CountTable countTable) {
        super(context, vertexShaderResourceId, fragmentShaderResourceId, countTable);

        this.positionHandle = GLES20.glGetAttribLocation(this.programHandle, "a_Position");
        this.matrixHandle = GLES20.glGetUniformLocation(this.programHandle, "u_Matrix");

        this.texCoordHandle = GLES20.glGetAttribLocation(this.programHandle, "a_TextureCoordinates");
        this.textureUnitHandle = GLES20.glGetUniformLocation(this.programHandle, "u_TextureUnit");

        this.maskTexCoordHandle = GLES20.glGetAttribLocation(this.programHandle, "a_Mask_TextureCoordinates");
        this.maskTextureUnitHandle = GLES20.glGetUniformLocation(this.programHandle, "u_Mask_TextureUnit");

        this.alphaHandle = GLES20.glGetUniformLocation(this.programHandle, "alpha");
    }

    public void draw(float[] modelMatrixTemp, int rgbaTextureId, int maskTextureId, float alpha) {
        // A null matrix skips all uploads, so the uniforms and texture bindings from the previous
        // draw stay in effect.
        if (modelMatrixTemp == null) {
            LogUtil.warn("ListeningMaskProgram", "setUniform null");
            return;
        }

        float[] modelMatrix = modelMatrixTemp.clone();
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, modelMatrix, 0);

        GLES20.glUniform1f(alphaHandle, alpha);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, rgbaTextureId);
        GLES20.glUniform1i(textureUnitHandle, 0);

        // The mask uses unit 1 so it does not replace the texture on unit 0; each sampler uniform
        // is set to the unit its texture was bound to.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTextureId);
        GLES20.glUniform1i(maskTextureUnitHandle, 1);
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
