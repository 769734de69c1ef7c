/*
 * checkFilesSecurityLevel hands the work to TaskExecutor. runSecurityCheck then labels the S3 set
 * first and the S2 set second, and last removes one block-list file. Each set holds paths.
 * listFilesToCheck expands each path into the files it names, going one level deep for a
 * directory. applySecurityLevel passes each such file's canonical path and the level to
 * FileProtectedUtil. An IOException or SecurityException from any step stops the remaining steps
 * before the completion flag is written.
 */
package filesecurity;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

import app.thread.TaskExecutor;

import app.util3.FileProtectedUtil;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;

import app.strings.StringResources;

/**
 * Applies file protection levels to app databases and files. Completion is stored as a boolean in
 * DraleRiaSettings, and once it is set the check returns early.
 */
public class FilesSecurityLevelHelper {

    /**
     * Database names labelled S2; only those whose database file exists are added to the set.
     */
    private static final List<String> s2DbNames = new ArrayList<String>() {
        {
            add("DraleRiaContentProvider.db");
            add("history_location_db");
            add("bluetooth_db");
            add("safe2_car.db");
            add("safe1_car.db");
        }
    };
    /**
     * Database names labelled S3, which are processed before the S2 set.
     */
    private static final List<String> s3DbNames = new ArrayList<String>() {
        {
            add("safe3_phone.db");
            add("safe3_car.db");
        }
    };

    private static void runSecurityCheck() {
        String fileSecurityKey = CarApplication.getAppContext().getString(R.string.files_security_level_key);
        boolean isUpdated = DraleRiaSettings.getInstance().getBoolean(fileSecurityKey, false);
        if (isUpdated) {
            return;
        }

        DraleRiaLog.info("FilesSecurityLevelHelper ", "check files security level");
        try {
            // An exception in this S3 step also skips the S2 labelling and the deletion.
            applySecurityLevel(getNeedCheckS3Files(), "S3");
            applySecurityLevel(getNeedCheckS2Files(), "S2");
            deleteUnneededFiles(getNeedDeleteFiles());
            // The flag is written only after all three steps finish, so a pass that throws is run
            // again on the next check.
            DraleRiaSettings.getInstance().putBoolean(fileSecurityKey, true);
        } catch (SecurityException | IOException e) {
            DraleRiaLog.error("FilesSecurityLevelHelper ", "can read file or getCanonicalPath error ");
        }
    }

    /**
     * 执行文件安全级别的更新
     */
    public static void checkFilesSecurityLevel() {
        DraleRiaLog.info("FilesSecurityLevelHelper ", "checkFilesSecurityLevel");

        // Returns at once; the file work and the settings write happen on the executor.
        TaskExecutor.getInstance().execute(() -> FilesSecurityLevelHelper.runSecurityCheck());
    }

    /**
     * 根據路徑文件位置获取该文件夹和文件夹下的文件
     *
     * @param filePath 文件或文件夹路径
     * @return 文件列表
     * @throws IOException 遍历文件可能IOException
     */
    private static List<File> listFilesToCheck(String filePath) throws IOException {
        // An empty or missing path gives an empty list and a plain file gives a list of one. A
        // directory gives only its direct files; subdirectories are not entered.
        List<File> fileList = new ArrayList<>();
        if (TextUtils.isEmpty(filePath)) {
            return fileList;
        }
        File files = new File(filePath);
        if (!files.exists()) {
            return fileList;
        }
        if (files.isFile()) {
            fileList.add(files);
            return fileList;
        }
        if (!files.isDirectory()) {
            return fileList;
        }

        // When filePath resolves to this path, ignoring case, only children accepted by shouldKeepFile
        // are returned. Any other directory contributes all of its direct files.
        String safe2DeniedListPath = CarApplication.getAppContext().getFilesDir().getCanonicalPath();
        // The S2 set holds the files directory itself, so that entry reaches this branch. A child
        // such as "x_app_order" is labelled there. "carConfig.json" is skipped here but is still
        // labelled through its own entry in the set.
        boolean isNeedCheckDir = files.getCanonicalPath().equalsIgnoreCase(safe2DeniedListPath);
        File[] fileArray = files.listFiles();
        // listFiles returns null when the directory cannot be read, and that case is handled like
        // an empty directory.
        if (fileArray == null || fileArray.length == 0) {
            DraleRiaLog.warn("FilesSecurityLevelHelper ", "listFiles is empty");
            return fileList;
        }
        // 遍历文件
        for (File file : fileArray) {
            try {
                // The canonical form resolves symbolic links before the isFile test, but
                // shouldKeepFile still tests the child's own name.
                File f = new File(file.getCanonicalPath());
                if (f.isFile()) {
                    if (!isNeedCheckDir || shouldKeepFile(file.getName())) {
                        fileList.add(f);
                    }
                }
            } catch (IOException e) {
                // A child whose canonical path fails is skipped, and the other children are still
                // processed.
                DraleRiaLog.error("FilesSecurityLevelHelper ", "getCanonicalPath IOException");
            }
        }
        return fileList;
    }

