package com.huawei.draleria.mobile.voice.entry;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助提示的实体类
 *
 */
public class RalroZaEntry {
    /**
     * 对于多个项目被点击后的监听器
     *
     */
    public interface OnActionListener {
        /**
         * 被点击后的回调
         *
         * @param item 被点击的value
         * @param entry 帮助提示栏的实体类
         */
        void onItemClick(String item, RalroZaEntry entry);
    }

    /**
     * Stays 0 unless setPosition is called.
     */
    private int position = 0;

    /**
     * The entry owns this list: setItems copies into it, and getItems returns this same list, so a
     * caller that edits the result changes the entry.
     */
    private List<String> items = new ArrayList<>(3);

    private OnActionListener actionListener;

    /**
     * False until set. FloatWindowView ignores chip clicks while this is false.
     */
    private boolean clickable;

    /**
     * 设置chips的数据
     *
     * @param items chips的数据
     */
    public void setItems(List<String> items) {
        // Clearing first means the new items replace the old ones. A null argument throws from
        // addAll after the old items are already gone.
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * 返回chips的位置
     *
     * @return chips的位置
     */
    public int getPosition() {
        return position;
    }

    /**
     * 返回chips的OnActionListener
     *
     * @return chips的OnActionListener
     */
    public OnActionListener getOnActionListener() {
        return actionListener;
    }

    /**
     * 返回chips的项集合
     *
     * @return chips的项集合
     */
    public List<String> getItems() {
        return items;
    }

    /**
     * 返回chips项是否可点击
     *
     * @return true表示可点击，false表示不可点击
     */
    public boolean isClickable() {
        return clickable;
    }

    /**
     * 设置chips的位置
     *
     * @param position chips的位置
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * 设置chips项是否可以点击
     *
     * @param clickable 设置chips是否可点击
     */
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    /**
     * 设置chips的OnActionListener
     *
     * @param listener chips的OnActionListener
     */
    public void setOnActionListener(OnActionListener listener) {
        this.actionListener = listener;
    }
}
