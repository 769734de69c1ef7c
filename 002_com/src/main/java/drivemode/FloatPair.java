package drivemode;

/**
 * 宽高
 */
public class FloatPair {
    /**
     * 宽
     */
    protected float width;
    /**
     * 高
     */
    protected float height;
    /**
     * FloatPair 构造函数
     *
     * @param width width
     * @param height height
     */
    public FloatPair(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /**
     * getHeight
     *
     * @return height
     */
    public float getHeight() {
        return height;
    }

    /**
     * getWidth
     *
     * @return width
     */
    public float getWidth() {
        return width;
    }
}
