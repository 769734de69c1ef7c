/*
 * A panel showing a car's picture, fuel, battery, range and four tire pressures. Once inflation
 * finishes, it looks up its child views; the fuel and battery blocks reuse the same inner layout,
 * so their text and icon are found inside each block. The car picture is chosen by the controller
 * state: abnormal tire pressure shows the tire readings, otherwise the car image comes from a
 * packaged bitmap or, failing that, from a URL. The fuel, battery and range setters format numbers
 * through the shared car-control utilities. The fuel setter is the only one that validates its
 * input.
 */
package com.huawei.draleria.client.view.carcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.carcontrol2.CarControlUtils;
import app.util3.DraleRiaLog;

import com.huawei.draleria.common.bitmap.BitmapManager;

import com.bumptech.glide.Glide;
import com.huawei.draleria.R;
import com.huawei.draleria.client.control.carcontrol.ICarControlController;

import car.bundle.TirePressureInfo;

/**
 * Display the car and tire information.
 */
public class CarInfoLayout extends LinearLayout {
    private ImageView carImage;

    private LinearLayout tirePressureLayout;

    private TextView tire1PressureText;

    private ImageView tire1Icon;

    private TextView tire1ValueText;

    private TextView tire2PressureText;

    private ImageView tire2Icon;

    private TextView tire2ValueText;

    private TextView tire3PressureText;

    private ImageView tire3Icon;

    private TextView tire3ValueText;

    private TextView tire4PressureText;

    private ImageView tire4Icon;

    private TextView tire4ValueText;

    /**
     * The fuel and battery containers hold child views with the same IDs, which is why their text
     * and icon are looked up inside each container rather than from this layout.
     */
    private View fuelContainer;

    private ImageView fuelIcon;

    private TextView fuelText;

    private View electricityContainer;

    private ImageView electricityIcon;

    private TextView electricityText;

    private TextView enduranceText;

    public CarInfoLayout(Context context) {
        super(context);
    }

    public CarInfoLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CarInfoLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CarInfoLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void findViews() {
        fuelContainer = findViewById(R.id.fuel_info);
        electricityContainer = findViewById(R.id.electricity_info);
        enduranceText = findViewById(R.id.endurance_info);
        // Scoped lookups: searching from the root would return the first container's child for
        // both the fuel and the battery fields.
        fuelText = fuelContainer.findViewById(R.id.car_info_text);
        fuelIcon = fuelContainer.findViewById(R.id.car_info_icon);

        electricityText = electricityContainer.findViewById(R.id.car_info_text);
        electricityIcon = electricityContainer.findViewById(R.id.car_info_icon);
        electricityIcon.setImageResource(R.drawable.car_info_layout_image_resource_2);
        fuelIcon.setImageResource(R.drawable.car_info_layout_image_resource);

        carImage = findViewById(R.id.car_info_image);
        tirePressureLayout = findViewById(R.id.tire_pressure_layout);
        // The pressure and unit texts are searched inside the tire layout, while the warning icons
        // are searched from the whole panel.
        tire1PressureText = tirePressureLayout.findViewById(R.id.car_info_tire_pressure_1);
        tire1Icon = findViewById(R.id.car_info_tire_pressure_icon_1);
        tire1ValueText = tirePressureLayout.findViewById(R.id.car_info_tire_value_1);
        tire2PressureText = tirePressureLayout.findViewById(R.id.car_info_tire_pressure_2);
        tire2Icon = findViewById(R.id.car_info_tire_pressure_icon_2);
        tire2ValueText = tirePressureLayout.findViewById(R.id.car_info_tire_value_2);
        tire3PressureText = tirePressureLayout.findViewById(R.id.car_info_tire_pressure_3);
        tire3Icon = findViewById(R.id.car_info_tire_pressure_icon_3);
        tire3ValueText = tirePressureLayout.findViewById(R.id.car_info_tire_value_3);
        tire4PressureText = tirePressureLayout.findViewById(R.id.car_info_tire_pressure_4);
        tire4Icon = findViewById(R.id.car_info_tire_pressure_icon_4);
        tire4ValueText = tirePressureLayout.findViewById(R.id.car_info_tire_value_4);
    }

    private void loadCarImage(String imgUrl) {
        if (TextUtils.isEmpty(imgUrl)) {
            return;
        }
        Glide.with(this)
            .load(imgUrl)
            .into(carImage);
    }

    private void loadCarIconById(int car2D, String carId) {
        if (TextUtils.isEmpty(carId)) {
            return;
        }
        // The bitmap is looked up by car id and resource id; when it is absent, the current image
        // is kept.
        BitmapManager.getInstance().getBitmapFromPackage(carId, car2D).ifPresent(this::setCarBitmap);
    }

