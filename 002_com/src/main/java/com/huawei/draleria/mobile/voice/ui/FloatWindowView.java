/*
 * Main voice overlay view. It inflates the float window layout and wires the mic animation, the
 * root tap and back key, a horizontal chips list, a tip line, an ASR text line and a shared
 * container for contact and place results. Construction starts delayed fade-ins for the chips and
 * the tip. When non-empty ASR text arrives, the chips give way to the ASR line and the tip fades
 * out. A chip entry only takes clicks once the chips are almost opaque; a click hides the chips
 * and sends the chip text on as a voice ASR intent.
 */
package com.huawei.draleria.mobile.voice.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.animation.PathInterpolatorCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.entity.ContactShowResult;
import com.huawei.draleria.base.entity.DisplayAsrPayload;
import com.huawei.draleria.base.entity.NavigationFindResultPayload;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.mobile.voice.PhoneFloatWindowManager;
import com.huawei.draleria.mobile.voice.adapter.ChipsViewAdapter;
import com.huawei.draleria.mobile.voice.entry.RalroZaEntry;

import navinfo.ContactDialList;
import navinfo.PhoneNavInfoList;

import app.floatwindow.RalroZaUtil;

import app.font.FontScaleUtils;

import app.util3.DraleRiaLog;
import app.util3.VoiceChipsReportUtil;

import java.util.List;
import java.util.Optional;

import proxy.VoiceCapabilityProxy;
import com.huawei.hicar.common.CommonUtil;

/**
 * 语音显示主UI
 *
 */
public class FloatWindowView extends RelativeLayout {
    /**
     * Easing curve for the chips slide-in; the chips alpha uses easeInOutInterpolator instead.
     */
    private static final Interpolator standardInterpolator = PathInterpolatorCompat.create(0.2f, 0.0f, 0.1f, 1.0f);

    private static final Interpolator easeInOutInterpolator = PathInterpolatorCompat.create(0.33f,0.0f,0.67f, 1.0f);

    /**
     * Used for inflation, resources and dp conversion; it falls back to the application context
     * when the constructor gets null.
     */
    private Context context;

    /**
     * Tapping it resets the voice state; long presses are consumed and do nothing else.
     */
    private RelativeLayout floatRootViewLandLayout;

    private TextView asrTextView;

    private TextView tipTextView;

    /**
     * The tip fade-in and fade-out sets are rebuilt on every call. Each start method cancels the
     * other's last set, so only one animation drives the tip's alpha at a time.
     */
    private AnimatorSet tipFadeInAnimators;

    private AnimatorSet tipFadeOutAnimators;

    private RecyclerView chipsRecyclerView;

    private FrameLayout listContainer;

    /**
     * Both list helpers draw into the same listContainer. hasListContent and the getters below ask
     * them whether they are shown.
     */
    private ContactDialList dialInfoList;

    private PhoneNavInfoList navInfoList;

    private FrameLayout chipsContainer;


    private FrameLayout enterButtonLayout;

    private FloatAnimationView animationView;

    /**
     * Guards doChipsFadeOutAsrIn: it is false while a chips fade-out runs, so a second call cannot
     * start another one, and the animator's end callback sets it back to true.
     */
    private boolean chipFadeOutAsrInEnd = true;

    private Animator chipsFadeOutAsrInAnimator;

    /**
     * Cancelled by doChipsFadeOutAsrIn and by reset; on a started set, cancel also runs the end
     * listener, which enables chip clicks.
     */
    private AnimatorSet chipsFadeInAnimators;

    /**
     * One listener instance is attached to every entry passed through showRalroZa.
     */
    private RalroZaEntry.OnActionListener chipsClickListener = (this::onChipClick);

