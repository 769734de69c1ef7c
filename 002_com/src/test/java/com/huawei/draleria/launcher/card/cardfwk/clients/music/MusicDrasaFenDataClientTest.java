package com.huawei.draleria.launcher.card.cardfwk.clients.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.huawei.draleria.launcher.card.cardfwk.base.AbstractDrasaFenDataClient;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Optional;

import javax.imageio.ImageIO;

/**
 * The media card of a song whose cover comes as an icon URL shows the loaded cover, though progress
 * updates keep arriving while it loads; an update that brings images of its own still wins over the load.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDrasaFenDataClientTest {
    private static final String MEDIA_CARD_PKG = "com.huawei.draleria.media";

    private static final int CARD_ID = 4712;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        CardDataCenter.getInstance().stopCenter();
        CardDataCenter.releaseInstance();
    }

    @Test
    public void coverLoadedFromUrlSurvivesProgressUpdatesButNotNewImages() throws Exception {
        File cover = folder.newFile("cover.png");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", cover);
        AbstractDrasaFenDataClient client = registerMediaCard();

        // A song with a cover URL, then a progress tick while the cover loads.
        Bundle song = new Bundle();
        song.putString("mainText", "Song");
        song.putString("draleria.media.metadata.ICON_URL", cover.getAbsolutePath());
        song.putBoolean("draleria.bundle.card.USE_URL", true);
        song.putParcelable("background", Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        update(song);
        Bundle progress = new Bundle();
        progress.putInt("progress", 1000);
        update(progress);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, awaitBackgroundWidth(client, 20));

        // The next song, then the empty card's own images arrive while its cover loads.
        File nextCover = folder.newFile("next.png");
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", nextCover);
        song.putString("draleria.media.metadata.ICON_URL", nextCover.getAbsolutePath());
        update(song);
        Bundle emptyCard = new Bundle();
        emptyCard.putParcelable("background", Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
        update(emptyCard);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, awaitBackgroundWidth(client, 20));
    }

    private static AbstractDrasaFenDataClient registerMediaCard() {
        CardDataCenter.getInstance().startCenter();
        Bundle extras = new Bundle();
        extras.putInt("cardType", 2);
        CardDataCenter.getInstance().postRegisterCard(CARD_ID, MEDIA_CARD_PKG, extras);
        shadowOf(Looper.getMainLooper()).idle();
        Optional<AbstractDrasaFenDataClient> client = CardDataCenter.getInstance().getClientById(CARD_ID);
        assertTrue(client.orElse(null) instanceof MusicDrasaFenDataClient);
        return client.get();
    }

    private static void update(Bundle layout) {
        Bundle data = new Bundle();
        data.putBundle("cardLayout", layout);
        CardDataCenter.getInstance().updateCard(CARD_ID, MEDIA_CARD_PKG, data);
    }

    /** Waits up to five seconds for the card's background to reach the given width; returns the width it has. */
    private static int awaitBackgroundWidth(AbstractDrasaFenDataClient client, int width) throws InterruptedException {
        int current = -1;
        for (int i = 0; i < 250 && current != width; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            Bitmap background = client.getCardData(false).getBundle("cardLayout").getParcelable("background");
            current = background == null ? -1 : background.getWidth();
        }
        return current;
    }
}
