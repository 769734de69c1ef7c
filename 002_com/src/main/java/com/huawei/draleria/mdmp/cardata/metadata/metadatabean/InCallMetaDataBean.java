/*
 * Holds the state of one phone call as read from a Bundle, and exposes it read-only with Gson
 * names for the outgoing JSON. Instances come from fromBundle, which fills every field from
 * snake_case Bundle keys; the @SerializedName values give the PascalCase keys used when the object
 * is serialized. Int constants define the codes for call app, direction, status and release cause,
 * and the source-retained IntDef annotations group them for lint only. There are no setters, so a
 * bean is never changed after fromBundle returns it.
 */
package com.huawei.draleria.mdmp.cardata.metadata.metadatabean;

import android.os.Bundle;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;


import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Optional;
import app.util3.BundleUtils2;

/**
 * Carlife电话类数据
 *
 */
public class InCallMetaDataBean {
    /**
     * 电话所属应用类型：未知
     */
    public static final int CALL_APP_UNKNOWN = 0;

    /**
     * 电话所属应用类型：电话
     */
    public static final int CALL_APP_TELEPHONY = 1;

    /**
     * 电话所属应用类型：HiCall
     */
    public static final int CALL_APP_HICALL = 2;

    /**
     * 电话方向未知
     */
    public static final int DIRECTION_UNKNOWN = 0;

    /**
     * 电话是去电
     */
    public static final int DIRECTION_OUTGOING = 1;

    /**
     * 电话是来电
     */
    public static final int DIRECTION_INCOMING = 2;

    /**
     * 电话状态：空闲
     */
    public static final int CALL_STATUS_IDLE = 0;

    /**
     * 电话状态：接通
     */
    public static final int CALL_STATUS_ACTIVE = 1;

    /**
     * 电话状态：保留
     */
    public static final int CALL_STATUS_HOLDING = 2;

    /**
     * 电话状态：拨号
     */
    public static final int CALL_STATUS_DIALING = 3;

    /**
     * 电话状态：呼叫
     */
    public static final int CALL_STATUS_ALERTING = 4;

    /**
     * 电话状态：呼入
     */
    public static final int CALL_STATUS_INCOMING = 5;

    /**
     * 电话状态：等待
     */
    public static final int CALL_STATUS_WAITING = 6;

    /**
     * 电话状态：断开
     */
    public static final int CALL_STATUS_DISCONNECTED = 7;

    /**
     * 电话状态：断开连接
     */
    public static final int CALL_STATUS_DICONNECTING = 8;

    /**
     * 通话结束原因：主动终止电话
     */
    public static final int RELEASE_CAUSE_CALL_END = 0;

    /**
     * 通话结束原因：对方拒听电话
     */
    public static final int RELEASE_CAUSE_CALL_DECLINE = 1;

    /**
     * 通话结束原因：电话呼出失败
     */
    public static final int RELEASE_CAUSE_CALL_FAIL = 2;

    /**
     * 通话结束原因：未知
     */
    public static final int RELEASE_CAUSE_UNKNOWN = -1;

    /**
     * Bundle input keys. Each one is read once in fromBundle, together with the default for its
     * field, and differs from the JSON name on that field.
     */
    private static final String CALL_APP_KEY = "call_app";

    private static final String RELEASE_CAUSE_KEY = "release_cause";

    /**
     * 未知数据
     */
    private static final int UNINVALIDE_DATA = -1;

    private static final String CALL_ID_KEY = "call_id";

    private static final String CALL_START_TIME_STAMP_KEY = "call_start_time_stamp";

    private static final String CALL_STATUS_KEY = "calling_status";

    private static final String DIRECTION_KEY = "direction";

    private static final String REMOTE_PHONE_NUM_KEY = "remote_num";

    private static final String CONTACT_NAME_KEY = "contact_name";

    private static final String NUM_MARK_TYPE_KEY = "num_mark_type";

