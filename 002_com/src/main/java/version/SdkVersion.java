package version;

import android.text.TextUtils;

/**
 * A kit or service version, given as "major.minor.patch" with an optional fourth build part, or as
 * a plain version code. The version code orders versions: major * 10000 + minor * 100 + patch; the
 * build part does not count. A string of another form is invalid.
 */
public class SdkVersion {
    private static final int MAX_PARTS = 4;
    private static final int PART_LIMIT = 100;

    private final String version;
    private int versionCode = -1;

    public SdkVersion(String version) {
        this.version = version;
        versionCode = parse(version);
    }

    private static int parse(String version) {
        if (TextUtils.isEmpty(version)) {
            return -1;
        }
        String[] parts = version.trim().split("\\.");
        if (parts.length == 2 || parts.length > MAX_PARTS) {
            return -1;
        }
        try {
            if (parts.length == 1) {
                int code = Integer.parseInt(parts[0]);
                return code < 0 ? -1 : code;
            }
            int code = 0;
            for (int i = 0; i < 3; i++) {
                int part = i < parts.length ? Integer.parseInt(parts[i]) : 0;
                if (part < 0 || (i > 0 && part >= PART_LIMIT)) {
                    return -1;
                }
                code = code * PART_LIMIT + part;
            }
            if (parts.length == MAX_PARTS && Integer.parseInt(parts[3]) < 0) {
                return -1;
            }
            return code;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * @return true when the version string has one of the accepted forms
     */
    public boolean isValid() {
        return versionCode >= 0;
    }

    /**
     * @return the version code, -1 when invalid
     */
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String toString() {
        return version;
    }
}
