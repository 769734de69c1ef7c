/*
 * Shows a swipeable pager of gallery themes, with one preview fragment per config entry, and lets
 * the user apply, favourite or preview the theme on the shown page. Selecting a page asks the
 * gallery manager to load that theme. Status reports come back through sendLoadStatusMessage or
 * loadLocalGallery, move to the UI thread and, for the shown page only, update the fragment,
 * title, buttons and the inherited loadingState. Apply, favourite and preview writes run on a
 * private handler thread that onDestroy shuts down, while all view changes stay on the UI thread.
 * Views must be set up before the gallery list is loaded, because loading selects a page and
 * touches them.
 */
package com.huawei.draleria.externalapps.gallery.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.config.ConfigurationStatusManager;
import app.display6.CarDisplayUtils;
import app.router.UiHelper;
import app.status.ThirdPartyAppStatusManager;
import app.thread.TaskExecutor;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;
import app.wallpaper.WallpaperColorAnalyser;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.dialog.DialogWindowManager;
import com.huawei.draleria.deviceai.R;
import com.huawei.draleria.externalapps.gallery.GalleryDownloadStatusListener;
import com.huawei.hicar.externalapps.gallery.GalleryManager;
import com.huawei.draleria.externalapps.gallery.bean.GalleryConfigInfo;
import com.huawei.draleria.launcher.wallpaper.WallpaperMgr;
import com.huawei.draleria.theme.CarThemeManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.uikit.car.hwbutton.widget.HwButton;
import com.huawei.uikit.hwcommon.drawable.HwFocusedOutlineDrawable;

import gallery.GalleryFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import com.huawei.hicar.common.CommonUtil;

/**
 * 在线主题Activity类
 *
 */
