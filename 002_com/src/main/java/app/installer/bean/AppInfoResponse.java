/*
 * Response bean that adds a single MarketInfo to ResponseBean, exposed through a plain getter and
 * setter.
 */
package app.installer.bean;

import com.huawei.appgallery.marketinstallerservice.api.MarketInfo;
import com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean.InstallerNetTransmission;
import com.huawei.appgallery.marketinstallerservice.internal.framework.storekit.bean.ResponseBean;

/**
 * 应用市场信息响应实体类
 *
 */
public class AppInfoResponse extends ResponseBean {
    /**
     * Starts as null, so getHiAppInfo returns null until a value is set, and callers must check
     * for that before use.
     */
    @InstallerNetTransmission
    private MarketInfo hiAppInfo = null;

    /**
     * 获取应用市场信息
     *
     * @return MarketInfo
     */
    public MarketInfo getHiAppInfo() {
        return hiAppInfo;
    }

    public void setHiAppInfo(MarketInfo hiAppInfo) {
        this.hiAppInfo = hiAppInfo;
    }
}
