/*
 * A row of four quick-control buttons, each addressed by a string position tag that is also stored
 * on the button's clickable view. After inflation, each item gets this layout as its click
 * listener, its tag and an entry in the tag map. Every public setter looks up the item through
 * that map and ignores unknown tags. A click is translated back into its tag, passed to the
 * external listener, and starts that item's loading spinner. Icons come either from a package
 * bitmap keyed by car id or from a URL loaded with Glide.
 */
package com.huawei.draleria.client.view.carcontrol;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.huawei.draleria.R;

import app.util3.DraleRiaLog;

import com.huawei.draleria.common.bitmap.BitmapManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * Action quickly control view
 */
public class ActionLayout extends LinearLayout implements View.OnClickListener {
    private ActionItem firstAction;

    private ActionItem secondAction;

    private ActionItem thirdAction;

    private ActionItem forthAction;

    private ICarControlActionClickListener clickListener;

    /**
     * Maps each position tag to its item; it stays empty until inflation finishes, so setters
     * called earlier fail the tag check and only log.
     */
    private Map<String, ActionItem> actionMap = new HashMap<>(4);

    public ActionLayout(Context context) {
        super(context);
    }

    public ActionLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ActionLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initActionItems() {
        // Each item is found, given this layout as click handler and tagged, so onClick can map
        // the clicked view back to one of these keys.
        firstAction = findViewById(R.id.car_control_action_first);
        firstAction.setClickListener(this);
        firstAction.setActionTag("FIRST_ACTION");
        actionMap.put("FIRST_ACTION", firstAction);

        secondAction = findViewById(R.id.car_control_action_second);
        secondAction.setClickListener(this);
        secondAction.setActionTag("SECOND_ACTION");
        actionMap.put("SECOND_ACTION", secondAction);

        thirdAction = findViewById(R.id.car_control_action_third);
        thirdAction.setClickListener(this);
        thirdAction.setActionTag("THIRD_ACTION");
        actionMap.put("THIRD_ACTION", thirdAction);

        forthAction = findViewById(R.id.car_control_action_forth);
        forthAction.setClickListener(this);
        forthAction.setActionTag("FORTH_ACTION");
        actionMap.put("FORTH_ACTION", forthAction);
    }

    /**
     * load local action icon.
     *
     * @param actionTag action position tag.
     * @param iconId icon id.
     * @param key car id.
     */
    public void setActionIcon2(String actionTag, int iconId, String key) {
        // An unknown tag or an empty key is logged and skipped; when the package has no bitmap for
        // the id, the current icon is kept.
        if (!actionMap.keySet().contains(actionTag) || TextUtils.isEmpty(key)) {
            DraleRiaLog.warn("CarControlActionLayout ", "Icon tag invalid.");
            return;
        }
        Optional<Bitmap> resBitmap = BitmapManager.getInstance().getBitmapFromPackage(key, iconId);
        if (resBitmap.isPresent()) {
            actionMap.get(actionTag).setActionIcon(resBitmap.get());
        }
    }

    /**
     * load action icon.
     *
     * @param actionTag action position tag.
     * @param iconUrl icon url.
     */
    public void loadActionIconFromUrl(String actionTag, String iconUrl) {
        if (!actionMap.keySet().contains(actionTag) || TextUtils.isEmpty(iconUrl)) {
            DraleRiaLog.warn("CarControlActionLayout ", "Icon tag or url invalid.");
            return;
        }
        ImageView imageView = actionMap.get(actionTag).getActionIcon();
        if (imageView == null) {
            return;
        }

        // Glide loads the URL asynchronously into the item's icon view, so the icon changes after
        // this method returns.
        Glide.with(this)
            .load(iconUrl)
            .into(imageView);
    }

    /**
     * highlight the button when clicking.
     *
     * @param actionTag action position tag.
     * @param highlight activity status.
     */
    public void setActionHighlight2(String actionTag, boolean highlight) {
        if (!actionMap.keySet().contains(actionTag)) {
            DraleRiaLog.warn("CarControlActionLayout ", "Highlight tag invalid.");
            return;
        }
        // Also stops the item's loading spinner, because the item clears its progress animation
        // when the highlight changes.
        actionMap.get(actionTag).setActionHighlight(highlight);
    }

    public void setActionTitle(String actionTag, String title) {
        if (!actionMap.keySet().contains(actionTag) || TextUtils.isEmpty(title)) {
            DraleRiaLog.warn("CarControlActionLayout ", "Action title invalid.");
            return;
        }
        ActionItem item = actionMap.get(actionTag);
        item.setActionTitle(title);
        // Setting a title is the only path here that shows a single item again, for example after
        // setAllVisibility(false) has hidden them all.
        if (item.getVisibility() != VISIBLE) {
            item.setVisibility(VISIBLE);
        }
    }

    /**
     * set visibility of all buttons.
     *
     * @param visibility button status.
     */
    public void setAllVisibility(boolean visibility) {
        for (Map.Entry<String, ActionItem> entry : actionMap.entrySet()) {
            ActionItem item = entry.getValue();
            // GONE rather than INVISIBLE, so hidden items take no space in the row.
            item.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Views without a String tag, or with a tag outside the map, are ignored.
        if (view == null || !(view.getTag() instanceof String)) {
            return;
        }
        String tag = (String) view.getTag();
        if (!actionMap.keySet().contains(tag)) {
            return;
        }
        // With no listener set, the click has no effect at all, and no spinner starts either; with
        // one, the listener runs before the spinner starts.
        if (clickListener != null) {
            clickListener.performClick(tag);
            actionMap.get(tag).startLoading();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initActionItems();
    }

    public void setActionClickListener(ICarControlActionClickListener onClickListener) {
        clickListener = onClickListener;
    }

    public interface ICarControlActionClickListener {
        /**
         * button clickListener.
         *
         * @param action action position.
         */
        void performClick(String action);
    }
}
