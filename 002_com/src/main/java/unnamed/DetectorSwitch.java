package unnamed;

import app.util3.DraleRiaLog;

/**
 * 寻车检测器的开关状态：是否在检测，是否为寻车而检测
 *
 */
public class DetectorSwitch {
    private static final String TAG = "SeekCar: DetectorSwitch ";

    private static boolean isDetecting;

    private static boolean isSeekCar;

    private DetectorSwitch() {
    }

    /**
     * 设置检测状态
     *
     * @param isOn 是否开始检测
     * @param isForSeekCar 是否为寻车而检测
     * @param isDetectorNotInUse 检测器是否不再使用
     */
    public static synchronized void setState(boolean isOn, boolean isForSeekCar, boolean isDetectorNotInUse) {
        DraleRiaLog.info(TAG, "setState on: " + isOn + ", seekCar: " + isForSeekCar + ", notInUse: "
                + isDetectorNotInUse);
        isDetecting = isOn;
        isSeekCar = isOn && isForSeekCar;
    }
}