    /**
     * set car endurance.
     *
     * @param endurance car endurance.
     */
    public void setEndurance(int endurance) {
        enduranceText.setText(CarControlUtils.formatInt(endurance));
    }

    private void setTirePressureItem(TextView tpText, TextView unitText, float tp, int alarm,
        ImageView icon) {
        tpText.setText(CarControlUtils.formatFloat(tp));
        // Any positive alarm value paints the reading and its unit in the warning color and shows
        // the icon; zero or below restores the primary text color and hides the icon. Both
        // branches set every property, so a reused view drops a stale alarm state.
        if (alarm > 0) {
            tpText.setTextColor(getResources().getColor(R.color.car_info_layout_text_color, null));
            unitText.setTextColor(getResources().getColor(R.color.car_info_layout_text_color, null));
            icon.setVisibility(VISIBLE);
        } else {
            tpText.setTextColor(getResources().getColor(
                com.huawei.draleria.deviceai.R.color.emui_color_text_primary, null));
            unitText.setTextColor(getResources().getColor(
                com.huawei.draleria.deviceai.R.color.emui_color_text_primary, null));
            icon.setVisibility(GONE);
        }
    }

    private void showTirePressure(TirePressureInfo tpInfo) {
        // All four unit labels share the one unit from the pressure info.
        tire1ValueText.setText(tpInfo.getTpUnit());
        tire2ValueText.setText(tpInfo.getTpUnit());
        tire3ValueText.setText(tpInfo.getTpUnit());
        tire4ValueText.setText(tpInfo.getTpUnit());

        // Slot 1 is left front, 2 left rear, 3 right front and 4 right rear.
        setTirePressureItem(tire1PressureText, tire1ValueText, tpInfo.getLeftFrontTp(),
            tpInfo.getLeftFrontAlarm(), tire1Icon);
        setTirePressureItem(tire2PressureText, tire2ValueText, tpInfo.getLeftRearTp(),
            tpInfo.getLeftRearAlarm(), tire2Icon);
        setTirePressureItem(tire3PressureText, tire3ValueText, tpInfo.getRightFrontTp(),
            tpInfo.getRightFrontAlarm(), tire3Icon);
        setTirePressureItem(tire4PressureText, tire4ValueText, tpInfo.getRightRearTp(),
            tpInfo.getRightRearAlarm(), tire4Icon);
    }

    private void setCarIconFromUrl(String carIconUrl) {
        if (!TextUtils.isEmpty(carIconUrl)) {
            loadCarImage(carIconUrl);
        }
    }

    /**
     * update car image.
     *
     * @param carId car id
     * @param controller car control info
     */
    public void updateCarImage(String carId, ICarControlController controller) {
        if (controller == null) {
            return;
        }
        // Abnormal tire pressure takes priority: the readings are shown and no car image is loaded
        // on this call.
        if (CarControlUtils.isTirePressureAbnormal(controller)) {
            DraleRiaLog.debug("CarInfoLayout ", "show car image with tire pressure");
            showTirePressure(controller.getTirePressure().get());
        } else if (CarControlUtils.hasCarInfo(controller)) {
            DraleRiaLog.debug("CarInfoLayout ", "only show car image");
            int carId2D = controller.getCarResId();
            String carIconUrl = controller.getCarUrl();
            // A resource id of -1 means there is no packaged image, so the URL is used instead; a
            // valid id skips the URL even when one is set.
            if (carId2D != -1) {
                loadCarIconById(carId2D, carId);
            } else {
                setCarIconFromUrl(carIconUrl);
            }
        } else {
            DraleRiaLog.warn("CarInfoLayout ", "There is no car image");
        }
    }

    private void setCarBitmap(Bitmap carBitmap) {
        carImage.setImageBitmap(carBitmap);
    }

    /**
     * set oil level.
     *
     * @param leftOil the remains oil value.
     * @param totalOil the total oil value.
     */
    public void setFuelLevel(int leftOil, int totalOil) {
        // Rejects a negative level, a non-positive capacity or a level above capacity, so (30, 50)
        // is shown while (60, 50) and (10, 0) only log; the total is used only for this check.
        if (leftOil < 0 || totalOil <= 0 || totalOil < leftOil) {
            DraleRiaLog.warn("CarInfoLayout ", "invalid oil information.");
            return;
        }
        fuelText.setText(CarControlUtils.formatIntWithUnit(leftOil, "L"));
    }

    /**
     * set battery power level.
     *
     * @param power the power level.
     */
    public void setFuelElectricityInfo(int power) {
        // No range check: the value is shown as given with a percent unit.
        electricityText.setText(CarControlUtils.formatIntWithUnit(power, "%"));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The child views must exist before any setter runs; each setter dereferences them without
        // a null check.
        findViews();
    }
}
