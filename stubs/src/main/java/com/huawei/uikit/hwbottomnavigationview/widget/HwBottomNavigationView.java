/*
 * Stand-in for the maker UI kit's bottom navigation
 * (com.huawei.uikit.hwbottomnavigationview.widget.HwBottomNavigationView):
 * a row of items, each an icon over a title; one is checked, and the listener is told of each change.
 */
package com.huawei.uikit.hwbottomnavigationview.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class HwBottomNavigationView extends LinearLayout {
    private static final int DEFAULT_COLOR = Color.GRAY;
    private static final int DEFAULT_ACTIVE_COLOR = Color.rgb(0x25, 0x6F, 0xFF);

    /** The context of the view. */
    protected Context mContext;

    private final Menu menu;
    private BottomNavListener bottomNavListener;
    private int checkedIndex = -1;
    private int activeColor = DEFAULT_ACTIVE_COLOR;
    private int titleActiveColor = DEFAULT_ACTIVE_COLOR;
    private int focusPathColor = DEFAULT_ACTIVE_COLOR;
    private boolean isSpaciousStyle;

    public HwBottomNavigationView(Context context) {
        this(context, null);
    }

    public HwBottomNavigationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwBottomNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setOrientation(HORIZONTAL);
        menu = new PopupMenu(context, this).getMenu();
    }

    public void setBottomNavListener(BottomNavListener listener) {
        this.bottomNavListener = listener;
    }

    /** Adds an item with the title and icon at the end. */
    public boolean addMenu(CharSequence title, Drawable icon) {
        int index = menu.size();
        MenuItem item = menu.add(Menu.NONE, index, index, title).setIcon(icon);
        BottomNavigationItemView itemView = new BottomNavigationItemView(getContext(), item, index);
        itemView.setOnClickListener(view -> setItemChecked(itemView.getIndex()));
        addView(itemView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        return true;
    }

    /** Replaces the title and icon of the item at the index; its checked state stays, or is set if asked. */
    public void replaceMenuItem(CharSequence title, Drawable icon, int index, boolean isChecked) {
        BottomNavigationItemView itemView = getItemView(index);
        if (itemView == null) {
            return;
        }
        itemView.getMenuItem().setTitle(title).setIcon(icon);
        itemView.update();
        if (isChecked) {
            setItemChecked(index);
        }
    }

    /** Removes every item. */
    public void removeMenuItems() {
        menu.clear();
        removeAllViews();
        checkedIndex = -1;
    }

    /** Checks the item at the index and tells the listener. */
    public void setItemChecked(int index) {
        BottomNavigationItemView newItem = getItemView(index);
        if (newItem == null) {
            return;
        }
        if (index == checkedIndex) {
            if (bottomNavListener != null) {
                bottomNavListener.onBottomNavItemReselected(newItem.getMenuItem(), index);
            }
            return;
        }
        BottomNavigationItemView oldItem = getItemView(checkedIndex);
        int oldIndex = checkedIndex;
        checkedIndex = index;
        if (oldItem != null) {
            oldItem.setChecked(false);
            if (bottomNavListener != null) {
                bottomNavListener.onBottomNavItemUnselected(oldItem.getMenuItem(), oldIndex);
            }
        }
        newItem.setChecked(true);
        if (bottomNavListener != null) {
            bottomNavListener.onBottomNavItemSelected(newItem.getMenuItem(), index);
        }
    }

    /** Sets the tint of the checked item's icon. */
    public void setActiveColor(int color) {
        activeColor = color;
        refreshItems();
    }

    /** Sets the colour of the checked item's title. */
    public void setTitleActiveColor(int color) {
        titleActiveColor = color;
        refreshItems();
    }

    public int getFocusPathColor() {
        return focusPathColor;
    }

    /** Sets the colour of the focus outline. */
    public void setFocusPathColor(int color) {
        focusPathColor = color;
    }

    /** Tells whether the items are laid out in the spacious style. */
    public boolean isSpaciousStyle() {
        return isSpaciousStyle;
    }

    private BottomNavigationItemView getItemView(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomNavigationItemView && ((BottomNavigationItemView) child).getIndex() == index) {
                return (BottomNavigationItemView) child;
            }
        }
        return null;
    }

    private void refreshItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof BottomNavigationItemView) {
                ((BottomNavigationItemView) child).update();
            }
        }
    }

    /** The listener of the checked item. */
    public interface BottomNavListener {
        /**
         * Called when an item is checked.
         *
         * @param item the item
         * @param index its index
         */
        void onBottomNavItemSelected(MenuItem item, int index);

        /**
         * Called when an item stops being checked.
         *
         * @param item the item
         * @param index its index
         */
        void onBottomNavItemUnselected(MenuItem item, int index);

        /**
         * Called when the checked item is checked again.
         *
         * @param item the item
         * @param index its index
         */
        void onBottomNavItemReselected(MenuItem item, int index);
    }

    /** The view of one item: its icon over its title. */
    public class BottomNavigationItemView extends LinearLayout {
        private final MenuItem menuItem;
        private final int index;
        private final ImageView iconView;
        private final TextView titleView;
        private boolean isChecked;

        public BottomNavigationItemView(Context context, MenuItem menuItem, int index) {
            super(context);
            this.menuItem = menuItem;
            this.index = index;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            setFocusable(true);
            iconView = new ImageView(context);
            titleView = new TextView(context);
            titleView.setGravity(Gravity.CENTER);
            addView(iconView);
            addView(titleView);
            update();
        }

        public MenuItem getMenuItem() {
            return menuItem;
        }

        public int getIndex() {
            return index;
        }

        public boolean isChecked() {
            return isChecked;
        }

        void setChecked(boolean isChecked) {
            this.isChecked = isChecked;
            setSelected(isChecked);
            update();
        }

        void update() {
            iconView.setImageDrawable(menuItem.getIcon());
            iconView.setImageTintList(ColorStateList.valueOf(isChecked ? activeColor : DEFAULT_COLOR));
            titleView.setText(menuItem.getTitle());
            titleView.setTextColor(isChecked ? titleActiveColor : DEFAULT_COLOR);
        }
    }
}
