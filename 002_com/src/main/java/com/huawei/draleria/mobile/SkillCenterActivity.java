/*
 * Shows a fixed, night-themed page of titled sections, each holding chips built from string-array
 * resources. onCreate makes the status bar translucent and inflates the layout, then runs
 * initPadding, initToolbar, loadChipResources and initContainer in that order. initPadding assigns
 * contentContainer and loadChipResources fills the title and chip fields; initContainer needs
 * both. Each chip section inflates its own RecyclerView, which uses a FlexLayoutManager. That
 * section's strings go to RalroZaUtil.createEntry, and any entry returned is bound to the list
 * through RalroZaUtil.bindChips.
 */
package com.huawei.draleria.mobile;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.display4.FoldScreenUtils;
import app.floatwindow.RalroZaUtil;
import app.util3.DraleRiaLog;

import com.huawei.draleria.R;
import com.huawei.draleria.common.layout.FlexLayoutManager;
import com.huawei.draleria.mobile.voice.entry.RalroZaEntry;
import com.huawei.uikit.hwcolumnsystem.widget.HwColumnSystem;

import huawei.android.widget.HwToolbar;

import java.util.Arrays;
import java.util.List;

public class SkillCenterActivity extends WorkMobileActivity {
    /**
     * Entry type passed to RalroZaUtil.createEntry for every chip section on this page.
     */
    private static final int CHIP_TYPE_RECOMMENDED = 2;

    private static final String TAG = "SkillCenterActivity ";

    /**
     * Assigned in initPadding and never replaced. Every section title and chip layout is appended
     * to it in the order initContainer calls them.
     */
    private LinearLayout contentContainer;

    private String firstSectionTitle;

    private String lastSectionTitle;

    private String introTitle;

    private String secondSectionTitle;

    private String thirdSectionTitle;

    // 小贴士数据
    private List<String> firstSectionChips;

    private List<String> lastSectionChips;

    private List<String> introChips;

    private List<String> secondSectionChips;

    private List<String> thirdSectionChips;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context's configuration is copied before uiMode is set to UI_MODE_NIGHT_YES, so
        // the shared Resources object is left unchanged. This page then resolves night resources
        // whatever the system theme is.
        if (newBase != null) {
            DraleRiaLog.info(TAG, "update BaseContext");
            android.content.res.Configuration oldConfig =
                    new android.content.res.Configuration(newBase.getResources().getConfiguration());
            oldConfig.uiMode = android.content.res.Configuration.UI_MODE_NIGHT_YES;
            super.attachBaseContext(newBase.createConfigurationContext(oldConfig));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // With a translucent status bar the content draws underneath it, which is why
            // initPadding adds the status bar height to the top padding.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_skill_center);
        // Must follow setContentView because it looks up views. It also assigns contentContainer,
        // which initContainer depends on.
        initPadding();
        initToolbar();
        loadChipResources();
        initContainer();
    }

