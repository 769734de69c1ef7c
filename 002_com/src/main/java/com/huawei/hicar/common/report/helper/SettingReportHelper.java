/*
 * Builds small JSON payloads from settings events and card state, and sends each one through
 * BdReporter.reportE with the application context. The nested enums supply the integer codes
 * placed in those payloads. reportSettingCard and reportCardList share one event id and one
 * payload shape. A single-card toggle and the list of enabled cards can therefore be told apart
 * only by the -1 values that the list report puts in cardType and action.
 */
package com.huawei.hicar.common.report.helper;

import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.settings.carsetting.cardmanager.AbstractCardDataClient;

import java.util.Locale;

import app.cardsettings.CardSettingsManager;

/**
 * 设置界面各项埋点上报接口
 *
 */
public class SettingReportHelper {
    /**
     * 上报卡片开关
     */
    public static void reportSettingCard(SettingCardTypeEnum type, boolean open) {
        // A null type is dropped and nothing is reported.
        if (type == null) {
            return;
        }
        // Locale.ENGLISH keeps %d as ASCII digits whatever the device language is. Example:
        // WEATHER switched on gives {"cardType":1,"action":1,"cardTypeList":" "}; the list field
        // holds a single space because a toggle carries no list.
        String params = String.format(Locale.ENGLISH,
                "{\"cardType\":%d,\"action\":%d,\"cardTypeList\":\"%s\"}",
                type.getValue(), open ? 1 : 0, " ");
        BdReporter.reportE(CarApplication.getAppContext(),
                158, params);
    }

    /**
     * 上报已开启的卡片类型列表
     */
    public static void reportCardList() {
        StringBuilder cardList = new StringBuilder(0);
        // Walks every registered card client. A client counts only when its package name is
        // non-empty, CardSettingsManager reports that name as enabled, and it has a type. Each
        // counted value is followed by a space, so WEATHER and CALENDAR enabled give "1 2 ".
        for (AbstractCardDataClient client : CardSettingsManager.cardClients) {
            String className = client.getPackageName();
            SettingCardTypeEnum type = client.getClientType();
            if (!TextUtils.isEmpty(className)
                    && CardSettingsManager.getInstance().isEnabled(className) && type != null) {
                cardList.append(type.getValue());
                cardList.append(" ");
            }
        }
        // When no client qualifies, the builder stays empty and no event is sent.
        if (cardList.length() > 0) {
            // cardType and action are both -1 here, which marks a list report; the example above
            // yields {"cardType":-1,"action":-1,"cardTypeList":"1 2 "}.
            String params = String.format(Locale.ENGLISH,
                    "{\"cardType\":%d,\"action\":%d,\"cardTypeList\":\"%s\"}",
                    -1, -1, cardList.toString());
            BdReporter.reportE(CarApplication.getAppContext(), 158, params);
        }
    }

    /**
     * 场景上报
     */
    public static void reportScene(int scene, int inOut, int way) {
        // The three ints go into the payload unchecked, in the order scene, type, detail.
        String params = String.format(Locale.ENGLISH,
                "{\"scene\":%d,\"type\":%d,\"detail\":%d}", scene, inOut, way);
        BdReporter.reportE(CarApplication.getAppContext(), 157, params);
    }

    /**
     * 空的上报
     *
     */
    public static void reportEmptyEvent() {
        // Sends its own event id with an empty JSON object as the payload.
        BdReporter.reportE(CarApplication.getAppContext(), 193, "{}");

    }

    /**
     * Setting各卡片类型
     *
     */
    public enum SettingCardTypeEnum {
        /**
         * UNKNOWN carries -1, the same value reportCardList writes into cardType for list reports.
         */
        UNKNOWN(-1),
        OTHER(0),
        WEATHER(1),
        CALENDAR(2),
        FLIGHT(3),
        TRAVEL(4),
        SMARTHOME(5),
        TIPS(6),
        DDPAI(7),
        IOT(8);

        private int mValue;

        SettingCardTypeEnum(int value) {
            this.mValue = value;
        }

        /**
         * 获取int值
         *
         * @return 对应的int值
         */
        public int getValue() {
            return mValue;
        }
    }

    /**
     * 各设置详情
     *
     */
    public enum SettingDetailEnum {
        AIVOICE(1),
        LAUNCHER(2),
        MAPCARDAPP(3),
        MEMOADDRESS(4),
        NOTAWAKEN(5),
        OPENMAP(6),
        NOTIFICATIONSTOPCAR(7),
        ELECEYE(8),
        LIFERECOMMEND(9),
        BLUETOOTHAUTO(10),
        NAVIHOPPING(11),
        CARDMANAGER(12),
        THEMEMODE(13),
        INCALLMETADATAAUTH(14),
        FLOATEDNAVIGATION(15),
        THEMEMODE_AUTO(16),
        THEMEMODE_DARK(17);

        private int mValue;

        SettingDetailEnum(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * 打开设置界面类型
     *
     */
    public enum SettingTypeEnum {
        DESKTOP(1),
        NAVIGATION(2),
        MUSIC(3),
        PHONE(4),
        VOICE(5),
        CONNECT(6),
        SERVICE(7),
        NAVIHOPPING(8),
        CARDMANAGER(9),
        THEMEMODE(10);

        private int mValue;

        SettingTypeEnum(int value) {
            this.mValue = value;
        }

        /**
         * 获取int值
         *
         * @return int值
         */
        public int getValue() {
            return mValue;
        }
    }

    /**
     * 场景
     *
     */
    public enum SceneEnum {
        /**
         * 车机
         */
        CAR(1),
        /**
         * 手机
         */
        PHONE(2);

        private int mValue;

        SceneEnum(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }
}
