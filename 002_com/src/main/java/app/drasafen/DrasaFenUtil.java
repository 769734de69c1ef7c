/*
 * Helpers for showing and wiring remote cards on the car display. They load a per-package list of
 * item types from an XML asset. They set icons with tint and focus styling. They replace [img]
 * placeholders in text with tinted, vertically centred images. They bind card clicks to an app
 * callback, a launch Intent (map cards are sent to the map app's own launch intent), or a
 * PendingIntent. Every member is static and no state is kept.
 */
package app.drasafen;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Process;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Xml;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import app.display6.CarDisplayUtils;
import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.animinterface.LaunchMode;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.common.report.helper.ReportHelperForApps;
import com.huawei.draleria.launcher.app.AppsCustomManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 远程卡片工具类
 */
public class DrasaFenUtil {
    private static final String TAG = "DrasaFenUtil ";

    /**
     * When cardClickAction is true, the bundle is handed back to the card's app and no activity is
     * started. Otherwise a copy of the resolved intent is started as a new task, carrying
     * card-open animation extras tied to cardId. The click is reported in both cases.
     */
    private static void handleCardClick(String packageName, boolean cardClickAction, Bundle convertedBundle, Intent pendingIntent, int cardId, View processor, View v) {
        DraleRiaLog.debug("DrasaFenUtil ", "click pendingIntent card " + packageName + " isAction: " + cardClickAction);
        if (cardClickAction) {
            AnimManager.getInstance().setCardLaunchMode(packageName, LaunchMode.NOT_CARE);
            ThirdAppControllerUtil.callBack(packageName, convertedBundle, "DraleRiaCallBack");
        } else {
            // The copy keeps the extra and flags below off the Intent held in the bundle, which
            // getMapIntent may return unchanged and which is reused on every click.
            Intent launchIntent = new Intent(getMapIntent(packageName, pendingIntent));
            launchIntent.putExtra("startWhere", "MediaFromCard");
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AnimManager.getInstance().putAnimExtrasWithCardId(launchIntent, LeashAnimFactory.AnimType.CARD_OPEN, packageName, cardId);
            CarDisplayUtils.startActivitySafely(processor.getContext(), launchIntent);
        }
        ReportHelperForApps.reportAppClick(ReportHelperForApps.AppClickType.LAUNCHER_CARD, packageName);
    }

    /**
     * Animation extras go on an otherwise empty Intent to start the card-open animation before the
     * PendingIntent is sent. A cancelled PendingIntent is only logged, and the click is still
     * reported.
     */
    private static void handleActivityClick(String packageName, int cardId, PendingIntent activityIntent, View v) {
        DraleRiaLog.debug(TAG, "click activityIntent card " + packageName);
        try {
            Intent intent = new Intent();
            AnimManager.getInstance().putAnimExtrasWithCardId(intent, LeashAnimFactory.AnimType.CARD_OPEN, packageName, cardId);
            AnimManager.getInstance().startAnimFromIntent(intent);
            activityIntent.send();
        } catch (PendingIntent.CanceledException e) {
            DraleRiaLog.error(TAG, "find a CanceledException");
        }
        ReportHelperForApps.reportAppClick(ReportHelperForApps.AppClickType.LAUNCHER_CARD, packageName);
    }

    /**
     * 加载远程卡片客户端配置
     *
     * @return 加载结果
     */
    public static Map<String, List<String>> loadAppConfig() {
        // try-with-resources closes the asset stream. Any IO or parse error yields an empty map,
        // so callers get no partial result and see no exception.
        try (InputStream configIn =
                     CarApplication.getAppContext().getAssets().open("DraleRia_remote_card_client.xml")) {
            XmlPullParser xmlParser = Xml.newPullParser();
            xmlParser.setInput(configIn, null);
            return parseClientConfig(xmlParser);
        } catch (IOException | XmlPullParserException e) {
            DraleRiaLog.error(TAG, "loadAppConfig fail exception");
            return new HashMap<>(0);
        }
    }

