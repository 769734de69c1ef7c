/*
 * Builds the view tree for a file-share dialog from one inflated layout and lets callers fill it
 * in through a chained binder. The constructor inflates the layout and looks up the title,
 * preview, content, progress and button views into fields. It also makes this builder the click
 * handler of the three buttons and sizes the preview container for the device kind. Callers then
 * get a DialogContentBinder from createDialogContent, and its show and hide calls write straight
 * into those shared fields. Button clicks are routed by view id to the DialogClickListener given
 * at construction.
 */
package com.huawei.draleria.mdmp.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.huawei.draleria.R;
import app.util3.DraleRiaLog;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.mdmp.fileshare.FileShareManager;
import com.huawei.uikit.phone.hwbutton.widget.HwButton;

import display.DisplayInfo;
import com.huawei.hicar.common.CommonUtil;

public class FileShareDialogViewBuilder implements View.OnClickListener {
    private static final String TAG = "FileShareDialogViewBuilder ";

    /**
     * Extra tag text logged with the creation message in the constructor.
     */
    private static final String CONNECT = "-connect:";

    /**
     * Preview container height in dp when the builder is made for a sub device.
     * adjustContainerHeight converts it with CommonUtil.dpToPx.
     */
    private static final float SUB_DIALOG_PREVIEW_IMAGE_HEIGHT = 100.0F;

    /**
     * Preview container height in dp for every other device.
     */
    private static final float DIALOG_PREVIEW_IMAGE_HEIGHT = 191.0F;

    private Context context;

    private View rootView;

    private LinearLayout titleLayout;

    private LinearLayout previewContainer;

    private ImageView previewImage;

    private TextView titleText;

    private LinearLayout contentLayout;

    private TextView messageText;

    private TextView subtitleText;

    private TextView hintText;

    private ProgressBar progressBar;

    private LinearLayout buttonLayout;

    private HwButton positiveButton;

    private HwButton neutralButton;

    private HwButton negativeButton;

    private ImageView headerImage;

    private Resources resources;

    private float displayScale;

    private DialogClickListener clickListener;

    /**
     * Holds only the most recent binder, because each createDialogContent call replaces it.
     */
    private DialogContentBinder dialogContent;

    /**
     * Chooses between the two preview heights in adjustContainerHeight.
     */
    private boolean isSubDevice;

    /**
     * Inner, not static, so its methods can change the builder's view fields directly. Each method
     * returns this so calls can be chained, and setups from different binders add up on the same
     * views.
     */
    class DialogContentBinder {
        private Context context;
        private DeviceInfo deviceInfo;

        DialogContentBinder(Context context, DeviceInfo info) {
            this.deviceInfo = info;
            this.context = context;
        }

        View getRootView() {
            return rootView;
        }

        DialogContentBinder showHeaderImage() {
            // In compact mode the header image keeps whatever visibility the layout gave it.
            if (DisplayInfo.isCompactMode()) {
                return this;
            }
            headerImage.setVisibility(View.VISIBLE);
            return this;
        }

        DialogContentBinder showNeutralButton(int res) {
            // The button row is shown too, since a visible button inside a hidden row would not
            // appear.
            buttonLayout.setVisibility(View.VISIBLE);
            neutralButton.setVisibility(View.VISIBLE);
            neutralButton.setText(res);
            return this;
        }

        DialogContentBinder showPreviewContainer() {
            previewContainer.setVisibility(View.VISIBLE);
            previewImage.setVisibility(View.VISIBLE);
            // The image is chosen by showPreviewImage: the shared preview bitmap if there is one,
            // otherwise the default icon.
            return showPreviewImage();
        }

        DialogContentBinder showNegativeButton(int res) {
            buttonLayout.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(res);
            return this;
        }

        DialogContentBinder showPreviewImage() {
            // A null bitmap from FileShareManager falls back to the ic_car drawable instead of
            // leaving the image empty.
            Bitmap bitmap = FileShareManager.getInstance().getPreviewBitmap();
            if (bitmap == null) {
                DraleRiaLog.debug(TAG, " show default picture");
                previewImage.setImageResource(R.drawable.ic_car);
                return this;
            }
            DraleRiaLog.debug(TAG, " show preview picture");
            previewImage.setImageBitmap(bitmap);
            return this;
        }

        /**
         * Audio variant: a fixed 56 dp square icon, with the container set to full width and
         * wrap-content height. This replaces the fixed height set by adjustContainerHeight.
         */
        DialogContentBinder adjustPreviewLayout() {
            ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
            int size = CommonUtil.dpToPx(context, 56f);
            layoutParams.width = size;
            layoutParams.height = size;
            previewImage.setLayoutParams(layoutParams);
            previewImage.setImageResource(R.drawable.ic_preview_audio);
            previewImage.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams containerParams = previewContainer.getLayoutParams();
            // Width and height are only rewritten when the container sits in a LinearLayout;
            // otherwise only its visibility changes.
            if (containerParams instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) containerParams;
                linearParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                linearParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                previewContainer.setLayoutParams(linearParams);
            }
            previewContainer.setVisibility(View.VISIBLE);
            return this;
        }

        DialogContentBinder showPositiveButton(int res) {
            buttonLayout.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(res);
            return this;
        }

        DialogContentBinder showTitle(String title) {
            // A null title hides only the text and leaves titleLayout as it was. An empty string
            // still shows the row, with no text in it.
            if (title == null) {
                titleText.setVisibility(View.GONE);
                return this;
            }
            titleLayout.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(title);
            return this;
        }

