/*
 * Builds the turn-by-turn data for a navigation app: a turn image as bytes, the distance and road
 * text, and optional arrival info in two lines. fromBundle reads a navigation Bundle, renders the
 * turn image through MapImageGetter on the car display context, tints it in light mode and copies
 * the text fields. The setters then let a caller replace text, but only with non-empty values.
 * Nothing is locked, so one instance belongs to one thread.
 */
package com.huawei.draleria.mdmp.cardata.metadata.metadatabean;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;

import app.map.image.MapImageGetter;

import app.display6.CarDisplayUtils;

import bitmap.util.BitmapHelper;
import app.util3.BundleUtils2;

/**
 * Carlife导航类数据bean对象（非线程安全）
 *
 */
public class NavigationMetaDataBean {
    private static final String TAG = ":NavigationMetaDataBean: ";

    @SerializedName("Distance")
    private String mDistance;

    @SerializedName("PackageName")
    private String mPkgName;

    @SerializedName("NavTurnImage")
    private byte[] mTurnImage;

    @SerializedName("RoadName")
    private String mRoadName;

    @SerializedName("ArrivalFirstLine")
    private List<String> mArrivalFirstLine;

    @SerializedName("ArrivalSecondLine")
    private List<String> mArrivalSecondLine;

    /**
     * 从bundle中获取导航信息
     *
     * @param bundle  bundle 导航信息
     * @param pkgName 应用包名
     * @return 导航信息
     */
    @Nullable
    public static Optional<NavigationMetaDataBean> fromBundle(final Bundle bundle, final String pkgName) {
        // Needs both a Bundle and a non-empty package, because the package is passed to
        // MapImageGetter to load the turn image.
        if (bundle == null || TextUtils.isEmpty(pkgName)) {
            DraleRiaLog.warn(TAG, "param is null");
            return Optional.empty();
        }
        // Without a car display context no image loader can be made, so the whole bean is dropped
        // rather than returned without an image.
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        if (!context.isPresent()) {
            DraleRiaLog.warn(TAG, "context is null");
            return Optional.empty();
        }
        NavigationMetaDataBean navigationMetaDataBean = new NavigationMetaDataBean();

        Bitmap iconBitmap = new MapImageGetter(context.get(), pkgName).getTurnImage(bundle);
        // In light mode the image goes through a sepia filter; if the filter returns nothing, the
        // untinted image is kept. In dark mode the image is used as loaded.
        if (!ThemeConfigManager.getInstance().isDarkMode()) {
            Optional<Bitmap> turnImage = BitmapHelper.applySepia(iconBitmap);
            if (turnImage.isPresent()) {
                iconBitmap = turnImage.get();
            }
        }
        // Only the encoded bytes are stored, not the bitmap itself.
        navigationMetaDataBean.mTurnImage = CommonUtil.bitmapToBytes(iconBitmap).clone();
        navigationMetaDataBean.mPkgName = pkgName;
        navigationMetaDataBean.mDistance = BundleUtils2.getString(bundle, "mainText", "");
        navigationMetaDataBean.mRoadName = BundleUtils2.getString(bundle, "subText", "");
        // Arrival lines are read only when both keys exist. A Bundle with only the first line
        // leaves both lists null, so the two lines are set or left unset together.
        if (bundle.containsKey("mapArrivalInfoFirstLine")
                && bundle.containsKey("mapArrivalInfoSecondLine")) {
            navigationMetaDataBean.mArrivalFirstLine = BundleUtils2.getStringArrayList(
                    bundle, "mapArrivalInfoFirstLine");
            navigationMetaDataBean.mArrivalSecondLine = BundleUtils2.getStringArrayList(
                    bundle, "mapArrivalInfoSecondLine");
        }
        return Optional.ofNullable(navigationMetaDataBean);
    }

    /**
     * 获取导航传递的转向信息
     *
     * @return 导航传递的转向信息
     */
    public byte[] getTurnImage() {
        if (mTurnImage == null) {
            return new byte[0];
        }
        return mTurnImage.clone();
    }

    /**
     * 设置转向图片
     *
     * @param appIcon 转向图片
     */
    public void setAppIcon(byte[] appIcon) {
        // Despite its name, this sets the turn image. Null clears it, and a non-null array is
        // copied.
        if (appIcon == null) {
            mTurnImage = null;
        } else {
            mTurnImage = appIcon.clone();
        }
    }

    /**
     * 设置距离转向指示
     *
     * @param distance 距离转向指示
     */
    public void setDistance(String distance) {
        // Null or empty input is ignored: after setDistance("") the old distance stays. The same
        // holds for the package and road setters, so none of them can clear a value.
        if (!TextUtils.isEmpty(distance)) {
            mDistance = distance;
        }
    }

    /**
     * 设置应用包名
     *
     * @param appPackage 应用包名
     */
    public void setPkgName(String appPackage) {
        if (!TextUtils.isEmpty(appPackage)) {
            mPkgName = appPackage;
        }
    }

    /**
     * 设置道路名称
     *
     * @param roadName 道路名称
     */
    public void setRoadName(String roadName) {
        if (!TextUtils.isEmpty(roadName)) {
            mRoadName = roadName;
        }
    }

    /**
     * 获取到达信息第一行
     *
     * @return 到达信息第一行
     */
    public List<String> getArrivalFirstLine() {
        return mArrivalFirstLine;
    }

    /**
     * 获取到达信息第二行
     *
     * @return 到达信息第二行
     */
    public List<String> getArrivalSecondLineLine() {
        return mArrivalSecondLine;
    }

    /**
     * 获取距离转向指示
     *
     * @return 获取距离转向指示
     */
    public String getDistance() {
        return mDistance;
    }

    /**
     * 获取导航包名
     *
     * @return 获取导航包名
     */
    public String getPkgName() {
        return mPkgName;
    }

    /**
     * 获取道路名称
     *
     * @return 获取道路名称
     */
    public String getRoadName() {
        return mRoadName;
    }
}