    @Override
    protected void onDestroy() {
        DraleRiaLog.info(TAG, "onDestroy enter");
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in initToolbar, closes this page.
        if (item != null && item.getItemId() == android.R.id.home) {
            DraleRiaLog.info(TAG, "back to home is clicked");
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addRecommendChips(
            List<String> dataList, RecyclerView chipsRecyclerView, FrameLayout chipsLayout) {
        // If createEntry returns an empty Optional, nothing is bound and the section's list stays
        // empty.
        if (dataList != null && dataList.size() > 0) {
            RalroZaUtil.createEntry(dataList, CHIP_TYPE_RECOMMENDED)
                    .ifPresent(ralroZaEntry -> onChipEntryReady(chipsRecyclerView, chipsLayout, ralroZaEntry));
        } else {
            DraleRiaLog.warn(TAG, "no recommend chips");
        }
    }

    private void onChipEntryReady(
            RecyclerView chipsRecyclerView, FrameLayout chipsLayout, RalroZaEntry ralroZaEntry) {
        ralroZaEntry.setOnActionListener(null);
        showChips(ralroZaEntry, chipsRecyclerView, chipsLayout);
    }

    @SuppressLint("WrongConstant")
    private void addChipSection(List<String> dataList) {
        // An empty section adds no chip layout, but initContainer has already added its title, so
        // the title appears alone.
        if (dataList == null || dataList.size() == 0) {
            DraleRiaLog.warn(TAG, "addSkillContent failed, dataList is null");
            return;
        }
        // Inflated without a parent, so the layout's own root params are ignored and chipsParams
        // decides its size in the container.
        View chipsLayout = LayoutInflater.from(this).inflate(R.layout.chip_list_item_layout_view, null);
        FrameLayout flChipsLayout = chipsLayout.findViewById(R.id.flChipsLayout);
        RecyclerView chipsRecyclerView = chipsLayout.findViewById(R.id.id_chips_list);
        setupChipList(chipsRecyclerView);
        LinearLayout.LayoutParams chipsParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The layout joins the container before chips are bound, so a section whose entry creation
        // fails still leaves an empty block.
        contentContainer.addView(chipsLayout, chipsParams);
        addRecommendChips(dataList, chipsRecyclerView, flChipsLayout);
    }

    private void setupChipList(RecyclerView chipsRecyclerView) {
        ViewGroup.LayoutParams params = chipsRecyclerView.getLayoutParams();
        // Size and gravity are only adjusted when the list sits inside a FrameLayout; otherwise
        // the inflated params are kept.
        if (params instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) params;
            frameLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            frameLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            frameLayoutParams.gravity = Gravity.START | Gravity.CENTER_VERTICAL;
            chipsRecyclerView.setLayoutParams(frameLayoutParams);
        }
        // The flex manager wraps chips onto new rows instead of scrolling, which is why
        // over-scroll glow is turned off.
        chipsRecyclerView.setLayoutManager(new FlexLayoutManager());
        chipsRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        chipsRecyclerView.setVisibility(View.VISIBLE);
    }

    private void addSectionTitle(String title) {
        View titleView = LayoutInflater.from(this).inflate(R.layout.tips_title_layout_view, null);
        TextView textView = titleView.findViewById(R.id.id_tips_title);
        LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setText(title);
        contentContainer.addView(titleView, titleLayoutParams);
    }

    private void initContainer() {
        if (contentContainer == null) {
            DraleRiaLog.error(TAG, "container is null can not add view");
            return;
        }
        DraleRiaLog.info(TAG, "start initContainer");
        // Sections appear as intro, second, first, third, last, which is not the order of the
        // field names. Reorder these pairs to change the page.
        addSectionTitle(introTitle);
        addChipSection(introChips);
        addSectionTitle(secondSectionTitle);
        addChipSection(secondSectionChips);
        addSectionTitle(firstSectionTitle);
        addChipSection(firstSectionChips);
        addSectionTitle(thirdSectionTitle);
        addChipSection(thirdSectionChips);
        addSectionTitle(lastSectionTitle);
        addChipSection(lastSectionChips);
    }

    private void loadChipResources() {
        DraleRiaLog.info(TAG, "start loadChips");
        Resources mResources = getResources();
        firstSectionTitle = mResources.getString(R.string.context_skills_title);
        lastSectionTitle = mResources.getString(R.string.tips_social_skill_title);
        introTitle = mResources.getString(R.string.tips_intro_title);
        secondSectionTitle = mResources.getString(R.string.company_skills_title);
        thirdSectionTitle = mResources.getString(R.string.life_skills_title);
        // Arrays.asList returns a fixed-size list backed by the resource array, so these lists
        // cannot grow or shrink.
        firstSectionChips = Arrays.asList(mResources.getStringArray(R.array.contextChipsSkills));
        lastSectionChips = Arrays.asList(mResources.getStringArray(R.array.socialChipsSkills));
        introChips = Arrays.asList(mResources.getStringArray(R.array.introChipsSkills));
        secondSectionChips = Arrays.asList(mResources.getStringArray(R.array.companyrecommendSkills));
        thirdSectionChips = Arrays.asList(mResources.getStringArray(R.array.lifeChipsSkills));
    }

    private void initPadding() {
        HwColumnSystem mHwColumnSystem = new HwColumnSystem(this);
        mHwColumnSystem.setColumnType(0);
        int columnFourMargin = 0;
        // Outside half-folded mode both side paddings stay 0. When half-folded in full screen with
        // margin 24, gutter 12 and single column width 60.5, the padding is 24 + 12 + 60 = 96 on
        // each side; in multi-window it is the margin alone, 24.
        if (FoldScreenUtils.isHalfFoldedMode()) {
            ScrollView scrollView = findViewById(R.id.scroll);
            ViewGroup.LayoutParams scrollViewLayoutParams = scrollView.getLayoutParams();
            columnFourMargin = mHwColumnSystem.getMargin();
            // The scroll view's side margins are zeroed so the container padding alone sets the
            // horizontal inset.
            if (scrollViewLayoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) scrollViewLayoutParams).leftMargin = 0;
                ((ViewGroup.MarginLayoutParams) scrollViewLayoutParams).rightMargin = 0;
                scrollView.setLayoutParams(scrollViewLayoutParams);
            }
            if (!isInMultiWindowMode()) {
                columnFourMargin = columnFourMargin + mHwColumnSystem.getGutter() + (int) mHwColumnSystem.getSingleColumnWidth();
            }
        }
        RelativeLayout layout = findViewById(R.id.skillCenterScrollContent);
        // Adds the status bar height to any top padding already in the layout, because of the
        // translucent status flag set in onCreate.
        int topPadding = com.huawei.hicar.common.CommonUtil.getStatusBarHeight();
        layout.setPadding(layout.getPaddingStart(), layout.getPaddingTop() + topPadding, layout.getPaddingEnd(), layout.getPaddingBottom());
        contentContainer = findViewById(R.id.skill_container);
        contentContainer.setPadding(columnFourMargin, 0, columnFourMargin, 0);
    }

    private void initToolbar() {
        DraleRiaLog.info(TAG, "start initToolBar");
        HwToolbar mHwToolbar = findViewById(R.id.id_toolbar);
        mHwToolbar.setBackgroundColor(Color.TRANSPARENT);
        // Goes through WorkMobileActivity.setActionBar, which adjusts HwToolbar icons after
        // installing the toolbar.
        setActionBar(mHwToolbar);
        ActionBar mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(getResources().getString(R.string.skill_center_activity_string));
        }
    }

    private void showChips(RalroZaEntry entry, RecyclerView chipsRecyclerView, FrameLayout chipsLayout) {
        DraleRiaLog.info(TAG, "doShowChips");
        // A null entry or a null list skips binding entirely, so the section keeps no clickable
        // chips.
        if (entry == null) {
            return;
        }
        if (chipsRecyclerView != null) {
            entry.setClickable(true);
            RalroZaUtil.bindChips(chipsRecyclerView, this, entry, chipsLayout);
        }
    }
}
