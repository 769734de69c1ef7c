package app.quamezo.gl;

import android.content.Context;
import android.opengl.GLES20;

import app.util2.CountTable;
import app.util2.LogUtil;

import com.huawei.voiceball.util.ShaderUtil;

/**
 * Base GL Program
 */
public class BaseProgram {

    /**
     * Only programHandle is set here. The other handles stay 0 unless a subclass assigns them.
     */
    public int cameraHandle;
    public int lightHandle;
    public int normalHandle;
    public int alphaHandle;
    public int programHandle;

    /**
     * construct
     *
     * @param context voice ball context
     * @param vertexShaderResourceId vertex shader handle
     * @param fragmentShaderResourceId fragment shader handle
     * @param countTable table
     */
    public BaseProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId, CountTable countTable) {
        // A handle of 0 means the build failed. The constructor still completes, so callers should
        // check isValid before drawing.
        this.programHandle = ShaderUtil.buildProgram(context, vertexShaderResourceId, fragmentShaderResourceId, countTable);
        if (!isValid()) {
            LogUtil.warn("Program", "create program failed, mHandle : " + this.programHandle);
        }
    }

    /**
     * set GL program use this program
     */
    public void useProgram() {
        // Must run before a subclass draw, because their glUniform calls target the current
        // program.
        GLES20.glUseProgram(this.programHandle);
    }

    public int getProgramHandle() {
        return this.programHandle;
    }

    public int getNormalHandle() {
        return this.normalHandle;
    }


    public final boolean isValid() {
        return this.programHandle != 0;
    }
}
