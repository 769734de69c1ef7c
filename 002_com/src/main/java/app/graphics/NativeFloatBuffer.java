/*
 * Copies a float array into a direct, native-ordered buffer that is ready to be read from the
 * start.
 */
package app.graphics;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 自定义的floatbuffer
 *
 */
public class NativeFloatBuffer {
    public FloatBuffer floatBuffer;

    public NativeFloatBuffer(final float[] data) {
        // Allocates four bytes per float; a null array throws here.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length * 4);
        ByteOrder order = ByteOrder.nativeOrder();
        byteBuffer.order(order);
        floatBuffer = byteBuffer.asFloatBuffer();
        // put leaves the position at the array length, so it is reset to 0 before anyone reads the
        // buffer.
        floatBuffer.put(data);
        ((Buffer) floatBuffer).position(0);
    }

    public FloatBuffer getFloatBuffer() {
        return floatBuffer;
    }
}
