package com.huawei.draleria.mdmp.fileshare;

import android.net.Uri;

import com.huawei.draleria.mdmp.fileshare.constant.FileInfoBean;

import java.util.List;

/**
 * 数据处理器监听器
 */
public interface DataProcessorListener {
    /**
     * 获取要发送的文件信息
     *
     * @param path 文件路径
     * @return 文件信息
     */
    FileInfoBean getSendFileInfo(String path);

    /**
     * 获取文件总大小
     *
     * @return 文件总大小
     */
    long getTotalFileSize();

    /**
     * 手机收到HiCar断开消息
     */
    void onDraleRiaDisconnect();

    /**
     * 手机收到远端设备的接受请求
     *
     * @param cmdId 命令ID
     */
    void onPeerDeviceAcceptRequest(String cmdId);

    /**
     * 手机收到远端设备的接收取消
     */
    void onPeerDeviceCancelReceive();

    /**
     * 手机收到远端设备的拒绝请求
     */
    void onPeerDeviceRejectRequest();

    /**
     * 更新发送进度
     *
     * @param percent 已发送百分比
     */
    void onProgressUpdate(int percent);

    /**
     * 手机发出接收取消指令后调用
     */
    void onReceiveCancel();

    /**
     * 当接收到远端设备的文件详情之后调用
     *
     * @param fileInfoBean 文件详情
     */
    void onReceivePeerDeviceFileDetail(FileInfoBean fileInfoBean);

    /**
     * 当接收到远端设备的文件发送请求
     *
     * @param cmdId 命令Id
     */
    void onReceivePeerDeviceRequest(String cmdId);

    /**
     * 当远端设备取消发送时，手机收到该消息
     */
    void onReceivePeerDeviceSendCancel();

    /**
     * 当接收到远端设备的文件发送开始请求时，手机收到该消息
     */
    void onReceivePeerDeviceSendStart();

    /**
     * 当文件接收成功时回调
     *
     * @param fileInfoBean 文件详情
     * @param cmdId 命令ID
     */
    void onReceiveSingFileSuccess(FileInfoBean fileInfoBean, String cmdId);

    /**
     * 收到远端设备的同步壁纸请求
     *
     * @param cmdId 命令ID
     */
    void onRemoteWallpaperSyncRequest(String cmdId);

    /**
     * 发送文件完成时回调
     */
    void onSendAllFileCompleted();

    /**
     * 在发送过程中取消时调用
     */
    void onSendCancel();

    /**
     * 当单个文件发送成功之后调用
     */
    void onSendSingleFileCompleted();

    /**
     * 当socket发生异常时回调
     *
     * @param statusCode 状态码
     */
    void onSocketChannelException(int statusCode);

    /**
     * 当用户请求发送文件给车机时调用
     *
     * @param uris 文件Uri
     * @return int 请求结果
     */
    int sendFileToCarRequest(List<Uri> uris);
}
