/*
 * Resolves a card to the layout resource used to inflate it, either from a ConstantUtils.CardType
 * value or from a plain integer index for a fixed set of other layouts. Both lookups are stateless
 * switches, and both log and return Integer.MIN_VALUE when the input has no layout, so callers
 * must check for that value before inflating.
 */
package com.huawei.draleria.client.view;

import com.huawei.draleria.R;
import com.huawei.draleria.mobile.utils.ConstantUtils;

import app.util3.DraleRiaLog;

/**
 * Maps card types and indexes to layout resource ids.
 */

public class CardLayoutUtils {
    private static final String TAG = "a";

    /**
     * Null and any CardType value not listed below give Integer.MIN_VALUE rather than an
     * exception; for example, PARK gives cs_item_car_park_layout, while an unlisted value falls to
     * the default branch.
     */
    public static int getLayoutIdByCardType(ConstantUtils.CardType cardType) {
        if (cardType == null) {
            DraleRiaLog.info(TAG, " cardType is null, return default ");
            return Integer.MIN_VALUE;
        }
        switch (cardType) {
            case CAR_CONNECT:
                return R.layout.cs_item_car_connect_layout;
            case CAR_INSURANCE:
                return R.layout.cs_item_car_insurance_fixedaspectratio_layout;
            case CAR_MAINTENANCE:
                return R.layout.cs_item_car_maintenance_layout;
            case CAR_CONTROL:
                return R.layout.cs_item_car_control_layout;
            case RECOMMEND_SERVICE:
                return R.layout.cs_item_car_recommend_layout;
            case RECOMMEND_DOWNLOAD_CARD:
                return R.layout.cs_item_car_recommend_download_layout;
            case CONTACTS:
                return R.layout.cs_item_communicate_contact_service_layout;
            case COMMUNICATE:
                return R.layout.cs_item_communicate_data_layout;
            case LOCATION_SERVICE:
                return R.layout.cs_map_location_server_service_layout;
            case NAVIGATION:
                return R.layout.cs_navigation_service;
            case MEDIA:
                return R.layout.cs_media_service_layout;
            case HEADER_CHIPS:
                return R.layout.cs_header_chip_layout;
            case PAYMENT:
                return R.layout.cs_payment_service_layout;
            case PARK:
                return R.layout.cs_item_car_park_layout;
            case TIPS:
                return R.layout.cs_item_park_tips_layout;
            case IOT_DEVICE_SERVICE:
                return R.layout.cs_iot_device_card_layout;
            default:
                DraleRiaLog.info(TAG, " nothing to go but default ");
                return Integer.MIN_VALUE;
        }
    }

    /**
     * The index is a fixed code from 0 to 5. Negative values are rejected first and anything above
     * 5 reaches the default branch, so both ends give Integer.MIN_VALUE; for example, 5 gives
     * cs_service_empty_card_layout and 6 gives Integer.MIN_VALUE.
     */
    public static int getLayoutIdByIndex(int index) {
        if (index < 0) {
            DraleRiaLog.info(TAG, " cardType is null, return default ");
            return Integer.MIN_VALUE;
        }
        switch (index) {
            case 0:
                return R.layout.cs_car_communicate_layout;
            case 1:
                return R.layout.cs_remind_service_layout;
            case 2:
                return R.layout.cs_header_content_layout;
            case 3:
                return R.layout.layout_card_layout_utils_457;
            case 4:
                return R.layout.layout_card_layout_utils_646;
            case 5:
                return R.layout.cs_service_empty_card_layout;
            default:
                DraleRiaLog.info(TAG, " nothing to go but default ");
                return Integer.MIN_VALUE;
        }
    }
}
