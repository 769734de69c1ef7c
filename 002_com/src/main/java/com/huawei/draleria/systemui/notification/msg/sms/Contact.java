package com.huawei.draleria.systemui.notification.msg.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 联系人信息：联系人id、名称、号码和头像。按号码查到的联系人缓存起来，通讯录或国家码变化时清空缓存并通知监听者
 */
public class Contact {
    private static final String TAG = "Contact ";

    private static final Map<String, Contact> CONTACTS = new ConcurrentHashMap<>();

    private static final List<ContactsChangedListener> LISTENERS = new CopyOnWriteArrayList<>();

    private static final AtomicInteger CONTACTS_GENERATION = new AtomicInteger();

    private static Context appContext;

    private static ContentObserver contactsObserver;

    private static String countryIso;

    private final long contactId;
    private String name;
    private final String number;
    private Drawable photo;
    private String photoUri;
    private Drawable avatarDrawable;
    private boolean isNumberMarked;

    /**
     * 构造联系人
     *
     * @param contactId 联系人id，不在通讯录中时为0
     * @param name 名称
     * @param number 号码
     */
    public Contact(long contactId, String name, String number) {
        this.contactId = contactId;
        this.name = name;
        this.number = number == null ? "" : number;
    }

    /**
     * 联系人信息变化监听
     */
    public interface ContactsChangedListener {
        /**
         * 联系人信息变化
         */
        void onChanged();
    }

    /**
     * 初始化联系人缓存，开始监听通讯录变化
     *
     * @param context 上下文
     */
    public static synchronized void initContacts(Context context) {
        if (context == null || contactsObserver != null) {
            return;
        }
        appContext = context.getApplicationContext();
        contactsObserver = new ContentObserver(TaskExecutor.getInstance().getBackgroundHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                DraleRiaLog.info(TAG, "contacts changed");
                CONTACTS_GENERATION.incrementAndGet();
                CONTACTS.clear();
                notifyListeners();
            }
        };
        try {
            appContext.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true,
                    contactsObserver);
        } catch (SecurityException e) {
            DraleRiaLog.error(TAG, "no permission to observe contacts");
        }
    }

    /**
     * 清空联系人缓存，停止监听通讯录变化
     */
    public static synchronized void clearContacts() {
        CONTACTS.clear();
        if (appContext != null && contactsObserver != null) {
            appContext.getContentResolver().unregisterContentObserver(contactsObserver);
        }
        contactsObserver = null;
    }

    public static void registerListener(ContactsChangedListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    public static void unregisterListener(ContactsChangedListener listener) {
        LISTENERS.remove(listener);
    }

    private static void notifyListeners() {
        for (ContactsChangedListener listener : LISTENERS) {
            listener.onChanged();
        }
    }

    /**
     * 国家码变化：号码的归一化随之变化，清空缓存并通知监听者
     */
    public static void onCountryChanged() {
        CONTACTS.clear();
        notifyListeners();
    }

    private static String getKey(String number) {
        // The E164 form makes "0755 1234" and "+86 755 1234" one entry once the country is known.
        String e164 = TextUtils.isEmpty(countryIso) ? null : PhoneNumberUtils.formatNumberToE164(number, countryIso);
        return TextUtils.isEmpty(e164) ? PhoneNumberUtils.normalizeNumber(number) : e164;
    }

    /**
     * 按号码查找缓存中的联系人
     *
     * @param number 号码
     * @return 联系人，未缓存时为null
     */
    public static Contact findByNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        return CONTACTS.get(getKey(number));
    }

    /**
     * 按号码查找联系人，先查缓存，再查通讯录。不在通讯录中的号码也得到一个id为0的联系人
     *
     * @param number 号码
     * @param currentCountryIso 当前国家码
     * @return 联系人，号码为空时为null
     */
    public static Contact findContact(String number, String currentCountryIso) {
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        countryIso = currentCountryIso;
        String key = getKey(number);
        Contact contact = CONTACTS.get(key);
        if (contact == null) {
            int generation = CONTACTS_GENERATION.get();
            contact = queryContact(number);
            CONTACTS.put(key, contact);
            if (generation != CONTACTS_GENERATION.get()) {
                CONTACTS.remove(key, contact);
            }
        }
        return contact;
    }

    private static Contact queryContact(String number) {
        Context context = appContext;
        if (context == null) {
            return new Contact(0, null, number);
        }
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        String[] projection = {ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME,
            ContactsContract.PhoneLookup.PHOTO_URI};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                Contact contact = new Contact(cursor.getLong(0), cursor.getString(1), number);
                contact.photoUri = cursor.getString(2);
                return contact;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            DraleRiaLog.error(TAG, "query contact failed");
        }
        return new Contact(0, null, number);
    }

    public long getContactId() {
        return contactId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    /**
     * 显示名：有名称时为名称，否则为号码
     *
     * @return 显示名
     */
    public String getDisplayName() {
        return TextUtils.isEmpty(name) ? number : name;
    }

    public boolean isInContacts() {
        return contactId != 0;
    }

    public boolean isNumberMarked() {
        return isNumberMarked;
    }

    public void setNumberMarked(boolean isNumberMarked) {
        this.isNumberMarked = isNumberMarked;
    }

    public Drawable getPhoto() {
        return photo;
    }

    public void setPhoto(Drawable photo) {
        this.photo = photo;
    }

    public Drawable getAvatarDrawable() {
        return avatarDrawable;
    }

    public void setAvatarDrawable(Drawable avatarDrawable) {
        this.avatarDrawable = avatarDrawable;
    }

    /**
     * 取联系人头像：通讯录中有照片时用照片，否则用传入的默认头像
     *
     * @param defaultDrawable 默认头像
     * @return 头像
     */
    public Drawable applyAvatarDrawable(Drawable defaultDrawable) {
        if (photo == null && !TextUtils.isEmpty(photoUri) && appContext != null) {
            ContentResolver resolver = appContext.getContentResolver();
            try (InputStream stream = resolver.openInputStream(Uri.parse(photoUri))) {
                photo = Drawable.createFromStream(stream, photoUri);
            } catch (IOException | SecurityException e) {
                DraleRiaLog.error(TAG, "load contact photo failed");
            }
        }
        return photo != null ? photo : defaultDrawable;
    }

    /**
     * 联系人信息有变化时更新缓存并通知监听者
     *
     * @param oldContact 缓存中的联系人
     * @param newContact 变化后的联系人
     * @param isEqual 两者是否相同
     */
    public void notifyContactChanged(Contact oldContact, Contact newContact, boolean isEqual) {
        if (oldContact == null || newContact == null || isEqual) {
            return;
        }
        CONTACTS.put(getKey(newContact.getNumber()), newContact);
        notifyListeners();
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Contact)) {
            return false;
        }
        Contact other = (Contact) object;
        return contactId == other.contactId && isNumberMarked == other.isNumberMarked
                && Objects.equals(name, other.name) && Objects.equals(number, other.number);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contactId, name, number, isNumberMarked);
    }
}
