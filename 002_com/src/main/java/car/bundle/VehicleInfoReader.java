package car.bundle;

import android.os.Bundle;
import android.os.Parcelable;

import app.util3.BundleUtils2;

import java.util.List;

/**
 * VehicleInfoReader类-读类
 */
public class VehicleInfoReader {
    /**
     * 读airList数据
     *
     * @param bundle bundle
     * @return airList数据
     */
    public static Bundle getAirList(Bundle bundle) {
        // Each getter reads one fixed key, and the key strings must match what the sender writes,
        // so rename both sides together.
        return BundleUtils2.getBundle(bundle, "airList");
    }

    /**
     * 读告警类型列表
     *
     * @param bundle bundle
     * @return 告警类型列表
     */
    public static Parcelable[] getAlarmCodes(Bundle bundle) {
        // Read as a Parcelable array, while shortcutSwitch is read as an array list; the stored
        // type has to match the getter used.
        return BundleUtils2.getParcelableArray(bundle, "alarmCodes");
    }

    /**
     * 读动力电池
     *
     * @param bundle bundle
     * @return 动力电池
     */
    public static int getBattery(Bundle bundle) {
        return BundleUtils2.getInt(bundle, "battery");
    }

    /**
     * 读车辆图片
     *
     * @param bundle bundle
     * @return 车辆图片
     */
    public static int getCarPictureRes(Bundle bundle) {
        return BundleUtils2.getInt(bundle, "carPictureRes");
    }

    /**
     * 读车辆图片链接
     *
     * @param bundle bundle
     * @return 车辆图片链接
     */
    public static String getCarPictureUrl(Bundle bundle) {
        return BundleUtils2.getString(bundle, "carPictureUrl");
    }


    /**
     * 读锁门列表
     *
     * @param bundle bundle
     * @return 锁门列表
     */
    public static Parcelable[] getLockList(Bundle bundle) {
        return BundleUtils2.getParcelableArray(bundle, "lockList");
    }

    /**
     * 读燃油
     *
     * @param bundle bundle
     * @return 燃油
     */
    public static Bundle getOil(Bundle bundle) {
        return BundleUtils2.getBundle(bundle, "oil");
    }

    /**
     * 读车辆卡片点击后带回的action
     *
     * @param bundle bundle
     * @return action
     */
    public static String getCardOnclickAction(Bundle bundle) {
        return BundleUtils2.getString(bundle, "cardOnclickAction");
    }

    /**
     * 读剩余续航里程
     *
     * @param bundle bundle
     * @return 剩余续航里程
     */
    public static int getRange(Bundle bundle) {
        return BundleUtils2.getInt(bundle, "range");
    }

    /**
     * 读快捷开关
     *
     * @param bundle bundle
     * @return 快捷开关
     */
    public static List<Parcelable> getShortcutSwitch(Bundle bundle) {
        return BundleUtils2.getParcelableArrayList(bundle, "shortcutSwitch");
    }

    /**
     * 读水温
     *
     * @param bundle bundle
     * @return 水温
     */
    public static Bundle getWaterTemperature(Bundle bundle) {
        return BundleUtils2.getBundle(bundle, "waterTemperature");
    }

    /**
     * Returns the nested bundle stored under tirePressure, like airList, oil and waterTemperature.
     */
    public static Bundle getTirePressure(Bundle bundle) {
        return BundleUtils2.getBundle(bundle, "tirePressure");
    }

    /**
     * 读更新时间
     *
     * @param bundle bundle
     * @return 更新时间
     */
    public static long getUpdateTime(Bundle bundle) {
        // This getter passes its fallback, 0L, to the helper explicitly; the int, string and
        // bundle getters pass none.
        return BundleUtils2.getLong(bundle, "updateTime", 0L);
    }

}
