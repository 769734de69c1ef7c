package app.util;

/**
 * Preconditions check class
 */
public final class Preconditions {
    /**
     * Check that the object is not null
     *
     * @param reference the object to check
     * @param errorMessage the message of the exception thrown when the object is null
     * @return the object, if it is not null
     */
    public static <T> T requireNonNull(T reference, String errorMessage) {
        if (reference == null) {
            // String.valueOf turns a null message into "null", so the exception is still thrown
            // with a non-null message.
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
