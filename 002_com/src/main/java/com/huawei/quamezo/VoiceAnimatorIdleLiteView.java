/*
 * Shows the voice animation on a transparent OpenGL ES 3 surface that draws only when asked, so
 * redraws come from a ticker posted on the view's own handler thread. Each transferTo call
 * restarts that ticker and queues a GLSurfaceView resume, then walks VoiceStateManager through
 * intermediate states to the target. The manager passes every change to the renderer once onResume
 * has registered it. The ticker started by transferToInitial stops after five seconds and queues a
 * pause; the other calls keep it posting every 16 ms. onPause queues the pause, unregisters the
 * renderer and cancels the ticker.
 */
package com.huawei.quamezo;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.huawei.voiceball.VoiceAnimatorRender;

import app.quamezo.QuameZoResources;
import app.util2.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Optional;

/**
 * 动效视图
 */
public class VoiceAnimatorIdleLiteView extends GLSurfaceView implements VoiceAnimator, OnInitCompleteListener {

    /**
     * Weak reference handed to the state manager. The same object must be passed to both register
     * and unregister, because the manager's list compares WeakReference objects by identity.
     */
    public WeakReference<VoiceStateManager.StateChangeListener> rendererRef;

    /**
     * Holds the state that the transferTo methods and the is* queries read and change; init resets
     * it to None.
     */
    public VoiceStateManager stateManager;
    public Context context;
    public VoiceAnimatorRender renderer;
    /**
     * Set from the clearCacheAuto XML attribute. When true, onComplete clears the QuameZoResources
     * cache.
     */
    public boolean clearCacheAuto = false;
    /**
     * Its looper runs the handler, so resume and pause messages and the ticker runs are handled
     * one at a time on this thread.
     */
    public HandlerThread handlerThread;
    public Handler handler;

    /**
     * Starts true so that the first resume message really calls GLSurfaceView.onResume. Messages 1
     * and 2 act only when they would flip this flag.
     */
    public boolean paused = true;
    /**
     * A single instance is reused, which lets removeCallbacks cancel its pending run before a
     * restart.
     */
    public RenderTicker renderTicker = new RenderTicker();

    /**
     * Redraw loop run on the handler thread: each run requests one frame, then reposts itself 16
     * ms later.
     */
    private class RenderTicker implements Runnable {
        public boolean running = false;
        /**
         * Start of the active window; it is set only by setActive(true).
         */
        public long lastTime;

        public void setActive(boolean isActive) {
            this.running = isActive;
            if (isActive) {
                lastTime = System.currentTimeMillis();
            }
        }

        @Override
        public void run() {
            requestRender();
            if (running) {
                long currentTime = System.currentTimeMillis();
                // 激活状态最多持续渲染5秒，之后暂停
                if (currentTime - lastTime <= 5000L) {
                    // With a null handler, the loop ends without reposting.
                    Optional.ofNullable(handler).ifPresent(this::postTick);
                } else {
                    // Past the window, nothing is reposted, so the loop ends here and the GL
                    // thread is paused. Example: started at t=0, a run at t=5008 ms finds 5008 >
                    // 5000 and stops.
                    postPauseMessage();
                }
            } else {
                // Inactive ticking has no time limit. It ends only when onPause or startRenderLoop
                // removes the callback.
                Optional.ofNullable(handler).ifPresent(this::postTickIdle);
            }
        }

        private void postTick(Handler handler) {
            handler.postDelayed(this, 16L);
        }

        private void postTickIdle(Handler handler) {
            handler.postDelayed(this, 16L);
        }
    }

    /**
     * 构造方法
     *
     * @param context {@link Context}
     */
    public VoiceAnimatorIdleLiteView(Context context) {
        // Delegates with null attributes, so getBoolean returns its default and clearCacheAuto
        // stays false.
        this(context, null);
    }

