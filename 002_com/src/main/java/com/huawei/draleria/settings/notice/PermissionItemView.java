/*
 * A list row that shows a title and a description, both filled from string resources. Once
 * inflated, onFinishInflate finds its two child text views and lets them wrap onto several lines.
 * At large font scales it also clears the vertical padding of the title's parent and applies
 * padding sized for the exact scale. setTextResources resolves up to three string ids, and the
 * optional third string is formatted into the description.
 */
package com.huawei.draleria.settings.notice;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.draleria.R;

import app.font.FontScaleUtils;

import app.util3.DraleRiaLog;

import java.util.Locale;

public class PermissionItemView extends LinearLayout {
    private TextView descriptionView;
    private TextView titleView;

    public PermissionItemView(Context context) {
        super(context);
    }

    public PermissionItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The title is resolved first, then the description. If either comes back empty (id -1, a
     * missing resource or an empty string), the method returns and both views keep their current
     * text. The third id may be -1, which yields "" and leaves the description unformatted.
     */
    public void setTextResources(int titleResId, int descResId, int descArgResId) {
        String titleText = getStringResource(titleResId);
        if (TextUtils.isEmpty(titleText)) {
            return;
        }
        String descriptionText = getStringResource(descResId);
        if (TextUtils.isEmpty(descriptionText)) {
            return;
        }
        setTitleAndDescription(titleText, descriptionText, getStringResource(descArgResId));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both children are needed. If either lookup fails, the multi-line and padding setup is
        // skipped, and setTitleAndDescription later writes only to whichever view was found.
        this.titleView = (TextView) findViewById(34603077);
        this.descriptionView = (TextView) findViewById(34603078);
        TextView textView = this.titleView;
        if (textView == null || this.descriptionView == null) {
            return;
        }
        textView.setSingleLine(false);
        this.descriptionView.setSingleLine(false);
        if (FontScaleUtils.isFontScaleBelow175()) {
            return;
        }
        // The parent's top and bottom padding is zeroed only when the parent is a LinearLayout, so
        // that the padding set on this row by updatePaddingByScale is the only vertical spacing.
        if (this.titleView.getParent() instanceof LinearLayout) {
            LinearLayout parent = (LinearLayout) this.titleView.getParent();
            parent.setPadding(parent.getPaddingLeft(), 0, parent.getPaddingRight(), 0);
        }
        updatePaddingByScale();
    }

    private String getStringResource(int resId) {
        // Callers pass -1 to mean "no resource". Both this case and a missing resource log an
        // error and return "" instead of throwing, so setTextResources can treat them as empty.
        if (resId == -1) {
            DraleRiaLog.error("PermissionItemView ", "resource id is invalid");
            return "";
        }
        try {
            return getContext().getString(resId);
        } catch (Resources.NotFoundException exception) {
            DraleRiaLog.error("PermissionItemView ", "resource is not found");
            return "";
        }
    }

    private void setTitleAndDescription(String title, String description, String arg) {
        TextView textView = this.titleView;
        if (textView != null) {
            textView.setText(title);
        }
        // The description is used as a format pattern only when there is an argument, and
        // Locale.ENGLISH keeps the output the same on every device locale. For example, "Used by
        // %s" with arg "Maps" becomes "Used by Maps". An empty arg leaves any placeholder shown as
        // written.
        if (!TextUtils.isEmpty(arg)) {
            description = String.format(Locale.ENGLISH, description, arg);
        }
        TextView descriptionTextView = this.descriptionView;
        if (descriptionTextView != null) {
            descriptionTextView.setText(description);
        }
    }

    // Only the large font scales 1.75, 2.0 and 3.2 get a dedicated vertical padding
    private void updatePaddingByScale() {
        int paddingResource;
        float fontScale = FontScaleUtils.getFontScale();
        // These are exact float comparisons. A scale such as 1.8 or 2.5 falls through to the early
        // return and keeps the padding from the layout.
        if (Float.compare(fontScale, 1.75f) == 0) {
            paddingResource = getResources().getDimensionPixelSize(R.dimen.permission_description_padding_175);
        } else if (Float.compare(fontScale, 2.0f) == 0) {
            paddingResource = getResources().getDimensionPixelSize(R.dimen.permission_description_padding_200);
        } else if (Float.compare(fontScale, 3.2f) != 0) {
            return;
        } else {
            paddingResource = getResources().getDimensionPixelSize(R.dimen.permission_description_padding_320);
        }
        // The same size is applied to the top and bottom, while the left and right padding are
        // kept.
        setPadding(getPaddingLeft(), paddingResource, getPaddingRight(), paddingResource);
    }
}