        DialogContentBinder hideTitle() {
            // Hides the whole row, title text included, whatever showTitle set before.
            titleLayout.setVisibility(View.GONE);
            return this;
        }

        /**
         * Also shows the progress bar and the subtitle with its percentage, which the activity
         * fills as the transfer goes on.
         */
        DialogContentBinder showMessage(CharSequence message) {
            // Unlike showHint, this leaves hintText as it is. The subtitle is made visible here
            // but gets its text elsewhere.
            contentLayout.setVisibility(View.VISIBLE);
            messageText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            subtitleText.setVisibility(View.VISIBLE);
            messageText.setText(message);
            return this;
        }

        /**
         * Takes a string resource id, while showHintText takes ready-made text. Both reveal
         * contentLayout first.
         */
        DialogContentBinder showHint(int hint) {
            contentLayout.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(hint);
            return this;
        }

        DialogContentBinder showHintText(CharSequence hint) {
            contentLayout.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            hintText.setText(hint);
            return this;
        }
    }

    public interface DialogClickListener {
        void onPositiveButtonClick();

        void onNeutralButtonClick();

        void onNegativeButtonClick();
    }

    /**
     * Every binder method uses the view fields, so initViews has to finish here before any binder
     * is created. The listener is marked non-null, yet onClick still checks it before each call.
     */
    FileShareDialogViewBuilder(Context context, @NonNull DialogClickListener clickListener, boolean isSubDevice) {
        this.context = context;
        this.clickListener = clickListener;
        this.isSubDevice = isSubDevice;
        initViews();
        DraleRiaLog.infoConcat(TAG, CONNECT, "begin to create DialogView");
    }

    /**
     * Leaves the height as the layout set it when the container's params are not LinearLayout
     * params. Otherwise it sets 100 dp for a sub device and 191 dp for any other.
     */
    private void adjustContainerHeight() {
        LinearLayout.LayoutParams params;
        ViewGroup.LayoutParams layoutParams = previewContainer.getLayoutParams();
        if (!(layoutParams instanceof LinearLayout.LayoutParams)) {
            return;
        }
        params = (LinearLayout.LayoutParams) layoutParams;
        if (isSubDevice) {
            params.height = CommonUtil.dpToPx(context, SUB_DIALOG_PREVIEW_IMAGE_HEIGHT);
        } else {
            params.height = CommonUtil.dpToPx(context, DIALOG_PREVIEW_IMAGE_HEIGHT);
        }
        previewContainer.setLayoutParams(params);
    }

    private void inflateRootView() {
        // With no parent, the inflated root is not attached anywhere here. The caller gets it
        // through getRootView and places it itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_base_layout, null);
    }

    private void initViews() {
        // Order matters: the root must exist before any findViewById, and resources before the
        // radius lookup. adjustContainerHeight runs last because it needs previewContainer.
        inflateRootView();
        resources = context.getResources();
        displayScale = DisplayInfo.getDisplayScale();

        titleLayout = rootView.findViewById(R.id.title_layout);
        previewContainer = rootView.findViewById(R.id.preview_container);
        previewImage = rootView.findViewById(R.id.preview_image);
        // The radius is a dimension resource already converted to pixels, and it is applied to the
        // preview image's corners.
        int radius = resources.getDimensionPixelSize(R.dimen.preview_picture_radius);
        CommonUtil.setRoundCorner(previewImage, radius);
        titleText = rootView.findViewById(R.id.title);
        contentLayout = rootView.findViewById(R.id.content_layout);
        hintText = rootView.findViewById(R.id.hint_2);
        messageText = rootView.findViewById(R.id.message);
        subtitleText = rootView.findViewById(R.id.progress_text);
        progressBar = rootView.findViewById(R.id.progress_bar);
        buttonLayout = rootView.findViewById(R.id.button_layout);
        positiveButton = rootView.findViewById(R.id.button_positive);
        neutralButton = rootView.findViewById(R.id.button_neutral);
        negativeButton = rootView.findViewById(R.id.button_negative);
        headerImage = rootView.findViewById(R.id.draleria_head_view);

        // All three buttons share this one listener, and onClick tells them apart by view id.
        positiveButton.setOnClickListener(this);
        neutralButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        adjustContainerHeight();
    }

    @Override
    public void onClick(View view) {
        // A null view is ignored, as are ids other than the three buttons. Each button is
        // forwarded only when a listener is set.
        if (view == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.button_positive:
                DraleRiaLog.debug(TAG, "user click file share dialog right button");
                if (clickListener != null) {
                    clickListener.onPositiveButtonClick();
                }
                break;
            case R.id.button_neutral:
                DraleRiaLog.debug(TAG, "user click file share dialog center button");
                if (clickListener != null) {
                    clickListener.onNeutralButtonClick();
                }
                break;
            case R.id.button_negative:
                DraleRiaLog.debug(TAG, "user click file share dialog left button");
                if (clickListener != null) {
                    clickListener.onNegativeButtonClick();
                }
                break;
            default:
                break;
        }
    }

    public DialogContentBinder createDialogContent(DeviceInfo deviceInfo) {
        // Every call makes a fresh binder over the same views. Visibility set through an earlier
        // binder stays in place, because the show methods set visibility but never hide anything
        // again.
        dialogContent = new DialogContentBinder(context, deviceInfo);
        return dialogContent;
    }
}
