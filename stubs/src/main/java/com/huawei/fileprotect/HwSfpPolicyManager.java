/*
 * Stand-in for the maker's file-protection service: keeps the security label of each file and the
 * protection policy of each folder that the app sets, for this process. This device has no
 * IUDF encryption.
 */
package com.huawei.fileprotect;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * File labels and protection policies.
 */
public final class HwSfpPolicyManager {
    /** Protection type of a folder under the SECE policy. */
    public static final int TYPE_SECE = 2;

    /** Protection type of a folder under the ECE policy. */
    public static final int TYPE_ECE = 3;

    /** Result of a call that succeeded. */
    public static final int SUCCESS = 0;

    private static final HwSfpPolicyManager INSTANCE = new HwSfpPolicyManager();

    private static final Map<String, Integer> POLICIES = new ConcurrentHashMap<>();

    private final Map<String, String> labels = new ConcurrentHashMap<>();

    private HwSfpPolicyManager() {
    }

    public static HwSfpPolicyManager getDefault() {
        return INSTANCE;
    }

    public static boolean isSupportIudf() {
        return false;
    }

    /**
     * The protection type of a file: that of the nearest folder with a policy.
     *
     * @param context context
     * @param path file path
     * @return TYPE_SECE, TYPE_ECE, or 0 for none
     * @throws FileNotFoundException when the file does not exist
     * @throws IllegalAccessException never here
     */
    public static int getPolicyProtectType(Context context, String path)
        throws FileNotFoundException, IllegalAccessException {
        File file = new File(path);
        if (!file.exists()) {
            throw new FileNotFoundException(path);
        }
        for (File dir = file; dir != null; dir = dir.getParentFile()) {
            Integer type = POLICIES.get(dir.getAbsolutePath());
            if (type != null) {
                return type;
            }
        }
        return 0;
    }

    public String getLabel(Context context, String path, String labelName) {
        return labels.get(path + "#" + labelName);
    }

    public int setLabel(Context context, String path, String labelName, String value, int flag) {
        labels.put(path + "#" + labelName, value);
        return SUCCESS;
    }

    public void setSecePolicy(Context context, String dir) throws IOException, IllegalAccessException {
        setPolicy(dir, TYPE_SECE);
    }

    public void setEcePolicy(Context context, String dir) throws IOException, IllegalAccessException {
        setPolicy(dir, TYPE_ECE);
    }

    private static void setPolicy(String dir, int type) throws FileNotFoundException {
        File folder = new File(dir);
        if (!folder.isDirectory()) {
            throw new FileNotFoundException(dir);
        }
        POLICIES.put(folder.getAbsolutePath(), type);
    }
}
