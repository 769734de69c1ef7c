/*
 * Sets a security level label such as S2, S3 or S4 on files through HwSfpPolicyManager.
 * setFileLevel, setFileLevelToS2 and setInternalFileLevelToS2 use the application context and hand
 * the work to TaskExecutor, whose task calls setAbsoluteFileLevel; setAbsoluteFileLevel can also
 * be called directly and then runs on the caller's thread. It normalizes /data/data paths and, on
 * older ROMs with platform version -1, uses setSecurityLevelEmuiTen, otherwise setSecurityLabel.
 * The public methods return nothing, so outcomes appear only in the log.
 */
package app.util3;

import android.content.Context;
import android.text.TextUtils;

import app.thread.TaskExecutor;

import com.huawei.fileprotect.HwSfpPolicyManager;
import com.huawei.draleria.base.AppContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * 文件等级设置工具类
 */
public class FileProtectedUtil {
    private static final String TAG = "FileProtectedUtil ";

    /**
     * Label name read and written by setSecurityLabel.
     */
    private static final String LABEL_NAME = "SecurityLevel";

    private static final String LEVEL_S2 = "S2";

    private static final String LEVEL_S3 = "S3";

    private static final String LEVEL_S4 = "S4";

    /**
     * 设置文件加密 目前仅支持内部存储文件加密设置 相对路径参数必须为data/data/包名 开头，可以调用{@link Context#getDataDir()} 方法动态获取
     *
     * @param context          必选，上下文
     * @param fileAbsolutePath 必选，文件完整绝对路径，不支持相对路径
     * @param level            要设置的等级
     */
    public static void setAbsoluteFileLevel(Context context, String fileAbsolutePath, String level) {
        // A null context or an empty path or level returns before any policy call, so a null level
        // never reaches the level.equals calls in setSecurityLabel.
        if (context == null || TextUtils.isEmpty(fileAbsolutePath) || TextUtils.isEmpty(level)) {
            DraleRiaLog.warn(TAG, "set absolute path file level param is error");
            return;
        }
        String setLevelAbsolutePath = resolveDataPath(context, fileAbsolutePath);
        try {
            // The legacy branch is taken only when both checks hold; any other ROM goes to
            // setSecurityLabel.
            if (CommonWrapperUtil.isOlderRom() && CommonWrapperUtil.getPlatformVersionCode() == -1) {
                setSecurityLevelEmuiTen(context, setLevelAbsolutePath, level);
            } else {
                setSecurityLabel(context, setLevelAbsolutePath, level);
            }
        } catch (NoSuchMethodError e) {
            DraleRiaLog.error(TAG, "it has an exception : " + String.valueOf(e.getClass()));
        } catch (IllegalArgumentException | IllegalStateException e) {
            DraleRiaLog.error(TAG, "it has an exception : " + String.valueOf(e.getClass()));
        } catch (Exception e) {
            DraleRiaLog.error(TAG, "setDbFileLabel Exception");
        }
    }

    /**
     * 设置data/data/包名 下的文件等级 目前仅支持内部存储文件加密设置
     *
     * @param context          必选，上下文
     * @param fileAbsolutePath 必选，相对于files目录的文件路径
     * @param level            要设置的等级
     */
    private static void setInternalFileLevel(Context context, String fileAbsolutePath, String level) {
        if (context == null || TextUtils.isEmpty(fileAbsolutePath)) {
            DraleRiaLog.warn(TAG, "context or fileAbsolutePath is null");
            return;
        }
        // The path is joined onto the files directory, so "logs/a.db" becomes "<files
        // dir>/logs/a.db"; the level is checked only later, in setAbsoluteFileLevel.
        final String setLevelInternalPath = context.getFilesDir() + File.separator + fileAbsolutePath;
        setFileLevelAsync(context, setLevelInternalPath, level);
    }

    /* 子线程设置文件的加密级别 */
    private static void setFileLevelAsync(Context context, String fileAbsolutePath, String level) {
        // Runs on TaskExecutor, so the label may not be set yet when this returns, and callers get
        // no result.
        TaskExecutor.getInstance().execute(() -> runSetAbsoluteFileLevel(context, fileAbsolutePath, level));
    }

    private static void setSecurityLabel(Context context, String fileAbsolutePath, String level) {
        HwSfpPolicyManager policyManager = HwSfpPolicyManager.getDefault();
        if (policyManager == null) {
            DraleRiaLog.warn(TAG, "get HwSfpPolicyManager instance error");
            return;
        }
        // Reading the current label first makes the call a no-op when the file already has the
        // requested level.
        String curLabel = policyManager.getLabel(context, fileAbsolutePath, LABEL_NAME);
        if (level.equals(curLabel)) {
            DraleRiaLog.warn(TAG, "the file is security");
            return;
        }
        int flag = 0;
        // Only S3 passes 1 as the last setLabel argument; S2, S4 and any other level pass 0.
        if (LEVEL_S3.equals(level)) {
            flag = 1;
        }
        int resultCode = policyManager.setLabel(context, fileAbsolutePath, LABEL_NAME, level, flag);
        // Return codes 0 and 2 both count as accepted; anything else is logged and the method
        // stops.
        if (resultCode != 0 && resultCode != 2) {
            DraleRiaLog.warn(TAG, String.format(Locale.ENGLISH, "PolicySecurityLabel: failed code: %d",
                    resultCode));
            return;
        }
        // The label is read back so an accepted code is confirmed against the stored value; a
        // mismatch is logged with the code and the label found.
        curLabel = policyManager.getLabel(context, fileAbsolutePath, LABEL_NAME);
        if (!level.equals(curLabel)) {
            DraleRiaLog.warn(TAG, String.format(Locale.ENGLISH,
                    "PolicySecurityLabel: set security label error: %d, label level: %s", resultCode, curLabel));
            return;
        }
        DraleRiaLog.info(TAG, "setLabel success");
    }

