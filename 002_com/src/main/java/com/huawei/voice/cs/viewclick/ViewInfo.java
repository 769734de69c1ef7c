/*
 * Holds what is known about one on-screen view: its description, identifier, bounds, text, type
 * and clickable and visible flags, with Gson field names for the JSON form. The icon flag,
 * superscript flag and live View are transient, so Gson leaves them out of its JSON. The
 * constructor and the setters for rect, type, visibility, clickability and view are
 * package-private, so only code in this package builds instances and sets those values.
 */
package com.huawei.voice.cs.viewclick;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.UUID;

/**
 * View视图信息
 *
 */
public class ViewInfo {
    /**
     * View的描述信息
     */
    @SerializedName("view_description")
    private String desc;
    /**
     * ID，每个View的唯一标识
     */
    @SerializedName("view_id")
    private String id;
    /**
     * 真实 ID
     */
    @SerializedName("real_id")
    private String realId;
    /**
     * View的位置
     */
    @SerializedName("rect")
    private Rect rect;
    /**
     * View的文字信息
     */
    @SerializedName("view_text")
    private String text;
    /**
     * View的类型
     */
    @SerializedName("view_type")
    private int viewType;
    /**
     * 标识View是否是可点击的
     */
    @SerializedName("clickable")
    private boolean isClickable;
    /**
     * 标识View是否是可见的
     */
    @SerializedName("view_visible")
    private boolean isVisible;
    /**
     * 是否是图标类View
     */
    private transient boolean isIcon;
    /**
     * 是否是上标
     */
    private transient boolean isSuperscript;
    /**
     * 真实的View对象
     */
    private transient View view;

    ViewInfo() {
    }

    public String getDesc() {
        return desc;
    }

    public String getId() {
        return id;
    }

    public String getRealId() {
        return realId;
    }

    public Rect getRect() {
        return rect;
    }

    public String getText() {
        return text;
    }

    /**
     * Null for an instance built by Gson from JSON, because the view field is transient; code
     * holding such an instance can only rely on rect and the other serialized fields.
     */
    public View getView() {
        return view;
    }

    public int getViewType() {
        return viewType;
    }

    public boolean isClickable() {
        return isClickable;
    }

    public boolean isIcon() {
        return isIcon;
    }

    public boolean isSuperscript() {
        return isSuperscript;
    }

    boolean isVisible() {
        return isVisible;
    }

    void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIcon(boolean isIcon) {
        this.isIcon = isIcon;
    }

    /**
     * A null or empty id is replaced by a random UUID with its hyphens removed, giving 32 hex
     * characters. Each empty call makes a new value, so calling setId("") twice leaves a different
     * id each time.
     */
    public void setId(String id) {
        if (TextUtils.isEmpty(id)) {
            this.id = UUID.randomUUID().toString().replace("-", "");
        } else {
            this.id = id;
        }
    }

    public void setRealId(String realId) {
        this.realId = realId;
    }

    void setRect(Rect rect) {
        this.rect = rect;
    }

    public void setSuperscript(boolean superscript) {
        isSuperscript = superscript;
    }

    public void setText(String text) {
        this.text = text;
    }

    void setView(View view) {
        this.view = view;
    }

    void setViewType(int viewType) {
        this.viewType = viewType;
    }

    void setVisible(boolean visible) {
        isVisible = visible;
    }

    @Override
    @NonNull
    public String toString() {
        // Only the text goes into the string, so an instance with no text gives "text = null".
        return "text = " + text;
    }
}
