/*
 * Holds one module rule: four int fields and several arrays. The constructor sets tag, trait and
 * relevance, while tagNorm is set only by setTagNorm. Each array goes in and out through clone(),
 * and null becomes an empty array, so the getters never return null.
 */
package com.huawei.perception.knowledgegraph.graph.modules.domain;

/**
 * module info
 *
 */
public class ModuleRule {
    private int id;
    private int category;
    private int type;
    private int flag;
    private String[] tag;
    /**
     * Stays null until setTagNorm is called; until then getTagNorm returns an empty array.
     */
    private int[][] tagNorm;
    private int[][] trait;
    private int[][][] relevance;

    public ModuleRule(int id, int category, int type, int flag, String[] tag, int[][] trait, int[][][] relevance) {
        this.id = id;
        this.category = category;
        this.type = type;
        this.flag = flag;
        this.tag = tag != null
            ? tag.clone()
            : new String[0];
        // clone() on a multi-dimensional array copies only the outer array, so the inner rows stay
        // shared with the caller's array.
        this.trait = trait != null
            ? trait.clone()
            : new int[0][];
        this.relevance = relevance != null
            ? relevance.clone()
            : new int[0][][];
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

    public int getFlag() {
        return flag;
    }

    public String[] getTag() {
        return tag != null
            ? tag.clone()
            : new String[0];
    }

    public int[][] getTagNorm() {
        return tagNorm != null
            ? tagNorm.clone()
            : new int[0][];
    }

    public int[][] getTrait() {
        return trait != null
            ? trait.clone()
            : new int[0][];
    }

    public int[][][] getRelevance() {
        return relevance != null
            ? relevance.clone()
            : new int[0][][];
    }

    public void setTagNorm(int[][] tagNorm) {
        this.tagNorm = tagNorm != null
            ? tagNorm.clone()
            : new int[0][];
    }
}
