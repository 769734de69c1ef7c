/*
 * Drives an OpenGL ES 2.0 voice animation of five coloured balls. External voice states arrive
 * through onStateChanged and are queued. Each onDrawFrame polls that queue and maps the current
 * state to an internal AnimState phase through dispatchState and the update*State methods.
 * drawFrame then runs the draw method for that phase; a transition's method returns true while it
 * still has frames and sets a completion bit in animFlags when it ends, which the next
 * update*State call reads to move to the steady phase. onSurfaceCreated picks advanced or default
 * models from VoiceConstants.isHonorBrand() and builds only that set, and onSurfaceChanged sets
 * the viewport and view-projection matrix, so both must run before drawing. Timed phases read
 * frameTime, which is stamped once per frame; other phases advance by fixed steps per frame.
 */
package com.huawei.voiceball;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Process;
import android.os.SystemClock;
import android.util.SparseBooleanArray;

import app.util2.BezierInterpolator;
import app.util2.CountTable;
import util.FadeInterpolator;
import app.util2.LogUtil;
import app.util2.TextureUtils;

import app.voice.constant.VoiceConstants;

import app.quamezo.gl.BasicTextureProgram;

import com.huawei.quamezo.OnInitCompleteListener;
import com.huawei.quamezo.VoiceStateManager;
import com.huawei.quamezo.VoiceStateManager.State;
import com.huawei.voiceball.model.AdvancedListeningModel;
import com.huawei.voiceball.model.BaseListening;
import com.huawei.voiceball.model.DefaultListeningModel;
import com.huawei.voiceball.util.ShaderUtil;

