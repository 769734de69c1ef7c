/*
 * Builds a horizontal row of voice suggestion chips, each a MarqueTextView made against the
 * car-mode theme context, within a width budget set once in initView. updateChips and
 * updateChipBeans clear the row and add chips left to right, each chip taking what is left of the
 * budget; updateVoiceAssistantChips and onStateChanged pick which texts to show from call, intent,
 * list and dock state. A click sends the chip text to the assistant as text input, then clears the
 * row unless keepChips is set and a page label was clicked. Focus and key handling move focus out
 * of the row past its ends.
 */
package com.huawei.draleria.voicemodule.ui.chips;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import draleria.voice.bridge.VoiceReportHelper;

import car.input.ViewInfo2;

import app.assistant.AssistantManager;

import com.huawei.hiassistant.platform.base.bean.util.GsonUtils;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.animation.SpringMotion;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.voicemodule.ExternalFeatureProxy2;
import com.huawei.draleria.R;
import com.huawei.hicar.voicemodule.client.VoiceClientProxy;
import com.huawei.draleria.voicemodule.intent.SessionManager;
import com.huawei.draleria.voicemodule.intent.VoiceIntentManager;
import com.huawei.draleria.voicemodule.ui.MarqueTextView;
import com.huawei.draleria.voicemodule.ui.floatwindow.VoiceMaskManager;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;

import voice.tts.VoiceTtsManager;

import app.util3.VoiceChipsReportUtil;
import app.util3.CarDisplayWrapperUtils;
import app.util3.CommonWrapperUtil;
import app.util3.DraleRiaLog;

import app.thread.TaskExecutor;

import app.voice2.DialUtils;
import app.voice2.VoiceContextUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import app.voicelist.VideoInfoList;
import app.voicelist.DialInformationList;
import app.voicelist.NavInformationList;

/**
 * Car voice chips view
 *
 */
public class AlmeDexChips extends LinearLayout implements DockCallback {
    private Resources resources;

    /**
     * Last dock state applied by onStateChanged; starts at CAR_HOME and picks the default chip set
     * in updateVoiceAssistantChips and onStateChanged.
     */
    private DockState dockState = DockState.CAR_HOME;

    /**
     * Next-page and previous-page labels; clicking one while keepChips is set leaves the row and
     * the info lists in place.
     */
    private List<String> pageTexts;

    /**
     * Format filled with the first chip text when the assistant state is 0.
     */
    private String hotWordFormat;

    /**
     * Gap after each chip, also taken from the remaining width after every chip.
     */
    private int rightMargin;

    /**
     * Width budget of one row, computed once in initView.
     */
    private int maxWidth;

    private Typeface typeface;

    // set while the current chips should be kept
    private volatile boolean keepChips = false;

    /**
     * Copy of the last non-empty list given to updateChips; updateChipBeans and clearChips leave
     * it unchanged.
     */
    private List<String> currentChips = new ArrayList<>(3);

    /**
     * Focused view and its foreground saved on a loss of window focus, passed on with the next
     * focus change, and reset when operateWindowFocusChanged returns true.
     */
    private View focusedView = null;

    private Drawable focusedForeground = null;

    private int textPadding;

    public AlmeDexChips(Context context) {
        this(context, null);
    }