    /**
     * 构造方法
     *
     * @param context {@link Context}
     * @param attrs   {@link AttributeSet}引用类型 若存在自定义属性，则通过TypedArray类获取
     */
    public VoiceAnimatorIdleLiteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads clearCacheAuto from XML. The one-argument constructor comes here too, so every
        // view has the handler thread and handler.
        TypedArray a = context.obtainStyledAttributes(attrs, R$styleable.VoiceAnimatorView);
        clearCacheAuto = a.getBoolean(R$styleable.VoiceAnimatorView_clearCacheAuto, false);
        a.recycle();
        handlerThread = new HandlerThread("VoiceAnimatorView");
        handlerThread.start();
        // getLooper returns null if the thread is no longer alive. The main looper is then used,
        // so messages still get handled.
        Looper looper = handlerThread.getLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                // Message 1 resumes the GL thread and message 2 pauses it, and both reset the
                // renderer. The paused flag makes a repeated message of the same kind do nothing.
                switch (msg.what) {
                    case 1:
                        if (paused) {
                            LogUtil.info("VoiceAnimatorView", "super.onResume");
                            // Runs on the handler thread, not on the thread that called transferTo
                            // or onResume.
                            VoiceAnimatorIdleLiteView.super.onResume();
                            renderer.reset();
                            paused = false;
                        }
                        break;
                    case 2:
                        if (!paused) {
                            LogUtil.info("VoiceAnimatorView", "super.onPause");
                            VoiceAnimatorIdleLiteView.super.onPause();
                            renderer.reset();
                            paused = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        // 初始化
        init(context);
    }

    /**
     * The EGL version and config calls come before setRenderer, as GLSurfaceView requires them to.
     */
    private void init(Context context) {
        LogUtil.debug("VoiceAnimatorView", "init");
        this.context = context;
        // Puts the surface above the window and gives it an alpha channel, so pixels that are not
        // drawn stay see-through.
        this.setZOrderOnTop(true);
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);
        // 设置OpenGL ES的版本
        this.setEGLContextClientVersion(3);
        // 8 bits per RGBA channel, a 16-bit depth buffer and no stencil buffer.
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // 设置与当前GLSurfaceView绑定的Renderer
        renderer = new VoiceAnimatorRender(this.context, true);
        renderer.setOnInitCompleteListener(this); // 设置完成回调
        // Starts the GL thread. Because the render mode is then set to draw only when dirty,
        // frames appear only on requestRender, which is why RenderTicker exists.
        this.setRenderer(renderer);
        // 设置渲染的模式
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        rendererRef = new WeakReference<>(renderer);
        stateManager = new VoiceStateManager();
        // Starts in None, so the first transferTo is reported from None. Reset itself notifies no
        // listener.
        stateManager.reset();
    }

