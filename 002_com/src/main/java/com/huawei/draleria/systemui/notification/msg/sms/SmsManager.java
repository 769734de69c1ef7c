/*
 * Turns incoming SMS broadcasts into car notifications through a process-wide singleton. Once
 * RECEIVE_SMS is granted, startMessageListener loads contacts, registers for contact changes,
 * refreshes the country and registers an SmsReceiver for SMS_RECEIVED; releaseManager, reached
 * through destroyInstance, undoes these steps. handleSmsIntent takes the parts of one intent and
 * drops empty senders and those isHwServiceNumber accepts. It then joins the body, resolves the
 * sender to a Contact with an avatar and an optional number mark, and sends a Bundle to
 * CarNotificationManager. mIsInit stops start and release from running twice, while mBaseAddress
 * and mNotificationId give one id to each run of messages from the same sender.
 */
package com.huawei.draleria.systemui.notification.msg.sms;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.huawei.android.telephony.SmsMessageEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.systemui.notification.CarNotificationManager;
import com.huawei.draleria.systemui.notification.msg.sms.transaction.SmsReceiver;

import app.util3.DraleRiaLog;

import java.util.Optional;

import app.avatar.AvatarCache;
import app.avatar.AvatarUtils;

import notify.HwServiceNumberUtils;
import app.notify2.CountryUtil2;
import app.notify2.SmsIntentHelper;
import app.notify2.NumberMarkManager;

/**
 * Acts as the contacts-change listener between startMessageListener and releaseManager; each
 * change clears the cached avatars.
 */
public class SmsManager implements Contact.ContactsChangedListener {
    private static final String TAG = "SmsManager ";

    /**
     * Created lazily and cleared by destroyInstance; both hold the class lock, so a getInstance
     * after destroyInstance builds a fresh, unstarted manager.
     */
    private static SmsManager mInstance;

    /**
     * True from a permitted startMessageListener until releaseManager; it makes a second start a
     * no-op and lets release skip teardown when nothing was started.
     */
    private boolean mIsInit = false;
    /**
     * Sender of the last handled message; it starts empty, so the first non-empty sender always
     * counts as a change.
     */
    private String mBaseAddress = "";
    private SmsReceiver mSmsReceiver;
    /**
     * Advanced before use on each sender change, so the first notification carries 10001.
     */
    private int mNotificationId = 10000;

    private SmsManager() {
    }

    /**
     * 获取SmsManager单例
     *
     * @return SmsManager
     */
    public static synchronized SmsManager getInstance() {
        if (mInstance == null) {
            mInstance = new SmsManager();
        }
        return mInstance;
    }

    /** 销毁实例 */
    public static synchronized void destroyInstance() {
        // Teardown runs before the reference is dropped, so receivers and listeners are
        // unregistered before any new instance can be built.
        if (mInstance != null) {
            mInstance.releaseManager();
        }
        mInstance = null;
    }

    /** 监听短信 */
    public void startMessageListener() {
        Context context = CarApplication.getAppContext();

        boolean hasPermission =
                SmsIntentHelper.hasPermission(context, Manifest.permission.RECEIVE_SMS);
        // Checked before mIsInit, so a start without the permission registers nothing and can be
        // repeated later.
        if (!hasPermission) {
            DraleRiaLog.error(TAG, "startMessageListener has no RECEIVE_SMS permission");
            return;
        }
        if (mIsInit) {
            return;
        }
        DraleRiaLog.info(TAG, "initManager");
        // Set before setup, so any later call returns at the check above.
        mIsInit = true;
        mSmsReceiver = new SmsReceiver();
        Contact.initContacts(context);
        // 联系人信息变化listener
        Contact.registerListener(this);
        // 国家码变化listener
        CountryUtil2.getInstance().refreshCountry();
        // The receiver is registered last, after contacts and the country are ready for lookups.
        registerSmsReceiver(context);
    }

    /**
     * 处理短信的intent
     *
     * @param context context
     * @param intent intent
     */
    public void handleSmsIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        SmsMessage[] messages = SmsIntentHelper.getMessagesFromIntent(context, intent);

        if (messages.length <= 0) {
            // Yikes! Invalid messages, just return!
            DraleRiaLog.warn(TAG, "getSmsInfoFromSmsMessages : Invalid messages");
            return;
        }
        // The sender is read from the first part only; later parts just add body text.
        SmsMessage msg = messages[0];
        if (msg == null) {
            return;
        }
        String phoneNumberString = msg.getOriginatingAddress();
        if (TextUtils.isEmpty(phoneNumberString)) {
            // Yikes! Invalid phone number, just return!
            DraleRiaLog.warn(TAG, "getSmsInfoFromSmsMessages : Empty Phone number");
            return;
        }
        // Senders accepted by isHwServiceNumber are dropped here without a notification. Every
        // other number goes on.
        if (HwServiceNumberUtils.isHwServiceNumber(phoneNumberString)) {
            DraleRiaLog.info(TAG, "hw serve number");
            return;
        }