    public AlmeDexChips(final Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlmeDexChips(final Context context, @Nullable AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private int getSubViewWidth() {
        return maxWidth;
    }

    /**
     * Returns the width left after the chip, or 0 when no chip view could be built, which leaves
     * later chips in the same row with no width.
     */
    private int addTextChip(String text, int leftWidth) {
        Optional<MarqueTextView> view = this.createChipView(text, ChipBean.ChipType.NORMAL,null);
        if (!view.isPresent()) {
            DraleRiaLog.warn("AlmeDexChips ","addChipsView fail return null");
            return 0;
        }
        return this.addChipView(view.get(),leftWidth);
    }

    private int addBeanChip(ChipBean chip, int leftWidth) {
        Optional<MarqueTextView> view = this.createChipView(chip.getText(), chip.getType(),chip);
        if (!view.isPresent()) {
            DraleRiaLog.warn("AlmeDexChips ","addChipsView fail return null");
            return 0;
        }
        return this.addChipView(view.get(),leftWidth);
    }

    /**
     * Measures the chip without limits, then adds it with width min(leftWidth, measured width) and
     * the right margin. A chip that doesn't fit is rejected, returning 0, only when leftWidth is
     * below the full budget, so the first chip of a row is added even if it must be cut to the
     * budget. Example: budget 1000 and a 1200-wide first chip gives width 1000 and returns 0; the
     * next chip then sees 0 minus the margin and is rejected.
     */
    private int addChipView(MarqueTextView textView, int leftWidth) {
        textView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
        int textViewWidth = textView.getMeasuredWidth();
        if (leftWidth < textViewWidth) {
            if (leftWidth < getSubViewWidth()) {
                DraleRiaLog.warn("AlmeDexChips ", "addChipsView fail leftWidth small. textViewWidth="
                        + textViewWidth + "; leftWidth=" + leftWidth);
                return 0;
            }
        }
        int chipsWidth = Math.min(leftWidth, textViewWidth);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(chipsWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = rightMargin;
        lp.leftMargin = 0;
        textView.setOnTouchListener(new SpringMotion(SpringMotion.DefaultType.LIGHT));
        addView(textView, lp);
        // e.g. 1000 left and a 300-wide chip return 700.
        return leftWidth - chipsWidth;
    }

    /**
     * Views may only be changed on the main thread, so a call from any other thread posts the
     * update to the main handler and returns before it runs.
     */
    private void showChips(final List<String> chipTexts) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            updateChips(chipTexts);
            return;
        }
        TaskExecutor.getInstance().getMainHandler().post(() -> updateChipsOnMain(chipTexts));
    }

    private void updateChipsOnMain(final List<String> chipTexts) {
        updateChips(chipTexts);
    }

    /**
     * Update current voice chips
     *
     * @param chips List<String>
     */
    public void updateChips(List<String> chips) {
        // A null or empty list leaves both the row and currentChips as they are.
        if (chips == null || chips.size() == 0) {
            return;
        }
        currentChips.clear();
        currentChips.addAll(chips);
        DraleRiaLog.info("AlmeDexChips ", "upDateCurrentChips");
        this.removeAllViews();
        // In assistant state 0 the row shows one chip, the first text in the hot-word format; the
        // other texts stay only in currentChips.
        if (AssistantManager.getInstance().getAssistantState() == 0) {
            addTextChip(String.format(Locale.ROOT, hotWordFormat, chips.get(0)), getSubViewWidth());
            return;
        }
        int avg = getSubViewWidth();
        for ( String text : chips) {
            // e.g. budget 1000, margin 20, chips 300 and 400 wide leave 680 and then 260 for the
            // next chip.
            avg = addTextChip(text, avg) - rightMargin;
        }
    }

    /**
     * Update multi-round chips
     *
     */
    public void updateMultiRoundChips() {
        DraleRiaLog.info("AlmeDexChips ", "updateMultiRoundChips");
        List<String> chipTextList = null;
        // delete place
        if (VoiceIntentManager.getInstance().isDeletePlaceIntent()) {
            chipTextList = Arrays.asList(AppContext.getAppContext().getResources().getStringArray(
                    R.array.delete_home_company_chips));
        }
        // Checked after the delete-place intent, so when both hold the confirm chips win.
        if (VoiceIntentManager.getInstance().isCarVolumeIntent()) {
            chipTextList = Arrays.asList(AppContext.getAppContext().getResources().
                    getStringArray(R.array.confirm));
        }
        // With neither intent the row is left unchanged.
        if (CommonWrapperUtil.isListEmpty(chipTextList)) {
            return;
        }
        updateChips(chipTextList);
    }

    @Override
    public View focusSearch(View focused, int direction) {
        DraleRiaLog.info(":Focus AlmeDexChips ", "focusSearch direction: " + direction);
        // Moving left from the first chip searches upward and moving right from the last chip
        // searches downward, so horizontal moves past either end leave the row vertically; other
        // moves use the default search.
        switch (direction) {
            case View.FOCUS_LEFT:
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

    @NonNull
    private Optional<MarqueTextView> createChipView(String text, int chipType, ChipBean data) {
        Optional<Context> carContext = ExternalFeatureProxy2.getInstance().getCarModeContext(
                ExternalFeatureProxy2.getInstance().getThemeMode(),
                ExternalFeatureProxy2.getInstance().isDark());
        // No car-mode context means no view; the adding helpers then return 0.
        if (!carContext.isPresent()) {
            DraleRiaLog.warn("AlmeDexChips ", "carContext is null");
            return Optional.empty();
        }
        final Context context = carContext.get();
        MarqueTextView view = new MarqueTextView(context);
        view.setText(text);
        view.setContentDescription(text);
        // The tag decides what a click sends: a bean gives its type and text, otherwise the plain
        // text is used.
        if (data != null) {
            view.setTag(data);
        } else {
            view.setTag(text);
        }
        view.setSingleLine(true);
        view.setEllipsize(TruncateAt.MARQUEE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelOffset(R.dimen.emui_text_size_subtitle3_dp));
        view.setTypeface(typeface);
        view.setHeight(2 * resources.getDimensionPixelOffset(R.dimen.emui_corner_radius_chips));
        view.setGravity(Gravity.CENTER);
        // -1 repeats the marquee without limit.
        view.setMarqueeRepeatLimit(-1);
        // A new view has no params yet; addChipView replaces these with its own width when adding
        // it.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        view.setPadding(textPadding, 0, textPadding, 0);
        // Tip-only chips get no background, outline or click listener and cannot take focus; all
        // other types are clickable and show a focus outline.
        if (chipType != ChipBean.ChipType.ONLY_FOR_TIPS) {
            Drawable voiceChipsBackground = context.getDrawable(R.drawable.voice_chips_selector);
            view.setBackground(voiceChipsBackground);
            HwFocusedOutlineDrawable outlineDrawable = new HwFocusedOutlineDrawable(context, null, view, view,
                    true);
            outlineDrawable.setWindowFocusSensitive(false);
            view.setForeground(outlineDrawable);
            view.setOnClickListener(chipBtnListener);
        } else {
            view.setClickable(false);
            view.setFocusable(false);
        }
        return Optional.of(view);
    }

    @Override
    public void onStateChanged(DockState newState) {
        // A null state or one with the same value as the current state is ignored; states are
        // compared by their value, not by identity.
        if (newState == null || dockState.getDockStateValue() == newState.getDockStateValue()) {
            DraleRiaLog.warn("AlmeDexChips ","onStateChanged: dock state not changed");
            return;
        }
        DraleRiaLog.info("AlmeDexChips ","onStateChanged" + newState.name());
        dockState = newState;
        // The new state is stored even while the assistant is inactive, so a later update uses it;
        // the row changes only while it is active.
        if (!AssistantManager.getInstance().isAssistantActive()) {
            return;
        }
        List<String> chips = ChipsStrategy.getInstance().getChipsForState(getContext(), dockState);
        if (chips == null || chips.size() == 0) {
            return;
        }
        showChips(chips);
    }

    @Override
    public void onBackgroundChanged(DockState newState) {

    }

    @Override
    public void notifyAppListChanged() {

    }

    @Override
    public void notifyMapAppInstall(boolean isInstall, boolean isRefresh) {
        DraleRiaLog.info("AlmeDexChips ", "notifyMapAppInstall");
    }

    @Override
    public void notifyMusicAppInstall(boolean isInstall, boolean isRefresh) {
        DraleRiaLog.info("AlmeDexChips ", "notifyMusicAppInstall");
    }

    /**
     * Show single chip
     *
     * @param chipsText chips tips
     */
    public void showSingleChip(String chipsText) {
        // Empty text is ignored; otherwise the row is rebuilt through updateChips, so the
        // assistant-state-0 hot-word rule applies here too.
        if (TextUtils.isEmpty(chipsText)) {
            return;
        }
        List<String> singleChip = new ArrayList<>();
        singleChip.add(chipsText);
        updateChips(singleChip);
    }

    /**
     * Clear chips
     */
    public void clearChips() {
        DraleRiaLog.info("AlmeDexChips ", "clear Current Chips");
        // Only the views go; currentChips and keepChips are kept.
        removeAllViews();
    }

    private boolean isFirstChildFocused() {
        if (getChildCount() < 1) {
            return false;
        }
        View firstChild = getChildAt(0);
        return firstChild.isFocused();
    }

    private boolean isLastChildFocused() {
        int count = getChildCount();
        if (count < 1) {
            return false;
        }
        View lastChild = getChildAt(count - 1);
        return lastChild.isFocused();
    }

    private void initView() {
        resources = getContext().getResources();
        loadChipTexts();
        rightMargin = resources.getDimensionPixelOffset(R.dimen.chips_right_margin);
        textPadding = resources.getDimensionPixelOffset(R.dimen.chips_text_padding);
        // e.g. display width 1920, start margin 48 and, in landscape, dock size 120: 1920 - 96 -
        // 120 = 1704.
        maxWidth = CarDisplayWrapperUtils.getDisplayWidth()
                - resources.getDimensionPixelOffset(R.dimen.emui_dimens_max_start) * 2;
        if (CarDisplayWrapperUtils.isLandscape()) {
            maxWidth -= ExternalFeatureProxy2.getInstance().getDockSize();
        }
        typeface = Typeface.create(getResources().getString(R.string.emui_text_font_family_regular), Typeface.NORMAL);
        setFocusable(false);
        setClipChildren(false);
        setClipToPadding(false);
    }

    /**
     * Handle button click
     */
    private OnClickListener chipBtnListener = view -> onChipClicked(view);

    /**
     * Keep chip add
     *
     * @param chipsText chips text
     */
    public void setPendingChips(List<String> chipsText) {
        // Set before showing, so updateVoiceAssistantChips keeps these chips while the assistant
        // state isn't 0 and the row wasn't built from exactly one text. The flag is set even for
        // an empty list, which updateChips ignores.
        keepChips = true;
        showChips(chipsText);
    }

    /**
     * Report some chips clicked
     *
     * @param chipsText chips text
     */
    private void reportChipClick(String chipsText) {
        if (TextUtils.isEmpty(chipsText)) {
            DraleRiaLog.warn("AlmeDexChips ", "reportChipsTextClick: chipsText is null");
            return;
        }
        int func = VoiceChipsReportUtil.getChipFunc(chipsText);
        // -1 means the text maps to no reported function, so nothing is reported.
        if (func == -1) {
            DraleRiaLog.warn("AlmeDexChips ", "reportChipsTextClick: func value is default");
            return;
        }
        int chipType = 2;
        // Type 2 is reported while navigation or dial list data is ready; otherwise the type comes
        // from the dock state value.
        if (!NavInformationList.getInstance().isReady() && !DialInformationList.getInstance().isReady()) {
            chipType = VoiceChipsReportUtil.convertChipType(ExternalFeatureProxy2.getInstance().getDockStateValue());
        }
        VoiceReportHelper.reportFunc(func, chipType);
    }

    /**
     * Reset pending
     */
    public void resetPending() {
        keepChips = false;
    }

    /**
     * Update chips by voice assistant state
     */
    public void updateVoiceAssistantChips() {
        // While the context status is needClarify the row is emptied and no chips are chosen.
        if (TextUtils.equals(SessionManager.getInstance().getContextStatus(), "needClarify")) {
            clearChips();
            return;
        }
        int state = AssistantManager.getInstance().getAssistantState();
        // Returns with the kept chips only when keepChips is set, the assistant state isn't 0 and
        // currentChips doesn't hold exactly one text; otherwise the flag is reset and a fresh set
        // is picked.
        if (keepChips && state != 0 && currentChips.size() != 1) {
            return;
        }
        keepChips = false;
        DraleRiaLog.info("AlmeDexChips ", "updateVoiceAssistantState" + state);
        List<String> chipsText = null;
        // Phone
        if (DialUtils.isVoiceCallEnabled() && DialUtils.isRinging()) {
            chipsText = Arrays.asList(AppContext.getAppContext().
                        getResources().getStringArray(R.array.answer_phone_call));
        } else if (isSpecialStateActive()) {
            keepChips = true;
            chipsText = ChipsStrategy.getInstance().getChipTexts();
        } else if (VoiceIntentManager.getInstance().isDeletePlaceIntent()) {
            // delete place
            chipsText = Arrays.asList(AppContext.getAppContext().getResources().getStringArray(
                    R.array.delete_home_company_chips));
        } else if (VoiceIntentManager.getInstance().isCarVolumeIntent()) {
            chipsText = Arrays.asList(AppContext.getAppContext().getResources().getStringArray(
                    R.array.confirm));
        } else if (ChipsStrategy.getInstance().isSavingPlace()) {
            clearChips();
        } else {
            chipsText = ChipsStrategy.getInstance().getChipsForState(getContext(), dockState);
        }
        // Place saving and empty strategy results leave the list empty or null, so nothing more is
        // drawn.
        if (CommonWrapperUtil.isListEmpty(chipsText)) {
            return;
        }
        updateChips(chipsText);
    }

    public boolean isSpecialStateActive() {
        return NavInformationList.getInstance().isReady() ||
                DialInformationList.getInstance().isReady() ||
                VideoInfoList.getInstance().isReady();
    }

    public void loadChipTexts() {
        pageTexts = Arrays.asList(AppContext.getAppContext().getString(R.string.voice_next_page),
                AppContext.getAppContext().getString(R.string.voice_previous_page));
        hotWordFormat = AppContext.getAppContext().getString(R.string.voice_hot_words);
    }

    /**
     * Replace current chips with the given chip beans
     *
     * @param newChipTextsBean new chip beans
     */
    public void updateChipBeans(List<ChipBean> newChipTextsBean) {
        // Unlike updateChips, this ignores the assistant state and leaves currentChips unchanged;
        // a null or empty list changes nothing.
        if (newChipTextsBean == null || newChipTextsBean.size() == 0) {
            return;
        }
        removeAllViews();
        int avg = getSubViewWidth();
        for (ChipBean chip : newChipTextsBean) {
            avg = addBeanChip(chip, avg) - rightMargin;
        }
    }

    /**
     * Update an item of current chips text list
     *
     * @param position    position
     * @param newChipText new chip text
     */
    public void updateChipText(int position, String newChipText) {
        // Positions outside 0 to childCount - 1 are ignored, so an empty row changes nothing.
        if (position < 0 || position > getChildCount() - 1) {
            return;
        }
        View childView = getChildAt(position);
        if (!(childView instanceof MarqueTextView)) {
            return;
        }
        MarqueTextView textView = (MarqueTextView) childView;
        CharSequence orignalChipText = textView.getText();
        textView.setText(newChipText);
        // The text is swapped in place; when old and new texts are both non-empty and of equal
        // length the width is kept as it is.
        if (!TextUtils.isEmpty(newChipText) && !TextUtils.isEmpty(orignalChipText) && orignalChipText.length() == newChipText.length()) {
            return;
        }
        // A tip-only view with the new text is built only to measure it and is never added.
        Optional<MarqueTextView> newView = this.createChipView(newChipText,ChipBean.ChipType.ONLY_FOR_TIPS,null);
        if (!newView.isPresent()) {
            return;
        }
        MarqueTextView view = newView.get();
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
        int textViewWidth = view.getMeasuredWidth();
        int childCount = getChildCount();
        int totalWidth = 0;
        // Sums the measured widths of every other chip.
        for (int index = 0; index < childCount; index++) {
            if (index == position) {
                continue;
            }
            totalWidth += getChildAt(index).getMeasuredWidth();
        }
        // e.g. budget 1000, other chips 300 and 200, three children, margin 20: 1000 - 500 - 60 =
        // 440, so the chip gets min(440, new measured width).
        int subViewWidth = getSubViewWidth() - totalWidth - rightMargin * childCount;
        ViewGroup.LayoutParams mParams = childView.getLayoutParams();
        mParams.width = Math.min(subViewWidth, textViewWidth);
        childView.setLayoutParams(mParams);
    }

    /**
     * Refresh window focus.
     *
     * @param hasWindowFocus boolean
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Without a car display only the parent's handling runs.
        if (!CarDisplayWrapperUtils.getDisplay().isPresent()) {
            DraleRiaLog.warn(":Focus AlmeDexChips ", "onWindowFocusChanged, getCarDisplay is null");
            return;
        }
        View rootView = VoiceMaskManager.getInstance().getRootView();
        if (rootView == null) {
            DraleRiaLog.warn(":Focus AlmeDexChips ", "rootView is null");
            return;
        }
        // Only a loss of window focus while focus is inside the root view records the focused
        // view; a gain passes on what the last loss recorded.
        if (!hasWindowFocus && rootView.hasFocus()) {
            focusedView = rootView.findFocus();
            focusedForeground = (focusedView == null) ? null : focusedView.getForeground();
        }
        ViewInfo2 viewInfo = new ViewInfo2(hasWindowFocus, rootView, focusedView, focusedForeground);
        // A true result clears the saved focus state so the next focus change starts without it.
        if (ExternalFeatureProxy2.getInstance().operateWindowFocusChanged(getContext(),
                ":Focus AlmeDexChips ", viewInfo)) {
            focusedView = null;
            focusedForeground = null;
        }
    }

    /**
     * focus search
     *
     * @param event KeyEvent
     * @return boolean
     */
    private boolean handleArrowKey(KeyEvent event) {
        if (event == null) {
            DraleRiaLog.warn(":Focus AlmeDexChips ", "event is null");
            return false;
        }
        boolean handled = false;
        // On ACTION_DOWN of key codes 741 and 742 while the row holds focus, focus moves to the
        // view found upward or downward from the first chip; the result says whether focus moved.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (event.getKeyCode()) {
                case 741:
                    if (hasFocus()) {
                        View next = super.focusSearch(getChildAt(0), FOCUS_UP);
                        if (next != null) {
                            next.requestFocus();
                            handled = true;
                        }
                    }
                    break;
                case 742:
                    if (hasFocus()) {
                        View next = super.focusSearch(getChildAt(0), FOCUS_DOWN);
                        if (next != null) {
                            next.requestFocus();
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

    /**
     * dispatch Key Event
     *
     * @param event KeyEvent
     * @return boolean
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Children and the default dispatch get the key first; handleArrowKey runs only when they
        // didn't consume it.
        return super.dispatchKeyEvent(event) || handleArrowKey(event);
    }

    private void onChipClicked(View chipView){
        DraleRiaLog.info("AlmeDexChips ", "OnClickListener");
        if (chipView.getTag() instanceof  ChipBean){
            ChipBean bean = (ChipBean)chipView.getTag();
            int type = bean.getType();
            // A local chip with a listener is handled only by that listener; a local chip without
            // one is sent like a normal chip.
            if (type == ChipBean.ChipType.LOCAL && bean.getClickListener() != null){
                bean.getClickListener().onClick();
                return;
            }
            // Tip-only chips do nothing on click, though createChipView gives them no listener.
            if (type == ChipBean.ChipType.ONLY_FOR_TIPS){
                return;
            }
        }
        VoiceClientProxy.getInstance().setFinished(false);
        // Pending speech callbacks are dropped and current speech stopped before the chip text is
        // sent.
        VoiceTtsManager.getInstance().clearPendingCallbacks();
        if (VoiceTtsManager.getInstance().isSpeaking2()) {
            VoiceTtsManager.getInstance().stopSpeaking();
        }
        // Text chips carry a String tag. For a ChipBean tag the bean's text is sent.
        String chipsText = (chipView.getTag() instanceof ChipBean) ? ((ChipBean) chipView.getTag()).getText()
                : (chipView.getTag() instanceof String) ? (String) chipView.getTag() : "";

        // The intent carries the client context as JSON, the chip text and isNew false;
        // recognition is cancelled before the assistant state is set to 2 with it.
        Intent intent = new Intent();
        intent.putExtra("client_context",
                GsonUtils.toJson(VoiceContextUtil.buildClientContext()));
        intent.putExtra("text", chipsText);
        intent.putExtra("isNew", false);
        VoiceClientProxy.getInstance().cancelRecognize();
        AssistantManager.getInstance().setAssistantState(2, "textInput",
                intent);
        reportChipClick(chipsText);
        // Pending to clear
        if (!keepChips || !pageTexts.contains(chipsText)) {
            this.removeAllViews();
            NavInformationList.getInstance().recycleDataList();
            DialInformationList.getInstance().recycleDataList();
            VideoInfoList.getInstance().recycleDataList();
        }
    }

}
