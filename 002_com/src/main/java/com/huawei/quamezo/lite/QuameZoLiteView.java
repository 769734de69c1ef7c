/*
 * Animates a voice ball on a transparent SurfaceView, drawing five listening bars and an idle
 * bitmap according to voice states. State changes reported by VoiceStateManager are queued in
 * onStateChanged and consumed on a HandlerThread. There, updateTask runs every 24 ms: it polls the
 * queue, maps the current state onto an animation state through applyState, draws the frame into
 * an off-screen bitmap and copies that bitmap onto the surface. Timed transitions hold back the
 * next queued state until they finish, so states are shown in order. onSizeChanged must provide a
 * square, non-zero size before any drawing; onResume starts the loop, and onPause stops it and
 * clears the picture.
 */
package com.huawei.quamezo.lite;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.huawei.draleria.R;
import com.huawei.quamezo.VoiceAnimator;
import com.huawei.voiceball.VoiceAnimatorRender;
import com.huawei.voiceball.lite.LiteBallRenderer;
import com.huawei.quamezo.VoiceStateManager;

import app.util2.LogUtil;
import app.voice.constant.VoiceConstants;
import draleria.anim.BitmapAnimator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A surface view to support voice ball
 */
public class QuameZoLiteView extends SurfaceView implements
        VoiceStateManager.StateChangeListener, SurfaceHolder.Callback, VoiceAnimator {
    private static final String TAG = "QuameZoLiteView";

    public VoiceStateManager stateManager;

    public WeakReference<VoiceStateManager.StateChangeListener> stateListener;

    /**
     * State currently being animated; None means no state has been taken from stateQueue yet, so
     * updateState polls instead of drawing.
     */
    public VoiceStateManager.State state = VoiceStateManager.State.None;

    /**
     * Wall-clock millis at which the current animState began; the timed transitions and the think
     * pulse measure elapsed time from it, and updateAnimTime resets it.
     */
    public long stateStartTime;

    /**
     * Off-screen square bitmap that every frame is drawn into before being copied to the surface;
     * together with canvas it stays null until onSizeChanged sees a non-zero size.
     */
    public Bitmap canvasBitmap;

    public Canvas canvas;

    /**
     * Hand-off between the thread that reports state changes and the handler thread that draws; it
     * is created without a capacity bound.
     */
    public LinkedBlockingQueue<VoiceStateManager.State> stateQueue = new LinkedBlockingQueue<>();

    /**
     * Side of the square view in pixels; all bar geometry and bitmap scaling are ratios of it, so
     * it must be non-zero before getIdle or getListeningBars first runs.
     */
    public int size;

    public int idleResId = 0;

    public int listeningResId = 0;

    public VoiceAnimatorRender.AnimState animState = VoiceAnimatorRender.AnimState.NoneAnim;

    /**
     * Animation state of the previous frame, compared with animState in updateAnimTime to decide
     * whether the clock restarts.
     */
    public VoiceAnimatorRender.AnimState prevAnimState = VoiceAnimatorRender.AnimState.NoneAnim;

    /**
     * Built lazily and cached, so a later size change does not rebuild the bars.
     */
    public List<LiteBallRenderer> listeningBars;

    public BitmapAnimator idleAnimator;

    public long currentTime;

    /**
     * Amplitude passed to the bars in the input animation; see soundLevelUpdated for how decibels
     * map onto it.
     */
    public float soundLevel = 0.2F;

    /**
     * Written by the surface callbacks and read by updateTask on the handler thread, hence
     * volatile; frames are drawn only while both flags are true.
     */
    public volatile boolean surfaceReady = false;

    public volatile boolean surfaceValid = false;

    /**
     * Keeps updateTask rescheduling itself; onResume sets it and onPause clears it.
     */
    public volatile boolean running = false;

    /**
     * Selects the Honor drawables and anchor table; the brand check gives the default and the
     * isHonor attribute overrides it.
     */
    public boolean honor = false;

    public Handler handler;

    public HandlerThread handlerThread = null;

    /**
       Constructor
       @param context Context
     */
    public QuameZoLiteView(Context context) {
        super(context);
        init(null);
    }

    /**
       Constructor
       @param context Context
       @param attrs AttributeSet
     */
    public QuameZoLiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    /**
       Constructor
       @param context Context
       @param attrs AttributeSet
       @param defStyleAttr default define style
     */
    public QuameZoLiteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Limits a progress value to 0..1, e.g. 1.2 becomes 1 and -0.1 becomes 0.
     */
    private double clamp01(double value) {
        return Double.min(Double.max(0, value), 1);
    }

    /**
     * CLEAR mode wipes alpha as well as colour, so the previous frame leaves no trace before the
     * idle bitmap is drawn rotated for the time since stateStartTime.
     */
    private void drawIdle(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        getIdle().drawRotated(canvas, stateStartTime, currentTime);
    }

    /**
     * Decodes a resource and fits it into a size-by-size ARGB bitmap. The first decode only reads
     * the bounds, so the subsampling factor can be chosen before pixels are allocated: outWidth
     * divided by size, at least 1. For example, 1000 px over size 240 gives 4. Needs size above
     * zero, otherwise the integer division throws ArithmeticException.
     */
    private Bitmap loadScaledBitmap(int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);
        options.inSampleSize = Integer.max(options.outWidth / size, 1);
        options.inJustDecodeBounds = false;
        Bitmap result = BitmapFactory.decodeResource(getResources(), resId, options);
        if (result == null) {
            throw new IllegalStateException("source bitmap must be not null!");
        }

        Matrix matrix = new Matrix();
        // The matrix first centers the decoded image in the square, then scales it around the
        // square's center so its width matches size; e.g. a 250 px decode into size 240 is shifted
        // by -5 and scaled by 0.96.
        matrix.postTranslate((size - result.getWidth()) * 0.5F, (size - result.getHeight()) * 0.5F);
        float scale = size * 1.0F / result.getWidth();
        matrix.postScale(scale, scale, size * 0.5F, size * 0.5F);
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setFlags(Paint.FILTER_BITMAP_FLAG);

        Bitmap scaled = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaled);
        canvas.drawBitmap(result, matrix, p);
        // The decoded bitmap is recycled once copied, so only the scaled copy is kept.
        result.recycle();

        return scaled;
    }

    /**
     * Resolves the brand and drawable resources, then starts the drawing thread. Attribute values
     * win over the defaults; without attributes the brand check alone picks the drawables.
     */
    private void init(AttributeSet attrs) {
        honor = VoiceConstants.isHonorBrand();
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.QuameZoLiteView);
            this.honor = a.getBoolean(R.styleable.QuameZoLiteView_isHonor, this.honor);
            if (this.honor) {
                idleResId = a.getResourceId(R.styleable.QuameZoLiteView_honor_idle,
                        R.drawable.default_lite_honor_idle);
                listeningResId = a.getResourceId(R.styleable.QuameZoLiteView_honor_listening,
                        R.drawable.default_lite_honor_listening_background);
            } else {
                idleResId = a.getResourceId(R.styleable.QuameZoLiteView_idle,
                        R.drawable.default_lite_idle);
                listeningResId = a.getResourceId(R.styleable.QuameZoLiteView_listening,
                        R.drawable.default_lite_listening_background);
            }
            // A TypedArray must be recycled once its values are read.
            a.recycle();
        } else if (this.honor) {
            idleResId = R.drawable.default_lite_honor_idle;
            listeningResId = R.drawable.default_lite_honor_listening_background;
        } else {
            idleResId = R.drawable.default_lite_idle;
            listeningResId = R.drawable.default_lite_listening_background;
        }

        // Places the surface above the window so the view's own window content cannot cover the
        // animation.
        setZOrderOnTop(true);
        getHolder().addCallback(this);
        handlerThread = new HandlerThread("QuameZoLiteView");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // getLooper returns null if the thread is not alive; the main looper is then used, and
        // quit checks for that case before stopping the thread.
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        handler = new Handler(looper);
        stateManager = new VoiceStateManager();
        // Registered with the state manager in onResume and removed in onPause.
        stateListener = new WeakReference<>(this);
    }

    /**
     * Runs once per frame on the handler thread. With no current state it only takes the next
     * queued one, drawing the input bars at once for InputtingDirectly. Otherwise it draws a frame
     * and takes the next state only when advanceFrame allows it, so a state stays current until
     * its transition is done.
     */
    private void updateState() {
        if (state == VoiceStateManager.State.None) {
            pollState();
            if (state == VoiceStateManager.State.InputtingDirectly) {
                drawInput();
            }
        } else {
            boolean isFinish = advanceFrame();
            if (isFinish) {
                pollState();
            }
        }
    }

    /**
     * Replaces state only when something is queued, so an empty queue leaves the current state in
     * place. InputtingDirectly jumps straight to InputAnim, skipping the wait-to-input transition.
     */
    private void pollState() {
        if (!stateQueue.isEmpty()) {
            state = stateQueue.poll();
            LogUtil.info(TAG, "poll state : " + state);
            if (state == VoiceStateManager.State.InputtingDirectly) {
                animState = VoiceAnimatorRender.AnimState.InputAnim;
            }
        }
    }

    /**
     * Rewinds the idle animator, if it exists, and every bar's angle; getListeningBars builds the
     * bars if they are not built yet.
     */
    private void stopAnimations() {
        if (idleAnimator != null) {
            idleAnimator.reset();
        }
        for (LiteBallRenderer bar : getListeningBars()) {
            bar.resetAngle();
        }
    }

    /**
     * Restarts the animation clock only when animState really changed. Flips between WaitAnim and
     * PresentAnim keep the clock, so the idle rotation continues without a jump. Entering
     * ThinkAnim from InputToThinkAnim also resets the bar angles, and entering WaitAnim or
     * PresentAnim hands the new start time to the idle animator.
     */
    private void updateAnimTime() {
        if (prevAnimState == animState) {
            return;
        }

        if (animState == VoiceAnimatorRender.AnimState.WaitAnim && prevAnimState == VoiceAnimatorRender.AnimState.PresentAnim) {
            return;
        }

        if (animState == VoiceAnimatorRender.AnimState.PresentAnim && prevAnimState == VoiceAnimatorRender.AnimState.WaitAnim) {
            return;
        }

        if (prevAnimState == VoiceAnimatorRender.AnimState.InputToThinkAnim && animState == VoiceAnimatorRender.AnimState.ThinkAnim) {
            for (LiteBallRenderer bar : getListeningBars()) {
                bar.resetAngle();
            }
        }
        stateStartTime = System.currentTimeMillis();

        if (animState == VoiceAnimatorRender.AnimState.WaitAnim || animState == VoiceAnimatorRender.AnimState.PresentAnim) {
            getIdle().setStartTime(stateStartTime);
        }
    }

    /**
     * Runs on the handler thread after onPause, rewinding the animations and dropping the current
     * state. With restart it queues InputtingDirectly and draws one frame at once, which selects
     * InputAnim, then wipes the off-screen canvas; the optional callback runs last. The canvas
     * must exist when restart is true.
     */
    private void clearCanvas(boolean restart, Runnable thenRun) {
        LogUtil.info(TAG, "clear canvas");
        stopAnimations();
        state = VoiceStateManager.State.None;
        if (restart) {
            onStateChanged(state, VoiceStateManager.State.InputtingDirectly);
            updateTask.run();
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        if (thenRun != null) {
            thenRun.run();
        }
    }

    private Bitmap getIdleBitmap() {
        return loadScaledBitmap(idleResId);
    }

    /**
     * Creates the idle animator on first use from the scaled idle bitmap; later calls reuse it.
     */
    private BitmapAnimator getIdle() {
        if (idleAnimator == null) {
            idleAnimator = new BitmapAnimator(getIdleBitmap(), honor);
        }
        return idleAnimator;
    }

    /**
     * Builds the five bars once from the unscaled listening bitmap. Each bar pivots at
     * pivotXRatios[i]*size and ends at barXRatios[i]*size on the horizontal center line. Its
     * bitmap anchor is the anchor table entry scaled by the bitmap's width and height. For
     * example, size 200 gives bar 0 a pivot x of 30, an end x of 18 and y of 100.
     */
    private List<LiteBallRenderer> getListeningBars() {
        if (listeningBars == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), listeningResId);
            float[][] anchors = honor ? Constants.barAnchorsHonor : Constants.barAnchorsNormal;
            listeningBars = new ArrayList<>(5);
            LiteBallRenderer bar;
            int pivotX;
            int y;

            for (int i = 0; i < 5; i++) {
                pivotX = (int) (Constants.pivotXRatios[i] * size);
                y = (int) (0.5F * size);
                bar = LiteBallRenderer.newBuilder()
                    .setIndex(i)
                    .setStartPoint(new Point(y, y))
                    .setStartRadius(size * 0.25168002F)
                    .setSize((int) (0.08623125F * size))
                    .setCenterPoint(new Point(pivotX, y))
                    .setAmplitudes(size * 0.24097499F * 0.16875F, size * 0.24097499F)
                    .setEndPoint(new Point((int) (Constants.barXRatios[i] * size), y))
                    .setWaveRange(0.038324002F * size, size * 0.076076F)
                    .setLastRadius(Constants.barWidthRatios[i] * size)
                    .setTargetRadius(size * 0.2F)
                    .setBitmap(bitmap)
                    .setBitmapCenter(new Point((int) (bitmap.getWidth() * anchors[i][0]),
                                               (int) (bitmap.getHeight() * anchors[i][1])))
                    .build();
                listeningBars.add(bar);
            }

            // After reversing, index 4 comes first, so the draw loops paint bar 0 last and it ends
            // on top.
            Collections.reverse(listeningBars);
        }
        return listeningBars;
    }

    private void drawIdleFrame() {
        // Skips drawing when onSizeChanged has not created the canvas yet.
        Optional.ofNullable(canvas).ifPresent(cvs -> drawIdle(cvs));
    }

    /**
     * Draws one frame of the current animState. It returns true only while a timed transition
     * (wait-to-input, input-to-think or think-to-present) is still within its duration; steady
     * animations and unlisted states return false.
     */
    private boolean stepAnimation() {
        switch (animState) {
            case WaitAnim:
            case PresentAnim:
                drawIdleFrame();
                return false;
            case WaitToInputAnim:
                return drawWaitToInput();
            case InputAnim:
                drawInput();
                return false;
            case InputToThinkAnim:
                return drawInputToThink();
            case ThinkAnim:
                drawThink();
                return false;
            case ThinkToPresentAim:
                return drawThinkToPresent();
            default:
                return false;
        }
    }

    /**
     * Maps the current voice state onto the next animState, recording the old one first for
     * updateAnimTime. Each change method picks a single next animState per call, so reaching a
     * steady animation can take several frames with its transition drawn in between. None and
     * InputtingDirectly leave animState unchanged.
     */
    private void applyState() {
        if (state == null) {
            LogUtil.warn(TAG, "state null");
            return;
        }
        prevAnimState = animState;
        switch (state) {
            case Waiting:
                changeWaiting();
                break;
            case Inputting:
                changeInputting();
                break;
            case Thinking:
                changeThinking();
                break;
            case Present:
                changePresent();
                break;
            default:
                break;
        }
    }

    private void changeInputting() {
        // States before WaitToInputAnim start that transition, states before InputAnim move to
        // InputAnim, and anything later is left alone.
        if (animState.before(VoiceAnimatorRender.AnimState.WaitToInputAnim)) {
            animState = VoiceAnimatorRender.AnimState.WaitToInputAnim;
        } else if (animState.before(VoiceAnimatorRender.AnimState.InputAnim)) {
            animState = VoiceAnimatorRender.AnimState.InputAnim;
        } else {
            LogUtil.debug(TAG, "changeInputting ignore");
        }
    }

    /**
     * WaitAnim stays as it is; otherwise states before ThinkToPresentAim start the morph, and
     * states before PresentAnim settle on PresentAnim.
     */
    private void changePresent() {
        if (animState == VoiceAnimatorRender.AnimState.WaitAnim) {
            animState = VoiceAnimatorRender.AnimState.WaitAnim;
        } else if (animState.before(VoiceAnimatorRender.AnimState.ThinkToPresentAim)) {
            animState = VoiceAnimatorRender.AnimState.ThinkToPresentAim;
        } else if (animState.before(VoiceAnimatorRender.AnimState.PresentAnim)) {
            animState = VoiceAnimatorRender.AnimState.PresentAnim;
        } else {
            LogUtil.debug(TAG, "changePresent ignore");
        }
    }

    private void changeThinking() {
        // Up to and including InputAnim the input-to-think transition starts; a state before
        // ThinkAnim settles on ThinkAnim; later states are ignored.
        if (animState.beforeOrIs(VoiceAnimatorRender.AnimState.InputAnim)) {
            animState = VoiceAnimatorRender.AnimState.InputToThinkAnim;
        } else if (animState.before(VoiceAnimatorRender.AnimState.ThinkAnim)) {
            animState = VoiceAnimatorRender.AnimState.ThinkAnim;
        } else {
            LogUtil.debug(TAG, "changeThinking ignore");
        }
    }

    /**
     * From NoneAnim, waiting starts the idle animation directly; from ThinkAnim it first plays the
     * think-to-present morph; other states before PresentAnim go to PresentAnim, which
     * advanceFrame later turns into WaitAnim.
     */
    private void changeWaiting() {
        if (animState == VoiceAnimatorRender.AnimState.NoneAnim) {
            animState = VoiceAnimatorRender.AnimState.WaitAnim;
        } else if (animState == VoiceAnimatorRender.AnimState.ThinkAnim) {
            animState = VoiceAnimatorRender.AnimState.ThinkToPresentAim;
        } else if (animState.before(VoiceAnimatorRender.AnimState.PresentAnim)) {
            animState = VoiceAnimatorRender.AnimState.PresentAnim;
        } else {
            LogUtil.debug(TAG, "changeWaiting ignore");
        }
    }

    /**
       Draws one frame and updates the animation state
       @return true when the next queued state may be taken
     */
    private boolean advanceFrame() {
        // One timestamp per frame, so every bar and the idle bitmap are drawn for the same
        // instant.
        currentTime = System.currentTimeMillis();
        boolean transitioning = stepAnimation();
        // While a transition is mid-way the frame ends without applying the state, unless the
        // state is Thinking, in which case true lets the next queued state be taken.
        if (transitioning) {
            if (state == VoiceStateManager.State.Thinking) {
                return true;
            } else if (animState != VoiceAnimatorRender.AnimState.ThinkAnim) {
                return false;
            }
        } else {
            // A finished present phase falls back to the waiting idle animation; updateAnimTime
            // keeps the clock for this switch.
            if (animState == VoiceAnimatorRender.AnimState.PresentAnim) {
                animState = VoiceAnimatorRender.AnimState.WaitAnim;
            }
        }
        applyState();
        updateAnimTime();
        // The next state is held back while the think-to-present morph is pending, so the morph
        // plays before the following state takes effect.
        return animState != VoiceAnimatorRender.AnimState.ThinkToPresentAim;
    }

    /**
     * Plays the 500 ms change from idle to listening, with the bars drawn by elapsed time and the
     * idle bitmap fading. At 500 ms or later it rewinds the idle animator and reports the
     * transition finished without drawing.
     */
    private boolean drawWaitToInput() {
        LiteBallRenderer bar;
        BitmapAnimator idle = getIdle();
        long frameTime = currentTime - stateStartTime;
        if (frameTime >= 500) {
            idle.reset();
            return false;
        } else {
            Optional.ofNullable(canvas).ifPresent(cvs -> cvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR));
            for (Iterator<LiteBallRenderer> iter = getListeningBars().iterator(); iter.hasNext();) {
                bar = iter.next();
                bar.drawTimed(canvas, stateStartTime, currentTime);
            }

            idle.drawFading(canvas, stateStartTime, currentTime);
            return true;
        }
    }

    /**
     * Steady listening frame: every bar is redrawn for the latest soundLevel.
     */
    private void drawInput() {
        Optional.ofNullable(canvas).ifPresent(cvs -> cvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR));
        LiteBallRenderer bar;
        for (Iterator<LiteBallRenderer> iter = getListeningBars().iterator(); iter.hasNext();) {
            bar = iter.next();
            bar.drawAmplitude(canvas, soundLevel);
        }
    }

    /**
     * Plays the 300 ms expansion from listening to thinking; progress is elapsed/300, e.g. 150 ms
     * gives 0.5. Without a canvas it reports done at once, so the state machine keeps moving
     * before onSizeChanged.
     */
    private boolean drawInputToThink() {
        LiteBallRenderer bar;
        long frameTime = currentTime - stateStartTime;
        if (frameTime >= 300) {
            return false;
        } else if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            double frameAlpha = clamp01((currentTime - stateStartTime) * 1.0f / 300);
            for (Iterator<LiteBallRenderer> iter = getListeningBars().iterator(); iter.hasNext();) {
                bar = iter.next();
                bar.drawExpanding(canvas, frameAlpha);
            }
            return true;
        } else {
            return false;
        }
    }

    private void drawThink() {
        LiteBallRenderer bar;
        Optional.ofNullable(canvas).ifPresent(cvs -> cvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR));
        // Pulse repeating every 750 ms: progress is the elapsed time modulo 750 over 750, e.g. 900
        // ms gives 150/750 = 0.2.
        double frameAlpha = clamp01((currentTime - stateStartTime) % 750 * 1.0f / 750);
        for (Iterator<LiteBallRenderer> iter = getListeningBars().iterator(); iter.hasNext();) {
            bar = iter.next();
            bar.drawPulse(canvas, frameAlpha);
        }
    }

    /**
     * Plays the 400 ms morph from the thinking bars into the entering idle bitmap; once the time
     * is up it calls computePhase on the idle animator and reports the transition finished.
     */
    private boolean drawThinkToPresent() {
        long frameTime;
        LiteBallRenderer bar;
        BitmapAnimator idle = getIdle();
        frameTime = currentTime - stateStartTime;
        if (frameTime >= 400) {
            idle.computePhase();
            return false;
        } else {
            Optional.ofNullable(canvas).ifPresent(cvs -> cvs.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR));
            for (Iterator<LiteBallRenderer> iter = getListeningBars().iterator(); iter.hasNext();) {
                bar = iter.next();
                bar.drawMorph(canvas, stateStartTime, currentTime);
            }
            idle.drawEntering(canvas, stateStartTime, currentTime);
            return true;
        }
    }

    @Override
    public boolean isInitial() {
        return false;
    }

    /**
     * Answers from the state manager's state, not the animated state field, so the answer can run
     * ahead of what is on screen while states wait in the queue.
     */
    @Override
    public boolean isIdle() {
        return stateManager.getState() == VoiceStateManager.State.Waiting ||
                stateManager.getState() == VoiceStateManager.State.Present;
    }

    @Override
    public boolean isListening() {
        return stateManager.getState() == VoiceStateManager.State.Inputting ||
                stateManager.getState() == VoiceStateManager.State.InputtingDirectly;
    }

    @Override
    public boolean isThinking() {
        return stateManager.getState() == VoiceStateManager.State.Thinking;
    }

    @Override
    public void reportSoundLevel(int decibel) {
        // Forwards the level to the state manager rather than setting soundLevel here.
        stateManager.dispatchSoundLevel(decibel);
    }

    @Override
    public void soundLevelUpdated(int decibel) {
        // Maps the level linearly onto an amplitude: 0 gives 0.2, 50 gives 0.6 and 100 gives 1.0;
        // values outside 0..100 are not clamped.
        soundLevel = decibel * 0.8f / 100f + 0.2f;
    }

    @Override
    public void onPause() {
        onPause(false, null);
    }

    @Override
    public void onResume() {
        // Resets both the drawn state and the state manager before registering, so the animation
        // starts again from NoneAnim.
        LogUtil.info(TAG, "onResume");
        running = true;
        state = VoiceStateManager.State.None;
        prevAnimState = animState = VoiceAnimatorRender.AnimState.NoneAnim;
        stateManager.reset();
        stateManager.registerStateChangeListener(stateListener);
        // Pending update runs are dropped first so that only one update loop is ever scheduled.
        // A pending clear task is kept and runs before the loop restarts.
        handler.removeCallbacks(updateTask);
        handler.post(() -> {
            handler.removeCallbacks(updateTask);
            updateTask.run();
        });
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Only square sizes are accepted. Each non-zero size gets a fresh off-screen bitmap and
        // canvas, while the cached bars and idle animator keep the geometry of the size they were
        // built with.
        super.onSizeChanged(w, h, oldw, oldh);
        LogUtil.info(TAG, "onSizeChanged width " + w + ", height " + h);
        if (w > 0 && h > 0) {
            if (w != h) {
                throw new RuntimeException("QuameZoLiteView width have to be equal to height");
            }

            size = w;
            canvasBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(canvasBitmap);
        }
    }

    @Override
    public void onStateChanged(VoiceStateManager.State oldState, VoiceStateManager.State newState) {
        LogUtil.info(TAG, "oldState " + oldState + " newState " + newState);
        try {
            stateQueue.add(newState);
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, "add " + newState + " failed!");
        }
    }

    @Override
    public void quit() {
        // Stops the drawing thread only when the handler runs on it rather than on the main
        // looper; quitSafely lets messages that are already due run first.
        if (handler.getLooper() != Looper.getMainLooper()) {
            if (handlerThread != null) {
                handlerThread.quitSafely();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.info(TAG, "surfaceChanged");
        // Frames are drawn only after both surfaceCreated and surfaceChanged have run.
        surfaceValid = true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.info(TAG, "surfaceCreated");
        surfaceReady = true;
        // A translucent format lets the cleared, transparent pixels show what lies behind the
        // view.
        holder.setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.info(TAG, "surfaceDestroyed");
        surfaceReady = false;
        surfaceValid = false;
    }

    /**
     * Frame loop on the handler thread. The state advances only while the surface is usable, so
     * queued states wait while it is gone; each drawn frame is then copied from the off-screen
     * bitmap onto the surface. It reposts itself every 24 ms while running, whether or not a frame
     * was drawn, so the loop outlasts a missing surface.
     */
    public Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            if (surfaceReady && surfaceValid) {
                Canvas surfaceCanvas = null;
                try {
                    surfaceCanvas = getHolder().lockCanvas();
                    // updateState runs even when lockCanvas returned null, so the animation keeps
                    // advancing and only the copy to the screen is skipped.
                    updateState();
                    if (surfaceCanvas != null) {
                        surfaceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        surfaceCanvas.drawBitmap(canvasBitmap, 0, 0, null);
                    }
                } catch (IllegalStateException | IllegalArgumentException e) {
                    LogUtil.error(TAG, "update task lockCanvas: " + e.getClass());
                } finally {
                    // A locked canvas is always unlocked, even if the surface was destroyed while
                    // this frame was drawn.
                    if (surfaceCanvas != null) {
                        try {
                            getHolder().unlockCanvasAndPost(surfaceCanvas);
                        } catch (IllegalStateException | IllegalArgumentException e) {
                            LogUtil.error(TAG, "update task unlockCanvasAndPost: " + e.getClass());
                        }
                    }
                }
            }
            if (running && handler != null) {
                handler.postDelayed(this, 24);
            }
        }
    };

    @Override
    public void transferToIdle() {
        // Drives the state manager through the states the animation expects: from listening it
        // requests Thinking, then Present and Waiting; from thinking it requests Present and
        // Waiting; otherwise it goes straight to Waiting.
        if (isIdle()) {
            LogUtil.warn(TAG, "transferToIdle is Idle");
        } else if (isListening()) {
            transferToThinking();
            transferToTts();
        } else if (isThinking()) {
            stateManager.transferTo(VoiceStateManager.State.Present);
            stateManager.transferTo(VoiceStateManager.State.Waiting);
        } else {
            stateManager.transferTo(VoiceStateManager.State.Waiting);
        }
    }

    @Override
    public void transferToListening() {
        if (isListening()) {
            LogUtil.warn(TAG, "transferToListening is Listening");
        } else {
            stateManager.transferTo(VoiceStateManager.State.Inputting);
        }
    }

    @Override
    public void transferToListeningDirectly() {
        if (isListening()) {
            LogUtil.warn(TAG, "transferToListeningDirectly is Listening");
        } else {
            // InputtingDirectly makes pollState jump straight to InputAnim without the
            // wait-to-input transition.
            stateManager.transferTo(VoiceStateManager.State.InputtingDirectly);
        }
    }

    @Override
    public void transferToThinking() {
        if (isThinking()) {
            LogUtil.warn(TAG, "transferToThinking is Thinking");
        } else {
            stateManager.transferTo(VoiceStateManager.State.Thinking);
        }
    }

    @Override
    public void transferToTts() {
        if (isIdle()) {
            LogUtil.warn(TAG, "transferToTts is Idle");
        } else {
            // From listening, Thinking is requested first so the input-to-think and
            // think-to-present animations both play before the idle animation.
            if (isListening()) {
                stateManager.transferTo(VoiceStateManager.State.Thinking);
            }
            stateManager.transferTo(VoiceStateManager.State.Present);
            stateManager.transferTo(VoiceStateManager.State.Waiting);
        }
    }

    @Override
    public void onPause(boolean canceled, Runnable thenRun) {
        // Stops the loop: running is cleared so updateTask no longer reposts, every pending
        // message is dropped and queued states are discarded. The clear is posted rather than run
        // here so it executes on the handler thread after any frame already running; canceled
        // makes clearCanvas redraw the direct-input state.
        LogUtil.info(TAG, "onPause");
        running = false;
        stateManager.unregisterStateChangeListener(stateListener);
        handler.removeCallbacksAndMessages(null);
        stateQueue.clear();
        handler.post(() -> clearCanvas(canceled, thenRun));
    }
}
