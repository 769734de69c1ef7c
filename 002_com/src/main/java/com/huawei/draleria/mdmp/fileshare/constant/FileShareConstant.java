/*
 * Holds the integer codes and string keys shared by the file-share and wallpaper-sync code:
 * notification channel IDs and notification IDs, transfer limits, running states, broadcast
 * actions, message action codes for each transfer direction, file type codes, error codes, dialog
 * modes, business types and bundle keys. Most action codes are chained with +1 from a base value,
 * so the declaration order fixes the numbers, and inserting a constant inside a chain shifts every
 * code after it. The class only holds constants and cannot be instantiated.
 */
package com.huawei.draleria.mdmp.fileshare.constant;

/**
 * file share const
 */
public class FileShareConstant {
    public static final String SHOW_CHANNEL_ID = "ConnectNotificationManager.show";

    public static final String TRANSFER_CHANNEL_ID = "ConnectNotificationManager.transfer";

    /**
     * max transfer count
     */
    public static final int MAX_TRANS_COUNT = 20;

    /**
     * max transfer file size 10G bytes
     */
    public static final long MAX_TRANS_SIZE = 10737418240L;

    /**
     * Separate IDs for each direction, so a car-to-phone and a phone-to-car notification can be
     * shown or replaced independently.
     */
    public static final int NOTIFICATION_CAR_TO_PHONE = 1001;

    public static final int NOTIFICATION_PHONE_TO_CAR = 1002;

    /**
     * share key
     */
    public static final String DRALERIA_FILE_SHARE_TYPE_MAP_KEY = "FileShareTypeMap";

    /**
     * file share channel exception
     */
    public static final int FILE_SHARE_CHANNEL_EXCEPTION = 400;

    /**
     * Running states: 0 idle, 1 receiving, 2 sending.
     */
    public static final int FILE_SHARE_RUNNING_STATUS_IDLE = 0;

    public static final int FILE_SHARE_RUNNING_STATUS_RECEIVING = 1;

    public static final int FILE_SHARE_RUNNING_STATUS_SENDING = 2;

    /**
     * broadcast action to open the gallery
     */
    public static final String ACTION_GOTO_GALLERY = "com.huawei.draleria.GOTO_GALLERY";

    /**
     * Action strings sit beside ACTION_GOTO_GALLERY and use the same package prefix.
     */
    public static final String ACTION_CANCEL_TRANS = "com.huawei.draleria.CANCEL_TRANS";

    /**
     * car request phone
     */
    public static final int ACTION_CAR_SEND_FILE_REQUEST = 201;

    /**
     * accept car request
     */
    public static final int ACTION_CAR_TO_PHONE_REQUEST_ACCEPT = ACTION_CAR_SEND_FILE_REQUEST + 1;

    /**
     * reject car because of low storage
     */
    public static final int ACTION_CAR_TO_PHONE_LOW_STORAGE_REJECT = ACTION_CAR_TO_PHONE_REQUEST_ACCEPT + 1;

    /**
     * reject car because of user reject
     */
    public static final int ACTION_CAR_TO_PHONE_USER_REJECT = ACTION_CAR_TO_PHONE_LOW_STORAGE_REJECT + 1;

    /**
     * car request time out
     */
    public static final int ACTION_CAR_REQUEST_TIME_OUT = ACTION_CAR_TO_PHONE_USER_REJECT + 1;

    /**
     * car start transfer
     */
    public static final int ACTION_CAR_SEND_START = ACTION_CAR_REQUEST_TIME_OUT + 1;

    /**
     * The car-side chain starts at 201, giving request 201, accept 202, low storage 203, user
     * reject 204, time out 205, send start 206, this cancel 207 and cancel receive 208; success
     * restarts at 211 and failure is 212, so 209 and 210 are unused.
     */
    public static final int ACTION_CAR_SEND_CANCEL = ACTION_CAR_SEND_START + 1;

    public static final int ACTION_CAR_TO_PHONE_CANCEL_RECEIVE = ACTION_CAR_SEND_CANCEL + 1;

    /**
     * car request phone reply success
     */
    public static final int ACTION_CAR_SEND_FILE_SUCCESS = 211;

    /**
     * car request phone reply failure
     */
    public static final int ACTION_CAR_TO_PHONE_FAILURE = ACTION_CAR_SEND_FILE_SUCCESS + 1;

    /**
     * phone request car
     */
    public static final int ACTION_PHONE_SEND_FILE_REQUEST = 101;

    /**
     * accept Phone request
     */
    public static final int ACTION_PHONE_TO_CAR_REQUEST_ACCEPT = ACTION_PHONE_SEND_FILE_REQUEST + 1;

