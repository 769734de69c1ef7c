/*
 * Coordinates the single call-capsule prompt. An incoming bundle either creates a new prompt or
 * refreshes the existing one. A new prompt's view is handed to IxnoTroWindowManager for display,
 * and registered listeners are told when the capsule appears or goes away. The prompt field is the
 * shared state: showCallingView sets it, removePrompt clears it, and isPromptShowing reads it. A
 * successful show notifies every listener with true, and a removal of an existing prompt notifies
 * them with false.
 */
package app.ixnotro;

import android.content.Context;
import android.os.Bundle;

import com.huawei.draleria.base.listener.OnIxnoTroChangedListener;

import app.util3.DraleRiaLog;

import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import alrato.AlraToWindowManager;

import app.display6.CarDisplayUtils;

/**
 * Calling prompt controller.
 */
public class CallingPromptController {
    /**
     * The instance is created eagerly when the class loads, so getInstance only returns it.
     */
    private static CallingPromptController instance = new CallingPromptController();

    /**
     * A copy-on-write list lets notifyVisibility iterate safely even if a listener adds or removes
     * listeners during its callback.
     */
    private CopyOnWriteArrayList<OnIxnoTroChangedListener> listeners;

    private CallingPrompt prompt;

    private CallingPromptController() {
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Get instance.
     *
     * @return CallingPromptController
     */
    public static synchronized CallingPromptController getInstance() {
        return instance;
    }

    /**
     * Add call capsule visibility listener.
     *
     * @param listener OnIxnoTroChangedListener
     */
    public void addIxnoTroListener(OnIxnoTroChangedListener listener) {
        // Duplicate registrations are ignored, so each listener is notified at most once per
        // visibility change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove call capsule visibility listener.
     *
     * @param listener OnIxnoTroChangedListener
     */
    public void removeIxnoTroListener(OnIxnoTroChangedListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    private void notifyVisibility(boolean visible) {
        for (OnIxnoTroChangedListener listener : listeners) {
            listener.onIxnoTroVisibility(visible);
        }
    }

    /**
     * Destroy calling prompt view.
     */
    public void destroyCallingPrompt() {
        DraleRiaLog.info("CallingPromptController ", "destroyCallingPrompt");
        removePrompt();
        // removePrompt runs first, so the window is recycled while the window-manager instance
        // still exists. release then drops that instance, and the next show builds a fresh one.
        IxnoTroWindowManager.release();
    }

    /**
     * FloatView is showing or not.
     *
     * @return true if prompt view is showing.
     */
    public boolean isPromptShowing() {
        if (prompt == null) {
            return false;
        }
        // The prompt counts as showing only if it exists and has an inflated view. showCallingView
        // clears the prompt when inflation fails, so a stored prompt has a view.
        return (prompt.getPromptView() != null);
    }

    /**
     * First add calling view or update calling view.
     *
     * @param bundle Bundle
     */
    public void refreshPromptView(Bundle bundle) {
        if (bundle == null) {
            DraleRiaLog.warn("CallingPromptController ", "refreshPromptView: bundle is null");
            return;
        }
        // While the phone screen reports it is showing, the bundle is dropped entirely. No capsule
        // is created and none is refreshed.
        if (AlraToWindowManager.getInstance().isPhoneShowing()) {
            DraleRiaLog.info("CallingPromptController ", "refreshPromptView is showing");
            return;
        }
        boolean isPromptShowing = isPromptShowing();
        DraleRiaLog.info("CallingPromptController ", "refreshPromptView showing="
            + isPromptShowing);
        // An existing prompt only gets its bundle swapped and its view re-bound. The window is not
        // added again.
        if (isPromptShowing) {
            updateBundle(bundle);
            return;
        }
        showCallingView(bundle);
    }

    /**
     * Update call capsule view.
     *
     * @param bundle call capsule update data
     */
    private void updateBundle(Bundle bundle) {
        if (bundle == null) {
            DraleRiaLog.warn("CallingPromptController ", "updateBundle:bundle is null");
            return;
        }
        if (prompt == null) {
            DraleRiaLog.warn("CallingPromptController ", "updateBundle:cannot find prompt");
            return;
        }
        DraleRiaLog.info("CallingPromptController ", "updateBundle");
        prompt.setBundle(bundle);
        prompt.updateView();
    }

    /**
     * Show call capsule view.
     *
     * @param bundle call capsule data
     */
    private void showCallingView(Bundle bundle) {
        // The prompt's context comes from the car display, not from the caller. If that context is
        // absent, nothing is shown.
        Optional<Context> optionalContext = CarDisplayUtils.getCarDisplayContext();
        if (bundle == null || !optionalContext.isPresent()) {
            DraleRiaLog.warn("CallingPromptController ", "addCallingView: bundle or context is null");
            return;
        }
        // Reusing an existing prompt keeps its inflated view, so createPromptView only re-binds
        // the new data.
        if (prompt != null) {
            prompt.setBundle(bundle);
        } else {
            prompt = new CallingPrompt(optionalContext.get(), bundle);
        }
        prompt.createPromptView();
        if (prompt.getPromptView() == null) {
            DraleRiaLog.warn("CallingPromptController ", "CallingPrompt inflate fail");
            // Clearing the prompt keeps isPromptShowing false, so the next refresh retries the
            // full show path.
            prompt = null;
            return;
        }
        IxnoTroWindowManager.getInstance().showPhoneCapsule(prompt.getPromptView());
        notifyVisibility(true);
    }

    public void removePrompt() {
        if (prompt == null) {
            DraleRiaLog.info("CallingPromptController ", "calling does not exist");
            return;
        }
        // Only the window is recycled here. The window-manager singleton is kept, unlike in
        // destroyCallingPrompt, which also releases it.
        IxnoTroWindowManager.getInstance().recycleIxnoTro();
        notifyVisibility(false);
        prompt = null;
    }
}
