/*
 * Base for one onboarding page: a subclass supplies the layout id, the setup in initLayout and
 * whether the page is shown, while this class inflates and keeps the page view. createView
 * inflates from the car display context without attaching the view, so the caller adds it to its
 * container. reStart rebuilds the view in place after a theme or locale change.
 */
package com.huawei.draleria.systemui.oobe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import java.util.Optional;

public abstract class BaseOobePageClient {
    private static final String TAG = "BaseOobePageClient: ";
    /**
     * Null until the first successful createView.
     */
    private View mPageView;

    protected abstract int getPageViewLayoutId();

    protected abstract void initLayout(Context context, View view);

    public abstract boolean isShowPage();

    public void destroy() {
    }

    public final View getPageView() {
        return this.mPageView;
    }

    /**
     * OobeViewManager ignores voice animation events while the current page returns false here.
     */
    protected boolean isVoiceInterrupt() {
        return true;
    }

    private void createView(ViewGroup viewGroup) {
        Optional<Context> carDisplayContext = CarDisplayUtils.getCarDisplayContext();
        if (!carDisplayContext.isPresent()) {
            DraleRiaLog.w(TAG, "display context is null.");
            return;
        }
        // attachToRoot is false, so viewGroup only supplies layout params here.
        this.mPageView = LayoutInflater.from(carDisplayContext.get()).inflate(getPageViewLayoutId(), viewGroup, false);
        initLayout(carDisplayContext.get(), this.mPageView);
    }

    public void createPageView(ViewGroup viewGroup) {
        if (viewGroup == null) {
            DraleRiaLog.w(TAG, "oobe view group is null");
        } else if (this.mPageView == null) {
            createView(viewGroup);
        } else {
            initLayout(viewGroup.getContext(), this.mPageView);
        }
    }

    public void reStart(ViewGroup viewGroup) {
        if (viewGroup == null) {
            DraleRiaLog.w(TAG, "restart.oobe view group is null");
            return;
        }
        View view = this.mPageView;
        if (view == null) {
            DraleRiaLog.w(TAG, "restart.page view is null");
            return;
        }
        // The old view is detached first. If createView finds no display context, mPageView still
        // holds that old view, and it is added back.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(this.mPageView);
        }
        createView(viewGroup);
        View pageView = this.mPageView;
        if (pageView != null) {
            viewGroup.addView(pageView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            DraleRiaLog.w(TAG, "restart page view");
        }
    }
}
