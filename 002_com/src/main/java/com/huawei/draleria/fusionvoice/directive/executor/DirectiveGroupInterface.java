package com.huawei.draleria.fusionvoice.directive.executor;

/**
 * 指令集接口，所有指令集需要继承该接口定义 实现clear() 在 {@link DirectiveExecutor#unRegisterDirectiveMgr()} 调用时触发
 */
public interface DirectiveGroupInterface {
    /** 清除指令集内的相关资源 */
    default void clear() {}
}
