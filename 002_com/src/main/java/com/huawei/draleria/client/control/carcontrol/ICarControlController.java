package com.huawei.draleria.client.control.carcontrol;

import android.os.Bundle;

import com.huawei.draleria.client.appschanged.IAppsChangedController;
import com.huawei.draleria.client.bean.SpinnerAdapterData;

import java.util.List;
import java.util.Optional;
import java.util.Vector;

import car.bundle.BundleHolder;
import car.bundle.BundleCarrier;
import car.bundle.BundleBox;
import car.bundle.FuelInfo;
import car.bundle.CardInfo;
import car.bundle.BundleCase;
import car.bundle.TirePressureInfo;

/**
 * 车控卡片controller
 */
public interface ICarControlController {
    /**
     * 卡片初始化
     */
    void initial();

    /**
     * 销毁
     */
    void destroy();

    /**
     * 开关数量
     *
     * @return 开关数量
     */
    int getSwitchNum();

    /**
     * 获取版本号
     *
     * @return versionCode
     */
    String getVersion();

    /**
     * 获取车图片
     *
     * @return 车图片
     */
    String getCarUrl();

    /**
     * 获取车图片
     *
     * @return 车图片
     */
    int getCarResId();

    /**
     * 冷媒寿命
     *
     * @return 冷媒寿命
     */
    int getLifeSpan();

    /**
     * 获取续航里程
     *
     * @return 续航里程
     */
    int getRange();

    /**
     * 获取当前电量
     *
     * @return 当前电量
     */
    int getBattery();

    /**
     * 获取更新时间
     *
     * @return 更新时间
     */
    long getUpdateTime();

    /**
     * 获取数据来源
     *
     * @return 数据来源
     */
    String getFrom();

    /**
     * 获取告警代码队列
     *
     * @return 告警代码队列
     */
    Vector<BundleCarrier> getAlarmCodes();

    /**
     * 获取窗锁信息
     *
     * @return 窗锁信息
     */
    Vector<BundleBox> getLocks();

    /**
     * 获取空调温度
     *
     * @return 空调温度
     */
    Optional<BundleCase> getTemperature();

    /**
     * 获取空调信息
     *
     * @return 空调信息
     */
    Optional<BundleHolder> getAirConditioner();

    /**
     * 获取快捷开关信息
     *
     * @return 快捷开关信息
     */
    Vector<CardInfo> getShortcutSwitches();

    /**
     * 获取油箱信息
     *
     * @return 油箱信息
     */
    Optional<FuelInfo> getOil();

    /**
     * 获取胎压
     *
     * @return 胎压
     */
    Optional<TirePressureInfo> getTirePressure();

    /**
     * 第一行点击
     */
    void onClickFirst();

    /**
     * 第二行点击
     */
    void onClickSecond();

    /**
     * 第三行点击
     */
    void onClickThird();

    /**
     * 第四行点击
     */
    void onClickForth();

    /**
     * 背景空白区域点击
     */
    void onClickBlank();

    /**
     * 查询按钮状态
     *
     * @param key 标志字段
     */
    void queryToApp(String key);

    /**
     * 注册手机应用安装卸载Listener
     *
     * @param listener IAppsListener
     */
    void registerAppChangeListener(IAppsChangedController.IAppsListener listener);

    /**
     * 取消注册
     */
    void unregisterAppChangeListener();

    /**
     * 解析下发数据
     *
     * @param appInfo appInfo
     */
    void parseParams(Bundle appInfo);

    /**
     * 解析气泡
     *
     * @param splitBundle splitBundle
     * @return 气泡内容
     */
    String parseToast(Bundle splitBundle);

    /**
     * 更新手机app控车列表
     *
     * @return 手机app控车列表
     */
    List<SpinnerAdapterData> updateMobileCarControlAppList();
}
