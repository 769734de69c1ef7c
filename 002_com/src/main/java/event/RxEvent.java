package event;

/**
 * An event of the RxBus: its type, such as the request code of a granted permission.
 */
public class RxEvent {
    private final int type;

    public RxEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
