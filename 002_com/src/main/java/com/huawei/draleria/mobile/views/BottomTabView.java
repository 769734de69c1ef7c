/*
 * Lays out a horizontal row of tabs built from a menu resource, next to any other child views, and
 * tracks which tab is selected. The constructor reads the selected and unselected tint colors and
 * the menu id from attributes. It inflates the menu into a framework MenuBuilder created by
 * reflection and adds one BottomTabItemView per menu item. Each measure pass sorts the children
 * again into tabs and other views, renumbers the tabs, and shares the width left over by the other
 * views equally among the tabs. A click selects or reselects a tab and notifies the
 * BottomTabListener. At large font scales a long press opens a preview dialog; dragging over the
 * tab rectangles cached by cacheItemRects changes the preview, and release selects it.
 */
package com.huawei.draleria.mobile.views;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;

import com.huawei.draleria.R;
import com.huawei.uikit.hwimageview.widget.HwImageView;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import app.font.FontScaleUtils;

import app.util3.DraleRiaLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import com.huawei.hicar.common.CommonUtil;

/**
 * 自定义底部视图
 *
 */
public class BottomTabView extends LinearLayout implements View.OnClickListener, View.OnLongClickListener {
    private static final String TAG = "BottomTabView";

    // 选中的item位置
    private int selectedIndex = -1;

    // tab项视图列表
    private ArrayList<BottomTabItemView> items = new ArrayList<>();

    // 非tab项的其它视图列表
    private ArrayList<View> otherViews = new ArrayList<>();

    /**
     * 接口监听
     */
    private BottomTabListener dialogListener;

    // item rect
    private HashMap<Integer, Rect> itemRects = new HashMap<>(2);

    // 长按预览
    private boolean longPressing = false;

    /**
     * Tab index (position among tabs, not among all children) shown in the preview dialog; on
     * release during a long press it becomes the selection.
     */
    private int previewIndex = -1;

    /**
     * Built lazily by showDialog and set back to null by dismissDialog, so each long press builds
     * a new dialog; the container, icon and text views below belong to it.
     */
    private Dialog dialog;

    private LinearLayout dialogContainer;

    private ImageView dialogIcon;

    private TextView dialogText;

    public BottomTabView(Context context) {
        this(context, null);
    }

