/*
 * Matches speech-recognition text to on-screen controls, and turns icon images into text labels so
 * icons can be matched by voice. matchVoice runs ordered stages and returns the first success:
 * input check, an intent filter for one package, global command, exact match, local text match,
 * then English match. parseIconSemantic decodes each icon from shared memory, recognizes its
 * meaning and writes that text into the first control with the same id, collecting the clickable
 * ones in iconList. iconMatch waits on a latch that parseIconSemantic releases, then matches
 * against a copy of iconList. The class lock guards iconList and sFileDir; result type 0 means
 * success and 2 failure.
 */
package com.huawei.voice.match;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;

import com.huawei.vgui.alog.IconRecognition;
import com.huawei.voice.cs.ImageInfo;
import com.huawei.voice.cs.bean.StatisticsBean;
import com.huawei.voice.cs.util.FuncRunStatistic;
import com.huawei.voice.cs.util.ImageUtil;
import com.huawei.voice.cs.util.ShareMemoryUtil;
import com.huawei.voice.cs.viewclick.ViewInfo;
import com.huawei.voice.match.bean.GlobalCommandBean;
import com.huawei.voice.match.bean.MatchResultBean;
import com.huawei.voice.match.manager.VoiceTextMatchMgr;
import com.huawei.voice.match.phoneticsimilarity.PhoneticSimilarityModel;
import com.huawei.voice.match.util.StringUtil;
import com.huawei.voice.match.util.VoiceLogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 语义匹配工具类
 */
public class VoiceMatchUtil {
    /**
     * 日志TAG
     */
    private static final String TAG = "VoiceMatchUtil";

    /**
     * 等待图标语义解析的超时时间（毫秒）
     */
    private static final long TIME_OUT_ICON_WAIT = 600;

    /**
     * 需要拦截的起始字符串
     */
    private static final String[] DRALERIA_INTENT_STRINGS_START_WITH = {"打电话", "导航到", "导航去"};

    /**
     * 需要拦截的精准字符串
     */
    private static final String[] DRALERIA_INTENT_STRINGS_EQUAL = {
            "播放音乐", "暂停播放", "继续播放", "停止播放", "暂停", "播放", "音乐", "电话", "导航", "接听", "挂断", "我要听音乐", "我要听歌", "播放歌曲"
    };

    /**
     * 需要拦截的包含字段
     */
    private static final String[] DRALERIA_INTENT_STRINGS_CONTAIN = {"路况"};

    /**
     * 图标对象文件存储目录，默认文件不存储，仅在debug版本启动存储功能
     */
    private static File sFileDir;

    /**
     * 图标列表，创建后该列表不置空； 列表插入中间数据需要加锁
     */
    public static List<ViewInfo> iconList = new ArrayList<>(64);

    /**
     * Stays null until the first parseIconSemantic call, so iconMatch before any parse fails at
     * once. Each parse installs a fresh latch with count 1 and counts it down when it finishes or
     * exits early in checkIconParams.
     */
    private static CountDownLatch iconParseLatch = null;

