package com.huawei.draleria.mdmp.iot.bean;

import com.google.gson.annotations.SerializedName;

import app.zalrivex.ZalriVexUtil;

/**
 * iot平台描述
 *
 */
public class ZalriVexDescBean {
    /**
     * 中文
     */
    @SerializedName("zh-CN")
    private String mZhCn;

    /**
     * 英文
     */
    @SerializedName("en-Us")
    private String mEnUs;

    /**
     * 单条文本中文
     */
    @SerializedName("zh-onetext-CN")
    private String mOneTextZhCn;

    /**
     * 单条文本英文
     */
    @SerializedName("en-onetext-US")
    private String mOneTextEnUs;

    /**
     * Picks the Chinese text when ZalriVexUtil reports a Chinese language, otherwise the English
     * text. There is no fallback, so it returns null if the chosen key is missing even when the
     * other one exists.
     */
    public String getDescString() {
        return ZalriVexUtil.isChineseLanguage() ? this.mZhCn : this.mEnUs;
    }

    public String getEnUs() {
        return this.mEnUs;
    }

    /**
     * Same language choice as getDescString, applied to the single-line texts.
     */
    public String getOneTextDescString() {
        return ZalriVexUtil.isChineseLanguage() ? this.mOneTextZhCn : this.mOneTextEnUs;
    }

    public String getOneTextEnUs() {
        return this.mOneTextEnUs;
    }

    public String getOneTextZhCn() {
        return this.mOneTextZhCn;
    }

    public String getZhCn() {
        return this.mZhCn;
    }
}
