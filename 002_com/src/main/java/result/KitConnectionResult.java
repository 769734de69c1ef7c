package result;

import connection.ConnectionResult;

/**
 * The connection result that the kit client reports to its failure listener.
 */
public class KitConnectionResult extends ConnectionResult {
    public KitConnectionResult(int errorCode) {
        super(errorCode);
    }
}
