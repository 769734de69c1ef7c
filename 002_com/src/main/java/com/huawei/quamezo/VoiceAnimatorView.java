/*
 * Shows the voice animation on a transparent OpenGL ES 3 surface, with redraws driven by a
 * RenderHandler on a thread that onResume creates and onPause shuts down. The handler requests a
 * frame, then reposts itself every 16 ms, or every 32 ms when VoiceConstants.isShowIconEnabled()
 * is true, until it is stopped or the view is collected. State changes go through
 * VoiceStateManager, which notifies the renderer while it is registered between onResume and
 * onPause. There is no Static state here, and a result broadcast passes through Present and ends
 * in Waiting.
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

import app.voice.constant.VoiceConstants;
import app.quamezo.QuameZoResources;
import app.util2.LogUtil;

import java.lang.ref.WeakReference;

/**
 * 动效界面视图
 */
public class VoiceAnimatorView extends GLSurfaceView implements VoiceAnimator, OnInitCompleteListener {
    public VoiceStateManager stateManager;
    public Context context;
    public VoiceAnimatorRender renderer;
    /**
     * The same WeakReference object must be used to register and unregister, since the manager
     * matches it by identity.
     */
    public WeakReference<VoiceStateManager.StateChangeListener> rendererRef;

    public boolean clearCacheAuto = false;
    /**
     * Optional extra receiver of onComplete; when it is null, only the cache step runs.
     */
    public OnInitCompleteListener completeListener;
    /**
     * Bound to the main looper; onResume clears its pending callbacks.
     */
    public Handler mainHandler;
    public HandlerThread renderThread;
    public RenderHandler renderHandler;

    /**
     * A static nested class that holds the view weakly, so the render thread does not keep the
     * view alive.
     */
    private static class RenderHandler extends Handler {
        public WeakReference<VoiceAnimatorView> viewRef;
        public synchronized void setStopped(boolean stopped) {
            this.stopped = stopped;
        }

        @Override
        public void handleMessage(Message msg) {
            VoiceAnimatorView renderView =  viewRef.get();
            // Once the view has been collected, the message is ignored and the loop ends.
            if(renderView != null) {
                renderView.requestRender();
                // Keeps at most one tick pending.
                this.removeMessages(0);
                // The check and the repost share the handler's lock with setStopped, so once
                // setStopped(true) has returned, this method posts no further tick.
                synchronized (this) {
                    if (! this.stopped) {
                        this.sendEmptyMessageDelayed(0,
                            VoiceConstants.isShowIconEnabled() ? 32L: 16L);
                    }
                }
            }
        }

        public RenderHandler(Looper looper, VoiceAnimatorView view) {
            super(looper);
            viewRef = new WeakReference<>(view);
            // The loop starts only when the caller sends the first message 0.
            this.stopped = false;
        }

        public boolean stopped;
    }

    /**
     * 创建VoiceAnimatorView 实例
     *
     * @param context {@link Context}
     */
    public VoiceAnimatorView(Context context) {
        // Skips the XML attributes, so clearCacheAuto stays false.
        super(context);
        init(context);
    }

