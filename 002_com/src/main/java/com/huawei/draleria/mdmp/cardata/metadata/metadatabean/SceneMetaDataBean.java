/*
 * Turns an app's card layout Bundle into card data: title, main, sub and optional text, an app
 * icon, an info image, an optional image, one button and a launch Intent. fromBundle builds a new
 * bean and loads images through MapImageGetter, using the car display context or, when that is
 * missing, the application context. Each bitmap is converted to bytes before it is recycled.
 * updateSceneMetaData rebuilds a bean from a new layout and copies only its non-empty values onto
 * the existing bean. Most values live in fields inherited from BaseMetaDataBean, and the Intent
 * and the button's action Bundle are transient, so Gson leaves them out of the JSON.
 */
package com.huawei.draleria.mdmp.cardata.metadata.metadatabean;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.mdmp.base.BaseMetaDataBean;

import app.util3.DraleRiaLog;

import java.util.List;
import java.util.Optional;

import app.map.image.MapImageGetter;

import app.display6.CarDisplayUtils;

import bitmap.util.BitmapHelper;
import app.util3.BundleUtils2;

/**
 * 实况卡片服务类数据
 *
 */
public class SceneMetaDataBean extends BaseMetaDataBean {
    private static final String TAG = ":SceneMetaDataBean: ";

    /**
     * Card type code that switches fromBundle to weather handling, which fills the optional fields
     * with location text and a position icon.
     */
    private static final int TYPE_WEATHER = 2;

    @SerializedName("Button1")
    private SceneMetaDataButton mButton1;

    /**
     * Transient, so it never appears in the serialized JSON. It stays null when the layout has no
     * Intent under "pendingIntent".
     */
    private transient Intent mPendingIntent;

    /**
     * 创建按钮数据
     *
     * @param sceneMetaDataBean 需要设置按钮的数据
     * @param appPackage        应用包名
     * @param cardId            卡片id
     * @param cardLayout        卡片的布局结构
     */
    private void createButtonData(SceneMetaDataBean sceneMetaDataBean, String appPackage, int cardId, Bundle cardLayout) {
        // Reads the "buttons" array. If the array is missing or empty, Button1 is left as it was,
        // which is null for a fresh bean.
        Parcelable[] parcelables = BundleUtils2.getParcelableArray(cardLayout, "buttons");
        if (parcelables == null || parcelables.length == 0 || cardLayout == null) {
            DraleRiaLog.warn(TAG, "button bundle is null");
            return;
        }
        // Falls back to the application context when there is no car display context, so button
        // icons still load.
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        Context contextRes = context.isPresent() ? context.get() : CarApplication.getAppContext();
        MapImageGetter imageGetter = new MapImageGetter(contextRes, appPackage);
        final int size = parcelables.length;
        // Only the first entry that is a Bundle with a non-empty "action" becomes Button1. For
        // example, with [non-Bundle, Bundle with empty action, Bundle with action, another], the
        // third entry is used and the loop stops there.
        for (int i = 0; i < size; i++) {
            Parcelable parcelable = parcelables[i];
            if (!(parcelable instanceof Bundle)) {
                continue;
            }
            Bundle button = (Bundle) parcelable;
            Bundle data = BundleUtils2.getBundleOrEmpty(button, "action");
            if (data.isEmpty()) {
                continue;
            }
            SceneMetaDataButton scenceButton = new SceneMetaDataButton();
            // Writes the card id into the action Bundle taken from the input layout, so the stored
            // action carries the id of its card.
            data.putInt("cardId", cardId);
            scenceButton.setAction(data);
            // The button always gets the fixed type "emphasize". Its text is read with an
            // empty-string default.
            scenceButton.setBtnType("emphasize");
            scenceButton.setBtnText(BundleUtils2.getString(button, "text", ""));
            Bitmap iconImage = imageGetter.getButtonIconImage(button);
            byte[] cardIconBytes = CommonUtil.bitmapToBytes(iconImage);
            scenceButton.setBtnImage(cardIconBytes);
            sceneMetaDataBean.setButton1(scenceButton);
            break;
        }
    }

