package com.huawei.voiceball.model;

import android.content.Context;

import app.graphics.DefaultBufferHolder;
import app.graphics.FloatBufferHolder;
import app.util2.CountTable;
import app.util2.LogUtil;
import app.util2.TextureUtils;
import app.voice.constant.VoiceConstants;
import app.quamezo.gl.ListeningMaskProgram;
import render.ball.ListeningMaskModel;

import com.huawei.voiceball.R;

/**
 * Shared base of the listening-state ball models. It loads the mask shader and texture, and builds
 * the stretched bar geometry that drawMask fills.
 */
public abstract class BaseListening {

    protected final Context context;
    protected FloatBufferHolder ballGeometry;
    protected DefaultBufferHolder ballTransform;

    /**
     * Holds one texture that drawMask samples; subclasses fill it.
     */
    protected int[] textureIds = new int[1];
    protected int[] maskTextures;

    /**
     * Five floats per vertex: position, then texture coordinate. The eight vertices form four rows
     * at y = -0.4, -0.2, 0.2 and 0.4 with V = 0, 0.25, 0.75 and 1. Each end cap maps a fixed
     * quarter of the texture, and only the middle rows stretch. Each colour's mask and background
     * use a different small Z, so no two layers share a depth.
     */
    protected static final float[] yellowMaskVertices = new float[]{
            //X, Y, Z,
            //U, V
            -0.2f, -0.4f, -0.000006f,
            0f, 0f,
            //X, Y, Z,
            //U, V
            0.2f, -0.4f, -0.000006f,
            1f, 0f,
            //X, Y, Z,
            //U, V
            -0.2f, -0.2f, -0.000006f,
            0f, 0.25f,
            //X, Y, Z,
            //U, V
            0.2f, -0.2f, -0.000006f,
            1f, 0.25f,
            //X, Y, Z,
            //U, V
            -0.2f, 0.2f, -0.000006f,
            0f, 0.75f,
            //X, Y, Z,
            //U, V
            0.2f, 0.2f, -0.000006f,
            1f, 0.75f,
            //X, Y, Z,
            //U, V
            -0.2f, 0.4f, -0.000006f,
            0f, 1f,
            //X, Y, Z,
            //U, V
            0.2f, 0.4f, -0.000006f,
            1f, 1f
    };
    /**
     * Full-screen quad from -1 to 1. V is 0 on the y = 1 row, so the image is not drawn upside
     * down.
     */
    protected static final float[] yellowBackgroundVertices = new float[]{
            //X, Y, Z,
            //U, V
            -1f, 1f, -0.000011f,
            0f, 0f,
            //X, Y, Z,
            //U, V
            1f, 1f, -0.000011f,
            1f, 0f,
            //X, Y, Z,
            //U, V
            1f, -1f, -0.000011f,
            1f, 1f,
            //X, Y, Z,
            //U, V
            -1f, -1f, -0.000011f,
            0f, 1f,
    };
    protected static final float[] pinkMaskVertices = new float[]{
            //X, Y, Z,
            //U, V
            -0.2f, -0.4f, -0.000005f,
            0f, 0f,
            //X, Y, Z,
            //U, V
            0.2f, -0.4f, -0.000005f,
            1f, 0f,
            //X, Y, Z,
            //U, V
            -0.2f, -0.2f, -0.000005f,
            0f, 0.25f,
            //X, Y, Z,
            //U, V
            0.2f, -0.2f, -0.000005f,
            1f, 0.25f,
            //X, Y, Z,
            //U, V
            -0.2f, 0.2f, -0.000005f,
            0f, 0.75f,
            //X, Y, Z,
            //U, V
            0.2f, 0.2f, -0.000005f,
            1f, 0.75f,
            //X, Y, Z,
            //U, V
            -0.2f, 0.4f, -0.000005f,
            0f, 1f,
            //X, Y, Z,
            //U, V
            0.2f, 0.4f, -0.000005f,
            1f, 1f
    };
    protected static final float[] pinkBackgroundVertices = new float[]{
            //X, Y, Z,
            //U, V
            -1f, 1f, -0.00001f,
            0f, 0f,
            //X, Y, Z,
            //U, V
            1f, 1f, -0.00001f,
            1f, 0f,
            //X, Y, Z,
            //U, V
            1f, -1f, -0.00001f,
            1f, 1f,
            //X, Y, Z,
            //U, V
            -1f, -1f, -0.00001f,
            0f, 1f,
    };
    protected static final float[] purpleMaskVertices = new float[]{
            //X, Y, Z,
            //U, V
            -0.2f, -0.4f, -0.000004f,
            0f, 0f,
            //X, Y, Z,
            //U, V
            0.2f, -0.4f, -0.000004f,
            1f, 0f,
            //X, Y, Z,
            //U, V
            -0.2f, -0.2f, -0.000004f,
            0f, 0.25f,
            //X, Y, Z,
            //U, V
            0.2f, -0.2f, -0.000004f,
            1f, 0.25f,
            //X, Y, Z,
            //U, V
            -0.2f, 0.2f, -0.000004f,
            0f, 0.75f,
            //X, Y, Z,
            //U, V
            0.2f, 0.2f, -0.000004f,
            1f, 0.75f,
            //X, Y, Z,
            //U, V
            -0.2f, 0.4f, -0.000004f,
            0f, 1f,
            //X, Y, Z,
            //U, V
            0.2f, 0.4f, -0.000004f,
            1f, 1f
    };
    protected static final float[] purpleBackgroundVertices = new float[]{
            //X, Y, Z,
            //U, V
            -1f, 1f, -0.000009f,
            0f, 0f,
            //X, Y, Z,
            //U, V
            1f, 1f, -0.000009f,
            1f, 0f,
            //X, Y, Z,
            //U, V
            1f, -1f, -0.000009f,
            1f, 1f,
            //X, Y, Z,
            //U, V
            -1f, -1f, -0.000009f,
            0f, 1f,
    };
    protected static final float[] blueMaskVertices = new float[]{
            //X, Y, Z,
            //U, V
            -0.2f, -0.4f, -0.000003f,
            0f, 0f,
            //X, Y, Z,
            //U, V
            0.2f, -0.4f, -0.000003f,
            1f, 0f,
            //X, Y, Z,
            //U, V
            -0.2f, -0.2f, -0.000003f,
            0f, 0.25f,
            //X, Y, Z,
            //U, V
            0.2f, -0.2f, -0.000003f,
            1f, 0.25f,
            //X, Y, Z,
            //U, V
            -0.2f, 0.2f, -0.000003f,
            0f, 0.75f,
            //X, Y, Z,
            //U, V
            0.2f, 0.2f, -0.000003f,
            1f, 0.75f,
            //X, Y, Z,
            //U, V
            -0.2f, 0.4f, -0.000003f,
            0f, 1f,
            //X, Y, Z,
            //U, V
            0.2f, 0.4f, -0.000003f,
            1f, 1f
    };
    protected static final float[] blueBackgroundVertices = new float[]{
            //X, Y, Z,
            //U, V
            -1f, 1f, -0.000008f,
            0f, 0f,
            //X, Y, Z,
            //U, V
            1f, 1f, -0.000008f,
            1f, 0f,
            //X, Y, Z,
            //U, V
            1f, -1f, -0.000008f,
            1f, 1f,
            //X, Y, Z,
            //U, V
            -1f, -1f, -0.000008f,
            0f, 1f,
    };
    protected static final float[] greenMaskVertices = new float[]{
            //X, Y, Z,
            //U, V
            -0.2f, -0.4f, -0.000002f,
            0f, 0f,
            //X, Y, Z,
            //U, V
            0.2f, -0.4f, -0.000002f,
            1f, 0f,
            //X, Y, Z,
            //U, V
            -0.2f, -0.2f, -0.000002f,
            0f, 0.25f,
            //X, Y, Z,
            //U, V
            0.2f, -0.2f, -0.000002f,
            1f, 0.25f,
            //X, Y, Z,
            //U, V
            -0.2f, 0.2f, -0.000002f,
            0f, 0.75f,
            //X, Y, Z,
            //U, V
            0.2f, 0.2f, -0.000002f,
            1f, 0.75f,
            //X, Y, Z,
            //U, V
            -0.2f, 0.4f, -0.000002f,
            0f, 1f,
            //X, Y, Z,
            //U, V
            0.2f, 0.4f, -0.000002f,
            1f, 1f
    };
    protected static final float[] greenBackgroundVertices = new float[]{
            //X, Y, Z,
            //U, V
            -1f, 1f, -0.000007f,
            0f, 0f,
            //X, Y, Z,
            //U, V
            1f, 1f, -0.000007f,
            1f, 0f,
            //X, Y, Z,
            //U, V
            1f, -1f, -0.000007f,
            1f, 1f,
            //X, Y, Z,
            //U, V
            -1f, -1f, -0.000007f,
            0f, 1f,
    };
    protected ListeningMaskModel maskMesh;
    private int[] maskResIds = {
            R.drawable.listening_mask
    };
    private ListeningMaskProgram shaderProgram;
    protected float[] anchor;

