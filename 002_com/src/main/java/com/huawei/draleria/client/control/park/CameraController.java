package com.huawei.draleria.client.control.park;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.huawei.draleria.client.bean.park.ParkEventCamera;

/**
 * 移车拍照控制接口
 *
 */

public interface CameraController {

    /**
     * 拍照的请求码
     */
    int REQ_START_CAMERA = 1000;

    /**
     * 打开相机拍照
     *
     * @param activity 能够处理结果的activity
     * @param photoRequestCode 请求码
     * @return 是否成功
     */
    boolean takePicture(Activity activity, int photoRequestCode);

    /**
     * 打开相机拍照
     *
     * @param fragment 能够处理结果的 Fragment
     * @param photoRequestCode 请求码
     * @return 是否成功
     */
    boolean takePicture(Fragment fragment, int photoRequestCode);

    /**
     * 打开相机拍照
     *
     * @return 是否成功
     */
    boolean takePicture();

    /**
     * 获取拍照结果
     *
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @return EventCamera, 拍照结果数据
     */
    ParkEventCamera onPictureTaken(int requestCode, int resultCode);
}
