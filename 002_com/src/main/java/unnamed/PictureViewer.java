package unnamed;

import android.content.Context;
import android.content.Intent;

import com.huawei.hicar.seekcar.view.SeekViewPictureActivity;

import java.util.ArrayList;

import app.launch.ActivityStarter;

/**
 * 打开寻车图片预览页面
 *
 */
public class PictureViewer {
    private static final String TAG = "SeekCar: PictureViewer ";

    private PictureViewer() {
    }

    /**
     * 预览图片
     *
     * @param context 上下文
     * @param picturePaths 图片文件或目录的路径
     */
    public static void showPictures(Context context, ArrayList<String> picturePaths) {
        Intent intent = new Intent(context, SeekViewPictureActivity.class);
        intent.putStringArrayListExtra("file_path", picturePaths);
        ActivityStarter.startActivitySafely(context, intent, TAG);
    }
}
