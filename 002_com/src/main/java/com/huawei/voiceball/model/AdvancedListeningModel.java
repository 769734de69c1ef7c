/*
 * Draws the listening effect by rendering into an offscreen texture each frame and then drawing
 * that texture through the inherited mask. draw creates a screen-sized texture in textureIds,
 * attaches it to the framebuffer generated in the constructor, and renders a background image plus
 * a rotating overlay into it. It then switches back to the default framebuffer, calls drawMask
 * with quad and bar vertices sized by bottomHalfHeight, and deletes the texture. The constructor's
 * color picks the bar anchor and the background and mask meshes, and the overlay angle persists
 * between frames.
 */
package com.huawei.voiceball.model;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import app.util2.CountTable;
import app.util2.LogUtil;
import app.util2.TextureUtils;
import app.quamezo.gl.BasicTextureProgram;
import render.ball.ImageModel;
import render.ball.ListeningMaskModel;

import com.huawei.voiceball.R;
import com.huawei.voiceball.util.ShaderUtil;

public class AdvancedListeningModel extends BaseListening {

    /**
     * Draws the first texture over ballMesh with the caller's alpha.
     */
    private BasicTextureProgram imageProgram;
    private ImageModel ballMesh;
    /**
     * Draws the second texture over quadMesh at fixed alpha 0.8; built from the same shaders as
     * imageProgram.
     */
    private BasicTextureProgram honorImageProgram;
    private ImageModel quadMesh;

    /**
     * Anchor pairs read by buildBarVertices as (top, left).
     */
    private final static float[] yellowAnchor = new float[]{0.15f, 0.6f};
    private final static float[] pinkAnchor = new float[]{0.3f, 0.6f};
    private final static float[] purpleAnchor = new float[]{0.35f, 0.55f};
    private final static float[] blueAnchor = new float[]{0.4f, 0.65f};
    private final static float[] greenAnchor = new float[]{0.5f, 0.75f};

    /**
     * Unit square centered on the origin, texture V growing downward from the top edge.
     */
    private final static float[] imageQuadVertices = {
            //X, Y, Z,
            //U, V
            -0.5f, 0.5f, 0.0f,
            0f, 0f,
            0.5f, 0.5f, 0.0f,
            1f, 0f,
            0.5f, -0.5f, 0.0f,
            1f, 1f,
            -0.5f, -0.5f, 0.0f,
            0f, 1f,
    };
    private int[] backgroundResIds = {
            R.drawable.honor_listening_backgroud,
            R.drawable.honor_listening_point_3,
    };
    private int[] imageTextures;
    /**
     * Overlay angle in degrees, advanced by 2.88 per frame, so one full turn takes 125 frames.
     */
    private float rotation = 0f;

    /**
     * One framebuffer, generated in the constructor and reused by every draw.
     */
    private int[] framebufferIds = new int[1];

    public AdvancedListeningModel(Context context,
                               ShaderUtil.BallColor color,
                               float[] quandVertices,
                               CountTable countTable) {
        super(context, quandVertices, true, countTable);

        final int imageVert = R.raw.image_vert;
        final int imageHonorFrag = R.raw.image_honor_frag;
        imageProgram = new BasicTextureProgram(context, imageVert, imageHonorFrag, countTable);
        // renderRotatingImage uses entry 0 as the background and entry 1 as the overlay.
        imageTextures = TextureUtils.loadCachedAltTextures(context, backgroundResIds, countTable.getSingles());
        quadMesh = new ImageModel(imageQuadVertices);
        honorImageProgram = new BasicTextureProgram(context, imageVert, imageHonorFrag, countTable);

        switch (color) {
            case YELLOW:
                this.anchor = yellowAnchor;
                ballMesh = new ImageModel(yellowBackgroundVertices);
                maskMesh = new ListeningMaskModel(yellowMaskVertices);
                break;
            case PINK:
                this.anchor = pinkAnchor;
                ballMesh = new ImageModel(pinkBackgroundVertices);
                maskMesh = new ListeningMaskModel(pinkMaskVertices);
                break;
            case PURPLE:
                this.anchor = purpleAnchor;
                ballMesh = new ImageModel(purpleBackgroundVertices);
                maskMesh = new ListeningMaskModel(purpleMaskVertices);
                break;
            case BLUE:
                this.anchor = blueAnchor;
                ballMesh = new ImageModel(blueBackgroundVertices);
                maskMesh = new ListeningMaskModel(blueMaskVertices);
                break;
            case GREEN:
                this.anchor = greenAnchor;
                ballMesh = new ImageModel(greenBackgroundVertices);
                maskMesh = new ListeningMaskModel(greenMaskVertices);
                break;
            // Unknown colors fall back to the yellow anchor with default meshes.
            default:
                this.anchor = yellowAnchor;
                ballMesh = new ImageModel();
                maskMesh = new ListeningMaskModel();
                break;
        }

        GLES20.glGenFramebuffers(1, framebufferIds, 0);
    }

    /**
     * bgVertices is used as a 4x4 matrix: the first pass receives a copy, and multiplyMM reads 16
     * values from it.
     */
    private void renderRotatingImage(float[] bgVertices, float alpha) {
        if (imageTextures == null) return;

        imageProgram.useProgram();
        final float[] texVertices = bgVertices.clone();
        imageProgram.draw(
                texVertices,
                imageTextures[0],
                alpha
        );
        ballMesh.bindLocations(imageProgram);
        ballMesh.draw();

        honorImageProgram.useProgram();

        // translateM, rotateM and scaleM each post-multiply, so a vertex is scaled first, then
        // rotated, then moved: the ±0.5 quad becomes ±1, turns by rotation about the view axis and
        // shifts down 0.25.
        final float[] imageTransform = new float[16];
        Matrix.setIdentityM(imageTransform, 0);
        Matrix.translateM(imageTransform, 0, 0f, -0.25f, 0.0f);
        Matrix.rotateM(imageTransform, 0, rotation, 0.0f, 0.0f, -1.0f);
        Matrix.scaleM(imageTransform, 0, 2, 2, 1);

        final float[] imageMatrix = new float[16];
        // The product applies imageTransform first and bgVertices after it.
        Matrix.multiplyMM(imageMatrix, 0, bgVertices, 0, imageTransform, 0);

        honorImageProgram.draw(
                imageMatrix,
                imageTextures[1],
                .8f
        );
        quadMesh.bindLocations(honorImageProgram);
        quadMesh.draw();
        rotation += 2.88f;
    }

    public void draw(float[] bgVertices,
                     int[] screenSize,
                     float bottomHalfHeight,
                     float[] texVertices,
                     float alpha) {
        // Needs both width and height; a shorter array draws nothing.
        if (screenSize == null || screenSize.length <= 1) return;
        GLES20.glViewport(0, 0, screenSize[0], screenSize[1]);
        // Save Framebuffer to texture
        TextureUtils.createFramebufferTexture(screenSize[0], screenSize[1], textureIds);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebufferIds[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureIds[0], 0);
        // With an incomplete framebuffer the frame is skipped after a warning.
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            LogUtil.warn("HonorListeningModel", "onDrawFrame: not complete");
            return;
        }
        //Render image to framebuffer
        renderRotatingImage(bgVertices, alpha);

        GLES20.glViewport(0, 0, screenSize[0], screenSize[1]);
        //use default framebuffer
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // drawMask samples textureIds[0], the texture just rendered, together with the mask
        // texture.
        drawMask(
                buildQuadVertices(bottomHalfHeight),
                texVertices,
                buildBarVertices(bottomHalfHeight),
                alpha
        );

        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
    }
}
