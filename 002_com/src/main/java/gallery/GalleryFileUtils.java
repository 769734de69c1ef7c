package gallery;

import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.externalapps.gallery.bean.GalleryConfigInfo;
import com.huawei.draleria.externalapps.gallery.bean.GalleryEntity;
import com.huawei.draleria.mdmp.device.DeviceInfo;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import app.display6.CarDisplayUtils;
import app.gallery.GalleryDbOper;
import app.util3.GsonWrapperUtils;
import app.util3.DraleRiaLog;
import app.util3.LocalFileUtils;

import java.io.File;

/**
 * gallery file tool class
 *
 */
public class GalleryFileUtils {
    /**
     * Delete a single file
     *
     * @param filePath Path to be deleted
     */
    public static void deleteFile(String filePath) {
        // An empty path or a missing file is a silent no-op. A failed delete is only logged, never
        // thrown.
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (!file.delete()) {
            DraleRiaLog.warn("onlineTheme: GalleryFileUtils ", "delete file failed!");
        }
    }

    /**
     * Obtain the file name of the image display configuration file of the coordinate model
     *
     * @param deviceInfo deviceInfo
     * @return file name of the image display configuration file of the coordinate model
     */
    private static String getConfigFileName(DeviceInfo deviceInfo) {
        String dir = getConfigDir();
        String fileName = "Draleria_onlineTheme_list_land";
        if (deviceInfo != null) {
            String modelId = deviceInfo.getDetail("CAR_MODE_ID");
            // Only an 8-character model id adds a suffix, its first 6 characters. For example
            // "12345678" gives "Draleria_onlineTheme_list123456". Any other id yields the bare name
            // without a suffix.
            fileName = "Draleria_onlineTheme_list"
                + (isValidModelId(modelId) ? modelId.substring(0, 6) : "");
            String specificPath = dir + fileName + ".xml";
            File file = new File(specificPath);
            // The model-specific file wins only if it exists and is non-empty. Otherwise the
            // choice falls back to landscape or portrait.
            if (LocalFileUtils.isNonEmptyFile(file)) {
                return fileName;
            } else {
                fileName = CarDisplayUtils.isLandscapeSize(deviceInfo.getDeviceType(), deviceInfo.getCapability())
                    ? "Draleria_onlineTheme_list_land"
                    : "Draleria_onlineTheme_list_portrait";
            }
        } else {
            fileName = CarDisplayUtils.isLandscape() ? "Draleria_onlineTheme_list_land"
                : "Draleria_onlineTheme_list_portrait";
        }
        String newPath = dir + fileName + ".xml";
        File file = new File(newPath);
        if (LocalFileUtils.isNonEmptyFile(file)) {
            return fileName;
        }
        // An empty string means no usable config file. getGalleryPath treats it as not found.
        return "";
    }

    private static boolean isValidModelId(String modelId) {
        return !TextUtils.isEmpty(modelId) && modelId.length() == 8;
    }

    /**
     * Obtain the image file path
     *
     * @param tag               Image type
     * @param galleryConfigInfo Preview configuration information
     * @return Image file path
     */
    public static String getImagePath(String tag, GalleryConfigInfo galleryConfigInfo) {
        if (galleryConfigInfo == null) {
            return "";
        }
        String url = galleryConfigInfo.getUrl();
        String id = galleryConfigInfo.getId();
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(id)) {
            return "";
        }
        int suffixIndex = url.lastIndexOf(".");
        // The extension keeps its dot. For example "a/b.png" gives ".png".
        String type = suffixIndex >= 0 ? url.substring(suffixIndex) : "";
        if (TextUtils.isEmpty(type)) {
            type = ".jpg";
        }
        // If the white variant is requested but the config has no white URL, the tag is dropped
        // and the default image path results.
        boolean isExistPath = TextUtils.equals("_white", tag)
            && TextUtils.isEmpty(galleryConfigInfo.getWhiteUrl());
        String imageTag = isExistPath ? "" : tag;
        // Example: id "7", tag "_white" and ".png" give "<themes dir>/7_white.png".
        return getThemesDir() + File.separator + id + imageTag + type;
    }

    /**
     * Obtain the preview image path
     *
     * @param deviceInfo Vehicle Information
     * @param splitType  segmentation type
     * @return gallery file path
     */
    public static String getGalleryPath(DeviceInfo deviceInfo, String splitType) {
        if (TextUtils.isEmpty(splitType)) {
            return "";
        }
        String galleryConfigFileName = getConfigFileName(deviceInfo);
        if (TextUtils.isEmpty(galleryConfigFileName)) {
            DraleRiaLog.warn("onlineTheme: GalleryFileUtils ", "getGalleryPathByType galleryConfigFileName is null");
            return "";
        }
        DraleRiaLog.info("onlineTheme: GalleryFileUtils ",
            "getGalleryPathByType galleryConfigFileName: " + galleryConfigFileName);
        // The stored entry is keyed by both the config file name and the split type.
        GalleryEntity gallery = GalleryDbOper.queryPreviewGallery(galleryConfigFileName, splitType)
            .orElse(null);
        if (gallery == null) {
            DraleRiaLog.warn("onlineTheme: GalleryFileUtils ", "getGalleryPathByType gallery Entity is null");
            return "";
        }
        String galleryBody = gallery.getGalleryData();
        if (TextUtils.isEmpty(galleryBody)) {
            DraleRiaLog.warn("onlineTheme: GalleryFileUtils ", "getGalleryPathByType gallery body is null");
            return "";
        }
        GalleryConfigInfo info = GsonWrapperUtils.fromJsonString(galleryBody, GalleryConfigInfo.class)
            .orElse(null);
        if (info == null) {
            DraleRiaLog.warn("onlineTheme: GalleryFileUtils ", "getGalleryPathByType gallery info is null");
            return "";
        }
        // In light mode, the white variant is preferred only if its path is valid. Dark mode, or a
        // missing white file, uses the default image.
        if (!ThemeConfigManager.getInstance().isDarkMode()) {
            String imagePath = getImagePath("_white", info);
            if (!TextUtils.isEmpty(imagePath) && LocalFileUtils.isValidFilePath(imagePath)) {
                return imagePath;
            }
        }
        // The existence of this path is not checked here.
        return getImagePath("", info);
    }

    /**
     * Obtain the application file path
     *
     * @return Application File Path
     */
    private static String getFilesDirPath() {
        // Concatenating with "" turns the File into its path string.
        return CarApplication.getAppContext().getFilesDir() + "";
    }

    /**
     * Obtain the image directory path
     *
     * @return Image directory path
     */
    public static String getConfigDir() {
        // This ends with a separator so file names can be appended directly. getThemesDir does
        // not, and getImagePath adds one.
        return getFilesDirPath() + File.separator + "carThemesList" + File.separator;
    }

    /**
     * Obtain the theme directory path
     *
     * @return Theme directory path
     */
    public static String getThemesDir() {
        return getFilesDirPath() + File.separator + "carThemes";
    }
}
