package com.huawei.draleria.externalapps.gallery;

/**
 * Gallery下载状态监听器，监听各种状态回调
 *
 */
public interface GalleryDownloadStatusListener {
    /**
     * 读取本地文件
     *
     * @param type 读取本地文件的类型
     */
    default void loadLocalGallery(String type) {
    }

    /**
     * 下载配置文件完成
     */
    default void onConfigFileDownloadCompleted() {
    }

    /**
     * 应用状态更新
     */
    default void onGalleryApplyTypeChanged() {
    }

    /**
     * 收藏状态更新
     */
    default void onGalleryFavoritesTypeChanged() {
    }

    /**
     * 发送进度值
     *
     * @param current 当前进度
     * @param galleryId 主题id
     */
    default void sendLoadStatusMessage(int current, String galleryId) {
    }

    /**
     * 更新加载的状态
     *
     * @param loadingState 状态
     */
    default void updateLoadingState(int loadingState) {
    }
}
