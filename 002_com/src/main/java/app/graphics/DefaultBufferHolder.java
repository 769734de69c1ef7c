/*
 * Holds a NativeFloatBuffer that is created at construction from the three values in
 * DEFAULT_VALUES, so each holder gets its own buffer.
 */
package app.graphics;

/**
 * 默认的buffer holder
 *
 */
public class DefaultBufferHolder {
    public static final float[] DEFAULT_VALUES = {-46.0f, -88.0f, -100.0f};

    public NativeFloatBuffer buffer = null;

    public DefaultBufferHolder() {
        buffer = new NativeFloatBuffer(DEFAULT_VALUES);
    }

    public NativeFloatBuffer getBuffer() {
        return buffer;
    }
}
