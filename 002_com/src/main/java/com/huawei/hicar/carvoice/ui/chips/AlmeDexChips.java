/*
 * Shows a horizontal row of suggestion phrases for the car voice UI. refreshChips chooses a source
 * in priority order: AI assistant strings, float-window chips, post-hang-up strings, or
 * ChipTextProvider by dock state. updateChips then rebuilds the child views; in assistant state 0
 * it shows only the first phrase inserted into chipsFormat, otherwise it fits as many phrases as
 * the width budget allows. Clicking a chip stops recording and TTS and sends the text to
 * AssistantManger as text input, then normally clears the row and dismisses the music and
 * navigation float windows. setPendingChips raises isPendingUpdate, which keeps refreshChips from
 * overwriting the pending list, while dock callbacks and knob keys adjust window type and focus.
 */
package com.huawei.hicar.carvoice.ui.chips;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.hicar.R;
import com.huawei.hicar.carvoice.HiVoiceEngine;
import com.huawei.hicar.carvoice.assistant.AssistantManger;
import com.huawei.hicar.carvoice.capability.CarVoiceCapability;
import com.huawei.hicar.carvoice.client.VoiceClient;
import com.huawei.hicar.carvoice.client.tts.TtsPlayer;
import com.huawei.hicar.carvoice.client.tts.VoiceTtsManager;
import com.huawei.hicar.carvoice.intent.DialingManager;
import com.huawei.hicar.carvoice.ui.MarqueTextView;
import com.huawei.hicar.carvoice.ui.floatwindow.FloatWindowManager;
import com.huawei.hicar.carvoice.ui.floatwindow.MusicFloatWindowManager;
import com.huawei.hicar.carvoice.ui.floatwindow.NavigationFloatWindowManager;
import com.huawei.hicar.carvoice.ui.floatwindow.VoiceMaskManager;
import com.huawei.draleria.common.BdReporter;
import com.huawei.hicar.common.HandlerHolder;
import app.util3.DraleRiaLog;
import com.huawei.draleria.common.animation.SpringMotion;
import com.huawei.draleria.common.carfocus.CarKnobUtils;
import com.huawei.hicar.common.carfocus.FocusState;
import com.huawei.hicar.common.display.CarDisplayUtil;
import com.huawei.hicar.common.voice.VoiceStringUtil;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.hicar.systemui.dock.DockWidthProvider;
import com.huawei.uikit.hwcommon.drawable.a_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceState;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

/**
 * 车机推荐语view
 *
 */
public class AlmeDexChips extends LinearLayout implements DockCallback {
    private static final String TAG = "AlmeDexChips ";

    /**
     * Starts as CAR_HOME until onStateChanged delivers a state; refreshChips and onStateChanged
     * pass it to ChipTextProvider.
     */
    private DockState dockState = DockState.CAR_HOME;

    // 设置待更新chips后为true
    private volatile boolean isPendingUpdate = false;

    /**
     * Copy of the last list given to updateChips; refreshChips reads only its size.
     */
    private List<String> currentChips = new ArrayList<>(3);

    // 例句view之间的margin
    private int chipSpacing;

    // view padding
    private int chipPadding;

    // 例句最大显示宽度
    private int subViewWidth;

    private Resources resources;

    // 与语音搜索语句拼接时的字符串
    private String chipsFormat;

    // 点击后不关闭浮窗的例句
    private List<String> exemptChips;

    // 文字样式
    private Typeface chipTypeface;

    // 存储当前窗口获焦的控件
    private View focusedView = null;

    // 保存当前获焦控件的前景
    private Drawable focusedForeground = null;

    public AlmeDexChips(Context context) {
        this(context, null);
    }