    /**
     * 图片对象转数据数组
     *
     * @param bmp 图片对象
     * @return 数据数组
     */
    private static byte[] bitmapToByteArray(Bitmap bmp) {
        // BitmapFactory.decodeByteArray yields null for bytes it cannot decode, so a bad icon ends
        // up here and the caller receives null instead of a matrix.
        if (bmp == null) {
            return null;
        }
        // 创建存储图标像素字节的数组
        int imgWidth = bmp.getWidth();
        int imgHeight = bmp.getHeight();

        // 四通道，需要预留Alpha通道数据
        byte[] byteMatrix = new byte[imgWidth * imgHeight * 4];
        int index = 0;
        int pixel = 0;

        VoiceLogUtil.debug(TAG,
                "bitmapToByteArray: Width: " + imgWidth + ", Height: " + imgHeight + ", ByteCount: " + bmp
                        .getByteCount());
        // 按行依次写入每个像素的RGBA字节
        for (int y = 0; y < imgHeight; ++y) {
            for (int x = 0; x < imgWidth; ++x) {
                // getPixel returns packed ARGB, but the loop writes it as R, G, B, A, row by row
                // from the top. For example, half-transparent red 0x80FF0000 becomes the bytes
                // 0xFF, 0x00, 0x00, 0x80.
                pixel = bmp.getPixel(x, y);
                // 先取RGB
                int red = Color.red(pixel);
                int green = Color.green(pixel);
                int blue = Color.blue(pixel);
                int alpha = Color.alpha(pixel);
                // The byte cast keeps the low 8 bits, so channel values above 127 read as negative
                // Java bytes but keep the same bit pattern.
                byteMatrix[index++] = (byte) red;
                byteMatrix[index++] = (byte) green;
                byteMatrix[index++] = (byte) blue;
                byteMatrix[index++] = (byte) alpha;
            }
        }
        return byteMatrix;
    }

    /**
     * 图标匹配前对相关参数进行检查
     *
     * @param imageInfos 图标列表
     * @param viewInfos  控件列表
     * @param startTime  解析开始时间
     * @return 检查结果
     */
    private static boolean checkIconParams(List<ImageInfo> imageInfos, List<ViewInfo> viewInfos, long startTime) {
        // Returning true tells parseIconSemantic to stop. The latch is counted down first so a
        // waiting iconMatch is released at once and sees the iconList that was just cleared.
        if (imageInfos == null || viewInfos == null) {
            VoiceLogUtil.warn(TAG, "parseIconSemantic: icon info is empty.");
            FuncRunStatistic.out(TAG, "parseIconSemantic");
            FuncRunStatistic.runtime(TAG, "parseIconSemantic", System.currentTimeMillis() - startTime);
            iconParseLatch.countDown();
            return true;
        }

        // An empty imageInfos list is not rejected here; the parse loop simply does nothing and
        // the latch is released at the end.
        if (viewInfos.isEmpty()) {
            VoiceLogUtil.warn(TAG, "parseIconSemantic: icon info parse error.");
            FuncRunStatistic.out(TAG, "parseIconSemantic");
            FuncRunStatistic.runtime(TAG, "parseIconSemantic", System.currentTimeMillis() - startTime);
            iconParseLatch.countDown();
            return true;
        }
        return false;
    }

    public static void clearPhoneticSimilarityData() {
        VoiceLogUtil.debug(TAG, "clearPhoneticSimilarityData");
        PhoneticSimilarityModel.clear();
    }

    /**
     * 英文匹配
     */
    private static MatchResultBean englishMatch(List<ViewInfo> viewInfos, String mAsrText) {
        FuncRunStatistic.in(TAG, "matchVoice.englishMatch");
        long startTime = System.currentTimeMillis();
        // Only the filtered text reaches the English matcher, the same filtering every other stage
        // applies.
        MatchResultBean result = VoiceTextMatchMgr.englishMatch(viewInfos, StringUtil.filterChineseNumberAlphabet(mAsrText));
        FuncRunStatistic.out(TAG, "matchVoice.englishMatch");
        FuncRunStatistic.runtime(TAG, "matchVoice.englishMatch", System.currentTimeMillis() - startTime);
        return result;
    }

    /**
     * 去掉  “点击”， “打开” 的 asr 文本
     *
     * @param text 待处理文字
     * @return 处理后文字
     */
    private static String getCompleteMatchAsr(String text) {
        // Removes every occurrence, not only a leading one, and only after filtering. "打开设置"
        // becomes "设置", and "点击打开" becomes the empty string.
        return StringUtil.filterChineseNumberAlphabet(text)
                .replace("打开", "")
                .replace("点击", "");
    }

    /**
     * 匹配失败结果信息
     *
     * @param msg 失败信息
     * @return 标准匹配失败结果
     */
    private static MatchResultBean getFailedMatchResultBean(String msg) {
        // Type 2 is the failure code built here; matchVoice treats any type other than 0 as "try
        // the next stage".
        return new MatchResultBean.Builder()
                .setResultType(2)
                .setErrorText(msg)
                .build();
    }