    /**
     * Dropping any queued 1 or 2 first leaves only the latest request pending. For example, a
     * resume followed quickly by a pause yields only the pause.
     */
    private void postPauseMessage() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.sendEmptyMessage(2);
    }

    private void postResumeMessage() {
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.sendEmptyMessage(1);
    }

    /**
     * Draws one frame at once and cancels any pending ticker run, so only one chain exists. It
     * then restarts the chain in the given mode 16 ms later.
     */
    private void startRenderLoop(boolean isActive) {
        requestRender();
        handler.removeCallbacks(renderTicker);
        this.renderTicker.setActive(isActive);
        handler.postDelayed(this.renderTicker, 16);
    }

    @Override
    public boolean isListening() {
        return stateManager.getState() == VoiceStateManager.State.Inputting;
    }

    @Override
    public boolean isThinking() {
        return stateManager.getState() == VoiceStateManager.State.Thinking;
    }

    @Override
    public boolean isInitial() {
        return stateManager.getState() == VoiceStateManager.State.Static;
    }

    @Override
    public boolean isIdle() {
        // Present counts as idle too, so transferToIdle and transferToTts return early from it.
        return stateManager.getState() == VoiceStateManager.State.Waiting
                || stateManager.getState() == VoiceStateManager.State.Present;
    }


    @Override
    public void transferToInitial() {
        // The ticker and resume start before the early return, so even a repeated call restarts
        // the five-second active window. Paths: Inputting goes to Thinking, Present, then Static;
        // Thinking goes to Present, then Static; None, Waiting and Present go straight to Static.
        startRenderLoop(true);
        postResumeMessage();
        if (isInitial()) {
            LogUtil.warn("VoiceAnimatorView", "transferToInitial is static");
            return;
        }
        if (isListening()) {
            stateManager.transferTo(VoiceStateManager.State.Thinking);
            stateManager.transferTo(VoiceStateManager.State.Present);
        } else if (isThinking()) {
            stateManager.transferTo(VoiceStateManager.State.Present);
        } else {
            LogUtil.debug("VoiceAnimatorView", "transferToInitial nothing");
        }
        stateManager.transferTo(VoiceStateManager.State.Static);
    }


    @Override
    public void transferToIdle() {
        // Ticks inactive, so redraws have no time limit. Paths: Inputting goes to Thinking,
        // Present, then Waiting; Thinking goes to Present, then Waiting; None and Static go
        // straight to Waiting; Waiting and Present are left as they are.
        startRenderLoop(false);
        postResumeMessage();
        if (isIdle()) {
            LogUtil.warn("VoiceAnimatorView", "transferToIdle is Idle");
            return;
        }
        if (isListening()) {
            stateManager.transferTo(VoiceStateManager.State.Thinking);
            stateManager.transferTo(VoiceStateManager.State.Present);
        } else if (isThinking()) {
            stateManager.transferTo(VoiceStateManager.State.Present);
        } else {
            LogUtil.debug("VoiceAnimatorView", "transferToIdle nothing");
        }
        stateManager.transferTo(VoiceStateManager.State.Waiting);
    }

    @Override
    public void transferToListening() {
        startRenderLoop(false);
        postResumeMessage();
        if (isListening()) {
            LogUtil.warn("VoiceAnimatorView", "transferToListening is Listening");
            return;
        }
        // From Static the state passes through Waiting first, so listeners see Static to Waiting,
        // then Waiting to Inputting. Any other non-listening state goes straight to Inputting.
        if (isInitial()) {
            stateManager.transferTo(VoiceStateManager.State.Waiting);
        }
        stateManager.transferTo(VoiceStateManager.State.Inputting);
    }

    @Override
    public void transferToThinking() {
        startRenderLoop(false);
        postResumeMessage();
        if (isThinking()) {
            LogUtil.warn("VoiceAnimatorView", "transferToThinking is Thinking");
            return;
        }
        // Static passes through Waiting before Thinking. Inputting, None and Present go to
        // Thinking directly.
        if (isInitial()) {
            stateManager.transferTo(VoiceStateManager.State.Waiting);
        }
        stateManager.transferTo(VoiceStateManager.State.Thinking);
    }

    @Override
    public void transferToTts() {
        startRenderLoop(false);
        postResumeMessage();
        // Waiting and Present are left unchanged. Static goes to Waiting then Present; Inputting
        // goes to Thinking then Present; Thinking and None go straight to Present.
        if (isIdle()) {
            LogUtil.warn("VoiceAnimatorView", "transferToTts is Idle");
            return;
        }
        if (isInitial()) {
            stateManager.transferTo(VoiceStateManager.State.Waiting);
        } else if (isListening()) {
            stateManager.transferTo(VoiceStateManager.State.Thinking);
        } else {
            LogUtil.debug("VoiceAnimatorView", "transferToTts nothing");
        }
        stateManager.transferTo(VoiceStateManager.State.Present);
    }

    /**
     * 上报当前语音音量值
     *
     * @param soundLevel 动效音量值
     */
    public void reportSoundLevel(int soundLevel) {
        // Passed to every registered listener still alive; with none registered, the value is
        // dropped.
        stateManager.dispatchSoundLevel(soundLevel);
    }

    @Override
    public void onResume() {
        LogUtil.info("VoiceAnimatorView", "onResume");
        postResumeMessage();
        // The state is reset to None before the renderer is registered, and reset notifies no one,
        // so the next transferTo is reported from None. The ticker does not start here but on the
        // next transferTo call.
        stateManager.reset();
        stateManager.registerStateChangeListener(rendererRef);
    }

    @Override
    public void onPause() {
        LogUtil.info("VoiceAnimatorView", "onPause");
        // Queues the GL pause, then unregisters so that later state changes no longer reach the
        // renderer. Removing the ticker callback stops further frame requests from the loop.
        postPauseMessage();
        renderer.reset();
        stateManager.unregisterStateChangeListener(rendererRef);
        handler.removeMessages(1);
        handler.removeCallbacks(this.renderTicker);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtil.info("VoiceAnimatorView", "onDetachedFromWindow");
        if (this.handlerThread != null) {
            // quitSafely lets messages that are already due run and drops delayed ones, so the
            // pending ticker run never fires.
            this.handlerThread.quitSafely();
        }
    }

    /**
     * 资源初始化完成回调
     */
    @Override
    public void onComplete() {
        // Reached through the listener that init sets on the renderer.
        if (clearCacheAuto) {
            QuameZoResources.destroyCache();
        }
    }
}
