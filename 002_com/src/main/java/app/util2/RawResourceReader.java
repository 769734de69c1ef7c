/*
 * Reads a raw resource as UTF-8 text into a string. It returns an empty string for a null context,
 * and whatever was read so far on an I/O error.
 */
package app.util2;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class RawResourceReader {
    public static String readRawText(Context context, int rawId) {
        StringBuffer retVal = new StringBuffer(0);

        if (context == null) {
            return retVal.toString();
        }

        try (InputStream inputStream = context.getResources().openRawResource(rawId);
             BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"))) {
            int ch;

            while ((ch = br.read()) != -1) {
                // Past 1,048,576 characters the read stops by exception. The catch below logs it,
                // and the first 1,048,576 characters are returned.
                if (retVal.length() >= 1048576) {
                    throw new IOException("max string length");
                }

                retVal.append((char) ch);
            }
        } catch (IOException exception) {
            LogUtil.error("ReaderUtil", "IOException");
        }

        return retVal.toString();
    }
}