    /**
     * 全局指令匹配
     *
     * @param viewInfos   获取的所有view信息
     * @param mAsrText    语音识别原文
     * @param packageName 包名
     * @return 匹配结果, 匹配成功则有效
     */
    private static MatchResultBean globalMatch(List<ViewInfo> viewInfos, String mAsrText, String packageName) {
        FuncRunStatistic.in(TAG, "matchVoice.matchGlobalCommand");
        long startTime = System.currentTimeMillis();
        GlobalCommandBean globalCommandBean =
                VoiceTextMatchMgr.matchGlobalCommand(viewInfos, StringUtil.filterChineseNumberAlphabet(mAsrText), packageName);
        FuncRunStatistic.out(TAG, "matchVoice.matchGlobalCommand");
        FuncRunStatistic.runtime(TAG, "matchVoice.matchGlobalCommand", System.currentTimeMillis() - startTime);
        // On failure this returns null rather than a failure bean, which is what lets matchVoice
        // continue to the exact-match stage.
        if (globalCommandBean.isMatchSuccess()) {
            VoiceLogUtil.info(TAG, "matchVoice: match global commend success!");
            VoiceLogUtil.debug(TAG, "match global success: type " + globalCommandBean.getOrderType());
            return new MatchResultBean.Builder()
                    .setResultType(0)
                    .setErrorText("match global command success")
                    // 根据 globalCommandBean 获取对应命令标识
                    .setOrderType(globalCommandBean.getOrderType()) 
                    .build();
        }

        VoiceLogUtil.info(TAG, "matchVoice: match global commend failed!");
        return null;
    }

    /**
     * 对智能驾驶意图冲突进行规避处理
     *
     * @param viewInfos 页面控件集合
     * @param text      asr文本
     * @return 需要规避时返回失败结果，否则返回null
     */
    private static MatchResultBean handleDraleRiaIntentConflict(List<ViewInfo> viewInfos, String text) {
        String newText = StringUtil.filterChineseNumberAlphabet(text);
        // One exception comes before the filters: if the page shows a control whose text is
        // exactly "继续播放", the command is left for normal matching. Note that the filtered ASR text
        // is compared against the control's text as it stands.
        if (newText.equals("继续播放") && viewInfos != null) {
            for (ViewInfo view : viewInfos) {
                if (view.getText().equals("继续播放")) {
                    return null;
                }
            }
        }
        // Prefix rule: "导航到公司" starts with "导航到" and is rejected, while "公司导航" is not caught here.
        for (String startWithStrings : DRALERIA_INTENT_STRINGS_START_WITH) {
            if (newText.startsWith(startWithStrings)) {
                VoiceLogUtil.info(TAG, "draleRia intent, voice control ignore");
                return getFailedMatchResultBean("draleRia intent, voice control ignore");
            }
        }

        // Exact rule: only whole-string equality counts, so "暂停" is rejected but "暂停一下" passes
        // this loop.
        for (String equalString : DRALERIA_INTENT_STRINGS_EQUAL) {
            if (newText.equals(equalString)) {
                VoiceLogUtil.info(TAG, "draleRia intent, voice control ignore");
                return getFailedMatchResultBean("draleRia intent, voice control ignore");
            }
        }

        for (String containString : DRALERIA_INTENT_STRINGS_CONTAIN) {
            // Contains rule, excluding the bare word: "查看路况" is rejected, while "路况" alone passes,
            // for example to match a control labelled that way.
            if (newText.contains(containString) && !newText.equals(containString)) {
                VoiceLogUtil.info(TAG, "draleRia intent, voice control ignore");
                return getFailedMatchResultBean("draleRia intent, voice control ignore");
            }
        }
        return null;
    }

