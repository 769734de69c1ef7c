package drivemode;

/**
 * 整数
 */
public class CodeBean {
    /**
     * code
     */
    private int code;

    /**
     * CodeBean
     *
     * @param code code
     */
    public CodeBean(int code) {
        this.code = code;
    }

    /**
     * getCode
     *
     * @return code
     */
    public int getCode() {
        return code;
    }
}
