package com.huawei.voice.match.phoneticsimilarity.bean;

/**
 * A name with its two-dimensional code (x, y), read from the similarity table.
 */
public class PhoneticSimilarityMapThreeBean {
    private String name;
    private float x;
    private float y;

    public String getName() {
        return this.name;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }

    @Override
    public String toString() {
        return "PhoneticSimilarityMapThreeBean{name='" + this.name + '\'' + ", x=" + this.x + ", y=" + this.y + '}';
    }
}
