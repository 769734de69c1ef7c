package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * PDR采集支持的传感器类型
 *
 */
public class SensorTypes {
    /**
     * 加速度计、磁力计、陀螺仪、旋转矢量和游戏旋转矢量
     */
    public static final List<Integer> SUPPORTED_TYPES = Collections.unmodifiableList(Arrays.asList(1, 2, 4, 11, 15));

    private SensorTypes() {
    }
}
