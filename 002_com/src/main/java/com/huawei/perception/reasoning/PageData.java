package com.huawei.perception.reasoning;

/**
 * One page of the data that FusionLoader reads from the screen. Type 1 is the screen page, type 2 the secondary page.
 */
public class PageData {
    private final int type;

    /**
     * A page of the given type.
     *
     * @param type 1 for the screen page, 2 for the secondary page
     */
    public PageData(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
