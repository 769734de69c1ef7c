/*
 * Process-wide singleton that hands out increasing int ids starting at 10001; nextId is
 * synchronized so concurrent callers get distinct values.
 */
package mapcore;

public class IdGenerator {
    private static IdGenerator INSTANCE = new IdGenerator();
    private int counter = 10000;

    private IdGenerator() {
    }

    public synchronized int nextId() {
        return ++counter;
    }

    public static IdGenerator getInstance() {
        return INSTANCE;
    }
}
