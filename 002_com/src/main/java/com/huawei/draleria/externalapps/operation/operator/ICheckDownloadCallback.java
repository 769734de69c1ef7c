package com.huawei.draleria.externalapps.operation.operator;

/**
 * check operation data config if need download
 *
 */
public interface ICheckDownloadCallback {
    /**
     * when check control json is need download,if need download
     * download else parse config db data.
     */
    void onIsNeedDownload(boolean isNeedDownload);

    /**
     * onFail
     * @param msg msg
     */
    void onFail(String msg);
}
