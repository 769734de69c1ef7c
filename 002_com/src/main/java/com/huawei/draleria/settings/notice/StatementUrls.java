package com.huawei.draleria.settings.notice;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;

/**
 * Url管理类
 */

public class StatementUrls {
    /**
     * HiAuto DraleRia 声明category api基础URL
     */
    public static final String baseUrl = CarApplication
            .getAppContext().getString(R.string.default_contract_url);

    /**
     * 隐私声明api Url
     */
    public static final String privacyStatementUrl = baseUrl
            + "/legal/hi-car/privacy-statement.htm?";

    /**
     * AI隐私声明api Url
     */
    public static final String aiPrivacyStatementUrl = baseUrl
            + "/legal/hi-car/ai-privacy-statement.htm?";

    /**
     * HiAuto DraleRia 用户协议api Url
     */
    public static final String termsUrl = baseUrl
            + "/legal/hi-car/terms.htm?";

    /**
     * AI-HiAuto DraleRia 用户协议api Url
     */
    public static final String aiTermsUrl = baseUrl
            + "/legal/hi-car/ai-terms.htm?";

    /**
     * 座舱智能出行加入计划声明
     */
    public static final String smartMobilityPrivacyUrl = baseUrl
            + "/legal/hi-car/smart-mobility-privacy-statement.htm?";

    /**
     * AI座舱智能出行加入计划声明
     */
    public static final String aiSmartMobilityPrivacyUrl = baseUrl +
            "/legal/hi-car/ai-smart-mobility-privacy-statement.htm?";

    /**
     * 座舱智能出行协议链接
     */
    public static final String smartMobilityTermsUrl = baseUrl +
            "/legal/hi-car/smart-mobility-terms.htm?";

    /**
     * AI座舱智能出行协议链接
     */
    public static final String aiSmartMobilityTermsUrl = baseUrl +
            "/legal/hi-car/ai-smart-mobility-terms.htm?";
}
