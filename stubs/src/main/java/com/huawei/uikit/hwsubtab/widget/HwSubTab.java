/*
 * Stand-in for the maker UI kit's sub tab (com.huawei.uikit.hwsubtab.widget.HwSubTab): a titled tab of a {@link
 * HwSubTabWidget}.
 */
package com.huawei.uikit.hwsubtab.widget;

public class HwSubTab {
    private final HwSubTabWidget subTabWidget;
    private CharSequence text;
    private Object tag;
    private HwSubTabListener subTabListener;
    private int position = -1;

    public HwSubTab(HwSubTabWidget subTabWidget, CharSequence text) {
        this.subTabWidget = subTabWidget;
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }

    /** Sets the title and shows it on the tab's view. */
    public HwSubTab setText(CharSequence text) {
        this.text = text;
        if (subTabWidget != null && position >= 0) {
            subTabWidget.updateSubTabView(position);
        }
        return this;
    }

    public Object getTag() {
        return tag;
    }

    public HwSubTab setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public HwSubTabListener getSubTabListener() {
        return subTabListener;
    }

    public HwSubTab setSubTabListener(HwSubTabListener listener) {
        this.subTabListener = listener;
        return this;
    }

    /** Returns the tab's place in its widget, or -1 before it is added. */
    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    /** Selects the tab in its widget. */
    public void select() {
        if (subTabWidget != null) {
            subTabWidget.selectSubTab(this);
        }
    }
}
