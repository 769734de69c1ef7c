/*
 * Describes one app store entry on top of the base AppInfo. It holds a download state of status,
 * progress and discount, the icon and download URLs, a size text and an available flag.
 * updateStatus stores a new state and works out the available flag from it. getSizeInMB turns the
 * size text into megabytes, reduced by the current discount percentage.
 */
package appgallery;

import android.text.TextUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.launcher.app.model.AppInfo;

import app.util3.DraleRiaLog;

import proxy.CommonFeatureProxy;

/**
 * 应用商店应用
 *
 */

public class AppGalleryInfo extends AppInfo {
    private int status;

    private String iconUrl;

    private int progress;

    private String downloadUrl;

    private int maxProgress;

    /**
     * Percentage taken off the parsed size in getSizeInMB through the factor (100 - discount) /
     * 100.
     */
    private int discount;

    /**
     * Parsed as a number and a unit separated by one space, such as "12,5 MB".
     */
    private String sizeDesc;

    private boolean available;

    /**
     * AppGalleryInfo
     *
     * @param pkgName     pkgName
     * @param name        name
     * @param iconUrl     iconUrl
     * @param downloadUrl downloadUrl
     * @param sizeInfo    sizeInfo
     */
    public AppGalleryInfo(String pkgName, String name, String iconUrl, String downloadUrl, String sizeInfo) {
        // A null name becomes an empty string; the other arguments reach AppInfo as given.
        super(pkgName, null, 7, name == null ? "" : name, "");
        this.progress = 0;
        this.maxProgress = 100;
        this.discount = 0;
        this.available = false;
        this.iconUrl = iconUrl;
        this.downloadUrl = downloadUrl;
        this.sizeDesc = sizeInfo;
    }

    /**
     * 得到文件大小
     *
     * @return double
     */
    @SuppressWarnings("checkstyle:MagicNumber")
    public double getSizeInMB() {
        if (TextUtils.isEmpty(sizeDesc)) {
            DraleRiaLog.warn("AppGalleryInfo ", "getSizeInMB, sizeDesc is empty");
            return 0;
        }
        String[] sizeInfoStr = sizeDesc.split(" ");
        // Only the first two space-separated tokens are read, and any further tokens are ignored.
        if (sizeInfoStr.length < 2) {
            DraleRiaLog.warn("AppGalleryInfo ", "getSizeInMB failed, sizeDesc wrong format");
            return 0;
        }

        double sizeNumber;
        try {
            // For "1,5 GB" with discount 20, the comma becomes a dot and 1.5 * 80 / 100 gives 1.2.
            // The GB unit then multiplies this by 1000, for about 1200. With discount 0, "500 KB"
            // gives 0.5.
            sizeNumber = Double.parseDouble(sizeInfoStr[0].replace(",", ".")) * (100 - discount) / 100;
        } catch (NumberFormatException ex) {
            DraleRiaLog.error("AppGalleryInfo ", "getSizeInMB failed, NumberFormatException");
            return 0;
        }

        // Units are matched exactly, so "MB", "gb" or any other unit leave the number unchanged.
        switch (sizeInfoStr[1]) {
            case "GB":
                sizeNumber *= 1000;
                break;
            case "KB":
                sizeNumber /= 1000;
                break;
            default:
                break;
        }

        return sizeNumber;
    }

    /**
     * 更新状态
     *
     * @param status   status
     * @param progress progress
     * @param discount discount
     */
    public void updateStatus(int status, int progress, int discount) {
        // The three values are always stored first. The available flag then changes only for
        // status 2 or 0, and keeps its old value for any other status.
        setStatus(status);
        setProgress(progress);
        setDiscount(discount);
        // With status 2, progress 6 makes the entry available only while Wi-Fi is connected, and
        // without Wi-Fi the flag keeps its previous value. Any other progress clears the flag.
        // Progress 3 also overrides the discount just stored with 0.
        if (status == 2) {
            if (progress != 6) {
                available = false;
            }
            if (progress == 6
                    && CommonFeatureProxy.getInstance().isWifiConnected(CarApplication.getAppContext())) {
                available = true;
            }
            if (progress == 3) {
                setDiscount(0);
            }
        }
        // Status 0 always clears the flag; refreshPackage relies on this.
        if (status == 0) {
            available = false;
        }
    }

    public int getStatus() {
        return status;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getDiscount() {
        return discount;
    }

    public int getProgress() {
        return progress;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMaxProgress(int max) {
        this.maxProgress = max;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
