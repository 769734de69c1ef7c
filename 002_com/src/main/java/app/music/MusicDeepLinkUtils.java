/*
 * Maps a music search category to a media-center deep link and starts that link as a view intent
 * on the current context. getSearchUrl turns one of four fixed category names into a URL.
 * playMusic appends a progress-dialog parameter and names the music package as an extra. It also
 * clears the task unless the music app is already on top in phone mode.
 */
package app.music;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.display6.CarDisplayUtils;
import app.floatwindow.FloatWindowUtils;
import app.util3.DraleRiaLog;

import com.huawei.hicar.common.AppControlUtil;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.hicar.common.CommonUtil;

/**
 * 应用深链工具类
 *
 */
public class MusicDeepLinkUtils {

    /**
     * 获取音乐资源深链
     *
     * @param searchType 音乐资源类型
     * @return 音乐资源深链
     */
    public static String getSearchUrl(String searchType) {
        DraleRiaLog.info("HwMusicDeepLinkUtils ", "searchType = " + searchType);
        // Null or empty input returns an empty string before the switch, since switching on a null
        // String would throw a NullPointerException.
        if (TextUtils.isEmpty(searchType)) {
            return "";
        }
        String searchUrl = "";
        switch (searchType) {
            case "SearchLocal":
                searchUrl = "hwmediacenter://com.android.mediacenter/playMusicEx?contentInfo=-1&showPlayer=0&position=0&portal=ut&from=com.huawei.vassistant&needback=0&command=next&timeOut=5000&needGoPage=1&contentType=411";
                break;
            case "SearchFavorite":
                searchUrl = "hwmediacenter://com.android.mediacenter/playMusicEx?contentInfo=-1&showPlayer=0&position=0&portal=ut&from=com.huawei.vassistant&needback=0&command=next&timeOut=5000&needGoPage=1&contentType=412";
                break;
            case "SearchDownload":
                searchUrl = "hwmediacenter://com.android.mediacenter/playMusicEx?contentInfo=-1&showPlayer=0&position=0&portal=ut&from=com.huawei.vassistant&needback=0&command=next&timeOut=5000&needGoPage=1&contentType=413";
                break;
            case "SearchRecent":
                searchUrl = "hwmediacenter://com.android.mediacenter/playMusicEx?contentInfo=-1&showPlayer=0&position=0&portal=ut&from=com.huawei.vassistant&needback=0&command=next&timeOut=5000&needGoPage=1&contentType=410";
                break;
            // Any other name, matched case-sensitively, leaves the URL empty.
            default:
                break;
        }
        return searchUrl;
    }

    /**
     * 音乐应用是否处于前台
     *
     * @return true，音乐应用处于前台
     */
    private static boolean isMusicAppOnTop() {
        // Outside phone mode the app counts as not on top, so playMusic always clears the task
        // there.
        if (!MapConstant.isPhoneMode()) {
            return false;
        }
        String topPackage = FloatWindowUtils.getTopPackageName();
        DraleRiaLog.info("HwMusicDeepLinkUtils ", "topPackage name is " + topPackage);
        return TextUtils.equals(CommonUtil.getMusicPkgName(), topPackage);
    }

    /**
     * 使用Intent播放音乐资源
     *
     * @param searchUrl 音乐的类型根据返回的查询路径跳转到手机媒体中心,执行播放
     */
    public static void playMusic(String searchUrl) {
        DraleRiaLog.info("HwMusicDeepLinkUtils ", "playMusic");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The four URLs from getSearchUrl already have a query part, which is why the extra
        // parameter is joined with an ampersand.
        intent.setData(Uri.parse(searchUrl + "&showProgressDialog=0"));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!isMusicAppOnTop()) {
            // The task is cleared only when the music app is not in front; when it is on top, its
            // existing task is kept and only NEW_TASK applies.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }
        intent.putExtra("packageName", CommonUtil.getMusicPkgName());
        CarDisplayUtils.startActivitySafely(
                AppControlUtil.getCurrentContext(), intent);
    }
}
