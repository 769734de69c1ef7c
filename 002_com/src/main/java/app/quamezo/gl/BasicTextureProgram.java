/*
 * Wraps a textured-quad shader: the constructor looks up attribute and uniform locations once, and
 * draw uploads the matrix, binds the texture to unit 0 and sets alpha. draw issues no draw call,
 * so callers must make the program current, wire vertex data through the position and
 * texture-coordinate handles, and then draw.
 */
package app.quamezo.gl;

import android.content.Context;
import android.opengl.GLES20;

import app.util2.CountTable;
import app.util2.LogUtil;

public class BasicTextureProgram extends BaseProgram {

    public int positionHandle;
    public int matrixHandle;
    public int textureUnitHandle;
    public int texCoordHandle;

    public BasicTextureProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId, CountTable countTable) {
        super(context, vertexShaderResourceId, fragmentShaderResourceId, countTable);

        // A name missing from the shader yields location -1, and GL ignores uniform uploads to -1
        // without error.
        positionHandle = GLES20.glGetAttribLocation(programHandle, "a_Position");
        matrixHandle = GLES20.glGetUniformLocation(programHandle, "u_Matrix");
        texCoordHandle = GLES20.glGetAttribLocation(this.programHandle, "a_TextureCoordinates");
        textureUnitHandle = GLES20.glGetUniformLocation(this.programHandle, "u_TextureUnit");
        alphaHandle = GLES20.glGetUniformLocation(this.programHandle, "alpha");

    }

    public void draw(float[] modelMatrix, int textureId, float alpha) {
        if (modelMatrix == null) {
            LogUtil.warn("IdleCircleProgram", "setUniform null");
            return;
        }

        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, modelMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(textureUnitHandle, 0);

        GLES20.glUniform1f(alphaHandle, alpha);
    }


    public int getTexCoordHandle() {
        return texCoordHandle;
    }


    public int getPositionHandle() {
        return positionHandle;
    }
}
