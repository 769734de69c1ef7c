/*
 * Decodes a little-endian binary command. The header is a 4-byte algorithm type, a 2-byte type and
 * a 2-byte segment count, followed by that many segments, each a 4-byte type, a 4-byte length and
 * that many bytes. For example, a count of 2 with lengths 3 and 0 needs 8 + 11 + 8 = 27 bytes.
 * Short input throws BufferUnderflowException out of parseCommand; only null or empty input yields
 * an empty Optional.
 */
package digger;

import com.google.gson.annotations.SerializedName;

import app.util3.DraleRiaLog;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DiggerCommand {
    private List<Segment> segments;
    private int algType;


    public DiggerCommand(int algType, List<Segment> segments) {
        this.algType = algType;
        this.segments = segments;
    }

    /**
     * The count is an unsigned 16-bit char, so up to 65535 segments are read; the list grows
     * beyond its initial capacity as needed.
     */
    private static List<Segment> parseSegments(char nums, ByteBuffer buffer) {
        List<Segment> segments = new ArrayList<>(5);
        for (int i = 0; i < nums; i++) {
            int type = buffer.getInt();
            int len = buffer.getInt();
            byte[] data = null;
            // A zero or negative length reads no payload, and the segment keeps that length with
            // null data.
            if(len>0){
                // Checked before allocating, so a huge declared length fails without creating a
                // large array.
                if (len > buffer.remaining()) {
                    throw new BufferUnderflowException();
                }
                data = new byte[len];
                buffer.get(data);
            }
            Segment segment = new Segment(type, len, data);
            segments.add(segment);
        }
        return segments;
    }

    public static Optional<DiggerCommand> parseCommand(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return Optional.empty();
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        buffer.rewind();

        int algType = buffer.getInt();
        DraleRiaLog.debug("DiggerCommand ","parseCommand algType ="+algType);
        // Read to step past the second header field; only the count that follows drives parsing.
        char type = buffer.getChar();
        char nums = buffer.getChar();
        return Optional.of(new DiggerCommand(algType, DiggerCommand.parseSegments(nums, buffer)));
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public static class Segment {
        @SerializedName("type")
        private int type;
        @SerializedName("len")
        private int len;

        /**
         * Only type and len are kept; the bytes passed in are not stored.
         */
        public Segment(int type, int len, byte[] data) {
            this.type = type;
            this.len = len;
        }

        public int getType() {
            return type;
        }
    }
}
