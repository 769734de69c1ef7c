/*
 * Holds the constants shared by the cloud TTS network code: wait and connect timeouts in
 * milliseconds, the WebSocket normal-close code and the request path. It also holds result codes:
 * 0 is success and -1 a general failure. Codes 40000 to 40015 name rejected request parameters,
 * 50000 an internal server error, and 10000 to 10007 local connection, token, timeout, network,
 * empty-response, stream, JSON and IO failures. 20000 marks the engine switch being off.
 */
package com.huawei.hiai.tts.network.asrequest;

/**
 * 智慧播报网络相关配置项及参数
 */
public class HwTtsHttpConfig {
    // 网络等待定时任务时长
    public static final int TIMER_TASK_NETWORK_WAIT_TIME = 3000;
    // 建连超时时长下限
    public static final int CONNECT_CREATE_AVAILABLE_MIN_TIME = 800;
    // 建连超时时长上限
    public static final int CONNECT_CREATE_AVAILABLE_MAX_TIME = 5000;
    // 建连超时时长
    public static final int CONNECT_CREATE_MAX_TIME = 1500;
    // 海外建连超时时长
    public static final int CONNECT_CREATE_MAX_TIME_OVERSEA = 3000;

    // webSocket close状态码
    public static final int WEB_SOCKET_CLOSE_CODE = 1000;

    /**
     * Only a path starting with a slash, without scheme or host, so it has to be joined to a base
     * address before use.
     */
    public static final String AS_TTS_URL = "/hivoice/v3/tts";

    // 请求成功
    public static final int RESULT_SUCCESS_CODE = 0;

    // 请求失败
    public static final int RESULT_CODE_FAIL = -1;

    // 参数非法
    public static final int RESULT_CODE_PARAM_ILLEGAL = 40000;

    // 设备ID非法
    public static final int RESULT_CODE_INVALID_DEVICE_ID = 40001;

    // token非法或过期
    public static final int RESULT_CODE_TOKEN_EXPIRE_OR_ILLEGAL = 40002;

    //请求ID错误
    public static final int RESULT_CODE_INVALID_REQUEST_ID = 40003;

    // 合成文本过长
    public static final int RESULT_CODE_TEXT_TOO_LONG = 40004;

    // 设备类型错误
    public static final int RESULT_CODE_INVALID_DEVICE_TYPE = 40005;

    // 输入的文本类型不支持
    public static final int RESULT_CODE_UNSUPPORT_TEXT_TYPE = 40006;

    // 不支持的语言类型
    public static final int RESULT_CODE_UNSUPPORT_LANGUAGE = 40007;

    // 不支持的音色
    public static final int RESULT_CODE_UNSUPPORT_ACCENT = 40008;

    // 该音色不支持情感类型功能
    public static final int RESULT_CODE_UNSUPPORT_EMOTION = 40009;

    // 不支持的压缩率
    public static final int RESULT_CODE_UNSUPPORT_COMPRESS_RATE = 40010;

    // 输入的音频速率取值范围非法
    public static final int RESULT_CODE_INVALID_SPEED = 40011;

    // 输入的音频音量取值范围非法
    public static final int RESULT_CODE_INVALID_VOLUME = 40012;

    // 输入的音频音调取值范围非法
    public static final int RESULT_CODE_INVALID_PITCH = 40013;

    // 不支持所传入的发音人
    public static final int RESULT_CODE_UNSUPPORT_PERSON = 40014;

    // 不支持所传入的音频类型
    public static final int RESULT_CODE_UNSUPPORT_AUDIO_TYPE = 40015;

    // 系统异常
    public static final int RESULT_CODE_INTERNAL_SERVER_ERROR = 50000;

    // 海外无效URL请求
    public static final int RESULT_CODE_INVALID_URL = 400016;

    // 连接服务器错误
    public static final int RESULT_CODE_CON_SERVER_ERROR = 10000;

    // 请求token失败
    public static final int RESULT_CODE_GET_TOKEN_FAILED = 10001;

    // 请求连接超时
    public static final int RESULT_CODE_CON_SERVER_TIMEOUT = 10002;

    // 网络断开,无网
    public static final int RESULT_CODE_NO_NET_WORK = 10003;
    // 服务器返回结果为空
    public static final int RESULT_CODE_RESPONSE_NULL = 10004;

    // 获取返回的流为空
    public static final int RESULT_CODE_STREAM_NULL = 10005;
    // JSON解析异常
    public static final int RESULT_CODE_JSON_EXCEPTION = 10006;
    // IO异常
    public static final int RESULT_CODE_IO_EXCEPTION = 10007;

    // HiAI引擎开关关闭
    public static final int RESULT_CODE_HIAI_ENGINE_SWITCH_CLOSE = 20000;

    /**
     * Every member is a static constant, so nothing needs an instance.
     */
    private HwTtsHttpConfig() {
        // 私有化构造方法，防止子类继承或外部实例化
    }
}
