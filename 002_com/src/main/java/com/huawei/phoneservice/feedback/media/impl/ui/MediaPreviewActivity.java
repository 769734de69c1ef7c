/*
 * Full-screen, edge-to-edge pager for images and videos passed in through a PreviewBinder in the
 * intent extras. onCreate pulls out the list and start index before BaseActivity builds the views,
 * and initViews wires a horizontal ViewPager2 with a page counter. Once the pager is attached to
 * the window, the title and bottom bars are padded by the system bar insets. Tapping a page fades
 * both bars, slides the title bar, and hides or shows the status bar. The page on screen is
 * detached from and reattached to its adapter around pause and resume; previewList and
 * previewAdapter are shared with the paging subclass, which appends to both.
 */
package com.huawei.phoneservice.feedback.media.impl.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.MarginPageTransformer;
import androidx.viewpager2.widget.ViewPager2;

import com.huawei.phoneservice.faq.base.util.FaqLogger;
import com.huawei.phoneservice.feedback.R;
import com.huawei.phoneservice.feedback.media.impl.adapter.PreviewAdapterHost;
import com.huawei.phoneservice.feedback.media.impl.adapter.PreviewPagerAdapter;
import com.huawei.phoneservice.feedback.media.impl.adapter.holder.preview.PreviewViewHolder;
import com.huawei.phoneservice.feedback.media.impl.bean.PreviewMedia;
import com.huawei.phoneservice.feedback.media.impl.ui.compose.PreviewBinder;
import com.huawei.phoneservice.feedback.media.impl.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>图片/视频预览界面，支持滑动切换和全屏沉浸模式。</p>
 */
