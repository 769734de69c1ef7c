/*
 * Phone card for one payment app. It shows the app's launcher icon and label, a brand image, and
 * two action tiles whose icons are tinted per app, plus an arrow under the label that depends on
 * the app list. The presenter comes from the CardPresenter registry under key 1; without it,
 * attach, detach, click, updateView and updateAppArrow log and return. On attach the view
 * registers itself with init(this, this) as both ViewChangeListener and IPaymentChangeListener,
 * then runs updateView and the day/night recolor. destroy(this, this) on detach reverses the
 * registration. updateView ends in updateAppArrow, which is also reachable through the
 * change-listener role.
 */
package com.huawei.draleria.mobile.split.cardview.pay;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.mobile.split.cardview.BasePhoneCardView;
import com.huawei.draleria.mobile.split.cardview.CardPresenter;
import com.huawei.draleria.mobile.split.cardview.IBasePresenter;
import com.huawei.draleria.mobile.split.cardview.applist.AppMenuWindowManager;
import com.huawei.updatesdk.R;

import java.util.List;

public class PaymentPhoneCardView extends BasePhoneCardView implements View.OnClickListener, IPaymentChangeListener {
    private ImageView firstIcon;
    private ImageView secondIcon;
    private TextView titleText;
    private TextView subtitleText;
    /**
     * Null when registry key 1 holds no IPaymentPresenter. Click, update and tint paths all check
     * it before use.
     */
    private IPaymentPresenter presenter;
    private ImageView appIcon;
    private TextView appLabel;
    private ImageView brandImage;
    /**
     * Cached from getContext() in initViews. updateView uses it for the launcher lookup and the
     * brand drawables.
     */
    private Context context;
    private LinearLayout appLayout;
    private LinearLayout detailLayout;
    private LinearLayout scanLayout;
    private LinearLayout showLayout;
    private View divider;

    @Override
    protected void initCardDataPresenter() {
        // Key 1 selects the payment presenter. A mismatched entry leaves the field null instead of
        // throwing on the cast.
        IBasePresenter baseCardPresenter = CardPresenter.getInstance().getPresenter(1);
        if (!(baseCardPresenter instanceof IPaymentPresenter)) {
            DraleRiaLog.warn("PaymentPhoneCardView ", "initCardDataPresenter::Not IPaymentPresenter");
            return;
        }
        this.presenter = (IPaymentPresenter) baseCardPresenter;
    }

    @Override
    protected void initViews() {
        this.context = getContext();
        // Views must be found before listeners are bound, because bindClickListeners dereferences
        // the layout fields.
        findViews();
        bindClickListeners();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.info("PaymentPhoneCardView ", "view onAttachedToWindow");
        IPaymentPresenter iPaymentPresenter = this.presenter;
        if (iPaymentPresenter == null) {
            DraleRiaLog.warn("PaymentPhoneCardView ", "paymentPresenter null");
            return;
        }
        // The same object is passed in both listener roles. The presenter's state is then read by
        // updateView, and colors are applied last.
        iPaymentPresenter.init(this, this);
        updateView();
        updateDayOrNightColor(mColorResourceContext);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn("PaymentPhoneCardView ", "onClick::view null");
            return;
        }
        IPaymentPresenter iPaymentPresenter = this.presenter;
        if (iPaymentPresenter == null) {
            DraleRiaLog.warn("PaymentPhoneCardView ", "onClick::PaymentPresenter null");
            return;
        }
        // Each known area maps to a fixed clickEvent key. The app area instead calls
        // clickMobileApp with the whole card, not the tapped view. Other ids fall through
        // unhandled.
        int id = view.getId();
        if (id == R.id.layout_detail) {
            iPaymentPresenter.clickEvent("mobile payment card detail layout");
        } else if (id == R.id.layout_app) {
            iPaymentPresenter.clickMobileApp(this);
        } else if (id == R.id.layout_scan) {
            iPaymentPresenter.clickEvent("scan");
        } else if (id == R.id.layout_show) {
            iPaymentPresenter.clickEvent("show");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.info("PaymentPhoneCardView ", "view onDetachedFromWindow");
        IPaymentPresenter iPaymentPresenter = this.presenter;
        if (iPaymentPresenter == null) {
            DraleRiaLog.warn("PaymentPhoneCardView ", "null PaymentPresenter");
        } else {
            // Must mirror the init(this, this) call on attach, passing both roles again.
            iPaymentPresenter.destroy(this, this);
        }
    }

