/*
 * Gathers recent call-log contacts for a car card and launches phone-related apps. getContactsList
 * checks contacts and call-log permissions, takes up to eight distinct numbers from the newest
 * call records, and gives each one a circular contact photo or a generated avatar. It then stores
 * the item count in the "default_app" preferences on a TaskExecutor thread. getPlaceholderContacts
 * reads that stored count back so a card can show the same number of blank entries before real
 * data arrives, and buildGridData trims a list to four grid items. The dial and open methods hand
 * a number or intent to the voice proxy, the incall UI package or a package's launch intent.
 */
package app.contact;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.OperationCanceledException;
import android.os.RemoteException;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.systemui.notification.msg.sms.Contact;

import app.thread.TaskExecutor;

import app.util3.CommonWrapperUtil;
import app.util3.ComponentUtils2;
import app.util3.DrawableUtil;
import app.util3.DraleRiaLog;

import app.avatar.AvatarUtils;

import cardmodel.AppCardItem;

import notification.data.BitmapItemData;

import proxy.VoiceCapabilityProxy;

import mobile.app.MobileAppUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

/**
 * 联系人相关工具类
 */
public class ContactUtil {
    private static final String TAG = "ContactUtil";

    /**
     * Base contacts URI; getPhotoByNumber appends a contact id to it to open that contact's photo
     * stream.
     */
    private static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;

    /**
     * Package whose launch intent openPrilaviaApp starts.
     */
    private static final String PRILAVIA_PACKAGE_NAME = "com.huawei.prilavia";

    /**
     * Package that openContactApp and openContactAppByNumber pass to
     * MobileAppUtils.startThirdAppIntent.
     */
    private static final String INCALLUI_PACKAGE_NAME = "com.android.incallui";

    /**
     * 拨打电话
     *
     * @param phoneNumber 联系人电话
     */
    public static void dial(String phoneNumber) {
        DraleRiaLog.info(TAG, "dial");
        // A null or empty number is dropped with only a log entry, so the caller gets no failure
        // signal.
        if (TextUtils.isEmpty(phoneNumber)) {
            DraleRiaLog.warn(TAG, "phoneNumber null");
            return;
        }
        // The emergency check result is passed to the proxy together with the number.
        boolean isEmergency = PhoneNumberUtils.isEmergencyNumber(phoneNumber);
        VoiceCapabilityProxy.getInstance().dialNumber(CarApplication.getAppContext(), phoneNumber,
                isEmergency);
    }

    /**
     * Builds the fallback icon for a call-log item that has no contact photo. A Contact made from
     * the item's id, title and subtitle is handed to AvatarUtils, and when no avatar comes back
     * the default ic_avtar drawable is used instead. The chosen drawable is then converted to a
     * Bitmap.
     */
    private static Bitmap buildContactBitmap(Context context, AppCardItem cardItem) {
        Contact contact = new Contact(cardItem.getId(), cardItem.getTitle(),
                cardItem.getSubtitle());
        Optional<Drawable> createAvatar = AvatarUtils.createAvatar(context, contact);
        if (!createAvatar.isPresent()) {
            DraleRiaLog.warn(TAG, "fillContact::letterDrawable is null");
            contact.setPhoto(ContextCompat.getDrawable(context, R.drawable.ic_avtar));
        } else {
            contact.setPhoto(createAvatar.get());
        }
        return DrawableUtil.drawableToBitmap(contact.getPhoto());
    }

