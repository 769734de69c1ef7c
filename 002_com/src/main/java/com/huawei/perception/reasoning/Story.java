package com.huawei.perception.reasoning;

/**
 * 场景业务处理接口
 */
public interface Story {
    /**
     * 查询场景业务是否支持某个意图进行处理
     *
     * @param intent 意图
     * @return true 支持这个意图 false 不支持这个意图
     */
    boolean supports(String intent);

    /**
     * 处理用户请求
     *
     * @param request 用户的请求内容
     * @param session 用户的一次回话session
     */
    void processRequest(UserRequest request, RequestVisitor session);

    /**
     * 开始填槽超时计时
     */
    void startTimeout();

    /**
     * 是否正在等待用户响应
     *
     * @return true: 正在等待 false: 未在等待
     */
    boolean isWaitingResponse();

    /**
     * 响应结束
     */
    void onResponseEnd();

    /**
     * 重置超时
     */
    void resetTimeout();

    /**
     * 重置响应状态
     */
    void resetResponseState();

    /**
     * 处理继续填槽的响应
     *
     * @param response response
     */
    void fillUserResponse(UserResponse response);

    /**
     * 处理用户请求
     *
     * @param request request
     * @param session session
     */
    void handleRequest(UserRequest request, RequestVisitor session);

    /**
     * 保存会话
     *
     * @param session session
     */
    void setSession(RequestVisitor session);
}
