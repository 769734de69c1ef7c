package com.huawei.voiceball.util;

import android.content.Context;
import android.opengl.GLES20;

import app.util2.CountTable;
import app.util2.LogUtil;
import app.util2.RawResourceReader;

/**
 * Builds the voice ball's GL programs from shader sources in res/raw, and names the colours of its balls.
 */
public final class ShaderUtil {
    private static final String TAG = "ShaderUtil";

    /**
     * 语音球颜色
     */
    public enum BallColor {
        YELLOW,
        PINK,
        PURPLE,
        BLUE,
        GREEN
    }

    private ShaderUtil() {
    }

    /**
     * Compiles and links a program. The table keeps each compiled shader under its resource id and each linked
     * program under its pair of ids, so a program that is asked for again is not built twice.
     *
     * @param context context that holds the raw resources
     * @param vertexShaderResourceId raw resource of the vertex shader
     * @param fragmentShaderResourceId raw resource of the fragment shader
     * @param countTable shaders and programs already built
     * @return the program handle, 0 when it could not be built
     */
    public static int buildProgram(Context context, int vertexShaderResourceId, int fragmentShaderResourceId,
            CountTable countTable) {
        int program = countTable.getPairCount(vertexShaderResourceId, fragmentShaderResourceId);
        if (program != 0) {
            return program;
        }
        int vertexShader = getShader(context, GLES20.GL_VERTEX_SHADER, vertexShaderResourceId, countTable);
        int fragmentShader = getShader(context, GLES20.GL_FRAGMENT_SHADER, fragmentShaderResourceId, countTable);
        if (vertexShader == 0 || fragmentShader == 0) {
            return 0;
        }
        program = GLES20.glCreateProgram();
        if (program == 0) {
            LogUtil.error(TAG, "create program failed");
            return 0;
        }
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] == 0) {
            LogUtil.error(TAG, "link program failed: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        countTable.putPair(vertexShaderResourceId, fragmentShaderResourceId, program);
        return program;
    }

    private static int getShader(Context context, int type, int resourceId, CountTable countTable) {
        int shader = countTable.getSingle(resourceId);
        if (shader != 0) {
            return shader;
        }
        shader = GLES20.glCreateShader(type);
        if (shader == 0) {
            LogUtil.error(TAG, "create shader failed");
            return 0;
        }
        GLES20.glShaderSource(shader, RawResourceReader.readRawText(context, resourceId));
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            LogUtil.error(TAG, "compile shader failed: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        countTable.putSingle(resourceId, shader);
        return shader;
    }
}
