/*
 * Holds a range of values (start, end, step size, speed and count). Because the constructor and
 * setters are private, a RangeConfig can only be made through the nested Builder. Builder calls
 * static package-level apply methods, which reach the private setters of the single instance it
 * holds. Every field starts at -1, which marks it as unset, and isComplete checks whether enough
 * of them have been given.
 */
package config.range;

/**
 * 范围配置
 */
public class RangeConfig {

    //数量
    private int count = -1;

    //终止值
    private int endValue = -1;

    //起始值
    private int startValue = -1;

    //速度
    private int speed = -1;

    //每一格代表的值
    private int stepSize = -1;

    /**
     * Private so that instances come only from Builder. All fields keep -1 until a setter is
     * called.
     */
    private RangeConfig() {
    }

    /**
     * These static package-level bridges let Builder set values without exposing public setters,
     * and any class in this package can reach them as well.
     */
    static void applyStartValue(RangeConfig rangeConfig, int startValue) {
        rangeConfig.setStartValue(startValue);
    }

    static void applyEndValue(RangeConfig rangeConfig, int endValue) {
        rangeConfig.setEndValue(endValue);
    }

    static void applyStepSize(RangeConfig rangeConfig, int stepSize) {
        rangeConfig.setStepSize(stepSize);
    }

    static void applySpeed(RangeConfig rangeConfig, int speed) {
        rangeConfig.setSpeed(speed);
    }

    static void applyCount(RangeConfig rangeConfig, int count) {
        rangeConfig.setCount(count);
    }

    private void setStartValue(int startValue) {
        this.startValue = startValue;
    }

    private void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    private void setStepSize(int stepSize) {
        this.stepSize = stepSize;
    }

    private void setSpeed(int speed) {
        this.speed = speed;
    }

    private void setCount(int count) {
        this.count = count;
    }

    /**
     * 获取值的起点
     *
     * @return 值的起点
     */
    public int getStartValue() {
        return startValue;
    }

    /**
     * 获取值的终点
     *
     * @return 值的终点
     */
    public int getEndValue() {
        return endValue;
    }

    /**
     * 获取每一格代表的数值
     *
     * @return 每一格代表的数值
     */
    public int getStepSize() {
        return stepSize;
    }

    /**
     * 获取调节的速度
     *
     * @return 调节的速度
     */
    public int getSpeed() {
        return speed;
    }

    /**
     * 获取数量
     *
     * @return 数量
     */
    public int getCount() {
        return count;
    }

    /**
     * 判断参数是否齐全
     *
     * @return true 都齐全
     */
    public boolean isComplete() {
        // count is not required, and one endpoint is enough. For example, speed 2, stepSize 1 and
        // startValue 0 with endValue unset gives true, while the same values with both endpoints
        // unset gives false. A value that really is -1 cannot be told apart from an unset one.
        return speed != -1 && stepSize != -1 && (endValue != -1 || startValue != -1);
    }

    /**
     * rangeconfig builder
     */
    public static class Builder {
        /**
         * Created once per Builder, so every setter call changes this same object.
         */
        private RangeConfig rangeConfig = new RangeConfig();

        /**
         * 构建RangeConfig的方法
         *
         * @return RangeConfig
         */
        public RangeConfig build() {
            // Returns the held instance rather than a copy. Setters called after build therefore
            // change the RangeConfig already returned, and repeated build calls return the same
            // object.
            return rangeConfig;
        }

        /**
         * 设置起点值
         *
         * @param startValue 起点值
         * @return Builder Builder类，链式调用
         */
        public Builder setStartValue(int startValue) {
            RangeConfig.applyStartValue(rangeConfig, startValue);
            return this;
        }

        /**
         * 设置结束值
         *
         * @param endValue 结束值
         * @return Builder Builder类，链式调用
         */
        public Builder setEndValue(int endValue) {
            RangeConfig.applyEndValue(rangeConfig, endValue);
            return this;
        }

        /**
         * 设置步长
         *
         * @param stepSize 步长
         * @return Builder Builder类，链式调用
         */
        public Builder setStepSize(int stepSize) {
            RangeConfig.applyStepSize(rangeConfig, stepSize);
            return this;
        }

        /**
         * 设置调节速度
         *
         * @param speed 调节速度
         * @return Builder Builder类，链式调用
         */
        public Builder setSpeed(int speed) {
            RangeConfig.applySpeed(rangeConfig, speed);
            return this;
        }

        /**
         * 设置数量
         *
         * @param count 数量
         * @return Builder Builder类，链式调用
         */
        public Builder setCount(int count) {
            RangeConfig.applyCount(rangeConfig, count);
            return this;
        }
    }
}