    /**
     * 电话所属应用类型
     *
     */
    @IntDef({CALL_APP_HICALL, CALL_APP_TELEPHONY, CALL_APP_UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CallApp {
    }

    /**
     * 电话方向状态
     *
     */
    @IntDef({DIRECTION_OUTGOING, DIRECTION_INCOMING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface InCallDirection {
    }

    /**
     * 电话结束方式
     *
     */
    @IntDef({RELEASE_CAUSE_CALL_END, RELEASE_CAUSE_CALL_DECLINE, RELEASE_CAUSE_CALL_FAIL, RELEASE_CAUSE_UNKNOWN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReleaseCause {
    }

    /**
     * Has no initializer. fromBundle always assigns it and passes an empty-string default.
     */
    @SerializedName("CallID")
    private String mCallId;

    /**
     * Source retention means the compiled class drops this annotation, so nothing checks status
     * values at runtime and any int passes through unchanged.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            CALL_STATUS_IDLE,
            CALL_STATUS_ACTIVE,
            CALL_STATUS_HOLDING,
            CALL_STATUS_DIALING,
            CALL_STATUS_ALERTING,
            CALL_STATUS_INCOMING,
            CALL_STATUS_WAITING,
            CALL_STATUS_DISCONNECTED,
            CALL_STATUS_DICONNECTING})
    public @interface CallStatus {
    }

    /**
     * Starts at 0 (unknown). The InCallDirection annotation lists only the outgoing and incoming
     * codes, so 0 is the value left when fromBundle reads no other value.
     */
    @SerializedName("Direction")
    private int mDirection = DIRECTION_UNKNOWN;

    @SerializedName("Status")
    private int mCallStatus = CALL_STATUS_IDLE;

    @SerializedName("ContactName")
    private String mContactName;

    @SerializedName("RemoteNumber")
    private String mRemotePhoneNumber;

    /**
     * -1 marks that there is no start time. fromBundle passes the same -1 as its default, so a
     * fresh bean and a bean with no timestamp agree.
     */
    @SerializedName("CallStartTimestamp")
    private long mCallStartTimestamp = UNINVALIDE_DATA;

    @SerializedName("CallApp")
    private int mCallApp = CALL_APP_UNKNOWN;

    @SerializedName("NumberMarktype")
    private String mNumberMarkType;

    @SerializedName("ReleaseCause")
    private int mReleaseCause = RELEASE_CAUSE_UNKNOWN;

    /**
     * Private, so code outside the class gets instances only from fromBundle. That method sets all
     * nine fields: string fields default to empty strings rather than null, and the int and
     * timestamp fields default to their initializer values.
     */
    private InCallMetaDataBean() {
    }

    /**
     * 从bundle获取inCallMetaDataBean
     *
     * @param bundle bundle
     * @return inCallMetaDataBean
     */
    @Nullable
    public static Optional<InCallMetaDataBean> fromBundle(Bundle bundle) {
        // A null Bundle gives an empty Optional, not a bean full of defaults, so callers can tell
        // missing data from an idle call.
        if (bundle == null) {
            return Optional.empty();
        }
        // Example: a Bundle holding only calling_status=5 gives status 5 (incoming), direction 0,
        // app 0, release cause -1 and timestamp -1, with empty strings for id, name, number and
        // mark type.
        InCallMetaDataBean inCallMetaDataBean = new InCallMetaDataBean();
        inCallMetaDataBean.mContactName = BundleUtils2.getString(bundle, CONTACT_NAME_KEY, "");
        inCallMetaDataBean.mRemotePhoneNumber = BundleUtils2.getString(bundle, REMOTE_PHONE_NUM_KEY, "");
        inCallMetaDataBean.mDirection = BundleUtils2.getInt(bundle, DIRECTION_KEY, DIRECTION_UNKNOWN);
        inCallMetaDataBean.mCallStatus = BundleUtils2.getInt(bundle, CALL_STATUS_KEY, CALL_STATUS_IDLE);
        inCallMetaDataBean.mCallStartTimestamp = BundleUtils2.getLong(bundle, CALL_START_TIME_STAMP_KEY, -1L);
        inCallMetaDataBean.mCallId = BundleUtils2.getString(bundle, CALL_ID_KEY, "");
        inCallMetaDataBean.mCallApp = BundleUtils2.getInt(bundle, CALL_APP_KEY, CALL_APP_UNKNOWN);
        inCallMetaDataBean.mNumberMarkType = BundleUtils2.getString(bundle, NUM_MARK_TYPE_KEY, "");
        inCallMetaDataBean.mReleaseCause = BundleUtils2.getInt(bundle, RELEASE_CAUSE_KEY, RELEASE_CAUSE_UNKNOWN);
        return Optional.ofNullable(inCallMetaDataBean);
    }

    /**
     * 获取电话所属应用类型
     *
     * @return 电话所属应用类型
     */
    public int getCallApp() {
        return mCallApp;
    }

    /**
     * 获取通话ID
     *
     * @return 通话ID
     */
    public String getCallId() {
        return mCallId;
    }

    /**
     * 获取通话开始时间戳
     *
     * @return 通话开始时间戳
     */
    public long getCallStartTimestamp() {
        return mCallStartTimestamp;
    }

    /**
     * 获取当前通话状态
     *
     * @return 当前通话状态
     */
    public int getCallStatus() {
        return mCallStatus;
    }

    /**
     * 获取联系人名字
     *
     * @return 联系人名字
     */
    public String getContactName() {
        return mContactName;
    }

    /**
     * 获取通话方向
     *
     * @return 通话方向
     */
    public int getDirection() {
        return mDirection;
    }

    /**
     * 获取号码标记类型
     *
     * @return 号码标记类型
     */
    public String getNumberMarkType() {
        return mNumberMarkType;
    }

    /**
     * 获取通话结束原因关键字
     *
     * @return 通话结束原因
     */
    public int getReleaseCause() {
        // Returns -1 (unknown) unless the Bundle held release_cause. The values 0, 1 and 2 mean
        // the call was ended, declined or failed.
        return mReleaseCause;
    }

    /**
     * 获取对方号码信息
     *
     * @return 对方号码信息
     */
    public String getRemotePhoneNumber() {
        return mRemotePhoneNumber;
    }
}
