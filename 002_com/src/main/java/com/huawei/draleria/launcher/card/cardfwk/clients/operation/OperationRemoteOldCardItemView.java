/*
 * Card item view that gives itself a light spring touch animation, can give its focused child one
 * as well, and selects its sub text view after a delay. The constructor makes touches on the card
 * drive the spring of focusView. setFocusedChildMotion gives the first focused child its own
 * spring, with no target view set. Both springs report through the same callback.
 * focusSubTextDelayed posts selectView, which clears mNeedFocus so that later calls do nothing.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.operation;

import com.huawei.hicar.launcher.card.cardfwk.clients.operation.OperationCardTextView;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.launcher.card.DrasaFenData;
import com.huawei.draleria.launcher.card.DrasaFenView;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;

/**
 * The operation remote card updates the item layout for a certain card's view.
 */
public class OperationRemoteOldCardItemView extends DrasaFenView {
    /**
     * Shared by the card's spring and by any spring later set on the focused child.
     */
    private SpringMotion.MotionCallBack mMotionCallBack;
    /**
     * Starts true and is cleared only by selectView. It is checked when focusSubTextDelayed posts,
     * not when the post runs, so two calls made before the first delay ends both select the view.
     */
    private boolean mNeedFocus = true;

    public OperationRemoteOldCardItemView(@NonNull Context context, AbstractDrasaFenDataClient client,
            DrasaFenData drasaFenData, SpringMotion.MotionCallBack motionCallBack, View focusView) {
        super(context, client, drasaFenData);
        mMotionCallBack = motionCallBack;
        SpringMotion springMotion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        springMotion.initMotion();
        // Touches on this card animate focusView, not the card itself.
        springMotion.setTargetView(focusView);
        springMotion.setMotionCallBack(mMotionCallBack);
        setOnTouchListener(springMotion);
    }

    private void selectView(View view) {
        if (view == null) {
            return;
        }
        if (view instanceof OperationCardTextView) {
            OperationCardTextView operationCardTextView = (OperationCardTextView) view;
            operationCardTextView.setFocusLocked(true);
        }
        view.setSelected(true);
        mNeedFocus = false;
    }

    /**
     * Selects the sub text view after the given delay, only until it has been selected once.
     *
     * @param delay delay in milliseconds
     */
    public void focusSubTextDelayed(long delay) {
        View subTextView = getSubTextView().orElse(null);
        if (subTextView == null || !mNeedFocus) {
            return;
        }
        postDelayed(() -> selectView(subTextView), delay);
    }

    public void setFocusedChildMotion() {
        View view = (View) findFocusedChildFirst().orElse(null);
        if (view == null) {
            return;
        }
        // Unlike the constructor's spring, this one gets no target view.
        SpringMotion motion = new SpringMotion(SpringMotion.DefaultType.LIGHT);
        motion.initMotion();
        motion.setMotionCallBack(mMotionCallBack);
        view.setOnTouchListener(motion);
    }
}
