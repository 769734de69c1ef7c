/*
 * Builds generated avatars for a contact without loading any photo. It tries a letter or ring-text
 * drawable first, then in full mode a drawable showing the contact key, and finally the default
 * icon on a colored circle. Keys, palette colors and circle drawing come from AvatarCache. The
 * letter and ring drawables come from LetterAvatarDrawable and SweepRingDrawable, and the default
 * icon is loaded once from the theme context and kept in a static field.
 */
package app.avatar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.huawei.draleria.R;
import com.huawei.draleria.systemui.notification.msg.sms.Contact;

import app.notify2.MessageUtils;
import app.util3.DraleRiaLog;

import java.util.Locale;
import java.util.Optional;

public class AvatarUtils {
    private static final String TAG = "AvatarUtils ";

    private static Drawable defaultDrawable;

    /**
     * Create avatar of contact
     *
     * @param context Context
     * @param contact Contact
     * @return Drawable
     */
    public static Optional<Drawable> createAvatar(Context context, Contact contact) {
        if (context == null) {
            return Optional.empty();
        }
        // Always 0 here, so only the letter branches of createAvatarByType and createKeyAvatar are
        // reached.
        int avatarType = 0; // letter
        if (contact == null) {
            DraleRiaLog.warn(TAG, " contact is null");
            // A null contact skips generation and gets the default icon color.
            return createColorAvatar(context, context.getColor(R.color.default_icon_color));
        }

        Optional<Drawable> iDrawableOptional = createAvatarByType(context, contact, avatarType, 0,
                null);
        if (iDrawableOptional.isPresent()) {
            return iDrawableOptional;
        }

        if (MessageUtils.isFullMode()) {
            Optional<Drawable> keyDrawable = createKeyAvatar(context, contact, avatarType, null);
            if (keyDrawable.isPresent()) {
                return keyDrawable;
            }
        }
        // Last resort. Type 0 makes getAvatarColor choose the color from the contact key.
        return createColorAvatar(context, AvatarCache.getAvatarColor(contact, avatarType));
    }

    private static Drawable getDefaultDrawable() {
        if (defaultDrawable == null) {
            Context context = MessageUtils.getThemeContext();
            defaultDrawable = context.getResources().getDrawable(R.drawable.default_icon, context.getTheme());
        }
        return defaultDrawable;
    }

    private static Optional<Drawable> createLetterAvatar(Context context, Contact contact, int photoId) {
        if (MessageUtils.isRingAvatarTheme()) {
            return createTextAvatar(context, photoId, contact != null ? contact.getName() : "");
        }
        Character letter = null;
        String language = Locale.getDefault().getLanguage().toLowerCase(Locale.ENGLISH);
        // Letters are extracted only for Chinese or English locales. Other languages pass a null
        // letter, which is still colored by the contact key.
        boolean getAvtarLetter = "zh".equals(language) || "en".equals(language);
        if (getAvtarLetter && contact != null) {
            DraleRiaLog.debug(TAG, "getAvtarLetter = " + getAvtarLetter);
            Optional<Character> iLetter = LetterAvatarDrawable.extractLetter(contact.getName());
            if (iLetter.isPresent()) {
                letter = iLetter.get();
            }
        }
        return LetterAvatarDrawable.create(context, letter, AvatarCache.getContactKey(contact));
    }

    private static Optional<Drawable> createAvatarByType(Context context, Contact contact, int avatarType, int photoId,
            Drawable defaultDrawable) {
        switch (avatarType) {
            case 0:
                return createLetterAvatar(context, contact, photoId);
            case -1:
                if (MessageUtils.isRingAvatarTheme()) {
                    return createTextAvatar(context, photoId, null);
                }
                return LetterAvatarDrawable.create(context, null, "");
            default:
                // Any other type returns the caller's drawable, which may be null and then gives
                // empty.
                return Optional.ofNullable(defaultDrawable);
        }
    }

    private static Optional<Drawable> createTextAvatar(Context context, int photoId, String name) {
        SweepRingDrawable sweepRingDrawable = new SweepRingDrawable(context.getResources(), photoId);
        sweepRingDrawable.setText(name);
        return Optional.ofNullable(sweepRingDrawable);
    }

    private static Optional<Drawable> createKeyAvatar(Context context, Contact contact, int avatarType,
            Drawable defaultDrawable) {
        switch (avatarType) {
            case -1:
                return LetterAvatarDrawable.createFromText(context, "");
            case 0:
                return LetterAvatarDrawable.createFromText(context, AvatarCache.getContactKey(contact));
            default:
                return Optional.ofNullable(defaultDrawable);
        }
    }

    private static Optional<Drawable> createColorAvatar(Context context, int defaultColor) {
        // No stroke is used, so the whole circle is filled with the given color behind the icon.
        return AvatarCache.createAvatarDrawable(context, getDefaultDrawable(), defaultColor, false, 0F);
    }

}
