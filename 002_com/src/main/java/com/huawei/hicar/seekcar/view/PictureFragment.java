package com.huawei.hicar.seekcar.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.util3.BundleUtils2;
import app.util3.DraleRiaLog;

/**
 * 寻车图片预览的一页，显示一张图片文件
 *
 */
public class PictureFragment extends Fragment {
    private static final String TAG = "SeekCar: PictureFragment ";

    private static final String KEY_FILE_PATH = "file_path";

    /**
     * 创建显示某个图片文件的页面
     *
     * @param filePath 图片文件路径
     * @return 图片页面
     */
    public static PictureFragment create(String filePath) {
        PictureFragment fragment = new PictureFragment();
        Bundle args = new Bundle();
        args.putString(KEY_FILE_PATH, filePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(inflater.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        String filePath = BundleUtils2.getString(getArguments(), KEY_FILE_PATH);
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            DraleRiaLog.warn(TAG, "decode picture failed");
        } else {
            imageView.setImageBitmap(bitmap);
        }
        return imageView;
    }
}
