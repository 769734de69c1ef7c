package com.huawei.perception.reasoning;

import android.graphics.Rect;

/**
 * One node of a screen page: where it is, how deep in the view tree, and its texts. Reasoner.selectFeature reads
 * the texts by column: 5 the element type, 4 the element description, 3 the node text, 2 the node description.
 */
public class NodeInfo {
    private final Rect bounds;

    private final int depth;

    private final String elementType;

    private final String elementDesc;

    private final String nodeText;

    private final String nodeDesc;

    /**
     * A node; null texts are kept as empty strings.
     *
     * @param bounds its bounds on the screen
     * @param depth its depth in the view tree, 0 for the root
     * @param elementType its view class
     * @param elementDesc its view id
     * @param nodeText its text
     * @param nodeDesc its content description
     */
    public NodeInfo(Rect bounds, int depth, String elementType, String elementDesc, String nodeText,
            String nodeDesc) {
        this.bounds = bounds;
        this.depth = depth;
        this.elementType = elementType == null ? "" : elementType;
        this.elementDesc = elementDesc == null ? "" : elementDesc;
        this.nodeText = nodeText == null ? "" : nodeText;
        this.nodeDesc = nodeDesc == null ? "" : nodeDesc;
    }

    public Rect getBounds() {
        return bounds;
    }

    public int getDepth() {
        return depth;
    }

    public String getElementType() {
        return elementType;
    }

    public String getElementDesc() {
        return elementDesc;
    }

    public String getNodeText() {
        return nodeText;
    }

    public String getNodeDesc() {
        return nodeDesc;
    }
}
