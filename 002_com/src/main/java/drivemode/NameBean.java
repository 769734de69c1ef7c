package drivemode;

/**
 * 字符串
 */
public class NameBean {
    /**
     * name
     */
    private String name;

    /**
     * NameBean
     *
     * @param name name
     */
    public NameBean(String name) {
        this.name = name;
    }

    /**
     * getName
     *
     * @return name
     */
    public String getName() {
        return name;
    }
}