    /**
     * 解析资产配置文件
     *
     * @param parser xml解析器
     * @return 解析结果
     * @throws XmlPullParserException xml解析异常
     * @throws IOException            IO异常
     */
    private static Map<String, List<String>> parseClientConfig(XmlPullParser parser)
            throws XmlPullParserException, IOException {
        // Each <client package> starts a list, and each following <item type> is appended to it.
        // For example <client package="a"><item type="x"/><item type="y"/></client> gives
        // {"a":["x","y"]}. A repeated package replaces its earlier list.
        HashMap<String, List<String>> result = new HashMap<>(0);
        int type = parser.next();
        String appPkg = "";
        while (type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                case XmlPullParser.START_TAG:
                    if ("client".equals(parser.getName())) {
                        appPkg = parser.getAttributeValue(null, "package");
                        result.put(appPkg, new ArrayList<>(0));
                    } else if ("item".equals(parser.getName())) {
                        List<String> tempList = result.get(appPkg);
                        // The list is missing only for items that appear before any client tag;
                        // these are collected under the initial key "".
                        if (tempList == null) {
                            tempList = new ArrayList<>(0);
                            result.put(appPkg, tempList);
                        }
                        tempList.add(parser.getAttributeValue(null, "type"));
                    } else {
                        DraleRiaLog.debug(TAG, "No need to deal with it.");
                    }
                    break;
                default:
                    break;
            }
            type = parser.next();
        }
        return result;
    }

    /**
     * 按高度等比缩放图片
     */
    public static void scaleDrawableToHeight(Drawable drawable, int width) {
        // The argument is used as the target height despite its name. An intrinsic size of 200x100
        // with an argument of 40 gives ratio 2 and bounds 80x40. A missing height gives ratio 1,
        // which makes a square.
        float ratio = (drawable.getIntrinsicHeight() > 0)
                ? (float) drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight()
                : 1.0f;
        drawable.mutate();
        drawable.setBounds(0, 0, (int) (ratio * width), width);
    }

    /**
     * 将文本中的[img]占位符依次替换为图片
     */
    public static Spannable buildSpannableWithImages(
            CharSequence charText, Bitmap[] imgs, int scaleTarget, int iconAlpha) {
        // Null or empty text becomes an empty spannable. Without images or a car display context,
        // the text is returned with its placeholders left as literal text.
        Spannable spannable = Spannable.Factory.getInstance()
                .newSpannable(TextUtils.isEmpty(charText) ? "" : charText);
        Optional<Context> displayContext = CarDisplayUtils.getCarDisplayContext();
        if (imgs == null || imgs.length == 0 || !displayContext.isPresent()) {
            return spannable;
        }
        // \Q…\E quotes the placeholder so the brackets match literally instead of forming a
        // character class.
        Pattern template = Pattern.compile("\\Q[img]\\E");
        Matcher matcher = template.matcher(spannable);

        int imgIndex = 0;
        // The nth placeholder gets the nth bitmap. Placeholders beyond the bitmap count stay as
        // text, and surplus bitmaps are unused.
        while (matcher.find() && imgIndex < imgs.length) {
            Bitmap bitmap = imgs[imgIndex];
            Drawable img = new BitmapDrawable(displayContext.get().getResources(), bitmap);
            float ratio = 1.0F;
            if (img.getIntrinsicHeight() > 0) {
                ratio = (float) img.getIntrinsicWidth() / (float) img.getIntrinsicHeight();
            }
            img.mutate();
            img.setBounds(0, 0, (int) (scaleTarget * ratio), scaleTarget);

            boolean isDarkMode = ThemeConfigManager.getInstance().isDarkMode();
            int filterColor = isDarkMode ? Color.WHITE : Color.BLACK;
            // SRC_ATOP recolours only the drawn pixels and keeps their alpha: white in dark mode,
            // black otherwise.
            img.setColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);

            // Dark mode always draws fully opaque; light mode uses the caller's iconAlpha (0–255).
            int filterAlpha = isDarkMode ? 255 : iconAlpha;
            img.setAlpha(filterAlpha);

            scaleDrawableToHeight(img, scaleTarget);

            final CenteredImageSpan centeredImageSpan = new CenteredImageSpan(img, ImageSpan.ALIGN_BASELINE);
            // The span covers exactly the five placeholder characters. EXCLUSIVE_EXCLUSIVE keeps
            // text inserted at either edge out of the image span.
            spannable.setSpan(centeredImageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            imgIndex = imgIndex + 1;
        }
        return spannable;
    }

    private static void applyIconImage(ImageView imageView, Bitmap bitmap, int iconId) {
        // 图标居中
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // An iconId of -1 selects the bitmap. Any other id wins even when a bitmap is also given.
        if (iconId != -1) {
            imageView.setImageResource(iconId);
        } else {
            imageView.setImageBitmap(bitmap);
        }

        CarKnobUtils.applyCustomFocusDrawable(imageView.getContext(), imageView, 0f, true, true);
    }

    /**
     * 设置图标
     *
     * @param imageView  图标对象
     * @param bitmap     图标资源
     * @param iconId     图标id
     * @param contentDes 图标功能描述
     */
    public static void setIconWithDescription(ImageView imageView,
                                              Bitmap bitmap,
                                              String contentDes,
                                              int iconId) {
        if (imageView == null) {
            return;
        }
        // 设置图标说明
        imageView.setContentDescription(contentDes);
        applyIconImage(imageView, bitmap, iconId);
    }

    /**
     * 设置图标颜色
     *
     * @param imageView 图标对象
     * @param result    接口数据
     */
    public static void setIconWithColor(ImageView imageView,
                                        Bundle result,
                                        Bitmap resource,
                                        int iconId) {
        if (imageView == null) {
            return;
        }
        // 检查 iconColor
        if (result.containsKey("iconColor")) {
            imageView.setColorFilter(BundleUtils2.getInt(result, "iconColor"));
        } else {
            boolean isDarkMode = ThemeConfigManager.getInstance().isDarkMode();
            int filterColor = isDarkMode ? Color.WHITE : Color.BLACK;
            imageView.setColorFilter(filterColor);
            // This overwrites any description set earlier, for example by setIconWithDescription,
            // so the order of calls decides which text remains.
            imageView.setContentDescription("needChangeColor");
        }

        applyIconImage(imageView, resource, iconId);
    }

    /**
     * 绑定点击事件
     *
     * @param processor       卡片视图对象
     * @param packageName     包名
     * @param convertedBundle 回调数据
     */
    public static void bindCardClick(View processor, String packageName, Bundle convertedBundle) {
        if (processor == null) {
            return;
        }
        // A plain Intent stored under "pendingIntent" takes priority, and a PendingIntent under
        // "activityIntent" is the fallback. With neither, no listener is set and any earlier one
        // stays on the view.
        Optional<Parcelable> pendingIntent = BundleUtils2.getParcelable(convertedBundle, "pendingIntent");
        int cardId = BundleUtils2.getInt(convertedBundle, "cardId");
        if (pendingIntent.isPresent() && pendingIntent.get() instanceof Intent) {
            boolean cardClickAction = BundleUtils2.getBoolean(convertedBundle, "cardClickAction", false);
            processor.setOnClickListener(v -> handleCardClick(packageName, cardClickAction, convertedBundle, (Intent) pendingIntent.get(), cardId, processor, v));
        } else {
            Optional<PendingIntent> activityIntent =
                    BundleUtils2.getParcelable(convertedBundle, "activityIntent");
            if (activityIntent.isPresent()) {
                processor.setOnClickListener(
                        view -> handleActivityClick(packageName, cardId, activityIntent.get(), view));
            }
        }
    }

    /**
     * For the internal navigation card, the real target package is read from the intent. Non-map
     * apps and map apps with no launch intent for the current user keep the original intent;
     * otherwise the map app's launch intent is used.
     */
    private static Intent getMapIntent(String packageName, Intent pendingIntent) {
        String targetApp = packageName;
        if ("com.huawei.hicar.nav".equals(packageName)) {
            // 内部导航卡的包名需要特殊处理
            targetApp = CarDisplayUtils.getPackageNameFromIntent(pendingIntent);
        }

        boolean isCustMap = MapConstant.isCustMapApp(targetApp);
        if (!isCustMap) {
            DraleRiaLog.warn(TAG, "is not map card");
            return pendingIntent;
        }

        Intent mapIntent = AppsCustomManager.getInstance()
                .getAppInfo(targetApp, Process.myUserHandle(), false)
                .flatMap(AppInfo::getIntent)
                .orElse(null);
        if (mapIntent == null) {
            DraleRiaLog.warn(TAG, "mapIntent is null");
            return pendingIntent;
        }
        return mapIntent;
    }

    /**
     * 垂直居中绘制的图片Span
     */
    public static class CenteredImageSpan extends ImageSpan {
        public CenteredImageSpan(@NonNull Drawable drawable, int verticalAlignment) {
            super(drawable, verticalAlignment);
        }

        @Override
        public void draw(@NonNull Canvas canvas,
                         CharSequence text,
                         int start,
                         int end,
                         float x,
                         int top,
                         int y,
                         int bottom,
                         @NonNull Paint paint) {
            Drawable b = getDrawable();
            if (b == null || canvas == null || paint == null) {
                DraleRiaLog.warn(TAG, "drawable or canvas or paint is null");
                return;
            }
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();

            // (2y + descent + ascent) / 2 is the vertical middle of the text, since ascent is
            // negative. Half the drawable height is then subtracted, and bounds.bottom serves as
            // the height because the top bound is 0. For y=100, ascent=-30, descent=10 and height
            // 40, transY is 90-20=70, so the image spans 70–110.
            int transY = ((y + y + fm.descent + fm.ascent) / 2) - b.getBounds().bottom / 2;
            // save and restore keep the translation from shifting anything drawn on the canvas
            // afterwards.
            canvas.save();
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }
}
