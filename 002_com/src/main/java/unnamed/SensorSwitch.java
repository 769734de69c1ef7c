package unnamed;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 传感器开关：记录哪些传感器类型需要采集
 *
 */
public class SensorSwitch implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Set<Integer> enabledTypes = new HashSet<>();

    /**
     * 打开或关闭某类传感器
     *
     * @param type Android传感器类型
     * @param isEnabled true为采集
     */
    public void setEnabled(int type, boolean isEnabled) {
        if (isEnabled) {
            enabledTypes.add(type);
        } else {
            enabledTypes.remove(type);
        }
    }

    /**
     * 某类传感器是否采集
     *
     * @param type Android传感器类型
     * @return true为采集
     */
    public boolean isEnabled(int type) {
        return enabledTypes.contains(type);
    }
}
