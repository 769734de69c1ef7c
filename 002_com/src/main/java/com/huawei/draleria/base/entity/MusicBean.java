/*
 * A pair of an action string and a content string. It can only be made through Builder, because
 * the constructor is private.
 */
package com.huawei.draleria.base.entity;

/**
 * 音乐信息Bean
 *
 */
public class MusicBean {
    private String mAction;
    private String mContent;

    private MusicBean() {
    }

    public String getAction() {
        return mAction;
    }

    public String getContent() {
        return mContent;
    }

    /**
     * 建造者模式构造MusicBean
     */
    public static class Builder {
        private MusicBean mBean = new MusicBean();

        public Builder action(String action) {
            mBean.mAction = action;
            return this;
        }

        public Builder content(String content) {
            mBean.mContent = content;
            return this;
        }

        public MusicBean create() {
            // Returns the builder's own instance, so builder calls made after create change the
            // bean that was already returned.
            return mBean;
        }
    }
}