    public AlmeDexChips(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlmeDexChips(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * 资源加载
     */
    public void loadChipTexts() {
        // Clicked text is compared with these strings exactly, so a phrase exempt from closing
        // windows must match the resource text character for character.
        exemptChips = Arrays.asList(VoiceStringUtil.getString(R.string.chip_search_music),
                VoiceStringUtil.getString(R.string.chip_search_traffic));
        chipsFormat = VoiceStringUtil.getString(R.string.request_locating_format);
    }

    private void initViews() {
        resources = getContext().getResources();
        loadChipTexts();
        // 获取例句view之间的margin
        chipSpacing = resources.getDimensionPixelOffset(R.dimen.chip_spacing);

        // 获取view padding
        chipPadding = resources.getDimensionPixelOffset(R.dimen.chip_horizontal_padding);

        // 获取例句最大显示宽度
        subViewWidth = CarDisplayUtil.getCarDisplayWidth()
                - resources.getDimensionPixelOffset(R.dimen.chip_first_content_view_margin_horizontal) * 2;
        if (CarDisplayUtil.hasDock()) {
            subViewWidth -= DockWidthProvider.getInstance().getDockWidth();
        }
        // 获取文字样式
        chipTypeface = Typeface.create(getResources().getString(R.string.text_font_type_huawei_sans), Typeface.NORMAL);

        // The container itself never takes focus, so knob focus lands on the chip children;
        // clipping is off so children may draw past the row's bounds.
        setFocusable(false);
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * 注册车机互联布局类型监听
     *
     */
    public void registerDockListener(AlmeDexChips almeDexChips) {
        // The callback object is passed in rather than taken as this, so the caller decides which
        // instance is registered.
        DockStateManager.getInstance().addDockCallback(almeDexChips);
    }

    /**
     * 解注册车机互联布局类型监听
     *
     */
    public void unregisterDockListener(AlmeDexChips almeDexChips) {
        DockStateManager.getInstance().removeDockCallback(almeDexChips);
    }

    private int getSubViewWidth() {
        return subViewWidth;
    }

    /**
     * 设置待更新chips
     *
     *
     * @param chips 待更新的chip
     */
    public void setPendingChips(List<String> chips) {
        // The flag is raised before posting, so a refreshChips that runs before the posted update
        // still sees the pending state; it is volatile because callers may be on any thread.
        isPendingUpdate = true;
        postUpdateChips(chips);
    }

    /**
     * 将chip更新规整到主线程
     *
     * @param chips 待更新的chip
     */
    private void postUpdateChips(final List<String> chips) {
        // On the main thread the update runs inline; otherwise it is posted, and updateChips
        // copies the list only when it runs, so the caller's later changes to it before then are
        // picked up.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            updateChips(chips);
        } else {
            HandlerHolder.getInstance().getMainHandler().post(() -> updateChips(chips));
        }
    }

    private void applyDockState(DockState dockState) {
        if (dockState == DockState.CAR_NAV) {
            // CAR_NAV selects window type 3 and CAR_PHONE type 4; any other dock state leaves the
            // window type untouched.
            FloatWindowManager.getInstance().updateWindowType(3);
        } else if (dockState == DockState.CAR_PHONE) {
            FloatWindowManager.getInstance().updateWindowType(4);
        } else {
            DraleRiaLog.info(TAG, "do nothing");
        }
    }

    public void refreshChips() {
        int state = AssistantManger.getInstance().getState();
        // Refresh is skipped only when all three hold: an update is pending, the state is
        // non-zero, and the row does not hold exactly one chip. With a pending update in state 0
        // the refresh proceeds and the flag is cleared.
        if (isPendingUpdate && state != 0 && currentChips.size() != 1) {
            // 待更新的chips已设置时不刷新
            return;
        }
        isPendingUpdate = false;

        DraleRiaLog.debug(() -> TAG + "updateVoiceAssistantState" + state);
        List<String> result;
        // The first matching source wins: feature support, then a visible float window, then a
        // pending hang-up, then the dock-based list.
        if (CarVoiceCapability.isFeatureSupported() && CarVoiceCapability.isFeatureEnabled()) {
            result = Arrays.asList(VoiceStringUtil.getStringArray(R.array.client_recommend_ai_assitant_onresume));
        } else if (MusicFloatWindowManager.getInstance().isShowing()
                || NavigationFloatWindowManager.getInstance().isShowing()) {
            result = ChipTextProvider.getInstance().getFloatWindowChips();
        } else {
            // 获取待更新的语音搜索语句
            if (DialingManager.getInstance().isHangUpPending()) {
                // The hang-up flag is consumed here, so the hang-up phrases appear on one refresh
                // only.
                DialingManager.getInstance().setHangUpPending(false);
                result = Arrays.asList(VoiceStringUtil.getStringArray(
                        R.array.client_recommend_word_after_voice_asisant_under_hang));
            } else {
                result = ChipTextProvider.getInstance().getChips(getContext(), dockState);
            }
        }
        // An empty source keeps the previous chips, although the pending flag has already been
        // cleared.
        if (result == null || result.size() == 0) {
            return;
        }
        updateChips(result);
    }

    /**
     * 在UI主线程刷新chip，必须在主线程回调
     *
     * @param chips 待刷新的chip
     */
    private void updateChips(List<String> chips) {
        // Null or empty input leaves the current children and currentChips untouched.
        if (chips == null || chips.size() == 0) {
            return;
        }
        currentChips.clear();
        currentChips.addAll(chips);

        DraleRiaLog.debug(() -> TAG + "upDateCurrentChips");

        removeAllViews();

        if (AssistantManger.getInstance().getState() == 0) {
            // In state 0 only the first phrase is shown, inserted into chipsFormat with the full
            // width available; the rest are ignored.
            addChipView(String.format(chipsFormat, chips.get(0)), getSubViewWidth());
        } else {
            // The budget shrinks by each chip's width plus spacing. With 1600 px and 24 px
            // spacing, a 300 px chip leaves 1276 and a 500 px chip then leaves 752. A rejected
            // chip returns 0, so left goes negative and every later chip is rejected too.
            int left = getSubViewWidth();
            for (String s : chips) {
                int result = addChipView(s, left);
                left = result - chipSpacing;
            }
        }
    }

    /**
     * 清除待刷新标志
     *
     */
    public void clearPendingFlag() {
        isPendingUpdate = false;
    }

    /**
     * 将文本转换为chipview
     *
     * @param chip chip文本
     * @return 转换后的view
     */
    @NonNull
    private Optional<MarqueTextView> createChipView(String chip) {
        // Chips are built with the car display context; without one, no view is created and
        // addChipView reports 0 remaining width.
        Optional<Context> carContext = CarDisplayUtil.getCarContext();
        if (!carContext.isPresent()) {
            DraleRiaLog.error(TAG, "carContext is null");
            return Optional.empty();
        }
        Context context = carContext.get();
        MarqueTextView tv = new MarqueTextView(context);
        tv.setText(chip);
        tv.setTag(chip);
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelOffset(R.dimen.voice_search_tip_text_size));
        tv.setTypeface(chipTypeface);
        tv.setHeight(resources.getDimensionPixelOffset(R.dimen.chip_padding_vertical) * 2);
        tv.setGravity(Gravity.CENTER);
        // A repeat limit of −1 makes the marquee scroll indefinitely.
        tv.setMarqueeRepeatLimit(-1);

        // 设置语音搜索句children子view的LayoutParams
        if (tv.getLayoutParams() == null) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            tv.setLayoutParams(layoutParams);
        }
        // Padding, background, focus foreground and click handling are applied only while the
        // assistant is showing; otherwise the view stays plain.
        if (AssistantManger.getInstance().isAssistantShowing()) {
            // 设置语音搜索句子view背景样式、padding以及点击回调监听
            tv.setPadding(chipPadding, 0, chipPadding, 0);
            tv.setBackground(context.getDrawable(R.drawable.car_voice_chip_normal_background));

            // 设置焦点高亮控件
            a_2 drawable = new a_2(context, null, tv, tv, true);
            drawable.a(false);
            // This foreground is what onWindowFocusChanged later saves as focusedForeground when
            // the chip holds focus.
            tv.setForeground(drawable);
            tv.setOnClickListener(chipClickListener);
        }
        return Optional.ofNullable(tv);
    }

