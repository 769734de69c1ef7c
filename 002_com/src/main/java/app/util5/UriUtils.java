/*
 * Small static helpers for Android Uris and strings: copying a string map into a Bundle, reading
 * query parameters, building a lookup key, and checks that accept null.
 */
package app.util5;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.collection.ArrayMap;

import java.util.Collections;
import java.util.Map;

@RestrictTo({RestrictTo.Scope.LIBRARY})
public class UriUtils {
    public static void putAllToBundle(Bundle bundle, Map<String, String> map) {
        for (Map.Entry<String, String> entry : map.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

    }

    @NonNull
    public static Map<String, String> parseQueryParams(Uri uri) {
        if (uri == null) {
            return Collections.emptyMap();
        } else {
            Map<String, String> params = new ArrayMap<>();
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }

            return params;
        }
    }

    @NonNull
    public static String buildUriKey(Uri uri) {
        return uri == null ? "@@$$" : nullToEmpty(uri.getScheme()) + "@@" + nullToEmpty(uri.getHost()) + "$$" + nullToEmpty(uri.getPath());
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static boolean isEmpty(@Nullable CharSequence str) {
        boolean empty = true;
        if (str != null && str.length() != 0) {
            empty = false;
        }

        return empty;
    }

    // A null path returns false; any character other than a letter, digit, underscore or slash
    // returns true, so a/b passes but a/../b does not.
    public static boolean isUnsafePath(String path) {
        return path != null && !path.matches("[\\w/]*");
    }
}
