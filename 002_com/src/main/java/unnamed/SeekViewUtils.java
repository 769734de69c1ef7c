package unnamed;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.huawei.hicar.R;

import java.util.Locale;

/**
 * 寻车页面的楼层显示、距离和方位计算
 *
 */
public class SeekViewUtils {
    private SeekViewUtils() {
    }

    /**
     * 显示楼层：标题为楼层名，副标题为停车楼层；没有楼层时隐藏楼层布局
     *
     * @param context 上下文
     * @param subTitleView 停车楼层提示
     * @param titleView 楼层名
     * @param floorLayout 楼层布局
     * @param floorInfo 楼层
     */
    public static void updateFloorViews(Context context, TextView subTitleView, TextView titleView, View floorLayout,
            FloorInfo floorInfo) {
        if (floorInfo == null || floorInfo.getFloorNumber() == Integer.MIN_VALUE) {
            floorLayout.setVisibility(View.GONE);
            titleView.setText("");
            subTitleView.setText("");
            return;
        }
        floorLayout.setVisibility(View.VISIBLE);
        titleView.setText(getFloorName(floorInfo));
        FloorInfo parkFloor = SeekCarConfig.getInstance().getTrackDataHolder().getParkFloor();
        subTitleView.setText(parkFloor.getFloorNumber() == Integer.MIN_VALUE ? ""
                : context.getString(R.string.seek_park_floor, getFloorName(parkFloor)));
    }

    /**
     * 楼层显示名：有楼层名时用楼层名，否则地下楼层为B1、B2，地上为F1、F2
     *
     * @param floorInfo 楼层
     * @return 楼层显示名
     */
    public static String getFloorName(FloorInfo floorInfo) {
        if (!TextUtils.isEmpty(floorInfo.getFloorName())) {
            return floorInfo.getFloorName();
        }
        int floor = floorInfo.getFloorNumber();
        return floor < 0 ? "B" + (-floor) : "F" + floor;
    }

    /**
     * 两点间距离
     *
     * @param from 起点
     * @param to 终点
     * @return 距离，单位米
     */
    public static float calculateDistance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }

    /**
     * 从起点看终点的方位角
     *
     * @param from 起点
     * @param to 终点
     * @return 方位角，正北为0，顺时针[0, 360)
     */
    public static float calculateBearing(LatLng from, LatLng to) {
        float[] results = new float[2];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return (results[1] + 360f) % 360f;
    }

    /**
     * 距离文字
     *
     * @param context 上下文
     * @param distance 距离，单位米
     * @return 距离文字
     */
    public static String formatDistance(Context context, int distance) {
        return context.getString(R.string.seek_distance, String.format(Locale.getDefault(), "%d", distance));
    }
}
