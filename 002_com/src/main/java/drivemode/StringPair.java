package drivemode;

/**
 * 两个字符串
 */
public class StringPair {
    /**
     * first
     */
    private String first;
    /**
     * second
     */
    private String second;

    /**
     * StringPair
     *
     * @param first first
     * @param second second
     */
    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    /**
     * setPair
     *
     * @param first first
     * @param second second
     */
    public void setPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    /**
     * getFirst
     *
     * @return first
     */
    public String getFirst() {
        return first;
    }

    /**
     * getSecond
     *
     * @return second
     */
    public String getSecond() {
        return second;
    }
}