    /**
     * 从bundle中获取卡片信息
     *
     * @param appPackage 应用包名
     * @param id         卡片id
     * @param type       卡片类型
     * @param layout     卡片的布局结构
     * @return 实况卡片服务类数据
     */
    public static Optional<SceneMetaDataBean> fromBundle(String appPackage, int id, int type, Bundle layout) {
        if (layout == null || TextUtils.isEmpty(appPackage)) {
            DraleRiaLog.warn(TAG, "fromBundle: bundle is null or packageName is empty");
            return Optional.empty();
        }
        // If a nested "cardLayout" Bundle is non-empty, it replaces the outer Bundle for every
        // later read, including the buttons. Otherwise the outer Bundle is read directly.
        Bundle cardData = BundleUtils2.getBundle(layout, "cardLayout");
        if (!BundleUtils2.isEmpty(cardData)) {
            layout = cardData;
        }
        SceneMetaDataBean data = new SceneMetaDataBean();
        data.mAppPackage = appPackage;
        data.mId = id;
        data.mType = type;
        data.mAppName = BundleUtils2.getString(layout, "cardTitle");
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        Context contextRes = context.isPresent() ? context.get() : CarApplication.getAppContext();
        MapImageGetter imageGetter = new MapImageGetter(contextRes, appPackage);
        // The card's own icon comes first. If there is none, the icon of the installed app with
        // the same package is used, and an empty array if neither exists.
        Bitmap bitmap = imageGetter.getCardIcon(layout).orElse(null);
        if (bitmap == null) {
            byte[] bytes = data.getAppIconByPackageName(appPackage);
            data.mAppIcon = bytes;
        } else {
            byte[] bytes = CommonUtil.bitmapToBytes(bitmap);
            data.mAppIcon = bytes;
        }
        // Each bitmap is encoded to bytes before the recycle calls below. Recycling first would
        // leave nothing to encode.
        Bitmap infoImage = imageGetter.getTurnImage(layout);
        byte[] informationBytes = CommonUtil.bitmapToBytes(infoImage);
        data.mInfoImage = informationBytes;
        // Frees both bitmaps once their bytes are stored. recycleBitmap ignores null, so a card
        // without its own icon is handled.
        recycleBitmap(bitmap);
        recycleBitmap(infoImage);
        data.mMainText = BundleUtils2.getString(layout, "mainText");
        data.mSubText = BundleUtils2.getString(layout, "subText");
        data.mOptText = BundleUtils2.getString(layout, "optText");
        // Weather cards replace the optional text with "location", even when optText was set, and
        // add the bundled position drawable as the optional image.
        if (type == TYPE_WEATHER) {
            data.mOptText = BundleUtils2.getString(layout, "location");
            Bitmap weatherBitmap = BitmapFactory.decodeResource(contextRes.getResources(),
                    com.huawei.draleria.R.drawable.position);
            byte[] weatherBytes = CommonUtil.bitmapToBytes(weatherBitmap);
            data.mOptImage = weatherBytes;
            recycleBitmap(weatherBitmap);
        }
        Optional<Parcelable> pendingIntentOpt = BundleUtils2.getParcelable(layout, "pendingIntent");
        if (pendingIntentOpt.isPresent() && pendingIntentOpt.get() instanceof Intent) {
            // The "pendingIntent" entry is expected to be an Intent. Any other Parcelable type
            // is skipped.
            data.mPendingIntent = (Intent) pendingIntentOpt.get();
        }
        // Buttons are built last, from the same and possibly nested layout, and the card id goes
        // into the chosen button's action.
        data.createButtonData(data, appPackage, id, layout);
        return Optional.of(data);
    }

    /**
     * Scans every app from CarDefaultAppManager for the first one with this package. No match, or
     * an icon that cannot be turned into a bitmap, gives an empty array rather than null.
     */
    private byte[] getAppIconByPackageName(String appPackageName) {
        final List<AppInfo> appInfoList = CarDefaultAppManager.getInstance().getAllApps();
        for (AppInfo appInfo : appInfoList) {
            if (!appPackageName.equals(appInfo.getPackageName())) {
                continue;
            }
            Optional<Bitmap> bitmap = BitmapHelper.drawableToBitmap(appInfo.getmIcon());
            if (!bitmap.isPresent()) {
                return new byte[0];
            }
            byte[] iconBytes = CommonUtil.bitmapToBytes(bitmap.get());
            return iconBytes;
        }
        return new byte[0];
    }