    /**
     * 将String转换为一个chipview，并将其显示在当前布局中
     *
     * @param chip          chip文本
     * @param leftViewWidth 可用空间，
     * @return 显示完该view之后的剩余空间
     */
    private int addChipView(String chip, int leftViewWidth) {
        Optional<MarqueTextView> textViewOptional = createChipView(chip);
        if (!textViewOptional.isPresent()) {
            DraleRiaLog.error(TAG, "addChipsView fail return null");
            return 0;
        }
        MarqueTextView textView = textViewOptional.get();
        // Both specs are UNSPECIFIED, so the measured width is the full single-line text width
        // with no limit.
        textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int textViewWidth = textView.getMeasuredWidth();
        // A chip is rejected only if it is wider than the remaining space and that space is
        // already below the full row width. The first chip of a row is therefore always accepted:
        // a 2000 px phrase in a 1600 px row gets width 1600, scrolls as a marquee, and leaves 0.
        if (leftViewWidth < textViewWidth && leftViewWidth < getSubViewWidth()) {
            DraleRiaLog.error(TAG, "addChipsView fail leftWidth small. textViewWidth="
                    + textViewWidth + "; leftWidth=" + leftViewWidth);
            return 0;
        }
        int viewWidth = Math.min(leftViewWidth, textViewWidth);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(viewWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        // When the assistant is hidden the view is not added, yet its width is still subtracted
        // from the budget.
        if (AssistantManger.getInstance().isAssistantShowing()) {
            // 设置语音搜索句children子view之间的LayoutParams
            layoutParams.rightMargin = chipSpacing;
            layoutParams.leftMargin = 0;
            // 设置语音搜索句子view的触摸动画效果
            textView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
            addView(textView, layoutParams);
        }

        // The caller subtracts chipSpacing from this value to account for the right margin set
        // above.
        return leftViewWidth - viewWidth;
    }

    private boolean isFirstChildFocused() {
        if (getChildCount() < 1) {
            return false;
        }
        return getChildAt(0).isFocused();
    }

    private boolean isLastChildFocused() {
        int childCount = getChildCount();
        if (childCount < 1) {
            return false;
        }
        return getChildAt(childCount - 1).isFocused();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The superclass and children get the key first; the custom up/down handling runs only if
        // they did not consume it.
        return super.dispatchKeyEvent(event) || handleKeyEvent(event);
    }

    private boolean handleKeyEvent(KeyEvent event) {
        if (event == null) {
            DraleRiaLog.error(":Focus AlmeDexChips ", "event is null");
            return false;
        }
        boolean handled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // 非标准键值：742向下、741向上移动焦点
            switch (event.getKeyCode()) {
                case 742:
                    if (hasFocus()) {
                        // The search starts from the first child whichever chip is focused, and
                        // calling super skips this class's left/right remapping.
                        View searchView = super.focusSearch(getChildAt(0), View.FOCUS_DOWN);
                        if (searchView != null) {
                            searchView.requestFocus();
                            handled = true;
                        }
                    }
                    break;
                case 741:
                    if (hasFocus()) {
                        View searchView = super.focusSearch(getChildAt(0), View.FOCUS_UP);
                        if (searchView != null) {
                            searchView.requestFocus();
                            handled = true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        if (handled) {
            DraleRiaLog.info(":Focus AlmeDexChips ", "executeKeyEvent event.getAction: " + event.getAction()
                    + " event.getKeyCode: " + event.getKeyCode() + " handled");
        }
        return handled;
    }

    @Override
    public View focusSearch(View focused, int direction) {
        DraleRiaLog.info(":Focus AlmeDexChips ", "focusSearch direction: " + direction);
        switch (direction) {
            case View.FOCUS_LEFT:
                // At the ends of the row, left from the first chip moves focus up and right from
                // the last moves it down, so knob rotation leaves the row for its neighbours.
                if (isFirstChildFocused()) {
                    return super.focusSearch(focused, View.FOCUS_UP);
                }
                break;
            case View.FOCUS_RIGHT:
                if (isLastChildFocused()) {
                    return super.focusSearch(focused, View.FOCUS_DOWN);
                }
                break;
            default:
                break;
        }
        return super.focusSearch(focused, direction);
    }

    /**
     * 设置新的chip
     *
     * @param chip 与语音搜索拼接的字符串
     */
    public void showChip(String chip) {
        // Null or empty text is ignored; in state 0 the single phrase is shown through chipsFormat
        // like any first chip.
        if (TextUtils.isEmpty(chip)) {
            return;
        }
        List<String> tempChips = new ArrayList<>();
        tempChips.add(chip);
        updateChips(tempChips);
    }

    /**
     * 窗口焦点变化时保存或恢复内部视图焦点
     *
     * @param hasWindowFocus 当前窗口是否有焦点
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!CarDisplayUtil.getCarDisplay().isPresent()) {
            DraleRiaLog.error(":Focus AlmeDexChips ", "onWindowFocusChanged, getCarDisplay is null");
            return;
        }
        View rootView = VoiceMaskManager.getInstance().getMaskView();
        if (rootView == null) {
            DraleRiaLog.error(":Focus AlmeDexChips ", "rootView is null");
            return;
        }
        // The focused view and its foreground are saved only when window focus is lost while focus
        // sits inside the mask root; the saved pair survives until focus is moved.
        if (!hasWindowFocus && rootView.hasFocus()) {
            // 记录获焦控件和控件前景，供恢复焦点时使用
            focusedView = rootView.findFocus();
            if (focusedView == null) {
                focusedForeground = null;
            } else {
                focusedForeground = focusedView.getForeground();
            }
        }
        // 焦点管理类，便于在触屏和物理滚轮之间切换时能够恢复之前焦点，并提供焦点特效
        FocusState focusState = new FocusState(hasWindowFocus, rootView, focusedView, focusedForeground);
        boolean isFocusMoved = CarKnobUtils.moveFocus(getContext(), ":Focus AlmeDexChips ", focusState);
        // After a successful move the saved pair is dropped, so a later focus change does not
        // restore it again.
        if (isFocusMoved) {
            // 焦点已移动至新控件，初始化focusedView和focusedForeground
            focusedView = null;
            focusedForeground = null;
        }
    }

    /**
     * 移除所有chip
     */
    public void clearChips() {
        DraleRiaLog.debug(() -> TAG + "clear Current Chips");
        removeAllViews();
    }

    // 例句点击事件回调
    private OnClickListener chipClickListener = view -> {
        DraleRiaLog.debug(() -> TAG + "OnClickListener");
        // 点击例句时，中断录音
        VoiceClient.getInstance().stopRecord(false);

        // 点击例句时，如果当前在TTS播报，立即取消TTS并停止播报
        VoiceTtsManager.getInstance().clearCallbacks();
        if (TtsPlayer.getInstance().isSpeaking()) {
            TtsPlayer.getInstance().stop();
        }

        // The tag holds the phrase set in createChipView; any other tag sends an empty text.
        String viewText = "";
        if (view.getTag() instanceof String) {
            viewText = (String) view.getTag();
        }

        Intent intent = new Intent();
        intent.putExtra("client_context",
                GsonUtils.toJson(HiVoiceEngine.getInstance().buildRecognizeContext()));
        intent.putExtra("text", viewText);
        intent.putExtra("isNew", false);
        VoiceClient.getInstance().cancelRecognize();
        AssistantManger.getInstance().notifyState(2, "textInput", intent);
        // Exempt phrases keep the row and windows open only while an update is pending; otherwise
        // they close everything like any other chip.
        if (isPendingUpdate && exemptChips.contains(viewText)) {
            // 如果是固定的几个例句，就不关闭其它界面
            return;
        }
        removeAllViews();
        MusicFloatWindowManager.getInstance().dismiss();
        NavigationFloatWindowManager.getInstance().dismiss();
    };

    @Override
    public void onStateChanged(DockState dockState) {
        // The window type is applied and the state stored even when the assistant is hidden, so
        // later refreshes use the new dock state.
        DraleRiaLog.debug(() -> TAG + "onStateChanged" + dockState.name());
        applyDockState(dockState);
        this.dockState = dockState;
        if (!AssistantManger.getInstance().isAssistantShowing()) {
            return;
        }
        List<String> chipList = ChipTextProvider.getInstance().getChips(getContext(), this.dockState);
        // With no chips for the new state, the assistant state is reset to 0 without reporting.
        if (chipList == null || chipList.size() == 0) {
            AssistantManger.getInstance().setState(0);
            return;
        }
        // On the main thread updateChips runs inline, before the state is set to 0, so it lays out
        // with the state current at the time of the call.
        postUpdateChips(chipList);
        AssistantManger.getInstance().setState(0);
        // 上报动作和渠道
        BdReporter.reportVoiceState(BdVoiceConstant$VoiceState.SIGN_OUT,
                BdVoiceConstant$VoiceWakeUpMode.CLICK_APP_WAKE_UP);
    }

    @Override
    public void onBackgroundChanged(DockState dockState) {
        // do nothing
    }

    /**
     * Install and app-list notifications only log or do nothing; they never change the chips.
     */
    @Override
    public void notifyMusicAppInstall(boolean add, boolean replace) {
        DraleRiaLog.debug(() -> TAG + "notifyMusicAppInstall");
    }

    @Override
    public void notifyMapAppInstall(boolean add, boolean replace) {
        DraleRiaLog.debug(() -> TAG + "notifyMapAppInstall");
    }

    @Override
    public void notifyAppListChanged() {
        // do nothing
    }
}
