package appgallery;

import com.huawei.draleria.externalapps.appgallery.agd.DraleRiaAgdProxy;
import com.huawei.draleria.externalapps.appgallery.view.IAppGalleryView;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用商店请求
 *
 */

public class AppGalleryRequest {
    private String title;

    private List<String> packageNames;

    private List<AppGalleryInfo> appInfos;

    private IAppGalleryView view;

    private DraleRiaAgdProxy.ConnectCallback connectCallback;

    /**
     * Final, so it survives release().
     */
    private final String key;

    /**
     * AppGalleryRequest
     *
     * @param key            key
     * @param appInfos       appInfos
     * @param connectCallback connectCallback
     */
    public AppGalleryRequest(String key, List<AppGalleryInfo> appInfos, DraleRiaAgdProxy.ConnectCallback connectCallback) {
        // Request built from app infos. packageNames starts empty and view stays null.
        packageNames = new ArrayList<String>(7);
        title = "";
        this.appInfos = new ArrayList<AppGalleryInfo>(7);
        this.key = key;
        // Stored by reference, so release() clears the caller's list as well.
        this.appInfos = appInfos;
        this.connectCallback = connectCallback;
    }

    /**
     * AppGalleryRequest
     *
     * @param key            key
     * @param title          title
     * @param connectCallback connectCallback
     */
    public AppGalleryRequest(String key, String title, DraleRiaAgdProxy.ConnectCallback connectCallback) {
        // Request carrying only a title. Both lists start empty and view stays null.
        packageNames = new ArrayList<String>(7);
        appInfos = new ArrayList<AppGalleryInfo>(7);
        this.key = key;
        this.title = title;
        this.connectCallback = connectCallback;
    }

    /**
     * AppGalleryRequest
     *
     * @param key            key
     * @param packageNames   packageNames
     * @param view           view
     * @param connectCallback connectCallback
     */
    public AppGalleryRequest(String key, List<String> packageNames, IAppGalleryView view,
                             DraleRiaAgdProxy.ConnectCallback connectCallback) {
        // Request for specific packages with a view. title starts empty and appInfos starts empty.
        // The packages are copied, so release() leaves the caller's list as it was.
        this.packageNames = new ArrayList<String>(packageNames);
        title = "";
        appInfos = new ArrayList<AppGalleryInfo>(7);
        this.key = key;
        this.view = view;
        this.connectCallback = connectCallback;
    }

    /**
     * 释放资源
     */
    public void release() {
        // Empties the held lists in place and drops view and callback, so those getters return
        // null afterwards. key and title are kept.
        if (appInfos != null) {
            appInfos.clear();
        }
        if (packageNames != null) {
            packageNames.clear();
        }
        view = null;
        connectCallback = null;
    }

    public List<AppGalleryInfo> getAppInfos() {
        return appInfos;
    }

    public IAppGalleryView getView() {
        return view;
    }

    public String getTitle() {
        return title;
    }

    public DraleRiaAgdProxy.ConnectCallback getConnectCallback() {
        return connectCallback;
    }

    public String getKey() {
        return key;
    }

    public List<String> getPackageNames() {
        return packageNames;
    }
}
