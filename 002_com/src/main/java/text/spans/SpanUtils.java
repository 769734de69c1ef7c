/*
 * Swaps one span on a Spannable for another over the same start and end, with flags 0.
 */
package text.spans;

import android.text.Spannable;

public class SpanUtils {

    public static void replaceSpan(Spannable text, Object oldSpan, Object newSpan) {
        int start = text.getSpanStart(oldSpan);
        int end = text.getSpanEnd(oldSpan);
        text.removeSpan(oldSpan);
        text.setSpan(newSpan, start, end, 0);
    }
}
