/*
 * Phone card that shows the last parking record: a location title, a "duration | time" line and a
 * photo, or a no-data panel when there is no record with a park time. The presenter comes from the
 * shared CardPresenter registry under key 3 in initCardDataPresenter. If that entry is not an
 * IParkPresenter, the field stays null, and attach, detach, click and updateView all log and
 * return. Attaching calls init(this), then updateView, then the day/night recolor. Detaching calls
 * destroy(this), so the view is registered with the presenter only while it is attached.
 */
package com.huawei.draleria.mobile.split.cardview.park;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import app.mobile.SettingsHelper;
import app.park.ParkUtils;
import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.view.CircleImageView;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.split.cardview.BasePhoneCardView;
import com.huawei.draleria.mobile.split.cardview.CardPresenter;
import com.huawei.draleria.mobile.split.cardview.IBasePresenter;
import com.huawei.draleria.services.provider.ParkInfo;
import com.huawei.uikit.hwbutton.widget.HwButton;
import com.huawei.uikit.phone.hwtextview.widget.HwTextView;
import com.huawei.hicar.common.CommonUtil;

public class ParkPhoneCardView extends BasePhoneCardView implements View.OnClickListener {
    private CircleImageView clearButton;
    private CircleImageView parkIcon;
    private HwTextView addressText;
    private HwTextView noDataText;
    private HwTextView titleText;
    private HwButton navigateButton;
    private CircleImageView takePictureButton;
    private ImageView pictureImage;
    /**
     * Null whenever the registry entry under key 3 is missing or of another type, so every use
     * below checks it first.
     */
    private IParkPresenter presenter;
    private LinearLayout layoutNoData;
    private LinearLayout layoutWithData;

    @Override
    protected void initCardDataPresenter() {
        // Key 3 selects this card's presenter. An entry of the wrong type is rejected by the
        // instanceof check instead of failing with a ClassCastException.
        IBasePresenter baseCardPresenter = CardPresenter.getInstance().getPresenter(3);
        if (!(baseCardPresenter instanceof IParkPresenter)) {
            DraleRiaLog.warn("ParkPhoneCardView ", "initCardDataPresenter::Not IParkPresenter");
            return;
        }
        this.presenter = (IParkPresenter) baseCardPresenter;
    }

    @Override
    protected void initViews() {
        this.layoutWithData = (LinearLayout) findViewById(R.id.layout_park_with_data);
        this.layoutNoData = (LinearLayout) findViewById(R.id.layout_no_data);
        // Starts in the with-data state; updateView switches to the no-data panel once it finds no
        // usable record.
        this.layoutWithData.setVisibility(View.VISIBLE);
        this.layoutNoData.setVisibility(View.GONE);
        this.titleText = (HwTextView) findViewById(R.id.title_address_text);
        this.navigateButton = (HwButton) findViewById(R.id.navigate_btn);
        this.clearButton = (CircleImageView) findViewById(R.id.clear_btn);
        this.takePictureButton = (CircleImageView) findViewById(R.id.detail_take_picture);
        this.pictureImage = (ImageView) findViewById(R.id.park_picture);
        this.addressText = (HwTextView) findViewById(R.id.address_text);
        this.parkIcon = (CircleImageView) findViewById(R.id.park_icon);
        this.noDataText = (HwTextView) findViewById(R.id.park_no_data);
        // Every tap target, including the no-data panel itself, routes through onClick, which
        // dispatches by view id.
        this.layoutNoData.setOnClickListener(this);
        this.navigateButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
        this.takePictureButton.setOnClickListener(this);
        this.pictureImage.setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        DraleRiaLog.info("ParkPhoneCardView ", "view onAttachedToWindow");
        IParkPresenter iParkPresenter = this.presenter;
        if (iParkPresenter == null) {
            DraleRiaLog.warn("ParkPhoneCardView ", "ParkPresenter null");
            return;
        }
        // Registers this view with the presenter before updateView reads ParkInfo, then applies
        // colors; onDetachedFromWindow pairs this with destroy(this).
        iParkPresenter.init(this);
        updateView();
        updateDayOrNightColor(mColorResourceContext);
    }

    @Override
    public void onClick(View view) {
        if (view == null || this.presenter == null) {
            DraleRiaLog.warn("ParkPhoneCardView ", "onClick::null view or ParkPresenter");
            return;
        }
        // Each id is turned into a fixed string key for clickEvent. Only the picture passes the
        // tapped view, through startViewPicture. Any other id is ignored.
        switch (view.getId()) {
            case R.id.clear_btn /* 2131362219 */:
                this.presenter.clickEvent("clear_btn");
                return;
            case R.id.detail_take_picture /* 2131362307 */:
                this.presenter.clickEvent("detail_take_picture");
                return;
            case R.id.layout_no_data /* 2131362784 */:
                this.presenter.clickEvent("layout_no_data");
                return;
            case R.id.navigate_btn /* 2131363065 */:
                this.presenter.clickEvent("navigate_btn");
                return;
            case R.id.park_picture /* 2131362859 */:
                this.presenter.startViewPicture(view);
                return;
            default:
                return;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DraleRiaLog.info("ParkPhoneCardView ", "view onDetachedFromWindow");
        IParkPresenter iParkPresenter = this.presenter;
        if (iParkPresenter == null) {
            DraleRiaLog.warn("ParkPhoneCardView ", "ParkPresenter null");
        } else {
            // Undoes the init(this) done on attach, so a detached card is no longer handed to the
            // presenter as a listener.
            iParkPresenter.destroy(this);
        }
    }

    public ParkPhoneCardView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
    }