public class MediaPreviewActivity
        extends BaseActivity
        implements View.OnClickListener, PreviewAdapterHost.OnPreviewClickListener, View.OnAttachStateChangeListener {

    protected ViewPager2 viewPager;
    protected PreviewPagerAdapter previewAdapter;
    private View titleBar, bottomBar;
    private TextView selectedNumText;
    private PageSelectedListener pageChangeListener;
    /**
     * True while the bars animation runs; onDestroy cancels the animator only in that case.
     */
    private boolean animating;
    /**
     * Never null once onCreate has run; subclasses append later pages to it.
     */
    protected ArrayList<PreviewMedia> previewList;

    /**
     * Opens a plain preview that returns no result; the list travels as a binder extra and
     * indexPos picks the first page.
     */
    public static void startPreview(Context activityCompat, ArrayList<PreviewMedia> list, int indexPos) {
        Bundle bundle = new Bundle();
        bundle.putBinder("key_preview", new PreviewBinder(list));
        Intent intent = new Intent(activityCompat, MediaPreviewActivity.class);
        intent.putExtra("key_preview_index", indexPos);
        intent.putExtras(bundle);
        activityCompat.startActivity(intent);
    }

    private void adjustTitleBarInsets() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(findViewById(android.R.id.content));
        // Insets may be null before the view is attached; the title bar then gets no top padding.
        int statusBarHeight = insets != null ? insets.getInsets(WindowInsetsCompat.Type.statusBars()).top : 0;
        FaqLogger.e("model_medias", "statusBars height " + statusBarHeight);
        titleBar.setPadding(
                titleBar.getPaddingLeft(),
                statusBarHeight,
                titleBar.getPaddingRight(),
                0
        );

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
        // Height is the status bar plus 56dp; for example a 30 px status bar at density 3 gives 30
        // + 168 = 198 px.
        lp.height = statusBarHeight + DisplayUtils.dpToPx(this, 56.0F);
        titleBar.setLayoutParams(lp);
    }

    @Override
    public void onPreviewClick(View view, int position) {
        // Both depend on the title bar's translationY. The animation starts from the current
        // translation, so toggleStatusBar still reads the state from before the tap.
        animateBarsVisibility();
        toggleStatusBar();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.feedback_sdk_preview_activity;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void registerListeners() {
        // The attach listener holds back inset handling until insets exist; the click listener
        // receives taps on pages.
        viewPager.addOnAttachStateChangeListener(this);
        previewAdapter.setClickListener(this);
    }

    /**
     * Holds the zero-based start index from the intent until a page is selected, after which
     * PageSelectedListener stores a one-based value.
     */
    private int currentIndex = 0;

    @Override
    protected void setupStatusBar() {
        Window window = getWindow();
        // Content draws behind the system bars, which are made transparent; the bars' own padding
        // then comes from the two inset methods.
        WindowCompat.setDecorFitsSystemWindows(
                window,
                false
        );
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.setNavigationBarDividerColor(Color.TRANSPARENT);
        WindowInsetsControllerCompat controller = ViewCompat.getWindowInsetsController(findViewById(android.R.id.content));
        if (controller != null) {
            // Dark status bar icons in day mode, light ones in night mode.
            controller.setAppearanceLightStatusBars(!isNightMode());
        }
    }

    @Override
    protected void applyTheme() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        getWindow().setAttributes(lp);
    }

    @Override
    protected void initViews() {
        this.viewPager = (ViewPager2) findViewById(R.id.container);
        this.selectedNumText = (TextView) findViewById(R.id.tv_selected_num);
        int titleId = R.id.ftw_title;
        this.titleBar = (View) findViewById(titleId);
        int bottomId = R.id.bottom_status_bar;
        this.bottomBar = (View) findViewById(bottomId);
        this.previewAdapter = new PreviewPagerAdapter(previewList);
        // 0 is ViewPager2.ORIENTATION_HORIZONTAL; the transformer leaves a 3dp gap between pages
        // while swiping.
        viewPager.setOrientation(0);
        viewPager.setPageTransformer(
                new MarginPageTransformer(DisplayUtils.dpToPx(this, 3.0F))
        );
        viewPager.setAdapter(previewAdapter);
        this.pageChangeListener = new PageSelectedListener();
        viewPager.registerOnPageChangeCallback(this.pageChangeListener);
        // Jumps only when the index is inside the list; an index past the end leaves the pager on
        // page 0.
        if (previewList.size() > currentIndex) {
            viewPager.setCurrentItem(currentIndex, false);
        }
        DisplayUtils.applyInsetsToViews(this, new int[]{titleId, bottomId});
        // These two bars are the views animateBarsVisibility fades.
        animatedViews.add(findViewById(titleId));
        animatedViews.add(findViewById(bottomId));
    }

    @Override
    public void onClick(View v) {
        // Clicks sent to this listener close the preview; the paging subclass sets a result first.
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The binder cast may throw ClassCastException; it is logged, and the finally block falls
        // back to an empty list so later code never sees null.
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                PreviewBinder binder = (PreviewBinder) extras.getBinder("key_preview");
                if (binder != null) {
                    this.previewList = binder.getMedias();
                }
            }
        } catch (ClassCastException e) {
            FaqLogger.e("model_medias", "get PreviewList fail");
        } finally {
            this.previewList = this.previewList != null ? this.previewList : new ArrayList<PreviewMedia>();
        }
        this.currentIndex = getIntent().getIntExtra("key_preview_index", this.currentIndex);
        // Both fields are set before super.onCreate because BaseActivity.onCreate calls initViews,
        // which reads them.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeListener);
        }
        // Stops a running bar animation and clears the views' animations so nothing keeps
        // animating after the activity is destroyed.
        if (animating) {
            barsAnimator.cancel();
            for (View view : animatedViews) {
                view.clearAnimation();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Sends pause to the adapter's detach hook, for the visible page only.
        detachCurrentHolder();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Both values default to currentIndex when missing; the saved index is already one-based
        // once any page has been selected.
        int currIndex = savedInstanceState.getInt("currIndex", this.currentIndex);
        int count = savedInstanceState.getInt("totalCount", this.currentIndex);
        if (selectedNumText != null) {
            String numberFormat = getResources().getString(R.string.feedback_sdk_problem_input_number);
            selectedNumText.setText(String.format(numberFormat, currIndex, count));
        }
        FaqLogger.e("model_medias", "MediaPreviewActivity : onRestoreInstanceState " + savedInstanceState);
    }

    @Override
    protected void onResume() {
        // Sends resume to the adapter's attach hook for the visible page; does nothing until the
        // pager is attached to the window.
        attachCurrentHolder();
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // currentIndex is saved as it stands, which is one-based after any page selection.
        outState.putInt("currIndex", this.currentIndex);
        outState.putInt("totalCount", this.previewList.size());
        FaqLogger.e("model_medias", "MediaPreviewActivity" +
                String.format(" : onSaveInstanceState %s/%s", this.currentIndex, this.previewList.size()));
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        // Runs once the pager is attached and root insets exist, and repeats the status bar setup
        // in case no insets controller was found during onCreate.
        setupStatusBar();
        adjustTitleBarInsets();
        adjustBottomBarInsets();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
    }

    private final List<View> animatedViews = new ArrayList<>();
    private AnimatorSet barsAnimator;

    private void animateBarsVisibility() {
        // Bars count as shown when the title bar has no translation. Hiding fades alpha from 1 to
        // 0 and slides only the title bar up by its height; showing reverses both.
        final boolean isTop = this.titleBar.getTranslationY() == 0F;
        final float fromY = isTop ? 0F : -this.titleBar.getHeight();
        final float toY = isTop ? -this.titleBar.getHeight() : 0F;

        final float fromAlpha = isTop ? 1F : 0F;
        final float toAlpha = isTop ? 0F : 1F;

        final AnimatorSet set = new AnimatorSet();
        barsAnimator = set;
        for (View view : animatedViews) {
            // Views are disabled while hidden, so hidden controls do not fire clicks.
            view.setEnabled(!isTop);
            set.playTogether(
                    ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha)
            );
            if (view.getId() == R.id.ftw_title) {
                set.playTogether(
                        ObjectAnimator.ofFloat(view, "translationY", fromY, toY)
                );
            }
        }
        // 350 ms. animating is set after start and cleared in onAnimationEnd, which also runs
        // after a cancel.
        set.setDuration(350);
        set.start();
        animating = true;
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
    }

    private class PageSelectedListener extends ViewPager2.OnPageChangeCallback {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);

            if (selectedNumText != null) {
                // One-based counter: selecting position 0 of 12 items passes 1 and 12 to the
                // format string. currentIndex changes only when the counter view exists.
                currentIndex = position + 1;
                String numberFormat = getResources().getString(R.string.feedback_sdk_problem_input_number);
                selectedNumText.setText(String.format(numberFormat, currentIndex, previewList.size()));
            }
        }
    }

    private void toggleStatusBar() {
        if (titleBar.getTranslationY() == 0F) {
            // Reads the state from before the bars move: shown bars mean the status bar is being
            // hidden.
            ViewCompat.getWindowInsetsController(findViewById(android.R.id.content)).hide(WindowInsetsCompat.Type.statusBars());
        } else {
            ViewCompat.getWindowInsetsController(findViewById(android.R.id.content)).show(WindowInsetsCompat.Type.statusBars());
        }
    }

    private void detachCurrentHolder() {
        if (viewPager == null) {
            return;
        }
        // ViewPager2 keeps its pages in an internal RecyclerView child; the holder for the current
        // item is looked up there.
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View child = viewPager.getChildAt(i);
            if (!(child instanceof RecyclerView)) {
                continue;
            }
            RecyclerView.ViewHolder holder = ((RecyclerView) child).findViewHolderForAdapterPosition(viewPager.getCurrentItem());
            // No holder is bound for the current item, so there is nothing to forward and the
            // search ends.
            if (holder == null) {
                return;
            }
            // Casts to PreviewViewHolder, the holder type the adapter's detach hook accepts.
            previewAdapter.onViewDetachedFromWindow((PreviewViewHolder) holder);

            break;
        }
    }

    private void attachCurrentHolder() {
        if (viewPager == null || !viewPager.isAttachedToWindow()) {
            return;
        }
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View child = viewPager.getChildAt(i);
            if (!(child instanceof RecyclerView)) {
                continue;
            }
            RecyclerView.ViewHolder holder = ((RecyclerView) child).findViewHolderForAdapterPosition(viewPager.getCurrentItem());
            if (holder == null) {
                return;
            }
            previewAdapter.onViewAttachedToWindow((PreviewViewHolder) holder);
            break;
        }
    }

    private void adjustBottomBarInsets() {
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(findViewById(android.R.id.content));
        // Navigation bar height, or 0 when insets are not available.
        int bottomUnavailable = insets != null ? insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom : 0;
        FaqLogger.e("model_medias", "navigationBars height " + bottomUnavailable);
        // Padding goes on the counter text but takes its sides from the bottom bar, so the text
        // stays clear of the navigation bar.
        selectedNumText.setPadding(
                bottomBar.getPaddingLeft(),
                0,
                bottomBar.getPaddingRight(),
                bottomUnavailable
        );

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
        // Bottom bar height is the navigation bar plus 48dp; a 0 inset leaves just 48dp.
        lp.height = bottomUnavailable + DisplayUtils.dpToPx(this, 48.0F);
        bottomBar.setLayoutParams(lp);
    }
}
