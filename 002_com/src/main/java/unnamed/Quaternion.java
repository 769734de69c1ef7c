package unnamed;

/**
 * 单位四元数，用于把设备坐标系的向量旋转到世界坐标系（旋转矢量传感器给出的姿态）
 *
 */
public class Quaternion {
    private final double w;

    private final double x;

    private final double y;

    private final double z;

    public Quaternion(double w, double x, double y, double z) {
        this.w = w;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * 用四元数旋转向量：v' = q v q*
     *
     * @param vector 三维向量
     * @param quaternion 单位四元数
     * @return 旋转后的向量
     */
    public static double[] rotate(double[] vector, Quaternion quaternion) {
        double qw = quaternion.w;
        double qx = quaternion.x;
        double qy = quaternion.y;
        double qz = quaternion.z;
        // t = 2 * (q.xyz x v); v' = v + w * t + q.xyz x t
        double tx = 2 * (qy * vector[2] - qz * vector[1]);
        double ty = 2 * (qz * vector[0] - qx * vector[2]);
        double tz = 2 * (qx * vector[1] - qy * vector[0]);
        return new double[]{
            vector[0] + qw * tx + (qy * tz - qz * ty),
            vector[1] + qw * ty + (qz * tx - qx * tz),
            vector[2] + qw * tz + (qx * ty - qy * tx)
        };
    }
}
