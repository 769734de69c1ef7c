/*
 * Immutable outcome of a connection attempt, made of a status code, an optional PendingIntent that
 * can resolve the problem, and a message. equals and hashCode both use all three fields.
 * startResolutionForResult launches the resolution only when hasResolution is true, and otherwise
 * does nothing.
 */
package appgallery2;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.text.TextUtils;

import com.huawei.appgallery.coreservice.api.ApiCode;
import com.huawei.appgallery.coreservice.api.IConnectionResult;

import java.util.Arrays;

/**
 * ConnectionResult impl.
 *
 */
public class ConnectionResultImpl implements IConnectionResult {

    private final String errorMessage;

    private final int statusCode;

    private final PendingIntent resolution;

    public ConnectionResultImpl(int statusCode) {
        // Delegates with no resolution, so hasResolution is false for results built this way.
        this(statusCode, null);
    }

    public ConnectionResultImpl(int statusCode, PendingIntent resolution) {
        // Derives the message from the status code through ApiCode.getStatusCodeString.
        this(statusCode, resolution, ApiCode.getStatusCodeString(statusCode));
    }

    public ConnectionResultImpl(int statusCode, PendingIntent resolution, String errorMessage) {
        this.statusCode = statusCode;
        this.resolution = resolution;
        this.errorMessage = errorMessage;
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ConnectionResultImpl)) {
            return false;
        }
        ConnectionResultImpl connResult = (ConnectionResultImpl) object;
        if (statusCode != connResult.statusCode) {
            return false;
        }
        // Null-safe comparison: two null resolutions count as equal, and a null against a non-null
        // does not.
        if (resolution == null ? connResult.resolution != null
                : !resolution.equals(connResult.resolution)) {
            return false;
        }
        // TextUtils.equals also treats two null messages as equal.
        return TextUtils.equals(errorMessage, connResult.errorMessage);
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public PendingIntent getResolution() {
        return resolution;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public boolean hasResolution() {
        // A status code of 0 never reports a resolution, even when a PendingIntent was supplied.
        return statusCode != 0 && resolution != null;
    }

    @Override
    public int hashCode() {
        // statusCode is boxed into the array, and the hash uses the same three fields as equals,
        // so equal results hash alike.
        return Arrays.hashCode(new Object[]{statusCode, resolution, errorMessage});
    }

    @Override
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (hasResolution()) {
            // Starts the resolution with no fill-in intent and zero flag values; the result
            // arrives in the activity's onActivityResult under requestCode.
            activity.startIntentSenderForResult(resolution.getIntentSender(),
                    requestCode, null, 0, 0, 0);
        }
    }
}
