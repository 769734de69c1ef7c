/*
 * Reports settings analytics as JSON strings formatted with Locale.ENGLISH. Event 158 carries
 * either one card being toggled or the list of enabled cards. Event 165 carries the open packages
 * and event 157 a setting detail. The enums supply the numeric codes for scene, setting type, card
 * type and detail.
 */
package com.huawei.draleria.common.reporthelper;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.settings.carsetting.cardmanager.AbstractCardDataClient;

import java.util.Locale;

import carddata.CardDataManager;

public class SettingReportHelper {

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

        private SettingTypeEnum(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public enum SceneEnum {
        CAR(1),
        PHONE(2);
        
        private int mValue;

        private SceneEnum(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public enum SettingCardTypeEnum {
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

        private SettingCardTypeEnum(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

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
        INCALLMETADATAAUTH(14);
        
        private int mValue;

        private SettingDetailEnum(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return this.mValue;
        }
    }

    public static void reportSettingCard(SettingCardTypeEnum cardType, boolean isEnabled) {
        if (cardType == null) {
            return;
        }
        // Action is 1 for enabled and 0 for disabled, and cardTypeList is a single space. Example:
        // WEATHER enabled yields {"cardType":1,"action":1,"cardTypeList":" "}.
        String eventJson = String.format(Locale.ENGLISH, "{\"cardType\":%d,\"action\":%d,\"cardTypeList\":\"%s\"}", new Object[]{Integer.valueOf(cardType.getValue()), Integer.valueOf(isEnabled ? 1 : 0), " "});
        Context context = CarApplication.getAppContext();
        BdReporter.reportE(context, 158, eventJson);
    }

    public static void reportOpenPackages(String openStatePackages) {
        // Null or empty input sends nothing.
        if (TextUtils.isEmpty(openStatePackages)) {
            return;
        }
        String eventJson = String.format(Locale.ENGLISH, "{\"OPENPACKAGES\":\"%s\"}", new Object[]{openStatePackages});
        Context context = CarApplication.getAppContext();
        BdReporter.reportE(context, 165, eventJson);
    }

    public static void reportCardList() {
        StringBuilder cardList = new StringBuilder(0);
        // Walks the registered card clients and keeps only those with a non-empty package, an
        // enabled card and a non-null type.
        for (AbstractCardDataClient client : CardDataManager.clients) {
            String cardPkgName = client.getPackageName();
            SettingCardTypeEnum cardType = client.getClientType();
            if (!TextUtils.isEmpty(cardPkgName) && CardDataManager.getInstance().isCardEnabled(cardPkgName) && cardType != null) {
                // Each code is followed by a space, in client order. For example, enabled weather
                // and tips cards give "1 6 " with a trailing space.
                cardList.append(cardType.getValue());
                cardList.append(" ");
            }
        }
        // Nothing is sent when no card qualifies. Otherwise the event reuses 158 with cardType and
        // action both set to -1.
        if (cardList.length() > 0) {
            String eventJson = String.format(Locale.ENGLISH, "{\"cardType\":%d,\"action\":%d,\"cardTypeList\":\"%s\"}", new Object[]{-1, -1, cardList.toString()});
            Context context = CarApplication.getAppContext();
            BdReporter.reportE(context, 158, eventJson);
        }
    }

    /**
     * The int codes are sent as given and are not checked against the enums.
     */
    public static void reportSettingDetail(int scene, int type, int detail) {
        String eventJson = String.format(Locale.ENGLISH, "{\"scene\":%d,\"type\":%d,\"detail\":%d}", new Object[]{Integer.valueOf(scene), Integer.valueOf(type), Integer.valueOf(detail)});
        Context context = CarApplication.getAppContext();
        BdReporter.reportE(context, 157, eventJson);
    }
}