import render.ball.BallRenderer;
import render.ball.IdleImageRenderer;
import render.ball.ImageModel;
import render.ball.RingPairRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VoiceAnimatorRender implements GLSurfaceView.Renderer, VoiceStateManager.StateChangeListener {
    private static final String TAG = "VoiceAnimatorRender";
    /**
     * Vertex data handed to ImageModel in initRenderers; it is the quad drawCenterImage draws for
     * the centre texture.
     */
    public static final float[] QUAD_VERTICES =
            new float[] {
                -1.0f, 1.0f, -1.0f, 0.0f,
                0.0f, 1.0f, 1.0f, -1.0f,
                1.0f, 0.0f, 1.0f, -1.0f,
                -1.0f, 1.0f, 1.0f, -1.0f,
                -1.0f, -1.0f, 0.0f, 1.0f,
            };
    /**
     * Five ball slots on the x axis, 0.2555 apart at z = -0.25, used while balls enter and idle
     * during input; the array below is each BallAnimator's fromPosition.
     */
    public static final float[] POS_OUTER_LEFT = {-0.511f, 0.0f, -0.25f};
    public static final float[] POS_LEFT = {-0.255500f, 0.0f, -0.25f};
    public static final float[] POS_CENTER_LEFT = {0.0f, 0.0f, -0.25f};
    public static final float[] POS_CENTER_RIGHT = {0.255500f, 0.0f, -0.25f};
    public static final float[] POS_OUTER_RIGHT = {0.511f, 0.0f, -0.25f};
    public static final float[][] IDLE_POSITIONS_LEFT =
            new float[][] {
                POS_OUTER_LEFT, POS_LEFT, POS_CENTER_LEFT, POS_CENTER_RIGHT, POS_OUTER_RIGHT
            };
    /**
     * Wider slots, 0.3 apart, used as each BallAnimator's toPosition during thinking and as the
     * convergence targets in drawThinkToPresent.
     */
    public static final float[] POS_FAR_LEFT = {-0.6f, 0.0f, -0.25f};
    public static final float[] POS_MID_LEFT = {-0.3f, 0.0f, -0.25f};
    public static final float[] POS_MIDDLE = {0.0f, 0.0f, -0.25f};
    public static final float[] POS_MID_RIGHT = {0.3f, 0.0f, -0.25f};
    public static final float[] POS_FAR_RIGHT = {0.6f, 0.0f, -0.25f};
    public static final float[][] IDLE_POSITIONS_RIGHT =
            new float[][] {
                POS_FAR_LEFT, POS_MID_LEFT, POS_MIDDLE, POS_MID_RIGHT, POS_FAR_RIGHT
            };
    /**
     * Scale vectors handed to the BallRenderer constructors in initRenderers.
     */
    public static final float[] SCALE_PURPLE = {1f, 3.0f, 1f};
    public static final float[] SCALE_BLUE = {5f, 1f, 1.5f};
    public static final float[] SCALE_YELLOW = {-1f, -1f, 1f};
    public static final float[] SCALE_DEFAULT = {1f, 3.0f, 1f};
    /**
     * Per-ball scale factor for BallAnimator, indexed like ballList; the last entry, 2, is
     * BallAnimator.maxScale, so ball 4 reaches the full pulse size.
     */
    public static final float[] BALL_SCALES = {0.8846f, 1.1538f, 1.4231f, 1.6923f, 2f};
    /**
     * Cubic Bezier easing with control points (0.3, 0) and (0.3, 1); interpolateEase clamps its
     * input to 0..1 before calling it.
     */
    public static final BezierInterpolator EASE_INTERPOLATOR = new BezierInterpolator(0.3F, 0.0f, 0.3F, 1f);
    /**
     * One CountTable shared by every renderer and model built here; releaseResources clears it.
     */
    public CountTable sharedState = new CountTable();
    /**
     * Models in fixed index order yellow, pink, purple, blue, green; the index matches
     * ballOffsets, ballAmplitudes and the BallAnimator index.
     */
    public BaseListening[] ballList = new BaseListening[5];
    public BaseListening yellowBall;
    public BaseListening pinkBall;
    public BaseListening purpleBall;
    public BaseListening blueBall;
    public BaseListening greenBall;
    /**
     * Filled lazily on the first drawInputToThink; initBalls rebinds existing entries to new
     * models when the surface is recreated.
     */
    public List<BallAnimator> ballStates = new ArrayList<>(5);
    public float[] projectionMatrix = new float[16];
    public float[] viewMatrix = new float[16];
    /**
     * Product of projection and view, rebuilt in onSurfaceChanged and passed to drawFrame on every
     * frame.
     */
    public float[] viewProjectionMatrix = new float[16];
    /**
     * Camera at z = 5 looking at the origin; also given to every model and BallRenderer.
     */
    public float[] eyePosition = {0f, 0f, 5f};
    /**
     * Eased microphone level from soundLevelUpdated, in about 0.19..1; ballAmplitudes move toward
     * it.
     */
    public float smoothAmplitude = 0.2f;
    /**
     * 0.75 for quiet input and 1.0 for loud input, as set by soundLevelUpdated; it picks the input
     * speed multiplier and which way volumeLevelIndex steps.
     */
    public float volumeScale = 0.75f;
    /**
     * Ramp index in 0..5 stepped once per input frame by updateVolumeLevel and reset to an end by
     * soundLevelUpdated, so the speed multiplier eases between 0.75 and 1.0 instead of jumping.
     */
    public int volumeLevelIndex = 0;
    public AnimState animState = AnimState.NoneAnim;
    public State currentState = State.None;
    /**
     * Thread-safe queue, so onStateChanged producers and the GL thread can share it; pollState
     * takes one state at a time.
     */
    public LinkedBlockingQueue<State> stateQueue = new LinkedBlockingQueue<>();
    /**
     * Angle in degrees fed to computeAngleScale during thinking; it grows by a fixed step per
     * frame.
     */
    public float rotationAngle = 0f;

    /**
     * Phase in degrees for the input wobble; each ball subtracts its own delay from it.
     */
    public float inputAccumulator = 0f;
    /**
     * Wait-to-input progress in 17 ms units since waitStartTime; the transition ends at 29.
     */
    public float waitProgress = 0.0f;
    /**
     * Think-to-present step counter, raised by 2 or 4 per drawn frame rather than by time.
     */
    public float presentTime = 0.0f;
    /**
     * Input-to-think progress in 0..1 over 200 ms from stateStartTime.
     */
    public float thinkProgress = 0.0f;
    /**
     * Static fade progress, raised by 0.022 per frame.
     */
    public float presentProgress = 0.0f;
    /**
     * Present fade progress in 350 ms units since fadeStartTime.
     */
    public float fadeProgress = 0f;
    public IdleImageRenderer effectRenderer;
    public RingPairRenderer bigBallRenderer;
    public BallRenderer blueRenderer;
    public BallRenderer yellowRenderer;
    public BallRenderer purpleRenderer;
    public ImageModel quadRenderer;
    public BasicTextureProgram imageRenderer;
    /**
     * Loaded in initRenderers from ballTextureIds; drawCenterImage uses only the first id.
     */
    public int[] textureIds;
    public int[] ballTextureIds = new int[] {R.drawable.idle_souce_d};
    /**
     * Per-ball amplitude from the latest input frame; drawInputToThink copies it into each
     * BallAnimator's baseAmplitude when it creates them.
     */
    public float[] ballOffsets = new float[5];
    /**
     * Per-ball smoothed amplitude that updateAmplitude moves toward smoothAmplitude.
     */
    public float[] ballAmplitudes = new float[] {0.1f, 0.1f, 0.1f, 0.1f, 0.1f};
    /**
     * Surface width and height from onSurfaceChanged, passed to every model draw.
     */
    public int[] viewport = new int[2];
    public Context context;
    public FadeInterpolator accelerateInterpolator = new FadeInterpolator();
    /**
     * Set in onSurfaceCreated before anything is built. Only the matching renderer set exists
     * (bigBallRenderer, or the three BallRenderers plus quad and image), so each code path must
     * touch only its own renderers.
     */
    public boolean useAdvancedRender = false;
    /**
     * Only the two-argument constructor sets it; effectRenderer, which drawStaticAnim draws, is
     * built only when it is true.
     */
    public boolean enableEffect = false;
    /**
     * Zero means the wait-to-input clock has not started; drawWaitToInput stamps it on its first
     * frame.
     */
    public long waitStartTime = 0;
    /**
     * Zero means the present fade clock has not started; drawPresentAnim stamps it on its first
     * frame.
     */
    public long fadeStartTime = 0;
    /**
     * Start of the input-to-think transition, stamped by updateThinkState.
     */
    public long stateStartTime;
    /**
     * Uptime stamped once per frame in onDrawFrame, so every timed progress in one frame shares a
     * clock.
     */
    public long frameTime;
    public long surfaceTime;
    public OnInitCompleteListener initCompleteListener;
    /**
     * Completion bits for the three transitions, keyed by AnimState.order; a draw method sets a
     * bit and the matching update*State call consumes it.
     */
    public final SparseBooleanArray animFlags = new SparseBooleanArray();

    /**
     * Leaves animFlags empty; SparseBooleanArray.get returns false for missing keys, so the
     * transitions behave as if they were pre-filled with false.
     */
    public VoiceAnimatorRender(Context context) {
        this.context = context;
    }

    public VoiceAnimatorRender(Context context, boolean enableEffect) {
        this.context = context;
        this.enableEffect = enableEffect;
        this.animFlags.put(AnimState.WaitToInputAnim.order, false);
        this.animFlags.put(AnimState.InputToThinkAnim.order, false);
        this.animFlags.put(AnimState.ThinkToPresentAim.order, false);
    }

    /**
     * Alias of interpolateEase used by BallAnimator.
     */
    public static float easeValue(float time) {
        return interpolateEase(time);
    }

    public static float[] getBallScales() {
        return BALL_SCALES;
    }

    /**
     * Returns a copy that is translated by offset and then scaled in x and y, so the scale applies
     * around the new position and the caller's matrix stays unchanged. A null or too-short offset
     * returns a plain copy with no scale.
     */
    public static float[] applyOffsetMatrix(float[] base, float[] offset, float scale) {
        float[] out = base.clone();
        if (offset != null && offset.length >= 2) {
            Matrix.translateM(out, 0, offset[0], offset[1], offset[2]);
            Matrix.scaleM(out, 0, scale, scale, 1.0f);
            return out;
        } else {
            return out;
        }
    }

    /**
     * Clamps first, so callers may pass values outside 0..1; drawSpreadBalls, for example, passes
     * 1 - waitProgress / 15, which goes negative after 15 units and is read as 0.
     */
    public static float interpolateEase(float t) {
        if (t > 1.0f) {
            t = 1.0f;
        }

        if (t < 0.0f) {
            t = 0.0f;
        }

        return EASE_INTERPOLATOR.getInterpolation(t);
    }

    /**
     * Quadratic ease-out, for example 0.5 gives 0.75 and 0.1 gives 0.19.
     */
    public static float easeOutQuad(float value) {
        return 1.0F - (float) Math.pow(1.0F - value, 2.0);
    }

    public final void setStaticState() {
        this.animState = AnimState.StaticAnim;
    }

    public final void setWaitState() {
        this.animState = AnimState.WaitAnim;
    }

    /**
     * Advances the wobble phase by a base of 22.5 or 11.25 degrees per frame, times a speed
     * multiplier. With volumeLevelIndex at 3 the multiplier is 0.9; at 0 or 5 it falls back to
     * volumeScale.
     */
    public final void drawInputFrame(float[] matrix) {
        float delta = VoiceConstants.isShowIconEnabled() ? 22.5F : 11.25F;

        if (volumeLevelIndex < 5
                && volumeLevelIndex > 0) {
            delta *= volumeLevelIndex * 0.05F + 0.75F;
        } else {
            delta *= volumeScale;
        }
        // Each ball's delay holds it at the base amplitude until the phase passes it; at 11.25 *
        // 0.75 = 8.4375 degrees per frame, pink (delay 90) starts once the phase reaches 92.8,
        // after 11 frames.
        drawBallIdle(matrix, 0, this.yellowBall, 45.0f, POS_OUTER_LEFT);
        drawBallIdle(matrix, 1, this.pinkBall, 90.0f, POS_LEFT);
        drawBallIdle(matrix, 2, this.purpleBall, 22.5f, POS_CENTER_LEFT);
        drawBallIdle(matrix, 3, this.blueBall, 67.5f, POS_CENTER_RIGHT);
        drawBallIdle(matrix, 4, this.greenBall, 0.0f, POS_OUTER_RIGHT);

        // Steps the ramp and the phase after drawing, so this frame used the previous values.
        updateVolumeLevel();
        this.inputAccumulator += delta;
    }

    /**
     * Fades the effect image in while scaling it from 0.85 to 1. Progress rises a fixed 0.022 per
     * frame rather than by time, so the fade reports more frames for 46 frames. It needs
     * effectRenderer, which exists only when enableEffect is set.
     */
    public final boolean drawStaticAnim(float[] passPrjMatrix) {
        float[] intProgress = passPrjMatrix.clone();
        float leftSphereAlpha = 1;
        boolean anotherRound = false;

        if (presentProgress < 1.0F) {
            leftSphereAlpha = accelerateInterpolator.getInterpolation(presentProgress);
            float scale = accelerateInterpolator.getInterpolation(presentProgress) * 0.15F + 0.85F;
            Matrix.scaleM(intProgress, 0, scale, scale, 1.0F);
            anotherRound = true;
        } else {
            presentProgress = 1.0F;
        }

        float func;
        float elapsed = 22F / 1000F;
        func = presentProgress + elapsed;
        presentProgress = func;
        effectRenderer.draw(intProgress, leftSphereAlpha);
        return anotherRound;
    }

    /**
     * Pulses each animator from the shared rotationAngle; computeAngleScale turns the angle into a
     * size through a sine, so the step sets the pulse speed.
     */
    public final void drawThinkAnim(float[] prjMatrix) {
        int count = this.ballStates.size();

        for(int i = 0; i < count; ++i) {
            this.ballStates.get(i).drawBallWaiting(this.rotationAngle, prjMatrix, this.viewport);
        }

        if (this.useAdvancedRender) {
            this.rotationAngle += 4.14F;
        } else {
            this.rotationAngle += 4.5F;
        }

    }

    /**
     * useAdvancedRender must already be set, because createBall reads it. When the surface is
     * recreated after the animators exist, the loop points them at the new models.
     */
    public final void initBalls() {
        this.yellowBall = this.createBall(ShaderUtil.BallColor.YELLOW);
        this.ballList[0] = this.yellowBall;
        this.pinkBall = this.createBall(ShaderUtil.BallColor.PINK);
        this.ballList[1] = this.pinkBall;
        this.purpleBall = this.createBall(ShaderUtil.BallColor.PURPLE);
        this.ballList[2] = this.purpleBall;
        this.blueBall = this.createBall(ShaderUtil.BallColor.BLUE);
        this.ballList[3] = this.blueBall;
        this.greenBall = this.createBall(ShaderUtil.BallColor.GREEN);
        this.ballList[4] = this.greenBall;
        for (int i = 0; i < this.ballStates.size(); i++) {
            this.ballStates.get(i).listening = this.ballList[i];
        }
    }

    /**
     * On first use it builds one animator per ball, fixing each one's base amplitude from
     * ballOffsets at that moment. Because the list is filled only when empty, later passes reuse
     * those animators and values.
     */
    public final boolean drawInputToThink(final float[] matrix) {
        boolean anotherRound = true;
        if (this.ballStates.isEmpty()) {
            for (int i = 0; i < ballList.length; i++) {
                final BallAnimator animator =
                        new BallAnimator(i, this.ballOffsets[i], BALL_SCALES[i]);
                animator.listening = ballList[i];
                animator.fromPosition = IDLE_POSITIONS_LEFT[i];
                animator.toPosition = IDLE_POSITIONS_RIGHT[i];
                this.ballStates.add(animator);
            }
        }

        // Draws with the progress computed on the previous frame, then computes the new one.
        for (int i = 0; i < ballStates.size(); i++) {
            final BallAnimator ball = ballStates.get(i);
            ball.drawBall(thinkProgress, matrix, viewport);
        }

        // Time-based progress over 200 ms, for example 100 ms elapsed gives 0.5.
        float frameProgress = (frameTime - stateStartTime) / 200f;
        thinkProgress = clamp01(frameProgress);

        // When progress reaches 1 the bit tells updateThinkState to switch to ThinkAnim, and
        // drawFrame seeds the animators through advanceBalls.
        if (thinkProgress >= 1.0f) {
            animFlags.put(AnimState.InputToThinkAnim.order, true);
            anotherRound = false;
        }
        return anotherRound;
    }

    /**
     * Fades the present image in over 350 ms, scaling it from 0.85 to 1 by the same interpolated
     * value; for example, 175 ms in gives progress 0.5.
     */
    public final boolean drawPresentAnim(float[] passPrjMatrix) {
        float[] intProgress = passPrjMatrix.clone();
        float leftSphereAlpha = 1;
        boolean anotherRound = false;

        if(fadeStartTime == 0) {
            fadeStartTime = SystemClock.uptimeMillis();
        }

        if (fadeProgress < 1.0F) {
            leftSphereAlpha = accelerateInterpolator.getInterpolation(fadeProgress);
            float scale = accelerateInterpolator.getInterpolation(fadeProgress);
            scale = scale * 0.15F + 0.85F;
            Matrix.scaleM(intProgress, 0, scale, scale, 1.0F);
            anotherRound = true;
        } else {
            fadeProgress = 1.0F;
            fadeStartTime = 0;
            leftSphereAlpha = 1;
        }

        float countFrameRate = (frameTime - fadeStartTime) / 350F;
        fadeProgress = countFrameRate;

        // The advanced path draws one ring pair; the default path draws the centre image plus
        // three balls whose size argument doubles when icons are shown.
        if (this.useAdvancedRender) {
            this.bigBallRenderer.draw(intProgress, leftSphereAlpha, leftSphereAlpha);
        } else {
            this.drawCenterImage(intProgress, leftSphereAlpha);
            this.blueRenderer.draw(intProgress, leftSphereAlpha, VoiceConstants.isShowIconEnabled()? 2f: 1f);
            this.purpleRenderer.draw(intProgress, leftSphereAlpha, VoiceConstants.isShowIconEnabled()? 2.4f: 1.2f);
            this.yellowRenderer.draw(intProgress, leftSphereAlpha, VoiceConstants.isShowIconEnabled()? 2.8f: 1.4f);
        }

        return anotherRound;
    }

    public final void initEffect() {
        if (enableEffect) {
            effectRenderer = new IdleImageRenderer(context, useAdvancedRender, sharedState);
        }
    }

    /**
     * Builds only the renderer set chosen by useAdvancedRender. Texture loading needs the GL
     * context, so this runs from onSurfaceCreated on the GL thread.
     */
    public final void initRenderers() {
        if(this.useAdvancedRender) {
            this.bigBallRenderer = new RingPairRenderer(this.context, this.sharedState);
        } else {
            this.purpleRenderer = new BallRenderer(this.context, ShaderUtil.BallColor.PURPLE, this.eyePosition, SCALE_BLUE, this.sharedState);
            this.yellowRenderer = new BallRenderer(this.context, ShaderUtil.BallColor.YELLOW, this.eyePosition, SCALE_PURPLE, this.sharedState);
            this.blueRenderer = new BallRenderer(this.context, ShaderUtil.BallColor.BLUE, this.eyePosition, SCALE_YELLOW, this.sharedState);
            this.quadRenderer = new ImageModel(QUAD_VERTICES);
            this.imageRenderer = new BasicTextureProgram(this.context, R.raw.image_vert, R.raw.image_frag_idle, this.sharedState);
            this.textureIds = TextureUtils.loadTextures(this.context, this.ballTextureIds);
        }
    }

    /**
     * Balls enter one 17 ms unit apart, green first and yellow last, while the previous present
     * image is taken away. Each ball gets waitProgress minus its stagger as its own progress.
     */
    public final boolean drawWaitToInput(final float[] matrix) {
        boolean anotherRound = true;

        final float ball5RenderProgress = this.waitProgress - 0;
        if (ball5RenderProgress > 0.0f) {
            drawBallEntering(matrix, ball5RenderProgress, greenBall, POS_OUTER_RIGHT, 4.0f);
        }

        final float ball4RenderProgress = this.waitProgress - 1;
        if (ball4RenderProgress > 0.0f) {
            drawBallEntering(matrix, ball4RenderProgress, blueBall, POS_CENTER_RIGHT, 3);
        }

        final float ball3RenderProgress = this.waitProgress - 2;
        if (ball3RenderProgress > 0.0f) {
            drawBallEntering(matrix, ball3RenderProgress, purpleBall, POS_CENTER_LEFT, 2.0f);
        }

        final float ball2RenderProgress = this.waitProgress - 3;
        if (ball2RenderProgress > 0.0f) {
            drawBallEntering(matrix, ball2RenderProgress, pinkBall, POS_LEFT, 1.0f);
        }

        final float ball1RenderProgress = this.waitProgress - 4;
        if (ball1RenderProgress > 0.0f) {
            drawBallEntering(matrix, ball1RenderProgress, yellowBall, POS_OUTER_LEFT, 0.0f);
        }
        // Draws the outgoing present image over the entering balls using the same waitProgress.
        if (this.useAdvancedRender) {
            this.drawCompactBalls(matrix);
        } else {
            this.drawSpreadBalls(matrix);
        }

        // Stamped only on the first frame; updateInputState zeroes it when the transition starts.
        if (this.waitStartTime == 0) {
            this.waitStartTime = SystemClock.uptimeMillis();
        }

        // the finish check uses the progress of the frame just drawn
        if (waitProgress >= 29f) {
            anotherRound = false;
            this.waitStartTime = 0L;
            this.animFlags.put(AnimState.WaitToInputAnim.order, true);
        }

        // For example 170 ms after the start gives 10 units, so the 29-unit end comes at about 493
        // ms.
        final float frameRateProgress = (frameTime - waitStartTime) / 17f;
        waitProgress = frameRateProgress;
        return anotherRound;
    }

    /**
     * useProgram comes first so the texture draw and the quad's attribute binding act on the image
     * program. The texture draw is skipped when no texture loaded, but the quad is still drawn.
     */
    public final void drawCenterImage(float[] matrix, float alpha) {
        imageRenderer.useProgram();

        float[] newMat = matrix.clone();

        Matrix.scaleM(newMat, 0, 1.2f, 1.2f, 1.0f);
        if (textureIds != null && textureIds.length > 0) {
            imageRenderer.draw(newMat, textureIds[0], alpha);
        }

        quadRenderer.bindLocations(imageRenderer);
        quadRenderer.draw();
    }

    /**
     * Static delegate that BallAnimator.drawBall calls.
     */
    public static float[] applyOffsetMatrixCopy(float[] base, float[] offset, float scale) {
        return applyOffsetMatrix(base, offset, scale);
    }

    /**
     * Runs once when input-to-think finishes and seeds each animator's currentScale and
     * currentAlpha, which drawBallThinking later starts from.
     */
    public final void advanceBalls() {
        int count = this.ballStates.size();

        for (int i = 0; i < count; ++i) {
            BallAnimator ball = this.ballStates.get(i);
            ball.updateBallMotion(this.rotationAngle);
        }

    }

    /**
     * For example -0.3 gives 0 and 1.4 gives 1.
     */
    public final float clamp01(float func) {
        return Float.max(Float.min(func, 1.0f), 0.0f);
    }

    /**
     * Moves from vertex toward the origin as eased progress goes from 0 to 1 and grows the scale
     * from 0.31 to 1.0. At func 0 the ball sits at vertex at 0.31, the size of an idle ball.
     */
    public final float[] computeBallPosition(float[] prjMatrix, float[] vertex, float func) {
        float[] newMat = prjMatrix.clone();
        float dx = (0.0f - vertex[0]) * interpolateEase(func);
        float dy = (0.0f - vertex[1]) * interpolateEase(func);
        float dz = (0.0f - vertex[2]) * interpolateEase(func);
        Matrix.translateM(newMat, 0, vertex[0] + dx, vertex[1] + dy, vertex[2] + dz);
        float scale = interpolateEase(func) * 0.69f + 0.31f;
        Matrix.scaleM(newMat, 0, scale, scale, 1.0f);
        return newMat;
    }

    /**
     * Called on every frame while the state is Inputting. A running transition switches to
     * InputAnim only once its bit is set. StaticAnim and WaitAnim, whose orders are below 1, start
     * the transition with fresh timers. Any other phase, including NoneAnim, jumps straight to
     * InputAnim.
     */
    public final void updateInputState() {
        if (this.animState == AnimState.WaitToInputAnim) {
            if (this.animFlags.get(AnimState.WaitToInputAnim.order)) {
                this.animFlags.put(AnimState.WaitToInputAnim.order, false);
                this.inputAccumulator = 0.0F;
                this.animState = AnimState.InputAnim;
            }
        } else if (this.animState.before(AnimState.WaitToInputAnim)) {
            waitProgress = 0.0F;
            waitStartTime = 0L;
            animFlags.put(AnimState.WaitToInputAnim.order, false);
            animState = AnimState.WaitToInputAnim;
        } else if (this.animState != AnimState.InputAnim) {
            this.inputAccumulator = 0.0F;
            this.animState = AnimState.InputAnim;
        }

    }

    /**
     * Same pattern as updateInputState: phases ranked below InputToThinkAnim start the 200 ms
     * transition and stamp its clock, while later phases and NoneAnim jump straight to ThinkAnim
     * with the angle reset.
     */
    public final void updateThinkState() {
        if (this.animState == AnimState.InputToThinkAnim) {
            if (this.animFlags.get(AnimState.InputToThinkAnim.order)) {
                this.animFlags.put(AnimState.InputToThinkAnim.order, false);
                this.rotationAngle = 0.0F;
                this.animState = AnimState.ThinkAnim;
            }
        } else if (this.animState.before(AnimState.InputToThinkAnim)) {
            this.stateStartTime = SystemClock.uptimeMillis();
            this.thinkProgress = 0.0F;
            this.animFlags.put(AnimState.InputToThinkAnim.order, false);
            this.animState = AnimState.InputToThinkAnim;
        } else if (this.animState != AnimState.ThinkAnim) {
            this.rotationAngle = 0.0F;
            this.animState = AnimState.ThinkAnim;
        }

    }

    /**
     * The advanced ring shrinks as ease(1 - waitProgress / 6), so it is gone after 6 units; for
     * example, at 3 units it uses ease(0.5). The ring scale maps that into 0.85..1.
     */
    public final void drawCompactBalls(float[] matrix) {
        float overalScale = interpolateEase(1 - waitProgress * 2.5f / 15);
        float ringScale = overalScale * 0.15f + 0.85f;
        bigBallRenderer.draw(matrix, overalScale, ringScale);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        // Clears depth as well, because GL_DEPTH_TEST is enabled in onSurfaceCreated.
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        frameTime = SystemClock.uptimeMillis();

        // With no state yet, it polls before drawing so the first queued state applies on this
        // frame.
        if (currentState == State.None) {
            pollState();
            dispatchState();
            drawFrame(viewProjectionMatrix);
        } else {
            // Polls only when drawFrame returns false, so a new state waits until a running
            // transition ends; steady phases return false and pick up states at once.
            if (!drawFrame(viewProjectionMatrix)) {
                pollState();
            }
            // Runs on every frame, even with no new state, so update*State can see completion bits
            // and finish transitions.
            dispatchState();
        }

    }

    public void releaseResources() {
        sharedState.clear();
    }

    /**
     * An empty queue leaves currentState as it is, so the last state keeps being dispatched.
     */
    public final void pollState() {
        if (!stateQueue.isEmpty()) {
            currentState = stateQueue.poll();
            LogUtil.info(TAG, "poll state : " + currentState);
        }
    }

    public final BaseListening createBall(ShaderUtil.BallColor ballColor) {
        if (useAdvancedRender) {
            return new AdvancedListeningModel(this.context, ballColor, this.eyePosition, this.sharedState);
        } else {
            return new DefaultListeningModel(this.context, ballColor, this.eyePosition, this.sharedState);
        }
    }

    /**
     * Computes this ball's amplitude from the shared phase minus its delay and stores it for
     * drawInputToThink. It places the ball at its slot at scale 0.31, the size the entering balls
     * settle to.
     */
    public final void drawBallIdle(final float[] matrix, int index, BaseListening listening, float delay, float[] position) {
        ballOffsets[index] = computeAmplitude(inputAccumulator - delay, index);
        float[] localMatrix = applyOffsetMatrix(matrix, position, 0.31F);
        if (listening instanceof DefaultListeningModel) {
            ((DefaultListeningModel) listening).draw(matrix, viewport, ballOffsets[index], localMatrix, 1f);
        } else if (listening instanceof AdvancedListeningModel) {
            ((AdvancedListeningModel) listening).draw(matrix, viewport, ballOffsets[index], localMatrix, 1f);
        } else {
            LogUtil.warn(TAG, "wrong listening mode");
        }
    }

    /**
     * Returns 0.2 plus half the ball's smoothed amplitude times |sin(progress in degrees)|; for
     * example, progress 90 with amplitude 0.1 gives 0.25. Before the delay has passed it stays at
     * 0.2 and leaves ballAmplitudes unchanged.
     */
    public final float computeAmplitude(float progress, int index) {
        if (progress < 0) {
            return 0.2f;
        }
        float volumeRatio = (float) Math.abs(Math.sin(Math.toRadians(progress)));
        updateAmplitude(volumeRatio, index);
        return 0.2f + ballAmplitudes[index] * volumeRatio * 0.5f;
    }

    /**
     * Near a zero crossing of the sine (ratio below 0.1) it snaps to smoothAmplitude; otherwise it
     * moves a fraction of the way. The divisor is 5 - index when loud and index when quiet, always
     * at least 1. For example, loud with index 3, amplitude 0.1 and target 0.5 gives 0.1 + 0.4 / 2
     * = 0.3. At the ramp's end, neither branch runs and the value holds until the next crossing.
     */
    public final void updateAmplitude(float ratio, int index) {
        if (ratio < 0.1f) {
            ballAmplitudes[index] = smoothAmplitude;
        } else if ((volumeLevelIndex < 5)
                && Math.abs(volumeScale - 1.0f) < 0.1f) {
            ballAmplitudes[index] += (smoothAmplitude - ballAmplitudes[index]) / (5 - volumeLevelIndex);
        } else if ((volumeLevelIndex > 0)
                && Math.abs(volumeScale - 0.75f) < 0.1f) {
            ballAmplitudes[index] += (smoothAmplitude - ballAmplitudes[index]) / volumeLevelIndex;
        }
    }

    /**
     * Takes away the default present image: the centre image shrinks and fades as ease(1 -
     * waitProgress / 15). The three balls start leaving at units 0, 2 and 4.
     */
    public final void drawSpreadBalls(float[] passPrjMatrix) {
        float leftSphereBlue = interpolateEase(1.0f - waitProgress / 15);
        float[] intProgressBlue = passPrjMatrix.clone();
        Matrix.scaleM(intProgressBlue, 0, leftSphereBlue, leftSphereBlue, 1.0f);

        this.drawCenterImage(intProgressBlue, leftSphereBlue);

        float blueProgress = waitProgress - 0;

        if (blueProgress > 0) {
            // Alpha reaches 0 at 6 units; the move toward the outer right slot spans 15 units.
            float blueAlpha = interpolateEase(1.0f - blueProgress * 2.5f / 15f);
            float[] blueMatrix = computeBallOffset(passPrjMatrix, POS_OUTER_RIGHT, blueProgress, 15f);
            this.blueRenderer.draw(blueMatrix, blueAlpha, 1f);
        } else {
            this.blueRenderer.draw(passPrjMatrix, 1f, 1f);
        }

        float pupolerProgress = waitProgress - 2;

        if (pupolerProgress > 0) {
            // Uses 13 instead of 15, so purple fades out by 5.2 units after its start.
            float purpleAlpha = interpolateEase(1.0f - pupolerProgress * 2.5f / 13f);
            float[] purpleMatrix =
                    computeBallOffset(passPrjMatrix, POS_CENTER_LEFT, pupolerProgress, 15f);
            this.purpleRenderer.draw(purpleMatrix, purpleAlpha, 1.2f);
        } else {
            this.purpleRenderer.draw(passPrjMatrix, 1f, 1.2f);
        }

        float yellowProgress = waitProgress - 4;
        if (yellowProgress > 0) {
            // Uses 11, so yellow fades out by 4.4 units after its start.
            float yellowAlpha = interpolateEase(1.0f - 2.5f * yellowProgress / 11f);
            float[] yellowMatrix =
                    computeBallOffset(passPrjMatrix, POS_OUTER_LEFT, yellowProgress, 15f);
            this.yellowRenderer.draw(yellowMatrix, yellowAlpha, 1.4f);
        } else {
            this.yellowRenderer.draw(passPrjMatrix, 1f, 1.4f);
        }
    }

    /**
     * Translates toward center by the eased fraction invAlpha / startAlpha and scales by ease(0.69
     * - 0.69 * invAlpha / startAlpha). At invAlpha 0 it stays in place at ease(0.69), and the
     * scale argument reaches 0 when invAlpha equals startAlpha.
     */
    public final float[] computeBallOffset(float[] prjMatrix, float[] center, float invAlpha, float startAlpha) {
        float[] newMat = prjMatrix.clone();
        Matrix.translateM(
                newMat,
                0,
                center[0] * interpolateEase(invAlpha / startAlpha),
                center[1] * interpolateEase(invAlpha / startAlpha),
                center[2] * interpolateEase(invAlpha / startAlpha));
        float ratio = interpolateEase(0.69F - 0.69F / startAlpha * invAlpha);
        Matrix.scaleM(newMat, 0, ratio, ratio, 1.0f);
        return newMat;
    }

    /**
     * Converges the thinking balls into the present image. Progress counts draw steps, not time.
     * On the default path, with steps of 2, the tenth frame (presentTime 18) is the first to
     * report done; with steps of 4 it is the sixth.
     */
    public final boolean drawThinkToPresent(final float[] matrix) {
        boolean anotherRound = true;
        float ratio = Float.min(presentTime / 17f, 1.0f);
        // Draws the animators in reverse index order, ball 4 first.
        int i = ballStates.size() - 1;

        for (; i >= 0; i--) {
            final BallAnimator ball = ballStates.get(i);
            ball.drawBallThinking(ratio, matrix, viewport);
        }

        if (this.useAdvancedRender) {
            // Reduces to presentTime - 9, so the inner ring appears after presentTime 9, and this
            // path ends at 32.
            float innerAppearProgress = presentTime - 1.0F*(17.0F - 2.0F) + 6.0F;
            if (innerAppearProgress > 0.0F) {
                float innerAlpha = innerAppearProgress / 17.0F;
                float innerIntProgress = interpolateEase(innerAlpha);
                float[] innerMat = matrix.clone();
                float innerScale = accelerateInterpolator.getInterpolation(innerAlpha);
                innerScale = innerScale * 0.15F + 0.85F;
                Matrix.scaleM(innerMat, 0, innerScale, innerScale, 1.0F);
                bigBallRenderer.draw(innerMat, innerIntProgress, innerScale);
            }

            if (presentTime >= 17.0F + 15.0F) {
                animFlags.put(AnimState.ThinkToPresentAim.order, true);
                anotherRound = false;
            }
        } else {
            float easedProgress = interpolateEase(this.presentTime / 17.0F);
            float[] intProgressBlue = matrix.clone();
            Matrix.scaleM(intProgressBlue, 0, easedProgress, easedProgress, 1.0f);
            this.drawCenterImage(intProgressBlue , easedProgress);
            float[] farRight = computeBallPosition(matrix, POS_FAR_RIGHT, ratio);
            float[] middle = computeBallPosition(matrix, POS_MIDDLE, ratio);
            float[] farLeft = computeBallPosition(matrix, POS_FAR_LEFT, ratio);

            this.blueRenderer.draw(farRight, easedProgress, 1f);
            this.purpleRenderer.draw(middle, easedProgress, 1.2f);
            this.yellowRenderer.draw(farLeft, easedProgress, 1.4f);

            if (presentTime >= 17.0F) {
                animFlags.put(AnimState.ThinkToPresentAim.order, true);
                anotherRound = false;
            }
        }
        presentTime += VoiceConstants.isShowIconEnabled()? 4f : 2f;
        return anotherRound;
    }

    /**
     * func is this ball's progress in 17 ms units. For the first 15 units the ball flies in and
     * fades in as 1 - (1 - func / 15)^10, so func 3 already gives about 0.893. After that it sits
     * at its slot at scale 0.31 while its amplitude eases up to 0.2 over max1Ge + 10 units. With
     * each ball's stagger, every ball reaches full amplitude at waitProgress 29, the end of the
     * transition, and 0.2 is the base amplitude the input phase starts from.
     */
    public final void drawBallEntering(float[] prjMatrix,
                                  float func,
                                  BaseListening params,
                                  float[] notUsed,
                                  float max1Ge) {
        float starAlpha = 15f;
        float alpha = (float)Math.pow(1.0F - func / starAlpha, 10.0);
        float intProgress = 1.0F - alpha;
        if (func / starAlpha < 1.0F) {
            float[] l = computeFlyOffset(prjMatrix, notUsed, func, starAlpha);
            if (params instanceof DefaultListeningModel) {
                ((DefaultListeningModel) params).draw(prjMatrix, viewport, 0.0f, l, intProgress);
            } else if (params instanceof AdvancedListeningModel) {
                ((AdvancedListeningModel) params).draw(prjMatrix, viewport, 0.0f, l, intProgress);
            } else {
                LogUtil.warn(TAG, "wrong listening mode");
            }
        } else {
            float[] l = applyOffsetMatrix(prjMatrix, notUsed, 0.31F);
            intProgress = interpolateEase((func - starAlpha) / (max1Ge + 10.0F));
            float scale = 0.2F;

            float thinkingAlpha = scale * intProgress;
            if (params instanceof DefaultListeningModel) {
                ((DefaultListeningModel) params).draw(prjMatrix, viewport, thinkingAlpha, l, 1.0f);
            } else if (params instanceof AdvancedListeningModel) {
                ((AdvancedListeningModel) params).draw(prjMatrix, viewport, thinkingAlpha, l, 1.0f);
            } else {
                LogUtil.warn(TAG, "wrong listening mode");
            }
        }
    }

    /**
     * Moves toward the slot by the eased fraction of the 15 units while the scale falls linearly
     * from 2.035 to 0.31, meeting the settled size that applyOffsetMatrix uses.
     */
    public final float[] computeFlyOffset(final float[] prjMatrix, float[] notUsed, float func, float starAlpha) {
        float[] l = prjMatrix.clone();
        Matrix.translateM(l, 0,
                notUsed[0] * interpolateEase(func / starAlpha),
                notUsed[1] * interpolateEase(func / starAlpha),
                notUsed[2] * interpolateEase(func / starAlpha));
        float ratio =
                1.725F - func * 1.725F / starAlpha
                        + 0.31F;
        Matrix.scaleM(l, 0, ratio, ratio, 1.0f);
        return l;
    }

    /**
     * Called at the end of onSurfaceCreated, after all renderers and models are built.
     */
    public void setOnInitCompleteListener(OnInitCompleteListener t) {
        this.initCompleteListener = t;
    }

    /**
     * Returns true only while a transition or fade still has frames, which holds back polling in
     * onDrawFrame. InputAnim, ThinkAnim and NoneAnim always return false.
     */
    public final boolean drawFrame(float[] passPrjMatrix) {
        switch(this.animState) {
            case StaticAnim:
                this.fadeProgress = 1.0f;
                return this.drawStaticAnim(passPrjMatrix);
            // WaitAnim and PresentAnim share drawing; the animators are first reset to their
            // angle-0 values.
            case WaitAnim:
            case PresentAnim:
                this.syncBallStates();
                return this.drawPresentAnim(passPrjMatrix);
            case WaitToInputAnim:
                return this.drawWaitToInput(passPrjMatrix);
            case InputAnim:
                this.drawInputFrame(passPrjMatrix);
                break;
            case InputToThinkAnim:
                boolean haveMoreFrames = this.drawInputToThink(passPrjMatrix);
                if (!haveMoreFrames) {
                    this.advanceBalls();
                }

                return haveMoreFrames;
            case ThinkAnim:
                this.drawThinkAnim(passPrjMatrix);
                break;
            case ThinkToPresentAim:
                return this.drawThinkToPresent(passPrjMatrix);
            default:
                break;
        }

        return false;
    }

    /**
     * Goes straight to input without the wait-to-input transition and marks the fade as finished.
     */
    public final void startInput() {
        this.animState = AnimState.InputAnim;
        this.fadeProgress = 1.0f;
    }

    /**
     * Maps the polled external state to an AnimState change on every frame; a null state is logged
     * and skipped.
     */
    public final void dispatchState() {
        if (currentState == null) {
            LogUtil.warn(TAG, "state null");
            return;
        }
        switch (currentState) {
            case None:
                break;
            case Static:
                setStaticState();
                break;

            case Waiting:
                setWaitState();
                break;

            case Inputting:
                updateInputState();
                break;

            case Thinking:
                updateThinkState();
                break;

            case Present:
                updatePresentState();
                break;

            case InputtingDirectly:
                startInput();
        }
    }

    /**
     * Same pattern again: a running transition waits for its bit, earlier phases start the
     * step-counted transition from presentTime 0, and later phases or NoneAnim jump to
     * PresentAnim.
     */
    public final void updatePresentState() {
        if (this.animState == AnimState.ThinkToPresentAim) {
            if (this.animFlags.get(AnimState.ThinkToPresentAim.order)) {
                this.animFlags.put(AnimState.ThinkToPresentAim.order, false);
                this.animState = AnimState.PresentAnim;
            }
        } else if (this.animState.before(AnimState.ThinkToPresentAim)) {
            this.presentTime = 0.0F;
            this.animFlags.put(AnimState.ThinkToPresentAim.order, false);
            this.animState = AnimState.ThinkToPresentAim;
        } else if (this.animState != AnimState.PresentAnim) {
            this.animState = AnimState.PresentAnim;
        }
    }

    /**
     * Sets each animator to the values from its constructor. These equal what updateBallMotion
     * gives at angle 0.
     */
    public final void syncBallStates() {
        for (BallAnimator l : this.ballStates) {
            l.currentAlpha = l.amplitudeMax;
            l.currentScale = l.amplitudeMin;
        }
    }

    /**
     * volumeScale only takes exactly 0.75 or 1.0, so the tight tolerance matches it; the index
     * climbs toward 5 when loud and falls toward 0 when quiet.
     */
    public final void updateVolumeLevel() {
        if ((volumeLevelIndex < 5)
                && Math.abs(volumeScale - 1.0F) < 1E-4F) {
            volumeLevelIndex++;
        } else if ((volumeLevelIndex > 0)
                && Math.abs(volumeScale - 0.75F) < 1E-4F) {
            volumeLevelIndex--;
        }
    }

    @Override
    public void onStateChanged(State oldState, State newState) {
        LogUtil.info(TAG, "oldState " + oldState + " newState " + newState);

        // If the new state equals the head of the queue, everything pending is dropped first. For
        // example, a queue of [Thinking, Present] that receives Thinking becomes [Thinking]; only
        // the head is compared.
        try {
            if (newState == stateQueue.peek()) {
                LogUtil.info(TAG, "state recycle, clear all old state");
                stateQueue.clear();
            }
            stateQueue.add(newState);
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, "add " + newState + " failed!");
        }
    }

    /**
     * The next onDrawFrame takes the None path and applies the next queued state at once; progress
     * fields are left as they are.
     */
    public void reset() {
        this.currentState = State.None;
        this.animState = AnimState.NoneAnim;
        this.stateQueue.clear();
    }

    /**
     * Resizes only the renderer set that exists, so it relies on onSurfaceCreated having run
     * first.
     */
    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        LogUtil.debug(TAG, "onSurfaceChanged start");
        viewport[0] = width;
        viewport[1] = height;
        GLES20.glViewport(0, 0, width, height);
        if (this.useAdvancedRender) {
            this.bigBallRenderer.setSize(width, height);
        } else {
            this.yellowRenderer.resize(width, height);
            this.purpleRenderer.resize(width, height);
            this.blueRenderer.resize(width, height);
        }
        float ratio = (float) width / (float) height;
        // A 16-degree field of view with near 3 and far 7, for an eye at z = 5, shows depths from
        // z = 2 to z = -2; the balls sit at z = -0.25.
        Matrix.perspectiveM(projectionMatrix, 0, 16.0f, ratio, 3.0f, 7f);
        Matrix.setLookAtM(viewMatrix, 0,
                eyePosition[0], eyePosition[1], eyePosition[2],
                0f, 0f, 0f, 0f, 1f, 0f);
        this.surfaceTime = SystemClock.uptimeMillis();
        // Starts the frame clock here so timed progress has a valid base before the first frame.
        frameTime = surfaceTime;
        Matrix.multiplyMM(viewProjectionMatrix, 0, projectionMatrix, 0, viewMatrix, 0);
    }

    /**
     * Raises the thread to priority -20 while loading shaders and textures, then sets it to
     * THREAD_PRIORITY_DISPLAY. It clears to fully transparent black.
     */
    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
        Process.setThreadPriority(-20);
        LogUtil.info(TAG, "onSurfaceCreated start");
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        // Must come before the three init calls, because each reads it to choose what to build.
        this.useAdvancedRender = VoiceConstants.isHonorBrand();
        this.initEffect();
        this.initRenderers();
        this.initBalls();
        if (this.initCompleteListener != null) {
            this.initCompleteListener.onComplete();
        }
        LogUtil.info(TAG, "onSurfaceCreated end");
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
    }

    /** Maps the 0..100 sound level to the ball amplitude and to the slow or fast input speed. */
    @Override
    public void soundLevelUpdated(int level) {
        // Clamps the level to 0..100 and maps it to about 10..100; for example, level 0 gives 10,
        // which easeOutQuad turns into a smoothAmplitude of 0.19.
        int scaledLevel = (int) (((level < 0 ? 0.0F : level > 100 ? 100.0F : level) * 0.9F / 100.0F + 0.1F) * 100.0F);
        float previousScale = this.volumeScale;
        smoothAmplitude = easeOutQuad((scaledLevel - 0) / 100.0F);
        float newScale;
        // The loud/quiet split uses the raw level, not the scaled one.
        if (level < 20) {
            newScale = 0.75F;
        } else {
            newScale = 1.0F;
        }
        this.volumeScale = newScale;
        // On a switch the ramp restarts at its far end: index 5 after going quiet, so the
        // multiplier falls 0.95, 0.9 and so on to 0.75, and index 0 after going loud, so
        // updateVolumeLevel climbs it to 5.
        if (Math.abs(previousScale - newScale) > 0.0001F) {
            volumeLevelIndex = previousScale > this.volumeScale ? 5 : 0;
        }
    }

    /**
     * Per-ball motion for input-to-think, thinking and think-to-present. It keeps the ball's scale
     * factor, the phase of its pulse and the current scale and alpha that later phases continue
     * from.
     */
    private static class BallAnimator {
        /**
         * Largest scale factor, 2; the pulse formulas map sizes 1..2 against it.
         */
        public static final float maxScale = VoiceAnimatorRender.getBallScales()[4];

        public final int index;

        public final float baseAmplitude;
        public final float scaleFactor;
        public final float halfScale;
        /**
         * Chosen so that computeAngleScale(0) * scaleFactor equals the ball's own scale factor for
         * every scale above 1. Using π − asin instead of asin starts those balls on the falling
         * side of the sine, so they shrink first; for ball 4 the phase is π / 2.
         */
        public final double phaseOffset;
        public final float amplitudeMin;
        public final float amplitudeMax;
        public float currentScale;
        public float currentAlpha;
        public BaseListening listening;
        public float[] fromPosition;
        public float[] toPosition;

        public BallAnimator(int ballIndex, float amplitude, float scale) {
            index = ballIndex;
            baseAmplitude = amplitude;
            scaleFactor = scale;
            halfScale = 0.5f * scale;
            phaseOffset = Math.PI - Math.asin((scale - 1) / (maxScale - 1));
            double minRatio = computeAngleScale(0.0f);
            // Both use the angle-0 formulas of updateBallMotion, so syncBallStates can restore
            // them.
            amplitudeMin = (float) (0.31F * minRatio * scaleFactor);
            amplitudeMax = easeAmplitude((float)(minRatio* scaleFactor));
        }

        /**
         * Moves from the idle slot to the think slot and grows the radius from 1 to scaleFactor,
         * while the amplitude decays to 0. Alpha equals 1 + t * (singleScale - 1), so it goes from
         * 1 at the start to halfScale at the end: ball 4 stays at 1 and ball 0 ends near 0.44.
         */
        public void drawBall(float progress, float[] matrix, int[] bounds) {
            final float[] vertices = interpolateVertices(progress, this.fromPosition, this.toPosition);
            final float[] ballMatrix = applyOffsetMatrixCopy(matrix, vertices, 0.31F);
            final float amplitudeLevel = scaleByProgress(progress, this.baseAmplitude);
            final float singleScale = computeRadiusScale(progress);
            Matrix.scaleM(ballMatrix, 0, singleScale, singleScale,1);

            final float t = (halfScale - 1) / (BallAnimator.this.scaleFactor - 1);
            final float alpha = 1.0f - t + singleScale * t;
            if (listening instanceof DefaultListeningModel) {
                ((DefaultListeningModel)this.listening).draw(matrix, bounds, amplitudeLevel, ballMatrix, alpha);
            } else if (listening instanceof AdvancedListeningModel) {
                ((AdvancedListeningModel)this.listening).draw(matrix, bounds, amplitudeLevel, ballMatrix, alpha);
            } else {
                LogUtil.warn(TAG, "wrong listening mode");
            }

        }

        public void updateBallMotion(float progress) {
            float ratio = (float)computeAngleScale(progress);
            currentScale = 0.31f * ratio * scaleFactor;
            currentAlpha = easeAmplitude(ratio * scaleFactor);
        }

        /**
         * The offset scale times the pulse ratio gives currentScale, so the stored value matches
         * what is drawn; alpha maps the absolute size 1..2 to 0.4..1.
         */
        public void drawBallWaiting(float progress, float[] matrix, int[] bounds) {
            float[] ballMatrix = VoiceAnimatorRender.applyOffsetMatrix(matrix, this.toPosition, scaleFactor * 0.31f);
            float scale = (float)computeAngleScale(progress);
            Matrix.scaleM(ballMatrix, 0, scale, scale, 1.0f);
            this.currentScale = 0.31f * scale * scaleFactor;
            this.currentAlpha = easeAmplitude(scale * scaleFactor);
            if (this.listening instanceof DefaultListeningModel) {
                ((DefaultListeningModel)this.listening).draw(matrix, bounds, 0.0f, ballMatrix, this.currentAlpha);
            } else if (this.listening instanceof AdvancedListeningModel) {
                ((AdvancedListeningModel)this.listening).draw(matrix, bounds, 0.0f, ballMatrix, this.currentAlpha);
            } else {
                LogUtil.warn(TAG, "wrong listening mode");
            }

        }

        /**
         * progress is 0..1; the ball moves from its think slot to the origin and its scale goes
         * from currentScale to 2. Default models rise to full intensity in the first 20% and fall
         * to 0 by the end, since (1 - 0.2) * 1.25 = 1. Advanced models fade as currentAlpha * (1 -
         * progress)^2.
         */
        public void drawBallThinking(float progress, float[] matrix, int[] bounds) {
            float[] interpolated = matrix.clone();
            Matrix.translateM(
                    interpolated,
                    0,
                    toPosition[0] * (1.0f - VoiceAnimatorRender.easeValue(progress)),
                    toPosition[1] * (1.0f - VoiceAnimatorRender.easeValue(progress)),
                    toPosition[2] * (1.0f - VoiceAnimatorRender.easeValue(progress)));
            float scaleFactor = currentScale + (2.0f - currentScale) * VoiceAnimatorRender.easeValue(progress);
            Matrix.scaleM(interpolated, 0, scaleFactor, scaleFactor, 1.0f);
            if (this.listening instanceof DefaultListeningModel) {
                float intensity = 0.0f;
                if (progress < 0.2f) {
                    intensity = currentAlpha + (1 - currentAlpha) * VoiceAnimatorRender.easeValue(progress * 5.0f);
                } else {
                    float decay = (progress - 0.2F) * 1.25F;
                    intensity = 1.0f - VoiceAnimatorRender.easeValue(decay);
                }

                ((DefaultListeningModel)this.listening).draw(matrix, bounds, 0.0f, interpolated, intensity);
            } else if (this.listening instanceof AdvancedListeningModel) {
                float intensity = (float) (currentAlpha * (Math.pow(1 - progress, 2)));
                ((AdvancedListeningModel)this.listening).draw(matrix, bounds, 0.0f, interpolated, intensity);
            } else {
                LogUtil.warn(TAG, "wrong listening mode");
            }
        }

        /**
         * Returns the end arrays themselves at or beyond the bounds and a new array in between;
         * for example, ball 0 at 0.5 goes from -0.511 to -0.6, giving x = -0.5555.
         */
        public final float[] interpolateVertices(float progress, float[] from, float[] to) {
            float[] vertices = new float[from.length];
            if (progress <= 0.0f) {
                return from;
            } else if (progress >= 1.0f) {
                return to;
            } else {
                for (int coordIndex = 0; coordIndex < vertices.length; ++coordIndex) {
                    vertices[coordIndex] = from[coordIndex] + (to[coordIndex] - from[coordIndex]) * progress;
                }
                return vertices;
            }
        }

        /**
         * |sin(angle + phaseOffset)| * (maxScale - 1) + 1 stays in 1..2, and dividing by
         * scaleFactor makes ratio * scaleFactor the absolute size.
         */
        public final double computeAngleScale(float progress) {
            return (Math.abs((float)Math.sin(Math.toRadians(progress) + phaseOffset) * (maxScale - 1.0f)) + 1.0f) / scaleFactor;
        }

        /**
         * Linear map from size 1 to 0.4 and size 2 to 1.0; for example 1.5 gives 0.7.
         */
        public final float easeAmplitude(float scale) {
            return 0.4f + 0.6f * (scale - 1.0f) / (maxScale - 1.0f);
        }

        /**
         * Full amplitude at or before 0, a linear decay to 0 at 1, and 0 afterwards.
         */
        public final float scaleByProgress(float progress, float amplitude) {
            if (progress > 0) {
                if (progress >= 1.0f) {
                    return 0;
                }
                return amplitude * (1.0f - progress);
            }
            return amplitude;
        }

        /**
         * For example, progress 0.5 with scale factor 2 gives 1.5.
         */
        public final float computeRadiusScale(float progress) {
            return 1 + (scaleFactor - 1) * progress;
        }
    }

    /**
     * Phases ranked by order for the before comparisons in the update*State methods, and used as
     * animFlags keys. NoneAnim has the largest int, so it is never before anything and always
     * jumps straight to the steady phase. StaticAnim at -1 ranks before every other phase.
     */
    public enum AnimState {
        NoneAnim(2147483647),
        StaticAnim(-1),
        WaitAnim(0),
        WaitToInputAnim(1),
        InputAnim(2),
        InputToThinkAnim(3),
        ThinkAnim(4),
        ThinkToPresentAim(5),
        PresentAnim(6);

        public int order;

        AnimState(int order) {
            this.order = order;
        }

        public boolean before(AnimState other) {
            return order < other.order;
        }

        public boolean beforeOrIs(AnimState other) {
            return order <= other.order;
        }
    }
}
