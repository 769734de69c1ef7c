package unnamed;

import android.content.Context;

import com.amap.api.maps.model.LatLng;

import app.util3.DraleRiaLog;

/**
 * 把定位得到的GPS坐标换算成地图坐标，由地图SDK的坐标转换完成
 *
 */
public class CoordinateConverter {
    private static final String TAG = "SeekCar: CoordinateConverter ";

    private CoordinateConverter() {
    }

    /**
     * GPS坐标转为地图坐标
     *
     * @param context 上下文
     * @param latLng GPS坐标
     * @return 地图坐标，转换失败时为原坐标，输入为null时为null
     */
    public static LatLng convert(Context context, LatLng latLng) {
        if (latLng == null) {
            return null;
        }
        try {
            return new com.amap.api.maps.CoordinateConverter(context)
                    .from(com.amap.api.maps.CoordinateConverter.CoordType.GPS)
                    .coord(latLng)
                    .convert();
        } catch (RuntimeException e) {
            DraleRiaLog.warn(TAG, "convert failed: " + e.getClass().getSimpleName());
            return latLng;
        }
    }
}
