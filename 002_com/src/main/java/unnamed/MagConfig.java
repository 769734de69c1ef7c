package unnamed;

/**
 * 磁力计稳定性判断的八个阈值。
 * <p>
 * The code shows no values for them: they are given by whoever builds the config, and nothing in
 * the app builds one yet; MagAngleCalculator only keeps them.
 */
public class MagConfig {
    private final double[] thresholds;

    /**
     * 按A到H的顺序给出阈值
     *
     * @param thresholdA 阈值A
     * @param thresholdB 阈值B
     * @param thresholdC 阈值C
     * @param thresholdD 阈值D
     * @param thresholdE 阈值E
     * @param thresholdF 阈值F
     * @param thresholdG 阈值G
     * @param thresholdH 阈值H
     */
    public MagConfig(double thresholdA, double thresholdB, double thresholdC, double thresholdD, double thresholdE,
            double thresholdF, double thresholdG, double thresholdH) {
        this.thresholds = new double[]{thresholdA, thresholdB, thresholdC, thresholdD, thresholdE, thresholdF,
            thresholdG, thresholdH};
    }

    public double getMagThresholdA() {
        return thresholds[0];
    }

    public double getMagThresholdB() {
        return thresholds[1];
    }

    public double getMagThresholdC() {
        return thresholds[2];
    }

    public double getMagThresholdD() {
        return thresholds[3];
    }

    public double getMagThresholdE() {
        return thresholds[4];
    }

    public double getMagThresholdF() {
        return thresholds[5];
    }

    public double getMagThresholdG() {
        return thresholds[6];
    }

    public double getMagThresholdH() {
        return thresholds[7];
    }
}
