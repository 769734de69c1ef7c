/*
 * Shows one gallery picture and switches between the picture and placeholder views (a state view,
 * a retry view and a no-content view) according to an integer state. newInstance stores the
 * picture path and a scale rate as fragment arguments, and onCreateView reads them back, sizes
 * views with the scale rate, loads the thumbnail and applies the remembered state. showState is
 * the one place that changes visibility; it records the state even before views exist, so a state
 * set early takes effect when the view is created. The retry and no-content views are inflated
 * from ViewStubs only the first time they are shown, and onDestroyView clears the stored views so
 * a new view hierarchy inflates them again.
 */
package com.huawei.draleria.externalapps.gallery.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.display6.CarDisplayUtils;
import app.router.UiHelper;
import app.util3.DraleRiaLog;
import app.util3.LocalFileUtils;
import bitmap.util.BitmapHelper;
import gallery.GalleryImageUtil;
import proxy.CommonFeatureProxy;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.deviceai.R;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import java.io.File;
import java.util.Optional;

public class GalleryPreviewFragment extends Fragment implements View.OnClickListener {
    /**
     * Argument keys shared by newInstance, which writes them, and onCreateView, which reads them
     * back.
     */
    private static final String PIC_KEY = "path";
    private static final String SCALE_RATE = "scale_rate";
    private static final String TAG = "onlineTheme: Fragment ";
    private TextView loadingText;
    private View noDataView;
    private TextView noDataText;
    private TextView retryText;
    private ImageView imageView;
    private View stateView;
    private View rootView;
    private View retryView;
    /**
     * Multiplier handed to getScaledDimension for every sized view; it stays 1.0 unless the
     * arguments supply another value.
     */
    private float scaleRate = 1.0f;
    /**
     * Last state passed to showState, kept so onCreateView can reapply it to freshly created
     * views.
     */
    private int currentState;

    public GalleryPreviewFragment() {
        // The initial state 102 makes the image visible and hides every placeholder.
        this.currentState = 102;
    }

    /**
     * Package-private factory; putting the values in fragment arguments keeps them available when
     * the framework recreates the fragment.
     */
    static GalleryPreviewFragment newInstance(String picPath, float scaleRate) {
        GalleryPreviewFragment fragment = new GalleryPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putString(PIC_KEY, picPath);
        bundle.putFloat(SCALE_RATE, scaleRate);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Once inflated, the view is only toggled. Before that, a request to hide it does nothing, so
     * the stub is inflated only when the view is first shown.
     */
    private void updateNoDataView(boolean isShow) {
        View view = this.noDataView;
        if (view != null) {
            view.setVisibility(isShow ? View.VISIBLE : View.GONE);
            return;
        }
        if (!isShow || this.rootView == null) {
            return;
        }
        ViewStub viewStub = (ViewStub) this.rootView.findViewById(R.id.viewstub_gallery_no_content);
        // After inflate the ViewStub is replaced in the hierarchy and this lookup returns null, so
        // the check also covers a stub that is already used up.
        if (viewStub == null) {
            return;
        }
        this.noDataView = viewStub.inflate();
        // The no-content drawable is sized as a square whose side comes from the scaled dimension
        // resource.
        int noMediaDrawableSize = (int) CarDisplayUtils.getScaledDimension(
                getContext(), this.scaleRate, R.dimen.media_no_content_drawable);
        UiHelper.setSize(this.rootView.findViewById(R.id.gallery_no_content_drawable),
                noMediaDrawableSize, noMediaDrawableSize);
        this.noDataText = this.rootView.findViewById(R.id.gallery_no_content_text);
        this.noDataText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarDisplayUtils.getScaledDimension(
                getContext(), this.scaleRate, R.dimen.media_no_content_text_size));
    }

