/*
 * Mutable holder for an event's start and end times as longs plus a label, with no checks linking
 * the two.
 */
package app.model2;

public class EventRecord {
    private long start;
    private long end;
    private String label;

    public long getStart(){return start;}

    public long getEnd(){return end;}

    public void setLabel(String label){this.label = label;}

    public void setStart(long start) {
        this.start = start;
    }

    public void setEnd(long end) {
        this.end = end;
    }
}
