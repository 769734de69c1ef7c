package app.exception;

/**
 * 车机数据通道未找到异常
 */
public class CarChannelNotFoundException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * 构造函数
     *
     * @param message 未找到的通道说明
     */
    public CarChannelNotFoundException(String message) {
        super(message);
    }
}
