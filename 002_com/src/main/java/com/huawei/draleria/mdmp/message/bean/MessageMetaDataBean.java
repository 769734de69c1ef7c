/*
 * Builds message card metadata either from a car notification (type 1) or from a dialog Bundle
 * (type 2). Both paths set the fixed package and app name constants, an id, the app icon bytes and
 * the texts. Each then fills up to three buttons, and any button with no source stays null. Gson
 * serializes the buttons as "Button1" to "Button3".
 */
package com.huawei.draleria.mdmp.message.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.mdmp.base.BaseMetaDataBean;

import app.notification.NotificationInfo2;
import app.util3.DraleRiaLog;

import bitmap.util.BitmapHelper;

import java.util.Optional;

/**
 * 消息卡片元数据bean
 */
public class MessageMetaDataBean extends BaseMetaDataBean {
    private static final String TAG = ":NotificationMetaDataBean: ";
    private static final String DRALERIA_PKG_NAME = "com.huawei.draleria";
    private static final String DRALERIA_NAME = "HUAWEI DRALERIA";
    @SerializedName("Button1")
    private MessageButtonData mButton1; // 按钮1

    @SerializedName("Button2")
    private MessageButtonData mButton2; // 按钮2

    @SerializedName("Button3")
    private MessageButtonData mButton3; // 按钮3

    /**
     * 将车机通知转换为消息卡片元数据
     *
     * @param context 上下文
     * @param carNotification 消息对象
     * @return Optional<MessageMetaDataBean>
     */
    public static Optional<MessageMetaDataBean> fromCarNotification(Context context, NotificationInfo2 carNotification) {
        // A null notification gives an empty Optional; a non-null one always gives a present
        // Optional.
        if (carNotification == null) {
            DraleRiaLog.warn(TAG, "fromCarNotification: carNotification is null");
            return Optional.empty();
        }

        MessageMetaDataBean notificationMetaDataBean = new MessageMetaDataBean();
        notificationMetaDataBean.mAppPackage = DRALERIA_PKG_NAME;
        notificationMetaDataBean.mId = carNotification.getId();
        notificationMetaDataBean.mType = 1;
        notificationMetaDataBean.mAppName = DRALERIA_NAME;

        // The card icon comes from the bundled drawable, not from the notification; if the bitmap
        // conversion fails, it falls back to an empty byte array.
        Optional<Bitmap> optionalBitmap = BitmapHelper.drawableToBitmap(context.getDrawable(R.drawable.icon));
        notificationMetaDataBean.mAppIcon =
                optionalBitmap.isPresent() ? CommonUtil.bitmapToBytes(optionalBitmap.get()) : new byte[0];

        // 设置图标数据
        notificationMetaDataBean.mInfoImage = notificationMetaDataBean.getImage(context, carNotification);

        notificationMetaDataBean.mMainText = carNotification.getTitle();
        notificationMetaDataBean.mSubText = carNotification.getContent();
        notificationMetaDataBean.mOptText = carNotification.getAnnotatedText();

        // 设置按钮1
        if (MessageButtonData.createButtonData(carNotification.getFirstButton(),
                "emphasize").isPresent()) {
            // Button1 comes from the notification's first button with type "emphasize";
            // createButtonData is empty only when that button is null.
            notificationMetaDataBean.mButton1 = MessageButtonData.createButtonData(
                    carNotification.getFirstButton(), "emphasize").get();
        }

        // 设置按钮2
        if (MessageButtonData.createButtonData(carNotification.getThirdButton(),
                "normal").isPresent()) {
            // Button2 comes from the notification's third button with type "normal".
            notificationMetaDataBean.mButton2 = MessageButtonData.createButtonData(
                    carNotification.getThirdButton(), "normal").get();
        }

        // 设置按钮3
        if (MessageButtonData.createButtonData(carNotification.getSecondButton(),
                "emphasize").isPresent()) {
            // Button3 comes from the notification's second button with type "emphasize".
            notificationMetaDataBean.mButton3 = MessageButtonData.createButtonData(
                    carNotification.getSecondButton(), "emphasize").get();
        }

        return Optional.of(notificationMetaDataBean);
    }

