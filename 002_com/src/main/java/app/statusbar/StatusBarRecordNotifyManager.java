/*
 * A process-wide singleton that shows a recording indicator in the status bar. startNotify
 * registers for locale changes, starts StatusBarRecordNotifyService, sets notifyRunning and posts
 * the indicator animation start to the main handler. stopNotify reverses these steps and posts the
 * animation stop. notifyRunning is shared with onLanguageChange, so a locale change sends the
 * service a new start request only while the indicator is active.
 */
package app.statusbar;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.common.ui.language.LocaleManagerUtil;
import com.huawei.draleria.systemui.statusbar.StatusBarRecordNotifyService;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

/**
 * 状态栏录音提示管理类
 */
public class StatusBarRecordNotifyManager implements LocaleManagerUtil.Callback {
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static StatusBarRecordNotifyManager sInstance;

    /**
     * View whose background animation marks recording; while it is null both animation methods
     * only log a warning and return.
     */
    private ImageView animImageView = null;

    /**
     * Set true by startNotify and false by stopNotify, and read by onLanguageChange.
     */
    private boolean notifyRunning = false;

    private StatusBarRecordNotifyManager() {}

    /**
     * 获取实例
     *
     * @return 自身实例
     */
    public static synchronized StatusBarRecordNotifyManager getInstance() {
        // The synchronized method ensures that concurrent first calls still create only one
        // instance.
        if (sInstance == null) {
            sInstance = new StatusBarRecordNotifyManager();
        }
        return sInstance;
    }

    private void registerLanguageListener() {
        DraleRiaLog.d("StatusBarRecordNotifyManager", "initLanguageListener");
        // The shared locale receiver is registered before this callback is added.
        // unregisterLanguageListener removes only the callback.
        LocaleManagerUtil.getInstance().getReceiver().register();
        LocaleManagerUtil.getInstance().addCallback(this);
    }

    private void unregisterLanguageListener() {
        DraleRiaLog.d("StatusBarRecordNotifyManager", "removeLanguageListener");
        LocaleManagerUtil.getInstance().removeCallback(this);
    }

    private void startAnimation() {
        if (animImageView == null) {
            DraleRiaLog.w("StatusBarRecordNotifyManager", "startCarNotify anim is null");
            return;
        }
        animImageView.setVisibility(View.VISIBLE);
        Drawable drawable = animImageView.getBackground();
        // Only an AnimationDrawable background is started or stopped; any other background is just
        // shown or hidden.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    private void stopAnimation() {
        if (animImageView == null) {
            DraleRiaLog.w("StatusBarRecordNotifyManager", "stopCarNotify anim is null");
            return;
        }
        animImageView.setVisibility(View.GONE);
        Drawable drawable = animImageView.getBackground();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
    }

    /**
     * 开始显示录音提示
     */
    public void startNotify() {
        DraleRiaLog.d("StatusBarRecordNotifyManager", "startNotify");
        registerLanguageListener();
        CarApplication.getAppContext()
                .startService(new Intent(CarApplication.getAppContext(), StatusBarRecordNotifyService.class));
        notifyRunning = true;
        // View changes must happen on the Android UI thread, so the animation start is posted to
        // the main handler rather than run on the caller's thread.
        TaskExecutor.getInstance().getMainHandler().post(this::startAnimationOnMain);
    }

    /**
     * 结束显示录音提示
     */
    public void stopNotify() {
        DraleRiaLog.d("StatusBarRecordNotifyManager", "stopShowNotify");
        // The flag is cleared before anything else, so a locale change that arrives during
        // shutdown will not start the service again.
        notifyRunning = false;
        unregisterLanguageListener();
        CarApplication.getAppContext()
                .stopService(new Intent(CarApplication.getAppContext(), StatusBarRecordNotifyService.class));
        TaskExecutor.getInstance().getMainHandler().post(this::stopAnimationOnMain);
    }

    @Override
    public void onLanguageChange(Intent intent) {
        // An intent without an action is rejected before getAction is compared.
        if (!IntentWrapperUtils.hasAction(intent)) {
            DraleRiaLog.w("StatusBarRecordNotifyManager", "onLanguageChange -> intent is Invalid");
            return;
        }
        // Calls startService again while the indicator is running, so the service gets a fresh
        // start request after a locale change.
        if (notifyRunning && "android.intent.action.LOCALE_CHANGED".equals(intent.getAction())) {
            CarApplication.getAppContext()
                    .startService(new Intent(CarApplication.getAppContext(), StatusBarRecordNotifyService.class));
        }
    }

    private void startAnimationOnMain() {
        startAnimation();
    }

    private void stopAnimationOnMain() {
        stopAnimation();
    }
}
