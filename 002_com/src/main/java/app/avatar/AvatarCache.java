/*
 * Loads contact or profile photos from the contacts provider, crops them into circular drawables
 * and keeps them in a small in-memory LRU cache keyed by contact id. It also supplies avatar
 * colors and generic circle-drawing helpers. getAvatar filters ids, and loadAvatar checks the
 * cache. loadAvatarData reads the raw bytes through openPhotoStream, then decodeAvatarDrawable
 * decodes them, stores the result through updateCache and returns it. The cache and the set of
 * loaded ids belong to the single instance and share one lock, while getAvatarColor lazily fills
 * the static default color and palette that colorForKey and getDefaultColor read.
 */
package app.avatar;

import android.content.ContentUris;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.LruCache;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.systemui.notification.msg.sms.Contact;

import app.notify2.MessageUtils;
import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

/**
 * 联系人头像缓存
 *
 */
public class AvatarCache {
    private static final String TAG = "AvatarCache ";

    /**
     * LruCache is built without an overridden sizeOf, so it counts entries: at most 20 avatars
     * stay cached before the least recently used one is evicted.
     */
    private static final int CACHE_SIZE = 20;

    /**
     * Read buffer for photo streams, so loadAvatarData pulls at most 5120 bytes per read call.
     */
    private static final int DOWNLOAD_BUFFER_SIZE = 5 * 1024;

    /**
     * getAvatar uses this as the id threshold: non-profile requests with an id of this value or
     * lower get the placeholder.
     */
    private static final int PLACEHOLDER_IMAGE_DIMENSION = 0;

    /**
     * Shared zero-length sentinel. decodeAvatarDrawable tests for it by reference, so only this
     * exact instance counts as no data.
     */
    private static byte[] EMPTY_BYTES = new byte[0];

    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static AvatarCache instance = new AvatarCache();

    /**
     * Read lazily by getAvatarColor, where 0 means not yet read. colorForKey and getDefaultColor
     * fall back to it.
     */
    private static volatile int defaultColor = 0;

    /**
     * Palette read once by getAvatarColor and shared by all callers. While it is null, colorForKey
     * and getDefaultColor return defaultColor.
     */
    private static volatile TypedArray colorArray = null;

    /**
     * Guards both loadedIds and cache; every read or write of either one goes through it.
     */
    private final Object lock = new Object();

    /**
     * Ids decoded or refreshed since the last clearData. A cached entry whose id is missing here
     * has its bytes read again instead of trusted.
     */
    private Set<Long> loadedIds = new HashSet<>(4);

    private LruCache<Long, CacheEntry> cache = new LruCache<>(CACHE_SIZE);

    private AvatarCache() {
    }

    /**
     * Marks the id as loaded even when the entry is null. A null entry removes the id from the
     * cache, so the next loadAvatar starts from a fresh entry and reads the photo again.
     */
    private void updateCache(long iId, CacheEntry iCacheEntry) {
        synchronized (lock) {
            loadedIds.add(iId);
            if (iCacheEntry != null) {
                cache.put(iId, iCacheEntry);
            } else {
                cache.remove(iId);
            }
        }
    }

    private static int getColorForContact(Contact iContact) {
        return colorForKey(getContactKey(iContact));
    }

    /**
     * Get ContactKey for color map
     *
     * @param iContact Contact
     * @return String
     */
    public static String getContactKey(Contact iContact) {
        long id = iContact != null ? iContact.getContactId() : 0;
        String displayName;
        // A contact without an id is keyed by the last three characters of its number, e.g.
        // "13812345678" gives "678", and numbers of three characters or fewer are used whole. A
        // null contact gives "" in full mode and "0" otherwise, and any other contact gives its
        // decimal id.
        if (id == 0 && iContact != null) {
            displayName = iContact.getNumber();
            int length = displayName.length();
            if (length > 3) {
                displayName = displayName.substring(length - 3);
            }
        } else if (MessageUtils.isFullMode() && id == 0) {
            displayName = "";
        } else {
            displayName = String.valueOf(id);
        }
        return displayName;
    }

