/*
 * Keeps blurred, rounded backgrounds on the map window card views. Views are tracked in a
 * copy-on-write list while bound. Each gets a piece of wallpaper cut at the map card's rectangle,
 * blurred with the current theme style and rounded to the medium corner radius, or a fixed
 * fallback drawable. Every tracked view is refreshed on theme change and, once the load task has
 * finished, on wallpaper update.
 */
package blur;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.huawei.hicar.common.ui.motionblur.AbstractBlurClient;
import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import app.display6.CarDisplayUtils;
import app.util3.DraleRiaLog;
import bitmap.util.BitmapHelper;

import java.util.Iterator;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

public class WindowCardBlurClient extends AbstractBlurClient {
    /**
     * Copy-on-write, so the loops in onThemeModeChanged and updateBlurEffect walk a snapshot while
     * views are bound or unbound. add does not check for duplicates, and remove drops only one
     * occurrence.
     */
    private CopyOnWriteArrayList<View> cardViews = new CopyOnWriteArrayList<>();

    @Override
    public void bindItemView(View itemView) {
        // Null is ignored. Layout attributes are refreshed before the first apply, so the new view
        // gets a background at once.
        if (itemView != null) {
            this.cardViews.add(itemView);
            updatePreAttrIfNeed();
            applyBlurBackground(itemView);
        }
    }

    @Override
    protected Optional<Bitmap> getViewWallPaper(Bitmap wallPaper) {
        if (wallPaper == null || wallPaper.isRecycled()) {
            DraleRiaLog.warn(":Blur WindowCardClient: ", "no need get map wallpaper.");
            return Optional.empty();
        }
        // The map card rectangle is used directly as wallpaper coordinates, e.g. (100, 50, 700,
        // 450) cuts a 600 × 400 piece at (100, 50).
        Rect mapSize = MapFreeFormCardManager.getInstance().getCardRectOptional().orElse(null);
        if (mapSize == null) {
            DraleRiaLog.warn(":Blur WindowCardClient: ", "get WindowSize error.");
            return Optional.empty();
        }
        return createBitmap(wallPaper, mapSize.left, mapSize.top, mapSize.width(), mapSize.height());
    }

    @Override
    public void onThemeModeChanged(boolean darkMode) {
        // Every tracked view is redone with a new crop and blur; nothing is shared between views.
        DraleRiaLog.info(":Blur WindowCardClient: ", "onThemeModeChanged.");
        Iterator<View> it = this.cardViews.iterator();
        while (it.hasNext()) {
            applyBlurBackground(it.next());
        }
    }

    @Override
    public void recycle() {
        super.recycle();
        this.cardViews.clear();
    }

    @Override
    public void unBindItemView(View itemView) {
        if (itemView != null) {
            this.cardViews.remove(itemView);
        }
    }

    @Override
    public void updateBlurEffect(Bitmap wallPaper) {
        super.updateBlurEffect(wallPaper);
        // Before the load task finishes, the wallpaper only reaches the base class.
        if (isLoadTaskFinish()) {
            Iterator<View> it = this.cardViews.iterator();
            while (it.hasNext()) {
                applyBlurBackground(it.next());
            }
        }
    }

    /**
     * Sets the theme style, then crops, blurs and rounds for this one view. If the wallpaper piece
     * or the car display context is missing, it returns early and leaves the current background
     * unchanged.
     */
    private void applyBlurBackground(View view) {
        if (view == null) {
            DraleRiaLog.warn(":Blur WindowCardClient: ", "view is null.");
        } else if (this.mBlurBuilder == null) {
            DraleRiaLog.warn(":Blur WindowCardClient: ", "blur builder error.");
        } else {
            this.mBlurBuilder = this.mBlurBuilder.style(ThemeConfigManager.getInstance().isDarkMode() ? 1 : 0);
            Bitmap viewWallPaper = getViewWallPaper(getWallPaper().orElse(null)).orElse(null);
            if (viewWallPaper == null || viewWallPaper.isRecycled()) {
                DraleRiaLog.warn(":Blur WindowCardClient: ", "wall paper is null.");
                return;
            }
            Optional<Context> optionalContext = CarDisplayUtils.getCarDisplayContext();
            if (!optionalContext.isPresent()) {
                DraleRiaLog.warn(":Blur WindowCardClient: ", "car context is null.");
                return;
            }
            Context context = optionalContext.get();
            // The corner radius comes from the car display context's resources, so it follows that
            // display's density.
            int radius = context.getResources().getDimensionPixelSize(R.dimen.emui_corner_radius_mediums);
            Drawable drawable = BitmapHelper.toRoundedDrawable(this.mBlurBuilder.blur(viewWallPaper).orElse(null), radius, context).orElse(null);
            // If blurring or rounding yields no drawable, the fixed background below is used.
            if (drawable != null) {
                view.setBackground(drawable);
                return;
            }
            // Fallback background when no blurred drawable could be built
            view.setBackground(context.getDrawable(R.drawable.window_card_blur_client_background));
        }
    }
}