    /**
     * Message map to bean
     *
     * @param bundle bundle
     * @param id id
     * @return MessageMetaDataBean
     */
    public static Optional<MessageMetaDataBean> fromBundle(Bundle bundle, int id) {
        // A null bundle gives an empty Optional; otherwise the result is always present, even when
        // every text key is missing.
        if (bundle == null) {
            DraleRiaLog.warn(TAG, "fromBundle: bundle is null");
            return Optional.empty();
        }

        MessageMetaDataBean notificationMetaDataBean = new MessageMetaDataBean();
        notificationMetaDataBean.mAppPackage = DRALERIA_PKG_NAME;
        notificationMetaDataBean.mId = id;
        notificationMetaDataBean.mType = 2;
        notificationMetaDataBean.mAppName = DRALERIA_NAME;

        // Uses the application instance for the drawable because this path has no Context
        // parameter.
        Optional<Bitmap> optionalBitmap = BitmapHelper.drawableToBitmap(
                CarApplication.getInstance().getDrawable(R.drawable.icon));
        notificationMetaDataBean.mAppIcon =
                optionalBitmap.isPresent() ? CommonUtil.bitmapToBytes(optionalBitmap.get()) : new byte[0];

        // A missing bundle key leaves the text null.
        notificationMetaDataBean.mMainText = bundle.getString("draleria.media.bundle.DIALOG_TITLE");
        notificationMetaDataBean.mSubText = bundle.getString("draleria.media.bundle.DIALOG_CONTENT");

        // 设置按钮1
        String firstButton = bundle.getString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT");
        if (!TextUtils.isEmpty(firstButton)) {
            // The left button text becomes Button1 with type "emphasize"; a null or empty text
            // leaves Button1 null.
            notificationMetaDataBean.mButton1 = new MessageButtonData(firstButton, "emphasize");
        }

        // 设置按钮2
        String thirdButton = bundle.getString("draleria.media.bundle.DIALOG_RIGHT_BUTTON_TEXT");
        if (!TextUtils.isEmpty(thirdButton)) {
            // The right button text becomes Button2 with type "normal".
            notificationMetaDataBean.mButton2 = new MessageButtonData(thirdButton, "normal");
        }

        // 设置按钮3
        String secondButton = bundle.getString("draleria.media.bundle.DIALOG_CHECKBOX_TEXT");
        if (!TextUtils.isEmpty(secondButton)) {
            // The checkbox text becomes Button3 with type "check", a type the notification path
            // never uses.
            notificationMetaDataBean.mButton3 = new MessageButtonData(secondButton, "check");
        }

        return Optional.of(notificationMetaDataBean);
    }

    /**
     * Tries the sources in order: icon bitmap, small icon bitmap, large icon resource, small icon
     * resource. Resource ids count only when they are greater than 0. If nothing is found, the
     * result is an empty array.
     */
    private byte[] getImage(Context context, NotificationInfo2 carNotification) {
        // 依次尝试大图标、小图标及其资源
        if (carNotification.getIcon() != null) {
            return CommonUtil.bitmapToBytes(carNotification.getIcon());
        }

        if (carNotification.getSmallIcon() != null) {
            return CommonUtil.bitmapToBytes(carNotification.getSmallIcon());
        }

        // Reached only when both bitmaps are null; a failed drawable conversion returns an empty
        // array here and does not fall through to the small icon resource.
        if (carNotification.getIcon() == null && carNotification.getLargeIconRes() > 0) {
            Optional<Bitmap> optionalBitmap = BitmapHelper.drawableToBitmap(
                    context.getDrawable(carNotification.getLargeIconRes()));
            return optionalBitmap.isPresent() ? CommonUtil.bitmapToBytes(optionalBitmap.get()) : new byte[0];
        }

        if (carNotification.getSmallIconRes() > 0) {
            Optional<Bitmap> optionalBitmap = BitmapHelper.drawableToBitmap(
                    context.getDrawable(carNotification.getSmallIconRes()));
            return optionalBitmap.isPresent() ? CommonUtil.bitmapToBytes(optionalBitmap.get()) : new byte[0];
        }

        return new byte[0];
    }

    public MessageButtonData getButton1() {
        return mButton1;
    }

    public MessageButtonData getButton2() {
        return mButton2;
    }

    public MessageButtonData getButton3() {
        return mButton3;
    }

    public void setButton1(MessageButtonData button1) {
        this.mButton1 = button1;
    }

    public void setButton2(MessageButtonData button2) {
        this.mButton2 = button2;
    }

    public void setButton3(MessageButtonData button3) {
        this.mButton3 = button3;
    }

    /**
     * 按钮数据
     */
    public static class MessageButtonData {
        @SerializedName("BtnText")
        private String mBtnText;

        @SerializedName("BtnType")
        private String mBtnType;

        public MessageButtonData() {
            // Both fields start null; Gson can also use this constructor.
            this(null, null);
        }

        public MessageButtonData(String btnText, String btnType) {
            this.mBtnText = btnText;
            this.mBtnType = btnType;
        }

        /**
         * Returns empty only when actionButton is null; a null or empty button text is still
         * copied, unlike the empty-text check in fromBundle.
         */
        public static Optional<MessageButtonData> createButtonData(
                NotificationInfo2.ActionButton actionButton, String btnType) {
            if (actionButton == null) {
                return Optional.empty();
            }

            MessageButtonData messageButtonData = new MessageButtonData();
            messageButtonData.setBtnText(actionButton.getText());
            messageButtonData.setBtnType(btnType);

            return Optional.of(messageButtonData);
        }

        public String getBtnText() {
            return mBtnText;
        }

        public String getBtnType() {
            return mBtnType;
        }

        public void setBtnText(String btnText) {
            mBtnText = btnText;
        }

        public void setBtnType(String btnType) {
            mBtnType = btnType;
        }
    }
}
