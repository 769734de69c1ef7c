/*
 * Unchecked exception restricted to library-internal use, created from a message or by wrapping
 * another throwable as its cause.
 */
package lib.error;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class LibraryRuntimeException extends RuntimeException {
    public LibraryRuntimeException(@NonNull String message) {
        super(message);
    }

    public LibraryRuntimeException(@NonNull Throwable exception) {
        super(exception);
    }
}
