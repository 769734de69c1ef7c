/*
 * Turns music card updates into card layout bundles, swapping lyrics into the shown text and
 * optionally loading cover art from an icon URL. onDataChange stores the incoming "cardLayout"
 * bundle in mLayoutBundle, updateLyrics rewrites its text keys, and dispatchDataChange decides
 * whether images go out with the update or come from a Glide load whose target later sends them
 * through sendImages. The transformsUpdateBundle override copies only recognized keys into a fresh
 * bundle. A main-thread event subscription, registered in createCardView and dropped in destroy,
 * re-reads the lyric switch and resends the cached text.
 */
package com.huawei.draleria.launcher.card.cardfwk.clients.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.launcher.card.AbstractDrasaFenView;
import com.huawei.draleria.launcher.card.DefaultCardLayoutAttr;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;
import app.util3.StringUtils2;

import java.util.Locale;
import java.util.Optional;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MusicDrasaFenDataClient extends AbstractDrasaFenDataClient {
    /**
     * Starts true; it is re-read from the "lyric_switch" setting on the first lyrics update and on
     * each switch event.
     */
    private volatile boolean mLyricEnabled = true;

    /**
     * Layout bundle of the latest onDataChange; updateLyrics rewrites its text keys and, in URL
     * mode, dispatchDataChange removes its image keys.
     */
    private Bundle mLayoutBundle;

    /**
     * Last main text, sub text and lyrics seen; it is created on the first update and lets
     * sendLyrics rebuild an update when the switch changes.
     */
    private LyricsInfo mLyricsInfo;

    private CommonUtil.EventRegistrar mEventBusHelper = new CommonUtil.EventRegistrar();

    /**
     * Set once the bundle's own images were sent while a card view existed; destroy resets it so a
     * new view gets them again.
     */
    private boolean mDefaultIconShown;

    /**
     * Images from the last URL-mode update, used as the fallback when the icon load fails.
     */
    private Parcelable mBackgroundImage;

    private Parcelable mInfoImage;

    /**
     * On success the downloaded bitmap serves as both background and info image; on failure the
     * stored images are sent instead.
     */
    private Target mIconTarget = new CustomTarget<Bitmap>() {
        @Override
        public void onResourceReady(@NonNull Bitmap bitmap,
                @Nullable Transition<? super Bitmap> transition) {
            sendImages(bitmap, bitmap);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            sendImages(mBackgroundImage, mInfoImage);
        }

        @Override
        public void onLoadCleared(@Nullable Drawable placeholder) {
        }
    };

    /**
     * Builds a "cardLayout" update holding only the non-null images, each with style 0, and hands
     * it straight to the base onDataChange so that lyrics handling and URL dispatch do not run
     * again and no new load starts.
     */
    private void sendImages(Parcelable background, Parcelable infoImage) {
        Bundle bundle = new Bundle();
        if (background != null) {
            bundle.putParcelable("background", background);
            // false: don't need to release the background
            bundle.putBoolean("needRecycle", false);
            bundle.putInt("backgroundStyle", 0);
        }
        if (infoImage != null) {
            bundle.putParcelable("infoImage", infoImage);
            bundle.putInt("infoImageStyle", 0);
        }
        // Both images null: there is nothing to send.
        if (BundleUtils2.isEmpty(bundle)) {
            return;
        }
        Bundle baseBundle = new Bundle();
        baseBundle.putBundle("cardLayout", bundle);
        super.onDataChange(getCardId(), getPackageName(), baseBundle);
    }

    /**
     * Holds the latest text values, read and written through static accessors that take the
     * instance.
     */
    private static class LyricsInfo {
        /**
         * main title
         */
        private String mainText;

        /**
         * sub title
         */
        private String subText;

        /**
         * lyrics
         */
        private String lyrics;

        static String getSubText(LyricsInfo info) {
            return info.subText;
        }

        static String getLyrics(LyricsInfo info) {
            return info.lyrics;
        }

        static String getMainText(LyricsInfo info) {
            return info.mainText;
        }

        static void setSubText(LyricsInfo info, String subText) {
            info.subText = subText;
        }

        static void setLyrics(LyricsInfo info, String lyrics) {
            info.lyrics = lyrics;
        }

        static void setMainText(LyricsInfo info, String mainText) {
            info.mainText = mainText;
        }
    }

    private static void putCardIcon(Bundle bundle, Parcelable cardIcon) {
        bundle.putParcelable("cardIcon", cardIcon);
    }

    private static void putBackground(Bundle bundle, Parcelable background) {
        bundle.putParcelable("background", background);
    }

    private static void putPendingIntent(Bundle bundle, Parcelable pendingIntent) {
        bundle.putParcelable("pendingIntent", pendingIntent);
    }

    /**
     * The incoming "infoImage" is stored under the "cover" key of the transformed bundle.
     */
    private static void putInfoImage(Bundle bundle, Parcelable infoImage) {
        bundle.putParcelable("cover", infoImage);
    }

    /**
     * Gives the title alone when the text is blank, the text alone when the title is blank, else
     * both through the notification_text_format resource; e.g. (null, "B") gives "B", and two
     * blanks give the title back unchanged. Locale.ROOT keeps the result independent of device
     * locale.
     */
    private String joinTexts(String settingNotityTitle, String settingNotityText) {
        String notifydata = settingNotityTitle;
        if (!StringUtils2.isBlank(settingNotityText)) {
            if (StringUtils2.isBlank(settingNotityTitle)) {
                notifydata = settingNotityText;
            } else {
                Context context = CarApplication.getAppContext();
                String format = context.getResources().getString(R.string.notification_text_format);
                notifydata = String.format(Locale.ROOT, format, settingNotityTitle, settingNotityText);
            }
        }
        return notifydata;
    }

    /**
     * Saves the images as the failure fallback, then loads the ICON_URL bitmap; with no URL it
     * returns without sending anything.
     */
    private void loadCardImages(Bundle data, Parcelable background, Parcelable infoImage) {
        mBackgroundImage = background;
        mInfoImage = infoImage;
        String iconUrl = BundleUtils2.getString(data, "draleria.media.metadata.ICON_URL");
        if (TextUtils.isEmpty(iconUrl)) {
            return;
        }
        // Before the first load, the bundle's own images are shown as placeholders; the flag only
        // sets once a card view exists, so earlier calls keep sending them.
        if (!mDefaultIconShown) {
            sendImages(background, infoImage);
            mDefaultIconShown = mCardContentView != null;
            DraleRiaLog.info("MusicDrasaFenDataClient ", "First time using the default graph");
        }
        // Loading into the same target replaces any request still pending on it, so only the
        // newest URL can arrive.
        Glide.with(CarApplication.getAppContext()).asBitmap().load(iconUrl).into(mIconTarget);
    }

    /**
     * Non-Bundle entries are skipped; index 1, 2 and 3 map to prev, play and next, a repeated
     * index overwrites the earlier button, and a missing index reads as 0 and is only logged.
     */
    private void putButtons(Bundle toUpdate, Parcelable[] buttonsObjs) {
        if (buttonsObjs == null) {
            return;
        }
        for (Parcelable parcelable : buttonsObjs) {
            if (parcelable instanceof Bundle) {
                int index = ((Bundle) parcelable).getInt("index");
                switch (index) {
                    case 1:
                        toUpdate.putParcelable("buttonPrev", parcelable);
                        break;
                    case 2:
                        toUpdate.putParcelable("buttonPlay", parcelable);
                        break;
                    case 3:
                        toUpdate.putParcelable("buttonNext", parcelable);
                        break;
                    default:
                        DraleRiaLog.info("MusicDrasaFenDataClient ", "This button action is not defined.");
                        break;
                }
            }
        }
    }

    /**
     * Copies only keys present in the data, so a partial update leaves the rest unset; parcelables
     * that resolve to an empty Optional are skipped.
     */
    private void transferFields(Bundle toUpdate, Bundle data) {
        if (data.containsKey("renew")) {
            toUpdate.putBoolean("renew", BundleUtils2.getBoolean(data, "renew", false));
        }
        if (data.containsKey("cardIcon")) {
            Optional<Parcelable> cardIcon = BundleUtils2.getParcelable(data, "cardIcon");
            cardIcon.ifPresent(parcelable -> MusicDrasaFenDataClient.putCardIcon(toUpdate, parcelable));
        }
        if (data.containsKey("cardTitle")) {
            toUpdate.putString("cardTitle", BundleUtils2.getString(data, "cardTitle"));
        }
        if (data.containsKey("background")) {
            Optional<Parcelable> background = BundleUtils2.getParcelable(data, "background");
            background.ifPresent(parcelable -> MusicDrasaFenDataClient.putBackground(toUpdate, parcelable));
        }
        if (data.containsKey("backgroundStyle")) {
            toUpdate.putInt("backgroundStyle", BundleUtils2.getInt(data, "backgroundStyle"));
        }
        transferInfoFields(toUpdate, data);
        if (data.containsKey("pendingIntent")) {
            Optional<Parcelable> pi = BundleUtils2.getParcelable(data, "pendingIntent");
            pi.ifPresent(parcelable -> MusicDrasaFenDataClient.putPendingIntent(toUpdate, parcelable));
        }
        if (data.containsKey("action")) {
            toUpdate.putString("action", BundleUtils2.getString(data, "action"));
        }
        if (data.containsKey("cardClickAction")) {
            toUpdate.putBoolean("cardClickAction", BundleUtils2.getBoolean(data, "cardClickAction", false));
        }
        if (data.containsKey("buttons")) {
            putButtons(toUpdate, BundleUtils2.getParcelableArray(data, "buttons"));
        }
    }

    private void transferInfoFields(Bundle toUpdate, Bundle data) {
        if (data.containsKey("infoImage")) {
            Optional<Parcelable> infoImage = BundleUtils2.getParcelable(data, "infoImage");
            infoImage.ifPresent(parcelable -> MusicDrasaFenDataClient.putInfoImage(toUpdate, parcelable));
        }
        if (data.containsKey("mainText")) {
            toUpdate.putString("mainText", BundleUtils2.getString(data, "mainText"));
        }
        if (data.containsKey("subText")) {
            toUpdate.putString("subText", BundleUtils2.getString(data, "subText"));
        }
        if (data.containsKey("progress")) {
            toUpdate.putInt("progress", BundleUtils2.getInt(data, "progress"));
        }
        if (data.containsKey("duration")) {
            toUpdate.putInt("duration", BundleUtils2.getInt(data, "duration"));
        }
        if (data.containsKey("draleria.media.metadata.ICON_URL")) {
            toUpdate.putString("draleria.media.metadata.ICON_URL", BundleUtils2.getString(data, "draleria.media.metadata.ICON_URL"));
        }
        if (data.containsKey("draleria.bundle.card.USE_URL")) {
            toUpdate.putBoolean("draleria.bundle.card.USE_URL", BundleUtils2.getBoolean(data, "draleria.bundle.card.USE_URL", false));
        }
    }

    /**
     * Prefers the car context and falls back to the application context when it is null.
     */
    @Override
    protected AbstractDrasaFenView getNewCardView(DefaultCardLayoutAttr defaultCardLayoutAttr) {
        Context context = this.mCarContext != null ? this.mCarContext : CarApplication.getAppContext();
        return new MusicDrasaFenView(context, this, defaultCardLayoutAttr);
    }

    /**
     * An empty or missing "cardLayout" yields an empty bundle; otherwise unknown keys are dropped
     * and "buttons" is spread into buttonPrev, buttonPlay and buttonNext.
     */
    @Override
    protected Bundle transformsUpdateBundle(Bundle data) {
        Bundle updatedData = new Bundle();
        Bundle toUpdate = BundleUtils2.getBundle(data, "cardLayout");
        if (BundleUtils2.isEmpty(toUpdate)) {
            return updatedData;
        }
        transferFields(updatedData, toUpdate);
        return updatedData;
    }

    @Override
    public void createCardView(DefaultCardLayoutAttr defaultCardLayoutAttr) {
        // Subscribes for switch events for the life of the view; destroy unregisters.
        mEventBusHelper.register(this);
        super.createCardView(defaultCardLayoutAttr);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Cancels any pending icon load so a late bitmap cannot be sent after destroy.
        Glide.with(CarApplication.getAppContext()).clear(mIconTarget);
        mDefaultIconShown = false;
        mEventBusHelper.unregister(this);
    }

    private void dispatchDataChange(int cardId, String packageName, Bundle cardBundle) {
        // When URL mode is off, any pending icon load is cancelled so it cannot overwrite the
        // images in this update. An update without the URL-mode key cancels it only when it brings
        // images of its own, so a progress or lyrics update leaves the load running.
        if (!mLayoutBundle.containsKey("draleria.bundle.card.USE_URL")) {
            if (mLayoutBundle.containsKey("background") || mLayoutBundle.containsKey("infoImage")) {
                Glide.with(CarApplication.getAppContext()).clear(mIconTarget);
            }
            super.onDataChange(cardId, packageName, cardBundle);
            return;
        }
        boolean useIconUrl = BundleUtils2.getBoolean(mLayoutBundle, "draleria.bundle.card.USE_URL", false);
        if (!useIconUrl) {
            Glide.with(CarApplication.getAppContext()).clear(mIconTarget);
            super.onDataChange(cardId, packageName, cardBundle);
            return;
        }
        // URL mode: the images are pulled out of the layout so the update goes out without them,
        // then become the placeholder and fallback; loadCardImages runs after the base call so the
        // text update is sent first.
        Optional<Parcelable> background = BundleUtils2.getParcelable(mLayoutBundle, "background");
        Optional<Parcelable> infoImage = BundleUtils2.getParcelable(mLayoutBundle, "infoImage");
        mLayoutBundle.remove("background");
        mLayoutBundle.remove("infoImage");
        Parcelable bg = background.isPresent() ? background.get() : null;
        Parcelable ii = infoImage.isPresent() ? infoImage.get() : null;
        super.onDataChange(cardId, packageName, cardBundle);
        loadCardImages(mLayoutBundle, bg, ii);
    }

    /**
     * Does nothing without a cache or with blank lyrics. When disabled, only main and sub text go
     * out, so the card shows the original titles; when enabled the update passes through this
     * class's onDataChange, where updateLyrics swaps again, e.g. "Song", "Artist", "la" becomes
     * main "la" with sub "Song" and "Artist" joined. With no URL key and no images, a running icon
     * load is left alone.
     */
    private void sendLyrics(boolean isLyricEnabled) {
        if ((mLyricsInfo == null) || (StringUtils2.isBlank(LyricsInfo.getLyrics(mLyricsInfo)))) {
            DraleRiaLog.warn("MusicDrasaFenDataClient ", "no lyrics");
            return;
        }
        Bundle bundle = new Bundle();
        if (isLyricEnabled) {
            bundle.putString("lyrics", LyricsInfo.getLyrics(mLyricsInfo));
        }
        bundle.putString("mainText", LyricsInfo.getMainText(mLyricsInfo));
        bundle.putString("subText", LyricsInfo.getSubText(mLyricsInfo));
        Bundle targetCardLayout = new Bundle();
        targetCardLayout.putBundle("cardLayout", bundle);
        onDataChange(getCardId(), getPackageName(), targetCardLayout);
    }

    /**
     * Locals stay null for keys absent from this update, so the swap and the join use only values
     * this update carries, while the cache keeps older ones.
     */
    private void updateLyrics() {
        String mainTxt = null;
        String subTxt = null;
        String lyrics = null;
        if (mLyricsInfo == null) {
            mLyricsInfo = new LyricsInfo();
            mLyricEnabled = CommonUtil.isSettingSwitchOpen("lyric_switch");
        }
        if (mLayoutBundle.containsKey("mainText")) {
            mainTxt = BundleUtils2.getString(mLayoutBundle, "mainText");
            LyricsInfo.setMainText(mLyricsInfo, mainTxt);
        }
        if (mLayoutBundle.containsKey("subText")) {
            subTxt = BundleUtils2.getString(mLayoutBundle, "subText");
            LyricsInfo.setSubText(mLyricsInfo, subTxt);
        }
        if (mLayoutBundle.containsKey("lyrics")) {
            lyrics = BundleUtils2.getString(mLayoutBundle, "lyrics");
            LyricsInfo.setLyrics(mLyricsInfo, lyrics);
        }
        // The swap needs the switch on and non-blank lyrics in this update: the lyrics become the
        // main text and the original title and text are joined as the sub text.
        if (mLyricEnabled && !StringUtils2.isBlank(lyrics)) {
            subTxt = joinTexts(mainTxt, subTxt);
            mainTxt = lyrics;
        }
        // Only keys the update already had are written back, so a lyrics-only update adds no text
        // keys.
        if (mLayoutBundle.containsKey("mainText")) {
            mLayoutBundle.putString("mainText", mainTxt);
        }
        if (mLayoutBundle.containsKey("subText")) {
            mLayoutBundle.putString("subText", subTxt);
        }
    }

    @Override
    public void onDataChange(int cardId, String pkgName, Bundle cardBundle) {
        // Must be assigned first, since updateLyrics and dispatchDataChange both read it.
        mLayoutBundle = BundleUtils2.getBundle(cardBundle, "cardLayout");
        updateLyrics();
        dispatchDataChange(cardId, pkgName, cardBundle);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMusicSwitchChange(String changeEvent) {
        // Reacts only to this exact string; other String events are ignored.
        if (TextUtils.equals(changeEvent, "MusicSwitchChangeEvent")) {
            mLyricEnabled = CommonUtil.isSettingSwitchOpen("lyric_switch");
            sendLyrics(mLyricEnabled);
        }
    }

    @Override
    public CardDataCenter.DrasaFenClientType getClientType() {
        // Registers this client with the data center as a media client.
        return CardDataCenter.DrasaFenClientType.MEDIA;
    }
}