    /**
     * 图标匹配
     *
     * @param mAsrText ASR的文字
     * @return 返回匹配结果，匹配成功时有效，其他场合无效
     */
    public static MatchResultBean iconMatch(String mAsrText) {
        FuncRunStatistic.in(TAG, "matchVoice.iconMatch");
        long startTime = System.currentTimeMillis();
        long waitStartTime = System.currentTimeMillis();
        try {
            // A local copy is used because a concurrent parseIconSemantic may replace the field
            // with a new latch while this method runs.
            CountDownLatch latch = iconParseLatch;
            if (latch == null) {
                return getFailedMatchResultBean("do not have icon to match!");
            } else if (latch.await(TIME_OUT_ICON_WAIT, TimeUnit.MILLISECONDS)) {
                VoiceLogUtil.info(TAG, "iconMatch: icon parse complete");
            }
        } catch (InterruptedException e) {
            VoiceLogUtil.error(TAG, "iconMatch: wait icon parse: InterruptedException = " + e.getMessage());
            // Restores the interrupt flag that await cleared, so callers further up can still see
            // the interruption.
            Thread.currentThread().interrupt();
        }
        long waitTime = System.currentTimeMillis() - waitStartTime;
        // Any wait over 100 ms is logged and counted in the statistics, even when the latch
        // completed in time.
        if (waitTime > 100) {
            VoiceLogUtil.info(TAG, "iconMatch: wait icon parse out of time : " + waitTime);
            StatisticsBean.increase(21);
        }
        List<ViewInfo> icons;
        synchronized (VoiceMatchUtil.class) {
            // parseIconSemantic is static synchronized and holds this same class lock for its
            // whole run. The copy therefore waits for a running parse and is never taken halfway
            // through one.
            icons = new ArrayList<>(iconList);
        }
        // The same filtered text is passed for both text arguments.
        MatchResultBean result =
                VoiceTextMatchMgr.matchLocalText(icons, StringUtil.filterChineseNumberAlphabet(mAsrText),
                        StringUtil.filterChineseNumberAlphabet(mAsrText));
        FuncRunStatistic.out(TAG, "matchVoice.iconMatch");
        FuncRunStatistic.runtime(TAG, "matchVoice.iconMatch", System.currentTimeMillis() - startTime);
        return result;
    }


    /**
     * 输入值检查
     *
     * @param viewInfos   控件列表
     * @param asrText     ASR文字（原文）
     * @param packageName 获取的控件列表所属的包名
     * @return 如果输入值检查没问题的话就返回null，否则返回检查失败的结果
     */
    private static MatchResultBean inputCheck(List<ViewInfo> viewInfos, String asrText, String packageName) {
        // Empty or null text is rejected before anything else, so the later stages can call string
        // methods on it.
        if (TextUtils.isEmpty(asrText)) {
            VoiceLogUtil.warn(TAG, "input check failed!");
            return getFailedMatchResultBean("input string is null");
        }

        // A null view list is accepted only for the draleria package, where the intent filter and
        // later stages must cope without controls.
        if (viewInfos == null && !packageName.equals("com.huawei.draleria")) {
            VoiceLogUtil.warn(TAG, "input check failed!");
            return getFailedMatchResultBean("view string is null");
        }
        return null;
    }

    /**
     * 本地文本匹配
     *
     * @param viewInfos 获取的所有view信息
     * @param mAsrText  语音识别原文
     * @return 匹配结果, 匹配成功则有效
     */
    private static MatchResultBean localTextMatch(List<ViewInfo> viewInfos, String mAsrText) {
        FuncRunStatistic.in(TAG, "matchVoice.matchLocalText");
        long startTime = System.currentTimeMillis();
        MatchResultBean result =
                VoiceTextMatchMgr.matchLocalText(viewInfos, StringUtil.filterChineseNumberAlphabet(mAsrText),
                        StringUtil.filterChineseNumberAlphabet(mAsrText));
        FuncRunStatistic.out(TAG, "matchVoice.matchLocalText");
        FuncRunStatistic.runtime(TAG, "matchVoice.matchLocalText", System.currentTimeMillis() - startTime);
        return result;
    }

