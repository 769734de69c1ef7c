package connection;

/**
 * Why a connection to the kit service failed: the error code that the caller may try to resolve.
 */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * @return the error code of the failed connection
     */
    public int getErrorCode() {
        return errorCode;
    }
}