    /**
     * Skips null and already-recycled bitmaps, so it can be called on any result from the image
     * loaders.
     */
    private static void recycleBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        bitmap.recycle();
    }

    /**
     * 更新实况卡片数据
     *
     * @param oldInfo    老实况卡片数据
     * @param cardLayout 卡片的布局结构
     * @return 需要设置的数据
     */
    public static Optional<SceneMetaDataBean> updateSceneMetaData(SceneMetaDataBean oldInfo, Bundle cardLayout) {
        // oldInfo must be non-null. Its package, id and type are used to rebuild the bean, so a
        // new layout cannot change them. If the rebuild fails, for example on a null layout,
        // oldInfo is returned unchanged.
        Optional<SceneMetaDataBean> newInfoOptional = SceneMetaDataBean.fromBundle(
                oldInfo.getAppPackage(), oldInfo.getId(), oldInfo.getType(), cardLayout);
        if (!newInfoOptional.isPresent()) {
            return Optional.of(oldInfo);
        }
        SceneMetaDataBean newInfo = newInfoOptional.get();
        // Merge rule: only non-empty values overwrite. For example, a new main text "" and sub
        // text "B" keep the old main text and set the sub text to "B". This path therefore never
        // clears a field.
        if (!TextUtils.isEmpty(newInfo.getAppName())) {
            oldInfo.setAppName(newInfo.getAppName());
        }
        if (!TextUtils.isEmpty(newInfo.getMainText())) {
            oldInfo.setMainText(newInfo.getMainText());
        }
        if (!TextUtils.isEmpty(newInfo.getSubText())) {
            oldInfo.setSubText(newInfo.getSubText());
        }
        if (!TextUtils.isEmpty(newInfo.getOptText())) {
            oldInfo.setOptText(newInfo.getOptText());
        }
        if (newInfo.getAppIcon() != null && newInfo.getAppIcon().length > 0) {
            oldInfo.setAppIcon(newInfo.getAppIcon());
        }
        if (newInfo.getInfoImage() != null && newInfo.getInfoImage().length > 0) {
            oldInfo.setInfoImage(newInfo.getInfoImage());
        }
        if (newInfo.getOptImage() != null && newInfo.getOptImage().length > 0) {
            oldInfo.setOptImage(newInfo.getOptImage());
        }
        if (newInfo.getButton1() != null) {
            oldInfo.setButton1(newInfo.getButton1());
        }
        if (newInfo.getPendingIntent() != null) {
            oldInfo.setPendingIntent(newInfo.getPendingIntent());
        }
        // Returns the same oldInfo object, now changed. The rebuilt bean serves only as the source
        // of values.
        return Optional.of(oldInfo);
    }

    /**
     * SceneMetaDataBean按钮信息
     *
     */
    public static class SceneMetaDataButton {
        @SerializedName("BtnImage")
        private byte[] mBtnImage;

        @SerializedName("BtnText")
        private String mBtnText;

        @SerializedName("BtnType")
        private String mBtnType;

        /**
         * Transient, so the action Bundle, with the cardId added to it, stays out of the JSON.
         * Only the image, text and type of the button are serialized.
         */
        private transient Bundle mAction;

        /**
         * 获取动作
         *
         * @return 动作
         */
        public Bundle getAction() {
            return mAction;
        }

        /**
         * 获取按钮图片
         *
         * @return 按钮图片
         */
        public byte[] getBtnImage() {
            return mBtnImage;
        }

        /**
         * 获取按钮文字
         *
         * @return 按钮文字
         */
        public String getBtnText() {
            return mBtnText;
        }

        /**
         * 获取按钮类型
         *
         * @return 按钮类型
         */
        public String getBtnType() {
            return mBtnType;
        }

        /**
         * 设置按钮动作
         *
         * @param action 按钮动作
         */
        public void setAction(Bundle action) {
            mAction = action;
        }

        /**
         * 设置按钮图片
         *
         * @param btnImage 按钮图片
         */
        public void setBtnImage(byte[] btnImage) {
            mBtnImage = btnImage;
        }

        /**
         * 设置按钮文字
         *
         * @param btnText 按钮文字
         */
        public void setBtnText(String btnText) {
            mBtnText = btnText;
        }

        /**
         * 设置按钮类型
         *
         * @param btnType 按钮类型
         */
        public void setBtnType(String btnType) {
            mBtnType = btnType;
        }
    }

    public SceneMetaDataButton getButton1() {
        return mButton1;
    }

    /**
     * Null when the layout's "pendingIntent" entry was missing or was not an Intent.
     */
    public Intent getPendingIntent() {
        return mPendingIntent;
    }

    /**
     * 实况卡片设置button
     *
     * @param button1 button1
     */
    public void setButton1(SceneMetaDataButton button1) {
        mButton1 = button1;
    }

    /**
     * 实况卡片设置意图
     *
     * @param pendingIntent 意图
     */
    public void setPendingIntent(Intent pendingIntent) {
        mPendingIntent = pendingIntent;
    }
}
