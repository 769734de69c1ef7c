/*
 * Media helper singleton that blurs bitmaps through the platform blur engine and resolves a
 * package name to car media app info. Both methods return an empty result rather than null on bad
 * input: an empty Optional for blur, a default AppInfo for lookups.
 */
package app.media;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.externalapps.media.core.control.ICommonServlet;

import app.mediadata.AppInfo;

import huawei.android.widget.effect.engine.HwBlurEngine;

import app.util3.DraleRiaLog;

import java.util.Optional;

/**
 * 为媒体提供通用能力
 *
 */
public class CommonServletImpl implements ICommonServlet {
    private static CommonServletImpl instance;

    /**
     * 单例
     *
     * @return CommonServletImpl
     */
    public static synchronized CommonServletImpl getInstance() {
        // Lazy creation under the class lock, so concurrent callers share one instance.
        if (instance == null) {
            instance = new CommonServletImpl();
        }
        return instance;
    }

    @Override
    public Optional<Bitmap> blur(Bitmap bitmap, int divisor, int blurRadius) {
        // A bitmap with zero width or height is rejected before the size arguments are looked at.
        if (bitmap != null && bitmap.getWidth() != 0 && bitmap.getHeight() != 0) {
            // Both values must be at least 1; for example divisor 0 or blurRadius 0 logs a warning
            // and returns empty.
            if (divisor > 0 && blurRadius > 0) {
                // ofNullable covers the engine returning null, so callers always receive an
                // Optional.
                return Optional.ofNullable(HwBlurEngine.blur(bitmap, divisor, blurRadius));
            }
            DraleRiaLog.warn(":CommonSerImpl ", "blur: blur radius and downscale must > 0");
            return Optional.empty();
        }
        DraleRiaLog.warn(":CommonSerImpl ", "blur: input bitmap is null or bitmap size is 0");
        return Optional.empty();
    }

    @Override
    public AppInfo getMediaAppInfo(String packageName) {
        // A null or empty package name skips the lookup and yields a default AppInfo.
        if (TextUtils.isEmpty(packageName)) {
            return new AppInfo();
        }
        // 根据包名获取车机媒体应用信息
        Optional<com.huawei.hicar.launcher.app.model.AppInfo> carAppInfo = CarDefaultAppManager.getInstance()
                .getCarMediaInfoByPackageName(packageName);
        // OptionalT::isPresent，如果值存在,返回true，否则false
        if (carAppInfo.isPresent()) {
            // Copies the launcher entry's name and icon into the media-side AppInfo together with
            // the requested package name.
            return new AppInfo(packageName, carAppInfo.get().getmName(),
                    carAppInfo.get().getmIcon());
        } else {
            return new AppInfo();
        }
    }
}
