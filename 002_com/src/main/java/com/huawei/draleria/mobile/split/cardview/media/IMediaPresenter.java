package com.huawei.draleria.mobile.split.cardview.media;

import android.graphics.Bitmap;
import android.view.View;

import app.mediadata.MediaItemData;

import com.huawei.draleria.client.bean.SpinnerAdapterData;
import com.huawei.draleria.mobile.split.cardview.ViewChangeListener;

import java.util.List;
import java.util.Optional;

/**
 * media presenter interface
 */
public interface IMediaPresenter {
    /**
     * Init media card, get data
     *
     * @param listener Card view listener
     * @param msgChangeListener Media data change view listener
     */
    void init(ViewChangeListener listener, IMediaMsgChangeListener msgChangeListener);

    /**
     * destroy media presenter
     *
     * @param listener Card view listener
     * @param msgChangeListener media data change view listener
     */
    void destroy(ViewChangeListener listener, IMediaMsgChangeListener msgChangeListener);

    /**
     * Is play state
     *
     * @return True is start play
     */
    boolean isPlayState();

    /**
     * Deal with click events
     *
     * @param where where from
     */
    void clickEvent(String where);

    /**
     * update arrow
     */
    void updateArrow();

    /**
     * get media data
     *
     * @return media data
     */
    Optional<MediaItemData> getMediaItemData();

    /**
     * get album Bitmap
     *
     * @return album Bitmap
     */
    Bitmap getSongAlbumsBitmap();

    /**
     * get album background Bitmap
     *
     * @return album background Bitmap
     */
    Bitmap getSongAlbumsBackgroundBitmap();

    /**
     * get app list
     *
     * @return app list
     */
    Optional<List<SpinnerAdapterData>> getAppList();

    /**
     * click mobile app
     *
     * @param anchorView view
     */
    void clickMobileApp(View anchorView);

    /**
     * get app Package Name
     *
     * @return app Package Name
     */
    String getPackageName();
}
