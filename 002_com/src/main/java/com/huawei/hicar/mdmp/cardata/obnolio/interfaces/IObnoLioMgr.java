package com.huawei.hicar.mdmp.cardata.obnolio.interfaces;

/**
 * Internet共享接口定义
 */
public interface IObnoLioMgr {
    /**
     * 关闭共享
     */
    int DISABLE_SHARE = 0;

    /**
     * 打开共享
     */
    int ENABLE_SHARE = 1;

    /**
     * 正在共享
     */
    int IN_SHARE = 1;

    /**
     * 没有共享
     */
    int UN_SHARE = 2;

    /**
     * 手机端优先
     */
    int COMMAND_PHONE_FIRST = 1;

    /**
     * 车机端优先
     */
    int COMMAND_DEVICE_FIRST = 0;

    /**
     * 车机端
     */
    int DEVICE_CAR = 6;

    /**
     * 该设备不支持车内网络，不共享
     */
    int NOT_SUPPORT = 3;

    /**
     * 成功码
     */
    int CODE_SUCCESS = 100000;

    /**
     * 用户拒绝码
     */
    int CODE_USER_REFUSED = 100002;

    /**
     * 字符串参数
     */
    String NET = "net";

    /**
     * 字符串参数
     */
    String USB = "ncm";

    /**
     * 字符串参数
     */
    String P2P = "p2p";

    /**
     * 字符串参数
     */
    String INTERNET_SHARE = "obnoLio";

    /**
     * 字符串参数
     */
    String DATA = "data";

    /**
     * 字符串参数
     */
    String COMMAND = "command";

    /**
     * 字符串参数
     */
    String ENABLE = "enable";

    /**
     * 字符串参数
     */
    String SERVICE = "service";

    /**
     * 字符串参数
     */
    String SUB_SERVICE = "subService";

    /**
     * 字符串参数
     */
    String ERROR_CODE = "errorCode";

    /**
     * 字符串参数
     */
    String GATEWAY = "gateway";

    /**
     * 字符串参数
     */
    String DNS = "dns";

    /**
     * 初始化接口
     */
    void init();

    /**
     * 设置是否同意共享
     *
     * @param isAgree 是否同意
     */
    void setIsAgreeOnPhone(boolean isAgree);

    /**
     * 获取是否同意共享
     *
     * @return 是否同意
     */
    boolean getIsAgreeOnPhone();

    /**
     * 回复车机端网络共享请求
     *
     * @param isAgree 是否同意共享
     * @param reason 不同意时候拒绝原因
     */
    void replyToDeviceRequest(boolean isAgree, int reason);

    /**
     * 设置接口关闭共享
     *
     * @param type 网络共享方式
     */
    void disabledObnoLio(int type);

    /**
     * 设置接口打开共享
     *
     * @return 是否成功
     */
    boolean enableObnoLio();
}
