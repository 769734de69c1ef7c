/*
 * Holds three ints that are set in the constructor and read through getters. No setters exist, so
 * the values are fixed once the object is built.
 */
package app.touchstate;

public class IntTriple {
    private int first;
    private int second;
    private int third;

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public int getSecond() {
        return second;
    }

    public int getThird() {
        return third;
    }

    public int getFirst() {
        return first;
    }
}
