/*
 * Wraps a caller-supplied float array in a NativeFloatBuffer once, at construction, and hands that
 * buffer out.
 */
package app.graphics;

/**
 * 自定义的floatbuffer holder
 *
 */
public class FloatBufferHolder {
    public NativeFloatBuffer buffer;

    public FloatBufferHolder(final float[] data) {
        buffer = new NativeFloatBuffer(data);
    }

    public NativeFloatBuffer getBuffer() {
        return buffer;
    }
}
