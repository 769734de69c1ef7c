/*
 * Looks up, for a phone number, a display name held by a contacts content provider, and uses it to
 * relabel a message contact. canMarkContact gates the lookup: the contact must be outside the
 * address book and not yet marked, and isWeLinkSupported must find a fixed package at version code
 * 85 or later. applyNumberMark runs queryNumberMark on the singleton, then writes the name and the
 * marked flag into the contact and notifies against the cached contact for that number.
 * queryLocalName reads a second table, keyed by the number's last ten digits. Each query opens an
 * unstable provider client, closes it and the cursor in finally, and turns every failure into an
 * empty string.
 */
package app.notify2;

import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.DeadObjectException;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.systemui.notification.msg.sms.Contact;

import app.util3.DraleRiaLog;

public final class NumberMarkManager {
    private static final String TAG = "WeLinkManager";
    // W3的专属supplier
    private static final String W3_SUPPLIER = "w3";
    // 最小支持WeLink版本号
    private static final int SUPPORT_WELINK_VERSION = 85;

    /**
     * Application context taken once when the singleton is built; both query methods return an
     * empty string while it is null.
     */
    private Context context;

    private static volatile NumberMarkManager instance;

    private NumberMarkManager() {
        this.context = CarApplication.getAppContext();
    }

    /**
     * Synchronizing the whole method means only one instance is ever created, even when several
     * threads call it first at the same time.
     */
    public static synchronized NumberMarkManager getInstance() {
        if (instance == null) {
            instance = new NumberMarkManager();
        }
        return instance;
    }

    /**
     * 判断是否可以查询号码标记
     *
     * @param contact 联系人
     * @return 是否可以查询号码标记
     */
    public static boolean canMarkContact(Contact contact) {
        if (contact == null) {
            return false;
        }
        // The conditions short-circuit, so the package lookup only runs for a contact that is
        // neither in the address book nor already marked.
        return !contact.isInContacts() && !contact.isNumberMarked()
                && NumberMarkManager.getInstance().isWeLinkSupported();
    }

    /**
     * Returns the marked name for the number only when the provider's first row has a non-empty
     * NAME and the supplier "w3"; otherwise, and on any error, it returns an empty string.
     */
    private String queryNumberMark(String number) {
        if (context == null || number == null) {
            return "";
        }

        Uri.Builder builder = Uri.parse("content://com.android.contacts.app/number_mark").buildUpon();
        // The number goes to the provider as a URI query parameter, not as a selection argument.
        builder.appendQueryParameter("number", number);

        Cursor cursor = null;
        ContentProviderClient contentProviderClient = null;
        Uri uri = builder.build();

        try {
            // An unstable client keeps a crash of the provider process from taking this process
            // down; the crash surfaces instead as a DeadObjectException, which is caught below.
            contentProviderClient = context.getContentResolver()
                    .acquireUnstableContentProviderClient(uri.getAuthority());

            if (contentProviderClient == null) {
                DraleRiaLog.warn(TAG, "get cpClient failed");
                return "";
            }

            cursor = contentProviderClient.query(uri, null, null, null, null, null);
            if (cursor == null) {
                DraleRiaLog.warn(TAG, "get cursor failed");
                return "";
            }

            // Only the first row is read; an empty cursor skips this block and reaches the final
            // empty return.
            if (cursor.moveToFirst()) {
                int nameIdx = cursor.getColumnIndex("NAME");
                int supplierIdx = cursor.getColumnIndex("SUPPLIER");
                // getColumnIndex returns -1 for a missing column, so a provider without either
                // column yields no mark.
                if (nameIdx == -1 || supplierIdx == -1) {
                    return "";
                }

                String name = cursor.getString(nameIdx);
                String supplier = cursor.getString(supplierIdx);

                // Example: NAME "Foo" with SUPPLIER "w3" returns "Foo"; the same name with any
                // other supplier, or a null or empty name, returns "".
                return !TextUtils.isEmpty(name) && "w3".equals(supplier) ? name : "";
            }
        } catch (DeadObjectException e) {
            DraleRiaLog.error(TAG, "DeadObjectException error");
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            DraleRiaLog.error(TAG, "queryAndInsertNumberMarkDb: Exception");
        } catch (RemoteException e) {
            DraleRiaLog.error(TAG, "RemoteException error");
        } finally {
            // The finally block also runs for the early returns inside try, so the client and
            // cursor are closed on every path.
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }

        return "";
    }

