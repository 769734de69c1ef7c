/*
 * Shows a growing stream of text on the main thread as a typewriter, with a band of up to ten
 * colors trailing the newest characters. Callers push the whole text received so far through
 * setStreamText, which stores it and posts a MSG_TYPE tick. Each tick moves the color window with
 * handleColorIndex and reveals more text with drawNextText, and it reschedules itself while
 * isDrawing is set and isStopped is clear. When typing pauses or ends, MSG_COLOR ticks in
 * flushPendingText keep sliding the window until its left edge reaches the typed position. Both
 * loops share currentIndex, colorLeftIndex, colorRightIndex and markTextLength, and the listener
 * is told when a finished stream has been fully shown or has been stopped.
 */
package com.huawei.draleria.voicemodule.ui.bigmodel.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.huawei.draleria.base.util.StringSpeedUtils;
import app.util3.DraleRiaLog;
import com.huawei.draleria.R;
import com.huawei.draleria.voicemodule.VoiceModuleContext;
import com.huawei.draleria.voicemodule.ui.markdown.MarkdownImageUtils;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.regex.Pattern;

/**
 * 多彩流式输出文本控件
 *
 */
public class StreamTextView extends HwTextView {
    private static final String TAG = "StreamTextView ";

    /**
     * Base per-character delay in milliseconds for both message loops, and the lower bound for any
     * parsed speed.
     */
    private static final long DEFAULT_CHAR_DELAY = 30;
    /**
     * MSG_TYPE drives the typing loop; MSG_COLOR drives a color-only loop that runs while typing
     * is not advancing.
     */
    private static final int MSG_TYPE = 101;
    private static final int MSG_COLOR = 102;

    /**
     * Matches any char above 0xFF, so CJK text and each half of a surrogate pair count as
     * non-ASCII.
     */
    private static final Pattern nonAsciiPattern = Pattern.compile("[^\\x00-\\xff]");
    private static final Pattern emojiPattern = Pattern.compile("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\uD83E\uDC00-\uD83E\uDFFF]|[\u2600-\u27FF]|[\uFE0F]", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);

    private OnStreamTextListener listener;
    /**
     * Id of the stream being shown. stopStream and setLastStreamFinal ignore other ids, and once
     * an id is stopped, setStreamText drops further updates for it.
     */
    private String textId;
    // 当前打字位置
    private int currentIndex = 0;
    // 染色的左侧索引
    private int colorLeftIndex = 0;
    // 染色的右侧索引
    private int colorRightIndex = 0;
    /**
     * Latest full text pushed in; typing reveals growing prefixes of it.
     */
    private CharSequence fullText;
    // 一段流式文本输出时，当前输出时的速率
    private long charDelay = DEFAULT_CHAR_DELAY;
    // 逐字染色颜色组
    private int[] spanColors;
    // 逐字染色区域的颜色数，如果数字为 10，则文本将从 n 个字左侧被染色到右侧（n + 10），n字不断声向右移动。
    private int spanColorNum;

    // 文本长度，这是作为控制/标记字符渲染的标记
    private int markTextLength = 0;

    // 是否最后一条流回来了，如果为true，就代表最新一条大模型回复的流式文本已经完毕
    private boolean streamFinished;
    /**
     * True while the MSG_TYPE loop keeps rescheduling itself.
     */
    private boolean isDrawing = false;
    /**
     * Set by stopStream and cleared by the next accepted setStreamText.
     */
    private boolean isStopped = false;

    /**
     * Bound to the main looper, so every setText from either loop runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_TYPE:
                    // The next tick is queued first, using the delay for the char at currentIndex,
                    // for example 25 ms for an English char when charDelay is 50. MSG_COLOR is
                    // cleared because each typing tick already moves the color window.
                    if (isDrawing && !isStopped) {
                        long currentSpeed = getCharDelay(currentIndex);
                        handler.removeMessages(MSG_COLOR);
                        handler.removeMessages(MSG_TYPE);
                        handler.sendEmptyMessageDelayed(MSG_TYPE, currentSpeed);
                    }
                    handleColorIndex();
                    drawNextText();
                    break;
                case MSG_COLOR:
                    // MSG_COLOR is queued by scheduleColorUpdate and by flushPendingText itself.
                    flushPendingText();
                    break;
                default:
                    DraleRiaLog.info(TAG, "other msg: " + msg.what);
                    break;
            }
        }
    };

    /**
     * Each constructor fills spanColors, so spanColorNum is 10 before any text arrives.
     */
    public StreamTextView(Context context) {
        super(context);
        initColors(context);
    }

