package app.plugin;

import android.content.pm.PackageInfo;
import android.content.res.Resources;

import dalvik.system.DexClassLoader;

/**
 * 插件信息封装类
 * 用于存储插件的包名、APK路径和版本等信息
 */
public class PluginInfo {
    // 插件包名
    private String packageName;
    // 插件APK文件路径
    private String apkPath;
    // 插件类加载器
    private DexClassLoader classLoader = null;
    // 插件资源对象
    private Resources resources = null;
    // 插件包信息
    private PackageInfo packageInfo = null;
    // 插件版本号
    private String pluginVersion;

    /**
     * 构造函数
     * 
     * @param packageName   插件包名
     * @param apkPath       APK文件路径
     * @param pluginVersion 插件版本号
     */
    public PluginInfo(String packageName, String apkPath, String pluginVersion) {
        // Class loader, resources and package info are not set here. Their getters return null
        // until the matching setter is called.
        this.packageName = packageName;
        this.apkPath = apkPath;
        this.pluginVersion = pluginVersion;
    }

    /**
     * @return 插件版本号
     */
    public String getPackageName() {
        // Returns the plugin version passed to the constructor. The package name comes from
        // getPackageName2.
        return this.pluginVersion;
    }

    /**
     * 获取类加载器
     * 
     * @return 插件的DexClassLoader
     */
    public DexClassLoader getClassLoader() {
        return this.classLoader;
    }

    /**
     * 获取包信息
     * 
     * @return 插件的PackageInfo
     */
    public PackageInfo getPackageInfo() {
        return this.packageInfo;
    }

    /**
     * 获取资源对象
     * 
     * @return 插件的Resources
     */
    public Resources getResources() {
        return this.resources;
    }

    /**
     * 获取插件包名
     * 
     * @return 插件包名
     */
    public String getPackageName2() {
        // This is the only getter that returns the constructor's packageName.
        return this.packageName;
    }

    /**
     * 获取APK文件路径
     * 
     * @return APK文件路径
     */
    public String getApkPath() {
        return this.apkPath;
    }

    /**
     * 设置类加载器
     * 
     * @param classLoader DexClassLoader实例
     */
    public void setClassLoader(DexClassLoader classLoader) {
        this.classLoader = classLoader;
    }

    /**
     * 设置包信息
     * 
     * @param packageInfo PackageInfo实例
     */
    public void setPackageInfo(PackageInfo packageInfo) {
        this.packageInfo = packageInfo;
    }

    /**
     * 设置资源对象
     * 
     * @param resources Resources实例
     */
    public void setResources(Resources resources) {
        this.resources = resources;
    }
}
