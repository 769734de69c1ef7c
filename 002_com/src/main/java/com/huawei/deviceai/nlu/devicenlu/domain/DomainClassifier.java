/*
 * Singleton that runs the on-device domain classifier behind the INluClassify contract. init
 * starts a dedicated handler thread and loads DomainClassification. classify posts each Session to
 * that thread, where the ASR text is scored, the domain label is written into the session's
 * NluResult, and then the registered listener is called. release clears queued tasks, stops the
 * thread and unloads the model, and resetting isInit lets init run again afterwards.
 */
package com.huawei.deviceai.nlu.devicenlu.domain;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;

import com.huawei.deviceai.DeviceAiSdkConfig;
import com.huawei.deviceai.Session;
import com.huawei.deviceai.listener.IInitListener;
import com.huawei.deviceai.nlu.NluResult;
import com.huawei.deviceai.nlu.classify.INluClassify;
import com.huawei.deviceai.nlu.devicenlu.domain.classification.DomainClassification;
import com.huawei.deviceai.nlu.listener.INluListener;
import com.huawei.deviceai.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class DomainClassifier implements INluClassify {
    private static final String TAG = "DomainClassifier";

    private AtomicBoolean isInit = new AtomicBoolean(false);

    private INluListener mDomainListener;

    private Handler mHandler;

    private HandlerThread mThread;

    private static class DomainClassifierHolder {
        private static final DomainClassifier INSTANCE = new DomainClassifier();
    }

    @Override
    public void init(Intent intent, IInitListener intentInitListener, Context context, DeviceAiSdkConfig deviceAiSdkConfig) {
        LogUtils.i(TAG, "init domain classify");
        // A second init while already initialised returns early and does not call onInit again.
        if (isInit.get()) {
            LogUtils.i(TAG, "have inited");
            return;
        }
        // Classification runs on this thread, off the caller's thread; classify needs init first
        // because it posts to mHandler.
        mThread = new HandlerThread("domain_classifer");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        DomainClassification.getInstance().init(context);
        isInit.set(true);
        intentInitListener.onInit("engine_type_domain_classify");
    }

    @Override
    public synchronized void release() {
        if (mHandler != null) {
            // Drops classify tasks still queued so they never run after release.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mThread != null) {
            mThread.quitSafely();
            mThread = null;
        }
        mDomainListener = null;
        DomainClassification.getInstance().release();
        isInit.set(false);

    }

    private DomainClassifier() {

    }

    public static DomainClassifier getInstance() {
        return DomainClassifierHolder.INSTANCE;
    }

    @Override
    public void cancelRecognize() {

    }

    @Override
    public void classify(Session session) {
        mHandler.post(() -> {
            INluListener listener;
            // The lock pairs with the synchronized release, so release cannot interleave with
            // scoring: a task either finishes scoring before release proceeds, or, if release took
            // the lock first, finds isInit false (unless init already ran again) and returns
            // without calling the listener.
            synchronized (DomainClassifier.this) {
                if (!isInit.get()) {
                    return;
                }
                String asrResult = session.getAsrResult();
                NluResult nluResult = session.getNluResult();
                nluResult.setAsrResult(asrResult);
                String domainType = DomainClassification.getInstance().domainPredict(asrResult);
                nluResult.setDomainType(domainType);
                // The listener is read inside the lock but called outside it, so a slow listener
                // does not hold up release.
                listener = mDomainListener;
            }
            listener.onNluResult(session, NluResult.ResultType.NLU_DOMAIN_RESULT);
        });
    }

    @Override
    public void setNluResultListener(INluListener nluListener) {
        this.mDomainListener = nluListener;
    }

    @Override
    public void stopRecognize() {

    }
}