    public StreamTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors(context);
    }

    public StreamTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors(context);
    }

    /**
     * 设置流式文本，每次传入当前的全部文本
     *
     * @param text 当前的全部文本
     * @param textId 标识
     * @param speed 流式输出速度
     * @param isNewConversation 是否是新的会话
     * @param streamFinished 是否已经结束
     */
    public void setStreamText(CharSequence text, String textId, String speed, boolean isNewConversation, boolean streamFinished) {
        // Updates for a stopped id are dropped. A different id clears isStopped and goes on.
        if (TextUtils.equals(this.textId, textId) && isStopped) {
            DraleRiaLog.warn(TAG, "setStreamText: return");
            return;
        }
        isStopped = false;
        // 新会话需要重置状态
        if (isNewConversation) {
            // Ticks from the previous conversation are removed before the indices reset, so none
            // of them can draw with the zeroed state.
            handler.removeMessages(MSG_TYPE);
            handler.removeMessages(MSG_COLOR);
            resetState();
            this.streamFinished = false;
        }
        // streamFinished only becomes false again on a new conversation.
        if (streamFinished) {
            this.streamFinished = true;
        }
        // 记录当前文本id
        this.textId = textId;
        // speed is a delay in ms, floored at DEFAULT_CHAR_DELAY. For example "80" gives 80 ms per
        // char and "10" gives 30 ms.
        if (TextUtils.isEmpty(speed)) {
            this.charDelay = DEFAULT_CHAR_DELAY;
        } else {
            this.charDelay = (long) Math.max(StringSpeedUtils.parseFloat(speed, DEFAULT_CHAR_DELAY), DEFAULT_CHAR_DELAY);
        }

        // 如果是新会话，text是空串，就直接更新状态
        if (isNewConversation && TextUtils.isEmpty(text)) {
            // An empty first update clears the view without starting the typing loop.
            setPartialText("", false);
            return;
        }
        // 逻辑到这里，代表着是新的text，或者是带文本id的多次更新，都进入开始染字打字机
        startTyping(text);
    }

    /**
     * 用户停止，或者流结束停止时进行停止流式输出
     *
     * @param textId 文本id，区分不同的文本
     * @param isStopByUser 是否由用户主动终止
     */
    public void stopStream(String textId, boolean isStopByUser) {
        if (!TextUtils.equals(textId, this.textId)) {
            DraleRiaLog.warn(TAG, "stopStream: textId is not same");
            return;
        }
        DraleRiaLog.info(TAG, "stopStream: textId = " + textId + ", isStopByUser = " + isStopByUser);
        // Typing stops in both cases. A user stop redraws only the typed prefix, and
        // flushPendingText may queue MSG_COLOR again, so the band keeps fading over what was
        // shown.
        handler.removeMessages(MSG_TYPE);
        if (isStopByUser) {
            // 用户主动终止时只保留已输出的文本，否则直接显示全部文本
            handler.removeMessages(MSG_COLOR);
            flushPendingText();
        } else {
            // Any other stop shows the whole of fullText without color.
            setPartialText(fullText, false);
        }
        isDrawing = false;
        isStopped = true;
        if (listener != null) {
            listener.onUpdate(true, this.textId, true, false);
        }
    }

    /**
     * 用户view高度重绘，需要重新同步返回当前要渲染到的文本下标
     *
     * @return 当前被标记渲染到的坐标
     */
    public int getCurrentIndex() {
        // Clamped to the last valid char. Typing can run one past the length before it ends, so
        // length 5 with currentIndex 6 gives 4. With no text this returns -1.
        return Math.min(currentIndex, markTextLength - 1);
    }

    /**
     * 设置控件的全部文本，支持 Markdown 富文本显示，不支持流式渲染
     *
     * @param markdownText markDown富文本文本
     */
    public void setMarkdownText(CharSequence markdownText) {
        if (TextUtils.isEmpty(markdownText)) {
            DraleRiaLog.warn(TAG, "setMarkdownText: markdownText is empty");
            return;
        }

        // All indices sit on the last char, so the typing and color state match a fully shown
        // text. Empty text returned early, so the index is at least 0.
        this.fullText = markdownText;
        this.markTextLength = markdownText.length();
        this.currentIndex = this.markTextLength - 1;
        this.colorLeftIndex = this.currentIndex;
        this.colorRightIndex = this.currentIndex;

        setPartialText(markdownText, false);
    }

    /**
     * 设置少部分文本，用于其他动作导致的view可见性改变，需要重新渲染的部份
     *
     * @param markdownText 待更新的文本
     * @param index 当前更新文本index，有效时同时作为流式文本下标currentIndex
     */
    public void setMarkdownTextUpTo(CharSequence markdownText, int index) {
        if (TextUtils.isEmpty(markdownText)) {
            DraleRiaLog.warn(TAG, "setMarkdownText: markdownText is empty");
            return;
        }
        // The index is used only when it lies strictly between 0 and length-1. With length 10,
        // index 4 shows 4 chars and sets currentIndex to 4. Index 0 or 9 shows the whole text and
        // leaves currentIndex unchanged.
        if (index > 0 && index < markdownText.length() - 1) {
            currentIndex = index;
            setPartialText(markdownText.subSequence(0, index), false);
        } else {
            setPartialText(markdownText, false);
            DraleRiaLog.warn(TAG, "setMarkdownText: index is invalid");
        }
    }

    /**
     * 设置文本监听器
     *
     * @param listener 监听器
     */
    public void setOnStreamTextListener(OnStreamTextListener listener) {
        this.listener = listener;
    }

    /**
     * 标记最后一条流式文本已返回，与stopStream相区分，这个方法只设置变量
     *
     * @param textId 设置最后一条流式文本文本id
     */
    public void setLastStreamFinal(String textId) {
        if (!TextUtils.equals(textId, this.textId)) {
            DraleRiaLog.warn(TAG, "setLastStreamFinal: textId is not same");
            return;
        }
        DraleRiaLog.info(TAG, "setLastStreamFinal: textId = " + textId);
        // Only sets the flag. Later ticks then let drawNextText emit runs that touch the end, and
        // let notifyListener fire.
        this.streamFinished = true;
    }

    /**
     * 立即结束文本渲染动画
     */
    public void finishStreaming() {
        // No-op unless the typing loop is running. Nothing is redrawn, so the view keeps the last
        // frame.
        if (!isDrawing) {
            return;
        }
        handler.removeMessages(MSG_COLOR);
        handler.removeMessages(MSG_TYPE);
        isDrawing = false;
        if (listener != null) {
            listener.onUpdate(false, textId, false, true);
        }
    }

    private void setPartialText(CharSequence text, boolean needWrapColor) {
        // Both branches reset the height to WRAP_CONTENT after setText so the view grows with the
        // text. The warning is logged on every plain call.
        if (spanColorNum == 0 || !needWrapColor) {
            DraleRiaLog.warn(TAG, "setPartialText: SpanColorNum is zero or not wrap color");
            setText(text);
            resetHeight();
        } else {
            setText(wrapTextColor(text));
            resetHeight();
        }
    }

    private void applySpan(SpannableString spannableString, Object span, int start, int end) {
        // Clamps start into [0, length-1] and end into [0, length], because window indices can run
        // past the text. For length 3, start 5 and end 6 become a span of 2..3. The only caller
        // returns before this on empty text.
        start = Math.min(Math.max(start, 0), spannableString.length() - 1);
        end = Math.min(Math.max(end, 0), spannableString.length());
        spannableString.setSpan(span, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    // 调用此方法后，colorRightIndex和 colorLeftIndex不相等，就代表染色未展示完成。MSG_COLOR消息就会一直不断的
    // 发送，任务将会一直在后台执行，最后再MSG_COLOR里面对 colorLeftIndex 和 colorRightIndex 复位
    private void scheduleColorUpdate() {
        // Removing first keeps at most one MSG_COLOR queued.
        handler.removeMessages(MSG_COLOR);
        handler.sendEmptyMessage(MSG_COLOR);
    }

    private void startTyping(CharSequence text) {
        // The text is replaced wholesale while the indices are kept, so the new text is typed
        // onward from currentIndex.
        this.fullText = text;
        this.markTextLength = text == null ? 0 : text.length();

        if (!isDrawing) {
            this.isDrawing = true;
        }

        // Posts an immediate tick and replaces any pending one.
        handler.removeMessages(MSG_TYPE);
        handler.sendEmptyMessage(MSG_TYPE);
    }

    /**
     * Returns the first endIndex chars, or the whole text when endIndex exceeds its length, so
     * endIndex 3 on "ab" gives "ab". Returns "" for empty input.
     */
    private CharSequence cutText(CharSequence text, int endIndex) {
        if (TextUtils.isEmpty(text)) {
            DraleRiaLog.warn(TAG, "subSequence: str is empty");
            return "";
        }
        if (endIndex > text.length()) {
            DraleRiaLog.warn(TAG, "subSequence: endIndex > length");
            return text;
        }
        return text.subSequence(0, endIndex);
    }

    private void resetHeight() {
        // Setting WRAP_CONTENT again makes the layout re-measure the height for the new text.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            setLayoutParams(params);
        }
    }

    // 进行颜色的切割，生成不同的颜色
    private SpannableString wrapTextColor(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            DraleRiaLog.warn(TAG, "wrapTextColor: text is empty");
            return new SpannableString("");
        }
        if (spanColorNum == 0) {
            DraleRiaLog.warn(TAG, "wrapTextColor: spanColorNum is zero");
            return new SpannableString(text);
        }

        // The loop walks from the right edge down to the left and hands out colors in order. For a
        // window 12..21, index 21 gets spanColors[0] and index 12 gets spanColors[9].
        SpannableString spannableString = new SpannableString(text);
        // textIndex的下标
        int textIndex = colorRightIndex;
        // colorIndex的下标
        int colorIndex = 0;
        // 从后向前染色
        for (int i = textIndex; i >= colorLeftIndex; i--) {
            // 遍历的数量应该小于等于总颜色数
            if (colorIndex > spanColorNum - 1) {
                DraleRiaLog.info(TAG, "wrapTextColor break: colorIndex = " + colorIndex);
                break;
            }
            // A color is used up even when i falls outside the text and is skipped, so the band
            // keeps its shape when the right edge runs past the end.
            int color = spanColors[colorIndex++];
            if (i < 0 || i > text.length() - 1) {
                continue;
            }

            char curChar = text.charAt(i);
            // 如果是中文、emoji等，直接染色一个
            if (isNonAscii(curChar)) {
                // Each non-ASCII char, including each surrogate half, gets its own color.
                applySpan(spannableString, new ForegroundColorSpan(color), i, i + 1);
            } else if (isEnglishChar(curChar)) {
                // 如果是英文，就需要向前后查询，从首尾染色
                int englishStartIndex = searchEnglishStart(text, i);
                // An English char colors its whole run. The span starts at searchEnglishStart's
                // result and ends at the first non-English char after i. In "ab cd" at i=4 the
                // span is 2..5.
                int englishEndIndex = searchEnglishEnd(text, i + 1);
                applySpan(spannableString, new ForegroundColorSpan(color), englishStartIndex, englishEndIndex);
            } else if (isEmoji(text, i) || isEmoji(text, i - 1)){
                // 如果是emoji，emoji占多个字符，不单独染色
            } else {
                // Reached for spaces, control chars and chars 0x7F to 0xFF with no emoji match at
                // i or i-1. Chars that match an emoji stay uncolored through the empty branch
                // above.
                applySpan(spannableString, new ForegroundColorSpan(color), i, i + 1);
            }
        }

        return spannableString;
    }

    private void notifyListener(boolean isUpdateStatus) {
        // Acts only when the stream is finished and the caller reports the end was reached. The
        // plain full text then replaces the colored prefix.
        if (!isUpdateStatus || !streamFinished) {
            return;
        }
        // 用于通知每一段文本输出结束的地方
        DraleRiaLog.info(TAG, "doNotify: reach end");
        setPartialText(fullText, false);
        if (listener != null) {
            // The first argument is always true at this point.
            listener.onUpdate(streamFinished, textId, false, false);
        }
    }

    /**
     * Each tick reveals one char, reveals a whole run of non-break chars at once, or ends typing
     * once currentIndex has passed markTextLength.
     */
    private void drawNextText() {
        int curIndex = currentIndex;
        // 染色全部结束
        if (curIndex > markTextLength) {
            // For "ab", ticks take currentIndex to 1, 2 and 3, and the fourth tick lands here. The
            // full text is drawn with the band, and the color loop fades it.
            DraleRiaLog.info(TAG, "drawNextText: current index end");
            handler.removeMessages(MSG_TYPE);
            isDrawing = false;
            setPartialText(fullText, true);
            notifyListener(true);
            scheduleColorUpdate();
            return;
        }
        // 只有最后一条文本才判断是否是http图片，以及未渲染时含有未显示时的http图片连接
        if (streamFinished && MarkdownImageUtils.containsHttpImage(fullText.toString(), curIndex)) {
            // When streamFinished is set and containsHttpImage returns true at curIndex, both
            // loops stop. notifyListener then shows the full text at once instead of typing it.
            DraleRiaLog.info(TAG, "drawNextText: contain http image");
            handler.removeMessages(MSG_COLOR);
            handler.removeMessages(MSG_TYPE);
            isDrawing = false;
            notifyListener(true);
            return;
        }

        // 获取从当前位置开始的连续非分隔字符的长度
        int nextWordLength = getWordLength(curIndex);
        // getWordLength returns 0 for a break char or at the end of text, so a value of 1 means
        // one non-break char.
        if (nextWordLength <= 1) {
            // 遇到分隔字符和单个字符，正常输出文本
            currentIndex += 1;

            // A single non-break char at the current end of an unfinished stream moves the index
            // but is not redrawn on this tick.
            if (nextWordLength != 0 && !streamFinished && (curIndex + 1 >= markTextLength)) {
                return;
            }
            // For curIndex 4 the first 5 chars are shown with the color band.
            setPartialText(cutText(fullText, curIndex + 1), true);
            notifyListener(currentIndex >= markTextLength);
        } else {
            // 遇到多个连续的非分隔字符，需要立即一起输出
            handler.removeMessages(MSG_COLOR);
            // A run of chars that are not break chars, such as newlines or tabs, is shown in one
            // step.
            handler.removeMessages(MSG_TYPE);

            // 判断是否可以输出这些字符
            if (!streamFinished && (curIndex + nextWordLength) >= markTextLength) {
                // A run touching the end of an unfinished stream may still grow, so typing pauses
                // and only the color loop runs. The next setStreamText restarts typing.
                flushPendingText();
                return;
            }

            // The next tick comes at once instead of after the delay. The window collapses to the
            // new position, so the run is left uncolored. For curIndex 3 and a run of 2, the first
            // 5 chars are shown and currentIndex and both window edges become 5.
            handler.sendEmptyMessage(MSG_TYPE);
            setPartialText(cutText(fullText, curIndex + nextWordLength), false);
            currentIndex = currentIndex + nextWordLength;
            colorLeftIndex = currentIndex;
            colorRightIndex = currentIndex;

            notifyListener(currentIndex >= markTextLength);
        }
    }

    // 获取输出speed
    private long getCharDelay(int curIndex) {
        // With no text or an index out of range, the base 30 ms is used and charDelay is ignored.
        if (TextUtils.isEmpty(fullText) || curIndex < 0 || curIndex > fullText.length() - 1) {
            DraleRiaLog.info(TAG, "getCurrentSpeed: default speed time");
            return DEFAULT_CHAR_DELAY;
        }

        // 英文比较快，令其加快两倍
        if (isEnglishChar(fullText.charAt(curIndex))) {
            // For example, a charDelay of 60 gives 30 ms per English char.
            return charDelay / 2;
        } else {
            return charDelay;
        }
    }

    private void handleColorIndex() {
        // 全部染色完毕，colorLeftIndex或者colorRightIndex应该就不在动了。
        if (colorLeftIndex >= markTextLength) {
            DraleRiaLog.info(TAG, "handleColorIndex: colorLeftIndex >= markTextLength");
            return;
        }
        // The right edge grows by one per call, and once the width reaches spanColorNum the left
        // edge follows. With left 0 and right 9 the call gives right 10 and left 1, so the band
        // grows to ten and then slides.
        colorRightIndex += 1;
        if (colorRightIndex - colorLeftIndex >= spanColorNum) {
            colorLeftIndex += 1;
        }
    }

    // 如果左侧索引小于打字下标，就代表不同步，需要进行打印
    private void flushPendingText() {
        // Stops once the left edge reaches the typed position or the end of the text, and
        // collapses the window. Otherwise it takes one step, redraws the typed prefix and posts
        // itself again.
        if (colorLeftIndex >= currentIndex || colorLeftIndex >= markTextLength) {
            colorRightIndex = colorLeftIndex;
            handler.removeMessages(MSG_COLOR);
            return;
        }
        handleColorIndex();
        // currentIndex can be one past markTextLength, so len is clamped to keep subSequence in
        // range.
        int len = Math.min(currentIndex, markTextLength);
        setPartialText(fullText.subSequence(0, len), true);
        long delay = getCharDelay(currentIndex);
        handler.sendEmptyMessageDelayed(MSG_COLOR, delay);
    }

    private void initColors(Context context) {
        // Ten palette entries; the array length sets the band width through spanColorNum.
        spanColors = new int[] {
                ContextCompat.getColor(context, R.color.color_stream_text_1),
                ContextCompat.getColor(context, R.color.color_stream_text_2),
                ContextCompat.getColor(context, R.color.color_stream_text_3),
                ContextCompat.getColor(context, R.color.color_stream_text_4),
                ContextCompat.getColor(context, R.color.color_stream_text_5),
                ContextCompat.getColor(context, R.color.color_stream_text_6),
                ContextCompat.getColor(context, R.color.color_stream_text_7),
                ContextCompat.getColor(context, R.color.color_stream_text_8),
                ContextCompat.getColor(context, R.color.color_stream_text_9),
                ContextCompat.getColor(context, R.color.color_stream_text_10),
        };
        spanColorNum = spanColors.length;
    }

    // 非单字节字符，如中文或emoji
    private boolean isNonAscii(char c) {
        // Checked one char at a time, so each surrogate half is tested on its own.
        return nonAsciiPattern.matcher(String.valueOf(c)).find();
    }

    // 是空格、英语字符、中文或emoji
    private boolean isBreakChar(char c) {
        // Break chars end a run in getWordLength; every other char lengthens the run.
        return isSpace(c) || isNonAscii(c) || isEnglishChar(c);
    }

    // 从index开始的两个字符中是否含有emoji
    private boolean isEmoji(CharSequence text, int index) {
        if (TextUtils.isEmpty(text)) {
            DraleRiaLog.warn(TAG, "isEmoji: text is empty");
            return false;
        }
        // Needs index+2 < length, so a pair that ends on the last char is not tested. A negative
        // index, from the i-1 call, returns false here.
        if (index < 0 || index + 2 >= text.length()) {
            return false;
        }
        CharSequence charSequence = text.subSequence(index, index + 2);
        return emojiPattern.matcher(charSequence).find();
    }

    private boolean isEnglishChar(char c) {
        // Printable ASCII except space.
        return c >= 0x21 && c <= 0x7E;
    }

    private boolean isSpace(char c) {
        return ' ' == c;
    }

    /**
     * Clears the positions and speed and reloads the palette from the module context.
     * setStreamText handles streamFinished and isStopped.
     */
    private void resetState() {
        DraleRiaLog.info(TAG, "newSession");
        currentIndex = 0;
        colorLeftIndex = 0;
        colorRightIndex = 0;
        markTextLength = 0;
        charDelay = DEFAULT_CHAR_DELAY;
        isDrawing = false;
        initColors(VoiceModuleContext.getInstance().getContext());
    }

    // 获取从index开始的连续非分隔字符的长度
    private int getWordLength(int index) {
        // In "a\n\nb", index 1 gives 2 and index 0 gives 0.
        if (index >= markTextLength) {
            return 0;
        }

        if (isBreakChar(fullText.charAt(index))) {
            return 0;
        }

        int wordLength = 0;
        while ((markTextLength > index) && !isBreakChar(fullText.charAt(index))) {
            index++;
            wordLength++;
        }
        return wordLength;
    }

    /**
     * Returns the exclusive end of the English run that starts at rightIndex. rightIndex comes
     * back unchanged when it is out of range or not English. In "ab cd", 3 gives 5.
     */
    private int searchEnglishEnd(CharSequence text, int rightIndex) {
        if (TextUtils.isEmpty(text) || rightIndex < 0 || rightIndex > text.length() - 1) {
            DraleRiaLog.warn(TAG, "searchEnglishEnd: text is empty, or index is invalid");
            return rightIndex;
        }
        if (!isEnglishChar(text.charAt(rightIndex))) {
            return rightIndex;
        }
        int curIndex = rightIndex;
        while (curIndex < text.length()) {
            if (!isEnglishChar(text.charAt(curIndex))) {
                return curIndex;
            }
            curIndex++;
        }
        return text.length();
    }

    /**
     * Returns the nearest non-English index at or before leftIndex, or 0 if the run reaches the
     * start. In "ab cd", 4 gives 2 (the space), and in "ab", 1 gives 0.
     */
    private int searchEnglishStart(CharSequence text, int leftIndex) {
        if (TextUtils.isEmpty(text) || leftIndex < 0 || leftIndex > text.length() - 1) {
            DraleRiaLog.warn(TAG, "searchEnglishStart: text is empty, or index is invalid");
            return leftIndex;
        }
        int curIndex = leftIndex;
        if (!isEnglishChar(text.charAt(curIndex))) {
            return curIndex;
        }
        while (curIndex >= 0) {
            if (!isEnglishChar(text.charAt(curIndex))) {
                return curIndex;
            }
            curIndex--;
        }
        return 0;
    }
}
