/*
 * Builds a selectable settings tile: an image inside a clickable frame, a check box, a label and a
 * subscript label. The two five-argument constructors inflate show_setting_item, store the image
 * and text resource ids and the view type, then wire the children in initViews. The view type
 * picks the layout: type 0 stretches the frame and image across the width and autosizes a two-line
 * label, while every other type gets a square image. Clicks on the frame, check box or label reach
 * SettingItemClickListener with the int tag for type 0 and the String tag otherwise. setSelected
 * and updateTheme both pick the checked or normal foreground for the frame.
 */
package com.huawei.draleria.settings.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.deviceai.R;
import com.huawei.uikit.car.hwcheckbox.widget.HwCheckBox;
import com.huawei.uikit.car.hwimageview.widget.HwImageView;
import com.huawei.uikit.car.hwtextview.widget.HwTextView;

import java.util.Optional;

public class SettingItemView extends LinearLayout implements View.OnClickListener {
    /**
     * Stays -1 until initViews replaces the check box's layout id with a generated one.
     */
    private int checkBoxId = -1;

    private int imageResId = -1;

    private HwImageView imageView;

    private FrameLayout flContainer;

    /**
     * Only the int-tag constructor sets this, so tiles built with a String tag report -1.
     */
    private int intTag = -1;

    private SettingItemClickListener listener;

    private HwCheckBox checkBox;

    private HwTextView settingText;

    private HwTextView subscriptText;

    private int settingTextResId = -1;

    /**
     * -1 until a constructor or setViewType sets it; any value other than 0 gets the non-photo
     * styling.
     */
    private int viewType = -1;

    /**
     * Only the String-tag constructor sets this, so int-tagged tiles report an empty string.
     */
    private String tag = "";

    public SettingItemView(Context context) {
        // The one- to three-argument constructors do not inflate the layout, so every child field
        // stays null and the null-guarded setters return without effect.
        this(context, null);
    }

    private void initViews() {
        flContainer = findViewById(R.id.preview_parent_container);
        imageView = findViewById(R.id.preview_imageview);
        checkBox = findViewById(R.id.check_box);
        // A generated id is unique to this instance, so onClick can tell this check box apart from
        // the check boxes of other tiles that share the same layout id.
        checkBoxId = generateViewId();
        checkBox.setId(checkBoxId);
        settingText = findViewById(R.id.preview_setting_text);
        subscriptText = findViewById(R.id.preview_setting_subscript_text);
        imageView.setImageDrawable(getContext().getDrawable(imageResId));
        settingText.setText(settingTextResId == -1 ? "" : CarApplication.getAppContext().
                getString(settingTextResId));
        flContainer.setOnClickListener(this);
        checkBox.setOnClickListener(this);
        // Runs last because applyViewType needs the image, frame and label found above; calling
        // setViewType earlier only stores the type.
        setViewType(viewType);
    }

    private void applyViewType(int type) {
        if (imageView == null || flContainer == null || settingText == null) {
            return;
        }
        // view type 0 is the photo preview style
        if (type == 0) {
            ViewGroup.LayoutParams layoutParams = flContainer.getLayoutParams();
            layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            flContainer.setLayoutParams(layoutParams);
            configureSettingText();
        } else {
            // Non-photo tiles also make the label clickable, so tapping the text selects the tile.
            settingText.setOnClickListener(this);
            imageView.setBackground(getContext().getDrawable(R.drawable.setting_icon_divider_bg));
        }

        // Size and margins are applied only when the image sits directly in a FrameLayout;
        // otherwise the layout's own values stay.
        if (imageView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams imageViewParams = (FrameLayout.LayoutParams)
                    imageView.getLayoutParams();
            imageViewParams.width = setViewWidth(type);
            imageViewParams.height = setViewHeight(type);
            int margin = getContext().getResources().getDimensionPixelSize(
                    R.dimen.item_space_xs);
            // The same item_space_xs margin is used on all four sides.
            imageViewParams.setMargins(margin, margin, margin, margin);
            imageView.setLayoutParams(imageViewParams);
        }
    }

    private void configureSettingText() {
        // Autosizing shrinks the text in uniform px steps between the caption size and the body2
        // size, within at most two lines.
        settingText.setMaxLines(2);
        int maxSize = getContext().getResources().getDimensionPixelSize(
                R.dimen.emui_text_size_body2);
        int minSize = getContext().getResources().getDimensionPixelSize(
                R.dimen.emui_text_size_caption);
        int stepSize = getContext().getResources().getDimensionPixelSize(
                R.dimen.emui_text_size_sub_head2);
        settingText.setAutoSizeTextTypeUniformWithConfiguration(
                minSize, maxSize, stepSize, TypedValue.COMPLEX_UNIT_PX);
    }

    public interface SettingItemClickListener {
        /**
         * Both methods default to empty bodies, so an implementer overrides only the variant
         * matching the view types it uses.
         */
        default void onItemClick(String tag) {
        }

        default void onItemClick(int index) {
        }
    }

