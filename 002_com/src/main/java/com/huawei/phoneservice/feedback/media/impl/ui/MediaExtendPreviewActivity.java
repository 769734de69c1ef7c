/*
 * Adds paging to the preview screen. When the user swipes to within three items of the end, the
 * next page of the folder is loaded on an IO thread, mapped to PreviewMedia on the main thread,
 * and appended to the shared previewList and adapter. Every raw item loaded this way is also
 * collected in diffMedias. On back or on a click, those items, the folder's page number and its
 * hasMore flag go back as the activity result to the caller of startExtendPreview. isLoading stops
 * loads from overlapping and is cleared on success or error.
 */
package com.huawei.phoneservice.feedback.media.impl.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.viewpager2.widget.ViewPager2;

import com.huawei.phoneservice.faq.base.util.FaqLogger;
import com.huawei.phoneservice.feedback.media.api.exception.MediaException;
import com.huawei.phoneservice.feedback.media.api.loader.bean.MediaPageInfo;
import com.huawei.phoneservice.feedback.media.api.model.MediaItem;
import com.huawei.phoneservice.feedback.media.api.observe.DataObserver;
import com.huawei.phoneservice.feedback.media.impl.MediaRepository;
import com.huawei.phoneservice.feedback.media.impl.bean.MediaFolder;
import com.huawei.phoneservice.feedback.media.impl.bean.PreviewMedia;
import com.huawei.phoneservice.feedback.media.impl.ui.compose.PreviewBinder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>提供媒体预览功能，支持分页加载更多图片/视频。</p>
 */

public class MediaExtendPreviewActivity extends MediaPreviewActivity {

    private MediaFolder previewFolder;

    private boolean isLoading;

    /**
     * Items loaded beyond the first list, in load order; a non-empty list is what makes the screen
     * return a result.
     */
    private final ArrayList<MediaItem> diffMedias
            = new ArrayList<>();

    @Override
    protected void onDestroy() {
        // Removes the paging callback; super.onDestroy then removes the base page-counter
        // callback.
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        super.onDestroy();
    }

    private ExtendPageListener pageChangeCallback;

    /**
     * Zero-based page to show first, read from the intent before super.onCreate builds the views.
     */
    private int startIndex = 0;

    @Override
    public void onBackPressed() {
        // When new items exist, the result is set and the activity finishes directly; otherwise
        // the default back handling runs and no result is set.
        if (hasDiffMedias()) {
            returnResult();
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (hasDiffMedias()) {
            returnResult();
        }
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Read before super.onCreate because BaseActivity.onCreate calls initViews, which uses
        // startIndex and the pager state built from previewFolder.
        startIndex = getIntent().getIntExtra("key_preview_index", 0);
        previewFolder = (MediaFolder) getIntent()
                .getSerializableExtra("key_preview_folder");
        super.onCreate(savedInstanceState);
    }

    private List<PreviewMedia> buildPreviewItems(MediaFolder item,
                                                 List<MediaItem> result) {
        List<PreviewMedia> previewMedia = new ArrayList<>();
        MediaPageInfo info = item.getPageInfo();
        for (int i = 0; i < result.size(); i++) {
            PreviewMedia media = PreviewMedia.of(
                    result.get(i)
            );
            // Position across all pages: page 2 with pageSize 20 gives 20, 21 and so on for i = 0,
            // 1.
            media.setPosition((info.getPage() - 1) * info.getPageSize() + i);
            previewMedia.add(media);
        }
        // Runs on the main thread inside map, before the observer appends the items to
        // previewList.
        diffMedias.addAll(result);
        return previewMedia;
    }

    /**
     * Raw-typed bridge for the RxJava map lambda, whose function interface is declared to throw
     * Throwable.
     */
    private List mapLoadedMedias(List result) throws Throwable {
        return buildPreviewItems(previewFolder, result);
    }

    @SuppressWarnings("deprecation")
    public static void startExtendPreview(Activity activity, ArrayList<PreviewMedia> medias,
                                          int startIndex, MediaFolder item) {
        Bundle bundle = new Bundle();
        bundle.putBinder("key_preview", new PreviewBinder(medias));
        Intent intent = new Intent(activity, MediaExtendPreviewActivity.class);
        intent.putExtra("key_preview_index", startIndex);
        intent.putExtra("key_preview_folder", item);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 1003);
    }

    private boolean shouldLoadMore(int position) {
        if (previewFolder == null) {
            return false;
        }
        MediaPageInfo pageInfo = previewFolder.getPageInfo();
        // Loads only when idle, when page info exists and reports more, and when the selected
        // position is among the last three. Example: with 30 items, position 27 triggers a load
        // and 26 does not.
        return !isLoading
                && pageInfo != null
                && pageInfo.hasMore()
                && position >= previewList.size() - 3;
    }

    @Override
    protected void initViews() {
        super.initViews();
        pageChangeCallback = new ExtendPageListener();
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
        viewPager.setCurrentItem(startIndex, false);
    }

    private void loadMoreMedias() {
        // Set before subscribing, so later page selections skip loading until MoreMediaObserver
        // clears it.
        isLoading = true;
        MediaRepository.MediaLoaders.PagedMediaLoader.load(
                        getApplication(),
                        previewFolder.getId(),
                        previewFolder.getPageInfo()
                )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> mapLoadedMedias(result))
                .subscribe(new MoreMediaObserver());
    }

    private boolean hasDiffMedias() {
        return diffMedias != null && !diffMedias.isEmpty();
    }

    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("key_diff_medias", diffMedias);
        // The current page number is stored under key_preview_folder, together with hasMore, so
        // the caller can go on paging from where this screen stopped.
        intent.putExtra("key_preview_folder", previewFolder.getPageInfo().getPage());
        intent.putExtra("key_preview_more", previewFolder.getPageInfo().hasMore());
        FaqLogger.e("model_medias", "MediaExtendPreviewActivity : " + previewFolder.getPageInfo().getPage());
        setResult(RESULT_OK, intent);
    }

    private class MoreMediaObserver
            extends DataObserver<List<PreviewMedia>> {

        @Override
        public void onError(MediaException e) {
            isLoading = false;
        }

        @Override
        public void onSuccess(List<PreviewMedia> result) {
            // Cleared before the empty check, so an empty page still allows later loads.
            isLoading = false;
            if (result == null || result.isEmpty()) {
                return;
            }
            int start = previewList.size();
            previewList.addAll(result);
            previewAdapter.notifyItemRangeInserted(start, result.size());
            // The page advances only after a successful append, so a failed load asks for the same
            // page again on the next qualifying swipe.
            previewFolder.getPageInfo().nextPage();
        }
    }

    private class ExtendPageListener
            extends ViewPager2.OnPageChangeCallback {

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            if (shouldLoadMore(position)) {
                loadMoreMedias();
            }
        }
    }
}
