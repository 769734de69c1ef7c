package drivemode;

/**
 * 权限申请结果事件：申请的类型（请求码）和结果码
 */
public class PermissionCodeEvent {
    /**
     * type: the request code of the permission request
     */
    private final int type;

    /**
     * code: the result code
     */
    private final int code;

    /**
     * PermissionCodeEvent
     *
     * @param type request code
     * @param code result code
     */
    public PermissionCodeEvent(int type, int code) {
        this.type = type;
        this.code = code;
    }

    /**
     * getType
     *
     * @return request code
     */
    public int getType() {
        return type;
    }

    /**
     * getCode
     *
     * @return result code
     */
    public int getCode() {
        return code;
    }
}
