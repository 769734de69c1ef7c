package com.huawei.voice.cs.viewclick;

/**
 * view constant
 *
 */
public class ViewConstant {
    /**
     * get text component null
     */
    public static final int GET_TEXT_COMPONENT_NULL = 1;
    /**
     * get text success
     */
    public static final int GET_TEXT_SUCCESS = 0;
    /**
     * get text time out
     */
    public static final int GET_TEXT_TIMEOUT = 2;
    /**
     * device draleria
     */
    public static final int DEVICE_DRALERIA = 2;
    /**
     * Device codes share their numbering with DEVICE_DRALERIA above, so a new device needs a value
     * not yet used here.
     */
    static final int DEVICE_TV = 1;
    /**
     * These strings are JSON keys, so renaming one changes the output format that any reader must
     * match.
     */
    static final String JSON_FIELD_TEXT_LIST = "textList";
    static final String JSON_FIELD_IMAGE_PATH = "image_path";
    static final String JSON_FIELD_VIEW_DESC = "view_description";
    static final String JSON_FIELD_VIEW_ID = "view_id";
    static final String JSON_FIELD_REAL_ID = "real_id";
    static final String JSON_FIELD_VIEW_VISIBLE = "view_visible";
    static final String JSON_FIELD_CLICKABLE = "clickable";
    static final String JSON_FIELD_VIEW_TYPE = "view_type";
    static final String JSON_FIELD_VIEW_TEXT = "view_text";
    static final String JSON_FIELD_RECT = "rect";
    static final String JSON_FIELD_ICON_LIST = "iconInfoList";
    static final String JSON_FIELD_SUPERSCRIPT_LIST = "superscriptList";
    /**
     * View type codes run from 0 to 5 and must stay distinct from one another.
     */
    static final int TYPE_CUSTOMIZE_VIEW = 0;
    static final int TYPE_TEXT_VIEW = 1;
    static final int TYPE_IMAGE_VIEW = 2;
    static final int TYPE_VIEW_GROUP = 3;
    static final int TYPE_IMAGE_ICON = 4;
    static final int TYPE_EDIT_TEXT = 5;
    static final int RECT_WIDTH = 62;
    /**
     * SEARCH
     */
    public static final String VASSISTANTHD_SEARCH =
            "com" + ".huawei.vassistanthd" + ".search.main.SearchResultActivity";
    /**
     * escape trunk method
     */
    public static final String ESCAPE_TRUNK_METHOD = "Escape_trunk_method";
    /**
     * escape trunk binder
     */
    public static final String ESCAPE_TRUNK_BINDER = "Escape_trunk_binder";
    /**
     * escape trunk class
     */
    public static final String ESCAPE_TRUNK_CLASS_NAME = "Escape_trunk_classname";
    /**
     * escape trunk app name
     */
    public static final String ESCAPE_TRUNK_APP_NAME = "Escape_trunk_appname";
    /**
     * permission package
     */
    public static final String PERMISSION_PACKAGE = "com.android.permissioncontroller";

    private ViewConstant() {
    }
}
