/*
 * A phone card that shows whether a socket connection is up and lets the user start a connection
 * by tapping the card or its button. initCardDataPresenter fetches the presenter, and initViews
 * binds the views and reads the current state from DeviceAwareManager. Attaching to the window
 * registers the presenter and this view as a connect listener, and detaching unregisters both.
 * Each state change updates isSocketConnected and reposts updateTexts, which picks every string
 * from that flag. Day/night changes recolor the texts and reset the button background.
 */
package com.huawei.draleria.mobile.split.cardview.conect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.huawei.draleria.R;
import app.util3.DraleRiaLog;
import com.huawei.draleria.mdmp.deviceaware.DeviceAwareManager;
import com.huawei.draleria.mobile.split.cardview.BasePhoneCardView;
import com.huawei.draleria.mobile.split.cardview.CardPresenterManager;
import com.huawei.draleria.mobile.split.cardview.IBasePresenter;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import executor.BackgroundExecutor;

import java.util.Locale;

import presenter.ConnectCardPresenter;

/**
 * 连接卡片View
 *
 */
public class ConnectCardView extends BasePhoneCardView implements View.OnClickListener, IConnectListener {
    private static final String TAG = "ConnectCardView";

    /**
     * Stays null until initCardDataPresenter finds a ConnectCardPresenter; while it is null,
     * clicks are ignored and attach/detach skip all registration.
     */
    private IConnectCardPresenter connectPresenter = null;

    private HwButton connectButton = null;

    private HwTextView titleView;

    private HwTextView subtitleView;

    private ImageView iconView;

    /**
     * Last known socket state, first read in initViews and then overwritten by
     * onConnectStateChange; it decides between the connected and unconnected strings.
     */
    private boolean isSocketConnected = false;

    public ConnectCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    public ConnectCardView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    public void updateView() {
        // nothing todo
    }

    /**
     * Uses iconView without a check, so it relies on initViews having bound it.
     */
    private void updateIcon(Bitmap bitmap) {
        iconView.setImageBitmap(bitmap);
    }

    /**
     * Each view is null-checked separately. When connected, the card shows the connected title and
     * subtitle and connect_card_view_string_3 on the button; otherwise it shows the default card
     * strings and voice_hot_words.
     */
    private void updateTexts() {
        if (titleView != null) {
            titleView.setText(isSocketConnected ? R.string.connect_card_connected_title : R.string.connect_card_view_string);
        }
        if (subtitleView != null) {
            subtitleView.setText(
                    isSocketConnected ? R.string.connect_card_connected_subtitle : R.string.connect_card_view_string_2);
        }
        if (connectButton != null) {
            connectButton.setText(isSocketConnected ? R.string.connect_card_view_string_3 : R.string.voice_hot_words);
        }
    }

    private void postUpdateTexts() {
        BackgroundExecutor.postTask(this::updateTexts);
    }

    @Override
    protected void initCardDataPresenter() {
        // Looks up the presenter by the fixed id 5; anything that is not a ConnectCardPresenter
        // leaves connectPresenter null.
        IBasePresenter basePresenter = CardPresenterManager.getInstance().getPresenter(5);
        if (!(basePresenter instanceof ConnectCardPresenter)) {
            DraleRiaLog.warn(TAG, "initCardDataPresenter::Not IIntroducePresenter");
            return;
        }
        connectPresenter = (IConnectCardPresenter) basePresenter;
    }

    @Override
    protected void initViews() {
        connectButton = (HwButton) findViewById(R.id.connect_card_ok_btn);
        titleView = (HwTextView) findViewById(R.id.title);
        subtitleView = (HwTextView) findViewById(R.id.subtitle);
        iconView = (ImageView) findViewById(R.id.icon);
        // Only in non-LTR locales is the drawable decoded and mirrored. flipHorizontally returns
        // an Optional, so the layout's own icon stays when it yields nothing, and LTR locales
        // always keep it.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                != View.LAYOUT_DIRECTION_LTR) {
            graphics.BitmapUtils.flipHorizontally(
                            BitmapFactory.decodeResource(
                                    getResources(), R.drawable.connect_card_view_drawable))
                    .ifPresent(this::updateIcon);
        }
        View connectCardView = this.findViewById(R.id.connect_card);
        connectCardView.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        // Seeds the state so the texts are right before the first onConnectStateChange arrives.
        isSocketConnected = DeviceAwareManager.getInstance().isSocketConnected();
        DraleRiaLog.info(TAG, "initViews mIsSocketConnected:" + isSocketConnected);
        // Texts are refreshed on the main thread through BackgroundExecutor here and on every state
        // change, which may arrive on another thread.
        postUpdateTexts();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.info(TAG, "view onAttachedToWindow");
        // Returning here also skips updateDayOrNightColor and the listener registration, so
        // without a presenter the card never follows connection changes.
        if (connectPresenter == null) {
            DraleRiaLog.warn(TAG, "mConnectPresenter null");
            return;
        }
        connectPresenter.init(this);
        // Reapplies the colors for mColorResourceContext each time the view is attached.
        updateDayOrNightColor(mColorResourceContext);
        DeviceAwareManager.getInstance().addConnectListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn(TAG, "onClick::view null");
            return;
        }
        if (connectPresenter == null) {
            DraleRiaLog.warn(TAG, "onClick::IntroducePresenter null");
            return;
        }
        int id = view.getId();
        // The card container and the button share one handler and both trigger clickConnect; any
        // other id is ignored.
        if (id == R.id.connect_card_ok_btn || id == R.id.connect_card) {
            connectPresenter.clickConnect();
        }
    }

    @Override
    public void onConnectStateChange(boolean isSocketConnected) {
        DraleRiaLog.info(TAG, "onConnectStateChange isSocketConnected:" + isSocketConnected);
        // The field is set before posting so that the posted updateTexts reads the new value.
        this.isSocketConnected = isSocketConnected;
        postUpdateTexts();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.info(TAG, "view onDetachedFromWindow");
        if (connectPresenter == null) {
            DraleRiaLog.warn(TAG, "mConnectPresenter null");
            return;
        }
        // Mirrors onAttachedToWindow: the presenter is released and the listener removed, so a
        // detached view stops receiving state changes.
        connectPresenter.destroy(this);
        DeviceAwareManager.getInstance().removeConnectListener(this);
    }

    @Override
    public void updateDayOrNightColor(Context contextAfterChange) {
        DraleRiaLog.info(TAG, "updateDayOrNightColor");
        // The base day/night update runs even for a null context; only the local recoloring below
        // is skipped.
        super.updateDayNight(contextAfterChange);
        if (contextAfterChange == null) {
            DraleRiaLog.warn(TAG, "contextAfterChange null");
            return;
        }
        // 更新字段颜色
        int textColor = ContextCompat.getColor(contextAfterChange,
                com.huawei.uikit.hwtoast.R.color.emui_color_text_primary);
        // These views are used without null checks, so this relies on initViews having run first.
        titleView.setTextColor(textColor);
        subtitleView.setTextColor(textColor);
        connectButton.setTextColor(textColor);

        // 更新导入按钮背景颜色
        Drawable blueOkDrawable = ContextCompat.getDrawable(contextAfterChange, R.drawable.connect_card_view_blue_ok_drawable);
        // The background drawable is reloaded from the new context so that it follows the current
        // theme.
        connectButton.setBackground(blueOkDrawable);
    }
}
