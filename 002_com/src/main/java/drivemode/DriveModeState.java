package drivemode;

/**
 * 驾驶模式状态
 */
public class DriveModeState {
    /**
     * label
     */
    private String label;
    /**
     * state
     */
    private int state;
    /**
     * page
     */
    private int page;
    /**
     * type
     */
    private int type;
    /**
     * flag
     */
    private boolean flag;

    /**
     * getLabel
     *
     * @return label
     */
    public String getLabel() {
        return label;
    }

    /**
     * getState
     *
     * @return state
     */
    public int getState() {
        return state;
    }

    /**
     * getPage
     *
     * @return page
     */
    public int getPage() {
        return page;
    }

    /**
     * getType
     *
     * @return type
     */
    public int getType() {
        return type;
    }

    /**
     * isFlag
     *
     * @return flag
     */
    public boolean isFlag() {
        return flag;
    }

    /**
     * setLabel
     *
     * @param label label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * setState
     *
     * @param state state
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * setPage
     *
     * @param page page
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * setType
     *
     * @param type type
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * setFlag
     *
     * @param flag flag
     */
    public void setFlag(boolean flag) {
        this.flag = flag;
    }
}
