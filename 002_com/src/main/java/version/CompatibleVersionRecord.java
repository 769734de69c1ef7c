package version;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the kit's compatible version table: from which SDK version on, which minimum
 * service version is needed, and the compatible version to use.
 */
public class CompatibleVersionRecord {
    private String sdkVersion;
    private String serviceVersion;
    private int compatibleVersion;

    /**
     * Reads one entry of the table.
     *
     * @param json the entry, with "sdk_version", "service_version" and "compatible_version"
     * @return the entry
     * @throws JSONException when a key is missing or of the wrong type
     */
    public static CompatibleVersionRecord parse(JSONObject json) throws JSONException {
        CompatibleVersionRecord record = new CompatibleVersionRecord();
        record.sdkVersion = json.getString("sdk_version");
        record.serviceVersion = json.getString("service_version");
        record.compatibleVersion = json.getInt("compatible_version");
        return record;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getServiceVersion() {
        return serviceVersion;
    }

    public int getCompatibleVersion() {
        return compatibleVersion;
    }
}
