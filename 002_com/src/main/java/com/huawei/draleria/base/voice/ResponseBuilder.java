package com.huawei.draleria.base.voice;

import android.os.Bundle;

/**
 * Builds the result bundle that a directive handler hands back to the voice side: the text to
 * speak ("responseText") and whether to speak it at all ("isNeedBroadcast", true when not set).
 *
 */
public class ResponseBuilder {
    private final Bundle bundle = new Bundle();

    /**
     * 设置播报文本
     *
     * @param responseText 播报文本
     * @return this
     */
    public ResponseBuilder setResponseText(String responseText) {
        bundle.putString("responseText", responseText);
        return this;
    }

    /**
     * 设置是否需要播报
     *
     * @param isNeedBroadcast 是否需要播报
     * @return this
     */
    public ResponseBuilder setNeedBroadcast(boolean isNeedBroadcast) {
        bundle.putBoolean("isNeedBroadcast", isNeedBroadcast);
        return this;
    }

    /**
     * 生成结果
     *
     * @return 结果bundle
     */
    public Bundle build() {
        return new Bundle(bundle);
    }
}