    /**
     * 创建float window的回调
     *
     * @param context 父窗口上下文
     */
    public FloatWindowView(Context context) {
        super(context);
        DraleRiaLog.info("FloatWindowView ", "new FloatWindowView before");
        this.context = context;
        // Only this.context is replaced; the fallback is what initView uses for inflation and
        // strings.
        if (context == null) {
            this.context = CarApplication.getAppContext();
        }
        initView();
        setSystemUiVisibility(getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        DraleRiaLog.info("FloatWindowView ", "new FloatWindowView end");
    }

    private void showRalroZa(RalroZaEntry entry) {
        // Any listener already on the entry is overwritten, so every chip click is routed to
        // onChipClick.
        entry.setOnActionListener(chipsClickListener);
        doShowChips(entry);
    }

    private static void onAnimationViewClick(View view) {
        DraleRiaLog.info("FloatWindowView ", "mFloatAnimationView onClick");
        PhoneFloatWindowManager.getInstance().clickMicQuamezo();
    }

    private static void onRootViewClick(View view) {
        DraleRiaLog.info("FloatWindowView ", "mFloatRootViewLandLayout onClick");
        PhoneFloatWindowManager.getInstance().resetVoiceState();
    }

    private static boolean onRootViewLongClick(View view) {
        DraleRiaLog.info("FloatWindowView ", "mFloatRootViewLandLayout onLongClick");
        // Returning true consumes the long press, so the root's click handler does not also fire
        // and reset the voice state.
        return true;
    }

    private void onChipClick(String item, RalroZaEntry entry) {
        if (entry == null) {
            return;
        }
        // The clickable flag is set by doShowChips from the chips' alpha and later by the fade-in
        // callbacks, so taps during the fade-in are ignored.
        if (!entry.isClickable()) {
            return;
        }
        DraleRiaLog.info("FloatWindowView ", "chips click event");
        // The chips are hidden and the ASR line is cleared before the chip text is reported and
        // sent on as an ASR intent.
        hideChips();
        reportChipsTextClick(item);
        VoiceCapabilityProxy.getInstance().handleVoiceAsrIntent(item);
    }

    private void reportChipsTextClick(String chipsText) {
        if (TextUtils.isEmpty(chipsText)) {
            DraleRiaLog.warn("FloatWindowView ", "reportChipsTextClick: chipsText is null");
            return;
        }
        int clickFunction = VoiceChipsReportUtil.getChipFunc(chipsText);
        // getChipFunc returning -1 means the text has no reportable function, so nothing is
        // reported.
        if (clickFunction == -1) {
            DraleRiaLog.warn("FloatWindowView ", "reportChipsTextClick: func value is default");
            return;
        }
        BdReporter.reportChipsTextClick(clickFunction, 4);
    }

    private void startTipFadeIn() {
        DraleRiaLog.info("FloatWindowView ", "startTipFadeIn");
        // The alpha is forced to 0 first so the 1100 ms start delay shows nothing rather than a
        // leftover visible tip.
        if (tipTextView != null) {
            tipTextView.setAlpha(0.0f);
        }
        if (tipFadeOutAnimators != null) {
            tipFadeOutAnimators.cancel();
        }
        // fade in translate TIP_ANIMATION_TRANSLATION->0
        Interpolator enterInterpolator = PathInterpolatorCompat.create(
            0.0f,
            0.0f,
            0.0f,
            1.00f
        );
        // The tip starts this many pixels lower and slides up to its place. Both animators start
        // together after the delay: alpha ends at 1350 ms and the slide ends at 2450 ms from the
        // call.
        float TIP_ANIMATION_TRANSLATION = context.getResources().getDimension(R.dimen.d15);
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(tipTextView,"translationY", new float[]{TIP_ANIMATION_TRANSLATION, 0f});
        translateAnimator.setDuration(1350);
        translateAnimator.setInterpolator(enterInterpolator);
        // fade in alpha 0->1
        Interpolator enterAlphaInterpolator = PathInterpolatorCompat.create(
                0.33f,
                0.0f,
                0.67f,
                1.00f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tipTextView,"alpha", new float[]{0f, 1f});
        alphaAnimator.setDuration(250);
        alphaAnimator.setInterpolator(enterAlphaInterpolator);

        tipFadeInAnimators = new AnimatorSet();
        tipFadeInAnimators.playTogether(translateAnimator, alphaAnimator);
        tipFadeInAnimators.setStartDelay(1100);
        tipFadeInAnimators.start();
    }

    private void startTipFadeOut() {
        // A fade-out already in flight is left to finish rather than restarted, so repeated ASR
        // updates do not pile up sets.
        if (tipFadeOutAnimators != null && tipFadeOutAnimators.isRunning()) {
            DraleRiaLog.info("FloatWindowView ", "mFadeOutAnimatorSet is running");
            return;
        }
        if (tipTextView != null) {
            // The alpha is forced to 1 so the fade starts from full opacity even if the fade-in it
            // cancels had not reached it.
            tipTextView.setAlpha(1.0f);
        }
        if (tipFadeInAnimators != null) {
            tipFadeInAnimators.cancel();
        }
        // fade out alpha 1->0
        Interpolator exitAlphaInterpolator = PathInterpolatorCompat.create(
                0.33f,
                0.0f,
                0.67f,
                1.00f);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(tipTextView,"alpha", new float[]{1.0f, 0.0f});
        alphaAnimator.setDuration(250);
        alphaAnimator.setInterpolator(exitAlphaInterpolator);

        tipFadeOutAnimators = new AnimatorSet();
        tipFadeOutAnimators.playTogether(alphaAnimator);
        tipFadeOutAnimators.setStartDelay(250);
        tipFadeOutAnimators.start();

        // Once the fade ends the tip is set to GONE; setEnterButtonVisible checks for GONE to skip
        // fading out a tip that is already hidden.
        tipFadeOutAnimators.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (tipTextView != null) {
                    tipTextView.setVisibility(GONE);
                }
            }
        });
    }

    /**
     * This view keeps no field for the chips entry, so it is read back from the ChipsViewAdapter.
     * The result is empty when there is no RecyclerView, the adapter is of another type, or the
     * adapter has no entry.
     */
    private Optional<RalroZaEntry> getRalroZaEntry() {
        if (chipsRecyclerView == null) {
            return Optional.empty();
        }
        RecyclerView.Adapter<?> adapter = chipsRecyclerView.getAdapter();
        if (adapter instanceof ChipsViewAdapter) {
            return Optional.ofNullable(((ChipsViewAdapter) adapter).getTipsEntry());
        }
        return Optional.empty();
    }

    private void doShowChips(RalroZaEntry entry) {
        DraleRiaLog.info("FloatWindowView ", "doShowChips");
        if (entry == null) {
            return;
        }
        if (chipsRecyclerView == null) {
            return;
        }
        // Chips that are fully opaque can be tapped at once. Otherwise the entry starts
        // unclickable and the fade-in's update and end callbacks enable it later.
        if (chipsRecyclerView.getAlpha() == 1.0f) {
            entry.setClickable(true);
        } else {
            entry.setClickable(false);
        }
        RalroZaUtil.bindChips(chipsRecyclerView, context, entry, chipsContainer);
    }

    private void doChipsFadeIn() {
        DraleRiaLog.info("FloatWindowView ", "doChipsFadeIn");
        // A running chips fade-out is cancelled so it cannot hide the chips while they fade back
        // in.
        if (chipsFadeOutAsrInAnimator != null) {
            chipsFadeOutAsrInAnimator.cancel();
        }

        // Alpha 0 with VISIBLE keeps the chips laid out but unseen during the 1000 ms start delay.
        chipsRecyclerView.setAlpha(0.0f);
        chipsRecyclerView.setVisibility(VISIBLE);

        // fade in translate 12->0 + alpha 0->1
        final float VOICE_CHIPS_TRANSLATE_DIS = 12.0f;
        chipsFadeInAnimators = new AnimatorSet();

        // For example, 12 dp on a density-3.0 screen is 36 px, so the chips start 36 px low and
        // slide to 0 over 1000 ms while the alpha reaches 1 in the first 500 ms.
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(chipsRecyclerView,"translationY", new float[]{CommonUtil.dpToPx(context, VOICE_CHIPS_TRANSLATE_DIS), 0f});
        translateAnimator.setDuration(1000);
        translateAnimator.setInterpolator(standardInterpolator);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(chipsRecyclerView,"alpha", new float[]{0.0f, 1.0f});
        alphaAnimator.setDuration(500);
        alphaAnimator.setInterpolator(easeInOutInterpolator);
        // Each frame of the alpha animation is checked so clicks can be enabled once the chips
        // pass 0.8 alpha, before the fade is complete.
        alphaAnimator.addUpdateListener(this::onChipsAnimationUpdate);

        chipsFadeInAnimators.playTogether(translateAnimator, alphaAnimator);
        chipsFadeInAnimators.setStartDelay(1000);
        chipsFadeInAnimators.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                DraleRiaLog.info("FloatWindowView ", "mChipsFadeInAnimators onAnimationEnd");
                // Clicks are also enabled at the end in case no frame crossed the 0.8 threshold.
                getRalroZaEntry().ifPresent(FloatWindowView::enableClickable);
            }
        });
        chipsFadeInAnimators.start();
    }

    private void doChipsFadeOutAsrIn() {
        if (chipsFadeInAnimators != null) {
            chipsFadeInAnimators.cancel();
        }
        // Any alpha other than 1 means the chips never became fully visible. They are hidden at
        // once with no animation, and the alpha is put back to 1 so a later call or doShowChips
        // sees them as opaque.
        if (chipsRecyclerView.getAlpha() != 1.0f) {
            chipsRecyclerView.setVisibility(INVISIBLE);
            chipsRecyclerView.setAlpha(1.0f);
            asrTextView.setVisibility(VISIBLE);
            return;
        }
        // The animation runs only when the chips are showing, the ASR line is still hidden and no
        // earlier fade-out is running.
        if (chipsRecyclerView.getVisibility() != VISIBLE || asrTextView.getVisibility() == VISIBLE || !chipFadeOutAsrInEnd) {
            DraleRiaLog.info("FloatWindowView ", "[doChipsFadeOutAsrIn]:isChipFadeOutAsrInEnd is false");
            return;
        }
        DraleRiaLog.info("FloatWindowView ", "doChipsFadeOutAsrIn");
        // chips fade out, asr fade in
        chipFadeOutAsrInEnd = false;
        chipsFadeOutAsrInAnimator = AnimatorInflater.loadAnimator(getContext(), R.animator.text_fade_out_animatior);
        chipsFadeOutAsrInAnimator.setTarget(chipsRecyclerView);
        chipsFadeOutAsrInAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (chipsRecyclerView != null) {
                    chipsRecyclerView.setVisibility(INVISIBLE);
                    chipsRecyclerView.setAlpha(1.0f);
                }
                // This runs when the fade ends or is cancelled; the chips are hidden with their
                // alpha reset, and the guard is reopened.
                chipFadeOutAsrInEnd = true;
            }
        });
        chipsFadeOutAsrInAnimator.start();
        // The ASR line is shown at the start of the chips fade-out, not after it.
        asrTextView.setVisibility(VISIBLE);
    }

    private void setEnterButtonVisible() {
        DraleRiaLog.info("FloatWindowView ", "setEnterButtonVisiable isHandleText ");
        if (enterButtonLayout != null) {
            enterButtonLayout.setAlpha(1.0f);
            enterButtonLayout.setVisibility(VISIBLE);
        }
        if (tipTextView != null) {
            // The chips-to-ASR swap runs only when the tip view exists.
            doChipsFadeOutAsrIn();
            // A tip that is already GONE is not faded again, since a fade-out would set its alpha
            // back to 1 before animating.
            if (tipTextView.getVisibility() != GONE) {
                startTipFadeOut();
            }
        }
    }

    private void hideChips() {
        if (chipsRecyclerView != null) {
            chipsRecyclerView.setVisibility(INVISIBLE);
        }
        if (asrTextView != null) {
            // The ASR text is cleared before the line is shown, so it stays empty until the next
            // showAsrText.
            asrTextView.setText("");
            asrTextView.setVisibility(VISIBLE);
        }
    }

    private void initAnimationView() {
        DraleRiaLog.info("FloatWindowView ", "initAnimationView");
        animationView = findViewById(R.id.animation_view_container);
        // The width is read from a dimension resource and cast to int, so any fractional pixels
        // are dropped.
        int quameZoWidth = (int) context.getResources().getDimension(R.dimen.d122);
        animationView.setMaxWidth(quameZoWidth);
        animationView.setOnClickListener(FloatWindowView::onAnimationViewClick);
    }

    @SuppressLint("WrongConstant")
    private void initChipsView() {
        chipsContainer = findViewById(R.id.chips_container);
        chipsRecyclerView = findViewById(R.id.chips_recycler_view);
        chipsRecyclerView
            .setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        chipsRecyclerView.setOverScrollMode(OVER_SCROLL_ALWAYS);
        // doChipsFadeIn right below sets the list VISIBLE at alpha 0 at once; the chips appear
        // only after the 1000 ms delay.
        chipsRecyclerView.setVisibility(INVISIBLE);
        doChipsFadeIn();
    }

    private void initListContainer() {
        listContainer = findViewById(R.id.phone_floatwindow_list_container);
        navInfoList = new PhoneNavInfoList(listContainer);
        dialInfoList = new ContactDialList(listContainer);
        // The container stays invisible until showContacts or showPlaces gets a non-empty list.
        listContainer.setVisibility(View.INVISIBLE);
    }

    private void initView() {
        DraleRiaLog.info("FloatWindowView ", "initView");

        // The layout is inflated without attaching, then added by hand; the findViewById calls
        // below need it already added.
        View floatLayout = LayoutInflater.from(context).inflate(R.layout.phone_floatwindow_view_layout, this,
                false);
        addView(floatLayout);
        this.setKeepScreenOn(true);

        tipTextView = findViewById(R.id.phone_floatwindow_tips);
        tipTextView.setAlpha(0.0f);
        tipTextView.setText(context.getString(R.string.voice_ball_default_text));

        asrTextView = findViewById(R.id.phone_floatwindow_text);
        asrTextView.setText("");
        asrTextView.setVisibility(INVISIBLE);
        // Above a font scale of 1.75, both text views get setScaledTextSize with 1.75 instead, so
        // for example a scale of 2.0 is handled as 1.75.
        if (FontScaleUtils.getFontScale() > 1.75f) {
            FontScaleUtils.setScaledTextSize(tipTextView, 1.75f);
            FontScaleUtils.setScaledTextSize(asrTextView, 1.75f);
        }

        enterButtonLayout = findViewById(R.id.phone_floatwindow_enter);

        initListContainer();

        floatRootViewLandLayout = findViewById(R.id.float_root_view_land_layout);
        floatRootViewLandLayout.setOnClickListener(FloatWindowView::onRootViewClick);
        floatRootViewLandLayout.setOnLongClickListener(FloatWindowView::onRootViewLongClick);

        initAnimationView();
        initChipsView();
        startTipFadeIn();
    }

    private void onChipsAnimationUpdate(ValueAnimator animation) {
        // Only Float values are read, which matches the alpha ObjectAnimator this listener is
        // attached to.
        if (!(animation.getAnimatedValue() instanceof Float)) {
            return;
        }
        float value = (Float) animation.getAnimatedValue();
        // The check passes on every later frame too, so the entry is set clickable again each
        // frame; setting it again does not change anything.
        if (value > 0.8f) {
            getRalroZaEntry().ifPresent(FloatWindowView::enableClickable);
        }
    }

    private static void enableClickable(RalroZaEntry entry) {
        entry.setClickable(true);
    }

    /**
     * 取消chips淡入动画
     */
    public void reset() {
        DraleRiaLog.info("FloatWindowView ", "reset::");
        // Only the chips fade-in is cancelled; the tip animators and the chips fade-out keep
        // running.
        if (chipsFadeInAnimators != null) {
            chipsFadeInAnimators.cancel();
        }
    }

    /**
     * 显示语音检测结果
     *
     * @param payload 语音结果类
     */
    public void showAsrText(DisplayAsrPayload payload) {
        if (payload == null) {
            return;
        }
        String asrText = payload.getContent();
        DraleRiaLog.info("FloatWindowView ", "showAsrText " + asrText);
        // Only non-empty text triggers the chips-to-ASR swap and the tip fade-out, but the text
        // view is set even when the content is empty.
        if (!TextUtils.isEmpty(asrText)) {
            setEnterButtonVisible();
        }
        asrTextView.setText(asrText);
        // While a contact or place list is showing, the ASR text is drawn in black.
        if (hasListContent()) {
            asrTextView.setTextColor(context.getColor(R.color.emui_black));
        }
    }

    /**
     * 显示联系人结果
     *
     * @param contacts 联系人结果集
     */
    public void showContacts(List<ContactShowResult> contacts) {
        if (CommonUtil.isCollectionEmpty(contacts)) {
            DraleRiaLog.warn("FloatWindowView ", "showContacts contacts is null.");
            return;
        }
        // The container is made visible before the list helper fills it and shows the contacts.
        if (dialInfoList != null){
            listContainer.setVisibility(View.VISIBLE);
            dialInfoList.updateContactList(contacts);
            dialInfoList.showContactList();
        }
    }

    /**
     * 显示导航地点结果
     *
     * @param places 地点结果集
     */
    public void showPlaces(List<NavigationFindResultPayload> places){
        if (CommonUtil.isCollectionEmpty(places)) {
            DraleRiaLog.warn("FloatWindowView ", "showPlaces places is null.");
            return;
        }
        // The place list uses the same container as the contact list.
        if (navInfoList != null) {
            listContainer.setVisibility(View.VISIBLE);
            navInfoList.setNavInfoList(places);
            navInfoList.showNavInfoList();

        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Only the key release resets the voice state, so one back press resets it once. The
            // event is still passed to super, whose result is returned.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                DraleRiaLog.info("FloatWindowView ", "KEYCODE_BACK ACTION_UP removeFloatWindowView");
                PhoneFloatWindowManager.getInstance().resetVoiceState();
            }
        }
        boolean returnValue = super.dispatchKeyEvent(event);
        DraleRiaLog.info("FloatWindowView ", "HANDLE_BACK dispatchKeyEvent end, isConsumed=" + returnValue);
        return returnValue;
    }

    public FloatAnimationView getAnimationView() {
        DraleRiaLog.info("FloatWindowView ", "getAnimationView");
        return animationView;
    }

    /**
     * is phoneNavInfoList is showing
     *
     * @return boolean
     */
    public boolean isPhoneNavInfoShowing() {
        // Shown means the list helper itself reports isShown, not only that the shared container
        // is visible.
        return navInfoList != null && navInfoList.isShown();
    }

    /**
     * phoneDialInfoList is showing
     *
     * @return boolean
     */
    public boolean isPhoneDialInfoShowing() {
        return dialInfoList != null && dialInfoList.isShown();
    }

    /**
     * is dial list or nav list is showing
     *
     * @return boolean
     */
    public boolean hasListContent() {
        return isPhoneNavInfoShowing() || isPhoneDialInfoShowing();
    }

    public Optional<PhoneNavInfoList> getPhoneNavInfoList() {
        // Returns the list only while it is showing, so callers cannot act on a hidden place list.
        if (isPhoneNavInfoShowing()) {
            return Optional.of(navInfoList);
        }
        return Optional.empty();
    }

    public Optional<ContactDialList> getPhoneDialInfoList() {
        if (isPhoneDialInfoShowing()) {
            return Optional.of(dialInfoList);
        }
        return Optional.empty();
    }

    /**
     * show recommend chips
     *
     * @param recommend recommends content
     */
    public void showRecommendChips(List<String> recommend) {
        // A null or empty list shows nothing and leaves the current chips as they are.
        if (recommend == null || recommend.size() <= 0) {
            DraleRiaLog.warn("FloatWindowView ", "no recommend chips");
            return;
        }
        // RalroZaUtil.createEntry builds the entry; if it returns one, showRalroZa attaches the
        // click listener and binds it to the chips list.
        RalroZaUtil.createEntry(recommend, 1).ifPresent(this::showRalroZa);
    }
}
