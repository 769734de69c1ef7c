/*
 * Attaches clickable, styled link regions to SpannableString text and paints them in a link color.
 * setBrowseLinkSpan wraps setLinkSpan with an anonymous span whose click opens a URL through a
 * VIEW intent. setLinkSpan finds the link text and puts size, click, typeface and text-appearance
 * spans over the same range. updateDrawState colors the link with a color set through
 * setLinkColor, or else with the theme accent color, which it caches in mLinkColor on first
 * lookup.
 */
package com.huawei.draleria.settings.car.app.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.TextAppearanceSpan;
import android.text.style.TypefaceSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.android.content.IntentExEx;
import com.huawei.draleria.R;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;

import proxy.CommonFeatureProxy;
import com.huawei.hicar.common.CommonUtil;

/**
 * Processing class for links in text.
 *
 */
public abstract class BaseClickableSpan extends ClickableSpan {
    private static final String TAG = "BaseClickableSpan";

    private static final String HW_BROWSER_PACKAGE_NAME = "com.android.browser";

    private Context mContext;

    /**
     * -1 means no color chosen yet; updateDrawState then looks up the theme accent color and
     * stores it here.
     */
    private int mLinkColor = -1;

    public BaseClickableSpan(Context context) {
        mContext = context;
    }

    /**
     * set browse link span.
     *
     * @param context the context.
     * @param str the origin string.
     * @param span the link.
     * @param size the size
     * @param handleUrl url
     */
    public static void setBrowseLinkSpan(@NonNull final Context context,
            @NonNull SpannableString str, @NonNull String span, int size,
            @NonNull final String handleUrl) {
        // Any missing argument makes this a silent no-op, so the text stays plain and unclickable.
        if (context == null || TextUtils.isEmpty(str) || TextUtils.isEmpty(span)
                || TextUtils.isEmpty(handleUrl)) {
            return;
        }
        setLinkSpan(context, str, span, size, new BaseClickableSpan(context) {
            @Override
            public void onClick(View widget) {
                String link = handleUrl;
                // Only a link equal to the concern_term_url string is swapped for the address that
                // CommonFeatureProxy resolves for it; every other link is parsed as given.
                Uri uri = Uri.parse(link.equals(context.getString(R.string.concern_term_url))
                        ? CommonFeatureProxy.getInstance().getGrsHtml(context.getString(R.string.concern_term_url))
                        : link);
                Intent intent = new Intent("android.intent.action.VIEW");
                // The browser package is pinned only when it is enabled; otherwise the intent
                // stays implicit and the system picks the handler.
                if (CommonUtil.isPackageEnabled(context, HW_BROWSER_PACKAGE_NAME)) {
                    intent.setPackage(HW_BROWSER_PACKAGE_NAME);
                }
                intent.setData(uri);
                IntentExEx.addHwFlags(intent, 16);
                ComponentUtils2.startActivitySafely(context, intent);
            }
        });
    }

    /**
     * set link span.
     *
     * @param context the context.
     * @param str the origin string.
     * @param span the link.
     * @param size the size
     * @param clickableSpan click event.
     */
    public static void setLinkSpan(@NonNull Context context, @NonNull SpannableString str,
            @NonNull String span, int size, @NonNull ClickableSpan clickableSpan) {
        if (context == null || TextUtils.isEmpty(str) || TextUtils.isEmpty(span)
                || clickableSpan == null) {
            return;
        }

        // Only the last match is styled: in "terms and terms" with span "terms", the range is 10
        // to 15 and the first "terms" stays plain.
        int start = str.toString().lastIndexOf(span);
        if (start == -1) {
            return;
        }
        int end = start + span.length();
        // All four spans share the same start and end, so size, click handling, typeface and
        // appearance always cover the same characters.
        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(size);
        str.setSpan(absoluteSizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        str.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Typeface mediumTypeface = Typeface.create("HwChinese-medium", Typeface.NORMAL);
        str.setSpan(new TypefaceSpan(mediumTypeface), start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new TextAppearanceSpan(context, R.style.text_appearance_cmcc), start, end,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * update the state of a text view.
     *
     * @param tp TextPaint
     */
    @Override
    public void updateDrawState(TextPaint tp) {
        if (tp == null) {
            DraleRiaLog.warn(TAG, "ds is null");
            return;
        }
        if (mLinkColor != -1) {
            tp.setColor(mLinkColor);
        } else {
            // With no context and no chosen color, the method returns before the underline is
            // removed and the shadow is cleared.
            Context context = mContext;
            if (context == null) {
                return;
            }
            int accentColor = CommonUtil.getThemeColor(context, android.R.attr.colorAccent);
            mLinkColor = accentColor;
            tp.setColor(accentColor);
        }
        // Drops the default underline that ClickableSpan draws, so the link is marked only by its
        // color and typeface.
        tp.setUnderlineText(false);
        tp.clearShadowLayer();
    }

    /**
     * update the color of a text view.
     *
     * @param color new color
     */
    public void setLinkColor(int color) {
        // Passing -1 restores the theme accent lookup on the next draw.
        mLinkColor = color;
    }
}
