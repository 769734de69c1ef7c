package app.strings;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

/**
 * Each value is read once, when this class first initializes, so the application context must
 * exist by then and later locale changes are not picked up.
 */
public class StringResources {
    public static final String STRING_2131886569 = CarApplication.getAppContext().getResources().getString(R.string.string_resources_string_2131886569);
    public static final String STRING_2131886175 = CarApplication.getAppContext().getResources().getString(R.string.string_resources_string_2131886175);
    public static final String STRING_2131887202 = CarApplication.getAppContext().getResources().getString(R.string.string_resources_string_2131887202);
    public static final String STRING_2131886765 = CarApplication.getAppContext().getResources().getString(R.string.string_resources_string_2131886765);
    public static final String STRING_2131886627 = CarApplication.getAppContext().getResources().getString(R.string.string_resources_string_2131886627);
    public static final String STRING_2131887215 = CarApplication.getAppContext().getResources().getString(R.string.string_resources_string_2131887215);

    /** Folder under the files dir for the HAG block and allow lists. */
    public static final String HAG_DIR_NAME = "hag";

    /** Folder under the files dir for the app configs from HAG. */
    public static final String CONFIGS_DIR = "configs";

    /** Folder under the files dir for the full-duplex voice config from HAG. */
    public static final String FULL_DUPLEX_HAG_DIR = "fullDuplex";

    /** Folder under the files dir for the voiceprint registration audio config from HAG. */
    public static final String VOICEPRINT_REGISTER_DIR = "voiceprintRegister";

    /** Folder under the files dir for the location service config from HAG. */
    public static final String locationServiceDir = "locationService";

    /** Folder under the files dir for the recommendation data. */
    public static final String RECOMMEND_DIR_NAME = "recommend";

    // The files of security level S2 are the five folders that hold downloaded HAG data.
    public static final String firstS2FileName = HAG_DIR_NAME;
    public static final String secondS2FileName = CONFIGS_DIR;
    public static final String thirdS2FileName = FULL_DUPLEX_HAG_DIR;
    public static final String fourthS2FileName = VOICEPRINT_REGISTER_DIR;
    public static final String fifthS2FileName = locationServiceDir;
}