    public SettingItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Re-resolves the text colour, image and frame foreground from the given context so the tile
     * follows a theme change. Returns early on a null context. The foreground is chosen from the
     * check box's current state and the view type.
     */
    public void updateTheme(Context context) {
        if (context == null) {
            return;
        }
        settingText.setTextColor(context.getColor(R.color.emui_color_text_primary));
        // Also picks up an id stored through setImageResId, which is otherwise shown only here.
        imageView.setImageDrawable(context.getDrawable(imageResId));
        if (checkBox == null || flContainer == null) {
            return;
        }
        int resId;
        if (checkBox.isChecked()) {
            resId = viewType == 0
                    ? R.drawable.setting_whole_check : R.drawable.setting_part_check;
        } else {
            resId = viewType == 0
                    ? R.drawable.setting_whole_normal : R.drawable.setting_part_normal;
        }
        Drawable background = context.getDrawable(resId);
        flContainer.setForeground(background);
    }

    public SettingItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingItemView(Context context, int imageResId, int settingTextResId, int viewType,
                           String tag) {
        // Order matters: initialCommon inflates the children and stores the ids before initViews
        // looks them up and reads imageResId, settingTextResId and viewType.
        this(context, null);
        initialCommon(context, imageResId, settingTextResId, viewType);
        this.tag = tag;
        initViews();
    }

    public SettingItemView(Context context, int imageResId, int settingTextResId, int viewType,
                           int tag) {
        this(context, null);
        initialCommon(context, imageResId, settingTextResId, viewType);
        this.intTag = tag;
        initViews();
    }

    private void initialCommon(Context context, int imageResId, int settingTextResId,
                               int viewType) {
        // Inflates into this view, which becomes the parent of the layout's children.
        LayoutInflater.from(context).inflate(R.layout.show_setting_item, this);
        this.imageResId = imageResId;
        this.settingTextResId = settingTextResId;
        this.viewType = viewType;
    }

    public int getCheckBoxId() {
        return checkBoxId;
    }

    @Override
    public void setContentDescription(CharSequence contentDescription) {
        if (flContainer == null) {
            return;
        }
        flContainer.setContentDescription(contentDescription);
    }

    public int getIntTag() {
        return intTag;
    }

    @Override
    public String getTag() {
        return tag;
    }

    public Optional<HwCheckBox> getCheckBox() {
        return Optional.ofNullable(checkBox);
    }

    @Override
    public void setSelected(boolean select) {
        if (checkBox == null || flContainer == null) {
            return;
        }

        int resId;
        if (select) {
            resId = viewType == 0
                    ? R.drawable.setting_whole_check : R.drawable.setting_part_check;
        } else {
            resId = viewType == 0
                    ? R.drawable.setting_whole_normal : R.drawable.setting_part_normal;
        }
        Drawable background = getContext().getDrawable(resId);
        flContainer.setForeground(background);
        checkBox.setChecked(select);
    }

    public void setClickListener(SettingItemClickListener listener) {
        this.listener = listener;
    }

    public void setSettingText(String settingText) {
        if (this.settingText == null) {
            return;
        }
        this.settingText.setText(settingText);
    }

    public void setSubscriptText(String text) {
        if (this.subscriptText == null) {
            return;
        }
        this.subscriptText.setText(text);
    }

    public void setSubscriptTextVisibility(int visibility) {
        if (this.subscriptText == null) {
            return;
        }
        this.subscriptText.setVisibility(visibility);
    }

    /**
     * Only stores the id; the image is not redrawn until updateTheme runs.
     */
    public void setImageResId(int imageResId) {
        this.imageResId = imageResId;
    }

    public void setTextVisibility(int visibility) {
        if (settingText == null) {
            return;
        }
        settingText.setVisibility(visibility);
    }

    /**
     * Can be called again after construction to restyle the tile, since applyViewType reapplies
     * sizes and margins.
     */
    public void setViewType(int viewType) {
        this.viewType = viewType;
        applyViewType(viewType);
    }

    /**
     * Type 0 fills the width, type 2 uses emui_dimens_max_xl and any other type uses
     * emui_dimens_max_large.
     */
    private int setViewWidth(int viewType) {
        int size;
        if (viewType == 0) {
            size = LinearLayout.LayoutParams.MATCH_PARENT;
        } else if (viewType == 2) {
            size = getContext().getResources().getDimensionPixelSize(R.dimen.emui_dimens_max_xl);
        } else {
            size = getContext().getResources().getDimensionPixelSize(R.dimen.emui_dimens_max_large);
        }
        return size;
    }

    /**
     * Pairs with setViewWidth: type 0 wraps its content height, and other types use the same
     * dimension as their width, giving a square image.
     */
    private int setViewHeight(int viewType) {
        int size;
        if (viewType == 0) {
            size = LinearLayout.LayoutParams.WRAP_CONTENT;
        } else if (viewType == 2) {
            size = getContext().getResources().getDimensionPixelSize(R.dimen.emui_dimens_max_xl);
        } else {
            size = getContext().getResources().getDimensionPixelSize(R.dimen.emui_dimens_max_large);
        }
        return size;
    }

    @Override
    public void onClick(View view) {
        if (view == null || listener == null) {
            return;
        }

        int id = view.getId();
        if (id == R.id.preview_parent_container || id == checkBoxId
                || id == R.id.preview_setting_text) {
            if (viewType == 0) {
                listener.onItemClick(intTag);
            } else {
                listener.onItemClick(tag);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is dropped on detach, so a tile that is attached again must have
        // setClickListener called again before clicks are reported.
        listener = null;
    }
}
