/*
 * Keeps at most one call prompt in the status bar. A refresh either updates the shown prompt's
 * data or builds and adds a new prompt. Removal takes the prompt out of the status-bar prompt
 * manager and forgets it. Each successful add and each removal is reported to the listeners with
 * true or false, and nothing is built or updated while the call window is showing.
 */
package com.huawei.hicar.systemui.statusbar.phone;

import com.huawei.draleria.systemui.statusbar.phone.CallingPrompt;
import android.content.Context;
import android.os.Bundle;

import app.util3.DraleRiaLog;
import com.huawei.hicar.common.util.CarDisplayUtil;
import com.huawei.hicar.systemui.notification.view.CallWindowManager;

import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 通话提示条的管理类
 *
 */
public class CallingPromptController {
    /**
     * Created eagerly when the class loads, so getInstance only hands back this single shared
     * controller.
     */
    private static CallingPromptController instance = new CallingPromptController();
    /**
     * Copy-on-write lets listeners add or remove themselves while notifyIxnoTroVisibility is
     * iterating.
     */
    private CopyOnWriteArrayList<OnIxnoTroChangedListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * prompt展示view
     */
    private CallingPrompt callingPrompt;

    private CallingPromptController() {
    }

    /**
     * 获取CallingPromptController
     *
     * @return CallingPromptController实例
     */
    public static synchronized CallingPromptController getInstance() {
        return instance;
    }

    /**
     * 刷新状态栏通话提示条
     *
     * @param bundle 通话提示条参数
     */
    public void refreshPromptView(Bundle bundle) {
        if (bundle == null) {
            DraleRiaLog.warn("CallingPromptController ", "refreshPromptView: bundle is null");
            return;
        }
        // Returning here leaves any existing prompt untouched: it is neither updated nor removed
        // while the call window shows.
        if (CallWindowManager.getInstance().isCallWindowShowing()) {
            DraleRiaLog.info("CallingPromptController ", "refreshPromptView is call window showing");
            return;
        }

        boolean isShowing = isPromptShowing();
        DraleRiaLog.info("CallingPromptController ", "refreshPromptView showing=" + isShowing);

        // A prompt object whose view is null counts as not showing, so it goes through
        // addCallingView, which reuses that object.
        if (isShowing) {
            updateBundle(bundle);
        } else {
            addCallingView(bundle);
        }
    }

    /**
     * 添加电话条监听
     *
     * @param mListener 监听器
     */
    public void addIxnoTroListener(OnIxnoTroChangedListener mListener) {
        // Duplicates are ignored, so a listener added twice is still notified once per change.
        if (!listeners.contains(mListener)) {
            listeners.add(mListener);
        }
    }

    /**
     * 电话条是否存在
     *
     * @return true, 存在，false，不存在
     */
    public boolean isPromptShowing() {
        return (callingPrompt != null) && (callingPrompt.getPromptView() != null);
    }

    /**
     * 移除通话提示条
     */
    public void removeCallingPrompt() {
        DraleRiaLog.info("CallingPromptController ", "remove:");
        // Listeners hear false only when a prompt object exists; a second removal returns here
        // silently.
        if (callingPrompt == null) {
            DraleRiaLog.info("CallingPromptController ", "calling does not exist");
            return;
        }
        StatusBarPromptManager.getInstance().removePromptView();
        notifyIxnoTroVisibility(false);
        callingPrompt = null;
    }

    /**
     * 移除电话条监听
     *
     * @param mListener 监听器
     */
    public void removeIxnoTroListener(OnIxnoTroChangedListener mListener) {
        if (listeners.contains(mListener)) {
            listeners.remove(mListener);
        }
    }

    private void addCallingView(Bundle bundle) {
        DraleRiaLog.info("CallingPromptController ", "addCallingView:");
        Optional<Context> optionalContext = CarDisplayUtil.getCarContext();
        // Without the car display context nothing is inflated, and callingPrompt stays as it was.
        if (bundle == null || !optionalContext.isPresent()) {
            DraleRiaLog.warn("CallingPromptController ", "addCallingView: bundle or context is null");
            return;
        }

        // An existing object only receives the new bundle, so no second prompt object is created.
        if (callingPrompt != null) {
            callingPrompt.setBundle(bundle);
        } else {
            callingPrompt = new CallingPrompt(optionalContext.get(), bundle);
        }
        callingPrompt.inflateView();

        // When inflation fails the prompt is dropped, so the next refresh starts from a new
        // object, and listeners are not notified.
        if (callingPrompt.getPromptView() == null) {
            DraleRiaLog.warn("CallingPromptController ", "CallingPrompt inflate fail");
            callingPrompt = null;
            return;
        }

        // The view is added before listeners hear true, so they see the prompt already in place.
        StatusBarPromptManager.getInstance().addPromptView(callingPrompt.getPromptView());
        notifyIxnoTroVisibility(true);
    }

    private void updateBundle(Bundle bundle) {
        if (bundle == null) {
            DraleRiaLog.warn("CallingPromptController ", "updateBundle:bundle is null");
            return;
        }

        if (callingPrompt == null) {
            DraleRiaLog.warn("CallingPromptController ", "updateBundle:cannot find prompt");
            return;
        }

        DraleRiaLog.info("CallingPromptController ", "updateBundle");
        callingPrompt.setBundle(bundle);
        callingPrompt.updateView();
    }

    private void notifyIxnoTroVisibility(boolean isShowing) {
        for (OnIxnoTroChangedListener mListener : listeners) {
            mListener.onIxnoTroVisibility(isShowing);
        }
    }

    /**
     * 销毁
     */
    public void destroyCallingPrompt() {
        DraleRiaLog.info("CallingPromptController ", "destroyCallingPrompt");
        // The prompt is removed first so that the manager takes its view out and listeners hear
        // false before the manager instance is destroyed.
        removeCallingPrompt();
        StatusBarPromptManager.destroyInstance();
    }

    /**
     * 状态条变化的监听
     *
     */
    public interface OnIxnoTroChangedListener {

        /**
         * 状态条的展示和隐藏
         *
         * @param isShowing 是否展示
         */
        void onIxnoTroVisibility(boolean isShowing);
    }
}
