/*
 * Holds one extraction rule: numeric settings, keyword and tag lists, and six groups of integer
 * regions, all with getters and no setters. The constructor turns null arrays into empty ones, and
 * both the constructor and the getters keep or hand out copies. The copies are shallow: for the
 * int[][] fields only the outer array is copied, so a row written through one reference changes
 * the row the module holds. Rule finders in the other tasks read these values; for example,
 * AddressTask.joinIds reads the first keyword.
 */
package com.huawei.perception.reasoning;

/**
 * 规则模块类
 *
 */
public class ReasoningModule {
    /**
     * Read through getId by AddressTask.isCandidateMatch, which compares it with its filteredTypes
     * list.
     */
    private int id;
    private int category;
    private int type;
    private int minCount;
    private int maxCount;
    private int threshold;
    private int weight;
    private int windowSize;
    private int depth;
    private String[] keywords;
    private int[][] primaryRegions;
    private int[][] secondaryRegions;
    private int flags;
    private int[][] tertiaryRegions;
    private int[][] quaternaryRegions;
    private boolean exclusive;
    private int[][] quinaryRegions;
    private int[][] senaryRegions;
    private int priority;
    private String[] tags;

    public ReasoningModule(int id,
                           int category,
                           int type,
                           int minCount,
                           int maxCount,
                           int threshold,
                           int weight,
                           int windowSize,
                           int depth,
                           String[] keywords,
                           int[][] primaryRegions,
                           int[][] secondaryRegions,
                           int flags,
                           int[][] tertiaryRegions,
                           int[][] quaternaryRegions,
                           boolean exclusive,
                           int[][] quinaryRegions,
                           int[][] senaryRegions,
                           int priority,
                           String[] tags) {
        this.id = id;
        this.category = category;
        this.type = type;
        this.minCount = minCount;
        this.maxCount = maxCount;
        this.threshold = threshold;
        this.weight = weight;
        this.windowSize = windowSize;
        this.depth = depth;
        // A null keyword array becomes an empty array; otherwise the module keeps its own copy, so
        // later changes to the caller's array do not reach it.
        this.keywords = keywords == null ? new String[0] : keywords.clone();
        // The outer array is new, but each int[] row is the same object the caller passed in, so
        // later writes to a caller's row are visible here.
        this.primaryRegions = primaryRegions == null ? new int[0][0] : primaryRegions.clone();
        this.secondaryRegions = secondaryRegions == null ? new int[0][0] : secondaryRegions.clone();
        this.flags = flags;
        this.tertiaryRegions = tertiaryRegions == null ? new int[0][0] : tertiaryRegions.clone();
        this.quaternaryRegions = quaternaryRegions == null ? new int[0][0] : quaternaryRegions.clone();
        this.exclusive = exclusive;
        this.quinaryRegions = quinaryRegions == null ? new int[0][0] : quinaryRegions.clone();
        this.senaryRegions = senaryRegions == null ? new int[0][0] : senaryRegions.clone();
        this.priority = priority;
        this.tags = tags == null ? new String[0] : tags.clone();
    }

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public int getType() {
        return type;
    }

    public int getMinCount() {
        return minCount;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getWeight() {
        return weight;
    }

    public int getWindowSize() {
        return windowSize;
    }

    public int getDepth() {
        return depth;
    }

    public String[] getKeywords() {
        // Each call returns a fresh copy, so changing the returned array does not alter the
        // module's keywords.
        return keywords == null ? new String[0] : keywords.clone();
    }

    public int[][] getPrimaryRegions() {
        // Shallow copy as in the constructor: the rows are shared with the module.
        return primaryRegions == null ? new int[0][0] : primaryRegions.clone();
    }

    public int[][] getSecondaryRegions() {
        return secondaryRegions == null ? new int[0][0] : secondaryRegions.clone();
    }

    public int getFlags() {
        return flags;
    }

    public int[][] getTertiaryRegions() {
        return tertiaryRegions == null ? new int[0][0] : tertiaryRegions.clone();
    }

    public int[][] getQuaternaryRegions() {
        return quaternaryRegions == null ? new int[0][0] : quaternaryRegions.clone();
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public int[][] getQuinaryRegions() {
        return quinaryRegions == null ? new int[0][0] : quinaryRegions.clone();
    }

    public int[][] getSenaryRegions() {
        return senaryRegions == null ? new int[0][0] : senaryRegions.clone();
    }

    public int getPriority() {
        return priority;
    }

    public String[] getTags() {
        return tags == null ? new String[0] : tags.clone();
    }

    @Override
    public String toString() {
        // Prints only id, category and type, not the keyword or region arrays.
        return "ReasoningModule{" +
                "id=" + id +
                ", category=" + category +
                ", type=" + type +
                '}';
    }
}
