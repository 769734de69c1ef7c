package unnamed;

import android.widget.Toast;

import com.huawei.draleria.CarApplication;

/**
 * Toast工具类
 *
 */
public class ToastUtils {
    /**
     * 以短时长显示文字资源
     *
     * @param resId 文字资源id
     */
    public static void showToast(int resId) {
        Toast.makeText(CarApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
