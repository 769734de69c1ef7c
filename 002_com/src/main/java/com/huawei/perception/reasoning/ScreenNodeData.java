package com.huawei.perception.reasoning;

import java.util.List;

/**
 * The screen page (type 1): the nodes that show text, in tree order, with the app and page they belong to and the
 * screen's size.
 */
public class ScreenNodeData extends PageData {
    private static final int SCREEN_PAGE = 1;

    private final List<NodeInfo> items;

    private final String summary;

    private final String detail;

    private final String extra;

    private final int count;

    private final int level;

    private String label;

    /**
     * A screen page.
     *
     * @param label the package of the window the nodes come from, or null
     * @param summary the package of the foreground activity
     * @param detail the title of the window
     * @param extra the class of the foreground activity (the page)
     * @param items the nodes
     * @param count the screen's height
     * @param level the screen's width
     */
    public ScreenNodeData(String label, String summary, String detail, String extra, List<NodeInfo> items, int count,
            int level) {
        super(SCREEN_PAGE);
        this.label = label;
        this.summary = summary;
        this.detail = detail;
        this.extra = extra;
        this.items = items;
        this.count = count;
        this.level = level;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSummary() {
        return summary;
    }

    public String getDetail() {
        return detail;
    }

    public String getExtra() {
        return extra;
    }

    public List<NodeInfo> getItems() {
        return items;
    }

    /**
     * the screen's height
     *
     * @return the height in pixels
     */
    public int getCount() {
        return count;
    }

    /**
     * the screen's width
     *
     * @return the width in pixels
     */
    public int getLevel() {
        return level;
    }

    /**
     * The texts of the nodes, one a line.
     *
     * @return the page's text
     */
    public String getText() {
        StringBuilder text = new StringBuilder();
        for (NodeInfo node : items) {
            if (!node.getNodeText().isEmpty()) {
                text.append(node.getNodeText()).append('\n');
            }
        }
        return text.toString();
    }

    /**
     * The depths of the nodes, two digits each, in the form Reasoner's tag search reads (depths 3 and 12 give
     * "0312").
     *
     * @return the depth string
     */
    public String getDescription() {
        StringBuilder description = new StringBuilder();
        for (NodeInfo node : items) {
            if (node.getDepth() < 10) {
                description.append(0);
            }
            description.append(node.getDepth());
        }
        return description.toString();
    }
}
