/*
 * Draws the listening effect straight to the current framebuffer using a fixed background texture.
 * The constructor loads that texture into textureIds[0], which the inherited drawMask samples, and
 * picks the bar anchor and mask mesh for the chosen color; nothing is rendered offscreen before
 * drawMask.
 */
package com.huawei.voiceball.model;

import android.content.Context;
import android.opengl.GLES20;

import app.util2.CountTable;
import app.util2.TextureUtils;
import render.ball.ListeningMaskModel;

import com.huawei.voiceball.R;
import com.huawei.voiceball.util.ShaderUtil;

public class DefaultListeningModel extends BaseListening {

    /**
     * One anchor per color in the order yellow, pink, purple, blue, green, read by
     * buildBarVertices as (top, left).
     */
    private static final float[][] colorAnchors = new float[][]{
            new float[]{0.21f, 0.08f},
            new float[]{0.29f, 0.27f},
            new float[]{0.92f, 0.57f},
            new float[]{0.59f, 0.68f},
            new float[]{0.26f, 0.68f},};

    public DefaultListeningModel(Context context,
                                 ShaderUtil.BallColor color,
                                 float[] quandVertices,
                                 CountTable countTable) {
        // Passes false for isHonor, so initShaders keeps the listening_background_frag shader.
        super(context, quandVertices, countTable);

        final int[] resoureIds = new int[]{R.drawable.default_lite_listening_background};
        int[] textures = TextureUtils.loadCachedAltTextures(context, resoureIds, countTable.getSingles());

        switch (color) {
            case YELLOW:
                this.anchor = colorAnchors[0];
                maskMesh = new ListeningMaskModel(yellowMaskVertices);
                break;
            case PINK:
                this.anchor = colorAnchors[1];
                maskMesh = new ListeningMaskModel(pinkMaskVertices);
                break;
            case PURPLE:
                this.anchor = colorAnchors[2];
                maskMesh = new ListeningMaskModel(purpleMaskVertices);
                break;
            case BLUE:
                this.anchor = colorAnchors[3];
                maskMesh = new ListeningMaskModel(blueMaskVertices);
                break;
            case GREEN:
                this.anchor = colorAnchors[4];
                maskMesh = new ListeningMaskModel(greenMaskVertices);
                break;
            // Unknown colors get a default mask mesh and leave anchor unset.
            default:
                maskMesh = new ListeningMaskModel();
                break;
        }

        // If loading returned no textures, textureIds[0] keeps its previous value.
        if (textures.length > 0) {
            textureIds[0] = textures[0];
        }

    }

    /**
     * Needs screenSize with width and height; bottomHalfHeight sizes both the mask quad and the
     * bars, e.g. 0.1 gives quad rows at y ±0.1 and ±0.3.
     */
    public void draw(float[] bgVertices,
                     int[] screenSize,
                     float bottomHalfHeight,
                     float[] texVertices,
                     float alpha) {
        if (screenSize == null || screenSize.length <= 1) return;
        GLES20.glViewport(0, 0, screenSize[0], screenSize[1]);
        drawMask(
                buildQuadVertices(bottomHalfHeight),
                texVertices,
                buildBarVertices(bottomHalfHeight),
                alpha
        );
    }
}
