/*
 * Builds the content of the communicate card: a text-and-picture view with three chip buttons, a
 * body image and a rounded app icon. Each chip is labelled from a string resource. A tap on a chip
 * reports the click and passes that chip's label to the intent controller. The controller arrives
 * through onControllerInit, and taps are ignored until an IIntentController is delivered. Views
 * are set up in onFinishInflate, so the layout must contain the icon and text-and-picture views.
 */
package com.huawei.draleria.client.view.communicate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.util3.DraleRiaLog;

import com.huawei.draleria.client.control.IIntentController;
import com.huawei.draleria.client.model.IBaseController;
import com.huawei.draleria.client.view.BaseCardContentView;
import com.huawei.draleria.client.view.CardTextAndPicView;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.utils.ConstantUtils.CardType;
import com.huawei.uikit.hwbutton.widget.HwButton;

import java.util.ArrayList;
import java.util.List;
import com.huawei.hicar.common.CommonUtil;

public class CommunicateCardContentView extends BaseCardContentView implements View.OnClickListener {
    private static final String TAG = "CommunicateCardView ";
    /**
     * Stays null until onControllerInit receives an IIntentController; onClick returns early while
     * it is null.
     */
    private IIntentController intentController;
    private CardTextAndPicView textAndPicView;
    private HwButton firstButton;
    private HwButton secondButton;
    private HwButton thirdButton;
    private ImageView iconView;
    /**
     * Holds the three chips in display order, which is the order they are passed to setChipsList
     * and given click listeners.
     */
    private List<HwButton> buttons;

    public CommunicateCardContentView(@NonNull Context context) {
        super(context);
    }

    public CommunicateCardContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CommunicateCardContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void init() {
        // Registers this view with a controller for the COMMUNICATE card type; the controller
        // itself is taken in onControllerInit.
        IBaseController.create(this, CardType.COMMUNICATE);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        setupViews();
    }

    private void setupViews() {
        // Must run first, because the chip buttons are created by textAndPicView.
        findIconAndPicViews();
        buttons = new ArrayList<>();
        firstButton = textAndPicView.createChipButton(getResources().getString(R.string.vass_communicate_msg));
        secondButton = textAndPicView.createChipButton(getResources().getString(R.string.vass_communicate_call));
        thirdButton = textAndPicView.createChipButton(getResources().getString(R.string.vass_communicate_collate));
        buttons.add(firstButton);
        buttons.add(secondButton);
        buttons.add(thirdButton);
        textAndPicView.setChipsList(buttons);
        textAndPicView.setBodyImg(getResources().getDrawable(R.drawable.img_grab));

        // Rounds the app icon's corners to the grid corner radius dimension.
        CommonUtil.clipViewRadius(iconView, getResources().getDimensionPixelOffset(R.dimen.emui_corner_radius_grid));

        //设置监听器
        bindButtonClicks();
    }

    private void findIconAndPicViews() {
        iconView = findViewById(R.id.report_app_icon_view);
        textAndPicView = findViewById(R.id.pic_and_text_view);
    }

    private void bindButtonClicks() {
        for (int index = 0; index < buttons.size(); index++) {
            buttons.get(index).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null || intentController == null) {
            return;
        }
        // Each chip is matched by identity, and the same label string shown on it is sent to
        // startDeviceAi, so the text the user taps is the text the controller receives.
        if (v == firstButton) {
            setCardClickOperationBdReporter();
            intentController.startDeviceAi(getResources().getString(R.string.vass_communicate_msg));
        }
        if (v == secondButton) {
            setCardClickOperationBdReporter();
            intentController.startDeviceAi(getResources().getString(R.string.vass_communicate_call));
        }
        if (v == thirdButton) {
            setCardClickOperationBdReporter();
            intentController.startDeviceAi(getResources().getString(R.string.vass_communicate_collate));
        }
    }

    @Override
    public void onControllerInit(IBaseController controller) {
        // Any other controller type is logged and ignored, and intentController keeps its previous
        // value.
        if (!(controller instanceof IIntentController)) {
            DraleRiaLog.warn(TAG, "Not ITipsController");
            return;
        }
        intentController = (IIntentController) controller;
    }
}