    /**
     * Without a car display context the method returns before doing anything else, which includes
     * not hiding a visible retry view.
     */
    private void updateRetryView(boolean isShow) {
        Optional<Context> displayContextOptional = CarDisplayUtils.getCarDisplayContext();
        if (!displayContextOptional.isPresent()) {
            DraleRiaLog.error(TAG, "display context is null.");
            return;
        }
        Context displayContext = displayContextOptional.get();
        if (!isShow) {
            if (this.retryView != null) {
                this.retryView.setVisibility(View.GONE);
            }
            return;
        }
        // This branch only updates text that is already inflated; on the first show retryText is
        // still null, and the text is set further down after inflation.
        if (this.retryText != null) {
            // With no network the message is media_no_network; otherwise it is
            // media_loading_failed. The same rule is used below and in refreshTextColor.
            if (!CommonFeatureProxy.getInstance().isNetworkAvailable(displayContext)) {
                this.retryText.setText(displayContext.getText(R.string.media_no_network));
            } else {
                this.retryText.setText(displayContext.getText(R.string.media_loading_failed));
            }
        }
        if (this.retryView != null) {
            this.retryView.setVisibility(View.VISIBLE);
            return;
        }
        if (this.rootView == null) {
            return;
        }
        ViewStub viewStub = (ViewStub) this.rootView.findViewById(R.id.viewstub_gallery_retry_loading);
        if (viewStub == null) {
            return;
        }
        this.retryView = viewStub.inflate();
        // The retry button reports to onClick, which shows state 104 and asks the activity to
        // reload.
        this.rootView.findViewById(R.id.gallery_retry_button).setOnClickListener(this);
        int noMediaDrawableSize = (int) CarDisplayUtils.getScaledDimension(
                displayContext, this.scaleRate, R.dimen.media_no_content_drawable);
        UiHelper.setSize(this.rootView.findViewById(R.id.gallery_retry_drawable),
                noMediaDrawableSize, noMediaDrawableSize);
        this.retryText = this.rootView.findViewById(R.id.gallery_retry_text);
        this.retryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, CarDisplayUtils.getScaledDimension(
                displayContext, this.scaleRate, R.dimen.media_no_content_text_size));
        if (!CommonFeatureProxy.getInstance().isNetworkAvailable(displayContext)) {
            this.retryText.setText(displayContext.getText(R.string.media_no_network));
        } else {
            this.retryText.setText(displayContext.getText(R.string.media_loading_failed));
        }
    }

    /**
     * Reapplies strings and the secondary text colour from the car display context, but only to
     * text views that already exist; views not yet inflated get their text when they are created.
     */
    public void refreshTextColor() {
        Optional<Context> displayContextOptional = CarDisplayUtils.getCarDisplayContext();
        if (!displayContextOptional.isPresent()) {
            DraleRiaLog.error(TAG, "display context is null.");
            return;
        }
        Context displayContext = displayContextOptional.get();
        int textColor = displayContext.getColor(R.color.emui_color_text_secondary);
        if (this.loadingText != null) {
            this.loadingText.setText(displayContext.getText(R.string.media_loading));
            this.loadingText.setTextColor(textColor);
        }
        if (this.noDataText != null) {
            this.noDataText.setText(displayContext.getText(R.string.media_no_content));
            this.noDataText.setTextColor(textColor);
        }
        if (this.retryText != null) {
            if (!CommonFeatureProxy.getInstance().isNetworkAvailable(displayContext)) {
                this.retryText.setText(displayContext.getText(R.string.media_no_network));
            } else {
                this.retryText.setText(displayContext.getText(R.string.media_loading_failed));
            }
            this.retryText.setTextColor(textColor);
        }
    }

    /**
     * Returns without any change when the path is empty, the view is not created, the file is
     * missing or empty, or there is no context. Only a successful load switches to state 102.
     */
    public void loadImage(String path) {
        if (TextUtils.isEmpty(path) || this.imageView == null) {
            DraleRiaLog.info(TAG, "empty image path or view is null");
            return;
        }
        File imageFile = new File(path);
        if (!LocalFileUtils.isNonEmptyFile(imageFile)) {
            DraleRiaLog.warn(TAG, "file is not exists");
            return;
        }
        if (getContext() == null) {
            DraleRiaLog.warn(TAG, "getContext is null");
            return;
        }
        // The thumbnail is decoded for the currently connected device and the car display's
        // density, and a missing result becomes null.
        Bitmap thumbnail = GalleryImageUtil.loadThumbnailForDevice(
                path, ConnectionManager.getInstance().getCurrentDevice(), CarDisplayUtils.getCarDisplayDensityDpi())
                .orElse(null);
        // In dark mode the bitmap is tinted with the color_image_load colour before it is shown.
        if (ThemeConfigManager.getInstance().isDarkMode()) {
            thumbnail = BitmapHelper.tint(
                    thumbnail,
                    CarApplication.getAppContext().getColor(R.color.color_image_load));
        }
        if (thumbnail == null || thumbnail.isRecycled()) {
            return;
        }
        this.imageView.setImageBitmap(thumbnail);
        showState(102);
    }

    /**
     * Maps each state to visibility: 102 shows the image, 103 the retry view, 104 the state view,
     * and 105 the no-content view. Any other value hides all four. For example, showState(103)
     * hides the state view and image, shows retry, and leaves no-content hidden.
     */
    protected void showState(int state) {
        // The state is stored before the view check so a call made before onCreateView is still
        // applied later.
        this.currentState = state;
        if (this.stateView == null || this.imageView == null) {
            DraleRiaLog.warn(TAG, "view is not init");
            return;
        }
        View view = this.stateView;
        // The values 8 and 0 are View.GONE and View.VISIBLE.
        int stateViewVisibility = 8;
        if (state == 104) {
            stateViewVisibility = 0;
        }
        view.setVisibility(stateViewVisibility);
        this.imageView.setVisibility(state == 102 ? View.VISIBLE : View.GONE);
        updateRetryView(state == 103);
        updateNoDataView(state == 105);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // Clicks are ignored unless the host activity is GalleryMainActivity.
        if (!(getActivity() instanceof GalleryMainActivity)) {
            return;
        }
        GalleryMainActivity mainActivity = (GalleryMainActivity) getActivity();
        int viewId = view.getId();
        if (viewId == R.id.gallery_retry_button) {
            // State 104 is shown before the reload is requested, so the state view is already
            // visible while the activity retries.
            showState(104);
            mainActivity.retryLoadGallery();
        } else if (viewId == R.id.preview_gallery_iv) {
            mainActivity.onPreviewClick();
        }
    }

    @Override
    public View onCreateView(
            @Nullable LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle save) {
        // Views must be looked up before loadImage below, because loadImage returns early while
        // imageView is null.
        this.rootView = inflater.inflate(R.layout.gallery_preview_fragment, container, false);
        this.imageView = this.rootView.findViewById(R.id.preview_gallery_iv);
        this.imageView.setOnClickListener(this);
        this.stateView = this.rootView.findViewById(R.id.gallery_state_parent);
        this.loadingText = this.rootView.findViewById(R.id.gallery_loading_text);
        this.scaleRate = 1.0f;
        String path = "";
        if (getArguments() != null) {
            // Bundle.getFloat returns 0 when the key is absent, so arguments without a scale rate
            // give a rate of 0, not 1.0.
            this.scaleRate = getArguments().getFloat(SCALE_RATE);
            path = getArguments().getString(PIC_KEY);
        }
        int noMediaDrawableSize = (int) CarDisplayUtils.getScaledDimension(
                getContext(), this.scaleRate, R.dimen.media_no_content_drawable);
        UiHelper.setSize(this.rootView.findViewById(R.id.gallery_loading_progress),
                noMediaDrawableSize, noMediaDrawableSize);
        if (!TextUtils.isEmpty(path)) {
            loadImage(path);
        }
        // Reapplies the stored state. After a successful loadImage that state is 102; otherwise it
        // is whatever was set before the view existed.
        showState(this.currentState);
        return this.rootView;
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the stored views so the next onCreateView finds the stubs in the new hierarchy
        // and inflates them again.
        this.stateView = null;
        this.noDataView = null;
        this.retryText = null;
        this.imageView = null;
        this.rootView = null;
        this.retryView = null;
    }
}
