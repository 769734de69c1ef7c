/*
 * Content view of the tips card that fills a simple picture view with the tips title and subtitle
 * and, on click, asks a bound intent controller to start another app. The controller is requested
 * in init() and kept in onControllerInit only if it implements IIntentController. Until one is
 * kept, clicks do nothing.
 */
package com.huawei.draleria.client.view.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.draleria.R;
import com.huawei.draleria.client.control.IIntentController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.view.BaseCardContentView;
import com.huawei.draleria.client.view.CardSimplePicView;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.util3.DraleRiaLog;

public class TipsCardContentView extends BaseCardContentView implements View.OnClickListener {
    private CardSimplePicView simplePicView;

    /**
     * Null until onControllerInit receives an IIntentController; a controller of any other type
     * leaves it unchanged and only logs a warning.
     */
    private IIntentController intentController;

    public TipsCardContentView(@NonNull Context context) {
        super(context);
    }

    public TipsCardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TipsCardContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        IBaseController.create(this, ConstantUtils.CardType.TIPS);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        initSimplePicView();
    }

    @Override
    public void onControllerInit(IBaseController controller) {
        if (!(controller instanceof IIntentController)) {
            DraleRiaLog.warn("TipsCardView ", "not ITipsController");
        } else {
            this.intentController = (IIntentController) controller;
        }
    }

    private void initSimplePicView() {
        this.simplePicView = (CardSimplePicView) findViewById(R.id.tips_view);
        // tips_view must exist in the inflated layout, because the lookup result is used without a
        // null check.
        this.simplePicView.updateTextColor();
        this.simplePicView.setTitle(getResources().getString(R.string.tips_card_title));
        this.simplePicView.setSubTitle(getResources().getString(R.string.tips_card_content));
        // The listener is set on this content view itself, not on simplePicView, so onClick
        // receives this view.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // A click goes on only when the clicked view has the car_simple_card_pic_view id and a
        // controller is bound. The click report is sent before the app is started.
        if (view.getId() == R.id.car_simple_card_pic_view) {
            IIntentController iIntentController = this.intentController;
            if (iIntentController != null) {
                setCardClickOperationBdReporter();
                iIntentController.startThirdApp();
            }
        }
    }
}
