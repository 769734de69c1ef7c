package com.huawei.voice.match.jni;

import android.graphics.Point;

import java.util.List;

/**
 * The package, class and method names form the JNI symbol names. Renaming any of them breaks
 * binding to the native implementation.
 */
public class MatchProcess {
    /**
     * native 调用匹配全局指令
     * @param pageName page
     */
    public static native void nativeMatchGlobalCommand(String pageName);

    /**
     * native 调用提取关键词
     * @param text word
     * @return 分隔开的内容
     */
    public static native List<String> nativeKeyWordsExtract(String text);

    /**
     * native 调用预处理words
     * @param text word
     * @return 预处理之后的内容
     */
    public static native String nativeTextPretreatment(String text);

    /**
     * native 调用判断是否包含目标词
     * @param testKeyWordsArray keywords
     * @param targetText target text
     * @return 匹配结果
     */
    public static native Point nativeExactMatch(List<String> testKeyWordsArray, String targetText);

    /**
     * native 调用进行图片分析
     * @param imgPath 图片路径
     * @return 返回识别之后的内容
     */
    public static native List<String> nativeStartImgAnalysis(String imgPath);
}
