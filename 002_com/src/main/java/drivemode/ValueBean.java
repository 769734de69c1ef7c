package drivemode;

/**
 * 整数
 */
public class ValueBean {
    /**
     * value
     */
    private int value;

    /**
     * getValue
     *
     * @return value
     */
    public int getValue() {
        return value;
    }

    /**
     * setValue
     *
     * @param value value
     */
    public void setValue(int value) {
        this.value = value;
    }
}
