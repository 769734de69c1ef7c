/*
 * Shows an introduction card with a title, a subtitle, a background image and a support button. In
 * right-to-left locales the background bitmap is mirrored when the views are set up. The presenter
 * comes from the shared CardPresenter registry. Attaching to a window registers the view and
 * applies theme colors, and detaching unregisters it. Taps on the description or the support
 * button are reported and then handed to the presenter as a string tag.
 */
package com.huawei.draleria.mobile.split.cardview.introduce;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import app.util3.DraleRiaLog;

import bitmap.util.BitmapHelper;

import com.huawei.draleria.common.report.helper.CardOperationReporterHelper;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.split.cardview.BasePhoneCardView;
import com.huawei.draleria.mobile.split.cardview.CardPresenter;
import com.huawei.draleria.mobile.split.cardview.IBasePresenter;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;

import java.util.Locale;

/**
 * introduce Card
 */
public class IntroducePhoneCardView extends BasePhoneCardView implements View.OnClickListener {
    private static final String TAG = "IntroducePhoneCardView ";

    private IIntroducePresenter presenter;

    private ImageView backgroundImage;

    private HwTextView titleText;

    private HwTextView subtitleText;

    private HwButton supportButton;

    public IntroducePhoneCardView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected void initViews() {
        supportButton = findViewById(R.id.support_btn);
        titleText = findViewById(R.id.introduce_title_text);
        subtitleText = findViewById(R.id.introduce_title_desc_text);
        backgroundImage = findViewById(R.id.background);
        // Any layout direction other than left-to-right gets a horizontally mirrored copy of the
        // background drawable. If mirroring yields no bitmap, ifPresent skips the call and the
        // layout's own image stays.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) != View.LAYOUT_DIRECTION_LTR) {
            BitmapHelper.mirror(BitmapFactory.decodeResource(this.getResources(), R.drawable.card_introduce_lite)).ifPresent(
                bitmap -> setBackgroundImage(bitmap));
        }
        // The description text is not kept in a field. It only needs a click listener.
        findViewById(R.id.tv_desc).setOnClickListener(this);
        supportButton.setOnClickListener(this);
    }

    /**
     * Replaces the image set by the layout. It is only called with the mirrored bitmap.
     */
    private void setBackgroundImage(Bitmap bitmap) {
        backgroundImage.setImageBitmap(bitmap);
    }

    @Override
    protected void initCardDataPresenter() {
        // A result that is not an IIntroducePresenter leaves the field null, which turns attach,
        // detach and clicks into logged no-ops.
        IBasePresenter presenter = CardPresenter.getInstance().getPresenter(5);
        if (!(presenter instanceof IIntroducePresenter)) {
            DraleRiaLog.e(TAG, "initCardDataPresenter::Not IIntroducePresenter");
            return;
        }
        this.presenter = (IIntroducePresenter) presenter;
    }

    /**
     * Has no body, and onAttachedToWindow does not call it, so the card's content stays as set in
     * initViews and updateDayOrNightColor.
     */
    @Override
    public void updateView() {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.i(TAG, "view onAttachedToWindow");
        if (presenter == null) {
            DraleRiaLog.e(TAG, "introducePresenter null");
            return;
        }
        presenter.init(this);
        // Unlike the other cards, attach here only applies colors, because no presenter data is
        // drawn.
        updateDayOrNightColor(mColorResourceContext);
    }

    @Override
    public void updateDayOrNightColor(Context context) {
        DraleRiaLog.i(TAG, "updateDayOrNightColor");
        super.updateDayNight(context);
        if (context == null) {
            DraleRiaLog.e(TAG, "contextAfterChange null");
            return;
        }
        // One primary text color is resolved once and applied to both texts and the button label.
        int textColor = ContextCompat.getColor(context, R.color.emui_color_text_primary);
        titleText.setTextColor(textColor);
        subtitleText.setTextColor(textColor);
        supportButton.setTextColor(textColor);
        // The button background is reloaded from the given context so it follows the day or night
        // theme.
        supportButton.setBackground(ContextCompat.getDrawable(context, R.drawable.btn_dialog_background));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.i(TAG, "view onDetachedFromWindow");
        if (presenter == null) {
            DraleRiaLog.e(TAG, "IntroducePresenter null");
            return;
        }
        presenter.destroy(this);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.e(TAG, "onClick::view null");
            return;
        }
        if (presenter == null) {
            DraleRiaLog.e(TAG, "onClick::IntroducePresenter null");
            return;
        }
        // Each view is reported with its own action code and passes its own tag to clickEvent. Any
        // other view id is ignored.
        switch (view.getId()) {
            case R.id.tv_desc:
                CardOperationReporterHelper.reportCardAction(5, " ", 15);
                presenter.clickEvent("introduce_content_root_layout");
                break;
            case R.id.support_btn:
                CardOperationReporterHelper.reportCardAction(5, " ", 14);
                presenter.clickEvent("support_message");
                break;
            default:
                break;
        }
    }
}