    /**
     * Database entries are added only if they exist, while entries under the files directory are
     * added either way; listFilesToCheck turns any missing ones into empty lists. The HashSet
     * removes duplicate paths but keeps no order.
     */
    private static Set<String> getNeedCheckS2Files() throws IOException {
        Set<String> familyFiles = new HashSet<>(16);
        Context context = CarApplication.getAppContext();
        if (context == null) {
            DraleRiaLog.warn("FilesSecurityLevelHelper ", "getNeedCheckS2Files context is null");
            return familyFiles;
        }
        for (String dbName : s2DbNames) {
            File dbPath = context.getDatabasePath(dbName);
            if (dbPath != null && dbPath.exists()) {
                familyFiles.add(dbPath.getCanonicalPath());
            }
        }
        String filesPath = context.getFilesDir().getCanonicalPath() + File.separator;
        familyFiles.add(filesPath + "carConfig.json");
        familyFiles.add(filesPath + "carConfig.zip");
        familyFiles.add(filesPath + "DraleRia_recent_apps_list");
        // The directory entry; its children pass through shouldKeepFile in listFilesToCheck.
        familyFiles.add(filesPath);
        familyFiles.add(filesPath + "carThemes");
        familyFiles.add(filesPath + "carThemesList");
        familyFiles.add(filesPath + StringResources.firstS2FileName);
        familyFiles.add(filesPath + StringResources.secondS2FileName);
        familyFiles.add(filesPath + "rulesConfig");
        familyFiles.add(filesPath + StringResources.thirdS2FileName);
        familyFiles.add(filesPath + StringResources.fourthS2FileName);
        familyFiles.add(filesPath + StringResources.fifthS2FileName);
        familyFiles.add(filesPath + "temp_picture.jpg");
        return familyFiles;
    }

    private static Set<String> getNeedCheckS3Files() throws IOException {
        Set<String> familyFiles = new HashSet<>(2);
        Context context = CarApplication.getAppContext();
        if (context == null) {
            DraleRiaLog.warn("FilesSecurityLevelHelper ", "getNeedCheckS3Files context is null");
            return familyFiles;
        }
        for (String dbName : s3DbNames) {
            File dbPath = context.getDatabasePath(dbName);
            if (dbPath != null && dbPath.exists()) {
                familyFiles.add(dbPath.getCanonicalPath());
            }
        }
        return familyFiles;
    }

    private static Set<String> getNeedDeleteFiles() throws IOException {
        Set<String> familyFiles = new HashSet<>(1);
        Context context = CarApplication.getAppContext();
        if (context == null) {
            DraleRiaLog.warn("FilesSecurityLevelHelper ", "getNeedDeleteFiles context is null");
            return familyFiles;
        }
        // The one path to remove; deleteUnneededFiles handles it whether it is a file or a
        // directory.
        familyFiles.add(context.getFilesDir().getCanonicalPath() + File.separator+ "Draleria_block_white_list");
        return familyFiles;
    }

    /**
     * Matches by name suffix only. For example, "main_app_order" and "x_car_img.png" pass, while
     * "car_img.jpeg" and an empty name do not.
     */
    private static boolean shouldKeepFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }

        if (fileName.endsWith("_app_order") || fileName.endsWith("_app_list_music") || fileName
                .endsWith("_app_list_navi")
                || fileName.endsWith("DraleRia_recent_apps_list")) {
            return true;
        }

        return fileName.endsWith("_brand_icon.png") || fileName.endsWith("_car_img.jpg")
                || fileName.endsWith("_car_img.png");
    }

    /**
     * An exception on any file stops the loop and is passed up to runSecurityCheck.
     */
    private static void applySecurityLevel(Set<String> needCheckFile, String level)
            throws IOException, SecurityException {
        if (needCheckFile == null || needCheckFile.isEmpty()) {
            DraleRiaLog.warn("FilesSecurityLevelHelper ", "needCheckFile is empty");
            return;
        }
        for (String path : needCheckFile) {
            List<File> fileList = listFilesToCheck(path);
            for (File file : fileList) {
                FileProtectedUtil.setAbsoluteFileLevel(CarApplication.getAppContext(),
                        file.getCanonicalPath(), level);
            }
        }
    }

    private static void deleteUnneededFiles(Set<String> needCheckFile)
            throws IOException, SecurityException {
        if (needCheckFile == null || needCheckFile.isEmpty()) {
            DraleRiaLog.warn("FilesSecurityLevelHelper ", "needDeleteFile is empty");
            return;
        }
        for (String path : needCheckFile) {
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            File file = new File(path);
            if (!file.exists()) {
                continue;
            }
            if (!file.isFile()) {
                // A directory is removed with its contents by Commons IO.
                FileUtils.deleteDirectory(file);
                continue;
            }
            // A plain file that cannot be deleted is kept and labelled S2 instead, so the pass can
            // still finish and set the flag.
            if (!file.delete()) {
                FileProtectedUtil.setAbsoluteFileLevel(CarApplication.getAppContext(),
                        file.getCanonicalPath(), "S2");
            }
        }
    }
}