    /**
     * Returns with a warning if any GL resource is missing. Otherwise it reloads both vertex sets
     * into the shared mask mesh before drawing, so one mesh serves every frame.
     */
    public void drawMask(float[] backVertices, float[] texVertices, float[] ballVertices, float alpha) {
        if (maskMesh == null || shaderProgram == null || textureIds == null || maskTextures == null) {
            LogUtil.warn("BaseListening", "mMaskModels not good");
            return;
        }
        maskMesh.reload(backVertices, ballVertices);
        shaderProgram.useProgram();
        shaderProgram.draw(
                texVertices,
                textureIds[0],
                maskTextures[0],
                alpha
        );
        maskMesh.bindLocations(shaderProgram);
        maskMesh.draw();
    }

    public BaseListening(Context context, float[] fbVertices, CountTable countTable) {
        this(context, fbVertices, false, countTable);
    }

    /**
     * Eight 2D points, in four rows of two, matching the mask rows. It has the same proportions as
     * buildQuadVertices scaled to width: the caps are width long and the middle half-length is
     * width * halfHeight / 0.2. For example, halfHeight 0.2 and width 0.02 give scale 2,
     * outerLength 0.04 and innerLength 0.02. halfHeight 0 makes the two inner rows coincide. anchor
     * must be set by the subclass before this is called.
     */
    public float[] buildBarVertices(float halfHeight) {
        final float top = anchor[0];
        final float left = anchor[1];
        final float scale = (2 * halfHeight + 0.4f) / 0.4f;
        final float width = VoiceConstants.isHonorBrand() ? 0.06f : 0.02f;
        final float outerLength = scale * width;
        final float innerLength = width * (scale - 1);
        return new float[]{
                top - width,
                left - outerLength,
                top + width,
                left - outerLength,

                top - width,
                left - innerLength,
                top + width,
                left - innerLength,

                top - width,
                left + innerLength,
                top + width,
                left + innerLength,

                top - width,
                left + outerLength,
                top + width,
                left + outerLength
        };
    }

