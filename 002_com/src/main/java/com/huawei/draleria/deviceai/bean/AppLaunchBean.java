/*
 * Carries the parameters for launching an app: a package name, an app name and an attached
 * NlpBean. Because the constructor is private, outside code can only get an instance through the
 * nested Builder. Each Builder setter writes straight into one bean, and create returns that bean.
 */
package com.huawei.draleria.deviceai.bean;

import com.huawei.draleria.pluginsdk.Bean;

/**
 *
 * 应用启动参数
 *
 */
public class AppLaunchBean extends Bean {
    private String mPackageName;
    private String mAppName;

    private NlpBean mNlpBean;

    /**
     * Private, so the nested Builder is the only way code outside this class can get an instance.
     */
    private AppLaunchBean() {}

    public String getAppName() {
        return mAppName;
    }

    public NlpBean getNlpBean() {
        return mNlpBean;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setAppName(String appName) {
        this.mAppName = appName;
    }

    public void setNlpBean(NlpBean nlpBean) {
        this.mNlpBean = nlpBean;
    }

    public void setPackageName(String packageName) {
        this.mPackageName = packageName;
    }

    public static class Builder {
        /**
         * Each Builder has exactly one instance and create returns that same object. Calling a
         * setter after create, or calling create twice, changes and shares a bean that was already
         * handed out.
         */
        AppLaunchBean mAppLaunchBean = new AppLaunchBean();

        public Builder() {}

        /**
         * 应用名.
         *
         * @param appName 应用名.
         * @return Builder
         */
        public Builder appName(String appName) {
            mAppLaunchBean.mAppName = appName;
            return this;
        }

        /**
         * 创建AppLaunch对象
         *
         * @return AppLaunchBean
         */
        public AppLaunchBean create() {
            return mAppLaunchBean;
        }

        /**
         * 意图对象
         *
         * @param nlpBean 意图对象
         * @return Builder
         */
        public Builder nlpBean(NlpBean nlpBean) {
            mAppLaunchBean.mNlpBean = nlpBean;
            return this;
        }

        /**
         * 包名.
         *
         * @param packageName 包名.
         * @return Builder
         */
        public Builder packageName(String packageName) {
            mAppLaunchBean.mPackageName = packageName;
            return this;
        }
    }
}
