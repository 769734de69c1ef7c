// Stand-in for the text escaper (a_2) of the commons-text copy that ships inside the maker's voice library.
package org.apache.commons.text;

/**
 * a escapes a text the way a Java string literal writes it; b turns such escapes back into the
 * characters. The callers run a and then b on JSON before parsing it.
 */
public final class a_2 {
    private a_2() {
    }

    /**
     * Escapes backslashes, quotes and control characters.
     *
     * @param text the text, may be null
     * @return the escaped text, null for null
     */
    public static String a(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            switch (ch) {
                case '\\':
                    builder.append("\\\\");
                    break;
                case '"':
                    builder.append("\\\"");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                default:
                    if (ch < ' ') {
                        builder.append(String.format("\\u%04x", (int) ch));
                    } else {
                        builder.append(ch);
                    }
                    break;
            }
        }
        return builder.toString();
    }

    /**
     * Turns the escapes that a writes back into characters.
     *
     * @param text the escaped text, may be null
     * @return the plain text, null for null
     */
    public static String b(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch != '\\' || i + 1 >= text.length()) {
                builder.append(ch);
                continue;
            }
            char next = text.charAt(++i);
            switch (next) {
                case 'n':
                    builder.append('\n');
                    break;
                case 'r':
                    builder.append('\r');
                    break;
                case 't':
                    builder.append('\t');
                    break;
                case 'u':
                    if (i + 4 < text.length()) {
                        builder.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
                        i += 4;
                    } else {
                        builder.append('\\').append(next);
                    }
                    break;
                default:
                    builder.append(next);
                    break;
            }
        }
        return builder.toString();
    }
}
