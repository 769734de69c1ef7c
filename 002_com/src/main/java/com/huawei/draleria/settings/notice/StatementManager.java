/*
 * Records the user's consent to statements and plans in DraleRiaSettings as flags, signed versions
 * and timestamps, and answers whether a statement needs showing again. Each setX method writes its
 * boolean flags, a version taken from the app's string-array resources and the current time, under
 * keys read from string resources. The isX and needsX queries read those keys back and compare the
 * stored versions with the bundled ones. It also reads HTML statement files from assets, dropping
 * style blocks, and turns their links into clickable spans that report URLs to a callback. All
 * access goes through the lazily created singleton.
 */
package com.huawei.draleria.settings.notice;

import android.content.ContentValues;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.settings.car.app.view.BaseClickableSpan;

import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import proxy.VoiceCapabilityProxy;

/**
 * 声明管理类
 */

public class StatementManager {
    private static StatementManager sInstance;

    private StatementManager() {
    }

    /**
     * 单例获取
     *
     * @return StatementManager 实例
     */
    public static synchronized StatementManager getInstance() {
        // Lazily creates the single instance; because the method is synchronized, concurrent first
        // calls receive one object.
        if (sInstance == null) {
            sInstance = new StatementManager();
        }
        return sInstance;
    }

    /**
     * 解析数组中第一个元素为int类型
     * @param statementVersion arr
     * @return first
     */
    private int parseFirstInt(String[] statementVersion) {
        // An empty array or a non-numeric first entry yields 0. For example, {"3", "x"} gives 3
        // and {"v3"} gives 0. A version of 0 never counts as an update in the version checks
        // below.
        if (statementVersion.length == 0) {
            return 0;
        }
        String first = statementVersion[0];
        try {
            return Integer.parseInt(first);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * 保存当前时间戳
     *
     * @param key
     */
    private void saveTimestamp(String key) {
        // Stores wall-clock milliseconds since the epoch under the given key.
        Calendar mSignCalendar = Calendar.getInstance();
        long timestamp = mSignCalendar.getTimeInMillis();
        DraleRiaSettings.getInstance().putLong(key, timestamp);
    }

    private void saveVoiceTimestamp() {
        saveTimestamp(CarApplication.getAppContext().getString(R.string.voice_statement_time));
    }

    private void saveCarTimestamp() {
        saveTimestamp(CarApplication.getAppContext().getString(R.string.car_statement_time));
    }

    private void saveCarContractVersion() {
        DraleRiaSettings.getInstance().putInt(CarApplication.getAppContext().getString(
                R.string.car_statement_version),
                getCarStatementVersion());
    }

    private void saveAiStatementVersion() {
        DraleRiaSettings.getInstance().putInt(CarApplication.getAppContext().getString(
                R.string.ai_statement_version),
                getCarStatementVersion());
    }

    private void saveVoiceStatementVersion() {
        DraleRiaSettings.getInstance().putInt(CarApplication.getAppContext().getString(
                R.string.voice_statement_version),
                getAiStatementVersion());
    }

    private void saveAiTimestamp() {
        saveTimestamp(CarApplication.getAppContext().getString(R.string.ai_statement_time));
    }

    private void saveSmartMobilityTimestamp() {
        saveTimestamp(CarApplication.getAppContext().getString(R.string.car_smart_mobility_time));
    }

    private void saveCarTermsVersion() {
        DraleRiaSettings.getInstance().putInt(CarApplication.getAppContext().getString(
                R.string.car_terms_version),
                getCarStatementVersion());
    }

    private void saveLorveDorTimestamp() {
        saveTimestamp(CarApplication.getAppContext().getString(R.string.ai_mobility_voice_style_time));
    }

    private void saveAiTermsVersion() {
        DraleRiaSettings.getInstance().putInt(CarApplication.getAppContext().getString(
                R.string.ai_terms_version),
                getCarStatementVersion());
    }

    /**
     * 保存改进计划开关状态，同步到语音能力，并记录签署版本和时间
     *
     * @param isChecked 是否同意
     */
    public void setLorveDorEnabled(boolean isChecked) {
        // Writes the same key that isLorveDorEnabled reads, then pushes the choice to the voice
        // capability and records the signed version and time.
        DraleRiaSettings.getInstance().putBoolean(
                CarApplication.getAppContext().getString(R.string.ai_mobility_voice_style), isChecked);
        VoiceCapabilityProxy.getInstance().updateVoiceImprovePlan(isChecked);
        saveAiTermsVersion();
        saveLorveDorTimestamp();
    }

    /**
     * 保存是否同意AI版声明
     */
    public void setAiStatementAgreed(boolean isChecked) {
        ContentValues values = new ContentValues();

        // The two agreement flags are collected here and written together by putAll at the end;
        // the version and timestamp below are written first by their own calls.
        values.put(CarApplication.getAppContext().getString(R.string.ai_voice),
                isChecked);

        // 保存签署版本状态
        saveVoiceStatementVersion();
        // 保存签署的时间戳信息
        saveAiTimestamp();

        values.put(CarApplication.getAppContext().getString(R.string.ai_privacy_statement),
                isChecked);

        DraleRiaSettings.getInstance().putAll(values);
    }

    /**
     * 保存是否同意座舱智慧出行声明
     * @param isChecked 是否选中
     */
    public void setSmartMobilityAgreed(boolean isChecked) {
        DraleRiaSettings.getInstance().putBoolean(CarApplication.getAppContext().getString(
                R.string.car_smart_mobility), isChecked);
        // Records the terms version and time alongside the choice, whether it is true or false.
        saveCarTermsVersion();
        saveSmartMobilityTimestamp();
    }

    /**
     * 保存开关签勾记录，并记录签署版本和时间
     *
     * @param isChecked 是否同意
     */
    public void setCarSwitch(boolean isChecked) {
        // Writes the car_switch key. isCarSwitchOn reads the car_smart_mobility key, which is
        // written by setSmartMobilityAgreed.
        DraleRiaSettings.getInstance().putBoolean(CarApplication.getAppContext().getString(R.string.car_switch),
                isChecked);

        saveAiStatementVersion();
        saveCarTimestamp();
    }

    /**
     * 保存是否同意声明签勾记录
     *
     * @param isChecked 是否同意
     */
    public void setVoiceAgreed(boolean isChecked) {
        ContentValues values = new ContentValues();

        // Sets both flags that shouldShowInCarDisplay checks, so once this runs with true, that
        // check returns false.
        values.put(CarApplication.getAppContext().getString(R.string.car_smart_mobility_show_first),
                isChecked);
        values.put(CarApplication.getAppContext().getString(
                R.string.car_statement), isChecked);

        // 保存签署版本状态
        saveCarContractVersion();
        // 保存签署的时间戳信息
        saveVoiceTimestamp();

        DraleRiaSettings.getInstance().putAll(values);
    }

    /**
     * 读取指定的html格式并转化成对应的字符串
     *
     * @param fileName 待转化html格式资产文件的路径
     * @return 对应文件路径的字符串
     */
    public String readHtmlFromAssets(Context context, String fileName) {
        // Returned unchanged when context or fileName is null, or when opening or reading the
        // asset fails.
        String result = "";
        if (context == null || fileName == null) {
            return result;
        }
        try (InputStream inputStream = context.getAssets().open(fileName);
                InputStreamReader inputStreamReader =
                        new InputStreamReader(inputStream, "utf-8")) {
            // Lines are read through a 2048-character buffer into a builder with the same starting
            // capacity.
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader, 2048);
            StringBuilder stringBuffer = new StringBuilder(2048);
            String line;
            boolean isAppendLine = true;
            boolean isInStyle = false;
            // Empty lines and any line containing <style are dropped. A <style line without
            // </style starts a style block, and every following non-empty line is dropped up to
            // and including one containing </style, which ends the block. For example, the lines
            // <style>, p{}, </style>, <p>Hi</p> produce only <p>Hi</p> followed by the platform
            // line separator. Empty lines inside a block leave the block state as it is.
            while ((line = bufferedReader.readLine()) != null) {
                // 跳过空行及包含<style的行
                if (!TextUtils.isEmpty(line) && !line.contains("<style")) {
                    if (isInStyle) {
                        DraleRiaLog.info("StatementManager ", "ignore this line");
                        isAppendLine = false;
                        isInStyle = !line.contains("</style");
                    } else {
                        isAppendLine = true;
                    }
                } else {
                    isAppendLine = false;
                    if (line.contains("<style")) {
                        isInStyle = !line.contains("</style");
                    }
                }
                if (isAppendLine) {
                    stringBuffer.append(line);
                    stringBuffer.append(System.lineSeparator());
                }
            }
            result = stringBuffer.toString();
        } catch (FileNotFoundException e) {
            // A missing asset is logged separately from other read errors; both leave the result
            // empty.
            DraleRiaLog.error("StatementManager ", "getStringFromHtmlFile FileNotFoundException, invalid filePath");
        } catch (IOException e) {
            DraleRiaLog.error("StatementManager ", "getStringFromHtmlFile IOException");
        }
        return result;
    }

    /**
     * 判断是否已经签署过声明
     *
     * @return true 已有任一签署；false 没有签署
     */
    public boolean hasAnyAgreement() {
        // True when any of the three flags written by setVoiceAgreed or setAiStatementAgreed is
        // set; each missing key reads as false.
        return DraleRiaSettings.getInstance().getBoolean(CarApplication
                .getAppContext().getString(R.string.car_smart_mobility_show_first), false)
                || DraleRiaSettings.getInstance().getBoolean(
                CarApplication.getAppContext().getString(R.string.car_statement), false)
                || DraleRiaSettings.getInstance().getBoolean(CarApplication
                .getAppContext().getString(R.string.ai_voice), false);
    }

    /**
     * 判断是否已选择加入座舱计划
     * true 代表已选择加入座舱使用改进计划
     * false 代表未选择加入座舱使用改进计划
     *
     * @return true/false 已选择加入/未选择加入
     */
    public boolean isCarSwitchOn() {
        // Reads the key written by setSmartMobilityAgreed; a never-written key reads as true.
        return DraleRiaSettings.getInstance().getBoolean(CarApplication.getAppContext()
                .getString(R.string.car_smart_mobility), true);
    }

    /**
     * 判断是否已选择加入 DraleRia 使用改进计划
     *
     * @return true/false 已选择/未选择
     */
    public boolean isLorveDorEnabled() {
        // A never-written key reads as true, so the plan counts as joined until setLorveDorEnabled
        // stores a value.
        return DraleRiaSettings.getInstance().getBoolean(CarApplication.getAppContext()
                .getString(R.string.ai_mobility_voice_style), true);
    }

    /**
     * 获取当前声明版本信息
     *
     * @return 当前声明版本信息
     */
    public int getCarStatementVersion() {
        // The current version is the first entry of the bundled string array, parsed by
        // parseFirstInt.
        return parseFirstInt(CarApplication.getAppContext().getResources()
                .getStringArray(R.array.car_statement_version_value));
    }

    /**
     * 获取当前ai声明版本
     * @return AI版本号
     */
    public int getAiStatementVersion() {
        return parseFirstInt(CarApplication.getAppContext().getResources()
                .getStringArray(R.array.ai_statement_version_value));
    }

    /**
     * 当前版本是否更新
     *
     * @return true 如果版本已更新，则需要展示。false 用户可能已经确认，不需要再展示
     */
    public boolean isCarStatementVersionUpdated() {
        int defaultValue = 0;
        boolean isVersionUpdate = false;
        // The stored car version falls back to the older statement_version key and then to 0. The
        // result is true only when the stored version is above 0 and the bundled one is larger.
        // Stored 2 with bundled 3 gives true; stored 0 gives false however high the bundled
        // version is.
        int oldVersion = DraleRiaSettings.getInstance().getInt(
                "statement_version", defaultValue);

        int oldCarVersion = DraleRiaSettings.getInstance().getInt(
                CarApplication.getAppContext()
                        .getString(R.string.car_statement_version),
                oldVersion);
        if (oldCarVersion > 0 && getCarStatementVersion() > oldCarVersion) {
            DraleRiaLog.info("StatementManager ", "car contract statement isVersionUpdate is true");
            isVersionUpdate = true;
        }
        return isVersionUpdate;
    }

    /**
     * 当前ai版本是否更新
     * @return AI是否更新
     */
    public boolean isAiStatementVersionUpdated() {
        int defaultValue = 0;
        boolean isVersionUpdate = false;
        // Follows the same rule as the car check, but uses the key written by
        // saveVoiceStatementVersion and the AI version array. With no stored value under either
        // key, the result is false.
        int oldVersion = DraleRiaSettings.getInstance().getInt(
                CarApplication.getAppContext()
                        .getString(R.string.voice_statement_version),
                DraleRiaSettings.getInstance().getInt(
                        "statement_version", defaultValue));
        if (oldVersion > 0 && getAiStatementVersion() > oldVersion) {
            isVersionUpdate = true;
        }
        return isVersionUpdate;
    }

    /**
     * 判断是否需要在车机侧展示声明弹窗
     *
     * @return 是否需要进行弹窗展示
     */
    public boolean shouldShowInCarDisplay() {
        DraleRiaLog.info("StatementManager ", "shouldShowInCarDisPlay");
        // The dialog shows only when neither the first-shown flag nor the car statement flag is
        // set; either one being true suppresses it.
        boolean shouldShow = DraleRiaSettings.getInstance().getBoolean(CarApplication.getAppContext().getString(
                R.string.car_smart_mobility_show_first), false);
        if (shouldShow) {
            return false;
        }

        if (DraleRiaSettings.getInstance().getBoolean(CarApplication.getAppContext().getString(
                R.string.car_statement), false)) {
            return false;
        }

        return true;
    }

    /**
     * 是否需要展示座舱智能出行的声明
     * @return 是否需要展示
     */
    public boolean needsCarStatementUpdate() {
        // True when the car statement was never agreed, or when it was agreed under an older
        // positive version.
        return !DraleRiaSettings.getInstance().getBoolean(CarApplication.getAppContext()
                .getString(R.string.car_statement), false) ||  isCarStatementVersionUpdated();
    }

    /**
     * 是否需要展示ai协议更新
     * @return 是否需要展示
     */
    public boolean needsAiStatementUpdate() {
        // Applies the same rule to the AI statement, keyed on the ai_voice flag.
        return !DraleRiaSettings.getInstance().getBoolean(CarApplication.getAppContext()
                .getString(R.string.ai_voice), false)
                || isAiStatementVersionUpdated();
    }

    /**
     * Receives the raw URL of a link the user taps.
     */
    public interface OnUrlClickCallback {
        void onUrlClick(String url);
    }

    private void applyClickableSpan(SpannableStringBuilder spannableStringBuilder, URLSpan urlSpan, int color,
            View rootView, OnUrlClickCallback callback) {
        if (spannableStringBuilder == null || urlSpan == null) {
            return;
        }

        String url = urlSpan.getURL();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // The new span covers the same range with the same flags as the URLSpan, which stays in
        // place. Links with an empty URL are skipped before this point.
        BaseClickableSpan customSpan = new ClickableUrlSpan(rootView.getContext(), url, callback);
        customSpan.setLinkColor(color);

        spannableStringBuilder.setSpan(customSpan, spannableStringBuilder.getSpanStart(urlSpan),
                spannableStringBuilder.getSpanEnd(urlSpan), spannableStringBuilder.getSpanFlags(urlSpan));
    }

    /**
     * 处理html中的所有链接
     *
     * @param spannable 原始的html文本
     * @param rootView 当前View，用于上下文
     * @param color 点击链接显示的颜色
     * @param callback 自定义的监听点击事件的接口
     * @param isAllClickable 所有链接是否需要可点击，否则仅app开头的链接可点击，其余链接在文本后追加地址
     * @return 处理后的文本
     */
    public CharSequence buildClickableHtml(@NonNull String spannable, @NonNull View rootView, int color,
            OnUrlClickCallback callback,boolean isAllClickable) {
        // Empty input is returned as given rather than parsed.
        if (TextUtils.isEmpty(spannable)) {
            DraleRiaLog.warn("StatementManager ", "resetClickableHtml html is null");
            return (spannable);
        }

        // Legacy mode parses the HTML into text in which <a> tags become URLSpans over the link
        // text.
        Spanned sp = Html.fromHtml(spannable, Html.FROM_HTML_MODE_LEGACY);
        SpannableStringBuilder res = new SpannableStringBuilder(sp);
        URLSpan[] urlSpans = res.getSpans(0, sp.length(), URLSpan.class);
        if (urlSpans == null) {
            return res;
        }
        // With isAllClickable, every link reports taps to callback. Otherwise only URLs starting
        // with app do; each other link keeps its URLSpan and gets its URL in parentheses after its
        // text, so link text Terms with URL u becomes Terms(u).
        if (isAllClickable) {
            for (URLSpan urlSpan : urlSpans) {
                applyClickableSpan(res, urlSpan, color, rootView, callback);
            }
        } else {
            for (int i = urlSpans.length; i > 0; i--) {
                URLSpan urlSpan = urlSpans[i - 1];
                // The prefix check is case-sensitive and applies to the raw href text.
                if (urlSpan.getURL().startsWith("app")) {
                    applyClickableSpan(res, urlSpan, color, rootView, callback);
                } else {
                    res.insert(res.getSpanEnd(urlSpan), "(" + urlSpan.getURL() + ")");
                }
            }
        }
        return res;
    }

    /**
     * Forwards a tap to the callback with the stored URL; with a null callback, this override does
     * nothing.
     */
    private static class ClickableUrlSpan extends BaseClickableSpan {
        private String url;
        private OnUrlClickCallback callback;

        ClickableUrlSpan(Context context, String url, OnUrlClickCallback callback) {
            super(context);
            this.url = url;
            this.callback = callback;
        }

        @Override
        public void onClick(View widget) {
            if (callback != null) {
                callback.onUrlClick(url);
            }
        }
    }

}