    /**
     * The Honor flag only picks the background fragment shader.
     */
    public BaseListening(Context context, float[] fbVertices, boolean isHonor, CountTable countTable) {
        this.context = context;
        ballGeometry = new FloatBufferHolder(fbVertices);
        ballTransform = new DefaultBufferHolder();
        initShaders(isHonor, countTable);
    }

    private void initShaders(boolean isHonor, CountTable countTable) {
        int backgroundFrag = R.raw.listening_background_frag;
        if (isHonor) {
            backgroundFrag = R.raw.honor_listening_background_frag;
        }
        shaderProgram = new ListeningMaskProgram(context, R.raw.listening_background_vert, backgroundFrag, countTable);

        maskTextures = TextureUtils.loadCachedAltTextures(context, maskResIds, countTable.getSingles());
    }

    /**
     * Column quad 0.4 wide. The caps stay 0.2 tall beyond ±halfWidth, and their V stays at 0..0.25
     * and 0.75..1, so only the middle texture stretches. halfWidth 0.2 reproduces the rows of the
     * mask arrays. Its Z is deeper than every colour layer.
     */
    public float[] buildQuadVertices(float halfWidth) {
        final float l = -0.2f;
        final float r = 0.2f;
        final float t = -halfWidth - .2f;
        final float b = halfWidth + .2f;
        return new float[]{
                l, t, -0.000012f, 0, 0,
                r, t, -0.000012f, 1, 0,
                l, -halfWidth, -0.000012f, 0, .25f,
                r, -halfWidth, -0.000012f, 1, .25f,
                l, halfWidth, -0.000012f, 0, .75f,
                r, halfWidth, -0.000012f, 1, .75f,
                l, b, -0.000012f, 0, 1,
                r, b, -0.000012f, 1, 1
        };
    }
}