    /**
     * Reads the call log newest first (date DESC) and returns one AppCardItem per distinct number,
     * titled with the cached name and subtitled with the number as stored. Numbers are compared
     * with spaces removed, so "123 45" and "12345" count once and the newest row's name wins. On a
     * caught query exception the items gathered so far are still returned.
     */
    private static List<AppCardItem> getCallRecords() {
        List<AppCardItem> contactsList = new ArrayList<>();
        Context context = CarApplication.getAppContext();
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Calls.CONTENT_URI,
                    new String[]{Calls.CACHED_NAME, Calls.NUMBER, Calls.FEATURES}, null, null,
                    "date DESC");
            if (cursor != null && cursor.moveToFirst()) {
                Set<String> contactsPhoneSet = new HashSet<>();
                do {
                    String name = cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
                    long features = cursor.getLong(cursor.getColumnIndex(Calls.FEATURES));
                    // Rows missing either the cached name or the number are skipped; continue
                    // jumps to moveToNext, so the scan goes on.
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phoneNumber)) {
                        continue;
                    }
                    // voip call flag
                    if ((features & 0x40000000L) == 0x40000000L) {
                        // Such rows are logged only; they are neither added nor counted toward the
                        // limit of eight.
                        DraleRiaLog.warn(TAG, "getCallRecords::get voip call record");
                    } else {
                        if (contactsPhoneSet.add(phoneNumber.replace(" ", ""))) {
                            contactsList.add(new AppCardItem(0, name, phoneNumber, null, 0));
                        }
                        // Each successful set add also adds exactly one item, so the list never
                        // exceeds eight entries, which also caps the count later saved for
                        // placeholders.
                        if (contactsPhoneSet.size() >= 8) {
                            break;
                        }
                    }
                } while (cursor.moveToNext());
            } else {
                DraleRiaLog.warn(TAG, "getCallRecords::get cursor failed");
            }
        } catch (OperationCanceledException e) {
            DraleRiaLog.error(TAG, "getCallRecords::OperationCanceledException error");
        } catch (IllegalArgumentException | SQLException e) {
            DraleRiaLog.error(TAG, "getCallRecords::IllegalArgumentException or SQLException error");
        } finally {
            // Closed in finally, so the cursor is released on the normal path and after each
            // caught exception.
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactsList;
    }

    /**
     * 构建联系人列表
     *
     * @param list 联系人列表
     * @return List<BitmapItemData> 支持构建gridCard的联系人列表
     */
    public static List<BitmapItemData> buildGridData(List<AppCardItem> list) {
        // A null list gives an empty list rather than null.
        if (list == null) {
            DraleRiaLog.warn(TAG, "get car grid data failed, data is null");
            return new ArrayList<>();
        }
        // Null items are skipped before counting, so up to four non-null items are kept; for
        // example [a, null, b, c, d, e] yields a, b, c, d, and the loop breaks when e makes count
        // 5.
        int maxCount = 4;
        List<BitmapItemData> dataList = new ArrayList<>(list.size());
        int count = 0;
        for (AppCardItem appCardItem : list) {
            if (appCardItem == null) {
                continue;
            }
            count++;
            if (count > maxCount) {
                break;
            }
            dataList.add(new BitmapItemData(appCardItem.getIcon(), appCardItem.getTitle()));
        }
        return dataList;
    }

    /**
     * 获取最近通话联系人
     *
     * @return 联系人列表
     */
    public static List<AppCardItem> getContactsList() {
        DraleRiaLog.info(TAG, "getContactsList");
        // Both contacts and call-log read permissions are required; without either one an empty
        // list is returned and the saved count is left unchanged.
        if (!CommonWrapperUtil.hasReadContactsPermission()
                || !CommonWrapperUtil.hasReadCallLogPermission()) {
            DraleRiaLog.warn(TAG, "getContactsList::has no permission");
            return new ArrayList<>(0);
        }
        List<AppCardItem> list = getCallRecords();
        for (AppCardItem cardItem : list) {
            // The subtitle holds the phone number that getCallRecords stored, and it is used to
            // look up the contact photo; a found photo is cropped to a circle, otherwise an avatar
            // bitmap is generated.
            String number = cardItem.getSubtitle();
            Bitmap iconBitmap = getPhotoByNumber(number);
            if (iconBitmap == null) {
                cardItem.setIcon(buildContactBitmap(CarApplication.getAppContext(), cardItem));
            } else {
                cardItem.setIcon(DrawableUtil.createCircleBitmap(iconBitmap));
            }
        }
        // The count is stored off the calling thread; because saveContactsCount ignores empty
        // lists, a call with no records keeps the previous count for getPlaceholderContacts.
        TaskExecutor.getInstance().execute(() -> saveContacts(list));
        return list;
    }

    /**
     * Finds the contact that matches a number through the contacts phone filter URI and decodes
     * that contact's photo. Returns null for an empty number, an unavailable provider, no matching
     * row, or a caught query error; when several contacts match, only the first row's contact_id
     * is used.
     */
    private static Bitmap getPhotoByNumber(String number) {
        if (TextUtils.isEmpty(number)) {
            DraleRiaLog.warn(TAG, "getPhotoByNumber::number is null");
            return null;
        }
        Uri uri = Uri.parse("content://com.android.contacts/data/phones/filter/").buildUpon()
                .appendPath(number).build();
        Bitmap bitmap = null;
        Cursor cursor = null;
        ContentProviderClient mContactsProvider = null;
        try {
            mContactsProvider =
                    CarApplication.getAppContext().getContentResolver().acquireUnstableContentProviderClient(
                            uri);
            // Returning here still runs the finally block, which finds nothing to close.
            if (mContactsProvider == null) {
                return null;
            }
            cursor = mContactsProvider.query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
                Uri myContacyUri = ContentUris.withAppendedId(contactsUri, contactId);
                // try-with-resources closes the photo stream; an IOException is logged and leaves
                // bitmap null.
                try (InputStream inputStream =
                        ContactsContract.Contacts.openContactPhotoInputStream(
                                CarApplication.getAppContext().getContentResolver(), myContacyUri)) {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } catch (IOException e) {
                    DraleRiaLog.error(TAG, "getPhotoByNumber::IOException");
                }
            }
        } catch (IllegalArgumentException | SQLException | RemoteException e) {
            DraleRiaLog.error(TAG, "getPhotoByNumber::query failed, get exception.");
        } finally {
            // The provider client and the cursor are both released here on every path, including
            // the early return above.
            if (mContactsProvider != null) {
                mContactsProvider.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return bitmap;
    }

    /**
     * 获取占位联系人数据列表
     *
     * @return 占位联系人数据列表
     */
    public static List<AppCardItem> getPlaceholderContacts() {
        // Reads the count that saveContactsCount writes under the same preferences file and key,
        // and builds that many items with a blank title, no subtitle and the default avatar
        // bitmap. When no count has been saved yet the default of 0 gives an empty list.
        Context context = CarApplication.getAppContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("default_app",
                Context.MODE_PRIVATE);
        int contactCount = sharedPreferences.getInt("draleria_contacts_list_key", 0);
        List<AppCardItem> placeholderContacts = new ArrayList<>();
        for (int i = 0; i < contactCount; i++) {
            AppCardItem placeholderContact = new AppCardItem(0, " ", null,
                    DrawableUtil.drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.ic_avtar)), 0);
            placeholderContacts.add(placeholderContact);
        }
        return placeholderContacts;
    }

    /**
     * 判断是否有通话记录
     *
     * @return 是否有通话记录
     */
    public static boolean hasCallRecord() {
        // Applies the same filters as getCallRecords and returns true at the first row that has a
        // name and a number and is not flagged as VoIP. A log holding only VoIP or unnamed calls
        // gives false, as does any caught query exception.
        Context context = CarApplication.getAppContext();
        ContentResolver contentResolver = context.getContentResolver();
        // try-with-resources closes the cursor, including when true is returned from inside the
        // loop.
        try (Cursor cursor = contentResolver.query(Calls.CONTENT_URI,
                new String[]{Calls.CACHED_NAME, Calls.NUMBER, Calls.FEATURES}, null, null,
                "date DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                Set<String> contactsPhoneSet = new HashSet<>();
                do {
                    String name = cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME));
                    String phoneNumber = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
                    long features = cursor.getLong(cursor.getColumnIndex(Calls.FEATURES));
                    if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phoneNumber)) {
                        DraleRiaLog.warn(TAG, "hasCallRecord::name or phoneNumber is empty");
                        continue;
                    }
                    // voip call flag
                    if ((features & 0x40000000L) == 0x40000000L) {
                        DraleRiaLog.warn(TAG, "hasCallRecord::get voip call record");
                    } else {
                        if (contactsPhoneSet.add(phoneNumber.replace(" ", ""))) {
                            return true;
                        }
                    }
                } while (cursor.moveToNext());
            } else {
                DraleRiaLog.warn(TAG, "hasCallRecord::get cursor failed");
            }
        } catch (OperationCanceledException e) {
            DraleRiaLog.error(TAG, "hasCallRecord::OperationCanceledException error");
        } catch (IllegalArgumentException | SQLException e) {
            DraleRiaLog.error(TAG, "hasCallRecord::IllegalArgumentException or SQLException error");
        }
        return false;
    }

    /**
     * 打开通话记录
     */
    public static void openContactApp() {
        DraleRiaLog.info(TAG, "openContactApp");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The MIME type asks for the list of call records, and the intent is sent to the incall UI
        // package through MobileAppUtils.
        intent.setType("vnd.android.cursor.dir/calls");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MobileAppUtils.startThirdAppIntent(INCALLUI_PACKAGE_NAME, intent);
    }

    /**
     * 按号码打开通话应用
     */
    public static void openContactAppByNumber(String phoneNum) {
        DraleRiaLog.info(TAG, "openContactApp phoneNum");
        Intent intent = new Intent();
        // phoneNum goes into a tel: URI without any check, and the view intent is sent to the same
        // incall UI package.
        intent.setData(Uri.parse("tel:" + phoneNum));
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MobileAppUtils.startThirdAppIntent(INCALLUI_PACKAGE_NAME, intent);
    }

    /**
     * 拉起Meetime应用
     */
    public static void openPrilaviaApp() {
        DraleRiaLog.info(TAG, "openPrilaviaApp");
        Context context = CarApplication.getAppContext();
        // The launch intent comes from PackageManager and is handed as is to
        // ComponentUtils2.startActivitySafely.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(PRILAVIA_PACKAGE_NAME);
        ComponentUtils2.startActivitySafely(context, intent);
    }

    /**
     * Writes the list size under "draleria_contacts_list_key" with apply(), which commits
     * asynchronously; a null or empty list writes nothing.
     */
    private static void saveContactsCount(List<AppCardItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Context context = CarApplication.getAppContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("default_app",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("draleria_contacts_list_key", list.size());
        editor.apply();
    }

    /**
     * Takes a raw List and copies it into a typed ArrayList; saveContactsCount counts that copy.
     */
    private static void saveContacts(List list) {
        List<AppCardItem> temp = new ArrayList<>(list);
        saveContactsCount(temp);
    }
}