    public PaymentPhoneCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    @Override
    public void updateAppArrow() {
        if (this.presenter == null) {
            DraleRiaLog.warn("PaymentPhoneCardView ", "updateAppArrow::null MediaPresenter");
            return;
        }
        // The bottom margin is written through LinearLayout params. Any other params type leaves
        // both arrow and margin unchanged.
        if (!(this.appLayout.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            DraleRiaLog.warn("PaymentPhoneCardView ", "not instanceof LinearLayout.LayoutParams");
            return;
        }
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.appLayout.getLayoutParams();
        // An empty Optional becomes null here, and the check below treats that the same as a
        // non-empty list.
        List<SpinnerAdapterData> bean = this.presenter.getAppList().orElse(null);
        // The arrow is shown for a missing list or one with at least one entry. Only a present but
        // empty list removes it. For example, size 0 gives no arrow and margin 0; size 2 gives the
        // arrow and the dimension-based bottom margin.
        if (bean == null || bean.size() >= 1) {
            // isFold is true while the app menu window is shown, which selects the second arrow
            // drawable.
            boolean isFold = AppMenuWindowManager.getInstance().isShown();
            DraleRiaLog.info("PaymentPhoneCardView ", "updateAppArrow::isFold: " + isFold);
            int titleColor = this.appLabel.getCurrentTextColor();
            Drawable drawableArrow = getResources().getDrawable(isFold ? R.drawable.payment_phone_card_view_drawable_arrow_2 : R.drawable.payment_phone_card_view_drawable_arrow);
            // The arrow goes in the bottom compound slot, tinted with the label's current color.
            // updateDayOrNightColor looks for it in that slot when recoloring.
            this.appLabel.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, (Drawable) null, DrawableUtil.tintDrawable(titleColor, drawableArrow));
            layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.payment_phone_card_view_bottom_margin);
        } else {
            DraleRiaLog.info("PaymentPhoneCardView ", "updateAppArrow::Arrow null");
            this.appLabel.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, (Drawable) null, (Drawable) null);
            layoutParams.bottomMargin = 0;
        }
        // Reassigning the params is what makes the changed margin take effect on the layout.
        this.appLayout.setLayoutParams(layoutParams);
    }

    private void findViews() {
        this.detailLayout = (LinearLayout) findViewById(R.id.layout_detail);
        this.appLayout = (LinearLayout) findViewById(R.id.layout_app);
        this.scanLayout = (LinearLayout) findViewById(R.id.layout_scan);
        this.showLayout = (LinearLayout) findViewById(R.id.layout_show);
        this.firstIcon = (ImageView) findViewById(R.id.layout_scan_icon);
        this.secondIcon = (ImageView) findViewById(R.id.layout_show_icon);
        this.appIcon = (ImageView) findViewById(R.id.image_app);
        this.titleText = (TextView) findViewById(R.id.card_title);
        this.subtitleText = (TextView) findViewById(R.id.card_subtitle);
        this.appLabel = (TextView) findViewById(R.id.text_app);
        this.brandImage = (ImageView) findViewById(R.id.brand_image);
        this.divider = findViewById(R.id.divider);
    }

    private void bindClickListeners() {
        this.detailLayout.setOnClickListener(this);
        this.appLayout.setOnClickListener(this);
        this.scanLayout.setOnClickListener(this);
        this.showLayout.setOnClickListener(this);
    }

    @Override
    public void updateDayOrNightColor(Context context) {
        DraleRiaLog.info("PaymentPhoneCardView ", "updateDayOrNightColor");
        super.updateDayNight(context);
        if (context == null) {
            DraleRiaLog.warn("PaymentPhoneCardView ", "contextAfterChange is null");
            return;
        }
        int titleColor = ContextCompat.getColor(context, com.huawei.draleria.deviceai.R.color.emui_color_text_primary);
        this.titleText.setTextColor(titleColor);
        this.subtitleText.setTextColor(titleColor);
        this.appLabel.setTextColor(titleColor);
        // getCompoundDrawables returns left, top, right and bottom, so the last entry is the
        // bottom arrow set by updateAppArrow. It is re-tinted to the new title color and set
        // again. When no arrow is set, nothing changes.
        Drawable[] drawableArrow = this.appLabel.getCompoundDrawables();
        if (drawableArrow.length > 0) {
            Drawable drawable = drawableArrow[drawableArrow.length - 1];
            if (drawable != null) {
                drawable.setColorFilter(titleColor, PorterDuff.Mode.SRC_IN);
                this.appLabel.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, (Drawable) null, drawable);
            }
        }
        this.divider.setBackgroundColor(ContextCompat.getColor(context,
                com.huawei.draleria.deviceai.R.color.emui_color_divider_horizontal));
        // Backplane colors are per app rather than per theme, and are reapplied here with the rest
        // of the recolor.
        setIconBackplaneColorByViewName(this.firstIcon);
        setIconBackplaneColorByViewName(this.secondIcon);
    }

    @Override
    public void updateView() {
        IPaymentPresenter iPaymentPresenter = this.presenter;
        if (iPaymentPresenter == null) {
            DraleRiaLog.warn("PaymentPhoneCardView ", "updateView::PaymentPresenter is null");
            return;
        }
        String packageName = iPaymentPresenter.getPackageName();
        LauncherAppsCompat compat = LauncherAppsCompat.getInstance(this.context);
        // Resolves the package's launcher activity. If it has no label, the method returns before
        // touching icon, label, tiles, brand or arrow, so the card keeps its previous content.
        ResolveInfo resolveInfo = compat.getLauncherActivity(packageName);
        if (compat.getActivityLabel(resolveInfo) == null) {
            DraleRiaLog.warn("PaymentPhoneCardView ", "updateView::ActivityLabel is null");
            return;
        }
        this.appIcon.setImageDrawable(compat.getActivityIcon(resolveInfo));
        this.appLabel.setText(compat.getActivityLabel(resolveInfo));
        setIconBackplaneColorByViewName(this.firstIcon);
        setIconBackplaneColorByViewName(this.secondIcon);
        // A brand image is set only for three hard-coded package names. Any other package keeps
        // whatever brand drawable was there before.
        if (packageName.equals("com.eg.android.AlipayGphone")) {
            this.brandImage.setImageDrawable(this.context.getDrawable(R.drawable.payment_phone_card_view_drawable));
        } else if (packageName.equals("com.tencent.mm")) {
            this.brandImage.setImageDrawable(this.context.getDrawable(R.drawable.payment_phone_card_view_drawable_3));
        } else if (packageName.equals("com.unionpay")) {
            this.brandImage.setImageDrawable(this.context.getDrawable(R.drawable.payment_phone_card_view_drawable_2));
        }
        // Runs last, so the arrow is tinted with the label color already applied above.
        updateAppArrow();
    }

    /**
     * Tints one action-tile icon and its background with a color picked by the presenter's package
     * name. It does nothing when the presenter is null or the name is empty. The three known
     * packages take their colors from mColorResourceContext; any other package gets the fallback
     * -16777216 as an ARGB int.
     */
    private void setIconBackplaneColorByViewName(ImageView iconLayout) {
        if (this.presenter == null) {
            DraleRiaLog.warn("PaymentPhoneCardView ", "setIconBackplaneColorByViewName::PaymentPresenter null");
            return;
        }
        String packageName = this.presenter.getPackageName();
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("PaymentPhoneCardView ", "setIconBackplaneColorByViewName::packageName is null");
            return;
        }
        int colorIcon = -16777216;
        if (packageName.equals("com.eg.android.AlipayGphone")) {
            colorIcon = ContextCompat.getColor(mColorResourceContext, R.color.payment_phone_card_view_color_icon_3);
        } else if (packageName.equals("com.tencent.mm")) {
            colorIcon = ContextCompat.getColor(mColorResourceContext, R.color.payment_phone_card_view_color_icon_2);
        } else if (packageName.equals("com.unionpay")) {
            colorIcon = ContextCompat.getColor(mColorResourceContext, R.color.payment_phone_card_view_color_icon);
        }
        // SRC_IN keeps the icon's shape but fills it with the chosen color. The same color becomes
        // the background, and alpha 15 on the 0–255 scale leaves only a faint plane behind the
        // icon.
        iconLayout.setColorFilter(colorIcon, PorterDuff.Mode.SRC_IN);
        iconLayout.setBackgroundColor(colorIcon);
        iconLayout.getBackground().setAlpha(15);
    }
}