    /**
     * 匹配语音
     *
     * @param viewInfos   获取的所有view信息
     * @param asrText     asr识别文字
     * @param packageName 包名
     * @return 匹配结果
     */
    public static MatchResultBean matchVoice(List<ViewInfo> viewInfos, String asrText, String packageName) {
        // 首先进行输入检查
        MatchResultBean inputCheckResultBean = inputCheck(viewInfos, asrText, packageName);
        if (inputCheckResultBean != null) {
            return inputCheckResultBean;
        }

        // The intent filter applies only to this package; any other package goes straight to
        // global matching.
        if ("com.huawei.draleria".equals(packageName)) {
            // 针对智能驾驶意图冲突规避
            MatchResultBean draleRiaIntentBean = handleDraleRiaIntentConflict(viewInfos, asrText);
            if (draleRiaIntentBean != null) {
                return draleRiaIntentBean;
            }
        }

        // 首先查找全局匹配
        MatchResultBean matchResultBean = globalMatch(viewInfos, asrText, packageName);
        if (matchResultBean != null) {
            return matchResultBean;
        }

        // 进行完全匹配
        MatchResultBean completeMatch = VoiceTextMatchMgr.exactMatchContent(viewInfos, getCompleteMatchAsr(asrText),
                1);
        if (completeMatch.getResultType() == 0) {
            VoiceLogUtil.info(TAG, "exactMatchContent success!");
            return completeMatch;
        }

        // 本地进行文本匹配
        MatchResultBean localTextResult = localTextMatch(viewInfos, asrText);
        if (localTextResult.getResultType() == 0) {
            VoiceLogUtil.info(TAG, "local text match success!");
            return localTextResult;
        }

        // 本地进行英文匹配
        MatchResultBean englishMatchResult = englishMatch(viewInfos, asrText);
        if (englishMatchResult.getResultType() == 0) {
            VoiceLogUtil.info(TAG, "english match success!");
            return englishMatchResult;
        }
        VoiceLogUtil.warn(TAG, "match voice failed!");
        // After every stage fails, the English result is returned so that its error text reaches
        // the caller.
        return englishMatchResult;
    }

    /**
     * 解析icon语义
     *
     * @param imageInfos 图标列表
     * @param viewInfos  控件列表
     */
    public static synchronized void parseIconSemantic(List<ImageInfo> imageInfos, List<ViewInfo> viewInfos) {
        FuncRunStatistic.in(TAG, "parseIconSemantic");
        // The new latch is installed before iconList is cleared, so an iconMatch arriving now
        // waits for this run rather than a finished one.
        iconParseLatch = new CountDownLatch(1);
        long startTime = System.currentTimeMillis();
        // Icons from the previous page are dropped even when the checks below then abort, leaving
        // iconList empty.
        iconList.clear();
        VoiceLogUtil.info(TAG, "to clear before match.");
        if (checkIconParams(imageInfos, viewInfos, startTime)) {
            return;
        }

        byte[] byteIcon;
        byte[] byteMatrix;
        String iconSemantic;
        Bitmap bitmap;
        for (ImageInfo imageInfo : imageInfos) {
            // Descriptors whose read gives an empty Optional are skipped with no log entry.
            Optional<byte[]> mapped = ShareMemoryUtil.readFromMemory(imageInfo.getDescriptor());
            if (mapped.isPresent()) {
                byteIcon = mapped.get();
                bitmap = BitmapFactory.decodeByteArray(byteIcon, 0, byteIcon.length);
                byteMatrix = bitmapToByteArray(bitmap);

                // 对图标内容进行语义解析
                iconSemantic = IconRecognition.getIconSemantic(byteMatrix);
                VoiceLogUtil.debug(TAG, "parseIconSemantic: iconSemantic: " + iconSemantic);
                // 将图标存入文件
                if (TextUtils.isEmpty(iconSemantic)) {
                    // Icons with no recognized meaning are still saved in debug builds under a
                    // bare id, but no control is updated for them.
                    saveIcon2File(imageInfo, byteIcon, "");
                } else {
                    saveIcon2File(imageInfo, byteIcon, iconSemantic);
                    // 图标语义解析结果非空时，更新对应控件信息
                    updateIconInfo(viewInfos, imageInfo, iconSemantic);
                }
            }
        }
        FuncRunStatistic.out(TAG, "parseIconSemantic");
        FuncRunStatistic.runtime(TAG, "parseIconSemantic", System.currentTimeMillis() - startTime);
        iconParseLatch.countDown();
    }

