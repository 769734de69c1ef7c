package com.huawei.draleria.base.entity;

/**
 * 应用程序类
 */
public class AppBean {
    /**
     * 应用名称
     */
    private String mAppName;

    /**
     * APP包名
     */
    private String mPackageName;

    /**
     * Url
     */
    private String mUrl;

    /**
     * 关键字
     */
    private String mKeyWord;

    /**
     * 唤起方式
     */
    private String mExeNativeSkillType;

    /**
     * 获取APP名称
     *
     * @return {@link String}
     */
    public String getAppName() {
        // No field has an initial value, so every getter returns null until its setter runs.
        return mAppName;
    }

    /**
     * 获取唤起方式
     *
     * @return {@link String}
     */
    public String getExeNativeSkillType() {
        return mExeNativeSkillType;
    }

    /**
     * 获取关键字
     *
     * @return {@link String}
     */
    public String getKeyWord() {
        return mKeyWord;
    }

    /**
     * 获取APP包名
     *
     * @return {@link String}
     */
    public String getPackageName() {
        return mPackageName;
    }

    /**
     * 获取URL
     *
     * @return {@link String}
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * 设置应用名
     *
     * @param appName app名
     */
    public void setAppName(String appName) {
        // Setters store the value as given; null and empty strings are accepted without checks.
        mAppName = appName;
    }

    /**
     * 设置唤起方式
     *
     * @param exeNativeSkillType 唤起方式
     */
    public void setExeNativeSkillType(String exeNativeSkillType) {
        mExeNativeSkillType = exeNativeSkillType;
    }

    /**
     * 设置关键字
     *
     * @param keyWord 关键字
     */
    public void setKeyWord(String keyWord) {
        mKeyWord = keyWord;
    }

    /**
     * 填加包名
     *
     * @param packageName 包名
     */
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * 设置url
     *
     * @param url url
     */
    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * App Config Builder
     */
    public static class Builder {
        /**
         * The builder wraps the single AppBean created in its constructor, and every builder
         * setter writes straight into it.
         */
        private final AppBean mAppBean;

        public Builder() {
            mAppBean = new AppBean();
        }

        /**
         * 获取AppBean
         *
         * @return {@link AppBean}
         */
        public AppBean build() {
            // Returns that same instance, not a copy: a setter called after build still changes
            // the returned bean, and repeated build calls hand out one shared object.
            return mAppBean;
        }

        /**
         * 设置应用名
         *
         * @param appName app名
         * @return {@link Builder}
         */
        public Builder setAppName(String appName) {
            // Each setter returns this so calls can be chained in any order; a later call for the
            // same field overwrites the earlier value.
            mAppBean.setAppName(appName);
            return this;
        }

        /**
         * 设置唤起方式
         *
         * @param exeNativeSkillType 唤起方式
         * @return {@link Builder}
         */
        public Builder setExeNativeSkillType(String exeNativeSkillType) {
            mAppBean.setExeNativeSkillType(exeNativeSkillType);
            return this;
        }

        /**
         * 设置关键字
         *
         * @param keyWord 关键字
         * @return {@link Builder}
         */
        public Builder setKeyWord(String keyWord) {
            mAppBean.setKeyWord(keyWord);
            return this;
        }

        /**
         * 填加包名
         *
         * @param packageName 包名
         * @return {@link Builder}
         */
        public Builder setPackageName(String packageName) {
            mAppBean.setPackageName(packageName);
            return this;
        }

        /**
         * 加APP地址
         *
         * @param url 地址
         * @return {@link Builder}
         */
        public Builder setUrl(String url) {
            mAppBean.setUrl(url);
            return this;
        }
    }
}
