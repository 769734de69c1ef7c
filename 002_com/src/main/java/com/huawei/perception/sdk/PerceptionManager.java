package com.huawei.perception.sdk;

import android.content.Context;
import android.view.Display;

import com.huawei.perception.reasoning.ConfigLoader;
import com.huawei.perception.reasoning.ConfigManager;
import com.huawei.perception.reasoning.PerceptionManager2;
import com.huawei.perception.sdk.PerceptionConstant.InvokeSourceType;
import com.huawei.perception.sdk.PerceptionConstant.OverallTaskType;

import java.util.List;

/**
 * 感知管理类
 */
public class PerceptionManager {
    /**
     * 获取建议地址
     *
     * @param content 关键字信息
     * @param type 类型
     * @return 建议地址
     */
    public String getAdviceAddress(String content, String type) {
        return PerceptionManager2.getInstance().queryAddress(content, type);
    }

    /**
     * 初始化感知模块信息
     *
     * @param context 上下文
     * @param mainDisplay 主屏幕信息
     * @param varContext 副屏幕信息
     */
    public void init(Context context, Display mainDisplay, Context varContext) {
        // Delegates with initType 0, so acquireSource gets true.
        init(context, mainDisplay, varContext, 0);
    }

    /**
     * 注册回调
     *
     * @param callBack 回调接口
     */
    public void registerPerceptionCallBack(IPerceptionCallBack callBack) {
        // The callback is kept under the DRALERIA source key; unregisterPerceptionCallBack removes by
        // that same key and so takes no argument.
        PerceptionManager2.getInstance().registerCallback(InvokeSourceType.DRALERIA, callBack);
    }

    /**
     * 通过动作开始感知
     *
     * @param typeAction 动作类型
     */
    public void startByMotion(int typeAction) {
        // typePerception defaults to 0.
        startByMotion(typeAction, 0);
    }

    /**
     * 通过动作结束感知
     *
     * @param typeAction 动作类型
     */
    public void stopByMotion(int typeAction) {
        // Unlike start, stop carries no typePerception; the task type is always ADDRESS_ROAM.
        PerceptionManager2.getInstance().stopByMotion(OverallTaskType.ADDRESS_ROAM, InvokeSourceType.DRALERIA, typeAction);
    }

    private PerceptionManager() {

    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that creation happen once even across threads.
     */
    static class InstanceHolder {
        private static final PerceptionManager INSTANCE = new PerceptionManager();

        private InstanceHolder() {
        }
    }

    /**
     * 获取感知单例对象
     *
     * @return 返回单例的感知对象
     */
    public static PerceptionManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 获取建议地址
     *
     * @param content 关键字信息
     * @param type 类型
     * @param addressType 地址结果，为空时按无地址结果查询
     * @return 建议的地址
     */
    public String getAdviceAddress(String content, String type, PerceptionResult.AddressResult addressType) {
        // A null addressType falls back to the two-argument query; otherwise only its name is
        // forwarded.
        if (addressType == null) {
            return getAdviceAddress(content, type);
        } else {
            return PerceptionManager2.getInstance().queryAddressWithType(content, type, addressType.getName());
        }
    }

    /**
     * 初始化感知模块相关信息
     * @param context 主屏幕上下文
     * @param mainDisplay 主屏幕
     * @param varContext 副屏幕上下文
     * @param initType 初始化类型
     */
    public void init(Context context, Display mainDisplay, Context varContext, int initType) {
        // Context and displays go to ConfigManager before the source is acquired. Only initType 0
        // passes true to acquireSource; any other value passes false.
        ConfigManager.getInstance().setAppContext(context);
        ConfigManager.getInstance().setDisplays(mainDisplay, varContext);
        PerceptionManager2.getInstance().acquireSource(InvokeSourceType.DRALERIA, initType == 0);
    }

    /**
     * 通过动作开始感知
     *
     * @param typeAction 动作类型
     * @param typePerception 任务类型
     */
    public void startByMotion(int typeAction, int typePerception) {
        PerceptionManager2.getInstance()
            .startByMotion(OverallTaskType.ADDRESS_ROAM, InvokeSourceType.DRALERIA, typeAction, typePerception);
    }

    /**
     * 释放感知模块资源
     */
    public void destroy() {
        // Releases only the DRALERIA source; the callback is removed separately by
        // unregisterPerceptionCallBack.
        PerceptionManager2.getInstance().releaseSource(InvokeSourceType.DRALERIA);
    }

    /**
     * 获取当前支持get 建议地址的所有app包名
     *
     * @param context 上下文
     * @return 当前支持get 建议地址的所有app包名列表
     */
    public List<String> getSupportApps(Context context) {
        // Read through ConfigLoader with the given context, not from
        // PerceptionConstant.SUPPORT_APPS.
        return ConfigLoader.getSupportApps(context);
    }

    /**
     * 注销回调
     */
    public void unregisterPerceptionCallBack() {
        PerceptionManager2.getInstance().removeCallback(InvokeSourceType.DRALERIA);
    }
}