    public BottomTabView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The Menu comes from the framework's hidden MenuBuilder class, created by reflection. If that
     * fails, menu stays null and addMenuItems adds no tabs. A menu attribute of 0 means no menu
     * resource is inflated. Colors default to tab_white for unselected and tab_blue for selected.
     */
    public BottomTabView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        Menu menu = null;
        try {
            Class cls = Class.forName("com.android.internal.view.menu.MenuBuilder");
            Constructor declaredConstructor = cls.getConstructor(Context.class);
            Object instance = declaredConstructor.newInstance(context);
            if (instance instanceof Menu) {
                menu = (Menu) instance;
            }
        } catch (ClassNotFoundException | InvocationTargetException | InstantiationException
                | IllegalAccessException | NoSuchMethodException exception) {
            DraleRiaLog.error(TAG, "BottomTabView: MenuBuilder init failed");
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomTabView, defStyleAttr,
                defStyleRes);
        int unselected = typedArray.getColor(R.styleable.BottomTabView_itemIconTintUnselected,
                getResources().getColor(R.color.tab_white));
        int selected = typedArray.getColor(R.styleable.BottomTabView_itemIconTintSelected,
                getResources().getColor(R.color.tab_blue));
        int menuId = typedArray.getResourceId(R.styleable.BottomTabView_menu, 0);
        // Must follow the last attribute read, because a recycled TypedArray may not be used
        // again.
        typedArray.recycle();
        setBackgroundColor(getResources().getColor(R.color.bottom_bg));
        MenuInflater menuInflater = new MenuInflater(context);
        if (menuId > 0) {
            menuInflater.inflate(menuId, menu);
        }
        addMenuItems(menu, selected, unselected);
    }

    /**
     * Children are sorted again after every measure, so views added from XML or code are counted.
     * Example: a measured width of 1080, padding of 24 on each side, other views 120 wide and 3
     * tabs give (1080-24-24-120)/3 = 304 per tab; integer division drops any remainder. Layout
     * params are edited in place, with no new layout request.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 重置
        collectChildren();
        if (items.size() == 0) {
            // 无tab项
            return;
        }
        // 除了tab项外的其它视图的宽度之和
        final int otherWidth = otherViews.stream().mapToInt(View::getMeasuredWidth).sum();
        // 每个tab项的期望宽度
        final int itemWidth = (getMeasuredWidth() - getPaddingStart()
                - getPaddingEnd() - otherWidth) / items.size();
        // Every tab and other child takes the row's measured height.
        final int actualHeight = getMeasuredHeight();
        items.forEach(tab -> setItemLayoutParams(itemWidth, actualHeight, tab));
        otherViews.forEach(view -> setViewHeight(actualHeight, view));
    }

    /**
     * key is a child position taken from itemRects, not a tab index. The preview shows the tab's
     * default icon, which is set only at font scale 1.75 or above, the same scale that enables
     * long press. previewIndex takes the tab's own index.
     */
    private void updatePreview(Integer key) {
        View view = getChildAt(key);
        if (view instanceof BottomTabItemView) {
            BottomTabItemView item = (BottomTabItemView) view;
            dialogIcon.setImageDrawable(item.getDefaultIcon());
            dialogText.setText(BottomTabItemView.getTitleView(item).getText());
            previewIndex = item.getIndex();
        }
    }

    /**
     * Long press is registered only at font scale 1.75 or above, so the preview dialog can open
     * only then; the tab's index is assigned later by updateItemIndexes.
     */
    private void addItem(MenuItem menuItem, int selected, int unselected) {
        final BottomTabItemView item = new BottomTabItemView(getContext(), menuItem,
                selected, unselected);
        item.setClickable(true);
        item.setOnClickListener(this);
        float fontScale = FontScaleUtils.getFontScale();
        if (fontScale >= 1.75f) {
            item.setOnLongClickListener(this);
        }
        addView(item);
        items.add(item);
    }

    /**
     * A null menu adds nothing; tab indexes follow menu order.
     */
    private void addMenuItems(Menu menu, int selected, int unselected) {
        if (menu == null) {
            return;
        }
        for (int index = 0; index < menu.size(); index++) {
            addItem(menu.getItem(index), selected, unselected);
        }
        updateItemIndexes();
    }

    /**
     * Clearing longPressing ends the drag preview, so a later ACTION_UP won't change the
     * selection; dropping the reference makes showDialog build a fresh dialog.
     */
    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            longPressing = false;
            dialog = null;
        }
    }

    /**
     * Writes into the child's existing params, which addView supplies.
     */
    private static void setViewHeight(int height, View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = height;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the rects lets cacheItemRects measure them again after the next attach and
        // layout; the dialog is dismissed together with the view.
        if (itemRects != null) {
            itemRects.clear();
        }
        dismissDialog();
    }

    /**
     * Only watches events: the result comes from the superclass, so this does not take the gesture
     * from the tabs. getAction() keeps pointer index bits, so secondary-pointer events fall to
     * default.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (longPressing) {
                    // Release during a long press commits the previewed tab and always reports
                    // onItemSelected, even for the tab already selected, unlike onClick.
                    selectedIndex = previewIndex;
                    setItemSelected(selectedIndex);
                    if (dialogListener != null) {
                        dialogListener.onItemSelected(selectedIndex);
                    }
                    dismissDialog();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Event coordinates are relative to this view, the same frame as the hit rects
                // from getHitRect, so they compare directly; with no cached rects the preview
                // never changes.
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (dialog != null && longPressing) {
                    for (Map.Entry<Integer, Rect> entry : itemRects.entrySet()) {
                        if (entry.getValue().contains(x, y)) {
                            updatePreview(entry.getKey());
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dismissDialog();
                break;
            case MotionEvent.ACTION_DOWN:
                // fall through
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * Tabs are centred vertically when they hold LinearLayout params; width and height are written
     * in place.
     */
    private static void setItemLayoutParams(int width, int height, BottomTabItemView view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_VERTICAL;
        }
        params.width = width;
        params.height = height;
    }

    /**
     * An existing dialog is only shown again; otherwise one is built from layout_bottom_tab_dialog
     * with sizes chosen by font scale. Example: a scale of 2.5 uses the _three dimensions, exactly
     * 2.0 uses h_two with text_two, and anything lower uses h_two with the base text size.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new Dialog(getContext());
            View dialogView = View.inflate(getContext(), R.layout.layout_bottom_tab_dialog, null);
            if (dialogView instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) dialogView;
                dialogContainer = layout.findViewById(R.id.ll_container);
                dialogIcon = layout.findViewById(R.id.iv_icon);
                dialogText = layout.findViewById(R.id.tv_text);
                Window window = dialog.getWindow();
                if (window == null) {
                    return;
                }
                int height;
                int width;
                float fontScale = FontScaleUtils.getFontScale();
                if (fontScale > 2.0f) {
                    height = getResources().getDimensionPixelOffset(R.dimen.bottom_tab_dialog_h_three);
                    width = getResources().getDimensionPixelSize(R.dimen.bottom_tab_dialog_text_three);
                } else if (fontScale == 2.0f) {
                    height = getResources().getDimensionPixelOffset(R.dimen.bottom_tab_dialog_h_two);
                    width = getResources().getDimensionPixelSize(R.dimen.bottom_tab_dialog_text_two);
                } else {
                    height = getResources().getDimensionPixelOffset(R.dimen.bottom_tab_dialog_h_two);
                    width = getResources().getDimensionPixelSize(R.dimen.bottom_tab_dialog_text);
                }
                // The container is made square by giving it height for both sides; width is really
                // the preview text size in pixels.
                dialogContainer.getLayoutParams().height = height;
                dialogContainer.getLayoutParams().width = height;
                dialogText.setTextSize(TypedValue.COMPLEX_UNIT_PX, width);
                window.setGravity(Gravity.CENTER);
                // No dimming and a transparent background leave only the preview content visible
                // over the screen.
                window.setDimAmount(0);
                // requestWindowFeature has to run before setContentView, or the platform throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL);
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(layout);
            }
        }
        dialog.show();
    }

    /**
     * Indexes count tabs only, so other children placed between tabs don't shift them.
     */
    private void updateItemIndexes() {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setIndex(i);
        }
    }

    private void collectChildren() {
        items.clear();
        otherViews.clear();
        for (int i = 0; i < getChildCount(); ++i) {
            final View child = getChildAt(i);
            if (child instanceof BottomTabItemView) {
                items.add((BottomTabItemView) child);
            } else {
                otherViews.add(child);
            }
        }
        updateItemIndexes();
    }

    /**
     * Indexes outside 0 to count-1, including -1, are ignored, and the listener is not notified
     * here. Example: with 3 tabs, 2 is accepted and 3 is ignored.
     */
    public void setItemSelected(int selectedIndex) {
        if (selectedIndex > items.size() - 1 || selectedIndex < 0) {
            return;
        }
        this.selectedIndex = selectedIndex;
        items.forEach(tab -> updateSelectedState(selectedIndex, tab));
    }

    /**
     * Exactly the tab whose index matches ends up selected; every other tab is cleared.
     */
    private static void updateSelectedState(int selectedIndex, BottomTabItemView tab) {
        if (tab.getIndex() == selectedIndex) {
            tab.setSelected(true);
        } else {
            tab.setSelected(false);
        }
    }

    public void setOnBottomTabListener(BottomTabListener listener) {
        dialogListener = listener;
    }

    /**
     * 缓存各tab项的点击区域
     */
    public void cacheItemRects() {
        DraleRiaLog.debug(TAG, "mItemRectMap:" + itemRects);
        // Rects are measured only once; later calls return early until onDetachedFromWindow clears
        // them. Keys are child positions, and hit rects reflect the current layout, so a call
        // before layout caches empty rects.
        if (itemRects.size() != 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); ++i) {
            if (getChildAt(i) instanceof BottomTabItemView) {
                Rect rect = new Rect();
                getChildAt(i).getHitRect(rect);
                itemRects.put(i, rect);
            }
        }
    }

    /**
     * Tapping the selected tab only reports onItemReselected; any other tab becomes selected, and
     * onItemSelected gets its tab index.
     */
    @Override
    public void onClick(View view) {
        if (view instanceof BottomTabItemView) {
            BottomTabItemView item = (BottomTabItemView) view;
            if (item.getIndex() == selectedIndex) {
                if (dialogListener != null) {
                    dialogListener.onItemReselected(selectedIndex);
                }
                return;
            }
            selectedIndex = item.getIndex();
            setItemSelected(item.getIndex());
            if (dialogListener != null) {
                dialogListener.onItemSelected(selectedIndex);
            }
        }
    }

    /**
     * Starts the preview at the pressed tab and returns false, so the long click is reported as
     * not consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        DraleRiaLog.debug(TAG, "onLongClick,view:" + view);
        if (view instanceof BottomTabItemView) {
            final int index = ((BottomTabItemView) view).getIndex();
            previewIndex = index;
            longPressing = true;
            showDialog();
            DraleRiaLog.debug(TAG, "onLongClick,index:" + index);
            return false;
        }
        return false;
    }

    /**
     * One tab built from a menu item, whose icon and title share a color list that gives the
     * selected color in the selected state and the unselected color otherwise.
     */
    public static class BottomTabItemView extends RelativeLayout {
        private int index;

        private HwTextView titleView;

        private HwImageView iconView;

        private Drawable defaultIcon;

        BottomTabItemView(Context context, MenuItem item, int selected, int unselected) {
            super(context);
            inflate(context, R.layout.layout_bottom_tab_item, this);
            titleView = findViewById(R.id.bottom_tab_item_text);
            iconView = findViewById(R.id.bottom_tab_item_icon);
            float fontScale = FontScaleUtils.getFontScale();
            // defaultIcon is read only by the preview dialog and is set only at font scale 1.75 or
            // above. The tip_move and tip_drive titles get their own drawables tinted with the
            // theme's colorPrimaryDark; other items keep the menu icon.
            if (fontScale >= 1.75f) {
                defaultIcon = item.getIcon();
                if (TextUtils.equals(getResources().getString(R.string.tip_move), item.getTitle())) {
                    Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_tips));
                    int color = CommonUtil.getThemeColor(context, android.R.attr.colorPrimaryDark);
                    DrawableCompat.setTint(drawable, color);
                    defaultIcon = drawable;
                } else if (TextUtils.equals(getResources().getString(R.string.tip_drive), item.getTitle())) {
                    Drawable drawable = DrawableCompat.wrap(getResources().getDrawable(R.drawable.icon_drive));
                    int color = CommonUtil.getThemeColor(context, android.R.attr.colorPrimaryDark);
                    DrawableCompat.setTint(drawable, color);
                    defaultIcon = drawable;
                } else {
                    DraleRiaLog.debug(TAG, "not has default icon");
                }
            }
            iconView.setImageDrawable(item.getIcon());
            titleView.setText(item.getTitle());
            // State lists match in order, so the selected entry must come first; the empty state
            // set matches anything and supplies the unselected color. SRC_IN keeps the icon's
            // shape and replaces its color.
            int[] colors = {selected, unselected};
            int[][] states = {{android.R.attr.state_selected}, {}};
            ColorStateList csl = new ColorStateList(states, colors);
            iconView.setImageTintMode(PorterDuff.Mode.SRC_IN);
            iconView.setImageTintList(csl);
            titleView.setTextColor(csl);
        }

        /**
         * Only the icon and title change state; super is not called, so this container's own
         * selected flag stays as it was.
         */
        @Override
        public void setSelected(boolean selected) {
            iconView.setSelected(selected);
            titleView.setSelected(selected);
        }

        static HwTextView getTitleView(BottomTabItemView view) {
            return view.titleView;
        }

        public Drawable getDefaultIcon() {
            return defaultIcon;
        }

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }
    }

    /**
     * The ids passed are tab indexes, as set by updateItemIndexes.
     */
    public interface BottomTabListener {
        void onItemSelected(int id);

        void onItemReselected(int id);
    }
}
