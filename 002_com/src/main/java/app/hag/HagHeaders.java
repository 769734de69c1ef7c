/*
 * Builds request headers; each call returns a new header typed as an intent request.
 */
package app.hag;

import com.huawei.draleria.hag.bean.base.BaseHeader;

/**
 * For Hag send request
 *
 */
public class HagHeaders {
    /**
     * 创建IntentRequest
     *
     * @return 自定义Header
     */
    public static BaseHeader createIntentRequestHeader() {
        BaseHeader intentRequestHeader = new BaseHeader();
        intentRequestHeader.setType("IntentRequest");
        return intentRequestHeader;
    }
}
