/*
 * Defines a connection to an app that shows cards. Through it callers send event callbacks to the
 * app with a Bundle, check or end the connection, and keep a list of card IDs along with a flag
 * for removing cards automatically. The constants name event and callback strings shared by every
 * implementation.
 */
package com.huawei.draleria.base.listener;

import android.os.Bundle;

import java.util.List;

/**
 * 卡片连接API定义
 */
public interface ICardConnector {
    /**
     * Interface fields are implicitly public static final compile-time constants, so callers
     * inline these values and must be recompiled if one changes.
     */
    String COMMONEVENT_DRALERIA_START = "DraleRiaStarted";

    String COMMONEVENT_DRALERIA_STOP = "DraleRiaStopped";

    String COMMONEVENT_DRALERIA_REMOVECARD = "DraleRiaRemoveCard";

    String DRALERIA_CALLBACK = "DraleRiaCallBack";

    String DRALERIA_EVENT_ONCHANGE = "DraleRiaEventChange";

    String DRALERIA_EVENT_RESULT = "DraleRiaEventResult";

    String DRALERIA_DEFAULT_CONNECOR_TAG = "";

    /**
     * 回调应用
     */
    void callBackApp(String eventType, Bundle extra);

    /**
     * 断开卡片连接
     */
    void disconnect();

    /**
     * 判断是否已连接
     */
    boolean isConnected();

    /**
     * 添加自动关闭卡片ID
     *
     * @param cardId 卡片ID
     */
    void addAutoRemoveCardId(List<Integer> cardId);

    /**
     * 设置是否自动关闭
     *
     * @param isAutoRemove 是否自动关闭
     */
    void setAutoRemove(boolean isAutoRemove);

    /**
     * 获取保存的自动关闭卡片ID
     */
    List<Integer> getAutoRemoveCardList();

    /**
     * 是否自动关闭
     */
    boolean isAutoRemove();

    /**
     * 返回连接应用的包名
     */
    String getPackageName();

    /**
     * 获取当前connector的唯一标识
     */
    String getTag();

    /**
     * 是否允许重新尝试连接
     *
     * @param isEnable true代表启用重试，反之亦然
     */
    default void enableRetryConnect(boolean isEnable) {
        // 默认不做处理
    }
}
