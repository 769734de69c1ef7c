/*
 * One page of a gallery view pager. It shows a single image file, or in its place a content
 * container, a loading view or a retry view; the last two are inflated lazily. newInstance stores
 * the image path and a scale rate in the arguments, and onCreateView reads them, sizes views and
 * starts loading the image when a path is given. updateViewState picks which view is visible, and
 * the retry button asks GalleryMainActivity to load again. View references exist only between
 * onCreateView and onDestroyView, so outside that window loadImage and updateViewState have no
 * effect.
 */
package com.huawei.hicar.externalapps.gallery.ui;

import com.huawei.draleria.externalapps.gallery.ui.GalleryMainActivity;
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
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.huawei.hicar.R;
import app.util3.DraleRiaLog;
import com.huawei.hicar.common.util.AppLaunchUtils;
import com.huawei.hicar.externalapps.gallery.GalleryManager;
import com.huawei.hicar.permission.CallPermissionChecker;
import com.huawei.hicar.view.ViewUtils;

import java.io.File;

/**
 *
 * 用于画廊的viewpager的fragment
 *
 */
public class GalleryViewPagerFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "onlineTheme: Fragment ";

    private ImageView imageView;

    private View retryView;

    private View rootView;

    /**
     * Multiplier for scaled dimensions; it stays 1 until the arguments are read.
     */
    private float scaleRate = 1;

    private View contentView;

    private View loadingView;
    /**
     * Set only by showErrorView, so it always refers to the retry message and never to the loading
     * message.
     */
    private TextView messageView;

    /**
     * The keys "path" and "scale_rate" must match the ones onCreateView reads.
     */
    static GalleryViewPagerFragment newInstance(String path, float rate) {
        GalleryViewPagerFragment fragment = new GalleryViewPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putFloat("scale_rate", rate);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Inflates the loading stub on the first call and only changes visibility after that. A
     * ViewStub inflates once, so later calls rely on the kept loadingView. Without a root view or
     * a stub, nothing happens.
     */
    private void showLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }

        if (rootView == null) {
            return;
        }

        ViewStub viewStub = rootView.findViewById(R.id.loading_stub);
        if (viewStub == null) {
            return;
        }

        loadingView = viewStub.inflate();

        // The loading image gets its own scaled width and height; its message text is found
        // through a local lookup, not the field.
        int iconSize = (int) AppLaunchUtils.getScaledDimension(getContext(), scaleRate, R.dimen.image_size_82_5);
        ViewUtils.setViewSize(rootView.findViewById(R.id.loading_image), iconSize, (int) AppLaunchUtils.getScaledDimension(getContext(), scaleRate, R.dimen.image_size_240));
        TextView messageView = rootView.findViewById(R.id.loading_message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppLaunchUtils.getScaledDimension(getContext(), scaleRate, R.dimen.text_size_28));
    }

    /**
     * If the retry view already exists, only its message is refreshed and the view is shown again,
     * so the permission check repeats on every error. On the first call the retry stub is
     * inflated, the retry button is wired to this fragment, and the icon and text are sized by
     * scaleRate.
     */
    private void showErrorView() {
        if (this.messageView != null) {
            // The text depends on whether CallPermissionChecker reports the permission as denied
            // at this moment.
            if (CallPermissionChecker.getInstance().isPermissionDenied(getContext())) {
                this.messageView.setText(getString(R.string.gallery_permission_note));
            } else {
                messageView.setText(getString(R.string.error_gallery_image_load));
            }
        }
        if (retryView != null) {
            retryView.setVisibility(View.VISIBLE);
            return;
        }

        if (rootView == null) {
            return;
        }

        ViewStub viewStub = rootView.findViewById(R.id.retry_stub);
        if (viewStub == null) {
            return;
        }

        retryView = viewStub.inflate();
        View retryButton = rootView.findViewById(R.id.retry_button);
        retryButton.setOnClickListener(this);

        int iconSize = (int) AppLaunchUtils.getScaledDimension(getContext(), scaleRate, R.dimen.image_size_82_5);
        ViewUtils.setViewSize(rootView.findViewById(R.id.retry_image), iconSize, iconSize);
        this.messageView = rootView.findViewById(R.id.retry_message);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppLaunchUtils.getScaledDimension(getContext(), scaleRate, R.dimen.text_size_28));
        if (CallPermissionChecker.getInstance().isPermissionDenied(getContext())) {
            this.messageView.setText(getString(R.string.gallery_permission_note));
        } else {
            messageView.setText(getString(R.string.error_gallery_image_load));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        if (v.getId() == R.id.retry_button) {
            FragmentActivity activity = getActivity();
            // Switches to the content container (state 104) before asking the activity to retry;
            // with any other host the click does nothing.
            if (activity instanceof GalleryMainActivity) {
                updateViewState(104);
                ((GalleryMainActivity) activity).retryLoad();
            }
        }
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frament_view_pager_item, container, false);
        imageView = rootView.findViewById(R.id.image_view);
        contentView = rootView.findViewById(R.id.content_container);

        String imagePath = "";
        // Without arguments the scale is 1 and the path is empty, which skips loading. If the
        // arguments lack scale_rate, Bundle.getFloat returns 0.
        scaleRate = 1;
        if (getArguments() != null) {
            scaleRate = getArguments().getFloat("scale_rate");
            imagePath = getArguments().getString("path");
        }

        int imageSize = (int) AppLaunchUtils.getScaledDimension(getContext(), scaleRate, R.dimen.image_size_82_5);
        // The error image is sized here, before any stub is inflated.
        View loadingImage = rootView.findViewById(R.id.error_image);
        ViewUtils.setViewSize(loadingImage, imageSize, imageSize);

        if (!TextUtils.isEmpty(imagePath)) {
            loadImage(imagePath);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clearing the references makes later loadImage and updateViewState calls return early,
        // and lets the stubs be inflated again in a new view.
        super.onDestroyView();
        contentView = null;
        loadingView = null;
        messageView = null;
        imageView = null;
        rootView = null;
        retryView = null;
    }

    /**
     * load image.
     *
     * @param imagePath image path.
     */
    public void loadImage(String imagePath) {
        // Nothing changes when the path is empty, the view is gone or the file is missing; the
        // current view state stays as it was.
        if (TextUtils.isEmpty(imagePath) || imageView == null) {
            DraleRiaLog.info(TAG, "empty image path or view is null");
            return;
        }

        File imageFile = new File(imagePath);
        if (!imageFile.exists()) {
            return;
        }
        // The image is loaded and shown only when GalleryManager reports a size for it. That size
        // is the decode target, and fitCenter scales the image within it. Glide.with(this) ties
        // the request to this fragment's lifecycle.
        GalleryManager.getInstance().getImageSize(imagePath).ifPresent(screenSize -> {
            if (getContext() == null) {
                DraleRiaLog.warn(TAG, "getContext is null");
                return;
            }
            Glide.with(this)
                    .load(imageFile)
                    .override(screenSize.x, screenSize.y)
                    .fitCenter()
                    .into(imageView);

            // 102 matches no case, so the default branch shows the image and hides the other
            // views.
            updateViewState(102);
        });
    }

    /**
     * update view state.
     *
     * @param state state
     */
    protected void updateViewState(int state) {
        // Works only between onCreateView and onDestroyView. 105 shows the loading view, 103 the
        // error view, 104 the content container, and any other value the image.
        if (contentView == null || imageView == null) {
            DraleRiaLog.warn(TAG, "view is not init");
            return;
        }
        switch (state) {
            case 105:
                // 显示加载页
                contentView.setVisibility(View.GONE);
                // Stubs that were never inflated have null views, so only the inflated ones are
                // hidden.
                if (retryView != null) {
                    retryView.setVisibility(View.GONE);
                }
                imageView.setVisibility(View.GONE);
                showLoadingView();
                break;
            case 103:
                // 显示错误页
                contentView.setVisibility(View.GONE);
                // The error view is shown first, which may inflate it, and then the image and the
                // loading view are hidden.
                showErrorView();
                imageView.setVisibility(View.GONE);
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                break;
            case 104:
                // 显示内容容器
                contentView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                if (retryView != null) {
                    retryView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                break;
            default:
                // 显示图片
                contentView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                if (retryView != null) {
                    retryView.setVisibility(View.GONE);
                }
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
                break;
        }
    }
}
