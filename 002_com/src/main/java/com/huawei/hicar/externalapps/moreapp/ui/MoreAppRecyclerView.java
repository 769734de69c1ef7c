/*
 * List for the more-apps page that adds one focus move on top of the base key handling. When the
 * base dispatch does not consume a key, a DPAD_LEFT key-down on the item at position 0 moves focus
 * to the second_right_button view found from the root view. Together with the activity's
 * DPAD_RIGHT handler on that button, this lets focus move both ways between list and button.
 */
package com.huawei.hicar.externalapps.moreapp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.DraleRiaLog;

import com.huawei.hicar.deviceai.R;
import com.huawei.draleria.common.carfocus.baseview.LauncherRecyclerView;

/**
 * 能监听驾驶焦点事件的列表
 */
public class MoreAppRecyclerView extends LauncherRecyclerView {
    private static final String TAG = "MoreAppRecyclerView ";

    public MoreAppRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public MoreAppRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreAppRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs,
        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The extra handling runs only when the base dispatch returns false.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event) || executeKeyEvent(event);
    }

    /**
     * Returns false when the event, layout manager, focused item or root view is missing, when the
     * item is not at position 0, or when the button is absent.
     */
    private boolean executeKeyEvent(KeyEvent event) {
        if (event == null) {
            DraleRiaLog.warn(TAG, "event is null");
            return false;
        }
        RecyclerView.LayoutManager layoutManager = getLayoutManager();
        if (layoutManager == null) {
            DraleRiaLog.warn(TAG, "layoutManager is null");
            return false;
        }
        // The focus may sit on a view nested inside an item, so findContainingItemView maps it to
        // the item whose position is checked.
        View currentFocusedView = findFocus();
        View currentSelectedView =
            currentFocusedView == null ? null
                : layoutManager.findContainingItemView(currentFocusedView);
        if (currentSelectedView == null || getRootView() == null) {
            DraleRiaLog.warn(TAG, "currentFocusedView is null");
            return false;
        }
        if (layoutManager.getPosition(currentSelectedView) == 0
            && event.getAction() == KeyEvent.ACTION_DOWN) {

            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                View rightBtn = getRootView().findViewById(R.id.second_right_button);
                if (rightBtn != null) {
                    rightBtn.requestFocus();
                    return true;
                }
            }
        }
        return false;
    }
}