    @Override
    public void updateDayOrNightColor(Context context) {
        DraleRiaLog.info("ParkPhoneCardView ", "updateDayOrNightColor");
        // Runs before the null check, so the base recolor is reached even when the context is
        // null.
        super.updateDayNight(context);
        if (context == null) {
            DraleRiaLog.warn("ParkPhoneCardView ", "null contextAfterChange");
            return;
        }
        HwTextView hwTextView = (HwTextView) findViewById(R.id.park_no_data);
        int colorValue = ContextCompat.getColor(context, R.color.emui_color_text_primary);
        hwTextView.setTextColor(colorValue);
        this.titleText.setTextColor(colorValue);
        this.addressText.setTextColor(ContextCompat.getColor(context, R.color.emui_color_text_secondary));
        // Night mode is read from the passed context's configuration, not from the view's own
        // resources, so the recolor follows whatever context the caller supplies.
        boolean isNightMode = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        // Icon tint as an ARGB int: -1 in night mode, -16777216 otherwise. The same value tints
        // both round buttons, which also share one fill color.
        int iconColorValue = isNightMode ? -1 : -16777216;
        this.clearButton.setColorFilter(iconColorValue);
        int bgColorValue = ContextCompat.getColor(context, R.color.emui_button_default);
        this.clearButton.setFillColor(bgColorValue);
        this.takePictureButton.setColorFilter(iconColorValue);
        this.takePictureButton.setFillColor(bgColorValue);
        // Only when the default-picture setting is on is the photo replaced by a built-in image
        // chosen by night mode. Otherwise the bitmap set by updateView stays.
        if (SettingsHelper.getBoolean("park_location_picture_default", false)) {
            this.pictureImage.setImageResource(isNightMode ? R.drawable.park_phone_card_view_image_resource : R.drawable.park_phone_card_view_image_resource_2);
        }
        int fgInverseColor = ContextCompat.getColor(context, R.color.emui_color_fg_inverse);
        this.navigateButton.setBackground(ContextCompat.getDrawable(context, R.drawable.park_phone_card_view_drawable));
        this.navigateButton.setTextColor(fgInverseColor);
        // The park glyph is tinted with the inverse foreground color and drawn over an
        // accent-colored fill.
        this.parkIcon.setImageDrawable(DrawableUtil.tintDrawable(fgInverseColor, getResources().getDrawable(R.drawable.park_phone_card_view_image_drawable)));
        this.parkIcon.setFillColor(ContextCompat.getColor(context, R.color.emui_accent));
        this.noDataText.setTextColor(ContextCompat.getColor(context, R.color.emui_color_text_primary));
    }

    @Override
    public void updateView() {
        DraleRiaLog.info("ParkPhoneCardView ", "updateView");
        if (this.presenter == null) {
            DraleRiaLog.warn("ParkPhoneCardView ", "ParkPresenter is null");
            return;
        }
        ParkInfo parkInfo = this.presenter.getParkInfo();
        // A record without a park time counts as no data, the same as null. For example, a
        // ParkInfo whose hasParkTime() is false shows the no-data panel and leaves title, address
        // and picture as they were.
        if (parkInfo == null || !parkInfo.hasParkTime()) {
            DraleRiaLog.warn("ParkPhoneCardView ", "null parkInfo");
            this.layoutNoData.setVisibility(View.VISIBLE);
            this.layoutWithData.setVisibility(View.GONE);
            return;
        }
        this.layoutNoData.setVisibility(View.GONE);
        this.layoutWithData.setVisibility(View.VISIBLE);
        String locationText = ParkUtils.getLocationText(parkInfo, true);
        this.titleText.setText(locationText);
        String parkTimeStr = ParkUtils.formatParkTime(CarApplication.getAppContext(), parkInfo);
        String parkDuration = ParkUtils.getParkDuration(CarApplication.getAppContext(), parkInfo);
        // Duration comes first, then the start time. For example, strings D and T give "D | T".
        String addressString = parkDuration + " | " + parkTimeStr;
        this.addressText.setText(addressString);
        // The picture is requested at the card's pixel size. When loadParkPicture returns null, a
        // bundled image chosen by CommonUtil.isSpecialUiMode is decoded and stored into this
        // ParkInfo as its thumbnail, so that object keeps the fallback.
        if (ParkUtils.loadParkPicture(parkInfo, getContext().getResources().getDimensionPixelSize(R.dimen.park_phone_card_view_dimen)) == null) {
            parkInfo.setThumbnail(BitmapFactory.decodeResource(CarApplication.getAppContext().getResources(),
                    CommonUtil.isSpecialUiMode() ? R.drawable.park_phone_card_view_image_resource_2 : R.drawable.park_phone_card_view_image_resource));
        }
        // The thumbnail name rides on the view as its tag, so the view later passed to
        // startViewPicture on a tap carries it.
        this.pictureImage.setTag(parkInfo.getThumbnailName());
        this.pictureImage.setImageBitmap(parkInfo.getThumbnail());
    }
}