    /**
     * 此方法适用于EMUI10.0及以上不支持IUDF级别的版本设置加密
     *
     * @param context         上下文
     * @param fileAbsoluteDir 文件路径
     * @param level           要设置的等级
     */
    private static void setSecurityLevelEmuiTen(Context context, String fileAbsoluteDir, String level) {
        // This branch handles only S3 and S4, and only when isSupportIudf is true, so an S2
        // request, as from setFileLevelToS2, does nothing here.
        if (!isSecurityLevelSupported(level)) {
            DraleRiaLog.warn(TAG, "not support to set level");
            return;
        }
        // Files whose protect type is 2 or 3 are left unchanged.
        if (isProtectedByPolicy(context, fileAbsoluteDir)) {
            DraleRiaLog.warn(TAG, "setFileSecurityLabelEmuiTen has been set");
            return;
        }
        HwSfpPolicyManager policyManager = HwSfpPolicyManager.getDefault();
        if (policyManager == null) {
            DraleRiaLog.warn(TAG, "setFileSecurityLabelEmuiTen policyManager is null");
            return;
        }
        try {
            // S3 maps to setSecePolicy and S4 to setEcePolicy.
            if (LEVEL_S3.equals(level)) {
                policyManager.setSecePolicy(context, fileAbsoluteDir);
            } else {
                policyManager.setEcePolicy(context, fileAbsoluteDir);
            }
        } catch (IOException | IllegalAccessException | IllegalArgumentException
                | IllegalStateException | NoSuchMethodError e) {
            DraleRiaLog.error(TAG, "setFileSecurityLabelEmuiTen failed");
        } catch (Exception e) {
            DraleRiaLog.error(TAG, "set level un know exception");
        }
    }

    /**
     * 子线程设置文件级别
     *
     * @param context          必选，上下文
     * @param fileAbsolutePath 必选，文件完整绝对路径，不支持相对路径
     * @param level            要设置的等级
     */
    private static void runSetAbsoluteFileLevel(Context context, String fileAbsolutePath, String level) {
        // Task body for setFileLevelAsync; it runs the whole synchronous path on the worker
        // thread.
        setAbsoluteFileLevel(context, fileAbsolutePath, level);
    }

    /**
     * 设置文件等级
     *
     * @param filePath 文件绝对路径
     * @param level 加密等级
     */
    public static void setFileLevel(String filePath, String level) {
        // filePath must be absolute, since it reaches setAbsoluteFileLevel unchanged apart from
        // the /data/data rewrite.
        Context context = AppContext.getAppContext();
        setFileLevelAsync(context, filePath, level);
    }

    /**
     * 设置文件加密等级为S2
     *
     * @param fileAbsolutePath 必选，文件完整绝对路径，不支持相对路径
     */
    public static void setFileLevelToS2(String fileAbsolutePath) {
        setFileLevel(fileAbsolutePath, LEVEL_S2);
    }

    /**
     * 设置data/data/包名 下的文件等级为S2 目前仅支持内部存储文件加密设置
     *
     * @param fileAbsolutePath 必选，相对于files目录的文件路径
     */
    public static void setInternalFileLevelToS2(String fileAbsolutePath) {
        Context context = AppContext.getAppContext();
        setInternalFileLevel(context, fileAbsolutePath, LEVEL_S2);
    }

    private static boolean isSecurityLevelSupported(String level) {
        return HwSfpPolicyManager.isSupportIudf() && (LEVEL_S3.equals(level) || LEVEL_S4.equals(level));
    }

    private static String resolveDataPath(Context context, String fileAbsolutePath) {
        if (context == null || TextUtils.isEmpty(fileAbsolutePath)) {
            return fileAbsolutePath;
        }
        // Only a path that starts with /data/data/<package> is rewritten, by swapping that prefix
        // for getDataDir(): with package com.example.app and data dir
        // /data/user/0/com.example.app, /data/data/com.example.app/db/x becomes
        // /data/user/0/com.example.app/db/x.
        String dataDir = "/data/data/" + context.getPackageName();
        if (fileAbsolutePath.startsWith(dataDir)) {
            File appDataDirFile = context.getDataDir();
            if (appDataDirFile != null) {
                return fileAbsolutePath.replaceFirst(dataDir, appDataDirFile.getPath());
            }
        }
        return fileAbsolutePath;
    }

    private static boolean isProtectedByPolicy(Context context, String fileAbsolutePath) {
        try {
            // Protect type 2 or 3 gives true; any other value or a caught failure gives false, and
            // the caller then goes on to set the policy.
            int protectType = HwSfpPolicyManager.getPolicyProtectType(context, fileAbsolutePath);
            if (protectType == 2) {
                return true;
            }
            return protectType == 3;
        } catch (FileNotFoundException | IllegalAccessException | IllegalArgumentException
                | IllegalStateException | NoSuchMethodError e) {
            DraleRiaLog.error(TAG, "get policy fail");
        } catch (Exception e) {
            DraleRiaLog.error(TAG, "get level un know exception");
        }
        return false;
    }
}