    /**
     * 创建VoiceAnimatorView 实例
     *
     * @param context {@link Context}
     * @param attrs   {@link AttributeSet}引用类型 若存在自定义属性，则通过TypedArray类获取
     */
    public VoiceAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With a null context, init is skipped and renderer, stateManager and the other fields
        // stay null.
        if (context == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R$styleable.VoiceAnimatorView);
        clearCacheAuto = a.getBoolean(R$styleable.VoiceAnimatorView_clearCacheAuto, false); // 是否自动清理缓存
        a.recycle();
        init(context);
    }

    private void init(Context context) {
        LogUtil.debug("VoiceAnimatorView", "init");
        this.context = context;
        this.setZOrderOnTop(true);
        this.getHolder().setFormat(PixelFormat.TRANSPARENT);
        // 设置OpenGL ES的版本
        this.setEGLContextClientVersion(3);
        this.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        // 设置与当前GLSurfaceView绑定的Renderer
        renderer = new VoiceAnimatorRender(this.context);
        // 设置完成回调
        renderer.setOnInitCompleteListener(this);
        this.setRenderer(renderer);
        // 设置渲染的模式
        this.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        rendererRef = new WeakReference<>(renderer);
        stateManager = new VoiceStateManager();
        stateManager.reset();

        mainHandler = new Handler(Looper.getMainLooper());
        LogUtil.info("VoiceAnimatorView", "init end");
    }

    @Override
    public boolean isListening() {
        return stateManager.getState() == VoiceStateManager.State.Inputting
                || stateManager.getState() == VoiceStateManager.State.InputtingDirectly;
    }

    @Override
    public boolean isThinking() {
        return stateManager.getState() == VoiceStateManager.State.Thinking;
    }

    /**
     * This view never reports the initial state, and its transferToInitial keeps the interface
     * default that only logs.
     */
    @Override
    public boolean isInitial() {
        return false;
    }

    @Override
    public boolean isIdle() {
        // Present counts as idle, although transferToTts moves on to Waiting right after it.
        return stateManager.getState() == VoiceStateManager.State.Waiting
                || stateManager.getState() == VoiceStateManager.State.Present;
    }

    /**
     * 进入空闲状态
     */
    @Override
    public void transferToIdle() {
        // Inputting and InputtingDirectly go to Thinking, Present, then Waiting through the two
        // calls below. None and Thinking go straight to Waiting.
        if (isIdle()) {
            LogUtil.warn("VoiceAnimatorView", "transferToIdle is Idle!");
            return;
        }
        if (isListening()) {
            transferToThinking();
            transferToTts();
        } else {
            stateManager.transferTo(VoiceStateManager.State.Waiting);
        }
    }

    /**
     * 进入语音输入中状态
     */
    @Override
    public void transferToListening() {
        // InputtingDirectly also counts as listening, so it is not changed to Inputting.
        if (isListening()) {
            LogUtil.warn("VoiceAnimatorView", "transferToListening is Listening");
            return;
        }
        stateManager.transferTo(VoiceStateManager.State.Inputting);
    }

    /**
     * transferToListeningDirectly
     */
    @Override
    public void transferToListeningDirectly() {
        // Inputting also counts as listening, so it is not changed to InputtingDirectly.
        if (isListening()) {
            LogUtil.warn("VoiceAnimatorView", "transferToListeningDirectly is Listening");
            return;
        }
        stateManager.transferTo(VoiceStateManager.State.InputtingDirectly);
    }

    /**
     * 进入识别中状态
     */
    @Override
    public void transferToThinking() {
        if (isThinking()) {
            LogUtil.warn("VoiceAnimatorView", "transferToThinking is Thinking");
            return;
        }
        // Moves straight to Thinking from Waiting, Present or None.
        stateManager.transferTo(VoiceStateManager.State.Thinking);
    }

    /**
     * 进入结果播报状态
     */
    @Override
    public void transferToTts() {
        if (isIdle()) {
            LogUtil.warn("VoiceAnimatorView", "transferToTts is Idle");
            return;
        }
        // Inputting goes to Thinking first. Listeners then see Present and at once Waiting, so
        // Present is only passed through. Example from Thinking: Thinking to Present, then Present
        // to Waiting.
        if (isListening()) {
            stateManager.transferTo(VoiceStateManager.State.Thinking);
        }
        stateManager.transferTo(VoiceStateManager.State.Present);
        stateManager.transferTo(VoiceStateManager.State.Waiting);
    }

    /**
     * 上报当前语音音量值
     *
     * @param soundLevel 动效音量值
     */
    @Override
    public void reportSoundLevel(int soundLevel) {
        stateManager.dispatchSoundLevel(soundLevel);
    }

    @Override
    public void onResume() {
        LogUtil.debug("VoiceAnimatorView", "onResume");
        // Resumes the GL thread, then resets the state and the renderer before registering the
        // renderer for changes.
        super.onResume();
        mainHandler.removeCallbacksAndMessages(null);
        stateManager.reset();
        renderer.reset();
        stateManager.registerStateChangeListener(rendererRef);

        // Tearing down any earlier thread first keeps only one render loop alive. If the new
        // thread's looper is null, no loop starts.
        release();
        renderThread = new HandlerThread("VoiceAnimatorView-RenderHandler");
        renderThread.start();
        Looper looper = renderThread.getLooper();
        if (looper != null) {
            renderHandler = new RenderHandler(looper, this);
            renderHandler.removeMessages(0);
            // Starts the loop with an immediate tick.
            renderHandler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onPause() {
        LogUtil.debug("VoiceAnimatorView", "onPause");
        super.onPause();
        renderer.reset();
        // After this, state changes no longer reach the renderer; release then stops the render
        // loop.
        stateManager.unregisterStateChangeListener(rendererRef);

        release();
    }

    /**
     * The fields are set to null, so a second call does nothing. The handler is stopped before its
     * thread quits.
     */
    private void release() {
        if (renderHandler != null) {
            renderHandler.removeMessages(0);
            renderHandler.setStopped(true);
            renderHandler = null;
        }

        if (renderThread != null) {
            renderThread.quitSafely();
            renderThread = null;
        }
    }

    /**
     * Replaces any earlier listener; passing null clears it.
     */
    public void setCompleteListener(OnInitCompleteListener listener) {
        this.completeListener = listener;
    }

    /**
     * 资源初始化完成回调
     */
    @Override
    public void onComplete() {
        // The cache is cleared before the listener is told.
        if (clearCacheAuto) {
            QuameZoResources.destroyCache();
        }
        if (this.completeListener != null) {
            this.completeListener.onComplete();
        }
    }
}
