package com.huawei.draleria.externalapps.remotedevice.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 命令语参数
 *
 */
public class VoiceCommandParams {
    @SerializedName("command")
    private String mCommand;

    @SerializedName("action")
    private String mAction;

    @SerializedName("intentName")
    private String mIntentName;

    /**
     * Gson leaves a field null when its key is absent from the JSON. Both slot lists and the song
     * list can be null, so check them before iterating.
     */
    @SerializedName("forwardSlot")
    private List<Slot> mForwardSlot;

    @SerializedName("reverseSlot")
    private List<Slot> mReverseSlot;

    @SerializedName("type")
    private String mType;

    @SerializedName("deepLinkUrl")
    private String mDeepLinkUrl;

    @SerializedName("originalVoiceTxt")
    private String mOriginalVoiceTxt;

    @SerializedName("mediaId")
    private String mMediaId;

    @SerializedName("mySongList")
    private List<String> mMySongList;

    @SerializedName("musicType")
    private String mMusicType;

    @SerializedName("targetMode")
    private String mTargetMode;

    @SerializedName("method")
    private String mMethod;

    /**
     * 获取命令语指令参数
     *
     * @return String 命令语字符串
     */
    public String getCommand() {
        return mCommand;
    }

    /**
     * 获取指定命令语参数
     *
     * @return String 命令语指定数据
     */
    public String getAction() {
        return mAction;
    }

    /**
     * 获取意图名称
     *
     * @return String 意图名称
     */
    public String getIntentName() {
        return mIntentName;
    }

    /**
     * 获取命令语前序参数
     *
     * @return List<Slot> 命令语前序参数的list
     */
    public List<Slot> getForwardSlot() {
        // Returns the stored list itself, not a copy, so changes made through it also change this
        // object.
        return mForwardSlot;
    }

    /**
     * 获取命令语后置的槽位参数
     *
     * @return List<Slot> 命令语后续的list
     */
    public List<Slot> getReverseSlot() {
        return mReverseSlot;
    }

    /**
     * 获取命令语类型参数
     *
     * @return String 命令语类型
     */
    public String getType() {
        return mType;
    }

    /**
     * 获取深链字符串
     *
     * @return String 深链的路径参数
     */
    public String getDeepLinkUrl() {
        return mDeepLinkUrl;
    }

    /**
     * 获取原文信息
     *
     * @return String 原文字符串
     */
    public String getOriginalVoiceTxt() {
        return mOriginalVoiceTxt;
    }

    /**
     * 获取媒体id
     *
     * @return String 获取媒体id
     */
    public String getMediaId() {
        return mMediaId;
    }

    /**
     * 获取歌曲列表
     *
     * @return List<String> 获取歌曲列表
     */
    public List<String> getMySongList() {
        return mMySongList;
    }

    /**
     * 获取音乐类型
     *
     * @return String 获取音乐类型
     */
    public String getMusicType() {
        return mMusicType;
    }

    /**
     * 获取模式
     *
     * @return String 模式字符串
     */
    public String getTargetMode() {
        return mTargetMode;
    }

    /**
     * 获取方法名称
     *
     * @return String 方法名称
     */
    public String getMethod() {
        return mMethod;
    }

    /**
     * 设置命令语字符串
     *
     * @param command 设置命令语字符串
     */
    public void setCommand(String command) {
        this.mCommand = command;
    }

    /**
     * 设置指定数据
     *
     * @param action 指定数据
     */
    public void setAction(String action) {
        this.mAction = action;
    }

    /**
     * 设置意图名称
     *
     * @param intentName 意图名称
     */
    public void setIntentName(String intentName) {
        this.mIntentName = intentName;
    }

    /**
     * 设置命令语前序参数的list
     *
     * @param forwardSlot 命令语前序参数的list
     */
    public void setForwardSlot(List<Slot> forwardSlot) {
        // Keeps a reference to the caller's list, not a copy. Later edits to that list show up
        // here.
        this.mForwardSlot = forwardSlot;
    }

    /**
     * 设置命令语后续的list
     *
     * @param reverseSlot 命令语后续的list
     */
    public void setReverseSlot(List<Slot> reverseSlot) {
        this.mReverseSlot = reverseSlot;
    }

    /**
     * 设置命令参数
     *
     * @param type 命令参数
     */
    public void setType(String type) {
        this.mType = type;
    }

    /**
     * 设置深链数据
     *
     * @param deepLinkUrl 深链数据
     */
    public void setDeepLinkUrl(String deepLinkUrl) {
        this.mDeepLinkUrl = deepLinkUrl;
    }

    /**
     * 设置原文字符串
     *
     * @param originalVoiceTxt 原文字符串
     */
    public void setOriginalVoiceTxt(String originalVoiceTxt) {
        this.mOriginalVoiceTxt = originalVoiceTxt;
    }

    /**
     * 设置媒体id
     *
     * @param mediaId 媒体id
     */
    public void setMediaId(String mediaId) {
        this.mMediaId = mediaId;
    }

    /**
     * 设置歌曲list
     *
     * @param mySongList 歌曲list
     */
    public void setMySongList(List<String> mySongList) {
        this.mMySongList = mySongList;
    }

    /**
     * 设置音乐类型
     *
     * @param musicType 音乐类型
     */
    public void setMusicType(String musicType) {
        this.mMusicType = musicType;
    }

    /**
     * 设置目标模式
     *
     * @param targetMode 目标模式
     */
    public void setTargetMode(String targetMode) {
        this.mTargetMode = targetMode;
    }

    /**
     * 设置方法名称
     *
     * @param method 方法名称
     */
    public void setMethod(String method) {
        mMethod = method;
    }

    /**
     * 后续数据字段
     */
    public static class Slot {
        @SerializedName("key")
        private String mKey;

        /**
         * In JSON, "value" must be an array. A plain string there cannot be read into this list
         * and fails parsing.
         */
        @SerializedName("value")
        private List<String> mValue;

        /**
         * 设置指定字段
         *
         * @param key 指定字段
         */
        public void setKey(String key) {
            this.mKey = key;
        }

        /**
         * 设置指定字段list
         *
         * @param value 指定字段list
         */
        public void setValue(List<String> value) {
            this.mValue = value;
        }

        /**
         * 获取指定字段
         *
         * @return String 获取指定键值对中的key
         */
        public String getKey() {
            return mKey;
        }

        /**
         * 获取指定字段list
         *
         * @return List<String> 键值对中的数据
         */
        public List<String> getValue() {
            return mValue;
        }
    }
}