        String messageBody;
        // A single part uses getMessageBody. Several parts are joined from getDisplayMessageBody
        // in array order, skipping any that isWrappedSmsMessageValid rejects; if every part is
        // rejected, the body is empty.
        if (messages.length == 1) {
            // There is only one part, so grab the body directly.
            messageBody = msg.getMessageBody();
        } else {
            // Build up the body from the parts.
            StringBuilder smsContent = new StringBuilder(200);
            for (SmsMessage message : messages) {
                if (!SmsMessageEx.isWrappedSmsMessageValid(message)) {
                    continue;
                }
                smsContent.append(message.getDisplayMessageBody());
            }
            messageBody = smsContent.toString();
        }

        // 当前popup与上次popup不由同一个联系人触发则id自增
        if (!phoneNumberString.equals(mBaseAddress)) {
            // Example: messages from A, A, then B get ids 10001, 10001, 10002, and a later A gets
            // 10003, since only the last sender is remembered.
            mBaseAddress = phoneNumberString;
            mNotificationId++;
        }

        // The id has already moved on here, so a sender with no contact match still uses up an id
        // even though nothing is shown.
        Optional<Contact> contact = loadContact(context, phoneNumberString);
        if (!contact.isPresent()) {
            return;
        }

        showNotification(context, contact.get(), formatMessageBody(messageBody));
    }

    /**
     * Resolves the number with the current country ISO. Only a failed lookup gives empty: avatar
     * failures fall back to the head-photo resource, and marking is optional.
     */
    private Optional<Contact> loadContact(Context context, String phoneNumber) {
        Contact contact = Contact.findContact(phoneNumber, CountryUtil2.getInstance()
                .getCurrentCountryIso());
        if (contact == null) {
            return Optional.empty();
        }
        // use default letter drawable
        Optional<Drawable> letterDrawable = AvatarUtils.createAvatar(context, contact);
        if (!letterDrawable.isPresent()) {
            DraleRiaLog.warn(TAG, "letterDrawable is null");
        }
        // applyAvatarDrawable receives the letter avatar or null; a null result is replaced by the
        // default head-photo drawable below.
        Drawable avatarDrawable = contact.applyAvatarDrawable(letterDrawable.orElse(null));
        if (avatarDrawable == null) {
            avatarDrawable = context.getResources().getDrawable(R.drawable.notification_ic_headphoto);
            DraleRiaLog.warn(TAG, "contact is null");
        }
        contact.setAvatarDrawable(avatarDrawable);

        // 判断联系人是否可以标记
        if (NumberMarkManager.canMarkContact(contact)) {
            // 设置联系人的标记
            NumberMarkManager.applyNumberMark(contact);
        }
        return Optional.ofNullable(contact);
    }

    /**
     * A null body, which getMessageBody can return, becomes an empty string, so the bundle never
     * carries null content.
     */
    private String formatMessageBody(String messageBody) {
        // 将换页符替换为换行符
        return (messageBody != null) ? messageBody.replace('\f', '\n') : "";
    }

    /**
     * Fills the Bundle that CarNotificationManager reads: id is the per-sender counter and title
     * is the contact's display name. Each icon is added only when its drawable converts to a
     * Bitmap.
     */
    private void showNotification(Context context, Contact contact, String content) {
        Bundle notiBundle = new Bundle();
        notiBundle.putString("packageName", "com.huawei.draleria");
        notiBundle.putString("channelId", "message_information");
        notiBundle.putInt("id", mNotificationId);
        notiBundle.putInt("type", 3);
        notiBundle.putString("title", contact.getDisplayName());
        notiBundle.putString("content", content);

        Optional<Bitmap> largeIcon = AvatarCache.drawableToBitmap(contact.getAvatarDrawable());
        if (largeIcon.isPresent()) {
            notiBundle.putParcelable("large_icon", largeIcon.get());
        }
        Optional<Bitmap> smallIcon = AvatarCache.drawableToBitmap(context.getDrawable(R.drawable.ic_mms));
        if (smallIcon.isPresent()) {
            notiBundle.putParcelable("small_icon", smallIcon.get());
        }
        CarNotificationManager.getInstance().sendNotification(notiBundle);
    }

    @Override
    public void onChanged() {
        AvatarCache.getInstance().clearCache();
    }

    private void releaseManager() {
        // Skipped when never started, so destroyInstance on an unstarted manager touches no
        // receiver or listener.
        if (!mIsInit) {
            return;
        }
        DraleRiaLog.info(TAG, "releaseManager");
        // The receiver goes first, so no new SMS broadcast arrives while contact and country state
        // are torn down.
        unregisterSmsReceiver(CarApplication.getAppContext());
        Contact.unregisterListener(this);
        Contact.clearContacts();
        CountryUtil2.getInstance().unregisterCountryListener();
        CountryUtil2.resetInstance();
        mIsInit = false;
    }

    private void registerSmsReceiver(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        context.registerReceiver(mSmsReceiver, intentFilter);
    }

    private void unregisterSmsReceiver(Context context) {
        // The field is null after a first unregister, so a repeat call does not hand an
        // unregistered receiver to the platform, which would throw.
        if (mSmsReceiver != null) {
            context.unregisterReceiver(mSmsReceiver);
        }
        mSmsReceiver = null;
    }

}