    /**
     * 查询联系人是否有号码标记，有标记则修改显示
     *
     * @param contact 联系人
     */
    public static void applyNumberMark(Contact contact) {
        if (contact == null) {
            return;
        }

        String name = NumberMarkManager.getInstance()
                .queryNumberMark(contact.getNumber());

        if (!TextUtils.isEmpty(name)) {
            // The cached contact is fetched before the name and flag are changed, so it still
            // holds the old values when it is compared with the updated contact.
            Contact oldContact = Contact.findByNumber(contact.getNumber());
            contact.setName(name);
            contact.setNumberMarked(true);
            // With no cached contact for the number, the contact is still relabelled but no change
            // notification is sent.
            if (oldContact != null) {
                boolean isEqual = oldContact.equals(contact);
                contact.notifyContactChanged(oldContact, contact, isEqual);
            }
        }
    }

    /**
     * 查询号码对应的目录名
     *
     * @param number 号码
     * @return 目录名
     */
    public String queryLocalName(String number) {
        if (context == null || number == null) {
            return "";
        }

        Uri uri = Uri.parse("content://com.android.contacts.app/number_mark_local");
        // The key shortens the number to its last ten digits, so stored numbers are matched by
        // that suffix.
        PhoneNumberKey phoneNumberKey = new PhoneNumberKey(number);
        String nameString;
        // Values bind to the two '?' placeholders in order: the normalized number, then the
        // supplier.
        String[] selection = {phoneNumberKey.getNumber(), W3_SUPPLIER};
        Cursor cursor = null;
        ContentProviderClient contentProviderClient = null;

        try {
            contentProviderClient = context.getContentResolver()
                    .acquireUnstableContentProviderClient(uri.getAuthority());
            if (contentProviderClient == null) {
                DraleRiaLog.warn(TAG, "get contentProviderClient failed");
                return "";
            }

            cursor = contentProviderClient.query(uri, new String[] {"NAME"},
                    "NUMBER=? and SUPPLIER=?", selection, null);
            if (cursor == null) {
                DraleRiaLog.warn(TAG, "get cursor failed");
                return "";
            }

            // The loop body runs at most once: it either returns a non-empty name or breaks, so
            // only the first row is used.
            while (cursor.moveToFirst() && cursor.getColumnIndex("NAME") != -1) {
                nameString = cursor.getString(cursor.getColumnIndex("NAME"));
                if (!TextUtils.isEmpty(nameString)) {
                    return nameString;
                }

                break;
            }
        } catch (DeadObjectException e) {
            DraleRiaLog.error(TAG, "DeadObjectException error");
        } catch (SQLException | IllegalArgumentException | SecurityException e) {
            DraleRiaLog.error(TAG, "get info Exception");
        } catch (RemoteException e) {
            DraleRiaLog.error(TAG, "RemoteException error");
        } finally {
            if (contentProviderClient != null) {
                contentProviderClient.close();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * 获取是否支持weLink
     *
     * @return 是否支持weLink
     */
    public boolean isWeLinkSupported() {
        // Reads the version code of a fixed package; a missing package or a missing PackageManager
        // both count as unsupported.
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            DraleRiaLog.error(TAG, "getPackageManager Error");
            return false;
        }

        PackageInfo packageInfo;

        try {
            packageInfo =
                    packageManager.getPackageInfo("com.huawei.works", 16384);
        } catch (PackageManager.NameNotFoundException e) {
            DraleRiaLog.error(TAG, "WELINK_PACKAGE NameNotFoundException");
            return false;
        }

        if (packageInfo == null) {
            return false;
        }

        // Example: version code 84 gives false, while 85 or any higher code gives true.
        return packageInfo.versionCode >= SUPPORT_WELINK_VERSION;
    }

    /**
     * 电话号码key
     *
     */
    public static class PhoneNumberKey {
        // 电话号码
        private String number;

        /**
         * Strips separators, then keeps only the last ten characters. Example: "+1 (555) 010-1234"
         * becomes "+15550101234", 12 characters, so the key is "5550101234". A shorter number is
         * kept whole, and null input leaves the key null.
         */
        public PhoneNumberKey(String strNumber) {
            if (strNumber == null) {
                return;
            }

            number = PhoneNumberUtils.stripSeparators(strNumber);
            if (number != null && number.length() >= 10) {
                number = number.substring(number.length() - 10);
            }
        }

        public String getNumber() {
            return this.number;
        }

    }
}
