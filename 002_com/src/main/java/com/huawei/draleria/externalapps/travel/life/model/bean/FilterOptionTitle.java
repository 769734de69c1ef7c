package com.huawei.draleria.externalapps.travel.life.model.bean;

/**
 * 筛选项标题: the heading row of a group of filter options. It fills a whole row of the grid and
 * is never a filter itself, so it has no HAG format and type 0.
 *
 */
public class FilterOptionTitle extends FilterOption {
    /**
     * 构造
     *
     * @param title the heading text
     */
    public FilterOptionTitle(String title) {
        super(title, "", 0);
    }

    public String getTitle() {
        return getText();
    }

    public void setTitle(String title) {
        setText(title);
    }
}
