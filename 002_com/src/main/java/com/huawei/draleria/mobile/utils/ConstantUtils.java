package com.huawei.draleria.mobile.utils;

/**
 * Page and card types of the phone screens.
 */
public final class ConstantUtils {
    private ConstantUtils() {
    }

    /**
     * Values 0 and 1 match the page_type cases handled in CustomRecyclerView.
     */
    public enum PageType {
        DRIVE(0), // 车机
        ME(1); // 我

        private int mValue;

        PageType(int value) {
            mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    /**
     * Each card has its own value and a separate BdReporter code. Several cards share -1 as the
     * reporter code, so that code does not identify a card on its own.
     */
    public enum CardType {
        NAVIGATION(0, 2), // 导航卡片
        MEDIA(1, 3), // 媒体卡片
        CAR_CONTROL(2, 8), // 车辆控制
        PAYMENT(3, 6), // 支付卡片
        PARK(4, 1), // 停车卡片
        COMMUNICATE(5, -1), // 沟通卡片
        TIPS(6, -1), // tips卡片
        RECOMMEND(7, -1), // 智能推荐
        CAR_CONNECT(8, 9), // 连接车机卡片
        CONTACTS(9, -1), // 联系人卡片
        HEADER_CHIPS(10, -1),
        CAR_MAINTENANCE(11, 12), // 车辆保养卡片
        CAR_INSURANCE(12, 13), // 车险卡片
        RECOMMEND_DOWNLOAD_CARD(13, -1),
        LOCATION_SERVICE(14, -1), // 位置服务
        RECOMMEND_SERVICE(15, -1), // 推荐服务
        IOT_DEVICE_SERVICE(16, -1), // IOT设备服务
        WEATHER(17, -1), // 天气服务卡片
        INTRODUCE(18, -1); // 简介页面

        private int mValue;
        private int mBdReporterValue;

        CardType(int value, int bdReporterValue) {
            mValue = value;
            mBdReporterValue = bdReporterValue;
        }

        public int getBdReporterValue() {
            return mBdReporterValue;
        }

        public int getValue() {
            return mValue;
        }
    }
}
