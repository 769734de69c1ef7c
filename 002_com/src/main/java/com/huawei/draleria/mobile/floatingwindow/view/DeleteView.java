/*
 * Builds the delete-target overlay for the floating window: a layout inflated from view_delete
 * whose five child views are resized when the display density differs from the panel's native
 * density. The constructor reads the screen size and a scale factor, then updateViewSizes applies
 * DensityUtils.adjustPixels to each child's dimension resources. getWindowLayoutParams later sizes
 * the overlay window with the scale set during construction. The caller adds the view to its
 * WindowManager with those params and toggles it with show and hide, while destroy only forwards
 * to the presenter.
 */
package com.huawei.draleria.mobile.floatingwindow.view;

import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.DimenRes;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.mobile.floatingwindow.presenter.IDeleteViewPresenter;

import app.display3.DensityUtils;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import app.floatingwindow.DeleteViewPresenterImpl;

/**
 * 悬浮窗删除区域视图
 *
 */
public class DeleteView extends RelativeLayout {
    /**
     * Supplied by the caller and may be null, in which case screenSize keeps its initial 0 by 0.
     */
    private WindowManager windowManager;

    /**
     * Created on the first getWindowLayoutParams call and then reused, so later density or scale
     * changes do not alter it.
     */
    private WindowManager.LayoutParams windowLayoutParams;

    private IDeleteViewPresenter presenter = new DeleteViewPresenterImpl();

    private Point screenSize = new Point();

    /**
     * Factor from DensityUtils.getScaleFactor for the current screen size; it holds 1.0 only until
     * updateViewSizes runs in the constructor.
     */
    private float scale = 1.0f;

    private ImageView ivDeleteTarget;

    private ImageView ivDeleteHint;

    private ImageView ivLeftEdge;

    private ImageView ivRightEdge;

    private RelativeLayout deleteLayout;

    /**
     * Density implied by the panel's density value on Android's 160 dpi baseline, e.g. 480 gives
     * 3.0; it is compared against the density currently in effect.
     */
    private float baseDensity;

    /**
     * DeleteView
     *
     * @param wm WindowManager
     */
    public DeleteView(WindowManager wm) {
        super(CarApplication.getAppContext());
        windowManager = wm;
        // Inflates with the application context and attaches the children to this layout, so the
        // findViewById calls below can resolve them.
        inflate(CarApplication.getAppContext(), R.layout.view_delete, this);

        ivDeleteTarget = findViewById(R.id.iv_delete_target);
        ivDeleteHint = findViewById(R.id.iv_delete_hint);
        deleteLayout = findViewById(R.id.delete_layout);
        ivLeftEdge = findViewById(R.id.iv_left_edge);
        ivRightEdge = findViewById(R.id.iv_right_edge);
        baseDensity = DensityUtils.lcdDensity / 160.0f;
        updateViewSizes();
    }

    private void updateViewSizes() {
        float currentDensity = getResources().getDisplayMetrics().density;
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealSize(screenSize);
        }
        scale = DensityUtils.getScaleFactor(screenSize);
        // The XML sizes are kept when the current density equals the panel's own. Only a changed
        // display density, e.g. 3.0 native against 2.625 current, recomputes all five children.
        if (Float.compare(baseDensity, currentDensity) != 0) {
            setViewSize(deleteLayout, R.dimen.delete_view_width, R.dimen.delete_view_height,
                    currentDensity, scale);
            setViewSize(ivDeleteTarget, R.dimen.delete_target_view_size, R.dimen.delete_target_view_size,
                    currentDensity, scale);
            setViewSize(ivDeleteHint, R.dimen.delete_hint_text_height, R.dimen.delete_hint_text_height,
                    currentDensity, scale);
            setViewSize(ivLeftEdge, R.dimen.delete_edge_width, R.dimen.delete_edge_width,
                    currentDensity, scale);
            setViewSize(ivRightEdge, R.dimen.delete_edge_width, R.dimen.delete_edge_width, currentDensity,
                    scale);

        }
    }

    private void setViewSize(View view, @DimenRes int widthId, @DimenRes int heightId, float currentDensity, float scale) {
        // The layout params already exist here because the view was inflated into this layout;
        // setLayoutParams makes the new size take effect on the next layout.
        ViewGroup.LayoutParams param = view.getLayoutParams();
        param.width = DensityUtils.adjustPixels(getResources().getDimensionPixelSize(widthId), currentDensity, scale);
        param.height = DensityUtils.adjustPixels(getResources().getDimensionPixelSize(heightId), currentDensity, scale);
        view.setLayoutParams(param);
    }

    /**
     * 获取窗口的layoutParams
     *
     * @return WindowManager.LayoutParams实例对象
     */
    public WindowManager.LayoutParams getWindowLayoutParams() {
        if (windowLayoutParams == null) {
            windowLayoutParams = new WindowManager.LayoutParams();
            // Overlay window type, which needs the overlay permission. It is not focusable and not
            // touch modal, so key input and touches outside it go to the windows behind.
            windowLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            windowLayoutParams.flags =
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

            ComponentUtils2.addHwFlag(windowLayoutParams);
            windowLayoutParams.format = PixelFormat.RGBA_8888;
            // Anchors the window to the bottom centre of the screen.
            windowLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

            try {
                int width = DensityUtils.adjustPixels(
                        getResources().getDimensionPixelSize(R.dimen.delete_target_view_size),
                        getResources().getDisplayMetrics().density, scale);
                // The window is two delete-target sizes wide and three tall, e.g. a 100 px target
                // gives a 200 by 300 px window. If the dimension is missing, width and height keep
                // the no-argument constructor's defaults.
                windowLayoutParams.height = width * 3;
                windowLayoutParams.width = width * 2;
            } catch (Resources.NotFoundException e) {
                DraleRiaLog.e("DeleteView ", "set windowManager layoutParams size fail");
            }
        }
        return windowLayoutParams;
    }

    public void destroy() {
        presenter.doDestroy();
    }

    /**
     * hide
     */
    public void hide() {
        // Uses GONE rather than INVISIBLE, which isHidden relies on; an INVISIBLE view is not
        // reported as hidden.
        setVisibility(View.GONE);
    }

    public boolean isHidden() {
        return this.getVisibility() == GONE;
    }

    /**
     * show
     */
    public void show() {
        setVisibility(View.VISIBLE);
    }
}
