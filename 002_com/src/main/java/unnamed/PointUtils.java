package unnamed;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * 屏幕点工具类
 *
 */
public class PointUtils {
    private PointUtils() {
    }

    /**
     * 过滤过密的点：保留第一个点，之后只保留与上一个保留点的距离不小于distance的点
     *
     * @param points 原始点
     * @param distance 最小间距
     * @return 过滤后的点
     */
    public static List<PointF> filterPoints(List<PointF> points, float distance) {
        List<PointF> result = new ArrayList<>();
        PointF last = null;
        for (PointF point : points) {
            if (last == null || PointF.length(point.x - last.x, point.y - last.y) >= distance) {
                result.add(point);
                last = point;
            }
        }
        return result;
    }
}