    private static void saveIcon2File(ImageInfo imageInfo, byte[] byteIcon, String iconSemantic) {
        if (imageInfo == null) {
            return;
        }
        // 方便调试，在debug版本将图标存储到指定目录
        if (VoiceLogUtil.LOG_DEBUG && sFileDir != null) {
            // The file name is the meaning followed by the real id; meaning "返回" with real id 12
            // gives "返回12.png".
            File desIcon = new File(sFileDir, iconSemantic + imageInfo.getRealId() + ".png");
            ImageUtil.compressToJpeg(desIcon, byteIcon);
        }
    }

    /**
     * Synchronized on the class lock shared with parseIconSemantic, so the directory cannot change
     * while a parse is saving icons.
     */
    public static synchronized void setIconFileDir(File fileDir) {
        sFileDir = fileDir;
    }

    /**
     * 更新图标列表
     *
     * @param viewInfos    控件列表
     * @param imageInfo 图标对应命令数据，包含图标id
     * @param iconSemantic 图标相对应的图片语义
     */
    private static void updateIconInfo(List<ViewInfo> viewInfos, ImageInfo imageInfo, String iconSemantic) {
        if (viewInfos == null || imageInfo == null) {
            return;
        }
        // Controls are matched on getId, while the debug file name uses getRealId.
        String iconId = imageInfo.getId();
        // 根据图标id匹配控件，匹配到则给icon命令关键字赋值
        for (ViewInfo viewInfo : viewInfos) {
            if (!TextUtils.equals(viewInfo.getId(), iconId)) {
                continue;
            }

            // If the first control with this id is not clickable, it is left unchanged and the
            // search still ends, so later controls with the same id are never examined.
            if (viewInfo.isClickable()) {
                viewInfo.setText(iconSemantic);
                viewInfo.setDesc(iconSemantic);
                // The control object itself is added, so the text set above is what iconMatch
                // later matches against. This runs under the class lock held by parseIconSemantic.
                iconList.add(viewInfo);
                VoiceLogUtil.info(TAG, "parseIconSemantic: icon id match:" + iconId);
            }
            // 只处理第一个id匹配的控件
            return;
        }
    }

    /**
     * 解析view的json数据
     *
     * @param viewInfoJson 原始json数据
     * @return 解析后数据（java数据结构）
     */
    private static List<ViewInfo> viewInfoJsonParse(String viewInfoJson) {
        FuncRunStatistic.in(TAG, "matchVoice.viewInfoJsonParse");
        long startTime = System.currentTimeMillis();
        // Parsing is delegated to VoiceTextMatchMgr; this method only adds entry, exit and
        // elapsed-time statistics around it.
        List<ViewInfo> viewInfos = VoiceTextMatchMgr.viewInfoJsonParse(viewInfoJson);
        FuncRunStatistic.out(TAG, "matchVoice.viewInfoJsonParse");
        FuncRunStatistic.runtime(TAG, "matchVoice.viewInfoJsonParse", System.currentTimeMillis() - startTime);

        return viewInfos;
    }

    /**
     * 解析音近相似度模型数据
     */
    public static void parsePhoneticSimilarityJsonData(Context context) {
        // Loads the phonetic similarity model from the given context; clearPhoneticSimilarityData
        // discards it again.
        PhoneticSimilarityModel.parseJsonData(context);
    }
}
