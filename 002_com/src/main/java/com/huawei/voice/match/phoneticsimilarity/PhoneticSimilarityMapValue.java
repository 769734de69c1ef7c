package com.huawei.voice.match.phoneticsimilarity;

/**
 * A point of the two-dimensional phonetic code.
 */
public class PhoneticSimilarityMapValue {
    private final float x;
    private final float y;

    public PhoneticSimilarityMapValue(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return this.x;
    }

    public float getY() {
        return this.y;
    }
}
