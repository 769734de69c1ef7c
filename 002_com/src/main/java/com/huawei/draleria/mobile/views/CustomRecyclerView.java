/*
 * Records where a vertical touch starts. On release, it reports to BdReporter whether the finger
 * moved down or up by more than the touch slop, tagged with the page set by the page_type
 * attribute. dispatchTouchEvent sees each event before the list or its children handle it, and
 * passes every event on unchanged.
 */
package com.huawei.draleria.mobile.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import app.util3.DraleRiaLog;
import com.huawei.draleria.common.UserActionsEnum$OperationAction;
import com.huawei.draleria.common.UserActionsEnum$PageType;

/**
 * 自定义recycler view 监听滑动行为
 *
 */
public class CustomRecyclerView extends HwRecyclerView {
    private static final String TAG = "CustomRecyclerView";

    /**
     * Read from the page_type attribute; -1 when unset, which reports nothing.
     */
    private int pageType;

    /**
     * Y of the latest ACTION_DOWN, kept until the next one.
     */
    private float touchDownY;

    public CustomRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomRecyclerView);
        pageType = array.getInt(R.styleable.CustomRecyclerView_page_type, -1);
        array.recycle();
    }

    /**
     * delta is positive when the finger moved down the screen. Example: down at 400 and up at 250
     * give -150, which with a slop of 24 px is an up stroke, while a move of 20 px either way
     * reports nothing. The slop comes from ViewConfiguration and depends on the device.
     */
    private void reportScrollStroke(MotionEvent motionEvent) {
        float endY = motionEvent.getY();
        float delta = endY - touchDownY;
        boolean downSlide = Float.compare(delta, 0.0f) > 0
                && Float.compare(Math.abs(delta), ViewConfiguration.get(getContext()).getScaledTouchSlop()) > 0;
        boolean upSlide = Float.compare(delta, 0.0f) < 0
                && Float.compare(Math.abs(delta), ViewConfiguration.get(getContext()).getScaledTouchSlop()) > 0;
        // The cases match ConstantUtils.PageType values: 0 is the drive page, 1 is the me page.
        switch (pageType) {
            case 0: // 车机
                if (downSlide) {
                    BdReporter.reportPageOperations(UserActionsEnum$PageType.DRIVE_TAB.getValue(),
                            UserActionsEnum$OperationAction.UNDER_STROKE.getValue());
                }
                if (upSlide) {
                    BdReporter.reportPageOperations(UserActionsEnum$PageType.DRIVE_TAB.getValue(),
                            UserActionsEnum$OperationAction.UPPER_STROKE.getValue());
                }
                break;
            case 1: // 我
                if (downSlide) {
                    BdReporter.reportPageOperations(UserActionsEnum$PageType.MINE_TAB.getValue(),
                            UserActionsEnum$OperationAction.UNDER_STROKE.getValue());
                }
                if (upSlide) {
                    BdReporter.reportPageOperations(UserActionsEnum$PageType.MINE_TAB.getValue(),
                            UserActionsEnum$OperationAction.UPPER_STROKE.getValue());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handled before super, so a child that consumes the touch doesn't hide it; the return value
     * is left to the superclass.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        handleTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    private void handleTouchEvent(MotionEvent event) {
        if (event == null) {
            DraleRiaLog.warn(TAG, "event is null");
            return;
        }
        // getAction() keeps pointer index bits, so only the gesture's first down and final up
        // match; a cancelled gesture reports nothing.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                reportScrollStroke(event);
                break;
            default:
                break;
        }
    }
}