    /**
     * reject phone because of low storage
     */
    public static final int ACTION_PHONE_TO_CAR_REQUEST_LOW_STORAGE_REJECT =
            ACTION_PHONE_TO_CAR_REQUEST_ACCEPT + 1;

    /**
     * reject Phone because of user reject
     */
    public static final int ACTION_PHONE_TO_CAR_REQUEST_USER_REJECT =
            ACTION_PHONE_TO_CAR_REQUEST_LOW_STORAGE_REJECT + 1;

    /**
     * request time out
     */
    public static final int ACTION_PHONE_REQUEST_TIME_OUT = ACTION_PHONE_TO_CAR_REQUEST_USER_REJECT + 1;

    /**
     * phone start transfer
     */
    public static final int ACTION_PHONE_SEND_START = ACTION_PHONE_REQUEST_TIME_OUT + 1;

    /**
     * The phone-side chain mirrors the car side from 101: request 101, accept 102, low storage
     * 103, user reject 104, time out 105, send start 106, this cancel 107 and cancel receive 108,
     * then success 111 and failure 112.
     */
    public static final int ACTION_PHONE_SEND_CANCEL = ACTION_PHONE_SEND_START + 1;

    public static final int ACTION_PHONE_TO_CAR_CANCEL_RECEIVE = ACTION_PHONE_SEND_CANCEL + 1;

    /**
     * phone request car reply success
     */
    public static final int ACTION_PHONE_SEND_FILE_SUCCESS = 111;

    /**
     * phone request car reply failure
     */
    public static final int ACTION_PHONE_TO_CAR_FAILURE = ACTION_PHONE_SEND_FILE_SUCCESS + 1;

    /**
     * FileInfoBean.generateFromFile stores these: -1 when the file is neither image nor video, 0
     * for pictures and 1 for videos.
     */
    public static final int SEND_FILE_INVALID_TYPE = -1;

    public static final int SEND_FILE_PIC_TYPE = 0;

    public static final int SEND_FILE_VIDEO_TYPE = 1;

    /**
     * Error codes run 400 to 403; 400 is also the value of FILE_SHARE_CHANNEL_EXCEPTION, so the
     * two share one integer.
     */
    public static final int ERROR_CODE_OK = 400;

    public static final int ERROR_CODE_INVALID_DATA = 401;

    public static final int ERROR_CODE_BUSY = 402;

    public static final int ERROR_CODE_INVALID_SIZE = 403;

    /**
     * Dialog modes take 0 to 7, with 0 meaning no dialog state.
     */
    public static final int DIALOG_MODE_IDLE = 0;

    public static final int DIALOG_MODE_CAR_REQUEST = 1;

    public static final int DIALOG_MODE_RECEIVING = 2;

    public static final int DIALOG_MODE_CAR_CANCEL_SEND = 3;

    public static final int DIALOG_MODE_SEND_REQUEST = 4;

    public static final int DIALOG_MODE_SENDING = 5;

    public static final int DIALOG_MODE_CAR_REJECT = 6;

    public static final int DIALOG_MODE_CAR_CANCEL_RECEIVE = 7;

    /**
     * Business types 1 and 2 separate file sharing from wallpaper sync.
     */
    public static final int BUSINESS_TYPE_FILE_SHARE = 1;

    public static final int BUSINESS_TYPE_WALLPAPER_SYNC = 2;

    /**
     * 113 follows the phone success and failure codes 111 and 112, and its accept code below
     * becomes 114.
     */
    public static final int ACTION_SEND_WALLPAPERS_REQUEST = 113;

    /**
     * wallpapers request accept
     */
    public static final int ACTION_WALLPAPERS_REQUEST_ACCEPT = ACTION_SEND_WALLPAPERS_REQUEST + 1;

    /**
     * Wallpaper chain from 501: check 501, sync request 502, apply success 503, apply failure 504.
     */
    public static final int ACTION_PHONE_REQUEST_CHECK_WALLPAPER = 501;

    public static final int ACTION_CAR_REQUEST_SYNC_WALLPAPER = ACTION_PHONE_REQUEST_CHECK_WALLPAPER + 1;

    public static final int ACTION_PHONE_APPLY_WALLPAPER_SUCCESS = ACTION_CAR_REQUEST_SYNC_WALLPAPER + 1;

    public static final int ACTION_PHONE_APPLY_WALLPAPER_FAILURE = ACTION_PHONE_APPLY_WALLPAPER_SUCCESS + 1;

    /**
     * String keys under which transfer status and dialog mode are stored.
     */
    public static final String KEY_TRANSFER_STATUS = "transfer_status";

    public static final String KEY_DIALOG_MODE = "dialogMode";

    public static final int PERCENTAGE = 100;

    /**
     * The private constructor stops instantiation, since the class only holds static values.
     */
    private FileShareConstant() {}
}
