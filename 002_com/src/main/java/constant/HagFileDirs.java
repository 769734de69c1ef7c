package constant;

/**
 * The folders under the app's files folder where the configurations downloaded from the cloud
 * are kept.
 */
public final class HagFileDirs {
    /**
     * The list of cars that support safe driving.
     */
    public static final String SAFE_DRIVE_DIR = "safedrive";

    private HagFileDirs() {
    }
}
