/*
 * Stand-in for the maker's customisation-file policy: finds a configuration file in the
 * customisation folders, highest priority first.
 */
package com.huawei.cust;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Customisation files.
 */
public final class HwCfgFilePolicy {
    private static final String[] CFG_DIRS = {"/data/cust", "/cust", "/product/etc", "/system/etc"};

    private HwCfgFilePolicy() {
    }

    /**
     * The files of that path in every customisation folder, highest priority first.
     *
     * @param path relative path
     * @param type file type
     * @return the files that exist
     */
    public static List<File> getCfgFileList(String path, int type) {
        List<File> files = new ArrayList<>();
        for (String dir : CFG_DIRS) {
            File file = new File(dir, path);
            if (file.exists()) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * The highest-priority file of that path.
     *
     * @param path relative path
     * @param type file type
     * @return the file, or null when none exists
     */
    public static File getCfgFile(String path, int type) {
        List<File> files = getCfgFileList(path, type);
        return files.isEmpty() ? null : files.get(0);
    }
}
