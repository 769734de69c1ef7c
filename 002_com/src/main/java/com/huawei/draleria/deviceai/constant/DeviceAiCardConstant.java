package com.huawei.draleria.deviceai.constant;

import java.util.Arrays;
import java.util.List;

/**
 * Constants used for the capsule card.
 */
public class DeviceAiCardConstant {

    /**
     * Normal card show mode.
     */
    public static final int NORMAL_CARD_SHOW_MODE = 0;

    /**
     * Pause card show mode.
     */
    public static final int PAUSE_CARD_SHOW_MODE = 1;

    /**
     * Close confirm card show mode.
     */
    public static final int CLOSE_CONFIRM_CARD_SHOW_MODE = 2;

    /**
     * Exception card show mode. SUPPORT_CARD_SHOW_MODES is a fixed-size Arrays.asList list, so any
     * new mode must also be added to it here, in source.
     */
    public static final int EXCEPTION_CARD_SHOW_MODE = 3;

    /**
     * Card show modes.
     */
    public static final List<Integer> SUPPORT_CARD_SHOW_MODES = Arrays.asList(
            NORMAL_CARD_SHOW_MODE, PAUSE_CARD_SHOW_MODE, CLOSE_CONFIRM_CARD_SHOW_MODE,
            EXCEPTION_CARD_SHOW_MODE);

    /**
     * Draleria intent extra packagename.
     */
    public static final String DRALERIA_INTENT_EXTRA_PACKAGENAME = "packageName";

    /**
     * Capsule card need recycle.
     */
    public static final String CARD_BUNDLE_BACKGROUND_NEED_RECYCLE = "needRecycle";

    /**
     * Capsule card buttons key
     */
    public static final String CARD_BUNDLE_BUTTONS_KEY = "buttons";

    /**
     * Capsule card button bundle text key.
     */
    public static final String CARD_BUTTON_BUNDLE_TEXT_KEY = "text";

    /**
     * Capsule card button bundle style key.
     */
    public static final String CARD_BUTTON_BUNDLE_STYLE_KEY = "style";

    /**
     * Capsule card button bundle action key.
     */
    public static final String CARD_BUNDLE_BUTTON_ACTION_KEY = "action";

    /**
     * Capsule card button bundle index key.
     */
    public static final String CARD_BUTTON_BUNDLE_INDEX_KEY = "index";

    /**
     * Capsule card priority key
     */
    public static final String CARD_BUNDLE_PRIORITY_KEY = "priority";

    /**
     * Capsule card click action key
     */
    public static final String CARD_BUNDLE_DEVICEAI_CARD_CLICK_ACTION_KEY = "cardClickAction";

    /**
     * Capsule card click intent key
     */
    public static final String CARD_BUNDLE_PENDING_INTENT_KEY = "pendingIntent";

    /**
     * Capsule card cardLayout bundle params key.
     */
    public static final String CARD_BUNDLE_PARAMS_KEY = "params";

    /**
     * Capsule card cardLayout bundle packageName key.
     */
    public static final String CARD_BUNDLE_PACKAGENAME_KEY = "packageName";

    /**
     * Capsule card cardLayout bundle layout key.
     */
    public static final String CARD_BUNDLE_LAYOUT_KEY = "cardLayout";

    /**
     * Card bundle mainText.
     */
    public static final String CARD_BUNDLE_MAINTEXT_KEY = "mainText";

    /**
     * Card bundle subText.
     */
    public static final String CARD_BUNDLE_SUBTEXT_KEY = "subText";

    /**
     * Card bundle infoImage.
     */
    public static final String CARD_BUNDLE_INFOIMAGE_KEY = "infoImage";

    /**
     * Card bundle infoImageStyle.
     */
    public static final String CARD_BUNDLE_INFOIMAGESTYLE_KEY = "infoImageStyle";

    /**
     * Bundle key for the card type.
     */
    public static final String CARD_BUNDLE_CARDTYPE_KEY = "cardType";

    /**
     * Bundle key for the card title.
     */
    public static final String CARD_BUNDLE_CARDTITLE_KEY = "cardTitle";

    /**
     * Bundle key for the card icon.
     */
    public static final String CARD_BUNDLE_CARDICON_KEY = "cardIcon";

    /**
     * Bundle key for the card id.
     */
    public static final String CARD_BUNDLE_CARDID_KEY = "cardId";

    /**
     * Card show image style information image.
     */
    public static final int CARD_INFOIMAGE_STYLE_ICON = 1;

    /**
     * Position value 0. RIGHT_POS is 1, so code comparing against these depends on the two values
     * staying distinct.
     */
    public static final int LEFT_POS = 0;

    public static final int RIGHT_POS = 1;

    /**
     * Button action values. Receivers compare these exact strings, so changing a value breaks
     * matching even if the constant name stays the same.
     */
    public static final String BUTTON_ACTION_CANCEL_CLOSE = "ACTION_CANCEL_CLOSE";

    public static final String BUTTON_ACTION_CONFIRM_CLOSE = "ACTION_CONFIRM_CLOSE";

    public static final String BUTTON_ACTION_CLOSE = "ACTION_CLOSE";

    public static final String BUTTON_ACTION_PAUSE = "ACTION_PAUSE";

    public static final String BUTTON_ACTION_CONTINUE = "ACTION_CONTINUE";
}
