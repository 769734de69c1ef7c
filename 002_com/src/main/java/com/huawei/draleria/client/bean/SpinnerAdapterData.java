/*
 * Holds one spinner item, a key, a title, an icon and a button type, with missing values replaced
 * by defaults so getters never return null fields set from constructor input.
 */
package com.huawei.draleria.client.bean;

import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

public class SpinnerAdapterData {
    private ButtonType buttonType = ButtonType.NONE_TYPE;
    private Drawable icon;
    private String key = "";
    private String title = "";

    /**
     * Builds an item with ButtonType.NONE_TYPE.
     */
    public SpinnerAdapterData(String key, String title, @NonNull Drawable icon) {
        this(key, title, icon, null);
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public String getTitle() {
        return this.title;
    }

    public String getKey() {
        return this.key;
    }

    public String toString() {
        return this.title;
    }

    public ButtonType getButtonType() {
        // Defensive fallback so callers never receive null.
        ButtonType type = this.buttonType;
        return type == null ? ButtonType.NONE_TYPE : type;
    }

    public enum ButtonType {
        USE_TYPE,
        DOWNLOAD_TYPE,
        NONE_TYPE
    }

    /**
     * Null key or title keeps the empty-string defaults; null type becomes NONE_TYPE.
     */
    public SpinnerAdapterData(String key, String title, @NonNull Drawable icon, ButtonType type) {
        if (key != null) {
            this.key = key;
        }
        if (title != null) {
            this.title = title;
        }
        // A null icon is swapped for the default music source drawable even though the parameter
        // is marked non-null.
        if (icon == null) {
            this.icon = CarApplication.getAppContext().getDrawable(R.drawable.music_source_default_icon);
        } else {
            this.icon = icon;
        }
        if (type == null) {
            this.buttonType = ButtonType.NONE_TYPE;
        } else {
            this.buttonType = type;
        }
    }
}
