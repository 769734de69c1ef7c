package unnamed;

import android.hardware.SensorManager;

/**
 * 由传感器读数计算手机姿态角，单位为度
 *
 */
public class OrientationUtils {
    private OrientationUtils() {
    }

    /**
     * 由重力（加速度计）读数计算姿态角。只有重力时无法得到方位角，方位角为0
     *
     * @param gravity 重力读数x、y、z
     * @return {方位角, 俯仰角, 横滚角}：俯仰角平放为0，竖直为90，屏幕朝下为180
     */
    public static float[] getOrientationAngles(float[] gravity) {
        float x = gravity[0];
        float y = gravity[1];
        float z = gravity[2];
        float pitch = (float) Math.toDegrees(Math.atan2(y, z));
        float roll = (float) Math.toDegrees(Math.atan2(-x, Math.hypot(y, z)));
        return new float[]{0.0f, pitch, roll};
    }

    /**
     * 由旋转矢量读数计算姿态角
     *
     * @param rotationVector 旋转矢量读数
     * @return {方位角, 俯仰角, 横滚角}，方位角在[-180, 180]
     */
    public static float[] getRotationAngles(float[] rotationVector) {
        float[] matrix = new float[9];
        SensorManager.getRotationMatrixFromVector(matrix, rotationVector);
        float[] angles = new float[3];
        SensorManager.getOrientation(matrix, angles);
        for (int i = 0; i < angles.length; i++) {
            angles[i] = (float) Math.toDegrees(angles[i]);
        }
        return angles;
    }
}
