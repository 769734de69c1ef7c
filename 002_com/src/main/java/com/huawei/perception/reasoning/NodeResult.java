package com.huawei.perception.reasoning;

/**
 * The secondary page (type 2): a node tree read apart from the screen page.
 */
public class NodeResult extends PageData {
    private static final int SECONDARY_PAGE = 2;

    private final ScreenNodeData nodeTree;

    /**
     * A secondary page.
     *
     * @param nodeTree its node tree
     */
    public NodeResult(ScreenNodeData nodeTree) {
        super(SECONDARY_PAGE);
        this.nodeTree = nodeTree;
    }

    public ScreenNodeData getNodeTree() {
        return nodeTree;
    }
}
