/*
 * Maps a LogType to a file handler subclass. A null type, or any type not listed, gets the base
 * handler, whose writeData writes nothing and returns 0.
 */
package app.log.file;

import app.util3.DraleRiaLog;

import com.huawei.hicar.mdmp.datasocket.enums.LogType;

/**
 * 文件处理器工厂
 */
public class FileOperateFactory {
    private static final String LOG_TAG = "FileOperateFactory ";

    /**
     * 按日志类型创建文件处理器
     *
     * @param type 操作类型
     * @return {@link BaseFileOperate}
     */
    public static BaseFileOperate create(LogType type) {
        // A null type never reaches the switch, which would throw on a null enum value.
        if (type == null) {
            return new BaseFileOperate();
        }
        switch (type) {
            case HILOG:
                return new LogFileOperate(type);
            case HILOGZIP:
                return new HiLogZipOperateTool(type);
            case HIEVENT:
                return new ZipOperateTool(type);
            default:
                DraleRiaLog.warn(LOG_TAG, "wrong file type");
                return new BaseFileOperate();
        }
    }

}