public class GalleryMainActivity extends BaseGalleryActivity implements ViewPager.OnPageChangeListener,
        GalleryDownloadStatusListener, WallpaperMgr.WallpaperLoadCallback, View.OnClickListener,
        ConfigurationCallbacks {
    /**
     * Analyses the decoded image of the shown theme when its status becomes 102; every later
     * getThemeColor call reads the colour from it, so title, indicator and icon tints follow the
     * last analysed image.
     */
    private final WallpaperColorAnalyser mThemeColorProvider = new WallpaperColorAnalyser();

    /**
     * Configs for the pages, index-aligned with mFragments; copied from the gallery manager in
     * onCreate, so later changes in the manager do not reach this list.
     */
    private List<GalleryConfigInfo> mGallerys;

    /**
     * One preview fragment per entry of mGallerys, in the same order; the pager adapter holds this
     * same list instance.
     */
    private List<GalleryPreviewFragment> mFragments;

    private GalleryViewPager mViewPager;

    private GalleryPagerAdapter mPagerAdapter;

    private Handler mThreadHandler;

    private View mPreview;

    private ImageView mLike;

    private View mBack;

    /**
     * Image path of the shown theme; set when its status is applied or a favourite page is
     * selected, and written to settings by preview.
     */
    private String mThemePath = "";

    /**
     * Page to open first, read from the launching intent with 0 as the default.
     */
    private int mPos;

    private String mThemeTitle = "";

    /**
     * Id of the theme on the shown page, or of the page nearer the centre while a swipe is in
     * progress; used for apply state, favourite state and status lookups.
     */
    private String mThemeId = "";

    private View mPreivewPic;

    private HwButton mButtonApply;

    private HwButton mPicNum;

    private TextView mTitle;

    private TextView mDescription;

    private View mTitleLine;

    private String mThemeDescription = "";

    private boolean mIsLandMode = false;

    /**
     * Chooses the list source in onCreate and how onPageSelected loads a page: "carThemes"
     * downloads through the manager, any other value (null included) treats pages as local
     * favourites.
     */
    private String mGalleryId = "carThemes";

    /**
     * Set by a preview click; makes finishSelf reopen GalleryHomeActivity before finishing.
     */
    private boolean mRefreshMainActivity = false;

    /**
     * Cleared by a preview click and set again in onResume and finish; onPreviewFinished closes
     * the activity only while it is true.
     */
    private boolean mActivityIsGone = true;

    /**
     * Starts loading the shown theme unless a load is already in progress or complete. When the
     * mobile-network prompt is needed it shows the waiting state and the prompt instead of
     * downloading.
     */
    private void loadOnlineTheme() {
        GalleryConfigInfo galleryConfigInfo = getCurGalleryConfig();
        // States 104 and 102 in the inherited loadingState, or an active download of this config,
        // mean nothing new should be started.
        if (loadingState == 104
                || loadingState == 102
                || GalleryManager.getInstance().isDownloading(galleryConfigInfo)) {
            DraleRiaLog.warn("onlineTheme: MainActivity ", "mLoadingStatus = " + loadingState);
            return;
        }

        if (shouldNotifyMobileNetwork()) {
            showLoadedState();
            return;
        }

        // getCurGalleryConfig can return null when the list is shorter than the pager position;
        // the value is passed on as is.
        GalleryManager.getInstance().applyGallery(galleryConfigInfo);
        return;
    }

    /**
     * Marks the theme as applied in the UI at once, then persists it on the theme thread. A click
     * on the theme that is already current does nothing.
     */
    private void onApplyClick() {
        if (GalleryManager.getInstance().isCurrentTheme(mThemeId)) {
            return;
        }
        // Uses the same text, colour and background that updateApplyButton uses for the current
        // theme, so the button looks applied before the background work finishes.
        mButtonApply.setText(getResources().getText(R.string.draleria_gallery_apply_already));
        mButtonApply.setTextColor(ContextCompat.getColor(this, R.color.draleria_gallery_text_color_primary));
        mButtonApply.setBackgroundResource(R.drawable.draleria_gallery_selected_button_background);
        if (mThreadHandler == null) {
            DraleRiaLog.warn("onlineTheme: MainActivity ", "clickApply mThreadHandler is null");
            return;
        }
        // The config, path and id are copied now because page selection and scrolling rewrite the
        // fields before the posted task may run; the task applies the theme that was shown at
        // click time.
        GalleryConfigInfo config = getCurGalleryConfig();
        String themePath = mThemePath;
        String themeId = mThemeId;
        mThreadHandler.post(() -> applyCarTheme(config, themePath, themeId));
    }

    /**
     * Toggles the favourite state of the shown theme: the icon and description flip immediately,
     * then the store change is posted to the theme thread. The branch is chosen by the state
     * before the click.
     */
    private void onFavoriteClick() {
        Optional<Context> contextOptional = CarDisplayUtils.getCarDisplayContext();
        if (!contextOptional.isPresent()) {
            DraleRiaLog.error("onlineTheme: MainActivity ", "display context is null.");
            return;
        }

        Context context = contextOptional.get();
        // Currently a favourite, so this branch shows the empty tinted icon and removes the entry.
        if (isFavorite()) {
            Drawable drawable = context.getDrawable(R.drawable.draleria_gallery_theme_like_normal);
            drawable.setColorFilter(createPreviewColorFilter());
            mLike.setBackground(drawable);
            mLike.setContentDescription(getString(R.string.draleria_favorite_add));
            if (mThreadHandler == null) {
                DraleRiaLog.warn("onlineTheme: MainActivity ", "clickFavorite mThreadHandler is null");
                return;
            }

            GalleryConfigInfo config = getCurGalleryConfig();
            String themeId = mThemeId;
            mThreadHandler.post(() -> unfavouriteTheme(config, themeId));
        } else {
            // Not yet a favourite: shows the selected icon with a short linear press animation,
            // then saves the entry.
            mLike.setBackground(context.getDrawable(R.drawable.draleria_gallery_theme_like_selected));
            mLike.setContentDescription(getString(R.string.draleria_favorite_remove));
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.draleria_gallery_prese_anim);
            anim.setInterpolator(new LinearInterpolator());
            mLike.startAnimation(anim);
            if (mThreadHandler == null) {
                DraleRiaLog.warn("onlineTheme: MainActivity ", "clickFavorite mThreadHandler is null");
                return;
            }

            GalleryConfigInfo config = getCurGalleryConfig();
            String themeId = mThemeId;
            mThreadHandler.post(() -> favouriteTheme(config, themeId));
        }
    }

    /**
     * Returns the config at the pager's current index, or null when the list is missing or shorter
     * than that index; callers forward the null.
     */
    private GalleryConfigInfo getCurGalleryConfig() {
        int index = getCurrentPosition();
        if (mGallerys != null && mGallerys.size() > index) {
            return mGallerys.get(index);
        }
        return null;
    }

    /**
     * Falls back to page 0 when the pager is not yet set up.
     */
    private int getCurrentPosition() {
        if (mViewPager != null) {
            return mViewPager.getCurrentItem();
        }
        return 0;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        // Sizes and positions the title, indicator, favourite and apply views from dimension
        // resources; landscape and portrait use different margins for the recycler view. It needs
        // mViewPager, mBack and mPreivewPic, so initAllViews runs it last.
        int padding = getDimenPixelSize(R.dimen.draleria_gallery_marginEnd);
        UiHelper.setMargins(findViewById(R.id.recyclerview), mIsLandMode
                ? getDimenPixelSize(R.dimen.draleria_gallery_bottom_space) : padding,
                0, 0, mIsLandMode ? 0 : getDimenPixelSize(R.dimen.draleria_gallery_margin_end_port));

        mTitle = (TextView) findViewById(R.id.draleria_gallery_title);
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenSize(R.dimen.emui_text_size_body3));
        mDescription = (TextView) findViewById(R.id.draleria_gallery_desc);
        mDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenSize(R.dimen.emui_text_size_caption1));

        mTitleLine = findViewById(R.id.draleria_gallery_title_line);
        UiHelper.setSize(mTitleLine, getDimenPixelSize(R.dimen.draleria_gallery_line_width),
                getDimenPixelSize(R.dimen.draleria_gallery_line_height));

        // The tab bar is given width 0 and a fixed height; its vertical padding comes from a
        // dimension named for horizontal padding.
        View picNumBar = findViewById(R.id.bottom_tab_bar);
        UiHelper.setSize(picNumBar, 0, getDimenPixelSize(R.dimen.draleria_gallery_picNumBar_height));
        UiHelper.setMargins(picNumBar, 0, 0, 0,
                getDimenPixelSize(R.dimen.draleria_gallery_picNumBar_height_offset));

        int verticalPadding = getDimenPixelSize(R.dimen.draleria_gallery_newuicenter_operation_padding_horizontal);
        picNumBar.setPadding(0, verticalPadding, 0, verticalPadding);

        mLike = (ImageView) findViewById(R.id.draleria_gallery_like);
        int likeImageSize = getDimenPixelSize(R.dimen.draleria_gallery_like_picture_width);
        UiHelper.setSize(mLike, likeImageSize, likeImageSize);

        mPreview = findViewById(R.id.draleria_gallery_preview);
        int previewMargin = getDimenPixelSize(R.dimen.draleria_gallery_apply_margin);
        UiHelper.setMargins(mPreview, previewMargin, 0,
                previewMargin, 0);
        mPreview.setOnClickListener(this);

        // Halving the corner dimension gives the outline radius of the favourite view.
        applyFocusOutline(mLike, mPreview,
                getDimenPixelSize(R.dimen.draleria_gallery_dpad_recyclerview_corner) / 2);

        mButtonApply = (HwButton) findViewById(R.id.draleria_gallery_apply);
        mButtonApply.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenSize(R.dimen.emui_text_size_body2));
        UiHelper.setSize(mButtonApply, getDimenPixelSize(R.dimen.draleria_gallery_apply_width),
                getDimenPixelSize(R.dimen.draleria_gallery_apply_btn_size));
        int applyMarginStart = getDimenPixelSize(R.dimen.draleria_gallery_marginEnd);
        UiHelper.setMargins(mButtonApply, applyMarginStart, 0, 0, 0);
        mButtonApply.setOnClickListener(this);
        mButtonApply.setContentDescription(getString(R.string.draleria_gallery_preview_apply_tips_dpad_button));

        // Width 0 is passed to the indicator, the same as the tab bar above.
        mPicNum = (HwButton) findViewById(R.id.draleria_gallery_tab);
        UiHelper.setSize(mPicNum, 0, getDimenPixelSize(R.dimen.draleria_gallery_tab_height));
        UiHelper.setMargins(mPicNum, 0, 0,
                getDimenPixelSize(R.dimen.draleria_gallery_tab_margin_right), 0);

        // The listener receives the views in the order pager, mPreview, mBack, mPreivewPic and
        // keeps them under its own field names; only mLike and mPreivewPic get it as their key
        // listener.
        DpadKeyListener dpadKeyListener = new DpadKeyListener(mViewPager, mPreview, mBack, mPreivewPic);
        mLike.setOnKeyListener(dpadKeyListener);
        mPreivewPic.setOnKeyListener(dpadKeyListener);
    }

    /**
     * Back button handler; it shares finishSelf with the back and escape keys.
     */
    private void onBackClick(View view) {
        finishSelf();
    }

    /**
     * Sets up the back button and the preview picture. It must run before initViews, which hands
     * both views to the D-pad listener and would fail on null.
     */
    private void initApplyViews() {
        mBack = findViewById(R.id.draleria_gallery_back);
        mBack.setOnClickListener(this::onBackClick);

        int size = getDimenPixelSize(R.dimen.draleria_gallery_apply_back_size);
        UiHelper.setSize(mBack, size,
                size);
        UiHelper.setMargins(mBack, getDimenPixelSize(R.dimen.draleria_gallery_last_operation_margin_start),
                0, 0, 0);

        mPreivewPic = findViewById(R.id.draleria_gallery_preivew_pic_id);

        Drawable preivewDrawable = getDrawable(R.drawable.draleria_gallery_preivew_pic_background);

        // The background is tinted with the theme colour; before any image is analysed this is
        // whatever colour the analyser returns by default.
        preivewDrawable.setColorFilter(createPreviewColorFilter());
        mPreivewPic.setBackground(preivewDrawable);
        int preivewPicSize = getDimenPixelSize(R.dimen.draleria_gallery_preivew_pic_size);
        UiHelper.setSize(mPreivewPic, preivewPicSize,
                preivewPicSize);
        // Half the back-button size is used as the outline radius for the preview picture.
        applyFocusOutline(mPreivewPic, mBack,
                getDimenPixelSize(R.dimen.draleria_gallery_apply_back_size) / 2);
    }

    /**
     * Creates the single worker thread once, then initialises the views in the order the later
     * steps depend on: pager, then apply views, then the remaining views.
     */
    private void initAllViews() {
        // The null check keeps one thread per activity; onDestroy quits it and sets the field back
        // to null.
        if (mThreadHandler == null) {
            HandlerThread handlerThread = new HandlerThread("theme_thread");
            handlerThread.start();
            mThreadHandler = new Handler(handlerThread.getLooper());
        }
        initViewPager();
        initApplyViews();
        initViews();
    }

    private void initViewPager() {
        mViewPager = (GalleryViewPager) findViewById(R.id.draleria_gallery_vp);
        mViewPager.addOnPageChangeListener(this);
    }

    /**
     * True only when the favourite map is non-empty, the current id is non-empty and the map holds
     * that id; a null map, an empty map or an empty id gives false.
     */
    private boolean isFavorite() {
        Map<String, GalleryConfigInfo> userFavChangeLists = GalleryManager.getInstance().getFavouriteMap();
        if (userFavChangeLists == null || userFavChangeLists.size() <= 0 || TextUtils.isEmpty(mThemeId)) {
            return false;
        }
        return userFavChangeLists.containsKey(mThemeId);
    }

    /**
     * Runs on the theme thread. Clears the stored entries of type "applyCarTheme" before saving
     * the new one, switches the car theme and reports the click with code 2.
     */
    private void applyCarTheme(GalleryConfigInfo config, String themePath, String themeId) {
        GalleryManager.getInstance().deleteGalleriesByType("applyCarTheme");
        GalleryManager.getInstance().saveGallery("applyCarTheme", config);
        notifyCarThemeChanged(themePath);
        BdReporter.reportGalleryClick(CarApplication.getAppContext(), themeId, 2);
    }

    /**
     * Runs on the theme thread; removes the config from the favourite store and reports the click
     * with code 0.
     */
    private void unfavouriteTheme(GalleryConfigInfo config, String themeId) {
        GalleryManager.getInstance().removeGalleryByType("favouriteCarThemes", config);

        BdReporter.reportGalleryClick(CarApplication.getAppContext(), themeId, 0);
    }

    /**
     * Runs on the theme thread; adds the config to the favourite store and reports the click with
     * code 1.
     */
    private void favouriteTheme(GalleryConfigInfo config, String themeId) {
        GalleryManager.getInstance().saveGallery("favouriteCarThemes", config);

        BdReporter.reportGalleryClick(CarApplication.getAppContext(), themeId, 1);
    }

    /**
     * Runs on the theme thread. Unlike apply, it reads the current page and mThemePath when the
     * task runs, not at click time. It replaces the stored preview entry, points "IDENTIFY" at the
     * image, registers for the wallpaper callback, applies the theme and opens the preview window.
     */
    private void previewCarTheme() {
        GalleryManager.getInstance().deleteGalleriesByType("previewCarTheme");
        GalleryManager.getInstance().saveGallery("previewCarTheme", getCurGalleryConfig());

        DraleRiaSettings.getInstance().putString("IDENTIFY", mThemePath);
        WallpaperMgr.getInstance().registerCallback(this);
        CarThemeManager.getInstance().applyTheme();
        GalleryManager.getInstance().showPreviewWindow();
    }

    /**
     * Runs on the main thread 150 ms after a wallpaper load finishes. The activity finishes only
     * when mActivityIsGone is true, but the quit animation and the app-hiding call run in either
     * case.
     */
    private void onPreviewFinished() {
        if (mActivityIsGone) {
            finish();
        }
        AnimManager.getInstance().doPageQuitAnim2("com.huawei.draleria.gallery");
        ThirdPartyAppStatusManager.getInstance().hideAppsWithoutToggle(false);
    }

    /**
     * Builds one preview fragment per config and opens the start page. With an empty or null list
     * it returns early, leaving mFragments null, and later status updates then return early as
     * well.
     */
    private void loadGalleryData() {
        if (CommonUtil.isCollectionEmpty(mGallerys)) {
            DraleRiaLog.warn("onlineTheme: MainActivity ", "gallerys is empty");
            return;
        }
        // 16 is only the starting capacity; the list grows to match mGallerys.
        mFragments = new ArrayList<>(16);
        for (GalleryConfigInfo info : mGallerys) {
            // Dark mode uses no suffix and light mode uses "_white", so each page shows the image
            // that matches the current theme mode.
            String themeNightDay = ThemeConfigManager.getInstance().isDarkMode() ? "" : "_white";
            String path = GalleryFileUtils.getImagePath(themeNightDay, info);
            mFragments.add(GalleryPreviewFragment.newInstance(path, scaleRate));
        }

        setupPagerAdapter(mFragments);
        DraleRiaLog.info("onlineTheme: MainActivity ", "loadDataView");
        // If mPos is beyond the last page, the pager clamps it; onPageSelected also guards the
        // index against mGallerys.
        mViewPager.setCurrentItem(mPos);
        if (mPos == 0) {
            // onPageSelected不会执行所以需要手动调用
            onPageSelected(mPos);
        }
    }

    /**
     * Called from applyCarTheme on the theme thread. Writes the theme type and image path together
     * with putAll, then queues cleanup of the preview entry on the same thread so it runs after
     * this task ends.
     */
    private void notifyCarThemeChanged(String path) {
        DraleRiaLog.info("onlineTheme: MainActivity ", "call car theme changed");

        ContentValues contentValues = new ContentValues();
        contentValues.put("ThemeType", "OnlineThemeType");
        contentValues.put("IDENTIFY", path);

        DraleRiaSettings.getInstance().putAll(contentValues);
        if (mThreadHandler != null) {
            mThreadHandler.post(GalleryMainActivity::refreshPreviewCarTheme);
        }

        // Registering here means an apply also leads to onWallpaperLoadFinish and so to
        // onPreviewFinished.
        WallpaperMgr.getInstance().registerCallback(this);
        CarThemeManager.getInstance().applyTheme();
    }

    /**
     * Reapplies colours, drawables and button states after a language or theme-mode change, using
     * the car display context for resources. Apply and favourite stay hidden unless the last
     * status was 102.
     */
    private void refreshViews() {
        Optional<Context> contextOptional = CarDisplayUtils.getCarDisplayContext();
        if (!contextOptional.isPresent()) {
            DraleRiaLog.error("onlineTheme: MainActivity ", "display context is null.");
            return;
        }

        Context context = contextOptional.get();
        int color = getThemeColor();
        mTitle.setTextColor(color);
        mDescription.setTextColor(color);

        if (mTitleLine != null) {
            mTitleLine.setBackgroundColor(color);
        }

        if (mPicNum != null) {
            mPicNum.setBackground(context.getDrawable(R.drawable.draleria_gallery_all_pic_num_background));
            mPicNum.setTextColor(color);
        }

        updatePreviewIcon();
        int backgroundColor = context.getColor(R.color.emui_color_subbg);
        if (mViewPager != null) {
            mViewPager.setBackgroundColor(backgroundColor);
        }
        updateApplyButton();
        updateFavoriteButton();
        // Any state other than 102 means the theme image is not ready, so its actions stay hidden
        // even though the two update calls just made them visible.
        if (loadingState != 102) {
            hideApplyButton();
            hideFavoriteButton();
        }
    }

    /**
     * Handles a status for configId. It acts only if that config is on the page now shown;
     * otherwise the status is dropped. For example, a report for page 3 while page 5 is shown
     * changes nothing.
     */
    private void updateGalleryStatus(int loadStatus, String configId) {
        // 刷新UI
        DraleRiaLog.info("onlineTheme: MainActivity ", "refreshGallery, msg = " + loadStatus);
        if (CommonUtil.isCollectionEmpty(mGallerys) || CommonUtil.isCollectionEmpty(mFragments)) {
            // 列表为空直接返回
            return;
        }
        //  查找当前需要更新的位置
        int position = -1;
        // Bounded by both lists so the index is valid in mFragments too. Only the page being
        // shown is matched, so a status for another page leaves the current theme fields as they are.
        for (int index = 0; index < mGallerys.size() && index < mFragments.size(); index++) {
            GalleryConfigInfo info = mGallerys.get(index);
            if (TextUtils.equals(configId, info.getId()) && index == getCurrentPosition()) {
                position = index;
                String themeNightDay = ThemeConfigManager.getInstance().isDarkMode() ? "" : "_white";
                // The path is computed before updateFragmentLoadingStatus, because status 102
                // decodes this file.
                mThemePath = GalleryFileUtils.getImagePath(themeNightDay, info);
                mThemeTitle = info.getTitle();
                mThemeId = info.getId();
                mThemeDescription = info.getDescription();
                break;
            }
        }
        if (position < 0) {
            // 查找位置为负数 直接返回
            return;
        }
        updateFragmentLoadingStatus(loadStatus, position);
    }

    /**
     * Shows the apply button with "already applied" styling when the shown id is the current
     * theme, and the emphasised apply styling otherwise. If the display context is missing, the
     * visibility is left unchanged.
     */
    private void updateApplyButton() {
        Optional<Context> contextOptional = CarDisplayUtils.getCarDisplayContext();
        if (!contextOptional.isPresent()) {
            DraleRiaLog.error("onlineTheme: MainActivity ", "setButtonApply display context is null.");
            return;
        }

        Context context = contextOptional.get();
        mButtonApply.setVisibility(View.VISIBLE);
        if (GalleryManager.getInstance().isCurrentTheme(mThemeId)) {
            mButtonApply.setText(context.getResources()
                    .getText(R.string.draleria_gallery_apply_already));
            mButtonApply.setTextColor(ContextCompat.getColor(this,
                    R.color.draleria_gallery_text_color_primary));
            mButtonApply.setBackground(context.getDrawable(R.drawable.draleria_gallery_selected_button_background));
        } else {
            mButtonApply.setText(context.getResources()
                    .getText(R.string.draleria_gallery_preview_apply_tips));
            mButtonApply.setTextColor(ContextCompat.getColor(this,
                    R.color.draleria_gallery_text_color_secondary));
            mButtonApply.setBackground(context.getDrawable(
                    com.huawei.uikit.hwbutton.R.drawable.hwbutton_emphasize_emui_drawable));
        }
    }

    /**
     * Closes the screen and, after a preview, starts GalleryHomeActivity first so the user returns
     * there.
     */
    private void finishSelf() {
        if (mRefreshMainActivity) {
            Intent intent = new Intent(this, GalleryHomeActivity.class);
            ComponentUtils2.startActivitySafely(this, intent);
        }
        finish();
    }

    /**
     * Makes the favourite container visible and sets the heart icon and its description to match
     * isFavorite; only the empty icon is tinted with the theme colour.
     */
    private void updateFavoriteButton() {
        Optional<Context> contextOptional = CarDisplayUtils.getCarDisplayContext();
        if (!contextOptional.isPresent()) {
            DraleRiaLog.error("onlineTheme: MainActivity ", "context is null.");
            return;
        }

        Context context = contextOptional.get();
        mPreview.setVisibility(View.VISIBLE);
        if (!isFavorite()) {
            Drawable drawable = context.getDrawable(R.drawable.draleria_gallery_theme_like_normal);
            drawable.setColorFilter(createPreviewColorFilter());
            mLike.setBackground(drawable);
            mLike.setContentDescription(getString(R.string.draleria_favorite_add));
        } else {
            Drawable drawable = context.getDrawable(R.drawable.draleria_gallery_theme_like_selected);
            mLike.setBackground(drawable);
            mLike.setContentDescription(getString(R.string.draleria_favorite_remove));
        }
    }

    /**
     * Writes "position/count", 1-based, with File.separator ("/" on Android). For example, current
     * item 2 of 5 pages gives "3/5"; without an adapter the count falls back to 16.
     */
    private void updatePageIndicator() {
        StringBuilder sb = new StringBuilder();
        sb.append(getCurrentPosition() + 1).append(File.separator);
        int count = mPagerAdapter == null ? 16 : mPagerAdapter.getCount();
        String tabTitle = sb.append(count).toString();
        mPicNum.setText(tabTitle);
        mPicNum.setTextColor(getThemeColor());
    }

    /**
     * SRC_IN keeps the shape of the drawable's alpha and paints it fully in the theme colour.
     */
    private PorterDuffColorFilter createPreviewColorFilter() {
        return new PorterDuffColorFilter(getThemeColor(), PorterDuff.Mode.SRC_IN);
    }

    private void updatePreviewIcon() {
        // 更新预览按钮图标
        if (mPreivewPic != null) {
            Drawable preivewDrawable = getDrawable(R.drawable.draleria_gallery_preivew_pic_background);

            preivewDrawable.setColorFilter(createPreviewColorFilter());
            mPreivewPic.setBackground(preivewDrawable);
        }
    }

    /**
     * Reads the colour from the analyser's last analysed image; the arguments are passed as they
     * stand.
     */
    private int getThemeColor() {
        return mThemeColorProvider.colorAt(-1, -1).getColor();
    }

    private void setTitleAlpha(float alpha) {
        mTitle.setAlpha(alpha);
        mDescription.setAlpha(alpha);
    }

    private void updateTitleText() {
        mTitle.setText(mThemeTitle);
        mDescription.setText(mThemeDescription);
    }

    /**
     * Also recolours the title, description and underline with the current theme colour, so
     * showing the title after a new analysis picks up the new colour.
     */
    private void setTitleVisibility(int visibility) {
        mTitle.setVisibility(visibility);
        mDescription.setVisibility(visibility);
        mTitleLine.setVisibility(visibility);
        int color = getThemeColor();
        mTitle.setTextColor(color);
        mDescription.setTextColor(color);
        mTitleLine.setBackgroundColor(color);
    }

    /**
     * Cross-fades the title while the user swipes from position toward position + 1: the first
     * half fades out the current page's text and the second half fades in the next page's. It also
     * rewrites mThemeId, so favourite and apply checks follow the page nearer the centre.
     */
    private void updateTitleOnScroll(int position, float offset) {
        // The last page has no neighbour, and offsets of exactly 0 or 1 mean no swipe is in
        // progress.
        if (position < 0 || mGallerys.size() <= position + 1) {
            return;
        }

        if (Float.compare(offset, 0) == 0 || Float.compare(offset, 1) == 0) {
            return;
        }

        // For example, offset 0.25 keeps the current page at alpha 1 - 0.5 = 0.5; offset 0.75
        // falls into the else branch with the next page at (0.75 - 0.5) * 2 = 0.5; offset 0.5
        // gives alpha 0.
        if (offset < 0.5) {
            GalleryConfigInfo info = mGallerys.get(position);
            mThemeTitle = info.getTitle();
            mThemeId = info.getId();
            mThemeDescription = info.getDescription();
            updateTitleText();
            setTitleAlpha(1 - offset * 2);
        } else {
            GalleryConfigInfo info = mGallerys.get(position + 1);
            mThemeTitle = info.getTitle();
            mThemeId = info.getId();
            mThemeDescription = info.getDescription();
            updateTitleText();
            setTitleAlpha((offset - 0.5f) * 2);
        }
    }

    /**
     * The adapter gets the list instance itself, so clearing mFragments in onDestroy also drops
     * its page count to 0.
     */
    private void setupPagerAdapter(List<GalleryPreviewFragment> fragments) {
        if (mViewPager != null) {
            mPagerAdapter = new GalleryPagerAdapter(getSupportFragmentManager(), fragments);
            mViewPager.setAdapter(mPagerAdapter);
        }
    }

    private void hideApplyButton() {
        mButtonApply.setVisibility(View.GONE);
    }

    private void hideFavoriteButton() {
        mPreview.setVisibility(View.GONE);
    }

    /**
     * Puts the page into the state used while waiting for the mobile-network choice: the title and
     * actions are hidden, and status 105 is applied to the shown id before the prompt opens.
     */
    private void showLoadedState() {
        setTitleVisibility(View.GONE);
        hideApplyButton();
        hideFavoriteButton();
        updatePageIndicator();
        updateGalleryStatus(105, mThemeId);
        showMobileNetworkDialog();
    }

    /**
     * Shows a one-button tips dialog registered under this activity's tag. Any button click stores
     * "GalleryNeedShowPreviewTips" as true, so onResume skips the dialog from then on. Only a
     * dismissal with button "left" goes on to load the theme.
     */
    private void showPreviewTipsDialog() {
        DialogWindowManager.getInstance().registerCallback(new DialogWindowManager.DialogCallback() {
            @Override
            public void onButtonClick(String buttonName, boolean isDialogCancel, Bundle bundle) {
                DraleRiaSettings.getInstance().putBoolean("GalleryNeedShowPreviewTips", true);
            }

            @Override
            public void onCheckedChanged(boolean isChecked, Bundle bundle) {
            }

            // The callback is unregistered on dismiss and on cancel, so a later
            // showPreviewTipsDialog can register a fresh one under the same tag.
            @Override
            public void onDialogDismiss(String buttonName, boolean isDialogCancel, String extraInfo) {
                DialogWindowManager.getInstance().unregisterCallback("onlineTheme: MainActivity ");
                if (!TextUtils.equals("left", buttonName)) {
                    DraleRiaLog.warn("onlineTheme: MainActivity ", "onDialogDismiss clickWhat = " + buttonName);
                    return;
                }
                // The dismiss callback may arrive off the UI thread, and loadOnlineTheme touches
                // views, so it is moved to the UI thread.
                runOnUiThread(this::confirmDismissDialog);
            }

            @Override
            public void onDialogCancel(Bundle bundle) {
                DialogWindowManager.getInstance().unregisterCallback("onlineTheme: MainActivity ");
            }

            private void confirmDismissDialog() {
                refreshFromDialog(GalleryMainActivity.this);
            }
        }, "onlineTheme: MainActivity ");
        Bundle bundle = new Bundle();
        bundle.putBoolean("draleria.media.bundle.DIALOG_HAVE_TITLE", false);
        bundle.putString("draleria.media.bundle.DIALOG_CONTENT", getString(R.string.draleria_gallery_preview_tips));
        bundle.putString("draleria.media.bundle.DIALOG_LEFT_BUTTON_TEXT", getString(R.string.draleria_sure));
        DialogWindowManager.getInstance().showView("onlineTheme: MainActivity ", bundle);
    }

    /**
     * Applies a load status to the fragment at position and records it in loadingState. 102
     * decodes and analyses the image, loads it and shows the title and actions; 103 to 105 hide
     * them; other values are only passed to the fragment.
     */
    private void updateFragmentLoadingStatus(int status, int position) {
        // 刷新
        if (position < 0 || CommonUtil.isCollectionEmpty(mFragments) || position >= mFragments.size()) {
            DraleRiaLog.warn("onlineTheme: MainActivity ",
                    "updateFragmentLoadingStatus, the fragmentList is null or position is out of size");
            return;
        }
        GalleryPreviewFragment fragment = mFragments.get(position);
        if (fragment == null) {
            DraleRiaLog.warn("onlineTheme: MainActivity ", "fragment is null");
            return;
        }
        // Stored before the switch, so loadOnlineTheme and refreshViews see the new state even for
        // statuses that reach the default branch.
        loadingState = status;
        switch (status) {
            case 102:
                // The analysis runs before the views are recoloured, so the title, buttons and
                // icon below all use the colour of this image.
                Bitmap bitmap = BitmapFactory.decodeFile(mThemePath);
                mThemeColorProvider.analyse(bitmap);
                fragment.loadImage(mThemePath);
                updateTitleText();
                setTitleAlpha(1.0f);
                setTitleVisibility(View.VISIBLE);
                updateApplyButton();
                updatePageIndicator();
                updateFavoriteButton();
                updatePreviewIcon();
                break;
            // These three statuses share the hidden-title layout, and the fragment still draws its
            // own state view.
            case 103:
            case 104:
            case 105:
                setTitleVisibility(View.GONE);
                hideApplyButton();
                hideFavoriteButton();
                updatePageIndicator();
                fragment.showState(status);
                break;
            default:
                fragment.showState(status);
                break;
        }
        // Paging is locked only while the status is 104, and the pager asks for focus only while
        // it is 103; any other status clears both.
        if (mViewPager != null) {
            mViewPager.setCanScroll(status != 104);
            mViewPager.setNeedFocus(status == 103);
        }
    }

    /**
     * Asks the fragment at position to recolour its text; an out-of-range position, empty list or
     * null fragment is logged and ignored.
     */
    private void updateFragmentStatusView(int position) {
        if (position < 0 || CommonUtil.isCollectionEmpty(mFragments) || position >= mFragments.size()) {
            DraleRiaLog.warn("onlineTheme: MainActivity ",
                    "updateFragmentStatusView, the fragmentList is null or position is out of size");
            return;
        }
        GalleryPreviewFragment fragment = mFragments.get(position);
        if (fragment == null) {
            DraleRiaLog.warn("onlineTheme: MainActivity ", "fragment is null");
            return;
        }
        fragment.refreshTextColor();
    }

    /**
     * Starts a preview of the shown theme. A click too soon after the last one is ignored, and so
     * is a click once the worker thread is gone. Setting the flags makes back navigation reopen
     * the home screen and keeps the wallpaper callback from finishing this activity until
     * onResume.
     */
    protected void onPreviewClick() {
        DraleRiaLog.info("onlineTheme: MainActivity ", "clickPreview");
        if (GalleryManager.getInstance().isRecentClick()) {
            DraleRiaLog.warn("onlineTheme: MainActivity ", "is fast double click");
            return;
        }
        if (mThreadHandler == null) {
            DraleRiaLog.warn("onlineTheme: MainActivity ", "clickPreview mThreadHandler is null");
            return;
        }

        mThreadHandler.post(() -> previewCarTheme());
        mRefreshMainActivity = true;
        mActivityIsGone = false;
    }

    /**
     * Retries loading the shown theme. It ignores loadingState and applies the same mobile-network
     * gate as loadOnlineTheme.
     */
    protected void retryLoadGallery() {
        if (shouldNotifyMobileNetwork()) {
            updateGalleryStatus(105, mThemeId);
            showMobileNetworkDialog();
            return;
        }

        GalleryManager.getInstance().applyGallery(getCurGalleryConfig());
    }

    /**
     * Draws a focus outline as the foreground of sourceView with the given corner radius; a null
     * source or adjust view means no outline.
     */
    @Override
    protected void applyFocusOutline(View sourceView, View adjustView, int radius) {
        if (sourceView == null || adjustView == null) {
            return;
        }
        final HwFocusedOutlineDrawable drawable = new HwFocusedOutlineDrawable(getBaseContext(), null, sourceView,
                sourceView, true);
        drawable.setOutlineRadius(radius);
        drawable.setOutlineDistance(getDimenPixelSize(R.dimen.draleria_gallery_dp_0_5));
        drawable.setWindowFocusSensitive(false);
        sourceView.setForeground(drawable);
    }

    /**
     * Besides closing, removes this activity from download listeners and from the dialog manager
     * under its tag, and resets both navigation flags.
     */
    @Override
    public void finish() {
        super.finish();
        GalleryManager.getInstance().removeDownloadStatusListener(this);
        DialogWindowManager.getInstance().unregisterCallback("onlineTheme: MainActivity ");
        DialogWindowManager.getInstance().removeView("onlineTheme: MainActivity ");
        mRefreshMainActivity = false;
        mActivityIsGone = true;
    }

    /**
     * Called when a gallery is available locally. Each config whose id matches schedules a
     * status-102 update on the UI thread, so duplicate ids post more than one update.
     */
    @Override
    public void loadLocalGallery(String configId) {
        if (CommonUtil.isCollectionEmpty(mGallerys)) {
            return;
        }
        for (GalleryConfigInfo info : mGallerys) {
            if (TextUtils.equals(configId, info.getId())) {
                runOnUiThread(() -> showGalleryFragment(configId));
            }
        }
    }

    /**
     * Records that the user answered the mobile-data prompt. The "notify" setting stores the
     * inverse of the choice, so allowing stores false. The load then starts whichever answer was
     * given.
     */
    @Override
    public void onMobileDataChoice(boolean isAllowed) {
        mobileNetworkConfirmed = true;
        DraleRiaSettings.getInstance().putBoolean("GalleryNeedNotifyMobileNetwork", !isAllowed);
        GalleryManager.getInstance().applyGallery(getCurGalleryConfig());
    }

    @Override
    protected void onNetworkAvailable() {
        super.onNetworkAvailable();
        retryLoadGallery();
    }

    /**
     * A refusal clears the confirmation; unless a download is already running, the shown page goes
     * to status 105.
     */
    @Override
    public void onRightButtonClick() {
        mobileNetworkConfirmed = false;
        if (!GalleryManager.getInstance().isDownloading(getCurGalleryConfig())) {
            updateGalleryStatus(105, mThemeId);
        }
    }

    /**
     * Only the apply button and the favourite container use this listener; the back button has its
     * own handler.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            DraleRiaLog.warn("onlineTheme: MainActivity ", "view is null");
            return;
        }
        switch (view.getId()) {
            case R.id.draleria_gallery_apply:
                onApplyClick();
                break;
            case R.id.draleria_gallery_preview:
                onFavoriteClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Landscape uses the pad layout only when the content is also wider than 984; otherwise
        // the standard layout is used.
        mIsLandMode = CarDisplayUtils.isLandscape() && CarDisplayUtils.getContentWidth() > 984;
        setContentView(mIsLandMode ? R.layout.activity_main_pad_layout : R.layout.activity_main_layout);

        initAllViews();
        // The listener is added before loading, so statuses sent during the first applyGallery
        // reach this activity.
        GalleryManager.getInstance().addDownloadStatusListener(this);
        // "gallery_type" can be absent; a null id falls through to the favourites branch below.
        mPos = IntentWrapperUtils.getIntExtra(getIntent(), "gallery_position", 0);
        mGalleryId = IntentWrapperUtils.getStringExtra(getIntent(), "gallery_type");

        if (TextUtils.equals(mGalleryId, "carThemes")) {
            mGallerys = new CopyOnWriteArrayList<>(GalleryManager.getInstance().getConfigList());
        } else {
            mGallerys = new CopyOnWriteArrayList<>(GalleryManager.getInstance().getFavouriteList());
        }
        // Loading needs the views from initAllViews because it selects a page and may call
        // onPageSelected directly.
        loadGalleryData();
        ConfigurationStatusManager.getInstance().registerCallback(this);
    }

    /**
     * Drops queued tasks and quits the worker looper. Setting the handler to null makes every
     * later post site skip its work through its null check.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mThreadHandler != null) {
            mThreadHandler.removeCallbacksAndMessages(null);
            mThreadHandler.getLooper().quitSafely();
            mThreadHandler = null;
        }

        if (!CommonUtil.isCollectionEmpty(mGallerys)) {
            mGallerys.clear();
        }

        if (!CommonUtil.isCollectionEmpty(mFragments)) {
            mFragments.clear();
        }
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
    }

    /**
     * Back and escape go through finishSelf, so they reopen the home screen after a preview, and
     * the event is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BACK) {
            // 处理返回
            finishSelf();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads colours and texts for the new language, reselects the current page to refresh the
     * title and load state, and recolours the fragment's text.
     */
    @Override
    public void onLocalChanged() {
        DraleRiaLog.info("onlineTheme: MainActivity ", "onLanguageChange");
        // 语言变化 直接刷新
        refreshViews();
        // 更新标题
        onPageSelected(getCurrentPosition());
        // 更新fragment的状态
        updateFragmentStatusView(getCurrentPosition());
    }

    /**
     * Makes position the shown theme. For "carThemes" it starts a download through the manager
     * unless one is running or the mobile-network prompt is needed; the path and description
     * arrive later with the status. For favourites the image is already local, so status 102 is
     * applied at once.
     */
    @Override
    public void onPageSelected(int position) {
        if (position < 0 || mGallerys == null || mGallerys.size() <= position) {
            return;
        }
        GalleryConfigInfo galleryConfigInfo = mGallerys.get(position);
        mThemeTitle = galleryConfigInfo.getTitle();
        mThemeId = galleryConfigInfo.getId();
        if (TextUtils.equals(mGalleryId, "carThemes")) {
            if (GalleryManager.getInstance().isDownloading(galleryConfigInfo)) {
                return;
            }
            if (shouldNotifyMobileNetwork()) {
                showLoadedState();
                return;
            }
            GalleryManager.getInstance().applyGallery(galleryConfigInfo);
        } else {
            String themeNightDay = ThemeConfigManager.getInstance().isDarkMode() ? "" : "_white";
            mThemePath = GalleryFileUtils.getImagePath(themeNightDay, galleryConfigInfo);
            mThemeDescription = galleryConfigInfo.getDescription();
            updateFragmentLoadingStatus(102, position);
        }
    }

    /**
     * Until "GalleryNeedShowPreviewTips" has been stored true, every resume shows the tips dialog
     * and delays loading until the user confirms it; after that, resume loads directly.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mActivityIsGone = true;
        if (!DraleRiaSettings.getInstance().getBoolean("GalleryNeedShowPreviewTips", false)) {
            showPreviewTipsDialog();
        } else {
            loadOnlineTheme();
        }
    }

    @Override
    public void onThemeModeChanged(boolean isNightMode) {
        // Only a real change of the inherited darkTheme triggers the refresh. Reselecting the page
        // reloads the image under the other suffix.
        if (darkTheme != isNightMode) {
            // 深色浅色切换重新加载图片
            darkTheme = isNightMode;
            // 刷新按钮
            refreshViews();
            // 更新标题
            onPageSelected(getCurrentPosition());
            // 更新fragment的状态
            updateFragmentStatusView(getCurrentPosition());
        }
    }

    /**
     * Lets the dialog callback start loading on the given activity.
     */
    static void refreshFromDialog(GalleryMainActivity activity) {
        activity.loadOnlineTheme();
    }

    /**
     * Runs once per registration because it unregisters itself. The 150 ms delay lets the
     * wallpaper change show before onPreviewFinished decides whether to close.
     */
    @Override
    public void onWallpaperLoadFinish(Bitmap bitmap) {
        TaskExecutor.getInstance().getMainHandler().postDelayed(this::onPreviewFinished, 150);
        WallpaperMgr.getInstance().unregisterCallback(this);
    }

    /**
     * Status reports with an empty config id are dropped; the others are moved to the UI thread
     * because they update views.
     */
    @Override
    public void sendLoadStatusMessage(int status, String configId) {
        if (TextUtils.isEmpty(configId)) {
            return;
        }

        runOnUiThread(() -> GalleryMainActivity.this.updateLoadStatus(status, configId));
    }

    private void updateLoadStatus(int status, String configId) {
        updateGalleryStatus(status, configId);
    }

    private void showGalleryFragment(String configId) {
        updateGalleryStatus(102, configId);
    }

    /**
     * Queued on the theme thread after an apply, so the stored preview entry is cleared once the
     * applied theme has been saved.
     */
    private static void refreshPreviewCarTheme() {
        GalleryManager.getInstance().deleteGalleriesByType("previewCarTheme");
    }

    /**
     * The apply state can change outside this screen, so the button is refreshed on the UI thread.
     */
    @Override
    public void onGalleryApplyTypeChanged() {
        runOnUiThread(this::updateApplyButton);
    }

    /**
     * Restores full title opacity when a swipe settles, since the last scroll offset can leave a
     * partial alpha; for example, stopping at 0.5 would leave alpha 0.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            setTitleAlpha(1.0f);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updateTitleOnScroll(position, positionOffset);
    }

    /**
     * Moves D-pad focus and paging between the on-screen controls and the pager. The constructor
     * stores the views it receives under its own field names, and the checks below test those
     * fields.
     */
    static class DpadKeyListener implements View.OnKeyListener {
        private GalleryViewPager mViewPager;

        private View mLike;

        private View mPreivewPic;

        private View mPreview;

        DpadKeyListener(GalleryViewPager viewpager, View like, View prewiew, View preivewPic) {
            mViewPager = viewpager;
            mLike = like;
            mPreview = prewiew;
            mPreivewPic = preivewPic;
        }

        /**
         * Only the preview picture handles left: on the first page it returns false so the system
         * moves focus, otherwise it pages left.
         */
        private boolean doDpadLeft(View keyView) {
            if (keyView == null || keyView.getVisibility() != View.VISIBLE) {
                DraleRiaLog.warn("onlineTheme: MainActivity ", "doDpadLeft, view is null");
                return false;
            }
            if (mViewPager == null) {
                DraleRiaLog.warn("onlineTheme: MainActivity ", "doDpadLeft, ViewPager is null");
                return false;
            }
            int id = keyView.getId();
            switch (id) {
                case R.id.draleria_gallery_preivew_pic_id:
                    if (mViewPager.getCurrentItem() == 0) {
                        return false;
                    }
                    requestDefaultFocus();
                    mViewPager.pageLeft();
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Right from the favourite view always pages forward. Right from the preview picture pages
         * only when the view held in mLike is hidden and the pager does not need focus; otherwise
         * the system moves focus.
         */
        private boolean doDpadRight(View keyView) {
            if (keyView == null || keyView.getVisibility() != View.VISIBLE) {
                DraleRiaLog.warn("onlineTheme: MainActivity ", "doDpadRight, click view is null");
                return false;
            }
            if (mViewPager == null) {
                DraleRiaLog.warn("onlineTheme: MainActivity ", "doDpadRight, ViewPager is null");
                return false;
            }
            int id = keyView.getId();
            switch (id) {
                case R.id.draleria_gallery_like:
                    requestDefaultFocus();
                    mViewPager.pageRight();
                    return true;
                case R.id.draleria_gallery_preivew_pic_id:
                    if (mLike != null && (mLike.getVisibility() == View.VISIBLE
                            || mViewPager.isNeedFocus())) {
                        return false;
                    }
                    requestDefaultFocus();
                    mViewPager.pageRight();
                    return true;
                default:
                    return false;
            }
        }

        /**
         * Moves focus to the preview picture before paging, except on the last page: with 5 pages,
         * item 4 is at or beyond count - 1, so focus is left as it is.
         */
        private void requestDefaultFocus() {
            if (mViewPager == null || mViewPager.getAdapter() == null
                    || mViewPager.getCurrentItem() >= mViewPager.getAdapter().getCount() - 1) {
                DraleRiaLog.warn("onlineTheme: MainActivity ", "requestDefaultFocus, mViewPager is null");
                return;
            }
            if (mPreivewPic != null && mPreivewPic.getVisibility() == View.VISIBLE) {
                mPreivewPic.requestFocus();
            }
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (event == null || v == null) {
                DraleRiaLog.warn("onlineTheme: MainActivity ", "setButtonKeyListener, event or click view is null");
                return false;
            }
            // Only key-down events are handled, so each press acts once.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return false;
            }
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    // fall-through
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    // Enter and centre click the stored view that matches the focused view's id;
                    // any other view returns false for default handling.
                    if (mPreview != null && v.getId() == R.id.draleria_gallery_preivew_pic_id) {
                        mPreview.performClick();
                        return true;
                    } else if (mLike != null && v.getId() == R.id.draleria_gallery_like) {
                        mLike.performClick();
                        return true;
                    } else {
                        return false;
                    }
                // 743 and 744 are handled exactly like D-pad left and right.
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    // fall-through
                case 743:
                    // 非标准键码，按左键处理
                    return doDpadLeft(v);
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    // fall-through
                case 744:
                    // 非标准键码，按右键处理
                    return doDpadRight(v);
                default:
                    return false;
            }
        }
    }

    /**
     * Serves the shared fragment list to the pager; because it holds the activity's list, the page
     * count follows any change to that list.
     */
    static class GalleryPagerAdapter extends FragmentPagerAdapter {
        private List<GalleryPreviewFragment> mFragments;

        GalleryPagerAdapter(FragmentManager fragmentManager, List<GalleryPreviewFragment> fragments) {
            super(fragmentManager);
            mFragments = fragments;
        }

        /**
         * Returns null when position is outside the list or the list is empty.
         */
        @Override
        public Fragment getItem(int position) {
            if (position < 0 || CommonUtil.isCollectionEmpty(mFragments) || position >= mFragments.size()) {
                return null;
            }
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments == null ? 0 : mFragments.size();
        }

        /**
         * Page titles are 1-based, so position 0 is titled "1".
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return String.valueOf(position + 1);
        }
    }
}
