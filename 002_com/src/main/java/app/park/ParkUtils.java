/*
 * Turns a parked-car record into display values: a thumbnail bitmap loaded from app-private
 * storage with a themed placeholder fallback, a location string that may first be decrypted, an
 * elapsed-parking-time phrase built from plural resources, and the park timestamp formatted for
 * the device's 12/24-hour setting. Every public entry point returns the shared EMPTY_TEXT
 * placeholder, or the input unchanged, when given null input. toRoundedBitmap and its
 * RoundedBitmapStyle holder separately scale any bitmap into a fixed-size rounded rectangle with
 * an optional border.
 */
package app.park;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.icu.util.Calendar;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.services.provider.ParkInfo;

import app.crypto.CryptUtils;
import app.mobile.SettingsHelper;
import app.util3.DraleRiaLog;
import app.util3.LocalFileUtils;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import com.huawei.hicar.common.CommonUtil;

/**
 * 停车定位工具类
 *
 */
public class ParkUtils {
    private static final long MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1);
    private static final long HOUR_MILLIS = TimeUnit.HOURS.toMillis(1);
    private static final long DAY_MILLIS = TimeUnit.DAYS.toMillis(1);
    /**
     * Threshold for rounding the leftover seconds of the duration up to a whole minute.
     */
    private static final long HALF_MINUTE_MILLIS = TimeUnit.MINUTES.toMillis(1) / 2;
    /**
     * Resolved once when the class loads, so the application context must already exist before any
     * ParkUtils member is first touched.
     */
    private static final String EMPTY_TEXT = CarApplication.getAppContext().getString(
            R.string.park_location_default_value);

    /**
     * 加载停车位置图片
     *
     * @param parkInfo 停车信息
     * @param imageSize 图片大小
     *
     * @return Bitmap
     */
    public static Bitmap loadParkPicture(ParkInfo parkInfo, int imageSize) {
        if (parkInfo == null) {
            return null;
        }
        String picName = parkInfo.getThumbnailName();
        // A record without a thumbnail name still tries a fixed fallback file before giving up.
        if (TextUtils.isEmpty(picName)) {
            picName = "temp_picture.jpg";
        }
        Context context = CarApplication.getAppContext();
        String path = LocalFileUtils.getPrivateFilePath(context, picName);
        // An empty path ends the load with null and leaves both the settings flag and parkInfo's
        // thumbnail untouched.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Bitmap thumbnail = BitmapWrapper.decodeBitmapFromPath(
                path, imageSize, imageSize, true);
        if (thumbnail == null) {
            // Persists whether the placeholder is showing, so that state can be read elsewhere
            // through SettingsHelper.
            SettingsHelper.putBoolean("park_location_picture_default", true);
            // The placeholder follows the UI mode: the dark image in the special mode, otherwise
            // the light one.
            if (CommonUtil.isSpecialUiMode()) {
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_prking_no_image_dark);
            } else {
                thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.car_prking_no_image_light);
            }
        } else {
            SettingsHelper.putBoolean("park_location_picture_default", false);
        }
        // The result, placeholder included, is also stored on parkInfo, so the caller's object
        // carries the same bitmap that is returned.
        parkInfo.setThumbnail(thumbnail);
        return thumbnail;
    }

    /**
     * 获取停车地点文本
     *
     * @param parkInfo   停车信息对象
     * @param isDecrypt 是否需要解密
     *
     * @return 地址
     */
    public static String getLocationText(ParkInfo parkInfo, boolean isDecrypt) {
        if (parkInfo == null) {
            return EMPTY_TEXT;
        }
        String location = EMPTY_TEXT;
        if (isDecrypt) {
            String iv = parkInfo.getLocationIv();
            String content = parkInfo.getLocation();
            // Decryption needs both the ciphertext and its IV; if either is empty, location stays
            // EMPTY_TEXT.
            if (!TextUtils.isEmpty(iv) && !TextUtils.isEmpty(content)) {
                location = CryptUtils.decryptData(content, iv);
            }
        } else {
            location = parkInfo.getLocation();
        }

        // Covers a null or empty decrypt result as well as an empty plain location.
        if (TextUtils.isEmpty(location)) {
            return EMPTY_TEXT;
        }
        return location;
    }

    /**
     * 计算并获取停车时长
     *
     * @param context  上下文
     * @param parkInfo 停车信息
     *
     * @return 停车时长
     */
    public static String getParkDuration(Context context, ParkInfo parkInfo) {
        if (parkInfo == null || context == null) {
            return EMPTY_TEXT;
        }
        DraleRiaLog.info("ParkUtils ", " getParkDuration parkInfo: " + parkInfo);
        long parkTime = parkInfo.getParkTime();
        StringBuilder durationBuilder = new StringBuilder();

        Calendar cal = Calendar.getInstance();
        // A park time in the future makes diff negative; every unit then comes out as 0 and the
        // less-than-one text is used.
        long diff = cal.getTimeInMillis() - parkTime;

        // Each unit is peeled off in turn and its share subtracted, leaving only the remainder for
        // the next, smaller unit.
        int day = wholeUnits(diff, DAY_MILLIS);
        diff -= day * DAY_MILLIS;
        int hour = wholeUnits(diff, HOUR_MILLIS);
        diff -= hour * HOUR_MILLIS;
        int minute = wholeUnits(diff, MINUTE_MILLIS);
        diff -= minute * MINUTE_MILLIS;

        // Example: 1 h 59 min 40 s gives hour 1, minute 59 and 40 s left; 40 s is at least 30 s,
        // so minute becomes 60, carries into hour, and the result reads as 2 hours.
        if (diff >= HALF_MINUTE_MILLIS) {
            minute++;
        }
        // Rounding can push minutes, and then hours, to a full unit, so the carry runs from the
        // smallest unit up in this order.
        if (minute >= 60) {
            minute -= 60;
            hour++;
        }
        if (hour >= 24) {
            hour -= 24;
            day++;
        }

        // Zero parts are left out entirely; day and hour append a separating space after
        // themselves.
        if (day != 0) {
            durationBuilder.append(getReadableString(context, R.plurals.day, day)).append(" ");
        }
        if (hour != 0) {
            durationBuilder.append(getReadableString(context, R.plurals.hour, hour)).append(" ");
        }
        if (minute != 0) {
            durationBuilder.append(getReadableString(context, R.plurals.minute, minute));
        }

        String duration = durationBuilder.toString();
        // Reached when all three parts are zero, i.e. under half a minute, once rounding is
        // applied.
        if (TextUtils.isEmpty(duration)) {
            duration = context.getString(R.string.park_duration_format_less_than_one);
        }
        // The built phrase is inserted into a localized template; Locale.ENGLISH fixes only how
        // the format itself is applied.
        return String.format(Locale.ENGLISH, context.getString(R.string.park_duration_tip), duration);
    }

    /**
     * 停车时间
     *
     * @param context  上下文
     * @param parkInfo 停车信息
     *
     * @return 停车时间
     */
    public static String formatParkTime(Context context, ParkInfo parkInfo) {
        if (parkInfo == null || context == null) {
            return EMPTY_TEXT;
        }
        boolean is24Hour = is24HourFormat(context);
        // Both patterns come from string resources, so the exact layout is set per locale in the
        // resources.
        String pattern = is24Hour ? context.getString(R.string.park_time_format_hour24) :
                context.getString(R.string.park_time_format);
        long parkTime = parkInfo.getParkTime();
        // SimpleDateFormat takes the epoch-millisecond long as a Number and formats it in the
        // default locale and time zone.
        return new SimpleDateFormat(pattern)
                .format(parkTime);
    }

    private static String getReadableString(Context context, int resId, int value) {
        if (context == null) {
            return "";
        }
        String result;
        // Callers pass only non-zero values, so this branch matters only for other uses.
        if (value == 0) {
            result = EMPTY_TEXT;
        } else {
            try {
                // The value is passed twice: once to pick the plural form and once as the format
                // argument.
                result = context.getResources().getQuantityString(resId, value, value);
            } catch (Resources.NotFoundException e) {
                result = EMPTY_TEXT;
                DraleRiaLog.error("ParkUtils ", "getReadableString " + "get resource failed. id: "
                        + Integer.toHexString(resId));
            }
        }
        return result;
    }

    /**
     * 图像变为带有样式的圆角
     *
     * @param source 源bitmap
     * @param style  圆角样式
     *
     * @return 圆角bitmap
     */
    public static Bitmap toRoundedBitmap(Bitmap source, RoundedBitmapStyle style) {
        if (source == null || style == null || !style.isValid()) {
            return source;
        }

        int height = source.getHeight();
        int width = source.getWidth();
        if (height == 0 || width == 0) {
            return source;
        }

        // The scales stretch the source to the style size on each axis on its own; e.g. 200x100
        // into 100x100 gives 0.5 and 1.0, so the aspect ratio is not kept.
        float xScale = style.width * 1.0f / width;
        float yScale = style.height * 1.0f / height;
        Matrix matrix = new Matrix();
        matrix.setScale(xScale, yScale);

        Bitmap target = Bitmap.createBitmap(style.width, style.height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // CLAMP repeats the edge pixels if the drawn area reaches past the scaled image.
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.getShader().setLocalMatrix(matrix);

        // The fill rectangle is inset by the stroke width on every side, so the border drawn on
        // the same rectangle stays inside the target bitmap.
        RectF rectF = new RectF(style.strokeWidth, style.strokeWidth, style.width - style.strokeWidth,
                style.height - style.strokeWidth);
        canvas.drawRoundRect(rectF, style.radius, style.radius, paint);

        // With a zero stroke width, only the filled rounded image is drawn.
        if (style.strokeWidth > 0) {
            Paint boarderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            boarderPaint.setColor(style.strokeColor);
            boarderPaint.setStyle(Paint.Style.STROKE);
            boarderPaint.setStrokeWidth(style.strokeWidth);
            canvas.drawRoundRect(rectF, style.radius, style.radius, boarderPaint);
        }

        return target;
    }

    private static int wholeUnits(long millis, long unit) {
        // Uses a strict comparison, so any span not greater than one unit, including a negative
        // one, counts as zero units.
        return millis > unit ? (int) (millis / unit) : 0;
    }

    /**
     * 判断制定手机设置是否是24小时进制
     *
     * @param context 上下文
     *
     * @return true 24小时进制
     */
    public static boolean is24HourFormat(Context context) {
        if (context == null) {
            return false;
        }
        // Reads the user's 12/24-hour system setting through the framework.
        return DateFormat.is24HourFormat(context);
    }

    /**
     * 圆角样式
     */
    public static class RoundedBitmapStyle {
        public final int width;
        public final int height;
        public final float radius;
        public final float strokeWidth;
        public final int strokeColor;

        /**
         * 圆角样式
         *
         * @param width  宽度
         * @param height 高度
         * @param radius     radius
         * @param strokeWidth 边框宽度
         * @param strokeColor 边框颜色
         */
        public RoundedBitmapStyle(int width, int height, float radius, float strokeWidth, int strokeColor) {
            this.width = width;
            this.height = height;
            this.radius = radius;
            this.strokeWidth = strokeWidth;
            this.strokeColor = strokeColor;
        }

        /**
         * 判断圆角样式是否有效
         *
         * @return true 有效
         */
        public boolean isValid() {
            // Width and height must be positive; radius and stroke width may be zero but not
            // negative. The stroke color is not checked.
            return width > 0 && height > 0 && Float.compare(radius, 0f) >= 0 && Float.compare(strokeWidth, 0f) >= 0;
        }
    }
}
