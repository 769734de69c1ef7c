/*
 * Shrinks ad layouts that get less room than a default size taken from dimension resources.
 * createScaleSpec turns the available width and height into a ScaleSpec. The scale methods then
 * apply its factor to a view's layout size, margins, padding, minimum sizes and text size,
 * rounding each to a whole pixel. Every call multiplies the view's current values, so applying the
 * same factor twice compounds it.
 */
package app.display2;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.draleria.R;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import app.display6.CarDisplayUtils;

/**
 * Scale util
 *
 */
public class ScaleUtils {
    /**
     * Create the object if need to scale, otherwise return default object
     *
     * @param context context
     * @param pWidth pWidth
     * @param pHeight pHeight
     */
    public static ScaleSpec createScaleSpec(Context context, int pWidth, int pHeight) {
        if (context == null || pWidth <= 0 || pHeight <= 0) {
            return new ScaleSpec();
        }

        // Default width comes from one dimension; default height switches to the portrait resource
        // when the display is not landscape.
        int pDefaultAdWidth = context.getResources().getDimensionPixelSize(R.dimen.fragment_bg_96);
        int pDefaultAdHeight = context.getResources().getDimensionPixelSize(R.dimen.draleria_ad_default_height);

        if (!CarDisplayUtils.isLandscape()) {
            pDefaultAdHeight = context.getResources().getDimensionPixelSize(R.dimen.draleria_ad_default_port_height);
        }


        // Enough room in both directions means no scaling and a factor of 1.
        if (pWidth >= pDefaultAdWidth && pHeight >= pDefaultAdHeight) {
            return new ScaleSpec();
        }


        // The smaller ratio keeps both sides within the available area: defaults 800 by 400 and
        // room of 400 by 400 give min(0.5, 1.0) = 0.5. At least one ratio is below 1 when this
        // line is reached, so a scaled spec carries a factor below 1.
        float scale = Math.min((float) pWidth / (float) pDefaultAdWidth,
                (float) pHeight / (float) pDefaultAdHeight);
        return new ScaleSpec(true, scale);
    }

    private static boolean scaleMargins(ViewGroup.LayoutParams params, float scale) {
        boolean changed = false;
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) params;
            if (0 != mlp.topMargin) {
                // Adding 0.5 before the int cast rounds to nearest for positive values: a 15 px
                // margin at 0.5 becomes 8.
                mlp.topMargin = (int) (mlp.topMargin * scale + 0.5f);
                changed = true;
            }
            if (0 != mlp.bottomMargin) {
                mlp.bottomMargin = (int) (mlp.bottomMargin * scale + 0.5f);
                changed = true;
            }
            if (0 != mlp.getMarginStart()) {
                mlp.setMarginStart((int) (mlp.getMarginStart() * scale + 0.5f));
                changed = true;
            }
            if (0 != mlp.getMarginEnd()) {
                mlp.setMarginEnd((int) (mlp.getMarginEnd() * scale + 0.5f));
                changed = true;
            }
        }
        return changed;
    }

    /**
     * WRAP_CONTENT and MATCH_PARENT are negative flags and are left alone, while a fixed size of 0
     * is kept at 0 but still reported as changed. params is dereferenced, so the view must already
     * have layout params.
     */
    private static boolean scaleSize(ViewGroup.LayoutParams params, float scale) {
        boolean heightChanged = false;
        if (params.height != ViewGroup.LayoutParams.WRAP_CONTENT
                && params.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            params.height = (int) (params.height * scale + 0.5f);
            heightChanged = true;
        }
        boolean widthChanged = false;
        if (params.width != ViewGroup.LayoutParams.WRAP_CONTENT
                && params.width != ViewGroup.LayoutParams.MATCH_PARENT) {
            params.width = (int) (params.width * scale + 0.5f);
            widthChanged = true;
        }
        return widthChanged || heightChanged;
    }

    public static void scaleHwTextView(HwTextView view, float scale) {
        if (view == null) {
            return;
        }
        // Text size is read in pixels and written back in pixels, so no density conversion alters
        // the product.
        view.setAutoTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * scale);
    }

    public static void scaleTextSize(TextView view, float scale) {
        if (view == null) {
            return;
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * scale);
    }

    public static void scaleTextAndView(TextView view, float scale) {
        if (view == null) {
            return;
        }
        scaleView(view, scale);
        scaleTextSize(view, scale);
    }

    public static void scaleView(View view, float scale) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // setLayoutParams is called only when something changed; it applies the edited params so
        // the view lays out again.
        if (scaleLayoutParams(lp, scale)) {
            view.setLayoutParams(lp);
        }

        scalePadding(view, scale);
        scaleMinSize(view, scale);

        // TextView keeps its own minimum width apart from View's minimum width, so it is scaled
        // separately.
        if (!(view instanceof TextView)) {
            return;
        }
        TextView tv = (TextView) view;
        final int minWidth = tv.getMinWidth();
        if (minWidth > 0) {
            tv.setMinWidth((int) (minWidth * scale + 0.5f));
        }
    }

    private static void scaleMinSize(View view, float scale) {
        final int minHeight = view.getMinimumHeight();
        if (minHeight > 0) {
            view.setMinimumHeight((int) (minHeight * scale + 0.5f));
        }
        final int minWidth = view.getMinimumWidth();
        if (minWidth > 0) {
            view.setMinimumWidth((int) (minWidth * scale + 0.5f));
        }
    }

    public static void scalePadding(View view, float scale) {
        if (view == null) {
            return;
        }
        boolean changed = false;
        // Left and right padding are used rather than start and end; setPadding is skipped when
        // all four are zero.
        int paddingLeft = view.getPaddingLeft();
        if (0 != paddingLeft) {
            paddingLeft = (int) (paddingLeft * scale + 0.5f);
            changed = true;
        }
        int paddingRight = view.getPaddingRight();
        if (0 != paddingRight) {
            paddingRight = (int) (paddingRight * scale + 0.5f);
            changed = true;
        }
        int paddingTop = view.getPaddingTop();
        if (0 != paddingTop) {
            paddingTop = (int) (paddingTop * scale + 0.5f);
            changed = true;
        }
        int paddingBottom = view.getPaddingBottom();
        if (0 != paddingBottom) {
            paddingBottom = (int) (paddingBottom * scale + 0.5f);
            changed = true;
        }
        if (changed) {
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    private static boolean scaleLayoutParams(ViewGroup.LayoutParams lp, float scale) {
        // The non-short-circuit | makes sure margins are scaled even when scaleSize already
        // returned true.
        return scaleSize(lp, scale) | scaleMargins(lp, scale);
    }

    /**
     * Carries whether scaling applies and the factor to use; the no-argument form means unscaled
     * with a factor of 1.
     */
    public static class ScaleSpec {
        private boolean scaled;
        private float scale;

        public ScaleSpec() {
            this(false, 1.0f);
        }

        public ScaleSpec(boolean scaled, float scale) {
            this.scaled = scaled;
            this.scale = scale;
        }

        public float getScale() {
            return scale;
        }

        public boolean isScaled() {
            return scaled;
        }
    }
}
