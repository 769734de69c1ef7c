package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplayManager;

import java.util.Arrays;

/**
 * The app names on the car's screen take a colour that stands out from the wallpaper behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperColorAnalyserTest {
    private static final int LIGHT_GRAY = 0xFFF0F0F0;
    private static final int DARK_GRAY = 0xFF505050;

    @Test
    public void namesOnADarkStripOfALightWallpaperTakeAPaleColour() {
        int carDisplayId = ShadowDisplayManager.addDisplay("w1920dp-h720dp");
        SystemProperties.set("hw.pc.casting.displayid", String.valueOf(carDisplayId));
        Bitmap wallpaper = Bitmap.createBitmap(1920, 720, Bitmap.Config.ARGB_8888);
        wallpaper.eraseColor(LIGHT_GRAY);
        // A dark strip down the left, behind the first column of apps.
        int[] strip = new int[400 * 720];
        Arrays.fill(strip, DARK_GRAY);
        wallpaper.setPixels(strip, 0, 400, 0, 0, 400, 720);
        WallpaperColorAnalyser analyser = new WallpaperColorAnalyser();

        analyser.analyse(wallpaper);
        analyser.updateInvertedArea(wallpaper);

        // A light, even wallpaper takes dark names; the first app's name stands on the dark strip.
        assertEquals(1, analyser.getWallpaperType());
        double name = ContrastUtils.luminance(analyser.colorAt(0, 0).getColor());
        assertTrue(ContrastUtils.contrastRatio(name, ContrastUtils.luminance(DARK_GRAY)) >= 5.0);
    }
}