    /**
     * Profile photos go through the platform helper on the profile URI. Other contacts open the
     * "photo" sub-path of the contact URI as an asset file descriptor. Read, permission and
     * database errors are logged and give null, and the caller closes the stream it gets.
     */
    private InputStream openPhotoStream(boolean iIsProfile, Uri iUri) {
        Context context = CarApplication.getAppContext();
        InputStream stream = null;
        if (iIsProfile) {
            stream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), iUri);
        } else {
            Uri uri = Uri.withAppendedPath(iUri, "photo");
            if (context.getContentResolver() == null) {
                return null;
            }
            try {
                AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                if (afd != null) {
                    stream = afd.createInputStream();
                }
            } catch (IOException | SecurityException | SQLiteException e) {
                DraleRiaLog.error(TAG, "get error in getInputStream");
            }
        }
        return stream;
    }

    private static int getDefaultColor() {
        // Full mode uses a themed resource color. Otherwise it takes the first palette color,
        // falling back to defaultColor when the palette is missing or empty.
        if (MessageUtils.isFullMode()) {
            return CarApplication.getInstance().getApplicationContext().getResources().getColor(R.color.hidisplay_message_default_color,
                    MessageUtils.getThemeContext().getTheme());
        }
        if (colorArray != null && colorArray.length() > 0) {
            return colorArray.getColor(0, defaultColor);
        }
        return defaultColor;
    }

    private Drawable loadAvatar(boolean iFromProfile, long iId, Drawable iPlaceholder) {

        byte[] data = null;
        CacheEntry cacheEntry;
        // Cached bytes are trusted only when the id is also in loadedIds. After clearData the
        // existing entry is kept, but its bytes are read again so they can be compared below.
        synchronized (lock) {
            cacheEntry = cache.get(iId);
            if (cacheEntry == null) {
                cacheEntry = new CacheEntry();
            } else if (CacheEntry.getData(cacheEntry) != null && loadedIds.contains(iId)) {
                DraleRiaLog.debug(TAG, "avatar data is valid. use existing:" + iId);
                data = CacheEntry.getData(cacheEntry);
            } else {
                DraleRiaLog.warn(TAG, "avatar data is invalid");
            }
        }

        // A read that yields nothing becomes the EMPTY_BYTES sentinel, which decodeAvatarDrawable
        // treats as no photo.
        if (data == null) {
            data = loadAvatarData(iFromProfile, iId);

            if (data == null) {
                data = EMPTY_BYTES;
                DraleRiaLog.warn(TAG, "can't get avatar data set to empty ");
            }
        }

        // Set the data and decode to a bitmap
        if (Arrays.equals(data, CacheEntry.getData(cacheEntry))) {
            // Unchanged bytes reuse the drawable already decoded, with no second decode. A new
            // entry has null data, so Arrays.equals is false for it and it takes the else branch.
            if (CacheEntry.getDrawable(cacheEntry) != null) {
                return CacheEntry.getDrawable(cacheEntry);
            }
        } else {
            // New or changed bytes replace the entry's data before decoding; an entry that came
            // from the cache is updated in place.
            CacheEntry.setData(cacheEntry, data);
        }
        Optional<Drawable> iDrawable = decodeAvatarDrawable(iId, data, cacheEntry);
        if (iDrawable.isPresent()) {
            return iDrawable.get();
        }

        // Reached when there is no display context or the bytes produced no drawable.
        return iPlaceholder;
    }

    /**
     * Returns empty without touching the cache when no car display context exists. Otherwise it
     * decodes the bytes, crops them to the icon_size dimension, stores the drawable in the entry
     * and writes the entry back. Empty data or a decode exception drops the id's entry instead.
     */
    private Optional<Drawable> decodeAvatarDrawable(long iId, byte[] data, CacheEntry cacheEntry) {
        Optional<Context> displayContext = CarDisplayUtils.getCarDisplayContext();
        if (!displayContext.isPresent()) {
            return Optional.empty();
        }
        Context context = displayContext.get();
        Drawable iDrawable = null;
        if (data != null && data != EMPTY_BYTES) {
            try {
                DraleRiaLog.debug(TAG, "avatar data len:" + data.length);

                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap != null) {
                    Optional<Drawable> iBitmapDrawable = circularBitmapDrawable(context, bitmap,
                            context.getResources().getDimensionPixelSize(R.dimen.icon_size));
                    if (iBitmapDrawable.isPresent()) {
                        CacheEntry.setDrawable(cacheEntry, iBitmapDrawable.get());
                        iDrawable = CacheEntry.getDrawable(cacheEntry);
                    }
                    // The circular copy is drawn into its own bitmap, so the decoded source can be
                    // recycled straight away.
                    bitmap.recycle();
                } else {
                    // Undecodable bytes leave the entry cached with data but no drawable, so later
                    // calls decode the same bytes again.
                    DraleRiaLog.warn(TAG, "can't decode bitmap from data");
                }
            } catch (IllegalArgumentException | OutOfMemoryError oom) {
                DraleRiaLog.error(TAG, "decodeByteArray has an exception");
                // A bad-argument or out-of-memory failure removes the id's entry, so a later call
                // starts again from scratch.
                cacheEntry = null;
            }
        } else {
            DraleRiaLog.warn(TAG, "avatar data is empty or is null");
            cacheEntry = null;
        }
        updateCache(iId, cacheEntry);
        return Optional.ofNullable(iDrawable);
    }

    /**
     * Reads the whole photo stream into memory. Non-profile ids of 0 or below return the sentinel
     * without any query.
     */
    private byte[] loadAvatarData(boolean iAvatarFromProfile, long iId) {
        final long LOADER_ID = 0;
        if (!iAvatarFromProfile && iId <= LOADER_ID) {
            return EMPTY_BYTES;
        }
        byte[] data = EMPTY_BYTES;

        // The profile uses the single profile URI and ignores the id. Contacts append the id, e.g.
        // id 42 gives the contacts URI ending in /42.
        Uri uri = iAvatarFromProfile ? ContactsContract.Profile.CONTENT_URI : ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, iId);
        try (InputStream stream = openPhotoStream(iAvatarFromProfile, uri)) {
            if (stream != null) {
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                    byte[] buffer = new byte[DOWNLOAD_BUFFER_SIZE];
                    int n;
                    while ((n = stream.read(buffer)) != -1) {
                        baos.write(buffer, 0, n);
                    }
                    // Bytes are kept only after the full read. An IOException partway through
                    // leaves data as EMPTY_BYTES, so a partial photo is never returned.
                    data = baos.toByteArray();
                }
                DraleRiaLog.debug(TAG, "avatar 1 data len:." + data.length);
            } else {
                DraleRiaLog.warn(TAG, "avatar 1 Stream is Empty");
            }
        } catch (IOException exception) {
            DraleRiaLog.error(TAG, "loadAvatarData fail IOException.");
        }
        return data;
    }

    /**
     * getAvatarColor
     *
     * @param iContact Contact
     * @param type  int
     * @return int
     */
    public static int getAvatarColor(Contact iContact, int type) {
        Optional<Context> iContext = CarDisplayUtils.getCarDisplayContext();
        // Prefers the car display's resources and falls back to the application context.
        Context displayContext = iContext.isPresent() ? iContext.get() : CarApplication.getAppContext();
        Resources resources = displayContext.getResources();
        // Each lookup runs only while its field is unset. If the resource color itself is 0,
        // defaultColor still looks unset and is read again on the next call.
        if (defaultColor == 0) {
            defaultColor = resources.getColor(R.color.default_icon_color);
        }

        if (colorArray == null) {
            colorArray = resources.obtainTypedArray(R.array.iconColors);
        }

        // Any type other than -1 picks a per-contact palette color, and -1 gives the shared
        // default color.
        if (type != -1) {
            return getColorForContact(iContact);
        }
        return getDefaultColor();
    }

    private static int colorForKey(String iColorKey) {
        if (TextUtils.isEmpty(iColorKey)) {
            return defaultColor;
        }
        if (colorArray != null && colorArray.length() > 0) {
            // The key's hash is masked to 0..4095 and reduced by the palette length, so a key
            // always maps to the same color. For example, "678" hashes to 53655, which masks to
            // 407, and with eight colors that picks index 7.
            int randomIndex = Math.abs(iColorKey.hashCode() & 0xFFF) % colorArray.length();
            return colorArray.getColor(randomIndex, defaultColor);
        }
        return defaultColor;
    }

    /**
     * Clear AvatarCache's data
     */
    public void clearData() {
        // Only forgets which ids are loaded. Cached entries stay, and their bytes are read again
        // and compared on the next request.
        synchronized (lock) {
            loadedIds.clear();
        }
        DraleRiaLog.debug(TAG, "AvatarCache's Data is cleared");
    }

    /**
     * clear Bitmap Cache.
     */
    public void clearCache() {
        // evict all
        synchronized (lock) {
            // Drops every entry but leaves loadedIds alone, so the next request for an id builds a
            // new entry and reads its photo.
            cache.evictAll();
        }
        DraleRiaLog.debug(TAG, "LruCache's Data is cleared");
    }

    public static Optional<Drawable> circularBitmapDrawable(Context iContext, Bitmap bitmap, int diameter) {
        if (iContext == null || bitmap == null) {
            return Optional.empty();
        }

        Bitmap output = Bitmap.createBitmap(diameter, diameter, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        final Rect rect = new Rect(0, 0, diameter, diameter);

        // The canvas is cleared to transparent and an opaque circle is painted. SRC_IN then keeps
        // the photo only where the circle was drawn. The whole source is stretched to the diameter
        // square, e.g. diameter 96 gives a circle of radius 48 centred at (48, 48).
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawCircle(diameter / 2.0f, diameter / 2.0f, diameter / 2.0f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        canvas.drawBitmap(bitmap, new Rect(0, 0, width, height), rect, paint);

        BitmapDrawable drawable = new BitmapDrawable(iContext.getResources(), output);
        drawable.setBounds(0, 0, diameter, diameter);
        return Optional.ofNullable(drawable);
    }

    public static Optional<Drawable> createAvatarDrawable(Context iContext, Drawable iDrawable, int iBackgroundColor,
            boolean needStroke, float strokeWidth) {
        if (iContext == null || iDrawable == null) {
            return Optional.empty();
        }
        int intrinsicWidth = iDrawable.getIntrinsicWidth();
        int intrinsicHeight = iDrawable.getIntrinsicHeight();
        int imgDimension = iContext.getResources().getDimensionPixelSize(R.dimen.default_image_size);
        // The icon's size is capped at default_image_size so that it fits inside the square
        // bitmap.
        if (intrinsicWidth > imgDimension) {
            intrinsicWidth = imgDimension;
        }
        if (intrinsicHeight > imgDimension) {
            intrinsicHeight = imgDimension;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (needStroke) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        Bitmap bitmap = Bitmap.createBitmap(imgDimension, imgDimension, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Apply Background color
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(iBackgroundColor);
        if (needStroke) {
            // A stroked ring is inset by half the stroke width so it stays inside the bitmap: size
            // 100 with stroke 4 gives radius 48, with the outer edge at 50.
            canvas.drawCircle(imgDimension / 2.0f, imgDimension / 2.0f, (imgDimension - strokeWidth) / 2.0f, paint);
        } else {
            canvas.drawCircle(imgDimension / 2.0f, imgDimension / 2.0f,
                    imgDimension / 2.0f, paint);
        }

        Rect srcRect = new Rect(0, 0, intrinsicWidth, intrinsicHeight);
        // Centres the icon: size 100 and a 60 by 40 icon give the destination rectangle (20, 30,
        // 80, 70).
        Rect dstRect = new Rect((imgDimension - intrinsicWidth) / 2, (imgDimension - intrinsicHeight) / 2,
                (imgDimension + intrinsicWidth) / 2, (imgDimension + intrinsicHeight) / 2);

        // setColor also set the paint's alpha from the background color. Resetting it keeps the
        // icon drawn fully opaque.
        paint.setAlpha(255);
        Optional<Bitmap> iDrawableOptional = drawableToBitmap(iDrawable);
        if (!iDrawableOptional.isPresent()) {
            return Optional.empty();
        }
        canvas.drawBitmap(iDrawableOptional.get(), srcRect, dstRect, paint);
        // Convert the bitmap to a drawable
        BitmapDrawable drawable = new BitmapDrawable(iContext.getResources(), bitmap);
        drawable.setBounds(srcRect);

        return Optional.ofNullable(drawable);
    }

    /**
     * drawableToBitmap
     *
     * @param drawable Drawable
     * @return Optional
     */
    public static Optional<Bitmap> drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            DraleRiaLog.warn(TAG, "drawableToBitmap drawable is null.");
            return Optional.empty();
        }
        int imageHeight = drawable.getIntrinsicHeight();
        int imageWidth = drawable.getIntrinsicWidth();

        // A drawable without a positive intrinsic width and height cannot be rendered here, so the
        // result is empty.
        if (imageWidth > 0 && imageHeight > 0) {
            // Opaque drawables use RGB_565, which takes half the memory of ARGB_8888, because they
            // need no alpha.
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 :
                    Bitmap.Config.RGB_565;
            Bitmap bitmap = Bitmap.createBitmap(imageWidth, imageHeight, config);
            Canvas canvas = new Canvas(bitmap);
            // Sets the caller's drawable bounds to its intrinsic size before drawing.
            drawable.setBounds(0, 0, imageWidth, imageHeight);
            drawable.draw(canvas);
            return Optional.ofNullable(bitmap);
        } else {
            DraleRiaLog.warn(TAG, "drawableToBitmap drawable width or height less than 1.");
            return Optional.empty();
        }
    }

    /**
     * Get the instance with AvatarCache
     *
     * @return AvatarCache
     */
    public static AvatarCache getInstance() {
        return instance;
    }

    /**
     * Profile requests always use id 0 as their cache key. This cannot clash with contacts,
     * because contact requests with ids of 0 or below are turned away first.
     */
    public Drawable getAvatar(boolean iFromProfile, long iId, Drawable iPlaceholder) {
        // No avatar for non-profile entries without a valid id
        if (!iFromProfile && iId <= PLACEHOLDER_IMAGE_DIMENSION) {
            return iPlaceholder;
        }

        // Load the bitmap
        return loadAvatar(iFromProfile, iFromProfile ? 0 : iId, iPlaceholder);
    }

    // data: photo data.
    // drawable: the decoded circular avatar.
    private static class CacheEntry {
        private byte[] data;

        private Drawable drawable;

        /**
         * These accessors take the entry as an argument, and callers must pass a non-null entry.
         */
        static byte[] getData(CacheEntry iCacheEntry) {
            return iCacheEntry.data;
        }

        static Drawable getDrawable(CacheEntry iCacheEntry) {
            return iCacheEntry.drawable;
        }

        static void setData(CacheEntry iCacheEntry, byte[] iBytes) {
            iCacheEntry.data = iBytes;
        }

        static void setDrawable(CacheEntry iCacheEntry, Drawable iDrawable) {
            iCacheEntry.drawable = iDrawable;
        }

        CacheEntry() {
            this.data = null;
            this.drawable = null;
        }
    }
}
