package blur;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import app.display6.CarDisplayUtils;

import com.huawei.draleria.launcher.wallpaper.WallpaperMgr;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.hicar.services.StandInCarSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's cards on the car's screen show slices of the blurred wallpaper; when the car's wallpaper
 * changes, each card keeps a slice that can be drawn until it gets a slice of the new one.
 */
@RunWith(RobolectricTestRunner.class)
public class FeatureCardBlurClientTest {
    @Test
    @LazyApplication(LazyLoad.ON)
    public void cardsKeepADrawableBackgroundWhileTheWallpaperChanges() {
        ShadowSystemProperties.override("ro.config.hw_draleria_mode", "true");
        StandInCarSession car = new StandInCarSession();
        car.connect();
        // An app's card joins the list, and the cards take the blurred slices made ahead.
        Bundle layoutData = new Bundle();
        layoutData.putString("mainText", "Turn left in 200 m");
        Bundle extras = new Bundle();
        extras.putInt("cardType", 2);
        extras.putBundle("cardLayout", layoutData);
        CardDataCenter.getInstance().postRegisterCard(4711, "com.example.nav", extras);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(carImages().isEmpty());

        WallpaperMgr.getInstance().startLoadWallpaper();
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("Car_wallpaper_thread".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
        // Each step on the main thread leaves the car's screen drawable.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            for (Bitmap image : carImages()) {
                assertFalse(image.isRecycled());
            }
        }
        car.disconnect();
    }

    private static List<Bitmap> carImages() {
        WindowManager carWindows = CarDisplayUtils.getCarDisplayContext().get().getSystemService(WindowManager.class);
        List<Bitmap> images = new ArrayList<>();
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(carWindows)).getViews()) {
            addImages(window, images);
        }
        return images;
    }

    private static void addImages(View view, List<Bitmap> images) {
        Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            images.add(((BitmapDrawable) drawable).getBitmap());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                addImages(((ViewGroup) view).getChildAt(i), images);
            }
        }
    }
}
