/*
 * Holds the result of a control operation in the form exchanged as JSON: command, error code and
 * message, focus id, mode, foreground package and operation parameters. MatchResultInfoMgr fills
 * one through its setters and serializes it with Gson, and also parses JSON back into this type.
 * The field names are therefore the JSON keys, and renaming a field changes the format.
 */
package com.huawei.voice.cs.bean;

import android.graphics.Rect;

public class VisibleOperateResultBean {

    private String command;

    private int errorCode;

    private String errorMsg;

    private String focusId;

    private String mode;

    private OperateParams params;

    /**
     * 控件操作传入参数
     */
    public static class OperateParams {
        /**
         * As filled by MatchResultInfoMgr, name holds the matched text, rect its bounds, action a
         * string such as click, scene the value common, and matchMode exact, fuzzy, similar or
         * empty.
         */
        private String name;

        /**
         * Gson writes the Rect through its left, top, right and bottom fields.
         */
        private Rect rect;

        private String action;

        private String scene;

        private String matchMode;

        public String getAction() {
            return action;
        }

        public String getMatchMode() {
            return matchMode;
        }

        public String getName() {
            return name;
        }

        public Rect getRect() {
            return rect;
        }

        public String getScene() {
            return scene;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public void setMatchMode(String matchMode) {
            this.matchMode = matchMode;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRect(Rect rect) {
            this.rect = rect;
        }

        public void setScene(String scene) {
            this.scene = scene;
        }
    }

    public String getCommand() {
        return command;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getForegroundPackageName() {
        return foregroundPackageName;
    }

    public String getFocusId() {
        return focusId;
    }

    public String getMode() {
        return mode;
    }

    public OperateParams getParams() {
        return params;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setForegroundPackageName(String foregroundPackageName) {
        this.foregroundPackageName = foregroundPackageName;
    }

    public void setFocusId(String focusId) {
        this.focusId = focusId;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setParams(OperateParams params) {
        this.params = params;
    }

    /**
     * Declared after the accessors but serialized like the other fields. It stays null when no
     * component name is given, and Gson then leaves it out.
     */
    private String foregroundPackageName;
}
